/*
 * Plays a scripted demonstration in a single-player world and saves screenshots along the way,
 * when the roguelite.autoshot system property is true. The constructor builds the whole script up
 * front as an ordered list of steps. build() queues a shared intro, then either one sequence
 * chosen by roguelite.autoshot.only or the full tour. Each step pairs an action with a pause in
 * client ticks, and waitUntil steps hold the script until a condition on the integrated server
 * holds. onTick runs the steps in order once the world has loaded and warmed up. World changes are
 * posted to the server thread through server(), so each pause also gives them time to land.
 */
package com.example.roguelite.client;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.artifact.PhoenixFx;
import com.example.roguelite.augment.AugmentChoice;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.augment.AugmentType;
import com.example.roguelite.client.gui.AugmentChoiceScreen;
import com.example.roguelite.client.gui.PlayerStatsOverlay;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.DungeonLayout;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.dungeon.SpecialRooms;
import com.example.roguelite.entity.boss.AbyssHorrorEntity;
import com.example.roguelite.entity.boss.EmberLordEntity;
import com.example.roguelite.entity.boss.RuneGolemEntity;
import com.example.roguelite.entity.boss.Telegraphs;
import com.example.roguelite.entity.mob.RuneSentinelEntity;
import com.example.roguelite.entity.mob.ShadowStalkerEntity;
import com.example.roguelite.entity.projectile.BearTrapEntity;
import com.example.roguelite.entity.projectile.IceShardEntity;
import com.example.roguelite.entity.projectile.MirrorShieldEntity;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModItems;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.network.S2CLightningArcPayload;
import com.example.roguelite.wave.WaveManager;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Outil de demonstration visuelle.
 *
 * <p>Active via la propriete systeme {@code -Droguelite.autoshot=true}, il joue en solo
 * une sequence scriptee d'etapes (choix de classe, salles, artefacts, boss...) et
 * capture un screenshot a chaque etape interessante.</p>
 */
