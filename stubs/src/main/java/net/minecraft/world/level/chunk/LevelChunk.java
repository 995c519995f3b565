// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of sections from the level's minimum to maximum build height. */
public class LevelChunk {
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level) {
        this.level = level;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }

    public BlockState getBlockState(BlockPos pos) {
        return sections[level.getSectionIndexFromSectionY(pos.getY() >> 4)].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Only the state is stored and the old one returned. Minecraft's chunk returns null when
     * nothing changes, and it also runs block place and remove hooks and updates heightmaps.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return sections[level.getSectionIndexFromSectionY(pos.getY() >> 4)].setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }
}
