// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A bow: drawn while used (an arrow in the inventory needed unless creative); let go, it shoots an arrow
 * along the look, its speed growing to 3 blocks a tick over 20 ticks of drawing, a crit arrow when fully drawn.
 */
public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only plain arrows count here, while the game also takes tipped and spectral ones.
        if (!player.isCreative() && player.getInventory().countItem(Items.ARROW) == 0) return InteractionResult.PASS;
        return super.use(level, player, hand);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Power grows linearly here, while the game uses (t²+2t)/3 with t = ticks/20, which gives
        // about 0.42 rather than 0.5 at 10 ticks.
        float power = Math.min(1.0F, (getUseDuration(stack, entity) - timeLeft) / 20.0F);
        if (power < 0.1F || level.isClientSide || !(entity instanceof Player player)) return;
        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), stack);
        Vec3 look = player.getLookAngle();
        arrow.shoot(look.x, look.y, look.z, power * 3.0F, 1.0F);
        arrow.setCritArrow(power == 1.0F);
        if (!player.isCreative()) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(Items.ARROW)) {
                    player.getInventory().getItem(i).shrink(1);
                    break;
                }
            }
        }
        level.addFreshEntity(arrow);
    }
}