public final class AutoShot {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case; any other value, or no value, leaves the tool off.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("roguelite.autoshot");
    }

    /**
     * One script entry: action runs once, then delay client ticks pass before the next entry. A
     * non-null until makes the entry a gate that onTick polls until it returns true.
     */
    private record Step(int delay, Runnable action, BooleanSupplier until) {}

    /**
     * Filled once by the constructor and never changed afterwards; onTick walks it strictly in
     * order.
     */
    private final List<Step> steps = new ArrayList<>();
    /**
     * Position of the last step reached; -1 means no step has run yet, and a value equal to
     * steps.size() means the script is over.
     */
    private int index = -1;
    /**
     * Ticks still to skip before the next step; loaded from the delay of the step just run.
     */
    private int wait = 0;
    /**
     * Counts the first 100 ticks with a world loaded, during which no step runs.
     */
    private int warmupTicks = 0;
    /**
     * Invulnerable zombie the sentinel aims at; stageMob discards it and clears this field when
     * the next mob is staged.
     */
    private Mob dummy;
    /**
     * Zombies of the health-bar and damage-number scenes; the list index matches the health
     * fractions those steps use, and the list is emptied once the scenes are done.
     */
    private final List<Mob> demo = new ArrayList<>();

    /**
     * Builds the full script here, so every system property that picks a sequence is read once, at
     * construction; the lambdas read game state only when they run.
     */
    public AutoShot() {
        build();
    }

    private Minecraft mc() {
        return Minecraft.getInstance();
    }

    /**
     * Posts the action to the integrated server thread and returns at once, so the client step
     * does not wait for it; the step's delay is what gives it time to finish. With no
     * single-player server the action is dropped. Any exception it throws is logged and the script
     * carries on.
     */
    private void server(Consumer<MinecraftServer> action) {
        MinecraftServer server = this.mc().getSingleplayerServer();
        if (server != null) {
            server.execute(() -> {
                try {
                    action.accept(server);
                } catch (Exception e) {
                    LOG.error("[autoshot] erreur serveur", e);
                }
            });
        }
    }

    /**
     * Takes the first player in the server's list; with no player, get(0) throws, and server()
     * logs that as a failed action.
     */
    private static ServerPlayer player(MinecraftServer s) {
        return s.getPlayerList().getPlayers().get(0);
    }

    private static ServerLevel dungeon(MinecraftServer s) {
        return DungeonDimension.get(s);
    }

    /**
     * Wave state of the dungeon dimension, the source of the current layout, floor and tracked
     * mobs for every scene.
     */
    private static WaveManager wm(MinecraftServer s) {
        return WaveManager.get(dungeon(s));
    }

    /**
     * Queues a plain step: r runs, then delay ticks pass. A step with delay d is followed by the
     * next step d + 1 ticks later, since onTick counts the delay down before it advances.
     */
    private void then(int delay, Runnable r) {
        this.steps.add(new Step(delay, r, null));
    }

    /**
     * Queues a gate with an empty action. If cond already holds when the gate is reached, the gate
     * "runs" and delay applies; if it has to be polled, the next step runs on the tick cond turns
     * true and delay is skipped.
     */
    private void waitUntil(BooleanSupplier cond, int delay) {
        this.steps.add(new Step(delay, () -> {}, cond));
    }

    /**
     * Floor switches are asynchronous, so this gate holds the script until the wave manager
     * reports the wanted floor with at least one living mob, meaning the floor has been generated
     * and populated.
     */
    private void waitFloor(int floor) {
        this.waitUntil(() -> {
            MinecraftServer s = this.mc().getSingleplayerServer();
            if (s == null) {
                return false;
            }
            WaveManager w = wm(s);
            // A null server fails the gate above; here a matching floor number alone is not
            // enough, mobs must also be alive.
            return w.getCurrentFloor() == floor && w.getAliveMobCount() > 0;
        }, 20);
    }

    /** Capture L'ECRAN complet, GUI comprises (pour les menus et recompenses). */
    private void shotScreen(String name) {
        // The open screen stays in place, so menus and reward screens appear in the image. The
        // grab happens when the step runs; the 4-tick delay follows it. The file is saved as
        // roguelite_<name>.png under the game directory's screenshots folder, and the resulting
        // chat message is logged.
        this.then(4, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_" + name + ".png",
                this.mc().getMainRenderTarget(),
                msg -> LOG.info("[autoshot] {} -> {}", name, msg.getString())));
    }

    /**
     * Same capture as shotScreen, preceded by a step that closes any open screen so only the world
     * is captured.
     */
    private void shot(String name) {
        // The capture comes two ticks after the screen is closed: one tick of delay, then the next
        // step.
        this.then(1, () -> this.mc().setScreen(null));
        this.then(4, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_" + name + ".png",
                this.mc().getMainRenderTarget(),
                msg -> LOG.info("[autoshot] {} -> {}", name, msg.getString())));
    }

    /**
     * Teleports the player to (x, y, z) with a yaw and pitch that aim the eyes at (tx, ty, tz);
     * eye height is added to y so the aim starts from the eyes, not the feet.
     */
    private static void look(ServerPlayer p, ServerLevel level,
            double x, double y, double z, double tx, double ty, double tz) {
        double dx = tx - x;
        double dy = ty - (y + p.getEyeHeight());
        double dz = tz - z;
        // Minecraft yaw 0 faces +Z, while atan2(dz, dx) is measured from +X, hence the -90. Target
        // due south (dx 0, dz 1): atan2 = 90, yaw 0. Target due east (dx 1, dz 0): atan2 = 0, yaw
        // -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        // Negative pitch looks up: a target 2 blocks above the eyes and 2 blocks away horizontally
        // gives atan2(2, 2) = 45, so pitch -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        p.teleportTo(level, x, y, z, yaw, pitch);
    }

    /** Regarde depuis le mur sud de la salle choisie, et capture. */
    private void viewRoom(String name, boolean biggest) {
        // Starts from the spawn room. With biggest set, it takes the largest non-spawn room
        // instead; ties keep the first one found. The camera stands half a block inside the south
        // wall (maxZ) and looks north toward minZ, one block above the floor level.
        this.then(1, () -> this.server(s -> {
            ServerPlayer p = player(s);
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room room = l.spawnRoom;
            if (biggest) {
                for (DungeonLayout.Room r : l.rooms) {
                    // While room is still the spawn room the bound is 0, so the first non-spawn
                    // room with any area replaces it; after that, rooms compete on area. Rooms of
                    // area 10, 24, 24 in that order end on the first 24.
                    if (!r.spawn && r.area() > (room.spawn ? 0 : room.area())) {
                        room = r;
                    }
                }
            }
            look(p, dungeon(s), room.cx + 0.5, l.baseY + 1, room.maxZ() - 0.5,
                    room.cx + 0.5, l.baseY + 2, room.minZ());
        }));
        // 50-tick pause so the teleport and the chunks around the new view are in place before the
        // capture.
        this.then(50, () -> {});
        this.shot(name);
    }

    /** Regarde le centre d'une salle speciale depuis le sud, et capture. */
    private void viewSpecial(SpecialRoom type, String name) {
        // Each room of the given special type moves the camera in turn, so with several such rooms
        // the last one wins; with none, the player is not moved and the capture shows the previous
        // view.
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                if (r.special != type) continue;
                // Camera au sud du centre, regard vers le centre
                look(player(s), dungeon(s), r.cx + 0.5, l.baseY + 1, r.cz + 3.8,
                        r.cx + 0.5, l.baseY + 1.4, r.cz + 0.5);
            }
        }));
        this.then(40, () -> {});
        this.shot(name);
    }

    /** Ecrans de choix d'augments et d'artefacts, souris retiree puis posee, puis onglet de stats. */
    private void buildAugmentScreens() {
        // Two fixed sets of three augment cards: set 0 for the first screen, any other index for
        // the second, so the two captures show different types and rarities.
        java.util.function.Function<Integer, List<AugmentChoice>> set = k -> switch (k) {
            case 0 -> List.of(
                    new AugmentChoice("a", "", "", AugmentType.REGEN, 10, AugmentRarity.COMMON),
                    new AugmentChoice("b", "", "", AugmentType.RAGE_GROWTH, 0.5, AugmentRarity.RARE),
                    new AugmentChoice("c", "", "", AugmentType.TEMP_SHIELD, 5, AugmentRarity.EPIC));
            default -> List.of(
                    new AugmentChoice("d", "", "", AugmentType.ELITE_SPAWN_CHANCE, 15, AugmentRarity.UNCOMMON),
                    new AugmentChoice("e", "", "", AugmentType.BLEED_DAMAGE, 4, AugmentRarity.LEGENDARY),
                    new AugmentChoice("f", "", "", AugmentType.SECOND_WIND, 1, AugmentRarity.MYTHIC));
        };
        // For each set: open the screen, park the cursor near the top-left corner so no card is
        // hovered, capture, then move it to the window centre to hover a card and capture again.
        for (int k = 0; k < 2; k++) {
            final int kk = k;
            // kk + 2 is passed as the screen's second argument; kk is a copy of k because the
            // lambda needs an effectively final value.
            this.then(5, () -> this.mc().setScreen(new AugmentChoiceScreen(set.apply(kk), kk + 2)));
            // Souris retiree dans le coin : aucune carte survolee
            this.then(2, () -> {
                var w = this.mc().getWindow();
                org.lwjgl.glfw.GLFW.glfwSetCursorPos(w.getWindow(), 5, 5);
            });
            this.then(25, () -> {});
            this.shotScreen("18_augments_" + k);
            // Souris au centre de l'ecran : survol d'une carte
            this.then(1, () -> {
                var w = this.mc().getWindow();
                org.lwjgl.glfw.GLFW.glfwSetCursorPos(w.getWindow(),
                        w.getScreenWidth() / 2.0, w.getScreenHeight() / 2.0);
            });
            this.then(10, () -> {});
            this.shotScreen("18_augments_" + k + "_survol");
        }
        // Builds artifact data for three artifact types, using each type's name, display name and
        // description, and opens the artifact choice screen with them.
        this.then(2, () -> {
            java.util.List<com.example.roguelite.artifact.ArtifactData> arts =
                    new java.util.ArrayList<>();
            for (com.example.roguelite.artifact.ArtifactType a : List.of(
                    com.example.roguelite.artifact.ArtifactType.PIEGE_OURS,
                    com.example.roguelite.artifact.ArtifactType.COEUR_PHOENIX,
                    com.example.roguelite.artifact.ArtifactType.TIR_GLACON)) {
                arts.add(new com.example.roguelite.artifact.ArtifactData(a.name(),
                        a.getDisplayName(), a.getDescription(), a));
            }
            this.mc().setScreen(new com.example.roguelite.client.gui.ArtifactChoiceScreen(arts));
        });
        this.then(2, () -> org.lwjgl.glfw.GLFW.glfwSetCursorPos(
                this.mc().getWindow().getWindow(), 5, 5));
        this.then(25, () -> {});
        this.shotScreen("20_artefacts");
        this.then(1, () -> {
            var w = this.mc().getWindow();
            org.lwjgl.glfw.GLFW.glfwSetCursorPos(w.getWindow(),
                    w.getScreenWidth() / 2.0, w.getScreenHeight() / 2.0);
        });
        this.then(10, () -> {});
        this.shotScreen("20_artefacts_survol");
        // L'onglet de stats et l'artefact equipe en jeu
        this.then(2, () -> this.mc().setScreen(null));
        this.then(1, () -> this.server(s -> {
            RunPlayerStats st = RunPlayerStatsManager.get(player(s));
            st.addLifestealPercent(8);
            st.addCritChance(7);
            st.addArmor(48.5);
            // Equips the first four artifact types in declaration order; subList(0, 4) requires
            // the enum to declare at least four constants.
            for (ArtifactType a : List.of(ArtifactType.values()).subList(0, 4)) {
                ArtifactManager.addArtifact(player(s), a);
            }
        }));
        // The flag is raised after the 30-tick pause and before the capture, which then shows the
        // stats overlay; it is cleared again for the next capture, so that capture shows the HUD
        // without the overlay.
        this.then(30, () -> PlayerStatsOverlay.forceShow = true);
        this.shotScreen("19_stats_tab");
        this.then(5, () -> PlayerStatsOverlay.forceShow = false);
        this.then(10, () -> {});
        this.shotScreen("21_hud_artefact");
        // Last step of this sequence: closes any screen and stops the game.
        this.then(5, () -> {
            this.mc().setScreen(null);
            this.mc().stop();
        });
    }

    /** Voile d'ombre, vu de dos puis en premiere personne. */
    private void buildVeil() {
        // The camera mode is a client option, so it is set directly on this tick, not through
        // server().
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // The effect runs on the server; the 10-tick delay lets it start before the first capture
        // two ticks later.
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyVoileOmbre(player(s), dungeon(s))));
        // The delays 2 and 8 space the two third-person captures over the effect's first ticks,
        // before the view switches to first person.
        this.then(2, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_32_voile_1.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(8, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_32_voile_2.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        this.then(10, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_32_voile_fps.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Pas-de-cote fantome : trainee statique, puis dash reel. */
    private void buildDash() {
        // Plan 1 : trainee posee en travers du champ de vision
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        // Lays a static trail across the field of view, from 2.5 blocks ahead and 3 to the left to
        // 4.5 ahead and 3 to the right.
        this.then(5, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            // Horizontal vector a quarter-turn from look, toward the player's right: yaw 0 gives
            // look (0, 0, 1) and side (-1, 0, 0), so negative scales go left.
            Vec3 side = new Vec3(-look.z, 0, look.x);
            Vec3 from = p.position().add(look.scale(2.5)).add(side.scale(-3.0));
            Vec3 to = p.position().add(look.scale(4.5)).add(side.scale(3.0));
            float yaw = p.getYRot();
            // Temporarily turns the player along the from-to heading while the trail is spawned;
            // atan2(-dx, dz) follows the same yaw convention as look(), so a trail running toward
            // +Z gives yaw 0.
            p.setYRot((float) Math.toDegrees(Math.atan2(-(to.x - from.x), to.z - from.z)));
            com.example.roguelite.entity.projectile.DashGhostEntity.spawnTrail(dungeon(s), p, from, to);
            // Puts the original yaw back so the first-person view is unchanged for the capture.
            p.setYRot(yaw);
        }));
        this.then(3, () -> {});
        this.shotScreen("31_dash_statique");
        // Plan 2 : dash reel
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        // Le joueur s'oriente vers la direction la plus degagee
        this.then(5, () -> this.server(s -> {
            // Tries eight headings, every 45 degrees, and picks the one with the longest free run
            // so the real dash has room.
            ServerPlayer p = player(s);
            float best = p.getYRot();
            double bestD = -1;
            // For each heading, the player's bounding box is pushed forward in 0.5-block steps
            // until it would collide or 16 blocks are reached; d is the last free distance. The
            // strict comparison keeps the earliest heading on ties, and bestD starting at -1
            // guarantees a choice.
            for (int k = 0; k < 8; k++) {
                float yaw = k * 45f;
                Vec3 dir = Vec3.directionFromRotation(0, yaw);
                double d = 0;
                while (d < 16 && dungeon(s).noCollision(p, p.getBoundingBox().move(dir.scale(d + 0.5)))) d += 0.5;
                if (d > bestD) {
                    bestD = d;
                    best = yaw;
                }
            }
            // Pitch 0 keeps the dash horizontal; the position is unchanged, only the rotation is
            // applied.
            p.teleportTo(dungeon(s), p.getX(), p.getY(), p.getZ(), best, 0);
        }));
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyDashFantome(player(s), dungeon(s))));
        // Premiere personne, regard retourne vers la trainee
        this.then(1, () -> {
            // Runs on the client after the dash: turns the local player 160 degrees to look back
            // along the trail, with a pitch of 12 looking slightly down.
            if (this.mc().player != null) {
                this.mc().options.setCameraType(CameraType.FIRST_PERSON);
                this.mc().player.setYRot(this.mc().player.getYRot() + 160);
                this.mc().player.setXRot(12);
            }
        });
        // Single-element array used as a counter the lambdas can increment; it is bumped when each
        // capture runs, so the files are numbered 1, 2, 3 in capture order.
        int[] n = {0};
        for (int d : new int[] {1, 3, 6}) this.then(d, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_31_dash_" + (++n[0]) + ".png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Clone d'ombre : apparition, vue de face, vue de dos, puis la fin. */
    private void buildShadowClone() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        // The clone is spawned first at the player's spot; the player then moves 3.2 blocks
        // forward and turns back (yaw + 180) to face it, with pitch 5.
        this.then(5, () -> this.server(s -> {
            ServerPlayer p = player(s);
            com.example.roguelite.artifact.ArtifactEffects.applyCloneOmbre(p, dungeon(s));
            // Le joueur avance devant le clone et se retourne vers lui
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 at = p.position().add(look.scale(3.2));
            p.teleportTo(dungeon(s), at.x, p.getY(), at.z, p.getYRot() + 180, 5);
        }));
        this.then(4, () -> {});
        this.shotScreen("30_clone_apparition");
        this.then(15, () -> {});
        this.shotScreen("30_clone");
        // Vue de dos
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        this.then(4, () -> {});
        this.shotScreen("30_clone_dos");
        this.then(70, () -> {});
        this.shotScreen("30_clone_fin");
        this.then(5, () -> this.mc().stop());
    }

    /** Totems : protection a gauche, regeneration a droite, vus de dos. */
    private void buildTotems() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // Both totems are placed 3.5 blocks ahead, warding 1.5 blocks to the left and regen 1.5 to
        // the right, and the player then returns to where they started.
        this.then(5, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 side = new Vec3(-look.z, 0, look.x);
            Vec3 at = p.position().add(look.scale(3.5));
            // Chaque totem est pose a la position du joueur : on le deplace avant chaque pose
            p.teleportTo(dungeon(s), at.x - side.x * 1.5, p.getY(), at.z - side.z * 1.5,
                    p.getYRot(), p.getXRot());
            com.example.roguelite.artifact.ArtifactEffects.applyTotemWarding(p, dungeon(s));
            p.teleportTo(dungeon(s), at.x + side.x * 1.5, p.getY(), at.z + side.z * 1.5,
                    p.getYRot(), p.getXRot());
            com.example.roguelite.artifact.ArtifactEffects.applyTotemRegen(p, dungeon(s));
            // Retour a la position de depart
            Vec3 back = p.position().subtract(look.scale(3.5)).subtract(side.scale(1.5));
            // Undoes both moves: the player stands at P + 3.5 look + 1.5 side after the second
            // teleport, so subtracting 3.5 look and 1.5 side gives back P. Height is left at the
            // current Y throughout.
            p.teleportTo(dungeon(s), back.x, p.getY(), back.z, p.getYRot(), p.getXRot());
        }));
        this.then(5, () -> {});
        this.shotScreen("29_totems_sortie");
        this.then(20, () -> {});
        this.shotScreen("29_totems");
        this.then(15, () -> {});
        this.shotScreen("29_totems_b");
        this.then(5, () -> this.mc().stop());
    }

    /** Piege a ours : mise en place, arme, puis pris. */
    private void buildBearTrap() {
        // Holder for the trap placed on the server, so the later step that springs it can reach
        // the same entity.
        final BearTrapEntity[] trap = {null};
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        this.then(5, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            // Placed 3.2 blocks ahead on the ground; the client step that follows lowers the pitch
            // to 38 so the trap is in view.
            trap[0] = BearTrapEntity.place(dungeon(s), p, p.position().add(look.scale(3.2)));
        }));
        // Regard baisse vers le piege au sol
        this.then(2, () -> {
            if (this.mc().player != null) this.mc().player.setXRot(38);
        });
        this.then(15, () -> {});
        this.shotScreen("28_piege_arme");
        // La proie ne marche pas sur le piege : on la glisse dessus.
        this.then(1, () -> this.server(s -> {
            // A zombie with its AI off is put directly on the trap and snap is called on it,
            // instead of waiting for something to walk onto it.
            var z = net.minecraft.world.entity.EntityType.ZOMBIE.create(dungeon(s));
            // Skips the scene if the zombie could not be created or no trap was placed.
            if (z == null || trap[0] == null) return;
            z.moveTo(trap[0].getX(), trap[0].getY(), trap[0].getZ(), player(s).getYRot() + 180, 0);
            z.setNoAi(true);
            dungeon(s).addFreshEntity(z);
            trap[0].snap(dungeon(s), z);
        }));
        int[] n = {0};
        // Four captures at growing intervals (1, 2, 20, 50 ticks) follow the snap and what happens
        // after it, numbered 1 to 4 in order.
        for (int d : new int[] {1, 2, 20, 50}) this.then(d, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_28_piege_" + (++n[0]) + ".png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Onde de choc centree sur le joueur, vue de dos. */
    private void buildShockwave() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // Effect centred on the player; the captures then come 2, 2, 3 and 5 ticks apart.
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyOndeChoc(player(s), dungeon(s))));
        // Quatre captures de l'onde
        int[] n = {0};
        for (int d : new int[] {2, 2, 3, 5}) this.then(d, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_27_onde_" + (++n[0]) + ".png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Pluie de fleches, vue de dos. */
    private void buildArrowRain() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyPluieFleches(player(s), dungeon(s))));
        // Six captures de la pluie
        int[] n = {0};
        // Six captures at uneven spacing to catch the rain at several moments, numbered 1 to 6 in
        // order.
        for (int d : new int[] {5, 8, 3, 3, 4, 8}) this.then(d, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_26_pluie_" + (++n[0]) + ".png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Trousse de secours : joueur blesse de 10 points de vie, vu de face. */
    private void buildMedkit() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        this.then(10, () -> this.server(s -> {
            ServerPlayer p = player(s);
            // Drops health 10 below the maximum before the medkit is used, so the player is hurt
            // when the effect runs.
            p.setHealth(p.getMaxHealth() - 10);
            com.example.roguelite.artifact.ArtifactEffects.applyTrousseSecours(p, dungeon(s));
        }));
        this.then(3, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_38_trousse_1.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(6, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_38_trousse_2_ouverte.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(8, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_38_trousse_3.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /**
     * Bouclier miroir : arrivee, vues de dos et de face, renvoi sur un zombie,
     * puis la fin et le bris.
     */
    private void buildMirror() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // The shield is raised in third-person back view; the captures after it show its arrival,
        // the back and front views, a reflection and the end.
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyBouclierMiroir(player(s), dungeon(s))));
        this.then(3, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_1_arrivee.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(9, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_2_dos.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        // Vu de face
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        this.then(3, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_3_face.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // Un zombie devant le joueur, cible du renvoi
        final int[] zid = {-1};
        // Places a zombie with its AI off 3.2 blocks ahead and 0.8 to the right, turned to face
        // the player, and stores its entity id for the reflection step.
        this.then(10, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            net.minecraft.world.entity.monster.Zombie z = new net.minecraft.world.entity.monster.Zombie(dungeon(s));
            // Same ahead/right construction as elsewhere: look.scale gives distance ahead,
            // (-look.z, 0, look.x) points to the player's right.
            Vec3 at = p.position().add(look.scale(3.2)).add(new Vec3(-look.z, 0, look.x).scale(0.8));
            z.moveTo(at.x, p.getY(), at.z, p.getYRot() + 180, 0);
            z.setNoAi(true);
            z.setYHeadRot(p.getYRot() + 180);
            dungeon(s).addFreshEntity(z);
            zid[0] = z.getId();
        }));
        this.then(5, () -> this.server(s -> {
            // The zombie is looked up again by id; if it has gone, getEntity yields nothing that
            // passes the LivingEntity check and the reflection is skipped.
            var e = dungeon(s).getEntity(zid[0]);
            if (e instanceof net.minecraft.world.entity.LivingEntity z) {
                MirrorShieldEntity.reflectFx(dungeon(s), player(s), z);
            }
        }));
        this.then(1, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_4_renvoi.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(3, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_5_renvoi.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        this.then(4, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_6_fps.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // The 45-tick pause before this capture lets the shield run toward its end; the two
        // captures after it are spaced to catch it breaking.
        this.then(45, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_7_fin.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        // Le bris du bouclier
        this.then(13, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_8_bris.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(4, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_34_miroir_9_bris.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Cri de guerre, vu de face puis de dos. */
    private void buildCriGuerre() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        // Raised in front view for the first two captures; the camera then turns to the back view
        // for the aura capture after 40 more ticks.
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyCriGuerre(player(s), dungeon(s))));
        this.then(3, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_33_cri_1.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(6, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_33_cri_2.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        // Puis l'aura, vue de dos.
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        this.then(40, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_33_cri_aura.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /**
     * Chaine infernale : quatre zombies devant le joueur, puis la chaine
     * declenchee sur le premier.
     */
    private void buildChaineInfernale() {
        // Four zombies with their AI off, turned toward the player, then the chain effect is
        // applied; the first zombie's id is kept so the chain can be triggered on it later.
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        final int[] first = {-1};
        this.then(10, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 side = new Vec3(-look.z, 0, look.x);
            // Each pair is (blocks ahead, blocks to the right); {5.5, -2.6} is 5.5 ahead and 2.6
            // to the left.
            double[][] spots = {{3.0, 0.0}, {5.5, -2.6}, {6.5, 0.8}, {4.8, 3.0}};
            for (int i = 0; i < spots.length; i++) {
                var z = new net.minecraft.world.entity.monster.Zombie(dungeon(s));
                Vec3 at = p.position().add(look.scale(spots[i][0])).add(side.scale(spots[i][1]));
                z.moveTo(at.x, p.getY(), at.z, p.getYRot() + 180, 0);
                z.setNoAi(true);
                z.setYHeadRot(p.getYRot() + 180);
                z.addTag("roguelite_wave_mob");
                dungeon(s).addFreshEntity(z);
                // Only the zombie closest ahead (3 blocks, centred) has its id kept.
                if (i == 0) first[0] = z.getId();
            }
            com.example.roguelite.artifact.ArtifactEffects.applyChaineInfernale(p, dungeon(s));
        }));
        // Deux captures avant le declenchement
        this.then(4, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_1_armee.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(16, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_2_armee.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        // Declenchement sur le premier zombie
        this.then(5, () -> this.server(s -> {
            // The chain is triggered on the kept zombie only if it still exists as a living
            // entity.
            var e = dungeon(s).getEntity(first[0]);
            if (e instanceof net.minecraft.world.entity.LivingEntity z) {
                com.example.roguelite.artifact.InfernalChainFx.trigger(player(s), dungeon(s), z);
            }
        }));
        // Captures follow the trigger after 2, 4, 8, 12 and 8 ticks, ending on the frame named for
        // the break.
        this.then(2, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_3_lance.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(4, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_4.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(8, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_5.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(12, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_6_froide.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(8, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_35_chaine_7_bris.png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Gelure : trois zombies devant le joueur, puis l'effet en plusieurs instants. */
    private void buildGelure() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        this.then(10, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 side = new Vec3(-look.z, 0, look.x);
            // Three zombies as (ahead, right) offsets, close enough to be caught by the effect
            // applied 10 ticks later.
            double[][] spots = {{2.8, -1.2}, {3.6, 1.5}, {4.5, -0.1}};
            for (double[] sp : spots) {
                var z = new net.minecraft.world.entity.monster.Zombie(dungeon(s));
                Vec3 at = p.position().add(look.scale(sp[0])).add(side.scale(sp[1]));
                z.moveTo(at.x, p.getY(), at.z, p.getYRot() + 180, 0);
                z.setNoAi(true);
                z.setYHeadRot(p.getYRot() + 180);
                z.addTag("roguelite_wave_mob");
                dungeon(s).addFreshEntity(z);
            }
        }));
        this.then(10, () -> this.server(s ->
                com.example.roguelite.artifact.ArtifactEffects.applyGelure(player(s), dungeon(s))));
        // L'onde, puis la glace.
        this.then(2, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_36_gelure_1_onde.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(6, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_36_gelure_2_glace.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        // Vue de face
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        this.then(2, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_36_gelure_3_face.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // Les fissures, puis le bris.
        this.then(40, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_36_gelure_4_fissures.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(10, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_36_gelure_5_bris.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /**
     * Ztristana : trois cibles au loin, le saut vu de dos, puis l'impact et un
     * controle de la distance parcourue.
     */
    private void buildZtristana() {
        // On regarde dans la direction de plus long degagement.
        this.then(1, () -> {
            // Client side: casts a 16-block ray from the eyes along each of the four cardinal yaws
            // and turns the local player toward the longest free one. The server steps that follow
            // read the server player's yaw, so they rely on this rotation having reached the
            // server during the 10-tick delay.
            this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK);
            var lp = this.mc().player;
            float best = lp.getYRot();
            double bestD = -1;
            // Yaws 0, 90, 180 and 270; the strict comparison keeps the first of equal distances.
            for (int k = 0; k < 4; k++) {
                float yaw = k * 90f;
                var eye = lp.getEyePosition();
                var end = eye.add(Vec3.directionFromRotation(0, yaw).scale(16));
                // Only block colliders stop the ray, fluids are ignored; a ray that hits nothing
                // ends at 16 blocks, so d is at most 16.
                var hit = lp.level().clip(new net.minecraft.world.level.ClipContext(eye, end,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, lp));
                double d = hit.getLocation().distanceTo(eye);
                if (d > bestD) {
                    bestD = d;
                    best = yaw;
                }
            }
            // Body, head and pitch are all set, so the camera looks level along the chosen
            // heading.
            lp.setYRot(best);
            lp.setYHeadRot(best);
            lp.setXRot(0);
            // Prints the free distance with one decimal, for instance "champ libre = 16.0" when
            // the ray hit nothing.
            System.out.println("[autoshot] Ztristana champ libre = "
                    + String.format("%.1f", bestD));
        });
        // Trois cibles au loin, sur la trajectoire
        this.then(10, () -> this.server(s -> {
            // Three zombies 8.5 to 11 blocks ahead along the leap path, offset slightly left and
            // right.
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 side = new Vec3(-look.z, 0, look.x);
            double[][] spots = {{8.5, -1.6}, {9.5, 1.4}, {11.0, 0.0}};
            for (double[] sp : spots) {
                var z = new net.minecraft.world.entity.monster.Zombie(dungeon(s));
                Vec3 at = p.position().add(look.scale(sp[0])).add(side.scale(sp[1]));
                z.moveTo(at.x, p.getY(), at.z, p.getYRot() + 180, 0);
                z.setNoAi(true);
                z.setYHeadRot(p.getYRot() + 180);
                z.addTag("roguelite_wave_mob");
                dungeon(s).addFreshEntity(z);
            }
        }));
        // Holds the position taken on the server just before the leap; read again ten steps later
        // to measure the distance.
        Vec3[] start = new Vec3[1];
        // Position de depart, pour mesurer la distance horizontale du saut
        this.then(10, () -> {
            this.server(s -> {
                // Start position and the leap are taken in the same server task, so no movement
                // can slip in between.
                start[0] = player(s).position();
                player(s).setXRot(0);
                com.example.roguelite.artifact.ArtifactEffects.applyZtristana(player(s), dungeon(s));
            });
        });
        this.then(2, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_37_ztristana_1_depart.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_37_ztristana_2_vol.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> Screenshot.grab(this.mc().gameDirectory, "roguelite_37_ztristana_3_vol.png",
                this.mc().getMainRenderTarget(), msg -> {}));
        // Six captures de l'impact
        int[] frame = {3};
        // frame starts at 3, so the six impact captures are numbered 4 to 9, after the three
        // earlier ones.
        for (int k = 0; k < 6; k++) {
            this.then(2, () -> {
                String nm = "roguelite_37_ztristana_" + (++frame[0]) + "_impact.png";
                Screenshot.grab(this.mc().gameDirectory, nm,
                        this.mc().getMainRenderTarget(), msg -> {});
            });
        }
        // Controle : distance horizontale parcourue et etat du saut
        this.then(10, () -> this.server(s -> System.out.println("[autoshot] Ztristana distance = "
                + String.format("%.2f", player(s).position().subtract(start[0]).horizontalDistance())
                + " / hauteur max des salles OK, en vol = "
                + com.example.roguelite.artifact.ZtristanaFx.isLeaping(player(s).getUUID()))));
        // The control line printed just before this prints the horizontal distance from start to
        // current position with two decimals, plus whether the leap is still in progress for this
        // player.
        this.then(5, () -> this.mc().stop());
    }

    /** Arcs electriques entre quatre points devant le joueur. */
    private void buildLightning() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        int[] n = {0};
        // Four rounds: each broadcasts arcs through four fixed points, then captures d ticks
        // later, so each image catches the arcs at a different age (1, 2, 2, 4 ticks).
        for (int d : new int[] {1, 2, 2, 4}) {
            this.then(20, () -> this.server(s -> {
                ServerPlayer p = player(s);
                Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
                Vec3 side = new Vec3(-look.z, 0, look.x);
                // Points are set one block above the player's feet, spread from 3 to 6 blocks
                // ahead and from 2.5 left to 2.8 right, two of them raised a little more.
                Vec3 base = p.position().add(0, 1, 0);
                S2CLightningArcPayload.broadcast(dungeon(s), List.of(
                        base.add(look.scale(3.0)).add(side.scale(-2.5)),
                        base.add(look.scale(5.0)).add(side.scale(-0.8)).add(0, 0.4, 0),
                        base.add(look.scale(4.0)).add(side.scale(1.2)),
                        base.add(look.scale(6.0)).add(side.scale(2.8)).add(0, 0.2, 0)));
            }));
            this.then(d, () ->
                    Screenshot.grab(this.mc().gameDirectory, "roguelite_25_eclairs_" + (++n[0]) + ".png",
                            this.mc().getMainRenderTarget(), msg -> {}));
        }
        this.then(5, () -> this.mc().stop());
    }

    /** Lames spectrales : vues de dos, de face et en premiere personne. */
    private void buildSpectralBlades() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        // The blades are captured from the back twice, 3 ticks apart, then from the front and in
        // first person.
        this.then(10, () -> this.server(s -> ArtifactEffects.applyLameSpectrale(player(s), dungeon(s))));
        this.then(8, () -> {});
        this.shotScreen("24_lames_dos_a");
        this.then(3, () -> {});
        this.shotScreen("24_lames_dos_b");
        this.then(1, () -> this.mc().options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        this.then(5, () -> {});
        this.shotScreen("24_lames_face");
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        this.then(5, () -> {});
        this.shotScreen("24_lames_fps");
        this.then(5, () -> this.mc().stop());
    }

    /** Tir de glacon : trois eclats immobiles, puis un vrai tir. */
    private void buildIceShot() {
        this.then(1, () -> this.mc().options.setCameraType(CameraType.FIRST_PERSON));
        // Trois eclats figes devant le joueur, en eventail
        this.then(5, () -> this.server(s -> {
            ServerPlayer p = player(s);
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 side = new Vec3(-look.z, 0, look.x);
            for (int i = 0; i < 3; i++) {
                // Three shards with zero motion are placed by hand to show their model; the
                // 10-tick pause before the first capture lets them be drawn.
                IceShardEntity e = new IceShardEntity(ModEntities.ICE_SHARD.get(), dungeon(s));
                // i - 1 runs -1, 0, 1, which spreads the shards 0.9 blocks apart across the view,
                // 2.2 blocks ahead at just under eye height.
                Vec3 at = p.position().add(look.scale(2.2)).add(side.scale((i - 1) * 0.9));
                e.setPos(at.x, p.getEyeY() - 0.1, at.z);
                e.setDeltaMovement(Vec3.ZERO);
                // The outer shards are turned 60 degrees either way from the player's yaw.
                e.setYRot(p.getYRot() + (i - 1) * 60);
                // Only the middle shard is tilted, with pitch -30.
                e.setXRot(i == 1 ? -30f : 0f);
                dungeon(s).addFreshEntity(e);
            }
        }));
        this.then(10, () -> {});
        this.shotScreen("23_glacon_statique");
        // Forty ticks after the static capture the real shot is fired; its captures come 2, 3 and
        // 3 ticks apart.
        this.then(40, () -> this.server(s -> ArtifactEffects.applyTirGlacon(player(s), dungeon(s))));
        int[] n = {0};
        for (int d : new int[] {2, 3, 3}) this.then(d, () ->
                Screenshot.grab(this.mc().gameDirectory, "roguelite_23_glacon_couloir_" + (++n[0]) + ".png",
                        this.mc().getMainRenderTarget(), msg -> {}));
        this.then(5, () -> this.mc().stop());
    }

    /** Coeur de phoenix : sequence vue de dos, puis une capture de face. */
    private void buildPhoenix() {
        // The effect is started once per camera mode. Back view gets four captures spaced 9, 10
        // and 12 ticks; front view gets one after 12 ticks.
        for (CameraType cam : List.of(CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT)) {
            String tag = cam == CameraType.THIRD_PERSON_BACK ? "dos" : "face";
            this.then(1, () -> this.mc().options.setCameraType(cam));
            // The 20-tick delay after starting leaves time for the effect to show before the first
            // capture.
            this.then(20, () -> this.server(s -> PhoenixFx.start(player(s))));
            if (cam == CameraType.THIRD_PERSON_BACK) {
                this.shotScreen("22_phoenix_" + tag + "_a");
                this.then(9, () -> {});
                this.shotScreen("22_phoenix_" + tag + "_b");
                this.then(10, () -> {});
                this.shotScreen("22_phoenix_" + tag + "_c");
                this.then(12, () -> {});
                this.shotScreen("22_phoenix_" + tag + "_onde");
            } else {
                this.then(12, () -> {});
                this.shotScreen("22_phoenix_" + tag);
            }
            // Laisse l'effet se terminer avant la vue suivante
            this.then(70, () -> {});
        }
        this.then(5, () -> this.mc().stop());
    }

    /**
     * Sequence principale : choix de classe, puis soit une sequence dediee
     * (propriete {@code roguelite.autoshot.only}), soit la visite complete.
     */
    private void build() {
        // Intro for every sequence: makes the player invulnerable, unlocks two classes in the
        // saved meta data for this player and starts a run in the player's level.
        this.then(1, () -> this.server(s -> {
            ServerPlayer p = player(s);
            p.getAbilities().invulnerable = true;
            p.onUpdateAbilities();
            MetaSavedData data = MetaSavedData.get(p.serverLevel());
            data.getOrCreate(p.getUUID()).setArcherUnlocked(true);
            data.getOrCreate(p.getUUID()).setChadUnlocked(true);
            // markDirty flags the meta data as changed after both unlocks.
            data.markDirty();
            WaveManager.get(p.serverLevel()).startRun(p.serverLevel(), p);
        }));
        // Sixty ticks for the run to start, then the cursor goes to the window centre before the
        // class-choice screen is captured with its GUI.
        this.then(60, () -> {
            var w = this.mc().getWindow();
            GLFW.glfwSetCursorPos(w.getWindow(), w.getScreenWidth() / 2.0, w.getScreenHeight() / 2.0);
        });
        this.shotScreen("00_choix_de_classe");
        // Picks class index 0, gives 12000 ticks of hidden fire resistance (10 minutes at 20 ticks
        // per second) and puts the four class icon items in the inventory.
        this.then(20, () -> this.server(s -> {
            ServerPlayer p = player(s);
            wm(s).handleClassPick(p, 0);
            p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 12000, 0, false, false));
            for (Supplier<Item> it : List.of(ModItems.CLASS_ICON_SWORDSMAN, ModItems.CLASS_ICON_ARCHER,
                    ModItems.CLASS_ICON_CHAD, ModItems.CLASS_ICON_CACTUS)) {
                p.getInventory().add(new ItemStack(it.get(), 1));
            }
            // Invulnerability is set again after the class pick, so it holds for the rest of the
            // script.
            p.getAbilities().invulnerable = true;
            p.onUpdateAbilities();
        }));
        // Closes the class screen before the first in-game capture.
        this.then(10, () -> this.mc().setScreen(null));
        this.shot("01_arrivee_etage1");

        // Reads the sequence selector once: each known value queues only its own sequence and
        // returns; null or any other value falls through to the full tour below.
        String only = System.getProperty("roguelite.autoshot.only");
        if ("gallery".equals(only)) {
            this.buildBosses();
            return;
        }
        if ("cri".equals(only)) {
            this.buildCriGuerre();
            return;
        }
        if ("trousse".equals(only)) {
            this.buildMedkit();
            return;
        }
        if ("ztristana".equals(only)) {
            this.buildZtristana();
            return;
        }
        if ("gelure".equals(only)) {
            this.buildGelure();
            return;
        }
        if ("chaine".equals(only)) {
            this.buildChaineInfernale();
            return;
        }
        if ("miroir".equals(only)) {
            this.buildMirror();
            return;
        }
        if ("voile".equals(only)) {
            this.buildVeil();
            return;
        }
        if ("dash".equals(only)) {
            this.buildDash();
            return;
        }
        if ("clone".equals(only)) {
            this.buildShadowClone();
            return;
        }
        if ("totems".equals(only)) {
            this.buildTotems();
            return;
        }
        if ("piege".equals(only)) {
            this.buildBearTrap();
            return;
        }
        if ("onde".equals(only)) {
            this.buildShockwave();
            return;
        }
        if ("pluie".equals(only)) {
            this.buildArrowRain();
            return;
        }
        if ("eclairs".equals(only)) {
            this.buildLightning();
            return;
        }
        if ("lames".equals(only)) {
            this.buildSpectralBlades();
            return;
        }
        if ("glacon".equals(only)) {
            this.buildIceShot();
            return;
        }
        if ("phoenix".equals(only)) {
            this.buildPhoenix();
            return;
        }
        if ("augments".equals(only)) {
            this.buildAugmentScreens();
            return;
        }

        // Bouclier entame, puis brise
        this.then(1, () -> this.server(s -> {
            // Gives a 20-point shield and absorbs 7 of it so the first capture shows it partly
            // used; absorbing 50 afterwards is more than it can hold, so the second shows it
            // broken.
            RunPlayerStats st = RunPlayerStatsManager.get(player(s));
            st.addMaxShield(20);
            st.absorbShield(7f);
        }));
        this.then(15, () -> {});
        this.shot("01b_bouclier_entame");
        this.then(1, () -> this.server(s -> RunPlayerStatsManager.get(player(s)).absorbShield(50f)));
        this.then(15, () -> {});
        this.shot("01c_bouclier_brise");

        // Porte verrouillee d'une salle de combat, vue depuis l'interieur
        this.waitFloor(1);
        // Frames the first door of the first room that is neither spawn nor exit and has doors,
        // from 4 blocks inside the room.
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                // Rooms without doors are skipped because get(0) below needs one.
                if (r.spawn || r.exit || r.doors.isEmpty()) continue;
                DungeonLayout.Door d = r.doors.get(0);
                // Block at index 1 of the door is taken as its middle, so the door must list at
                // least two blocks.
                BlockPos mid = d.blocks().get(1);
                Direction in = d.inward();
                // The inward step moves the camera into the room; a door whose inward direction is
                // north (step 0, -1) puts the camera 4 blocks north of the door.
                double x = mid.getX() + 0.5 + in.getStepX() * 4.0;
                double z = mid.getZ() + 0.5 + in.getStepZ() * 4.0;
                look(player(s), dungeon(s), x, l.baseY + 1, z, mid.getX() + 0.5, l.baseY + 2.2, mid.getZ() + 0.5);
                break;
            }
        }));
        this.then(40, () -> {});
        this.shot("02_salle_verrouillee");
        // Then the largest non-spawn room of floor 1, seen from its south wall.
        this.viewRoom("02b_salle_de_combat", true);

        // Etage nettoye : portail de sortie ouvert
        this.then(1, () -> this.server(s -> wm(s).debugKillAll(dungeon(s))));
        // Kills all wave mobs, then picks augment 0 for the player ten ticks later so the floor
        // counts as cleared before the exit is framed.
        this.then(10, () -> this.server(s -> wm(s).handleAugmentPick(player(s), 0)));
        // Camera 5.5 blocks north of the exit room centre, looking south at it, 2.5 above the
        // floor.
        this.then(10, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.exitRoom;
            look(player(s), dungeon(s), e.cx + 0.5, l.baseY + 1, e.cz - 5.5,
                    e.cx + 0.5, l.baseY + 2.5, e.cz + 0.5);
        }));
        this.then(50, () -> {});
        this.shot("03_portail_ouvert");

        // Salle au tresor et ouverture du coffre
        this.then(1, () -> this.server(s -> {
            // Forces a treasure room and jumps to floor 4; the gate after it waits for that floor
            // to be populated.
            wm(s).debugForceTreasure();
            wm(s).debugJumpToFloor(dungeon(s), 4);
        }));
        this.waitFloor(4);
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                if (!r.treasure) continue;
                // The camera stands 3.5 blocks from the treasure room centre on the door side,
                // facing the centre. A door whose inward step is (1, 0) puts it at x - 3.5. A room
                // without doors puts it 3.5 blocks south.
                DungeonLayout.Door door = r.doors.isEmpty() ? null : r.doors.get(0);
                double dx = door == null ? 0 : -door.inward().getStepX() * 3.5;
                double dz = door == null ? 3.5 : -door.inward().getStepZ() * 3.5;
                look(player(s), dungeon(s), r.cx + 0.5 + dx, l.baseY + 1, r.cz + 0.5 + dz,
                        r.cx + 0.5, l.baseY + 1.6, r.cz + 0.5);
            }
        }));
        this.then(40, () -> {});
        this.shot("08a_salle_tresor");
        // Uses the block at the room centre, one above the floor, as if the player had clicked its
        // top face, then keeps the player where they are and tilts the view up to 2.6 above the
        // floor.
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                if (!r.treasure) continue;
                BlockPos pos = new BlockPos(r.cx, l.baseY + 1, r.cz);
                BlockState st = dungeon(s).getBlockState(pos);
                st.useWithoutItem(dungeon(s), player(s),
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                look(player(s), dungeon(s), player(s).getX(), l.baseY + 1, player(s).getZ(),
                        r.cx + 0.5, l.baseY + 2.6, r.cz + 0.5);
            }
        }));
        // Three captures after the use, 14, 20 and 30 ticks apart, follow the chest's stages
        // through to its reward.
        this.then(14, () -> {});
        this.shot("08b_coffre_tirage");
        this.then(20, () -> {});
        this.shot("08c_coffre_dechiffrage");
        this.then(30, () -> {});
        this.shot("08d_coffre_recompense");
        this.then(10, () -> this.mc().setScreen(null));

        // Fontaine et autel maudit
        this.then(1, () -> this.server(s -> {
            // Both special rooms are forced before the jump to floor 7, so that floor contains
            // them.
            wm(s).debugForceSpecial(SpecialRoom.FOUNTAIN);
            wm(s).debugForceSpecial(SpecialRoom.ALTAR);
            wm(s).debugJumpToFloor(dungeon(s), 7);
        }));
        this.waitFloor(7);
        this.viewSpecial(SpecialRoom.FOUNTAIN, "09a_fontaine");
        this.viewSpecial(SpecialRoom.ALTAR, "09b_autel_maudit");
        // Uses the altar at the centre of each altar room so the pact offer can be captured.
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                if (r.special == SpecialRoom.ALTAR) {
                    SpecialRooms.altarUse(dungeon(s), new BlockPos(r.cx, l.baseY + 1, r.cz), player(s));
                }
            }
        }));
        this.then(10, () -> {});
        this.shot("09c_autel_pacte_propose");

        // Les nouveaux mobs, figes dans la salle de depart
        this.then(1, () -> this.server(s -> {
            // Spawns a sentinel and a stalker in the spawn room with their AI off and fixed
            // rotations. The sentinel is placed 1.5 blocks higher than the stalker. The camera
            // stands 3.5 south of the centre and looks north at them.
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room r = l.spawnRoom;
            RuneSentinelEntity sentinel = ModEntities.RUNE_SENTINEL.get().create(dungeon(s));
            ShadowStalkerEntity stalker = ModEntities.SHADOW_STALKER.get().create(dungeon(s));
            sentinel.moveTo(r.cx + 1.5, l.baseY + 2.5, r.cz - 2.5, 0, 0);
            stalker.moveTo(r.cx - 1.0, l.baseY + 1, r.cz - 1.5, 0, 0);
            sentinel.setNoAi(true);
            stalker.setNoAi(true);
            // Yaw, body and head rotation are all set so the models face the same way.
            sentinel.setYRot(0);
            sentinel.yBodyRot = 0;
            sentinel.yHeadRot = 0;
            stalker.setYRot(20);
            stalker.yBodyRot = 20;
            stalker.yHeadRot = 20;
            dungeon(s).addFreshEntity(sentinel);
            dungeon(s).addFreshEntity(stalker);
            look(player(s), dungeon(s), r.cx + 0.5, l.baseY + 1, r.cz + 3.5,
                    r.cx + 0.3, l.baseY + 1.6, r.cz - 2.0);
        }));
        this.then(40, () -> {});
        this.shot("10_nouveaux_mobs");

        // Porte scellee du coffre-fort et salle de defi
        this.then(1, () -> this.server(s -> {
            // Forces a challenge room and a vault before jumping to floor 8.
            wm(s).debugForceSpecial(SpecialRoom.CHALLENGE);
            wm(s).debugForceSpecial(SpecialRoom.VAULT);
            wm(s).debugJumpToFloor(dungeon(s), 8);
        }));
        this.waitFloor(8);
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                // For each vault with a door: camera 3.5 blocks outside the door's middle, facing
                // it, and a rune key added to the inventory.
                if (r.special == SpecialRoom.VAULT && !r.doors.isEmpty()) {
                    DungeonLayout.Door d = r.doors.get(0);
                    BlockPos mid = d.blocks().get(1);
                    // Opposite of the inward direction, so the camera stands in front of the door,
                    // outside the vault.
                    Direction out = d.inward().getOpposite();
                    look(player(s), dungeon(s), mid.getX() + 0.5 + out.getStepX() * 3.5, l.baseY + 1,
                            mid.getZ() + 0.5 + out.getStepZ() * 3.5, mid.getX() + 0.5, l.baseY + 2.2,
                            mid.getZ() + 0.5);
                    player(s).getInventory().add(new ItemStack(ModItems.RUNE_KEY.get()));
                }
            }
        }));
        this.then(40, () -> {});
        this.shot("11a_porte_scellee");
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (DungeonLayout.Room r : l.rooms) {
                // Camera at the challenge room centre, looking north toward its minZ wall.
                if (r.special == SpecialRoom.CHALLENGE) {
                    look(player(s), dungeon(s), r.cx + 0.5, l.baseY + 1, r.cz + 0.5,
                            r.cx + 0.5, l.baseY + 1.6, r.minZ());
                }
            }
        }));
        this.then(30, () -> {});
        this.shot("11b_salle_de_defi");

        // Un theme de salle par palier
        for (int floor : new int[] {6, 11, 16, 21}) {
            // floor is a new variable on each pass, so each lambda keeps its own floor; the name
            // pads to two digits, so floor 6 gives 04_theme_etage06.
            this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), floor)));
            this.waitFloor(floor);
            this.viewRoom(String.format("04_theme_etage%02d", floor), true);
        }

        // Boss de l'etage 10 : seul le golem reste, fige dans la salle de sortie
        this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), 10)));
        this.waitFloor(10);
        // On floor 10, every tracked mob that is not the rune golem is discarded. The golem is
        // moved to the exit room at (-5.5, +6) from its centre, with AI off, no motion and yaw
        // 270, which faces +X.
        this.then(5, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.exitRoom;
            for (Mob m : wm(s).getTrackedMobs()) {
                if (!(m instanceof RuneGolemEntity)) {
                    m.discard();
                    continue;
                }
                m.teleportTo(e.cx - 5.5, l.baseY + 1, e.cz + 6.0);
                m.setNoAi(true);
                m.setDeltaMovement(Vec3.ZERO);
                m.setYRot(270);
                m.yBodyRot = 270;
                m.yHeadRot = 270;
            }
        }));
        // A separate step reads the golem's position after the move and puts the camera 9.5 blocks
        // east of it, looking back at it. The extra 0.01 on Z avoids dx and dz both near zero when
        // the pitch is computed.
        this.then(5, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (Mob m : wm(s).getTrackedMobs()) {
                if (m instanceof RuneGolemEntity g) {
                    look(player(s), dungeon(s), g.getX() + 9.5, l.baseY + 1, g.getZ() + 0.01,
                            g.getX(), l.baseY + 2.6, g.getZ());
                }
            }
        }));
        this.then(50, () -> {});
        this.shot("05_boss_golem_face");
        // Yaws 0, 90 and 180 turn the golem south, west and north; with the camera to the east,
        // west shows its back.
        String[] golemNames = {"05b_boss_golem_cote_gauche", "05c_boss_golem_dos", "05d_boss_golem_cote_droit"};
        int[] golemYaws = {0, 90, 180};
        for (int i = 0; i < 3; i++) {
            int yaw = golemYaws[i];
            this.then(1, () -> this.server(s -> {
                for (Mob m : wm(s).getTrackedMobs()) {
                    if (m instanceof RuneGolemEntity g) face(g, yaw);
                }
            }));
            this.then(25, () -> {});
            this.shot(golemNames[i]);
        }
        // Turns the golem back to yaw 270, facing the camera, before phase 2.
        this.then(1, () -> this.server(s -> {
            for (Mob m : wm(s).getTrackedMobs()) {
                if (m instanceof RuneGolemEntity g) {
                    g.setYRot(270);
                    g.yBodyRot = 270;
                    g.yHeadRot = 270;
                }
            }
        }));
        // Phase 2 : le golem passe sous la moitie de sa vie et agit un instant
        this.then(1, () -> this.server(s -> {
            // Drops the golem to 45 % health and turns its AI on; the next step turns it off again
            // two ticks later, long enough to switch phase.
            for (Mob m : wm(s).getTrackedMobs()) {
                if (m instanceof RuneGolemEntity g) {
                    g.setNoAi(false);
                    g.setHealth(g.getMaxHealth() * 0.45F);
                }
            }
        }));
        this.then(30, () -> this.server(s -> {
            for (Mob m : wm(s).getTrackedMobs()) {
                if (m instanceof RuneGolemEntity g) g.setNoAi(true);
            }
        }));
        this.then(10, () -> {});
        this.shot("06_boss_phase2");

        // L'ecran de fin de run
        this.then(1, () -> this.server(s -> wm(s).finishRunAsLoss(dungeon(s))));
        // Eighty ticks after the run ends, the end screen is captured with its GUI, then the game
        // stops 21 ticks later.
        this.then(80, () -> {});
        this.shotScreen("07_recap_fin_de_run");
        this.then(20, () -> {
            LOG.info("[autoshot] termine");
            this.mc().stop();
        });
    }

    /**
     * Gallery: each boss on its floor (10, 20, 30) gets a front view, three turn views, a top view
     * and forced attacks, followed by health bars and damage numbers on floor 25, then the
     * sentinel and stalker in action.
     */
    private void buildBosses() {
        // Class objects let stageBoss, turnViews and withBoss pick the boss out of the tracked
        // mobs by type.
        final Class<EmberLordEntity> EMBER = EmberLordEntity.class;
        final Class<AbyssHorrorEntity> HORROR = AbyssHorrorEntity.class;
        final Class<RuneGolemEntity> GOLEM = RuneGolemEntity.class;
        // Etage 10 : golem
        this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), 10)));
        this.waitFloor(10);
        // The golem is placed 5.5 west and 6 south of the exit room centre; the camera is 9.5
        // blocks east of it, 0.6 above the floor.
        this.stageBoss(GOLEM, -5.5, 6.0, 9.5, 0.6);
        this.shot("11a_golem_face");
        this.turnViews(GOLEM, "11b_golem");
        // Top view from 12 blocks east and 8 above the floor.
        this.topView(GOLEM, 12, 8);
        // forceSlam is called through withBoss, which runs it on the server for each tracked
        // golem; the capture follows 15 ticks later.
        this.withBoss(GOLEM, (b, lv) -> b.forceSlam(lv));
        this.then(14, () -> {});
        this.shot("11c_golem_frappe_au_sol");
        this.then(30, () -> {});
        // Etage 20 : boss des braises
        this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), 20)));
        this.waitFloor(20);
        this.stageBoss(EMBER, -5.0, 5.0, 7.5, 0.6);
        this.shot("12a_braises_face");
        this.turnViews(EMBER, "12b_braises");
        this.topView(EMBER, 11, 7);
        this.withBoss(EMBER, (b, lv) -> b.forceAttack(lv, 2));
        this.then(22, () -> {});
        this.shot("12c_braises_anneau_de_feu");
        // Phase 2 : les piliers de feu
        this.withBoss(EMBER, (b, lv) -> {
            // Health at 45 % with AI on; the AI is turned off about six ticks later (one tick of
            // delay, a 3-tick pause, then the next step).
            b.setHealth(b.getMaxHealth() * 0.45F);
            b.setNoAi(false);
        });
        this.then(3, () -> {});
        this.withBoss(EMBER, (b, lv) -> b.setNoAi(true));
        this.then(10, () -> {});
        this.withBoss(EMBER, (b, lv) -> {
            for (int i = 0; i < 4; i++) {
                // Four circles at angles 0.4, 0.4 + pi/2, 0.4 + pi and 0.4 + 3pi/2 radians, 5
                // blocks from the boss at its floor level. i = 0 gives an offset of about (4.61,
                // 1.95).
                double a = i * Math.PI / 2 + 0.4;
                Telegraphs.circle(lv, new Vec3(b.getX() + Math.cos(a) * 5, Math.floor(b.getY()),
                        b.getZ() + Math.sin(a) * 5), 2.2, 60).impact(ParticleTypes.FLAME);
            }
            // Attack 1 is forced right after the circles are drawn, so both appear in the next
            // captures.
            b.forceAttack(lv, 1);
        });
        this.then(25, () -> {});
        this.shot("12d_braises_piliers_phase2");
        this.then(40, () -> {});
        this.shot("12e_braises_impact");

        // Etage 30 : horreur
        this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), 30)));
        this.waitFloor(30);
        // Offset (0, 6.5) and a camera 8.5 blocks away and 0.8 up frame the horror.
        this.stageBoss(HORROR, 0, 6.5, 8.5, 0.8);
        this.shot("13a_horreur_face");
        this.turnViews(HORROR, "13b_horreur");
        this.topView(HORROR, 12, 8);
        // Attacks 1, 2 and 3 are forced in turn, each followed by a capture and a 30-tick pause
        // before the next.
        this.withBoss(HORROR, (b, lv) -> b.forceAttack(lv, 1));
        this.then(18, () -> {});
        this.shot("13c_horreur_tentacules");
        this.then(30, () -> {});
        this.withBoss(HORROR, (b, lv) -> b.forceAttack(lv, 2));
        this.then(30, () -> {});
        this.shot("13d_horreur_aspiration");
        this.then(30, () -> {});
        this.withBoss(HORROR, (b, lv) -> b.forceAttack(lv, 3));
        this.then(24, () -> {});
        this.shot("13e_horreur_flaques_du_vide");

        // Barres de vie : quatre zombies a 100, 70, 40 et 12 % de leur vie.
        this.then(1, () -> this.server(s -> wm(s).debugJumpToFloor(dungeon(s), 25)));
        // Floor 25 is used for the health bars and damage numbers; the zombies stand in its spawn
        // room.
        this.waitFloor(25);
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.spawnRoom;
            ServerLevel lv = dungeon(s);
            // Fractions of health each zombie should keep; index i matches the i-th zombie added
            // to demo.
            float[] left = {1f, 0.7f, 0.4f, 0.12f};
            for (int i = 0; i < left.length; i++) {
                Mob z = EntityType.ZOMBIE.create(lv);
                z.moveTo(e.cx - 3, l.baseY + 1, e.cz - 2.25 + i * 1.5, 90, 0);
                z.setNoAi(true);
                z.setSilent(true);
                lv.addFreshEntity(z);
                // The camera stands 2.5 blocks east of the centre, looking west along the line.
                demo.add(z);
            }
            look(player(s), lv, e.cx + 2.5, l.baseY + 1, e.cz + 0.5,
                    e.cx - 3, l.baseY + 2.2, e.cz + 0.5);
        }));
        // Deals the missing share as player damage: a zombie that should keep 0.7 takes 30 % of
        // its maximum. The first stays at full health.
        this.then(20, () -> this.server(s -> {
            float[] left = {1f, 0.7f, 0.4f, 0.12f};
            for (int i = 0; i < demo.size(); i++) {
                Mob z = demo.get(i);
                if (left[i] < 1f) {
                    z.hurt(dungeon(s).damageSources().playerAttack(player(s)),
                            z.getMaxHealth() * (1f - left[i]));
                }
            }
        }));
        this.then(15, () -> {});
        this.shot("16_barres_de_vie");

        // Chiffres de degats : physique, magique et pur, avec des critiques.
        this.then(1, () -> this.server(s ->
                RunPlayerStatsManager.get(player(s)).addCritChance(45)));
        // Four rounds, about five ticks apart, hitting the three damaged zombies again.
        for (int k = 0; k < 4; k++) {
            this.then(4, () -> this.server(s -> {
                // Index 0 is skipped, so the full-health zombie stays untouched.
                for (int i = 1; i < demo.size(); i++) {
                    Mob z = demo.get(i);
                    // Full health each round keeps the zombies alive over the four rounds.
                    z.setHealth(z.getMaxHealth());
                    // Clearing the invulnerability frames left by the previous hit lets every hit
                    // of the round register.
                    z.invulnerableTime = 0;
                    // nextInt(6) gives 0 to 5, so each hit deals 3 to 8.
                    float dmg = 3 + dungeon(s).random.nextInt(6);
                    // Zombie 1 takes a plain vanilla player attack; zombies 2 and 3 take magic and
                    // pure damage through the mod's own damage path.
                    if (i == 1) {
                        z.hurt(dungeon(s).damageSources().playerAttack(player(s)), dmg);
                    } else {
                        PlayerDamage.deal(dungeon(s), player(s), z, dmg,
                                i == 2 ? PlayerDamage.Kind.MAGIC : PlayerDamage.Kind.PURE);
                    }
                }
            }));
        }
        this.then(6, () -> {});
        this.shot("17_chiffres_de_degats");
        this.then(1, () -> this.server(s ->
                RunPlayerStatsManager.get(player(s)).addCritChance(-45)));
        this.then(1, () -> this.server(s -> {
            // The demo zombies are discarded and the list cleared, so they do not appear in the
            // next scenes.
            demo.forEach(net.minecraft.world.entity.Entity::discard);
            demo.clear();
        }));

        // Sentinelle des runes : combat reel pour le rayon visible
        final Class<RuneSentinelEntity> SENTINEL = RuneSentinelEntity.class;
        final Class<ShadowStalkerEntity> STALKER = ShadowStalkerEntity.class;
        // stageMob puts the sentinel at the spawn room, registers it with the wave manager so the
        // type-based helpers find it, and sets the camera 3.8 blocks east of it.
        this.stageMob(ModEntities.RUNE_SENTINEL, 3.8, 0.6);
        this.shot("14a_sentinelle_face");
        this.turnViews(SENTINEL, "14b_sentinelle");
        // Vitesses nulles : elle tire sans se deplacer
        this.withBoss(SENTINEL, (m, lv) -> {
            // Sets the base movement speed to 0 and the flying speed to 0 when the mob has that
            // attribute, so it attacks from where it stands.
            m.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                    .setBaseValue(0);
            var fly = m.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.FLYING_SPEED);
            if (fly != null) fly.setBaseValue(0);
        });
        // Adds an invulnerable, silent zombie with its AI off 3.5 east of the centre, opposite the
        // sentinel at 3.5 west. It then moves the camera 4.5 blocks south of the centre, looking
        // north across the pair, and turns the sentinel's AI on with the zombie as its target.
        this.withBoss(SENTINEL, (m, lv) -> {
            DungeonLayout l = wm(lv.getServer()).getLayout();
            DungeonLayout.Room e = l.spawnRoom;
            dummy = net.minecraft.world.entity.EntityType.ZOMBIE.create(lv);
            dummy.moveTo(e.cx + 3.5, l.baseY + 1, e.cz + 0.5, 90, 0);
            dummy.setNoAi(true);
            dummy.setInvulnerable(true);
            dummy.setSilent(true);
            lv.addFreshEntity(dummy);
            // Le joueur se place de cote, face au centre de la salle
            look(player(lv.getServer()), lv, e.cx + 0.5, l.baseY + 1.6, e.cz + 5,
                    e.cx + 0.5, l.baseY + 1.8, e.cz + 0.5);
            m.setNoAi(false);
            m.setTarget(dummy);
        });
        // A chaque tick, la sentinelle est ramenee a sa place et vise le
        // mannequin ; quatre captures du rayon.
        int shot = 1;
        // 34 pinning steps, each one tick apart, hold the sentinel on its spot and target while it
        // fires. The captures are slotted in after steps 8, 16, 24 and 32.
        for (int t = 1; t <= 34; t++) {
            this.then(1, () -> this.server(s -> {
                DungeonLayout.Room e = wm(s).getLayout().spawnRoom;
                for (Mob m : wm(s).getTrackedMobs()) {
                    if (!SENTINEL.isInstance(m))
                        continue;
                    // Position horizontale fixe, hauteur libre
                    m.teleportTo(e.cx - 3.5, m.getY(), e.cz + 0.5);
                    // Keeps vertical speed, clears horizontal speed, so only its height can change
                    // between steps.
                    m.setDeltaMovement(0, m.getDeltaMovement().y, 0);
                    // The target is set again every step, keeping the dummy as the sentinel's
                    // target.
                    if (dummy != null)
                        m.setTarget(dummy);
                }
            }));
            // shot is incremented as the script is built, so the captures are named rayon_1 to
            // rayon_4. Each capture adds its own two steps, so the pinning pauses for those ticks.
            if (t == 8 || t == 16 || t == 24 || t == 32)
                this.shot("14c_sentinelle_rayon_" + (shot++));
        }

        // Staging the stalker also discards the dummy and the sentinel.
        this.stageMob(ModEntities.SHADOW_STALKER, 2.8, 0.3);
        this.shot("15a_rodeur_face");
        this.turnViews(STALKER, "15b_rodeur");
        // Rodeur a distance de bond, camera en face de lui
        this.then(1, () -> this.server(s -> {
            // Moves the stalker 3 blocks west of the centre and the camera 4 blocks east of it, 7
            // blocks apart, looking at it.
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.spawnRoom;
            for (Mob m : wm(s).getTrackedMobs()) {
                if (!STALKER.isInstance(m)) continue;
                m.teleportTo(e.cx - 3, l.baseY + 1, e.cz + 0.5);
                look(player(s), dungeon(s), e.cx + 4, l.baseY + 1.5, e.cz + 0.51,
                        e.cx - 3, l.baseY + 1, e.cz + 0.5);
            }
        }));
        this.then(10, () -> {});
        // Le rodeur bondit vers le joueur : quatre captures.
        this.attackShots(STALKER, "15c_rodeur_bond", 8, 6, 6, 6);
        // Ends the run as a loss and stops the game 61 ticks later.
        this.then(1, () -> this.server(s -> wm(s).finishRunAsLoss(dungeon(s))));
        this.then(60, () -> {
            LOG.info("[autoshot] termine");
            this.mc().stop();
        });
    }

    /** Place le boss dans la salle de sortie, retire les autres mobs et cadre la camera. */
    private void stageBoss(Class<? extends Mob> type, double offsetX, double offsetZ,
            double camDist, double camHeight) {
        // Enables flight for the player so the camera can hold a position without falling. Every
        // tracked mob not of the given type is discarded. Each match is moved next to the exit
        // room centre by the given offset, frozen, turned to yaw 270 (+X), and framed from camDist
        // blocks east at camHeight above the floor. With several matches, the camera ends on the
        // last one.
        this.then(5, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.exitRoom;
            ServerPlayer p = player(s);
            p.getAbilities().mayfly = true;
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            for (Mob m : wm(s).getTrackedMobs()) {
                if (!type.isInstance(m)) {
                    m.discard();
                    continue;
                }
                m.teleportTo(e.cx + 0.5 + offsetX, l.baseY + 1, e.cz + 0.5 + offsetZ);
                m.setNoAi(true);
                m.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                face(m, 270);
                // Target height 1.6 above the floor frames the mob's upper body; 0.01 on Z avoids
                // a camera exactly on the mob's X/Z line.
                look(p, dungeon(s), m.getX() + camDist, l.baseY + 1 + camHeight, m.getZ() + 0.01,
                        m.getX(), l.baseY + 1.6, m.getZ());
            }
        }));
        // Fifty ticks for the move and framing to settle before the first capture.
        this.then(50, () -> {});
    }

    /**
     * Sets the previous-tick rotations too, so the model is not drawn turning from its old yaw to
     * the new one between ticks.
     */
    private static void face(Mob m, float yaw) {
        m.setYRot(yaw);
        m.yBodyRot = yaw;
        m.yHeadRot = yaw;
        m.yBodyRotO = yaw;
        m.yHeadRotO = yaw;
    }

    /** Trois captures : gauche, dos, droite. */
    private void turnViews(Class<? extends Mob> type, String prefix) {
        // Same south, west, north turns as for the golem, with the camera east of the mob; each
        // turn gets 26 ticks before its capture.
        String[] names = {"_cote_gauche", "_dos", "_cote_droit"};
        int[] yaws = {0, 90, 180};
        for (int i = 0; i < 3; i++) {
            int yaw = yaws[i];
            this.then(1, () -> this.server(s -> {
                for (Mob m : wm(s).getTrackedMobs()) {
                    if (type.isInstance(m)) face(m, yaw);
                }
            }));
            this.then(25, () -> {});
            this.shot(prefix + names[i]);
        }
        // Ends facing 270 again, toward the camera, for the scenes that follow.
        this.then(1, () -> this.server(s -> {
            for (Mob m : wm(s).getTrackedMobs()) {
                if (type.isInstance(m)) face(m, 270);
            }
        }));
    }

    /**
     * Queues a one-tick server step that runs action on each tracked mob of the given type, cast
     * to that type; no matching mob means no action.
     */
    private <T extends Mob> void withBoss(Class<T> type, BiConsumer<T, ServerLevel> action) {
        this.then(1, () -> this.server(s -> {
            for (Mob m : wm(s).getTrackedMobs()) {
                if (type.isInstance(m)) action.accept(type.cast(m), dungeon(s));
            }
        }));
    }

    /** Vue plongeante sur le boss. */
    private void topView(Class<? extends Mob> type, double dist, double height) {
        // Camera dist blocks east and height above the floor, aiming one block west of the mob at
        // floor level, for a downward view.
        this.then(1, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            for (Mob m : wm(s).getTrackedMobs()) {
                if (type.isInstance(m)) {
                    look(player(s), dungeon(s), m.getX() + dist, l.baseY + 1 + height, m.getZ() + 0.01,
                            m.getX() - 1, l.baseY + 1, m.getZ());
                }
            }
        }));
        this.then(10, () -> {});
    }

    /** Pose un mob immobile dans la salle de depart, a la place du precedent, et cadre la camera. */
    private void stageMob(java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<? extends Mob>> type,
            double camDist, double camHeight) {
        // Replaces whatever the previous stageMob left: the dummy and any tracked sentinel or
        // stalker are discarded first.
        this.then(5, () -> this.server(s -> {
            DungeonLayout l = wm(s).getLayout();
            DungeonLayout.Room e = l.spawnRoom;
            var lv = dungeon(s);
            if (this.dummy != null) {
                this.dummy.discard();
                this.dummy = null;
            }
            for (Mob old : wm(s).getTrackedMobs()) {
                if (old instanceof RuneSentinelEntity || old instanceof ShadowStalkerEntity) {
                    old.discard();
                }
            }
            // The new mob is created 3.5 blocks west of the spawn room centre, facing 270, with
            // its AI off and persistence required.
            Mob m = type.get().create(lv);
            m.moveTo(e.cx - 3.5, l.baseY + 1, e.cz + 0.5, 270, 0);
            m.setNoAi(true);
            m.setPersistenceRequired();
            lv.addFreshEntity(m);
            // Registration with the wave manager puts the mob in getTrackedMobs, which withBoss,
            // turnViews and the pinning steps iterate.
            wm(s).trackExtraWaveMob(m);
            face(m, 270);
            look(player(s), lv, m.getX() + camDist, l.baseY + 1 + camHeight, m.getZ() + 0.01,
                    m.getX(), l.baseY + 1.2, m.getZ());
        }));
        this.then(40, () -> {});
    }

    /** Fait viser le mob sur le joueur puis capture une salve de coups. */
    private void attackShots(Class<? extends Mob> type, String prefix, int... delays) {
        // Turns the AI on and aims the mob at the player, then for each delay sets the target
        // again and captures; i numbers the captures from 1 as the script is built.
        this.withBoss(type, (m, lv) -> {
            m.setNoAi(false);
            m.setTarget(player(lv.getServer()));
        });
        int i = 1;
        for (int d : delays) {
            // Each delay is the pause after the retarget step, so captures follow the mob's
            // approach at that spacing (8, 6, 6, 6 ticks for the stalker).
            this.then(d, () -> this.server(s -> {
                for (Mob m : wm(s).getTrackedMobs()) {
                    if (type.isInstance(m)) m.setTarget(player(s));
                }
            }));
            this.shot(prefix + "_" + (i++));
        }
    }

    /**
     * Called each client tick after the game's own tick. It first clears the world-load warning
     * screen, then waits for a loaded world, a player and an integrated server. After a 100-tick
     * warm-up it advances the script at most one step per tick.
     */
    @SubscribeEvent
    public void onTick(ClientTickEvent.Post event) {
        Minecraft mc = this.mc();
        // Passe l'ecran d'avertissement des fonctions experimentales
        if (mc.screen instanceof net.minecraft.client.gui.screens.BackupConfirmScreen bs) {
            // Looks for the button whose label uses the translation key
            // selectWorld.backupJoinSkipButton and presses it, going past the warning without a
            // backup.
            for (var child : bs.children()) {
                if (child instanceof net.minecraft.client.gui.components.Button b
                        && b.getMessage().getContents()
                                instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                        && tc.getKey().equals("selectWorld.backupJoinSkipButton")) {
                    LOG.info("[autoshot] avertissement experimental passe");
                    b.onPress();
                    return;
                }
            }
        }
        // Nothing runs while the client is not in a single-player world; warm-up only starts
        // counting once it is.
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) {
            return;
        }
        if (this.warmupTicks < 100) { // attente de 100 ticks apres le chargement du monde
            this.warmupTicks++;
            return;
        }
        // Past the last step the script has ended; nothing further happens.
        if (this.index >= this.steps.size()) {
            return;
        }
        // Delay countdown: a step with delay 4 makes the next four ticks return here, and the next
        // step runs on the fifth.
        if (this.wait > 0) {
            this.wait--;
            return;
        }
        // While the current step is a gate whose condition is still false, the script stays on it
        // and checks again next tick.
        if (this.index >= 0 && this.index < this.steps.size()
                && this.steps.get(this.index).until() != null
                && !this.steps.get(this.index).until().getAsBoolean()) {
            return;
        }
        // Advances to the next step; index starts at -1, so the first advance reaches step 0.
        this.index++;
        if (this.index >= this.steps.size()) {
            return;
        }
        Step step = this.steps.get(this.index);
        // A gate reached with a false condition is not run; index now points at it, so the check
        // above polls it from the next tick on.
        if (step.until() != null && !step.until().getAsBoolean()) {
            this.wait = 0;
            return;
        }
        // A step that throws is logged with its index, and the script continues with its delay as
        // if it had run.
        try {
            step.action().run();
        } catch (Exception e) {
            LOG.error("[autoshot] erreur etape {}", this.index, e);
        }
        this.wait = step.delay();
        LOG.debug("[autoshot] etape {} joueur {}", this.index, mc.player.position());
    }
}
