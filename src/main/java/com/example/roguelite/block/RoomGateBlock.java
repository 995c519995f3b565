/*
 * A directional gate whose collision depends on who asks and from which side. FACING points into
 * the room; isOutside projects an entity's position onto that direction, and getCollisionShape
 * uses the result to give corridor-side players an empty shape while players inside and every
 * other entity meet a full cube. Placing code sets FACING; the block itself never changes it.
 */
package com.example.roguelite.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Grille de porte d'une salle verrouillée. Elle retient les joueurs dans la salle et bloque toute
 * entité non-joueur, mais un joueur qui arrive du couloir passe à travers pour rejoindre l'équipe.
 */
public class RoomGateBlock extends Block {

    /** Direction tournée vers l'intérieur de la salle. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public RoomGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; whatever places the gate must set FACING toward the room, or
        // the inside and outside sides are swapped.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * True when the entity's centre is on the corridor side of the plane through the gate's
     * centre, across FACING. A player half way through the gate, already past that plane, is
     * inside: the gate is solid for them but does not trap them, as they already overlap it.
     */
    public static boolean isOutside(BlockState state, BlockPos pos, Entity entity) {
        // The horizontal offset from the block centre is dotted with FACING's unit step, and Y is
        // ignored. Example: FACING east, gate at x 10, player at x 9.8 gives d = 9.8 − 10.5 =
        // −0.7, outside; at x 10.6 it gives 0.1, inside.
        Direction in = state.getValue(FACING);
        double d = (entity.getX() - (pos.getX() + 0.5)) * in.getStepX()
                + (entity.getZ() - (pos.getZ() + 0.5)) * in.getStepZ();
        // A centre exactly on the plane, d = 0, counts as inside, so the gate is solid for it.
        return d < 0;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Empty only for a player coming from the corridor. A context without an entity (pathing)
        // sees a full block, so mobs never plan a path through.
        if (context instanceof EntityCollisionContext ec && ec.getEntity() instanceof Player player
                && isOutside(state, pos, player)) {
            return Shapes.empty();
        }
        // Mobs, items, projectiles and players already inside all land here.
        return Shapes.block();
    }
}
