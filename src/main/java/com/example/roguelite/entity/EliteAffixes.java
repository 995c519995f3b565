/*
 * Rolls elite affixes onto spawned mobs by tagging them and adjusting stats, then reacts to server
 * events by checking those tags. An EXPLOSIVE mob's death queues a delayed blast in a static fuse
 * list. tick must run for each level to count those fuses down and detonate them, and clearAll
 * empties the list. A SUMMONER's death discards the live tracked mobs carrying its owner tag.
 * Death triggers only fire while the level's WaveManager is active. Damage events add lifesteal
 * and slowness for affixed attackers, and reflect damage from THORNY mobs hit directly by players.
 */
package com.example.roguelite.entity;

import com.example.roguelite.wave.WaveManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Owns the elite affix game logic: per-hit effects (vampiric / frost /
 * thorns), on-death triggers (explosive fuse, summoner brood) and the fuse
 * ticker.
 */
public class EliteAffixes {

    /**
     * A summon tag is this prefix followed by the owner's UUID string; onDeath builds the same
     * string and summonOwner parses it back.
     */
    public static final String SUMMON_OWNER_PREFIX = "roguelite_summon_of_";

    private static final int FUSE_TICKS = 20;
    private static final double EXPLOSION_RADIUS = 3.5;

    /**
     * ticks is a one-element array so tick can decrement the countdown in place, since record
     * components are final.
     */
    private record Fuse(ServerLevel level, Vec3 pos, float damage, int[] ticks) {}

    /**
     * Holds pending fuses for every level; tick only advances entries whose level matches its
     * argument.
     */
    private static final List<Fuse> FUSES = new ArrayList<>();

