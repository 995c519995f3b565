package com.example.roguelite.entity;

import com.example.roguelite.entity.boss.AbyssHorrorEntity;
import com.example.roguelite.entity.boss.EmberLordEntity;
import com.example.roguelite.init.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Builds + scales wave mobs per (wave, role). Stateless and usable from
 * anywhere that has a ServerLevel + difficulty multiplier in hand.
 *
 * <p>Tags are also applied at construction time (e.g. {@link #POISON_ZOMBIE_TAG},
 * {@link #ELITE_TAG}).
 */
public final class WaveMobFactory {
    /**
     * Boss builds add this tag, and EliteAffixes.assign skips any mob carrying it.
     */
    public static final String GIANT_TAG = "roguelite_giant_boss";
    public static final String ELITE_TAG = "roguelite_elite";
    public static final String POISON_ZOMBIE_TAG = "roguelite_poison_zombie";

    private WaveMobFactory() {
    }

    /**
     * Builds a freshly-spawned mob of {@code role}, scaled to {@code wave} and
     * {@code diffMult}. Returns {@code null} if the underlying entity factory
     * fails — callers should treat null as a "skip this slot" signal.
     *
     * <p>Does NOT add the mob to any WaveManager's tracked set and does NOT
     * position the mob in the world; both are left to the caller.
     */
    public static Mob create(ServerLevel level, WaveMobRole role, int wave, double diffMult) {
        // Each builder returns null when the entity type's create fails, so any branch may yield
        // null.
        return switch (role) {
            // Example: NORMAL at wave 11 has 7 × 1.08^10 ≈ 15.1 HP and 2 × 1.07^10 ≈ 3.9 damage at
            // diffMult 1.0.
            case NORMAL         -> buildZombie(EntityType.ZOMBIE.create(level), false, scaleHp(7, wave, 1, diffMult), scaleDamage(2, wave, 1, diffMult), 0.24, wave, diffMult);
            case RUNNER         -> buildZombie(EntityType.ZOMBIE.create(level), true,  scaleHp(5, wave, 1, diffMult), scaleDamage(1.5, wave, 1, diffMult), 0.27, wave, diffMult);
            case RANGED         -> buildSkeleton(EntityType.SKELETON.create(level), scaleHp(7, wave, 2, diffMult), scaleDamage(2, wave, 2, diffMult), 0.25, wave, diffMult);
            case TANK           -> buildHusk(EntityType.HUSK.create(level), scaleHp(12, wave, 4, diffMult), scaleDamage(1, wave, 4, diffMult), 0.20, wave, diffMult);
            case BRUTE          -> buildBrute(EntityType.WITHER_SKELETON.create(level), scaleHp(12, wave, 12, diffMult), scaleDamage(5, wave, 12, diffMult), 0.26, wave, diffMult);
            case VINDICATOR     -> buildVindicator(EntityType.VINDICATOR.create(level), scaleHp(8, wave, 8, diffMult), scaleDamage(7, wave, 8, diffMult), 0.24, wave, diffMult);
            // The wave number is passed as the floor when choosing the boss kind.
            case GIANT          -> buildBoss(switch (bossKindForFloor(wave)) {
                                        case 1 -> ModEntities.EMBER_LORD.get().create(level);
                                        case 2 -> ModEntities.ABYSS_HORROR.get().create(level);
                                        default -> ModEntities.RUNE_GOLEM.get().create(level);
                                   }, wave, diffMult);
            case POISON_ZOMBIE  -> buildPoisonZombie(EntityType.ZOMBIE.create(level), scaleHp(4, wave, 3, diffMult), scaleDamage(1.5, wave, 3, diffMult), 0.20, wave, diffMult, level);
            case STALKER        -> buildStalker(ModEntities.SHADOW_STALKER.get().create(level), scaleHp(9, wave, 3, diffMult), scaleDamage(2.5, wave, 3, diffMult), 0.30, wave, diffMult);
            case SENTINEL       -> buildSentinel(ModEntities.RUNE_SENTINEL.get().create(level), scaleHp(10, wave, 5, diffMult), scaleDamage(4, wave, 5, diffMult), 0.25, wave, diffMult);
        };
    }

    /** Overload with diffMult defaulting to 1.0. */
    public static Mob create(ServerLevel level, WaveMobRole role, int wave) {
        return create(level, role, wave, 1.0);
    }

    /** Turn an existing mob into an elite in-place: stamps {@link #ELITE_TAG},
     *  scales HP/damage/speed, enlarges it and joins it to the
     *  {@code rl_elite} team when that team exists. */
    public static void makeElite(Mob mob, int wave, ServerLevel level) {
        // Multiplies the current base values, so it must run after the role builder, and calling
        // it twice compounds.
        mob.addTag(ELITE_TAG);
        var maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // The HP factor is 1.5 plus 0.02 per wave, e.g. 1.7× at wave 10. Health is set after
            // the max so it is not clamped to the old max.
            double eliteHp = maxHealth.getBaseValue() * (1.5 + wave * 0.02);
            maxHealth.setBaseValue(eliteHp);
            mob.setHealth((float) eliteHp);
        }
        var attackDamage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) attackDamage.setBaseValue(attackDamage.getBaseValue() * 1.3);
        var moveSpeed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        // Babies keep their current speed.
        if (moveSpeed != null && !mob.isBaby()) moveSpeed.setBaseValue(moveSpeed.getBaseValue() * 1.08);
        var scaleAttr = mob.getAttribute(Attributes.SCALE);
        // Sets scale outright rather than multiplying, so a poison zombie's 0.8 becomes 1.2.
        if (scaleAttr != null) scaleAttr.setBaseValue(1.2);
        // Join the elite scoreboard team, if it exists.
        Scoreboard sb = level.getScoreboard();
        PlayerTeam team = sb.getPlayerTeam("rl_elite");
        // Without that team the mob stays teamless.
        if (team != null) sb.addPlayerToTeam(mob.getScoreboardName(), team);
    }

    /** Marker tag accessors. */
    public static boolean isPoisonZombie(Mob mob) { return mob.getTags().contains(POISON_ZOMBIE_TAG); }
    public static boolean isElite(Mob mob)        { return mob.getTags().contains(ELITE_TAG); }

    // --- Stat scaling curves ---

    private static double scaleHp(double base, int wave, int unlockWave, double diffMult) {
        // Only waves past unlockWave count as steps. At or before it the base value is used
        // unchanged.
        int steps = Math.max(0, wave - unlockWave);
        return base * Math.pow(1.08, steps) * diffMult;
    }

    private static double scaleDamage(double base, int wave, int unlockWave, double diffMult) {
        int steps = Math.max(0, wave - unlockWave);
        return base * Math.pow(1.07, steps) * diffMult;
    }

    private static double scaleArmor(int wave, double diffMult) {
        // 0 armor up to wave 10, then +18 (times diffMult) per subsequent wave.
        if (wave < 10) return 0;
        return (wave - 10) * 18.0 * diffMult;
    }

    private static void applyStats(Mob mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null)
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(hp);
        // Runs after the max is raised, so health is not clamped to the entity's default max.
        mob.setHealth((float) hp);
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null)
            mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(damage);
        if (mob.getAttribute(Attributes.MOVEMENT_SPEED) != null)
            mob.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(speed);
        double armor = scaleArmor(wave, diffMult);
        // Armor is written only when positive, so below wave 11 the entity keeps its default
        // armor.
        if (armor > 0 && mob.getAttribute(Attributes.ARMOR) != null)
            mob.getAttribute(Attributes.ARMOR).setBaseValue(armor);
    }

    /** ID of the movement speed modifier vanilla attaches to baby zombies;
     *  removed so the builder's speed argument applies as given. */
    private static final ResourceLocation BABY_SPEED_ID = ResourceLocation.withDefaultNamespace("baby");

    private static void removeBabySpeedBonus(Zombie mob) {
        var spd = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (spd != null) spd.removeModifier(BABY_SPEED_ID);
    }

    // --- Per-entity builders. All return null on factory failure. ---

    private static Mob buildZombie(Zombie mob, boolean baby, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        // setBaby(true) attaches the baby speed modifier, so it must run before the removal.
        mob.setBaby(baby);
        if (baby) removeBabySpeedBonus(mob);
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildPoisonZombie(Zombie mob, double hp, double damage, double speed, int wave, double diffMult, ServerLevel level) {
        if (mob == null) return null;
        // Must precede removeBabySpeedBonus, which strips the modifier this call adds.
        mob.setBaby(true);
        removeBabySpeedBonus(mob);
        // Mark the mob as a poison zombie.
        mob.addTag(POISON_ZOMBIE_TAG);
        applyStats(mob, hp, damage, speed, wave, diffMult);
        var scale = mob.getAttribute(Attributes.SCALE);
        // applyStats never touches SCALE, so this shrink survives it.
        if (scale != null) scale.setBaseValue(0.8);
        return mob;
    }

    private static Mob buildSkeleton(Skeleton mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildHusk(Husk mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildBrute(WitherSkeleton mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildVindicator(Vindicator mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildStalker(Mob mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    private static Mob buildSentinel(Mob mob, double hp, double damage, double speed, int wave, double diffMult) {
        if (mob == null) return null;
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }

    /** Maps a floor → boss kind: 0 = Rune Golem, 1 = Ember Lord, 2 = Abyss Horror. */
    public static int bossKindForFloor(int floor) {
        // Floors 0–19 give kind 0, 20–29 kind 1, 30–39 kind 2, and 40 wraps back to 0.
        int idx = Math.max(1, floor / 10) - 1;
        return Math.floorMod(idx, 3);
    }

    private static Mob buildBoss(Mob mob, int wave, double diffMult) {
        if (mob == null) return null;
        // Waves below 20 all use tier 1. For example, wave 30 is tier 3: 825 HP and 28.8 damage
        // before diffMult and the kind multipliers.
        int tier = Math.max(1, wave / 10);
        double hp = switch (tier) {
            case 1 -> 220.0;
            case 2 -> 550.0;
            default -> 550.0 * Math.pow(1.5, tier - 2);
        };
        hp *= diffMult;
        double damage = switch (tier) {
            case 1 -> 9.0;
            case 2 -> 18.0;
            default -> 18.0 * Math.pow(1.6, tier - 2);
        };
        damage *= diffMult;

        // Boss-kind multipliers — Ember Lord is a tankier brawler, Abyss Horror
        // is a glassy heavy-hitter. Rune Golem (the baseline) gets no change.
        if (mob instanceof EmberLordEntity) {
            hp *= 1.25;
            damage *= 1.10;
        } else if (mob instanceof AbyssHorrorEntity) {
            hp *= 0.80;
            damage *= 1.35;
        }

        // Abyss Horror gets zero movement speed, so it never walks.
        double speed = (mob instanceof AbyssHorrorEntity) ? 0.00
                     : (mob instanceof EmberLordEntity)   ? 0.27
                     : 0.25;

        // Tag the boss; affix rolls skip mobs with this tag.
        mob.addTag(GIANT_TAG);

        // hp and damage already include diffMult. Passing it again only affects armor.
        applyStats(mob, hp, damage, speed, wave, diffMult);
        return mob;
    }
}
