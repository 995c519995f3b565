package com.example.roguelite.dungeon;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.run.RunStatsTracker;
import com.example.roguelite.util.ModLang;
import com.example.roguelite.wave.WaveManager;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Ouverture d'un coffre au trésor : le gain est tiré dès l'ouverture, puis révélé
 * dans une cinématique d'environ 7 secondes :
 * <ol>
 *   <li>les icônes défilent au-dessus du coffre, de plus en plus lentement,</li>
 *   <li>le titre du gain se décode lettre par lettre,</li>
 *   <li>l'affichage s'arrête sur la récompense, qui est appliquée au joueur
 *   (artefact, bénédiction, pièces, augment ou stat),</li>
 *   <li>l'affichage disparaît en fumée.</li>
 * </ol>
 */
public final class TreasureChests {
    /** Durées de la cinématique, en ticks serveur. */
    private static final int REVEAL_AT = 60;        // arrêt sur le gain
    /**
     * Decoding runs for 40 ticks from here, so the title is fully clear at tick 60, the same tick
     * as REVEAL_AT.
     */
    private static final int DECODE_FROM = 20;      // début du « décryptage » au néon
    /**
     * The win stays on show for 80 ticks after the reveal. The whole show is 140 ticks, about 7
     * seconds at 20 ticks per second.
     */
    private static final int END_AT = 140;          // l'affichage s'envole en fumée

    /** Décor de la phase de spin. */
    private static final Item[] SPIN_ICONS = {
            Items.DIAMOND, Items.GOLDEN_APPLE, Items.NETHER_STAR,
            Items.EXPERIENCE_BOTTLE, Items.EMERALD, Items.IRON_SWORD,
            Items.TOTEM_OF_UNDYING, Items.GOLD_INGOT, Items.ENCHANTED_BOOK,
            Items.FEATHER, Items.SUGAR, Items.RABBIT_FOOT,
            Items.AMETHYST_SHARD, Items.ECHO_SHARD
    };


    private TreasureChests() {
    }

    /** Le gain tiré : son icône, ses deux libellés et son effet sur le joueur. */
    private record Reward(ItemStack icon, String fr, String en, Consumer<ServerPlayer> apply) {
    }

    /** Un coffre en cours d'ouverture. */
    private static final class Opening {
        final ServerLevel level;
        final BlockPos pos;
        final UUID player;
        final Reward reward;
        final String text;
        final ItemEntity display;
        int tick;
        /** Dernier signal affiché (pour ne pas le répéter deux fois de suite). */
        Item lastIcon;

        Opening(ServerLevel level, BlockPos pos, UUID player, Reward reward,
                String text, ItemEntity display) {
            this.level = level;
            this.pos = pos;
            this.player = player;
            this.reward = reward;
            this.text = text;
            this.display = display;
        }
    }

    /**
     * One list shared by every level. tick() advances only the entries whose level matches the one
     * passed in.
     */
    private static final List<Opening> ACTIVE = new ArrayList<>();

    /** Ouvre le coffre posé en {@code pos} : démarre le spectacle de révélation. */
    public static void open(ServerLevel level, BlockPos pos, ServerPlayer player) {
        var wm = WaveManager.get(level);
        // Clamped to at least 1, so the scale is never below 1.04, even when the current floor
        // reads 0.
        int floor = Math.max(1, wm.getCurrentFloor());
        // Coffre de salle des coffres (salle dorée) : un cran au-dessus, souvent
        // un artefact ou un gros lot de stats. On l'identifie à la salle qui
        // contient le coffre.
        DungeonLayout.Room room = wm.getLayout() == null ? null
                : wm.getLayout().roomAt(pos.getX() + 0.5, pos.getZ() + 0.5);
        // With no layout, or a chest outside any room, the chest uses the normal table.
        boolean vault = room != null
                && room.special == SpecialRoom.VAULT;
        // The reward is drawn now but only applied at tick REVEAL_AT. The spin does not change the
        // outcome.
        Reward reward = vault ? rollVault(level.random, player, floor) : roll(level.random, player, floor);
        // Any language code starting with "fr" gets the French label, e.g. "fr_ca". The label is
        // fixed in the opener's language for the whole show.
        boolean fr = player.clientInformation().language().toLowerCase(Locale.ROOT).startsWith("fr");
        String text = fr ? reward.fr() : reward.en();

        // L'affichage flotte au centre du coffre, juste au-dessus de lui.
        ItemEntity display = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0,
                pos.getZ() + 0.5, new ItemStack(SPIN_ICONS[0]));
        display.setNoGravity(true);
        // Nobody can pick up the display, and it never despawns during its 140 ticks. Only step()
        // or clearAll() removes it.
        display.setNeverPickUp();
        display.setUnlimitedLifetime();
        display.setDeltaMovement(0, 0, 0);
        display.setGlowingTag(true);
        display.setCustomNameVisible(true);
        display.setCustomName(scrambled(text, 0));
        display.addTag("roguelite_wave_mob_treasure");
        level.addFreshEntity(display);