    /** Roll affixes onto a freshly-spawned mob. Returns the rolled set so
     *  callers can announce it. */
    public static List<EliteAffix> assign(Mob mob, RandomSource r, int ascension) {
        int count = 0;
        // Ascension 0 gives a 0.6 chance; ascension 2 reaches the 1.0 cap.
        if (r.nextDouble() < Math.min(1.0, 0.6 + 0.2 * ascension)) {
            count++; // first affix: most likely
        }
        // Ascension 1 gives 0.25, ascension 3 gives 0.75, and ascension 4 and above is capped at
        // 0.8.
        if (ascension >= 1 && r.nextDouble() < Math.min(0.8, 0.25 * ascension)) {
            count++; // second affix: asc1+
        }
        if (ascension >= 4 && r.nextDouble() < 0.35) {
            count++; // third affix: asc4+ gamble
        }
        java.util.List<EliteAffix> pool = new java.util.ArrayList<>(java.util.List.of(EliteAffix.values()));
        // Giant-tagged mobs get an empty list and no tags, stat changes or rename.
        if (mob.getTags().contains(WaveMobFactory.GIANT_TAG)) {
            return java.util.List.of(); // bosses get no affixes
        }
        var chosen = new java.util.ArrayList<EliteAffix>();
        // Removing each pick from the pool keeps the chosen affixes distinct; count is at most 3,
        // below the pool size.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            chosen.add(pool.remove(r.nextInt(pool.size())));
        }
        for (EliteAffix a : chosen) {
            apply(mob, a);
        }
        if (!chosen.isEmpty()) {
            rename(mob, chosen);
        }
        return chosen;
    }

    private static void apply(Mob mob, EliteAffix a) {
        // The tag is added for every affix because has() and the event handlers look only at tags.
        mob.addTag(a.tag());
        switch (a) {
            case SWIFT -> {
                AttributeInstance spd = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                if (spd != null) {
                    spd.setBaseValue(spd.getBaseValue() * 1.35);
                }
            }
            case SHIELDED -> {
                AttributeInstance maxAbs = mob.getAttribute(Attributes.MAX_ABSORPTION);
                if (maxAbs != null) {
                    // Raises max absorption to at least 40% of max health so the absorption set
                    // next is not clipped; a mob with 20 max health gets 8 absorption.
                    maxAbs.setBaseValue(Math.max(maxAbs.getBaseValue(), mob.getMaxHealth() * 0.4f));
                }
                mob.setAbsorptionAmount(mob.getMaxHealth() * 0.4f);
            }
            default -> { /* behavior-only affixes need no upfront stats */ }
        }
    }

    /** Decorate the nameplate with the bracketed affix list. */
    private static void rename(Mob mob, List<EliteAffix> affixes) {
        // An existing custom name is copied before appending; otherwise the base is a gold
        // translated elite label.
        MutableComponent name = mob.hasCustomName()
                ? mob.getCustomName().copy()
                : Component.translatable("affix.roguelite.elite").withStyle(ChatFormatting.GOLD);
        name.append(Component.literal(" ["));
        // Two affixes produce "Name [A, B]", each entry colored by its own affix.
        for (int i = 0; i < affixes.size(); i++) {
            if (i > 0) {
                name.append(Component.literal(", "));
            }
            name.append(Component.translatable(affixes.get(i).langKey()).withStyle(affixes.get(i).color));
        }
        name.append(Component.literal("]"));
        mob.setCustomName(name);
    }

    public static boolean has(LivingEntity e, EliteAffix a) {
        return e.getTags().contains(a.tag());
    }

    /** The owner UUID for a summon, or null when this isn't a tagged summon. */
    public static UUID summonOwner(Mob mob) {
        // Returns the first prefixed tag that parses as a UUID; malformed suffixes are skipped.
        for (String t : mob.getTags()) {
            if (t.startsWith(SUMMON_OWNER_PREFIX)) {
                try {
                    return UUID.fromString(t.substring(SUMMON_OWNER_PREFIX.length()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    // ── fuse ticker ──────────────────────────────────────────────────────

    public static void tick(ServerLevel level) {
        // Each call lowers every matching fuse by one, so a 20-tick fuse detonates on the 20th
        // call for its level. Flame appears on remaining counts divisible by 3 and smoke on counts
        // divisible by 5.
        Iterator<Fuse> it = FUSES.iterator();
        while (it.hasNext()) {
            Fuse f = it.next();
            if (f.level() != level) {
                continue;
            }
            int t = --f.ticks()[0];
            Vec3 p = f.pos();
            if (t > 0) {
                if (t % 3 == 0) {
                    level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 0.5, p.z, 4, 0.3, 0.3, 0.3, 0.02);
                }
                if (t % 5 == 0) {
                    level.sendParticles(ParticleTypes.SMOKE, p.x, p.y + 0.5, p.z, 3, 0.4, 0.2, 0.4, 0.01);
                }
                continue;
            }
            // Removal goes through the iterator so the list can change during iteration.
            it.remove();
            // Detonate: effects plus direct damage and knockback to nearby players.
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x, p.y + 0.5, p.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.LAVA, p.x, p.y + 0.5, p.z, 12, 0.6, 0.3, 0.6, 0.1);
            level.playSound(null, p.x, p.y, p.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 1.0f);
            // The box query is widened by the radius in every direction, and the squared-distance
            // check then trims it to a sphere, since box corners lie farther than 3.5 blocks.
            for (ServerPlayer pl : level.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(p, p).inflate(EXPLOSION_RADIUS))) {
                if (!pl.isSpectator() && pl.distanceToSqr(p) <= EXPLOSION_RADIUS * EXPLOSION_RADIUS) {
                    pl.hurt(level.damageSources().magic(), f.damage());
                    // Pushes 0.8 horizontally away from the blast center plus a fixed 0.4 upward;
                    // hurtMarked makes the server send the new velocity to the client.
                    Vec3 push = pl.position().subtract(p).normalize().scale(0.8);
                    pl.push(push.x, 0.4, push.z);
                    pl.hurtMarked = true;
                }
            }
        }
    }

    /** Clear all pending fuses. */
    public static void clearAll() {
        // Pending fuses in every level are dropped without detonating.
        FUSES.clear();
    }

    // ── triggers ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        WaveManager wm = WaveManager.get(level);
        if (!wm.isActive()) {
            return;
        }
        if (has(mob, EliteAffix.EXPLOSIVE)) {
            // Floors 0 and 1 both give 4.4 damage; floor 10 gives 8.0.
            float dmg = 4.0f + Math.max(1, wm.getCurrentFloor()) * 0.4f;
            // The death position is captured so the blast lands there after the body is gone.
            FUSES.add(new Fuse(level, mob.position(), dmg, new int[]{FUSE_TICKS}));
            level.playSound(null, mob.blockPosition(), SoundEvents.TNT_PRIMED,
                    SoundSource.HOSTILE, 1.0f, 1.2f);
        }
        if (has(mob, EliteAffix.SUMMONER)) {
            // Unravel the brood: remove this summoner's living summons.
            String tag = SUMMON_OWNER_PREFIX + mob.getUUID();
            // Only mobs in the WaveManager's tracked list are checked, so untracked summons
            // survive.
            for (Mob m : wm.getTrackedMobs()) {
                if (m.isAlive() && m.getTags().contains(tag)) {
                    level.sendParticles(ParticleTypes.SOUL, m.getX(), m.getY() + 0.8, m.getZ(),
                            8, 0.3, 0.4, 0.3, 0.02);
                    m.discard();
                }
            }
        }
    }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Post event) {
        // This is the damage left after reductions, so fully negated hits trigger nothing.
        float dmg = event.getNewDamage();
        if (dmg <= 0) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Attacker-side: vampiric heal, frost slow.
        if (event.getSource().getEntity() instanceof Mob attacker) {
            if (has(attacker, EliteAffix.VAMPIRIC)) {
                // Heals half the damage dealt, so a 6-damage hit restores 3.
                attacker.heal(dmg * 0.5f);
            }
            if (has(attacker, EliteAffix.FROST) && target instanceof ServerPlayer) {
                // Slowness at amplifier 1 for 60 ticks, applied only when the target is a player.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true));
            }
        }
        // Target-side: thorns reflect on player melee hits.
        if (target instanceof Mob mob && has(mob, EliteAffix.THORNY)
                && event.getSource().getEntity() instanceof ServerPlayer player
                && event.getSource().getDirectEntity() == player) {
            // Reflection needs the direct entity to be the player, so projectile hits are
            // excluded. It deals 20% of the damage with a 0.5 floor: 10 damage reflects 2, and 1
            // damage reflects 0.5.
            player.hurt(mob.damageSources().thorns(mob), Math.max(0.5f, dmg * 0.2f));
        }
    }
}
