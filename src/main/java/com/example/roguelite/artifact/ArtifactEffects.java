package com.example.roguelite.artifact;

import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.entity.projectile.FrostPrisonEntity;
import com.example.roguelite.entity.projectile.IceShardEntity;
import com.example.roguelite.entity.projectile.MedkitEntity;
import com.example.roguelite.entity.projectile.ShadowCloneEntity;
import com.example.roguelite.entity.projectile.TotemEntity;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.network.S2CShockwavePayload;
import com.example.roguelite.revive.ReviveManager;
import com.example.roguelite.wave.WaveManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Implémentation de la mécanique des artefacts.
 * Chaque artefact a une fonction qui s'exécute quand le joueur est en vague.
 */
public final class ArtifactEffects {

    private ArtifactEffects() {}

    /** Returns the effective radius, scaled by the player's AoE multiplier stat. */
    private static double getAoeRadius(ServerPlayer player, double baseRadius) {
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // For example, a base of 5 with a multiplier of 1.2 gives 6.
        return baseRadius * stats.getAoeMultiplier();
    }

    /** Récupère tous les mobs de vague dans un rayon autour du joueur. */
    private static List<Mob> getWaveMobsInRadius(ServerPlayer player, ServerLevel level, double radius) {
        WaveManager manager = WaveManager.get(level);
        // This is a box, not a sphere. It is grown from the player's bounding box, so reach is
        // measured from the box edges and is longer toward the corners.
        AABB area = player.getBoundingBox().inflate(radius);
        return level.getEntitiesOfClass(Mob.class, area, m ->
                m.isAlive() && manager.isWaveMob(m));
    }

    /** Récupère tous les mobs de vague dans un rayon autour d'une position. */
    private static List<Mob> getWaveMobsInRadius(Vec3 center, ServerLevel level, double radius) {
        WaveManager manager = WaveManager.get(level);
        // A cube of half-side radius around the point, with the same corner reach as above.
        AABB area = new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        return level.getEntitiesOfClass(Mob.class, area, m ->
                m.isAlive() && manager.isWaveMob(m));
    }

    // ========== Gelure ==========
    // Encases every wave mob in range in ice; bosses are only slowed and get a frost burst.
    private static final double GELURE_RANGE = 5.0D;
    /**
     * 60 ticks is 3 s; the slow and the prison share this duration.
     */
    private static final int    GELURE_DURATION = 60; // ticks

