/*
 * Maps a floor number to one of five block palettes and hands out block states from it for dungeon
 * building. Each constant holds weighted wall and floor arrays plus single accent, pillar and
 * light blocks; forFloor picks the constant, and the random pickers draw from its arrays with the
 * caller's RandomSource.
 */
package com.example.roguelite.dungeon;

import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Visual theme, cycling every 10 floors: structural wall variants, floor variants,
 * accent, support pillars and room lights.
 */
public enum DungeonTheme {
    CRYPTE(new Block[]{Blocks.STONE_BRICKS, Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS,
            Blocks.CRACKED_STONE_BRICKS},
            new Block[]{Blocks.POLISHED_ANDESITE, Blocks.ANDESITE, Blocks.COBBLESTONE},
            Blocks.CHISELED_STONE_BRICKS, Blocks.STONE_BRICK_WALL,
            Blocks.GLOWSTONE),
    ABYSSES(new Block[]{Blocks.DEEPSLATE_BRICKS, Blocks.DEEPSLATE_TILES, Blocks.CRACKED_DEEPSLATE_BRICKS},
            new Block[]{Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_TILES, Blocks.COBBLED_DEEPSLATE},
            Blocks.CHISELED_DEEPSLATE, Blocks.POLISHED_BASALT,
            Blocks.OCHRE_FROGLIGHT),
    FOURNAISE(new Block[]{Blocks.NETHER_BRICKS, Blocks.NETHER_BRICKS, Blocks.RED_NETHER_BRICKS,
            Blocks.CRACKED_NETHER_BRICKS},
            new Block[]{Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.BLACKSTONE, Blocks.POLISHED_BLACKSTONE},
            Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.CRIMSON_HYPHAE,
            Blocks.SHROOMLIGHT),
    TEMPLE(new Block[]{Blocks.PRISMARINE_BRICKS, Blocks.PRISMARINE_BRICKS, Blocks.DARK_PRISMARINE,
            Blocks.PRISMARINE},
            new Block[]{Blocks.DARK_PRISMARINE, Blocks.PRISMARINE_BRICKS},
            Blocks.PRISMARINE_BRICKS, Blocks.DARK_PRISMARINE,
            Blocks.SEA_LANTERN),
    NEANT(new Block[]{Blocks.END_STONE_BRICKS, Blocks.END_STONE_BRICKS, Blocks.PURPUR_BLOCK},
            new Block[]{Blocks.END_STONE_BRICKS, Blocks.PURPUR_BLOCK, Blocks.END_STONE},
            Blocks.PURPUR_PILLAR, Blocks.PURPUR_PILLAR,
            Blocks.PEARLESCENT_FROGLIGHT);

    /**
     * Cycle order used by forFloor, which differs from declaration order: FOURNAISE comes second
     * and ABYSSES third.
     */
    private static final DungeonTheme[] ORDER = {CRYPTE, FOURNAISE, ABYSSES, TEMPLE, NEANT};

    private final Block[] walls;
    /**
     * Index 0 is the base floor that floor(random) favours.
     */
    private final Block[] floors;
    private final Block accent;
    private final Block pillar;
    private final Block light;

    DungeonTheme(Block[] walls, Block[] floors, Block accent, Block pillar, Block light) {
        this.walls = walls;
        this.floors = floors;
        this.accent = accent;
        this.pillar = pillar;
        this.light = light;
    }

    /**
     * Each block of ten floors takes the next ORDER entry, wrapping after five: floor 1 gives 0/10
     * = 0, CRYPTE; floor 11 gives 1, FOURNAISE; floor 51 gives 5 % 5 = 0, CRYPTE again. Floor 0 or
     * below clamps to index 0.
     */
    public static DungeonTheme forFloor(int floor) {
        return ORDER[Math.max(0, (floor - 1) / 10) % ORDER.length];
    }

    /**
     * Lower-cased constant name under a fixed prefix, for example dungeon.roguelite.theme.crypte.
     */
    public String translationKey() {
        return "dungeon.roguelite.theme." + name().toLowerCase(Locale.ROOT);
    }

    /** Random structural wall; repeated entries weigh the pick. */
    public BlockState wall(RandomSource random) {
        // For CRYPTE, STONE_BRICKS fills two of four slots, so it comes up half the time.
        return walls[random.nextInt(walls.length)].defaultBlockState();
    }

    /** Floor variant, mostly the base floor. */
    public BlockState floor(RandomSource random) {
        // 70% of the time the base floor; otherwise a uniform pick that can land on the base too,
        // so with three variants the base has 0.7 + 0.3/3 = 80% chance.
        if (random.nextFloat() < 0.7f) {
            return floors[0].defaultBlockState();
        }
        return floors[random.nextInt(floors.length)].defaultBlockState();
    }

    public BlockState accent() {
        return accent.defaultBlockState();
    }

    public BlockState pillar() {
        return pillar.defaultBlockState();
    }

    public BlockState light() {
        return light.defaultBlockState();
    }
}
