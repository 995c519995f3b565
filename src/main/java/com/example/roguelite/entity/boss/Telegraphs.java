package com.example.roguelite.entity.boss;

import com.example.roguelite.revive.ReviveManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Boss telegraphs: an area attack that is shown as a WARNING FIRST.
 *
 * <p>A circle/ring/line of red dust that fills in over {@code warnTicks} and
 * then strikes, dealing its damage and running its effect.
 */
public final class Telegraphs {

	public enum Kind { CIRCLE, RING, LINE }

	/** One live telegraph. Built fluently, then left to {@link #tick} it. */
	public static final class Zone {
		final ServerLevel level;
		final Kind kind;
		/**
		 * For CIRCLE and RING, a and b are the same point.
		 */
		final Vec3 a, b;   // centre (circle/ring) or start/end (line)
		final double r1, r2; // circle: r1 radius, r2 unused; ring: r1 inner, r2 outer; line: half-width in r1
		final int warn;
		/**
		 * Ticks since creation. The zone strikes when t reaches warn, so a warn of 0 or 1 strikes
		 * on the first tick.
		 */
		int t;

		float damage;
		/**
		 * A zone whose source dies is dropped before striking; a zone without a source is never
		 * dropped that way.
		 */
		LivingEntity source;
		Consumer<ServerPlayer> onHit;
		ParticleOptions impact;

		Zone(ServerLevel level, Kind kind, Vec3 a, Vec3 b, double r1, double r2, int warn) {
			this.level = level;
			this.kind = kind;
			this.a = a;
			this.b = b;
			this.r1 = r1;
			this.r2 = r2;
			this.warn = warn;
		}

		/** Damage dealt on strike, from {@code source} (used for the damage source). */
		public Zone damage(float damage, LivingEntity source) {
			this.damage = damage;
			this.source = source;
			return this;
		}

		/** Extra effect per hit player (status effects, knockback, ...). */
		public Zone onHit(Consumer<ServerPlayer> effect) {
			this.onHit = effect;
			return this;
		}

		/** Particles bursting on strike. */
		public Zone impact(ParticleOptions impact) {
			this.impact = impact;
			return this;
		}