        // Coup de départ : craquement du coffre qui s'ouvre + sparkle magique.
        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 1.0f, 0.8f);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.5f, 0.7f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.6f);

        // Only the UUID is kept. At the reveal the player is looked up again, so a player who
        // disconnects is handled and no stale entity is held.
        ACTIVE.add(new Opening(level, pos.immutable(), player.getUUID(), reward, text, display));
        RunStatsTracker.get(player).chests++;
    }

    /** Fait avancer tous les spectacles de ce monde (à appeler chaque tick). */
    public static void tick(ServerLevel level) {
        Iterator<Opening> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Opening o = it.next();
            // Openings from other levels wait untouched until their own level ticks.
            if (o.level != level) continue;
            o.tick++;
            // Removal goes through the iterator, so the list can shrink while it is being
            // iterated.
            if (!step(o)) it.remove();
        }
    }

    /** Supprime tous les spectacles en cours et leurs affichages. */
    public static void clearAll() {
        for (Opening o : ACTIVE) o.display.discard();
        ACTIVE.clear();
    }

    /**
     * Une step de la cinématique. Retourne false quand le spectacle est fini.
     * Phases : spin (les icônes défilent), arrêt + révélation, laisser savourer,
     * puis l'affichage s'envole en fumée.
     */
    private static boolean step(Opening o) {
        ServerLevel level = o.level;
        double cx = o.pos.getX() + 0.5, cy = o.pos.getY(), cz = o.pos.getZ() + 0.5;
        int t = o.tick;
        // L'affichage a disparu : fin du spectacle.
        if (o.display.isRemoved()) return false;

        // Particules : pluie d'étincelles pendant le spin.
        if (t < REVEAL_AT) {
            for (int i = 0; i < 2; i++) {
                double y = cy + 1.0 + level.random.nextDouble() * 6.0;
                level.sendParticles(ParticleTypes.END_ROD,
                        cx + (level.random.nextDouble() - 0.5) * 0.3, y,
                        cz + (level.random.nextDouble() - 0.5) * 0.3,
                        1, 0, 0.05, 0, 0.01);
            }
            if (t % 2 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, cx, cy + 1.2, cz,
                        2, 0.6, 0.3, 0.6, 0.6);
            }
        }

        // Altitude : le signal monte au-dessus du coffre pendant les 30 premiers ticks.
        double lift = Math.min(1.0, t / 30.0);
        o.display.setPos(cx, cy + 1.0 + lift * 0.9, cz);
        // Motion is reset every tick, so the display stays pinned above the chest.
        o.display.setDeltaMovement(0, 0, 0);

        if (t < REVEAL_AT) {
            // SPIN : l'affichage change de signal de plus en plus lentement vers
            // la fin, comme une roue qui ralentit.
            int period = t < 25 ? 2 : t < 45 ? 4 : 7;
            if (t % period == 0) {
                Item next;
                // Redraws until the icon differs from the last one. This ends only because
                // SPIN_ICONS holds more than one distinct item.
                do {
                    next = SPIN_ICONS[level.random.nextInt(SPIN_ICONS.length)];
                } while (next == o.lastIcon);
                o.lastIcon = next;
                o.display.setItem(new ItemStack(next));
                // Pitch climbs with t, from about 0.8 toward 1.8 just before the reveal.
                level.playSound(null, o.pos, SoundEvents.NOTE_BLOCK_HAT.value(),
                        SoundSource.BLOCKS, 0.4f, 0.8f + t / (float) REVEAL_AT);
            }
            // « Décryptage » du titre, en néon : de plus en plus de lettres
            // claires au fil du spin.
            int revealed = t < DECODE_FROM ? 0
                    : (int) (o.text.length() * (t - DECODE_FROM) / 40.0);
            o.display.setCustomName(scrambled(o.text, revealed));
            return true;
        }

        // Runs exactly once, so the reward is applied at most once per opening.
        if (t == REVEAL_AT) {
            // Arrêt sur le vrai gain : icône dorée, titre clair, fanfare.
            o.display.setItem(o.reward.icon().copy());
            o.display.setCustomName(Component.literal(o.text)
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            level.playSound(null, o.pos, SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            level.playSound(null, o.pos, SoundEvents.AMETHYST_CLUSTER_BREAK,
                    SoundSource.BLOCKS, 1.0f, 1.2f);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, cx, cy + 2.0, cz,
                    60, 0.4, 0.6, 0.4, 0.5);
            level.sendParticles(ParticleTypes.FIREWORK, cx, cy + 2.0, cz,
                    25, 0.2, 0.2, 0.2, 0.15);
            // Le gain est appliqué maintenant, si le joueur est encore connecté.
            var server = level.getServer();
            ServerPlayer player = server.getPlayerList().getPlayer(o.player);
            LogUtils.getLogger()
                    .info("[roguelite] Coffre ouvert : '{}' pour {}",
                            o.text, player == null ? "joueur absent" : player.getName().getString());
            // An absent player gets nothing, and the opening carries on only as a display.
            if (player != null) {
                o.reward.apply().accept(player);
                Component msg = Component.translatable("treasure.roguelite.found",
                                player.getName(), Component.literal(o.text).withStyle(ChatFormatting.GOLD))
                        .withStyle(ChatFormatting.YELLOW);
                // In coop, every team member sees the message. Otherwise only the opener sees it.
                List<ServerPlayer> team = CoopManager.isInCoop(player)
                        ? CoopManager.getTeamPlayers(player) : List.of(player);
                for (ServerPlayer p : team) p.sendSystemMessage(msg);
            }
            return true;
        }

        // Ticks 61 to 139 do nothing but hold the display in place.
        if (t >= END_AT) {
            // L'affichage s'envole en fumée.
            level.sendParticles(ParticleTypes.POOF, o.display.getX(), o.display.getY() + 0.3,
                    o.display.getZ(), 10, 0.2, 0.2, 0.2, 0.02);
            o.display.discard();
            return false;
        }
        return true;
    }

    /**
     * Titre partiellement décodé : {@code revealed} premiers caractères nets,
     * le reste en charabia obfusqué (la glyphe change toute seule, c'est le
     * rendu natif « obfuscated »). Quand tout est net, lettres dorées.
     */
    private static Component scrambled(String text, int revealed) {
        // Clamped so substring never goes out of range. Negative values or values past the length
        // are both tolerated.
        revealed = Math.max(0, Math.min(text.length(), revealed));
        MutableComponent c = Component.literal(text.substring(0, revealed))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        if (revealed < text.length()) {
            c.append(Component.literal(text.substring(revealed))
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.OBFUSCATED));
        }
        return c;
    }

    // -- Tirage du gain ----------------------------------------------------------------------

    /** Tire un gain au hasard, modulé par l'étage. */
    private static Reward roll(RandomSource r, ServerPlayer player, int floor) {
        // Example: floor 10 gives a scale of 1.4.
        double scale = 1.0 + floor * 0.04; // les coffres des étages profonds rapportent mieux
        // Bands of 0 to 99: 0-4 artifact, 5-14 blessing, 15-29 coins, 30-54 augment, 55-99 stat.
        // When no artifact is available, 0-4 falls through to the blessing, making it 15%.
        int roll = r.nextInt(100);

        // 5 % d'artefact — rare et précieux, si le joueur ne le possède pas déjà
        // et si sa coop le permet.
        if (roll < 5) {
            ArtifactType artifact = randomArtifact(r, player);
            if (artifact != null) {
                return new Reward(new ItemStack(Items.NETHER_STAR),
                        "Artéfact : " + artifactName("fr_fr", artifact),
                        "Artifact: " + artifactName("en_us", artifact),
                        p -> ArtifactManager.addArtifact(p, artifact));
            }
            // Aucun artefact disponible : on retombe sur la bénédiction.
        }
        if (roll < 15) {
            return new Reward(new ItemStack(Items.TOTEM_OF_UNDYING),
                    "Bénédiction : soin complet + 10 bouclier",
                    "Blessing: full heal + 10 shield",
                    p -> {
                        p.setHealth(p.getMaxHealth());
                        RunPlayerStatsManager.get(p).addMaxShield(10.0);
                    });
        }
        if (roll < 30) {
            // Example: floor 5 gives 25 coins.
            int amount = 15 + floor * 2;
            return new Reward(new ItemStack(Items.GOLD_INGOT, 3),
                    "+" + amount + " pièces permanentes",
                    "+" + amount + " permanent coins",
                    p -> {
                        var data = MetaSavedData.get(p.serverLevel());
                        data.getOrCreate(p.getUUID()).addCoins(amount);
                        // The saved data is marked dirty so the coin gain is written to disk.
                        data.markDirty();
                    });
        }
        if (roll < 55) {
            return new Reward(new ItemStack(Items.EXPERIENCE_BOTTLE),
                    "Niveau supérieur ! Augment au choix",
                    "Level up! Choose an augment",
                    p -> {
                        var wm = WaveManager.get(p.serverLevel());
                        // Aucun augment proposé : bonus de dégâts à la place.
                        if (!wm.offerBonusAugment(p)) {
                            // This fallback scales with the floor, unlike the flat 3.0 fallback in
                            // the vault.
                            RunPlayerStatsManager.get(p).addAttackDamage(1.5 * scale);
                        }
                    });
        }
        return randomStat(r, scale);
    }

    /**
     * Salle des coffres : artefact sous 30, augment ÉPIQUE sous 65, sinon un
     * bonus de stat renforcé.
     */
    private static Reward rollVault(RandomSource r, ServerPlayer player, int floor) {
        // Example: floor 5 gives 1.2 * 2.2 = 2.64.
        double scale = (1.0 + floor * 0.04) * 2.2;
        int roll = r.nextInt(100);

        // Odds are 30% artifact, 35% epic augment and 35% stat. With no artifact available, the
        // epic augment becomes 65%.
        if (roll < 30) {
            ArtifactType artifact = randomArtifact(r, player);
            if (artifact != null) {
                return new Reward(new ItemStack(Items.NETHER_STAR),
                        "Artéfact : " + artifactName("fr_fr", artifact),
                        "Artifact: " + artifactName("en_us", artifact),
                        p -> ArtifactManager.addArtifact(p, artifact));
            }
            // Aucun artefact disponible : on retombe sur l'augment épique.
        }
        if (roll < 65) {
            return new Reward(new ItemStack(Items.ENCHANTED_BOOK),
                    "Augment Épique au choix !",
                    "Epic augment of your choice!",
                    p -> {
                        var wm = WaveManager.get(p.serverLevel());
                        if (!wm.offerBonusAugment(p, AugmentRarity.EPIC)) {
                            RunPlayerStatsManager.get(p).addAttackDamage(3.0);
                        }
                    });
        }
        // Le pire lot des coffres trésor : quelques stats, gonflées à l'étage.
        return randomStat(r, scale);
    }

    /** Un bonus de stat au hasard (le butin « courant » des coffres). */
    private static Reward randomStat(RandomSource r, double scale) {
        // Example: at scale 1.4 the values are damage 2.1, health 6, armor 28, crit 8, attack
        // speed 0.4, speed 11, lifesteal 4, regen 21 and luck 11.
        double ad = round1(1.5 * scale);
        int hp = (int) Math.round(4 * scale);
        int armor = (int) Math.round(20 * scale);
        int crit = (int) Math.round(6 * scale);
        double atkSpd = round1(0.3 * scale);
        int move = (int) Math.round(8 * scale);
        int steal = (int) Math.round(3 * scale);
        int regen = (int) Math.round(15 * scale);
        int luck = (int) Math.round(8 * scale);

        // Each of the nine stats is equally likely. 8 falls to the default branch, which gives
        // luck.
        return switch (r.nextInt(9)) {
            case 0 -> new Reward(new ItemStack(Items.IRON_SWORD),
                    "+" + ad + " Dégâts d'attaque", "+" + ad + " Attack damage",
                    p -> stats(p).addAttackDamage(ad));
            case 1 -> new Reward(new ItemStack(Items.GOLDEN_APPLE),
                    "+" + hp + " PV max", "+" + hp + " Max health",
                    p -> {
                        stats(p).addMaxHealth(hp);
                        // Heals by the same amount, so the added max health is filled rather than
                        // left empty.
                        p.heal(hp);
                    });
            case 2 -> new Reward(new ItemStack(Items.IRON_CHESTPLATE),
                    "+" + armor + " Armure", "+" + armor + " Armor",
                    p -> stats(p).addArmor(armor));
            case 3 -> new Reward(new ItemStack(Items.DIAMOND),
                    "+" + crit + "% Coup critique", "+" + crit + "% Critical chance",
                    p -> stats(p).addCritChance(crit));
            case 4 -> new Reward(new ItemStack(Items.FEATHER),
                    "+" + atkSpd + " Vitesse d'attaque", "+" + atkSpd + " Attack speed",
                    p -> stats(p).addAttackSpeedBonus(atkSpd));
            case 5 -> new Reward(new ItemStack(Items.SUGAR),
                    "+" + move + "% Vitesse", "+" + move + "% Speed",
                    p -> stats(p).addMoveSpeedBonus(move));
            case 6 -> new Reward(new ItemStack(Items.REDSTONE),
                    "+" + steal + "% Vol de vie", "+" + steal + "% Lifesteal",
                    p -> stats(p).addLifestealPercent(steal));
            case 7 -> new Reward(new ItemStack(Items.GLISTERING_MELON_SLICE),
                    "+" + regen + " Régénération", "+" + regen + " Regeneration",
                    p -> stats(p).addRegenHalfHeartsPerMinute(regen));
            default -> new Reward(new ItemStack(Items.RABBIT_FOOT),
                    "+" + luck + " Chance", "+" + luck + " Luck",
                    p -> stats(p).addLuck(luck));
        };
    }

    /** Nom localisé d'un artéfact. */
    private static String artifactName(String lang, ArtifactType type) {
        return ModLang.get(lang, "artifact.roguelite." + type.name().toLowerCase(Locale.ROOT) + ".name",
                type.getDisplayName());
    }

    private static RunPlayerStats stats(ServerPlayer p) {
        return RunPlayerStatsManager.get(p);
    }

    private static double round1(double v) {
        // Rounds to one decimal, e.g. 3.96 becomes 4.0 and 0.42 becomes 0.4.
        return Math.round(v * 10.0) / 10.0;
    }

    /**
     * Un artéfact que le joueur ne possède pas encore — ni un artéfact de
     * coop quand il n'a pas de coop active. Null si aucun n'est disponible.
     */
    private static ArtifactType randomArtifact(RandomSource r, ServerPlayer player) {
        boolean coop = CoopManager.isInCoop(player);
        List<ArtifactType> available = new ArrayList<>();
        for (ArtifactType type : ArtifactType.values()) {
            if (ArtifactManager.hasArtifact(player, type)) continue;
            // Coop-only artifacts are skipped unless the player is currently in a coop.
            if (type.requiresCoop() && !coop) continue;
            available.add(type);
        }
        // Each eligible artifact is equally likely. Null tells the callers to fall back to the
        // next band.
        return available.isEmpty() ? null : available.get(r.nextInt(available.size()));
    }
}