    /** Returns whether any wave mob was in range. */
    public static boolean applyGelure(ServerPlayer player, ServerLevel level) {
        double r = getAoeRadius(player, GELURE_RANGE);
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        // The search above returns a box, so this trims it to a sphere of radius r; mobs in the
        // corners of the box are excluded.
        mobs.removeIf(m -> m.distanceToSqr(player) > r * r);
        // Nothing is played or sent when no mob is in range, so the caller can tell a whiff from a
        // cast.
        if (mobs.isEmpty()) return false;

        for (Mob mob : mobs) {
            // Near-total slow (level 10) for the duration of the prison.
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, GELURE_DURATION, 9, false, true, true));
            // Mid-height of the mob, so the effects centre on its body.
            double cy = mob.getY() + mob.getBbHeight() / 2.0;
            if (isBoss(mob)) {
                // A boss can't be encased: frost sparkles instead.
                level.sendParticles(ModParticles.FROST_SPARKLE.get(), mob.getX(), cy, mob.getZ(),
                        16, mob.getBbWidth() * 0.5, mob.getBbHeight() * 0.4, mob.getBbWidth() * 0.5, 0.0D);
            } else {
                FrostPrisonEntity.encase(level, mob, GELURE_DURATION);
            }
            level.sendParticles(ParticleTypes.SNOWFLAKE, mob.getX(), cy, mob.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 0.8f, 0.7f);
        }

        // a frost wave bursting out of the player, a ring of cyan sparkles, and chilled air
        S2CShockwavePayload.broadcast(level, player.getX(), player.getY() + 0.1, player.getZ(), (float) r, 0x9FE6FF, false);
        for (int i = 0; i < 28; i++) {
            // With a count of 0, the offsets act as a direction and the last argument as speed.
            // The 28 sparkles fly outward from a 0.6-block ring, faster for a larger radius.
            double a = i * Mth.TWO_PI / 28;
            level.sendParticles(ModParticles.FROST_SPARKLE.get(),
                    player.getX() + Math.cos(a) * 0.6, player.getY() + 0.3, player.getZ() + Math.sin(a) * 0.6,
                    0, Math.cos(a), 0.05, Math.sin(a), r * 0.4);
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 0.3, player.getZ(), 20, r * 0.4, 0.1, r * 0.4, 0.01);
        // a frozen, glassy blast: freezing, powder snow, and an amethyst resonance over the burst
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.POWDER_SNOW_PLACE, SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 0.7f);
        return true;
    }

    /** True when the mob is a boss, which Gelure can't encase. */
    private static boolean isBoss(Mob mob) {
        return mob instanceof com.example.roguelite.entity.boss.DungeonBossEntity
                || mob instanceof com.example.roguelite.entity.boss.RuneGolemEntity;
    }

    // ========== Tir Glaçon (TIR_GLACON) ==========
    // Fires one ice shard at each wave mob in range, nearest first, or a fan of three
    // forward when there is none.
    public static void applyTirGlacon(ServerPlayer player, ServerLevel level) {
        // Mobs are picked within 6 blocks scaled by the AoE multiplier.
        double aim = getAoeRadius(player, 6.0);
        List<Mob> mobs = getWaveMobsInRadius(player, level, aim);
        mobs.sort(java.util.Comparator.comparingDouble(m -> m.distanceToSqr(player)));

        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves no horizontal heading, so +Z is used instead
        // of normalizing a near-zero vector.
        if (flat.lengthSqr() < 1.0e-4) flat = new Vec3(0, 0, 1);
        flat = flat.normalize();

        // With targets there is one shard per mob and no upper bound. With none, exactly three are
        // fired blind.
        int count = mobs.isEmpty() ? 3 : mobs.size(); // one shard per mob, a fan of three otherwise
        for (int i = 0; i < count; i++) {
            // Spreads the shards evenly across a fan centred on the heading, the total width
            // capped at 100 degrees. For example, 3 shards get 50 degrees (−25, 0, +25), and 5 or
            // more share 100 degrees (12.5 degrees apart at 9).
            double spread = count == 1 ? 0 : (((double) i / (count - 1)) - 0.5)
                    * Math.toRadians(Math.min(100, 25 * (count - 1)));
            double cos = Math.cos(spread);
            double sin = Math.sin(spread);
            // Rotates the heading about the vertical axis. Blind shards keep the look pitch, and
            // aimed ones get a small fixed lift of 0.15.
            Vec3 dir = new Vec3(flat.x * cos - flat.z * sin, mobs.isEmpty() ? look.y : 0.15,
                    flat.x * sin + flat.z * cos);
            // Mobs are sorted nearest first, so shard i goes to the i-th nearest mob.
            IceShardEntity.shoot(level, player, mobs.isEmpty() ? null : mobs.get(i), dir, 4.0F, 40);
        }
        level.sendParticles(ModParticles.FROST_SPARKLE.get(), player.getX(), player.getEyeY() - 0.35, player.getZ(),
                12, 0.35, 0.2, 0.35, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 1.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE,      SoundSource.PLAYERS, 0.6f, 1.6f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.tir_glacon")
                .withStyle(net.minecraft.ChatFormatting.AQUA));
    }

    // ========== "Ztristana" ==========
    // Delegates to ZtristanaFx.
    public static void applyZtristana(ServerPlayer player, ServerLevel level) {
        ZtristanaFx.leap(player, level);
    }

    // ========== Épines ==========
    // Armure épineuse: à chaque coup reçu, 15% de l'armure bonus du joueur est renvoyée
    // à l'attaquant en dégâts physiques (rien sous 0,5).
    public static void applyThorns(ServerPlayer player, ServerLevel level, Mob attacker) {
        double armor = RunPlayerStatsManager.get(player).getBonusArmor();
        if (armor <= 0.0) return;
        // For example, 10 bonus armor returns 1.5 damage. Below about 3.34 armor the result is
        // under 0.5 and nothing is dealt.
        float dmg = (float) (armor * 0.15D);
        if (dmg < 0.5F) return;
        com.example.roguelite.combat.PlayerDamage.deal(level, player, attacker, dmg, com.example.roguelite.combat.PlayerDamage.Kind.PHYSICAL);
        level.sendParticles(ParticleTypes.CRIT, attacker.getX(), attacker.getY() + attacker.getBbHeight() / 2, attacker.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
    }

    // ========== Trousse de Secours (TROUSSE_SECOURS) ==========
    // Scales with healing_efficiency. Heals the player and, in co-op, every living ally
    // who isn't downed, then drops a medkit.
    private static final float TROUSSE_BASE    = 8.0F;  // floor heal (small, everyone gets at least this)
    private static final float TROUSSE_SCALING = 2.0F;  // per 10 healing levels (round numbers only)

    /** Uses the kit. Returns whether anyone needed healing (the cooldown only applies then). */
    public static boolean applyTrousseSecours(ServerPlayer player, ServerLevel level) {
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // For example, healing efficiency 37 counts as 3 whole steps, giving 8 + 3 × 2 = 14
        // health.
        double healingEff = stats.getHealingEfficiency();
        // Only whole steps of 10 healing efficiency count.
        float healAmount = TROUSSE_BASE + (float)(Math.floor(healingEff / 10.0) * TROUSSE_SCALING);

        List<ServerPlayer> team = CoopManager.isInCoop(player)
                ? CoopManager.getTeamPlayers(player) : List.of(player);
        List<ServerPlayer> targets = new ArrayList<>();
        if (!targets.contains(player)) targets.add(player);
        for (ServerPlayer ally : team) {
            if (ally == player) continue;
            if (!ally.isAlive()) continue;
            if (ReviveManager.isDowned(ally)) continue;
            targets.add(ally);
        }

        // Only consume the kit (and its cooldown) when somebody actually needs it.
        if (targets.stream().noneMatch(p -> p.getHealth() < p.getMaxHealth())) {
            player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.trousse_full")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.4f);
            // Returning false makes activateManual skip the cooldown, and no medkit is spawned.
            return false;
        }
        float selfHealed = 0;
        for (ServerPlayer target : targets) {
            float before = target.getHealth();
            target.heal(healAmount);
            // Records the health actually gained, which is smaller than healAmount when the player
            // was near full; this is the number shown in the message.
            if (target == player) selfHealed = target.getHealth() - before;
            healFx(level, target);
            if (target != player) {
                target.sendSystemMessage(Component.translatable("msg.roguelite.healed_by", player.getName())
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                // a thread of heal crosses from the caster to the healed ally
                if (target.level() == level && target.distanceToSqr(player) < 1024) {
                    // The particle thread is only drawn to allies in the same level within 32
                    // blocks (1024 is 32 squared).
                    Vec3 a = player.position().add(0, 1.2, 0), b = target.position().add(0, 1.0, 0);
                    double len = a.distanceTo(b);
                    // One particle every 0.6 blocks along the line between the two chest heights.
                    for (double t = 0; t < len; t += 0.6) {
                        Vec3 q = a.lerp(b, t / len);
                        level.sendParticles(ModParticles.HEAL_CROSS.get(), q.x, q.y, q.z, 1, 0.05, 0.05, 0.05, 0.0);
                    }
                }
            }
        }
        // …and a medkit dropped by the player.
        MedkitEntity.spawn(level, player);
        level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.3f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.35f, 1.8f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.trousse",
                Math.round(selfHealed)).withStyle(net.minecraft.ChatFormatting.GREEN));
        return true;
    }

    /** A heal burst around a healed player: an expanding bloom + rising crosses. */
    private static void healFx(ServerLevel level, ServerPlayer p) {
        S2CShockwavePayload.broadcast(level, p.getX(), p.getY() + 0.05, p.getZ(), 1.6F, 0xFF6699, false);
        for (int i = 0; i < 18; i++) {
            // A spiral of crosses, 0.7 radians apart, rising to 1.9 blocks over 18 steps.
            double a = i * 0.7, h = (i / 18.0) * 1.9;
            level.sendParticles(ModParticles.HEAL_CROSS.get(),
                    p.getX() + Math.cos(a) * 0.7, p.getY() + 0.1 + h, p.getZ() + Math.sin(a) * 0.7,
                    0, 0.0, 0.012, 0.0, 1.0);
        }
        level.sendParticles(ParticleTypes.HEART, p.getX(), p.getY() + 0.9, p.getZ(), 3, 0.6, 0.4, 0.6, 0.05);
    }

    // ========== Aura de Feu ==========
    // Scales with bonus fire damage. Brûle des mobs proches.
    private static final float AURA_DMG_BASE = 2.0F;
    private static final float AURA_DMG_SCALING = 0.5F;

    public static void applyAuraFeu(ServerPlayer player, ServerLevel level) {
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        double r = getAoeRadius(player, 3.0);
        // For example, 4 bonus fire damage gives 2 + 4 × 0.5 = 4 per pulse.
        float dmg = AURA_DMG_BASE + (float)(stats.getBonusFireDamage() * AURA_DMG_SCALING);

        // Uses the box search as is, so corner mobs are hit as well.
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            com.example.roguelite.combat.PlayerDamage.deal(level, player, mob, dmg);
            mob.setRemainingFireTicks(40);
            level.sendParticles(ParticleTypes.FLAME,
                    mob.getX(), mob.getY() + mob.getBbHeight() / 2, mob.getZ(),
                    3, 0.2, 0.2, 0.2, 0.02);
        }

        // Particules d'aura
        level.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 0.5, player.getZ(),
                8, r * 0.5, 0.3, r * 0.5, 0.01);
    }

    // ========== Totem de Warding (TOTEM_WARDING) ==========
    // Pose un totem de protection.
    public static void applyTotemWarding(ServerPlayer player, ServerLevel level) {
        TotemEntity.place(level, player, 0, 160, 6.0F);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.totem_warding")
                .withStyle(net.minecraft.ChatFormatting.GOLD));
    }

    // ========== Clone d'Ombre (CLONE_OMBRE) ==========
    // Spawn un clone d'ombre du joueur.
    public static void applyCloneOmbre(ServerPlayer player, ServerLevel level) {
        ShadowCloneEntity.spawn(level, player);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.clone_ombre")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE));
    }

    // ========== Chaîne Éclair ==========
    // Frappe le mob ciblé puis saute vers jusqu'à 3 mobs de vague proches, dégâts fixes.
    private static final float CHAINE_DMG_BASE  = 3.0f;
    private static final double CHAINE_RADIUS   = 5.0D;
    private static final int    CHAINE_MAX_JUMPS = 3;

    public static void applyChaineLightning(ServerPlayer player, ServerLevel level, Mob primary) {
        RunPlayerStatsManager.get(player);
        double radius = getAoeRadius(player, CHAINE_RADIUS);
        float dmg = CHAINE_DMG_BASE;

        WaveManager waves = WaveManager.get(level);
        // The search box is centred on the primary target, not on the player.
        java.util.List<Mob> candidates = level.getEntitiesOfClass(Mob.class,
                primary.getBoundingBox().inflate(radius),
                m -> m.isAlive() && waves.isWaveMob(m) && m != primary);
        // Candidates are ordered by distance from the primary target, not hop to hop, so the chain
        // hits the nearest mobs around it. The primary itself takes no damage here.
        candidates.sort(java.util.Comparator.comparingDouble(m -> m.distanceToSqr(primary)));

        int jumps = 0;
        List<net.minecraft.world.phys.Vec3> vpath = new ArrayList<>();
        vpath.add(primary.position().add(0, primary.getBbHeight() * 0.6, 0));
        for (Mob m : candidates) {
            if (jumps >= CHAINE_MAX_JUMPS) break;
            com.example.roguelite.combat.PlayerDamage.deal(level, player, m, dmg);
            net.minecraft.world.phys.Vec3 mv = m.position().add(0, m.getBbHeight() * 0.6, 0);
            vpath.add(mv);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    mv.x, mv.y, mv.z, 10, 0.25, 0.35, 0.25, 0.15);
            jumps++;
        }
        // Arcs and sounds are only sent when something was hit, so the path then holds at least
        // two points. The cooldown below is set either way.
        if (jumps > 0) {
            com.example.roguelite.network.S2CLightningArcPayload.broadcast(level, vpath); // jagged arcs along the chain
            level.playSound(null, primary.getX(), primary.getY(), primary.getZ(),
                    net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.45f, 1.7f);
            level.playSound(null, primary.getX(), primary.getY(), primary.getZ(),
                    net.minecraft.sounds.SoundEvents.TRIDENT_HIT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.8f);
        }

        // Cooldown de 40 ticks posé ici.
        ArtifactManager.setChainLightningCd(player, 40);
    }

    // Explosion de dégâts fixes autour du joueur.
    public static void applySiphonExplosion(ServerPlayer player, ServerLevel level) {
        RunPlayerStatsManager.get(player);
        double r = getAoeRadius(player, 6.0);
        float dmg = 10.0F; // flat
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            com.example.roguelite.combat.PlayerDamage.deal(level, player, mob, dmg);
        }
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1.0, player.getZ(),
                60, r, 1.5, r, 0.05);
        level.sendParticles(ParticleTypes.EXPLOSION,
                player.getX(), player.getY() + 1.0, player.getZ(),
                5, r * 0.3, 0.5, r * 0.3, 0.01);
        level.playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.siphon_ames")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE));
    }

    // ========== Bouclier Magnétique ==========
    // Dégâts périodiques + attire les mobs proches vers le joueur.
    public static void tickBouclierMagnetique(ServerPlayer player, ServerLevel level) {
        RunPlayerStatsManager.get(player);
        double r = getAoeRadius(player, 4.0);
        float tickDamage = 0.5F;
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            net.minecraft.world.phys.Vec3 push = player.position().subtract(mob.position())
                    .normalize().scale(0.15);
            // Pulls 0.15 toward the player, horizontally only.
            mob.push(push.x, 0, push.z);
            // Flags the mob so the changed velocity is sent to clients.
            mob.hurtMarked = true;
            com.example.roguelite.combat.PlayerDamage.deal(level, player, mob, tickDamage);
        }
        if (!mobs.isEmpty()) {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    5, r * 0.3, 0.3, r * 0.3, 0.01);
        }
    }

    // ========== Onde de Choc (ONDE_CHOC) ==========
    // Dégâts fixes + repousse les mobs proches.
    private static final float ONDE_DMG_BASE = 4.0F;

    public static void applyOndeChoc(ServerPlayer player, ServerLevel level) {
        double r = getAoeRadius(player, 5.0);
        float dmg = ONDE_DMG_BASE;
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            com.example.roguelite.combat.PlayerDamage.deal(level, player, mob, dmg);
            net.minecraft.world.phys.Vec3 push = mob.position().subtract(player.position())
                    .normalize().scale(1.5);
            // Knocks back 1.5 away from the player with a 0.5 upward kick.
            mob.push(push.x, 0.5, push.z);
            mob.hurtMarked = true;
        }
        S2CShockwavePayload.broadcast(level, player.getX(), player.getY(), player.getZ(), (float) r, 0xFFAA33);
        level.sendParticles(ParticleTypes.EXPLOSION,
                player.getX(), player.getY() + 0.3, player.getZ(),
                1, 0, 0, 0, 0);
        level.playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.3f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_LAND,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.5f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.onde_choc")
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
    }

    // ========== Marque ==========
    // Marque le mob ciblé (lueur 3 s + tag).
    public static void applyMarque(ServerLevel level, Mob target) {
        // The glow lasts 3 s, but the tag stays; nothing here removes it.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, true, true));
        // On utilise un tag pour tracker la marque côté serveur
        target.addTag("roguelite_marked");
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                target.getX(), target.getY() + target.getBbHeight(), target.getZ(),
                5, 0.3, 0.2, 0.3, 0.05);
    }

    /**
     * Reads only the tag, not the glow, so a mob stays marked after the glow ends.
     */
    public static boolean isMarked(Mob mob) {
        return mob.getTags().contains("roguelite_marked");
    }

    // ========== Lien Vital ==========
    // Passif en co-op: 15% des dégâts reçus par le joueur sont répartis entre ses alliés
    // vivants; le joueur encaisse le reste.
    public static float applyLienVital(ServerPlayer player, float damage, ServerLevel level) {
        // Outside co-op the player takes the full damage.
        if (!CoopManager.isInCoop(player)) return damage;

        List<ServerPlayer> team = CoopManager.getTeamPlayers(player);
        // For example, 10 damage shares 1.5, and the player takes 8.5. With two other members in
        // the team, each ally takes 0.75 as magic damage.
        float shared = damage * 0.15f;
        float selfTake = damage - shared;

        for (ServerPlayer ally : team) {
            if (ally == player) continue;
            if (!ally.isAlive()) continue;
            if (ReviveManager.isDowned(ally)) continue;
            // Divise le partage entre les autres membres de l'équipe
            float perAlly = shared / Math.max(1, team.size() - 1);
            ally.hurt(level.damageSources().magic(), perAlly);
        }
        return selfTake;
    }

    // ========== Rage ==========
    // Passif: actif si HP < 30%.
    public static boolean isRageActive(ServerPlayer player) {
        // Strictly below 30%. At 20 max health, rage needs less than 6.
        return player.getHealth() < player.getMaxHealth() * 0.30f;
    }

    // ========== Nova de Résonance ==========
    // Dégâts AoE magiques.
    public static void applyResonanceNova(ServerPlayer player, ServerLevel level) {
        double r = getAoeRadius(player, 4.0);
        float dmg = 5.0F;

        // Dégâts AoE magiques
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            com.example.roguelite.combat.PlayerDamage.deal(level, player, mob, dmg);
        }

        level.sendParticles(ParticleTypes.WITCH,
                player.getX(), player.getY() + 1.0, player.getZ(),
                40, r, 0.5, r, 0.05);
        level.sendParticles(ParticleTypes.ENCHANT,
                player.getX(), player.getY() + 1.0, player.getZ(),
                20, r * 0.5, 1.0, r * 0.5, 0.1);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 2.0f);
    }

    // ========== Piège Ours (PIEGE_OURS) ==========
    // Pose un piège au sol qui endommage et ralentit un mob.
    public static void applyPiegeOurs(ServerPlayer player, ServerLevel level) {
        Vec3 pos = player.position();
        // On pose le piège à la position du joueur via BearTrapEntity
        com.example.roguelite.entity.projectile.BearTrapEntity.place(level, player, pos);
        level.sendParticles(ParticleTypes.CRIT,
                pos.x, pos.y + 0.1, pos.z,
                10, 0.3, 0.05, 0.3, 0.01);
        level.playSound(null, player.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_CLOSE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.5f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.piege_ours")
                .withStyle(net.minecraft.ChatFormatting.RED));
    }

    /** Déclenche le piège sans propriétaire. */
    public static void triggerTrap(ServerLevel level, Mob mob, Vec3 trapPos) {
        // No player is credited for this trap.
        triggerTrap(level, null, mob, trapPos);
    }

    /** Crédite le piège au joueur qui l'a posé ({@code owner} peut être null). */
    public static void triggerTrap(ServerLevel level, ServerPlayer owner, Mob mob, Vec3 trapPos) {
        // Dégâts physiques d'un seul coup
        com.example.roguelite.combat.PlayerDamage.deal(level, owner, mob, 12.0F,
                com.example.roguelite.combat.PlayerDamage.Kind.PHYSICAL);
        // Ralentissement puissant
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 9, false, true, true));
        level.sendParticles(ParticleTypes.CRIT,
                trapPos.x, trapPos.y + 0.5, trapPos.z,
                20, 0.5, 0.3, 0.5, 0.1);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_BLOCK.defaultBlockState()),
                trapPos.x, trapPos.y + 0.3, trapPos.z,
                10, 0.3, 0.2, 0.3, 0.1);
        // Un piège qui se referme : la mâchoire (trappe), la lame (enclume) et la chaîne
        level.playSound(null, mob.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.3f);
        level.playSound(null, mob.blockPosition(), SoundEvents.ANVIL_PLACE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.8f);
        level.playSound(null, mob.blockPosition(), SoundEvents.CHAIN_PLACE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    // ========== Dash Fantôme (DASH_FANTOME) ==========
    // Une impulsion furtive : bond horizontal jusqu'à 8 blocs dans la direction du regard,
    // qui s'arrête à un mur (pas de blink à travers la géométrie). Les mobs de vague à
    // moins de 1,3 bloc du trajet prennent des dégâts.
    public static void applyDashFantome(ServerPlayer player, ServerLevel level) {
        // Pitch 0 makes the direction horizontal whatever the player's vertical look.
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 start = player.position();
        double maxDist = 8.0, step = 0.25;
        Vec3 dest = start;
        // Samples the line every 0.25 blocks, 32 steps for 8 blocks. The 1.0e-6 slack keeps the
        // last step at 8.0 despite rounding in the repeated additions.
        for (double d = step; d <= maxDist + 1.0e-6; d += step) {
            Vec3 cand = start.add(look.scale(d));
            // Tests the player's box moved by the offset. The first blocked step ends the search,
            // so the dash never passes a wall even when open space lies beyond it.
            if (!level.noCollision(player, player.getBoundingBox().move(cand.subtract(start)))) break; // wall → stop
            dest = cand;
        }
        player.teleportTo(level, dest.x, dest.y, dest.z, player.getYRot(), player.getXRot());
        // Clears the fall distance built up before the teleport, so landing does not apply it as
        // fall damage.
        player.fallDistance = 0;

        // Slash the swarm along the path
        WaveManager wm = WaveManager.get(level);
        Vec3 seg = dest.subtract(start);
        // Only horizontal length counts here. The 1.0e-6 floor keeps the division finite when the
        // dash is blocked at once and dest equals start; every mob is then measured from the start
        // point.
        double segLenSq = Math.max(1.0e-6, seg.x * seg.x + seg.z * seg.z);
        net.minecraft.world.phys.AABB path = new net.minecraft.world.phys.AABB(start, dest).inflate(1.5, 2.0, 1.5);
        for (Mob m : level.getEntitiesOfClass(Mob.class, path, x -> x.isAlive() && wm.isWaveMob(x))) {
            Vec3 rel = m.position().subtract(start);
            // Projects the mob onto the horizontal dash segment and clamps to its ends, so mobs
            // behind the start or past the landing point are measured from the nearest end. For
            // example, with seg (8, 0) and a mob at rel (4, 1), u is 0.5, the remainder is (0, 1)
            // and the mob is hit.
            double u = Mth.clamp((rel.x * seg.x + rel.z * seg.z) / segLenSq, 0.0, 1.0);
            double px = rel.x - seg.x * u, pz = rel.z - seg.z * u;
            // Hit only within 1.3 blocks of the path sideways (compared squared to skip a square
            // root). The 1.5 inflate on the box above leaves room for this radius.
            if (px * px + pz * pz > 1.3 * 1.3) continue;
            // Vertical reach is measured from the start height, not along the path.
            if (Math.abs(m.getY() - start.y) > 2.0) continue;
            com.example.roguelite.combat.PlayerDamage.deal(level, player, m, 6.0F);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    m.getX(), m.getY() + m.getBbHeight() * 0.5, m.getZ(), 1, 0, 0, 0, 0);
            level.sendParticles(ModParticles.SHADOW_WISP.get(), m.getX(), m.getY() + 1.0, m.getZ(), 6, 0.2, 0.3, 0.2, 0.05);
        }

        // Ghost trail from the start to the landing point
        com.example.roguelite.entity.projectile.DashGhostEntity.spawnTrail(level, player, start, dest);
        // Broadcast le tracé du bond aux clients.
        com.example.roguelite.network.S2CDashTrailPayload.broadcast(level, player, start, dest);

        // The flicker: shadow dissolving at the origin, shadow coalescing at the landing point
        level.sendParticles(ModParticles.SHADOW_WISP.get(), start.x, start.y + 1.0, start.z, 14, 0.3, 0.6, 0.3, 0.05);
        level.sendParticles(ModParticles.SHADOW_WISP.get(), dest.x, dest.y + 1.0, dest.z, 10, 0.3, 0.6, 0.3, 0.08);
        // a palpable blink: the origin's "pht" and a dry wing-snap on landing
        level.playSound(null, start.x, start.y, start.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.5f);
        level.playSound(null, dest.x, dest.y, dest.z, SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0f, 1.4f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.dash_fantome")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
    }

    // ========== Aura de Givre ==========
    // Passive slow on nearby wave mobs that aren't already slowed.
    public static void tickAuraGivre(ServerPlayer player, ServerLevel level) {
        double r = getAoeRadius(player, 3.0);
        List<Mob> mobs = getWaveMobsInRadius(player, level, r);
        for (Mob mob : mobs) {
            // Mobs that are already slowed are skipped, so this never replaces a stronger slow
            // such as Gelure's level 10 or the trap's.
            if (!mob.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                // Slowness II for 1.5 s with no particles or icon; refreshed each tick while the
                // mob stays unslowed in range.
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false, false));
            }
        }
    }

    // ========== Exécution ==========
    // Instantly kills a mob at or below a HP threshold (15% by default).
    public static boolean tryExecution(ServerLevel level, Mob mob) {
        // No player is credited through this overload.
        return tryExecution(level, null, mob, 15.0);
    }

    /** Execution with a custom threshold, in percent of max HP. */
    public static boolean tryExecution(ServerLevel level, Mob mob, double scaledThreshold) {
        return tryExecution(level, null, mob, scaledThreshold);
    }

    /** Runs inside the player's hit ({@code LivingDamageEvent.Post}); the kill is that hit's. */
    public static boolean tryExecution(ServerLevel level, ServerPlayer player, Mob mob, double scaledThreshold) {
        // The threshold is a percentage of max health, inclusive. For example, with max 40 and 15,
        // any mob at 6 health or less is executed.
        if (mob.getHealth() <= mob.getMaxHealth() * (scaledThreshold / 100.0)) {
            // Zero health only: the hurt in progress then posts the one death. A hit of its own
            // here would kill it inside that hurt, which would post a second.
            mob.setHealth(0);
            level.sendParticles(ParticleTypes.SOUL,
                    mob.getX(), mob.getY() + mob.getBbHeight() / 2, mob.getZ(),
                    10, 0.3, 0.3, 0.3, 0.05);
            level.playSound(null, mob.blockPosition(),
                    SoundEvents.WITHER_SHOOT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 2.0f);
            return true;
        }
        return false;
    }

    // ========== Actif déclenché via GUI ==========

    // ========== Lame Spectrale (LAME_SPECTRALE) ==========
    // Spectral blades spawned around the player.
    public static void applyLameSpectrale(ServerPlayer player, ServerLevel level) {
        // Start the effect before spawning the blades.
        ArtifactManager.startLameSpectrale(player.getUUID());
        float radius = (float) getAoeRadius(player, 2.2);
        com.example.roguelite.entity.projectile.SpectralBladeEntity.spawnAll(level, player, radius);

        level.sendParticles(ModParticles.SPECTRAL_WISP.get(), player.getX(), player.getY() + 1.0, player.getZ(),
                30, radius * 0.5, 0.4, radius * 0.5, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.5f, 1.2f);
        level.playSound(null, player.blockPosition(), SoundEvents.ALLAY_ITEM_TAKEN,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.lame_spectrale")
                .withStyle(net.minecraft.ChatFormatting.AQUA));

        // Œil de Tempête : marque les mobs proches.
        tagOeilTempete(player, level, 3.0);
    }

    // ========== Bouclier Miroir (BOUCLIER_MIROIR) ==========
    // Un bouclier miroir autour du joueur pendant 100 ticks.
    public static void applyBouclierMiroir(ServerPlayer player, ServerLevel level) {
        ArtifactManager.startBouclierMiroir(player.getUUID());
        com.example.roguelite.entity.projectile.MirrorShieldEntity.spawn(level, player, 100);

        // a ring of glints converging on the player
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            // 24 glints on a 2.6-block ring move inward toward the player, placed at three
            // alternating heights.
            double a = i * Math.PI * 2.0 / seg;
            double R = 2.6;
            level.sendParticles(com.example.roguelite.init.ModParticles.MIRROR_GLINT.get(),
                    player.getX() + Math.cos(a) * R, player.getY() + 0.4 + (i % 3) * 0.4, player.getZ() + Math.sin(a) * R,
                    0, -Math.cos(a), 0.05, -Math.sin(a), 0.25);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.9f, 1.9f);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.5f, 1.2f);
        level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.bouclier_miroir")
                .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD));
    }

    // ========== Cri de Guerre (CRI_GUERRE) ==========
    // A war cry that buffs every run player within 16 blocks for 160 ticks; archers also
    // get Haste.
    public static void applyCriGuerre(ServerPlayer player, ServerLevel level) {
        ArtifactManager.startCriGuerre(player.getUUID());
        WaveManager wm = WaveManager.get(level);
        for (ServerPlayer ally : wm.getRunPlayersPublic(level)) {
            // Measured from the caster, so the caster is buffed as well when counted as a run
            // player.
            if (ally.distanceTo(player) > 16) continue;
            WarCryFx.buff(ally, 160);
            if (com.example.roguelite.combat.RunClassManager.isArcher(ally))
                ally.addEffect(new MobEffectInstance(
                        MobEffects.DIG_SPEED, 160, 0, false, true, true));
            // embers over each ally reached
            level.sendParticles(com.example.roguelite.init.ModParticles.PHOENIX_EMBER.get(),
                    ally.getX(), ally.getY() + 1.0, ally.getZ(), 20, 0.3, 0.6, 0.3, 0.08);
            ally.sendSystemMessage(Component.translatable("msg.roguelite.artifact.cri_guerre")
                    .withStyle(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD));
        }

        // A shockwave and a forward burst of embers
        S2CShockwavePayload.broadcast(level, player.getX(), player.getY(), player.getZ(), 7.0F, 0xFF3322, true);
        Vec3 fwd = player.getLookAngle();
        for (int i = 0; i < 30; i++) {
            Vec3 d = fwd.add((level.random.nextDouble() - 0.5) * 0.9, (level.random.nextDouble() - 0.5) * 0.5,
                    (level.random.nextDouble() - 0.5) * 0.9).normalize();
            level.sendParticles(com.example.roguelite.init.ModParticles.PHOENIX_EMBER.get(),
                    player.getX() + fwd.x * 0.5, player.getEyeY() - 0.2, player.getZ() + fwd.z * 0.5,
                    0, d.x * 0.7, d.y * 0.7, d.z * 0.7, 1.0);
        }
        // a roar and a goat horn
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.5f, 1.0f);
        level.playSound(null, player.blockPosition(), SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(2).value(),
                SoundSource.PLAYERS, 1.2f, 0.9f);
    }

    // ========== Pluie de Flèches (PLUIE_FLECHES) ==========
    // Starts an arrow rain (ArrowRainFx); with Œil de Tempête, wave mobs around its
    // center are tagged and glow.
    public static void applyPluieFleches(ServerPlayer player, ServerLevel level) {
        double radius = getAoeRadius(player, 4.0);
        Vec3 anchor = ArrowRainFx.start(player, level, radius);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.pluie_fleches")
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
        // Œil de Tempête: tag and light up the mobs in the rain zone
        if (com.example.roguelite.artifact.ArtifactManager.hasArtifact(
                player, com.example.roguelite.artifact.ArtifactType.OEIL_TEMPETE)) {
            // Tags around the rain's anchor, not around the player, with the same scaled radius as
            // the rain.
            for (Mob m : getWaveMobsInRadius(anchor, level, radius)) {
                m.addTag("roguelite_tempete");
                m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false, false));
            }
        }
    }

    // ========== Totem de Régénération (TOTEM_REGEN) ==========
    // Place un totem de régénération.
    public static void applyTotemRegen(ServerPlayer player, ServerLevel level) {
        TotemEntity.place(level, player, 1, 300, 6.0F);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.totem_regen")
                .withStyle(net.minecraft.ChatFormatting.GREEN));
    }

    // ========== Chaîne Infernale (CHAINE_INFERNALE) ==========
    // Arms the infernal chain for the player (ArtifactManager.armChaineInfernale).
    public static void applyChaineInfernale(ServerPlayer player, ServerLevel level) {
        ArtifactManager.armChaineInfernale(player.getUUID());
        // a rising spiral of flames around the player
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2.0 / 16;
            level.sendParticles(ParticleTypes.FLAME,
                    player.getX() + Math.cos(a) * 0.9, player.getY() + 0.2 + i * 0.1, player.getZ() + Math.sin(a) * 0.9,
                    0, -Math.sin(a), 0.4, Math.cos(a), 0.06);
        }
        level.sendParticles(com.example.roguelite.init.ModParticles.PHOENIX_EMBER.get(),
                player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.4, 0.6, 0.4, 0.04);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.2f, 0.7f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.chaine_infernale")
                .withStyle(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD));
    }

    // ========== Voile d'Ombre (VOILE_OMBRE) ==========
    // Invisibilité 5 s, les mobs suivis qui ciblaient le joueur le perdent, et le premier
    // coup est signalé par un tag.
    public static void applyVoileOmbre(ServerPlayer player, ServerLevel level) {
        ArtifactManager.startVoileOmbre(player.getUUID());
        // invisibility + first-hit tag
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, true, true));
        player.addTag("roguelite_voile_first_hit");
        WaveManager wm = WaveManager.get(level);
        // Only mobs the wave manager tracks lose the player as their target.
        for (Mob m : wm.getTrackedMobs())
            if (m.getTarget() == player) m.setTarget(null);
        // a ring of shadow wisps drawn inward around the player
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            double a = i * Math.PI * 2.0 / seg;
            double R = 1.6, Y = player.getY() + 0.2 + (i % 6) * 0.3;
            double sx = player.getX() + Math.cos(a) * R, sz = player.getZ() + Math.sin(a) * R;
            level.sendParticles(com.example.roguelite.init.ModParticles.SHADOW_WISP.get(),
                    sx, Y, sz, 0, (player.getX() - sx) * 0.12, 0.01, (player.getZ() - sz) * 0.12, 1.0); // pulled inward
        }
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 18, 0.35, 0.7, 0.35, 0.02);
        // blindness cast and a soft teleport-fade
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 0.6f);
        player.sendSystemMessage(Component.translatable("msg.roguelite.artifact.voile_ombre")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE, net.minecraft.ChatFormatting.BOLD));
    }

    /** Œil de Tempête : tags wave mobs within the radius and makes them glow for 5 s.
     *  No-op without the artifact. */
    private static void tagOeilTempete(ServerPlayer player, ServerLevel level, double radius) {
        // The radius passed by the caller is used as it is, not scaled by the AoE multiplier.
        if (!com.example.roguelite.artifact.ArtifactManager.hasArtifact(player,
                com.example.roguelite.artifact.ArtifactType.OEIL_TEMPETE)) return;
        for (Mob m : getWaveMobsInRadius(player, level, radius)) {
            m.addTag("roguelite_tempete");
            // glowing for 5 s
            m.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false, false));
        }
    }

    // ========== System GUI ==========

    /** Tente d'activer un artefact actif depuis le GUI. Retourne true si déclenché. */
    public static boolean activateManual(ServerPlayer player, ArtifactType type) {
        // Cheap checks come first. The wave must be active, so no artifact fires between waves.
        if (!ArtifactManager.hasArtifact(player, type)) return false;
        if (type.isPassive()) return false; // passifs ne se déclenchent pas manuellement
        if (ArtifactManager.isOnCooldown(player, type)) return false;
        ServerLevel level = player.serverLevel();
        if (!WaveManager.get(level).isActive()) return false;

        switch (type) {
            case TIR_GLACON      -> applyTirGlacon(player, level);
            case ZTRISTANA     -> applyZtristana(player, level);
            // Trousse only counts as used when someone was healed; otherwise this returns before
            // the cooldown is set.
            case TROUSSE_SECOURS -> { if (!applyTrousseSecours(player, level)) return false; }
            case TOTEM_WARDING   -> applyTotemWarding(player, level);
            case CLONE_OMBRE     -> applyCloneOmbre(player, level);
            case ONDE_CHOC      -> applyOndeChoc(player, level);
            case PIEGE_OURS      -> applyPiegeOurs(player, level);
            case DASH_FANTOME   -> applyDashFantome(player, level);
            case LAME_SPECTRALE    -> applyLameSpectrale(player, level);
            case BOUCLIER_MIROIR -> applyBouclierMiroir(player, level);
            case CRI_GUERRE        -> applyCriGuerre(player, level);
            case PLUIE_FLECHES     -> applyPluieFleches(player, level);
            case TOTEM_REGEN        -> applyTotemRegen(player, level);
            case CHAINE_INFERNALE -> applyChaineInfernale(player, level);
            case VOILE_OMBRE      -> applyVoileOmbre(player, level);
            // Passives are already rejected above; any other active type without an effect here
            // also returns false without a cooldown.
            default -> { return false; }
        }
        // The cooldown starts only after the effect has run.
        ArtifactManager.setCooldown(player, type);
        return true;
    }
}
