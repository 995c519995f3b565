// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.food;

/** Hunger state: food level, saturation, exhaustion. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setSaturation(float saturation) { saturationLevel = saturation; }
    public void setExhaustion(float exhaustion) { exhaustionLevel = exhaustion; }

    /** Eating: food up to 20, saturation up to the food level. */
    public void eat(int nutrition, float saturation) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    /** Every 4 exhaustion costs one saturation point, or one food point when saturation is gone. */
    public void tick() {
        // This pays off all exhaustion in one tick, while the game takes off 4 per tick and also
        // heals and starves the player, which is absent here.
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1.0F, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
