/*
 * Registers the mod's entity types (five monsters, a clone and a set of MISC entities) and
 * supplies the attribute sets that living ones need. register(IEventBus) attaches the deferred
 * register and, on the same bus, a listener for EntityAttributeCreationEvent; that event fires
 * after entity types are registered, so onAttributes can call get() on the suppliers. Each builder
 * sets the hitbox as width then height, how many chunks away clients keep tracking the entity and,
 * for most MISC entries, how many ticks pass between position updates sent to clients. In every
 * entry the id given to build() matches the registry name.
 */
package com.example.roguelite.init;

import com.example.roguelite.entity.boss.AbyssHorrorEntity;
import com.example.roguelite.entity.boss.EmberLordEntity;
import com.example.roguelite.entity.boss.RuneGolemEntity;
import com.example.roguelite.entity.mob.RuneSentinelEntity;
import com.example.roguelite.entity.mob.ShadowStalkerEntity;
import com.example.roguelite.entity.projectile.BearTrapEntity;
import com.example.roguelite.entity.projectile.DashGhostEntity;
import com.example.roguelite.entity.projectile.FrostPrisonEntity;
import com.example.roguelite.entity.projectile.IceShardEntity;
import com.example.roguelite.entity.projectile.InfernalChainEntity;
import com.example.roguelite.entity.projectile.MedkitEntity;
import com.example.roguelite.entity.projectile.MirrorShieldEntity;
import com.example.roguelite.entity.projectile.RainArrowEntity;
import com.example.roguelite.entity.projectile.ShadowCloneEntity;
import com.example.roguelite.entity.projectile.SpectralBladeEntity;
import com.example.roguelite.entity.projectile.TotemEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {}

    /**
     * Registry names get the "roguelite" namespace, e.g. roguelite:rune_golem.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "roguelite");

    /**
     * Hitbox 2.6 wide and 3.4 tall with eyes at 2.9; fireImmune means it takes no fire damage, and
     * a 10-chunk tracking range keeps it visible to clients farther away than the 8-chunk mobs.
     */
    public static final Supplier<EntityType<RuneGolemEntity>> RUNE_GOLEM = ENTITIES.register(
            "rune_golem",
            () -> EntityType.Builder.of(RuneGolemEntity::new, MobCategory.MONSTER)
                    .sized(2.6f, 3.4f)
                    .eyeHeight(2.9f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("rune_golem")
    );

    /**
     * Small 0.9 by 1.0 hitbox with eyes at 0.6; unlike the three boss types it is not fire immune.
     */
    public static final Supplier<EntityType<RuneSentinelEntity>> RUNE_SENTINEL = ENTITIES.register(
            "rune_sentinel",
            () -> EntityType.Builder.of(RuneSentinelEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 1.0f)
                    .eyeHeight(0.6f)
                    .clientTrackingRange(8)
                    .build("rune_sentinel")
    );

    /**
     * Its 0.7 height fits through gaps one block high.
     */
    public static final Supplier<EntityType<ShadowStalkerEntity>> SHADOW_STALKER = ENTITIES.register(
            "shadow_stalker",
            () -> EntityType.Builder.of(ShadowStalkerEntity::new, MobCategory.MONSTER)
                    .sized(0.8f, 0.7f)
                    .eyeHeight(0.5f)
                    .clientTrackingRange(8)
                    .build("shadow_stalker")
    );

    /**
     * Narrow at 1.4 wide but 3.3 tall, so it needs four blocks of headroom to move.
     */
    public static final Supplier<EntityType<EmberLordEntity>> EMBER_LORD = ENTITIES.register(
            "ember_lord",
            () -> EntityType.Builder.of(EmberLordEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 3.3f)
                    .eyeHeight(2.9f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("ember_lord")
    );

    /**
     * Eyes at 1.6, roughly mid-height of its 3.0 hitbox, while the other two boss types have eyes
     * near the top.
     */
    public static final Supplier<EntityType<AbyssHorrorEntity>> ABYSS_HORROR = ENTITIES.register(
            "abyss_horror",
            () -> EntityType.Builder.of(AbyssHorrorEntity::new, MobCategory.MONSTER)
                    .sized(2.6f, 3.0f)
                    .eyeHeight(1.6f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("abyss_horror")
    );

    /**
     * The only MISC entry without noSummon, so it can be spawned with /summon; updateInterval(1)
     * sends its position every tick, the most frequent of all entries, at the cost of more
     * packets.
     */
    public static final Supplier<EntityType<IceShardEntity>> ICE_SHARD =
            ENTITIES.register("ice_shard", () -> EntityType.Builder
                    .<IceShardEntity>of(IceShardEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(6)
                    .updateInterval(1)
                    .build("ice_shard"));

    /**
     * noSummon keeps it out of /summon; with an interval of 20 ticks clients get its position once
     * a second.
     */
    public static final Supplier<EntityType<SpectralBladeEntity>> SPECTRAL_BLADE =
            ENTITIES.register("spectral_blade", () -> EntityType.Builder
                    .<SpectralBladeEntity>of(SpectralBladeEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(6)
                    .updateInterval(20)
                    .build("spectral_blade"));

    /**
     * Smallest tracking range of any type, 4 chunks, so clients farther away stop receiving it.
     */
    public static final Supplier<EntityType<RainArrowEntity>> RAIN_ARROW =
            ENTITIES.register("rain_arrow", () -> EntityType.Builder
                    .<RainArrowEntity>of(RainArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("rain_arrow"));

    /**
     * Flat 1.0 by 0.25 hitbox; position sent every 2 ticks.
     */
    public static final Supplier<EntityType<BearTrapEntity>> BEAR_TRAP =
            ENTITIES.register("bear_trap", () -> EntityType.Builder
                    .<BearTrapEntity>of(BearTrapEntity::new, MobCategory.MISC)
                    .sized(1.0f, 0.25f)
                    .noSummon()
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("bear_trap"));

    /**
     * Hitbox as tall as a player at 1.8 and 0.7 wide.
     */
    public static final Supplier<EntityType<TotemEntity>> TOTEM =
            ENTITIES.register("totem", () -> EntityType.Builder
                    .<TotemEntity>of(TotemEntity::new, MobCategory.MISC)
                    .sized(0.7f, 1.8f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("totem"));

    /**
     * Player-sized 0.6 by 1.8 with the player eye height 1.62; with no updateInterval it keeps the
     * builder default, and it is the only MISC entry that onAttributes gives attributes.
     */
    public static final Supplier<EntityType<ShadowCloneEntity>> SHADOW_CLONE =
            ENTITIES.register("shadow_clone", () -> EntityType.Builder
                    .<ShadowCloneEntity>of(ShadowCloneEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .build("shadow_clone"));

    /**
     * Player-sized like the clone but updated only every 40 ticks, the rarest interval here.
     */
    public static final Supplier<EntityType<DashGhostEntity>> DASH_GHOST =
            ENTITIES.register("dash_ghost", () -> EntityType.Builder
                    .<DashGhostEntity>of(DashGhostEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .noSummon()
                    .clientTrackingRange(6)
                    .updateInterval(40)
                    .build("dash_ghost"));

    /**
     * This and the three entries after it share identical settings: a 0.5 cube, 8-chunk tracking
     * and an update every 20 ticks.
     */
    public static final Supplier<EntityType<MirrorShieldEntity>> MIRROR_SHIELD =
            ENTITIES.register("mirror_shield", () -> EntityType.Builder
                    .<MirrorShieldEntity>of(MirrorShieldEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("mirror_shield"));

    public static final Supplier<EntityType<InfernalChainEntity>> INFERNAL_CHAIN =
            ENTITIES.register("infernal_chain", () -> EntityType.Builder
                    .<InfernalChainEntity>of(InfernalChainEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("infernal_chain"));

    public static final Supplier<EntityType<FrostPrisonEntity>> FROST_PRISON =
            ENTITIES.register("frost_prison", () -> EntityType.Builder
                    .<FrostPrisonEntity>of(FrostPrisonEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("frost_prison"));

    public static final Supplier<EntityType<MedkitEntity>> MEDKIT =
            ENTITIES.register("medkit", () -> EntityType.Builder
                    .<MedkitEntity>of(MedkitEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("medkit"));

    /**
     * Call once during mod construction with the mod bus, since EntityAttributeCreationEvent is
     * posted on that bus.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        // The event type to listen for is taken from the parameter of onAttributes.
        bus.addListener(ModEntities::onAttributes);
    }

    /**
     * A living entity type with no attribute set here cannot be spawned; each createAttributes()
     * returns a builder that build() turns into the final attribute map. The MISC entries other
     * than the shadow clone get none.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.RUNE_GOLEM.get(), RuneGolemEntity.createAttributes().build());
        event.put(ModEntities.RUNE_SENTINEL.get(), RuneSentinelEntity.createAttributes().build());
        event.put(ModEntities.SHADOW_STALKER.get(), ShadowStalkerEntity.createAttributes().build());
        event.put(ModEntities.EMBER_LORD.get(), EmberLordEntity.createAttributes().build());
        event.put(ModEntities.ABYSS_HORROR.get(), AbyssHorrorEntity.createAttributes().build());
        event.put(ModEntities.SHADOW_CLONE.get(), ShadowCloneEntity.createAttributes().build());
    }
}
