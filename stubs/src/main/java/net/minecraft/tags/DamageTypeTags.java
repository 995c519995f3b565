// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /**
     * Only this one tag is defined here, while the game's class holds many.
     */
    public static final TagKey<DamageType> BYPASSES_ARMOR =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("bypasses_armor"));

    private DamageTypeTags() {}
}
