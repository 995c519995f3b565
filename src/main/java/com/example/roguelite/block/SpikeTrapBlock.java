/*
 * Runs a floor trap as a four-phase block-state cycle driven by scheduled ticks. On the server, a
 * non-spectator player stepping on an ARMED block moves it to PRIMED and schedules a tick. Each
 * tick then advances the phase: PRIMED to SPIKES (hurting and lifting players above), SPIKES to
 * COOLDOWN, COOLDOWN back to ARMED, scheduling the next step where one follows. PHASE is the only
 * state, so each position cycles on its own, taking 10 + 20 + 30 = 60 ticks from a step to
 * re-arming.
 */
package com.example.roguelite.block;

import com.example.roguelite.wave.WaveManager;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;

/**
 * Телеграфированный шип: при шаге — короткое предупреждение (щелчок), затем вылетают шипы,
 * наносят урон и подбрасывают игроков, после чего перезаряжаются.
 */
public class SpikeTrapBlock extends Block {

    public enum Phase implements StringRepresentable {
        ARMED, PRIMED, SPIKES, COOLDOWN;
        /**
         * Block-state values are serialized in lower case, so PRIMED appears as primed in state
         * files and commands.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);

    /** Время предупреждения после шага, тиков. */
    public static final int WARNING_TICKS = 10;
    private static final int SPIKES_TICKS = 20;
    private static final int COOLDOWN_TICKS = 30;

    public SpikeTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(PHASE, Phase.ARMED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Only the server side runs the trap, and only players trigger it; creative players still
        // trigger it even though tick skips them when dealing damage.
        if (level.isClientSide || !(entity instanceof Player player) || player.isSpectator()) return;
        if (state.getValue(PHASE) != Phase.ARMED) return;   // уже взведена/в кулдауне
        // Flag 2 sends the new state to clients without neighbour updates; once the block leaves
        // ARMED, further steps are ignored until the cycle returns.
        level.setBlock(pos, state.setValue(PHASE, Phase.PRIMED), 2);
        level.playSound(null, pos, SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 1.0F, 1.6F);
        level.scheduleTick(pos, this, WARNING_TICKS);
        super.stepOn(level, pos, state, entity);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        switch (state.getValue(PHASE)) {
            case PRIMED -> {
                // Вылетают шипы: урон растёт с этажом
                level.setBlock(pos, state.setValue(PHASE, Phase.SPIKES), 2);
                level.playSound(null, pos, SoundEvents.TRIDENT_HIT, SoundSource.BLOCKS, 1.0F, 0.7F);
                level.sendParticles(ParticleTypes.CRIT,
                        pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        12, 0.3, 0.2, 0.3, 0.1);
                // Damage grows by 0.4 per floor, with floors below 1 counted as 1: floor 0 or 1
                // gives 3.4, floor 5 gives 5.0.
                float damage = 3.0F + Math.max(1, WaveManager.get(level).getCurrentFloor()) * 0.4F;
                // The block space above the trap grown by half a block up and down covers heights
                // pos.y + 0.5 to pos.y + 2.5, catching players standing on the trap.
                for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                        new AABB(pos.above()).inflate(0.0, 0.5, 0.0))) {
                    if (p.isSpectator() || p.isCreative()) continue;
                    p.hurt(level.damageSources().cactus(), damage);
                    // Подброс вверх
                    p.setDeltaMovement(p.getDeltaMovement().add(0.0, 0.35, 0.0));
                    // Marking the player makes the server send the changed velocity to the client,
                    // so the upward push actually reaches it.
                    p.hurtMarked = true;
                }
                level.scheduleTick(pos, this, SPIKES_TICKS);
            }
            case SPIKES -> {
                level.setBlock(pos, state.setValue(PHASE, Phase.COOLDOWN), 2);
                level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.5F, 1.4F);
                level.scheduleTick(pos, this, COOLDOWN_TICKS);
            }
            // Nothing is scheduled after this, so the block stays ARMED until the next step.
            case COOLDOWN -> level.setBlock(pos, state.setValue(PHASE, Phase.ARMED), 2);
            default -> { }
        }
    }

}
