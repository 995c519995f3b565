// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** A damage of one type, with the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    /**
     * Tag membership is fixed here and lists only types this stub defines; the game reads tags
     * from data packs, which add types such as drowning and starving.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(DamageTypeTags.BYPASSES_ARMOR,
            Set.of(DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.FALL,
                    DamageTypes.GENERIC_KILL, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.WITHER));
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    public boolean is(TagKey<DamageType> tag) { return TAGS.getOrDefault(tag, Set.of()).contains(type); }
    public boolean bypassesInvulnerability() { return type.equals(DamageTypes.GENERIC_KILL); }
    public boolean isFire() { return is(DamageTypes.ON_FIRE) || is(DamageTypes.FIREBALL) || is(DamageTypes.UNATTRIBUTED_FIREBALL); }

    @Override public String toString() { return "DamageSource(" + type.location() + ")"; }
}
