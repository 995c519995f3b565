// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.food = properties.food;
    }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public FoodProperties getFoodProperties() { return food; }
    /** Ticks an item is used for before it is finished: 32 to eat food, none for other items. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return food != null ? 32 : 0; }

    /** A right-click with the item: one with a use duration starts being used. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // This reads the main hand whatever hand is passed, and it starts eating even at full
        // hunger, while the game uses the given hand and refuses food to a full player.
        ItemStack stack = player.getMainHandItem();
        return getUseDuration(stack, player) > 0 && player.startUsingItem(hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** The use ran its full duration: food is eaten (one item less). Returns what the hand holds after. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (food != null && entity instanceof Player p) {
            p.getFoodData().eat(food.nutrition(), food.saturation());
            if (!p.isCreative()) stack.shrink(1);
        }
        return stack;
    }

    /** The use was let go of before its end, timeLeft ticks early. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;

        public Properties stacksTo(int max) { maxStackSize = max; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties food(FoodProperties f) { food = f; return this; }
    }
}