		/** Is a point inside the struck area (XZ plane). */
		public boolean contains(Vec3 p) {
			switch (kind) {
				case CIRCLE -> {
					double dx = p.x - a.x, dz = p.z - a.z;
					return dx * dx + dz * dz <= r1 * r1;
				}
				case RING -> {
					double dx = p.x - a.x, dz = p.z - a.z;
					double d2 = dx * dx + dz * dz;
					// The inner edge is excluded and the outer edge included: with r1 2 and r2 5,
					// d = 2 is outside and d = 5 inside.
					return d2 > r1 * r1 && d2 <= r2 * r2;
				}
				case LINE -> {
					// Distance from the segment (XZ plane) within the half-width.
					double sx = b.x - a.x, sz = b.z - a.z;
					double len2 = sx * sx + sz * sz;
					// u is the projection clamped to 0..1, which rounds the ends. Example: a
					// (0,0), b (10,0), p (12,1) gives u = 1 and d² = 5. A zero-length line acts as
					// a circle of r1 around a.
					double u = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * sx + (p.z - a.z) * sz) / len2));
					double dx = p.x - (a.x + sx * u), dz = p.z - (a.z + sz * u);
					return dx * dx + dz * dz <= r1 * r1;
				}
			}
			return false;
		}
	}

	/**
	 * One list is shared by all levels; tick skips zones of other levels, so each level has to be
	 * ticked for its own zones.
	 */
	private static final List<Zone> ZONES = new ArrayList<>();

	private static final DustParticleOptions EDGE = new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.08f), 2.2f);
	private static final DustParticleOptions FILL = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.05f), 1.6f);

	private Telegraphs() {}

	// --- Builders ----------------------------------------------------------

	public static Zone circle(ServerLevel level, Vec3 center, double radius, int warnTicks) {
		return add(new Zone(level, Kind.CIRCLE, center, center, radius, 0, warnTicks));
	}

	public static Zone ring(ServerLevel level, Vec3 center, double innerRadius, double outerRadius, int warnTicks) {
		return add(new Zone(level, Kind.RING, center, center, innerRadius, outerRadius, warnTicks));
	}

	public static Zone line(ServerLevel level, Vec3 from, Vec3 to, double halfWidth, int warnTicks) {
		return add(new Zone(level, Kind.LINE, from, to, halfWidth, 0, warnTicks));
	}

	private static Zone add(Zone z) {
		ZONES.add(z);
		return z;
	}

	public static int activeCount() {
		return ZONES.size();
	}

	/** Drops every live telegraph. */
	public static void clear() {
		ZONES.clear();
	}

	/** Advances all zones of this level. */
	public static void tick(ServerLevel level) {
		if (ZONES.isEmpty()) return;
		List<Zone> ready = null;
		for (Iterator<Zone> it = ZONES.iterator(); it.hasNext(); ) {
			Zone z = it.next();
			if (z.level != level) continue;
			// Drop telegraphs whose source has died.
			if (z.source != null && !z.source.isAlive()) {
				it.remove();
				continue;
			}
			// Draws happen on t = 1, 4, 7 and so on. With warn 20 that is 7 draws, the last at
			// progress 0.95.
			z.t++;
			// Particles every 3 ticks.
			if (z.t % 3 == 1) draw(z, (float) z.t / z.warn);
			if (z.t >= z.warn) {
				it.remove();
				if (ready == null) ready = new ArrayList<>();
				ready.add(z);
			}
		}
		// Strikes run after the loop, so an onHit effect that adds a telegraph does not change
		// ZONES while the iterator is open.
		if (ready != null) for (Zone z : ready) strike(z);
	}

	// --- Drawing -----------------------------------------------------------

	private static void draw(Zone z, float progress) {
		ServerLevel level = z.level;
		double y = z.a.y + 0.1;
		// Example: 4 at the start, and 4 + 13 = 17 at progress 0.95.
		int fill = 4 + (int) (progress * 14); // density builds as the strike approaches

		switch (z.kind) {
			case CIRCLE -> {
				outline(level, z.a, z.r1, y);
				// The sqrt spreads points evenly over the area. Radii under 1 still get one batch.
				for (int i = 0; i < fill * Math.max(1, (int) z.r1); i++) {
					double ang = level.random.nextDouble() * Math.PI * 2;
					double d = Math.sqrt(level.random.nextDouble()) * z.r1;
					level.sendParticles(FILL, z.a.x + Math.cos(ang) * d, y, z.a.z + Math.sin(ang) * d, 1, 0, 0, 0, 0);
				}
			}
			case RING -> {
				outline(level, z.a, z.r1, y);
				outline(level, z.a, z.r2, y);
				for (int i = 0; i < fill * (int) Math.max(2, z.r2); i++) {
					double ang = level.random.nextDouble() * Math.PI * 2;
					double d = z.r1 + level.random.nextDouble() * (z.r2 - z.r1);
					level.sendParticles(FILL, z.a.x + Math.cos(ang) * d, y, z.a.z + Math.sin(ang) * d, 1, 0, 0, 0, 0);
				}
			}
			case LINE -> {
				Vec3 dir = z.b.subtract(z.a);
				// The 0.1 floor avoids dividing by zero when both ends share XZ.
				double len = Math.max(0.1, Math.sqrt(dir.x * dir.x + dir.z * dir.z));
				// Side vector perpendicular to the line (XZ plane).
				Vec3 side = new Vec3(-dir.z / len, 0, dir.x / len).scale(z.r1);
				for (double s = 0; s <= len; s += 0.45) {
					Vec3 c = z.a.add(dir.scale(s / len));
					level.sendParticles(EDGE, c.x + side.x, y, c.z + side.z, 1, 0, 0, 0, 0);
					level.sendParticles(EDGE, c.x - side.x, y, c.z - side.z, 1, 0, 0, 0, 0);
					for (int k = 0; k < 1 + (int) (progress * 3); k++) {
						double w = level.random.nextDouble() * 2 - 1;
						level.sendParticles(FILL, c.x + side.x * w, y, c.z + side.z * w, 1, 0, 0, 0, 0);
					}
				}
			}
		}
	}

	private static void outline(ServerLevel level, Vec3 c, double r, double y) {
		// Radius 6.5 gives 71 points; small circles still get 16.
		int points = (int) Math.max(16, r * 11);
		for (int i = 0; i < points; i++) {
			double ang = Math.PI * 2 * i / points;
			level.sendParticles(EDGE, c.x + Math.cos(ang) * r, y, c.z + Math.sin(ang) * r, 1, 0, 0, 0, 0);
		}
	}

	// --- Strike ------------------------------------------------------------

	private static void strike(Zone z) {
		ServerLevel level = z.level;
		if (z.impact != null) {
			// A circle of radius 6.5 gives 78 bursts.
			int n = z.kind == Kind.LINE ? 24 : (int) (12 * Math.max(1, z.kind == Kind.RING ? z.r2 : z.r1));
			for (int i = 0; i < n; i++) {
				Vec3 p = randomPointIn(z);
				level.sendParticles(z.impact, p.x, z.a.y + 0.3, p.z, 1, 0.05, 0.3, 0.05, 0.02);
			}
		}
		// Zones that are only visual stop here.
		if (z.damage <= 0 && z.onHit == null) return;

		// Query players through a box and filter by the real shape, so a ring
		// does not strike its hole.
		double reach = z.kind == Kind.RING ? z.r2 : z.kind == Kind.LINE ? z.a.distanceTo(z.b) + z.r1 : z.r1;
		// Centred on a, so for a line the reach covers the whole segment in any direction. The
		// exact check below is XZ only, so height is limited by the 3-block box.
		AABB box = new AABB(z.a, z.a).inflate(reach + 1.0, 3.0, reach + 1.0);
		for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, box)) {
			if (p.isSpectator() || !p.isAlive() || ReviveManager.isDowned(p)) continue;
			if (!z.contains(p.position())) continue;
			// hurt() returns false when the hit does not land (e.g. inside the
			// i-frame window of the last hit), so the effect only fires on a real one.
			boolean hit = z.damage <= 0 || p.hurt(z.source != null
					? level.damageSources().indirectMagic(z.source, z.source)
					: level.damageSources().magic(), z.damage);
			// Damage of 0 or less counts as a hit, so zones with only an effect still apply it.
			if (hit && z.onHit != null) z.onHit.accept(p);
		}
	}

	private static Vec3 randomPointIn(Zone z) {
		RandomSource random = z.level.random;
		return switch (z.kind) {
			case CIRCLE -> {
				double ang = random.nextDouble() * Math.PI * 2;
				double d = Math.sqrt(random.nextDouble()) * z.r1;
				yield new Vec3(z.a.x + Math.cos(ang) * d, z.a.y, z.a.z + Math.sin(ang) * d);
			}
			case RING -> {
				double ang = random.nextDouble() * Math.PI * 2;
				double d = z.r1 + random.nextDouble() * (z.r2 - z.r1);
				yield new Vec3(z.a.x + Math.cos(ang) * d, z.a.y, z.a.z + Math.sin(ang) * d);
			}
			// The point lies on the centre line, not across the width.
			case LINE -> z.a.add(z.b.subtract(z.a).scale(random.nextDouble()));
		};
	}
}
