/*
 * Declares the mod's six custom blocks under the "roguelite" namespace and hands them to the
 * game's block registry through one deferred register. Each field is a supplier whose factory
 * builds the block and its properties, but factories run only after register(IEventBus) has
 * attached the register to the mod bus and that bus fires block registration, so register must be
 * called during mod construction and get() is only usable afterwards. All six share one base:
 * destroy time -1 (cannot be mined), explosion resistance 3,600,000, no loot table, and
 * PushReaction.BLOCK so pistons cannot move them.
 */
package com.example.roguelite.init;

import com.example.roguelite.block.CursedAltarBlock;
import com.example.roguelite.block.DungeonPortalBlock;
import com.example.roguelite.block.RoomGateBlock;
import com.example.roguelite.block.RuneChestBlock;
import com.example.roguelite.block.SealedDoorBlock;
import com.example.roguelite.block.SpikeTrapBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Private so the class serves only as a holder of static fields.
     */
    private ModBlocks() {}

    /**
     * Each id below gets the "roguelite" namespace, e.g. "dungeon_portal" becomes
     * roguelite:dungeon_portal. Light is computed per state: the rune chest gives 12 when OPEN is
     * true and 5 otherwise, the altar 3 when USED is true and 10 otherwise, so those block classes
     * must declare these properties or getValue throws. The portal is the only block with no
     * collision, so entities walk into it; the gate keeps collision but neither blocks the view
     * nor causes suffocation damage.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, "roguelite");

    /** Portail de donjon — traversable et incassable. */
    public static final Supplier<Block> DUNGEON_PORTAL = BLOCKS.register(
            "dungeon_portal",
            () -> new DungeonPortalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(s -> 12)
                    .sound(SoundType.GLASS)
                    .pushReaction(PushReaction.BLOCK))
    );

    /** Barrière de salle — incassable, ne bloque pas la vue et n'étouffe pas. */
    public static final Supplier<Block> ROOM_GATE = BLOCKS.register(
            "room_gate",
            () -> new RoomGateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.CHAIN)
                    .isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .pushReaction(PushReaction.BLOCK))
    );

    /** Coffre runique — incassable, plus lumineux une fois ouvert. */
    public static final Supplier<Block> RUNE_CHEST = BLOCKS.register(
            "rune_chest",
            () -> new RuneChestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(s -> s.getValue(RuneChestBlock.OPEN) ? 12 : 5)
                    .sound(SoundType.WOOD)
                    .pushReaction(PushReaction.BLOCK))
    );

    /** Autel maudit — incassable, moins lumineux une fois utilisé. */
    public static final Supplier<Block> CURSED_ALTAR = BLOCKS.register(
            "cursed_altar",
            () -> new CursedAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(s -> s.getValue(CursedAltarBlock.USED) ? 3 : 10)
                    .sound(SoundType.STONE)
                    .pushReaction(PushReaction.BLOCK))
    );

    /** Porte scellée — incassable. */
    public static final Supplier<Block> SEALED_DOOR = BLOCKS.register(
            "sealed_door",
            () -> new SealedDoorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(s -> 6)
                    .sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK))
    );

    /** Piège à pointes — incassable. */
    public static final Supplier<Block> SPIKE_TRAP = BLOCKS.register(
            "spike_trap",
            () -> new SpikeTrapBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.STONE)
                    .pushReaction(PushReaction.BLOCK))
    );

    /**
     * Call once with the mod bus before registry events fire; otherwise the suppliers above are
     * never bound.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
