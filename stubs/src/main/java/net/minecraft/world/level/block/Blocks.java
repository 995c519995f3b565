// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod names, registered as minecraft:<name>. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    /**
     * Blocks made through block() get zero destroy time and resistance, stone sounds and a
     * full-cube shape, unlike the game, where each sets its own strength and sound and many, such
     * as walls, bars, campfires and cauldrons, have their own classes and shapes.
     */
    public static final Block ANDESITE = register("andesite", block(MapColor.STONE));
    public static final Block BLACKSTONE = register("blackstone", block(MapColor.STONE));
    public static final Block BLACKSTONE_WALL = register("blackstone_wall", block(MapColor.STONE));
    public static final Block CAMPFIRE = register("campfire", block(MapColor.WOOD));
    public static final Block CAULDRON = register("cauldron", block(MapColor.STONE));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", block(MapColor.STONE));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", block(MapColor.STONE));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", block(MapColor.STONE));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", block(MapColor.STONE));
    public static final Block COBBLESTONE = register("cobblestone", block(MapColor.STONE));
    /**
     * A plain block here, so entities inside are not slowed, unlike the game's cobweb.
     */
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().mapColor(MapColor.NONE).noCollission()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", block(MapColor.STONE));
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", block(MapColor.COLOR_RED));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", block(MapColor.STONE));
    public static final Block CRIMSON_HYPHAE = register("crimson_hyphae", block(MapColor.COLOR_RED));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", block(MapColor.COLOR_PURPLE));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", block(MapColor.STONE));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", block(MapColor.STONE));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", block(MapColor.STONE));
    public static final Block END_STONE = register("end_stone", block(MapColor.GOLD));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", block(MapColor.GOLD));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", block(MapColor.STONE));
    /**
     * Glowstone and, below, the froglights, sea lantern, shroomlight, crying obsidian and
     * campfires emit no light here, since block() sets none; in the game they do.
     */
    public static final Block GLOWSTONE = register("glowstone", block(MapColor.GOLD));
    public static final Block GOLD_BLOCK = register("gold_block", block(MapColor.GOLD));
    public static final Block IRON_BARS = register("iron_bars", block(MapColor.METAL));
    public static final Block IRON_BLOCK = register("iron_block", block(MapColor.METAL));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).lightLevel(s -> 15)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", block(MapColor.STONE));
    public static final Block NETHER_BRICKS = register("nether_bricks", block(MapColor.COLOR_RED));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", block(MapColor.GOLD));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", block(MapColor.COLOR_PURPLE));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", block(MapColor.STONE));
    public static final Block POLISHED_BASALT = register("polished_basalt", block(MapColor.STONE));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", block(MapColor.STONE));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", block(MapColor.STONE));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", block(MapColor.STONE));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", block(MapColor.STONE));
    public static final Block PRISMARINE = register("prismarine", block(MapColor.STONE));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", block(MapColor.STONE));
    public static final Block PURPUR_BLOCK = register("purpur_block", block(MapColor.COLOR_PURPLE));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", block(MapColor.COLOR_PURPLE));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", block(MapColor.STONE));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", block(MapColor.COLOR_RED));
    public static final Block SEA_LANTERN = register("sea_lantern", block(MapColor.STONE));
    public static final Block SHROOMLIGHT = register("shroomlight", block(MapColor.COLOR_RED));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", block(MapColor.WOOD));
    /**
     * Same light level as the lantern here; the game's soul lantern gives 10.
     */
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).lightLevel(s -> 15)));
    public static final Block STONE = register("stone", block(MapColor.STONE));
    public static final Block STONE_BRICKS = register("stone_bricks", block(MapColor.STONE));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", block(MapColor.STONE));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().mapColor(MapColor.STONE)));

    private static Block block(MapColor color) { return new Block(Properties.of().mapColor(color)); }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
