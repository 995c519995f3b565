// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = reg("slowness");
    public static final Holder<MobEffect> DIG_SPEED = reg("haste");
    public static final Holder<MobEffect> DAMAGE_BOOST = reg("strength");
    public static final Holder<MobEffect> REGENERATION = reg("regeneration");
    public static final Holder<MobEffect> FIRE_RESISTANCE = reg("fire_resistance");
    public static final Holder<MobEffect> INVISIBILITY = reg("invisibility");
    public static final Holder<MobEffect> WEAKNESS = reg("weakness");
    public static final Holder<MobEffect> POISON = reg("poison");
    public static final Holder<MobEffect> WITHER = reg("wither");
    public static final Holder<MobEffect> GLOWING = reg("glowing");
    public static final Holder<MobEffect> SLOW_FALLING = reg("slow_falling");

    private static Holder<MobEffect> reg(String name) {
        // A bare MobEffect with no category, colour or attribute modifiers; the game builds each
        // effect with these and registers many more than are listed here.
        MobEffect e = Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), new MobEffect());
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(e);
    }
}
