/*
 * Boots the mod when the loader constructs it. Content classes and the payload listener are
 * attached to the mod event bus, a fixed set of gameplay handler objects goes on the game-wide
 * NeoForge bus, and client-only wiring is added on the physical client. A new handler class takes
 * effect only once it is added to this list.
 */
package com.example.roguelite;

import com.example.roguelite.artifact.ArrowRainFx;
import com.example.roguelite.artifact.FrostbiteEvents;
import com.example.roguelite.artifact.InfernalChainFx;
import com.example.roguelite.artifact.PhoenixFx;
import com.example.roguelite.artifact.WarCryFx;
import com.example.roguelite.artifact.ZtristanaFx;
import com.example.roguelite.client.ClientSetup;
import com.example.roguelite.client.ModKeyBindings;
import com.example.roguelite.command.ModCommands;
import com.example.roguelite.dungeon.DungeonEvents;
import com.example.roguelite.dungeon.SpecialRoomEvents;
import com.example.roguelite.entity.EliteAffixes;
import com.example.roguelite.event.ArtifactCombatEvents;
import com.example.roguelite.event.ArtifactThornsEvents;
import com.example.roguelite.event.ArtifactTickEvents;
import com.example.roguelite.event.CoopEvents;
import com.example.roguelite.event.DamageNumberEvents;
import com.example.roguelite.event.EliteBountyEvents;
import com.example.roguelite.event.RunArmorEvents;
import com.example.roguelite.event.RunBleedTickEvents;
import com.example.roguelite.event.RunBlockRulesEvents;
import com.example.roguelite.event.RunCombatProcEvents;
import com.example.roguelite.event.RunDeathEvents;
import com.example.roguelite.event.RunDodgeThornsEvents;
import com.example.roguelite.event.RunDownedEvents;
import com.example.roguelite.event.RunFireSwordEvents;
import com.example.roguelite.event.RunFoodEvents;
import com.example.roguelite.event.RunKillExplosionEvents;
import com.example.roguelite.event.RunLifestealEvents;
import com.example.roguelite.event.RunLootEvents;
import com.example.roguelite.event.RunPlayerStatEvents;
import com.example.roguelite.event.RunPoisonZombieEvents;
import com.example.roguelite.init.ModBlocks;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.meta.MetaEvents;
import com.example.roguelite.network.ModPayloads;
import com.example.roguelite.run.RunStatsTracker;
import com.example.roguelite.wave.WaveEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(RogueliteMod.MOD_ID)
public class RogueliteMod {

    public static final String MOD_ID = "roguelite";

    /**
     * The loader passes in this mod's own bus, which carries lifecycle and registration events.
     * Gameplay events such as ticks, damage and commands go through NeoForge.EVENT_BUS instead.
     */
    public RogueliteMod(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModParticles.register(modEventBus); 

        // It is registered as an object, so only its non-static @SubscribeEvent methods are bound.
        // It is the only listener object placed on the mod bus.
        modEventBus.register(new ModPayloads());

        // Each handler is a fresh instance. Classes that keep state in static fields, as
        // ArrowRainFx does with its active list, still share one copy per game.
        NeoForge.EVENT_BUS.register(new WaveEvents());
        NeoForge.EVENT_BUS.register(new DungeonEvents());
        NeoForge.EVENT_BUS.register(new RunBlockRulesEvents());
        NeoForge.EVENT_BUS.register(new RunPlayerStatEvents());
        NeoForge.EVENT_BUS.register(new CoopEvents());
        NeoForge.EVENT_BUS.register(new MetaEvents());
        NeoForge.EVENT_BUS.register(new ModCommands());
        NeoForge.EVENT_BUS.register(new RunDeathEvents());
        NeoForge.EVENT_BUS.register(new RunDownedEvents());
        NeoForge.EVENT_BUS.register(new RunFireSwordEvents());
        NeoForge.EVENT_BUS.register(new RunCombatProcEvents());
        NeoForge.EVENT_BUS.register(new DamageNumberEvents());
        NeoForge.EVENT_BUS.register(new RunBleedTickEvents());
        NeoForge.EVENT_BUS.register(new RunKillExplosionEvents());
        NeoForge.EVENT_BUS.register(new RunFoodEvents());
        NeoForge.EVENT_BUS.register(new RunLootEvents());
        NeoForge.EVENT_BUS.register(new RunArmorEvents());
        NeoForge.EVENT_BUS.register(new RunLifestealEvents());
        NeoForge.EVENT_BUS.register(new ArtifactTickEvents());
        NeoForge.EVENT_BUS.register(new PhoenixFx());
        NeoForge.EVENT_BUS.register(new ArrowRainFx());
        NeoForge.EVENT_BUS.register(new WarCryFx());
        NeoForge.EVENT_BUS.register(new InfernalChainFx());
        NeoForge.EVENT_BUS.register(new FrostbiteEvents());
        NeoForge.EVENT_BUS.register(new ZtristanaFx());
        NeoForge.EVENT_BUS.register(new ArtifactThornsEvents());
        NeoForge.EVENT_BUS.register(new ArtifactCombatEvents());
        NeoForge.EVENT_BUS.register(new RunDodgeThornsEvents());
        NeoForge.EVENT_BUS.register(new EliteBountyEvents());
        NeoForge.EVENT_BUS.register(new EliteAffixes());
        NeoForge.EVENT_BUS.register(new RunStatsTracker());
        NeoForge.EVENT_BUS.register(new SpecialRoomEvents());
        NeoForge.EVENT_BUS.register(new RunPoisonZombieEvents());

        // Dist is the physical side, so this block also runs on a client hosting an integrated
        // server and is skipped on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                // ClientEvents is looked up by name and built through its no-argument constructor,
                // so this class never names it directly. If that throws, the exception is dropped
                // and the rest of client setup still runs.
                NeoForge.EVENT_BUS.register(Class.forName("com.example.roguelite.client.ClientEvents").getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                // 忽略反射失败
            }
            ClientSetup.register(modEventBus);
            // RegisterKeyMappingsEvent fires on the mod bus, so this listener is added there and
            // not on the game bus.
            modEventBus.addListener((RegisterKeyMappingsEvent event) -> {
                event.register(ModKeyBindings.ARTIFACT_USE);
                event.register(ModKeyBindings.ARTIFACT_SWITCH);
            });
        }
    }
}
