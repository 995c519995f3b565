/*
 * Wires up client rendering: register adds mod-bus listeners for model layer definitions, entity
 * renderers and two particle sets, and registers HUD and effect handlers on the NeoForge game bus.
 * onLayers binds each model layer location to a body-layer factory. onRenderers then bakes those
 * same locations when building mob renderers, so the two methods must name matching layers. The
 * layer locations are shared constants to keep that pairing in one place.
 */
package com.example.roguelite.client;

import com.example.roguelite.client.gui.DamageNumbers;
import com.example.roguelite.client.gui.HealthHud;
import com.example.roguelite.client.gui.MinimapHud;
import com.example.roguelite.client.gui.MobHealthBars;
import com.example.roguelite.client.model.AbyssHorrorModel;
import com.example.roguelite.client.model.EmberLordModel;
import com.example.roguelite.client.model.RuneGolemModel;
import com.example.roguelite.client.model.RuneSentinelModel;
import com.example.roguelite.client.model.ShadowStalkerModel;
import com.example.roguelite.client.particle.IceParticles;
import com.example.roguelite.client.particle.PhoenixParticles;
import com.example.roguelite.client.renderer.BearTrapRenderer;
import com.example.roguelite.client.renderer.DashGhostRenderer;
import com.example.roguelite.client.renderer.DashTrailRenderer;
import com.example.roguelite.client.renderer.FrostPrisonRenderer;
import com.example.roguelite.client.renderer.GlowMobRenderer;
import com.example.roguelite.client.renderer.IceShardRenderer;
import com.example.roguelite.client.renderer.InfernalChainRenderer;
import com.example.roguelite.client.renderer.LightningArcRenderer;
import com.example.roguelite.client.renderer.MedkitRenderer;
import com.example.roguelite.client.renderer.MirrorShieldRenderer;
import com.example.roguelite.client.renderer.RainArrowRenderer;
import com.example.roguelite.client.renderer.RuneGolemRenderer;
import com.example.roguelite.client.renderer.ShadowCloneRenderer;
import com.example.roguelite.client.renderer.ShockwaveRenderer;
import com.example.roguelite.client.renderer.SpectralBladeRenderer;
import com.example.roguelite.client.renderer.TotemRenderer;
import com.example.roguelite.init.ModEntities;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Регистрация рендереров, моделей и клиентских слушателей. */
public final class ClientSetup {

    private ClientSetup() {}

    /**
     * Each location is roguelite:<mob> with layer name main; onLayers registers it and the
     * matching renderer in onRenderers bakes it.
     */
    private static final ModelLayerLocation SENTINEL_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("roguelite", "rune_sentinel"), "main");
    private static final ModelLayerLocation STALKER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("roguelite", "shadow_stalker"), "main");
    private static final ModelLayerLocation EMBER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("roguelite", "ember_lord"), "main");
    private static final ModelLayerLocation HORROR_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("roguelite", "abyss_horror"), "main");

    /** Регистрация рендеров/моделей и клиентских слушателей. */
    public static void register(IEventBus modBus) {
        // These go on the mod bus passed in, because layer, renderer and particle registration
        // events fire there; the two private handlers are reached only through this method.
        modBus.addListener(ClientSetup::onLayers);
        modBus.addListener(ClientSetup::onRenderers);
        modBus.addListener(PhoenixParticles::register);
        modBus.addListener(IceParticles::register);
        // Each call creates one new handler instance on the game bus, which then receives its
        // events; calling register again would add a second set.
        NeoForge.EVENT_BUS.register(new HealthHud());
        // Мини-карта этажа.
        NeoForge.EVENT_BUS.register(new MinimapHud());
        // Полосы здоровья над мобами.
        NeoForge.EVENT_BUS.register(new MobHealthBars());
        // Числа урона над мобами.
        NeoForge.EVENT_BUS.register(new DamageNumbers());
        NeoForge.EVENT_BUS.register(new TutorialSkipper());
        NeoForge.EVENT_BUS.register(new LightningArcRenderer());
        NeoForge.EVENT_BUS.register(new ShockwaveRenderer());
        NeoForge.EVENT_BUS.register(new DashTrailRenderer());
        // AutoShot is checked once, here, so its handler exists only if enabled() returns true at
        // registration; a later change to that flag does not add it.
        if (AutoShot.enabled()) {
            NeoForge.EVENT_BUS.register(new AutoShot());
        }
    }

    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The golem's layer location comes from its renderer class, the other four from the
        // constants above.
        event.registerLayerDefinition(RuneGolemRenderer.LAYER, RuneGolemModel::createBodyLayer);
        event.registerLayerDefinition(SENTINEL_LAYER, RuneSentinelModel::createBodyLayer);
        event.registerLayerDefinition(STALKER_LAYER, ShadowStalkerModel::createBodyLayer);
        event.registerLayerDefinition(EMBER_LAYER, EmberLordModel::createBodyLayer);
        event.registerLayerDefinition(HORROR_LAYER, AbyssHorrorModel::createBodyLayer);
    }

    /**
     * Each renderer factory is called by the game with a context when renderers are built, not at
     * registration time.
     */
    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.RUNE_GOLEM.get(), RuneGolemRenderer::new);
        event.registerEntityRenderer(ModEntities.ICE_SHARD.get(), IceShardRenderer::new);
        event.registerEntityRenderer(ModEntities.SPECTRAL_BLADE.get(), SpectralBladeRenderer::new);
        event.registerEntityRenderer(ModEntities.RAIN_ARROW.get(), RainArrowRenderer::new);
        event.registerEntityRenderer(ModEntities.BEAR_TRAP.get(), BearTrapRenderer::new);
        event.registerEntityRenderer(ModEntities.TOTEM.get(), TotemRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_CLONE.get(), ShadowCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.DASH_GHOST.get(), DashGhostRenderer::new);
        event.registerEntityRenderer(ModEntities.MIRROR_SHIELD.get(), MirrorShieldRenderer::new);
        event.registerEntityRenderer(ModEntities.INFERNAL_CHAIN.get(), InfernalChainRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_PRISON.get(), FrostPrisonRenderer::new);
        event.registerEntityRenderer(ModEntities.MEDKIT.get(), MedkitRenderer::new);
        // The four glowing mobs share GlowMobRenderer, each baking its model from the layer
        // onLayers registered; the string repeats the mob's path from its layer location, and the
        // two float arguments differ per mob.
        event.registerEntityRenderer(ModEntities.RUNE_SENTINEL.get(),
                ctx -> new GlowMobRenderer<>(ctx, new RuneSentinelModel(ctx.bakeLayer(SENTINEL_LAYER)), 0.4F, "rune_sentinel", 1.0F));
        event.registerEntityRenderer(ModEntities.SHADOW_STALKER.get(),
                ctx -> new GlowMobRenderer<>(ctx, new ShadowStalkerModel(ctx.bakeLayer(STALKER_LAYER)), 0.5F, "shadow_stalker", 1.0F));
        event.registerEntityRenderer(ModEntities.EMBER_LORD.get(),
                ctx -> new GlowMobRenderer<>(ctx, new EmberLordModel(ctx.bakeLayer(EMBER_LAYER)), 1.0F, "ember_lord", 1.6F));
        event.registerEntityRenderer(ModEntities.ABYSS_HORROR.get(),
                ctx -> new GlowMobRenderer<>(ctx, new AbyssHorrorModel(ctx.bakeLayer(HORROR_LAYER)), 2.0F, "abyss_horror", 2.0F));
    }
}
