// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private static final ResourceLocation BABY_SPEED_ID = ResourceLocation.withDefaultNamespace("baby");
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public Zombie(Level level) { this(EntityType.ZOMBIE, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0);
    }

    /**
     * This zombie targets only players and never breaks doors, unlike the game's zombie, which
     * also targets villagers, iron golems and turtles.
     */
    @Override protected void registerGoals() { addMeleeGoals(); }

    @Override public boolean isBaby() { return baby; }

    /** A baby is half size and walks 50 % faster (a base-multiplied speed modifier). */
    public void setBaby(boolean baby) {
        this.baby = baby;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(BABY_SPEED_ID);
        if (baby) speed.addTransientModifier(new AttributeModifier(BABY_SPEED_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }
}
