/*
 * Keeps, per player UUID, the augment card list that was offered and still awaits an answer, and
 * turns a chosen card into a change to that player's run stats. offer stores a list, pick
 * validates an index, applies the card through apply and then drops the pending entry, while clear
 * and clearAll drop entries without applying anything. The pending map is a static HashMap shared
 * by every caller and exists only in memory.
 */
package com.example.roguelite.augment;

import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * État des cartes d'amélioration offertes par joueur (attendant une réponse).
 * En mémoire uniquement : un redémarrage efface les choix en attente.
 */
public final class AugmentManager {

    /**
     * Holds at most one pending list per player UUID; a player with no entry has nothing to
     * choose.
     */
    private static final Map<UUID, List<AugmentChoice>> PENDING = new HashMap<>();

    private AugmentManager() {}

    /** Présente un nouveau palier de cartes à ce joueur (remplace d'éventuelles cartes en attente). */
    public static void offer(ServerPlayer player, List<AugmentChoice> choices) {
        // put overwrites any earlier list for the same UUID, so an unanswered tier is discarded
        // without any of its cards being applied.
        PENDING.put(player.getUUID(), choices);
    }

    public static boolean hasPendingChoice(ServerPlayer player) {
        return PENDING.containsKey(player.getUUID());
    }

    public static List<AugmentChoice> getPending(ServerPlayer player) {
        // Returns null when the player has no pending offer, so callers must check
        // hasPendingChoice or handle null.
        return PENDING.get(player.getUUID());
    }

    /** Applique la carte choisie à l'index donné et clôt le choix. Retourne vrai si l'index était valide. */
    public static boolean pick(ServerPlayer player, int index) {
        List<AugmentChoice> choices = PENDING.get(player.getUUID());
        // Rejects a missing offer or an out-of-range index without changing anything; with 3
        // cards, indexes 0 to 2 pass and index 3 returns false while the offer stays pending for
        // another try.
        if (choices == null || index < 0 || index >= choices.size()) return false;
        apply(player, choices.get(index));
        // The entry is removed only after apply returns, so if apply throws, the offer is still
        // pending.
        PENDING.remove(player.getUUID());
        return true;
    }

    /** Applique une carte aux stats de run du joueur. */
    public static void apply(ServerPlayer player, AugmentChoice choice) {
        // apply never reads or changes the pending map, so it can also grant a card that was never
        // offered.
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        switch (choice.type()) {
            case ATTACK_DAMAGE -> stats.addAttackDamage(choice.value());
            case ARMOR -> stats.addArmor(choice.value());
            case MAX_HEALTH -> stats.addMaxHealth(choice.value());
            case LUCK -> stats.addLuck(choice.value());
            // The value is truncated to an int for regeneration, so a value of 2.9 adds 2
            // half-hearts per minute.
            case REGEN -> stats.addRegenHalfHeartsPerMinute((int) choice.value());
            case CRIT_CHANCE -> stats.addCritChance(choice.value());
            case CRIT_DAMAGE -> stats.addCritDamageBonus(choice.value());
            case ATTACK_SPEED -> stats.addAttackSpeedBonus(choice.value());
            case TEMP_SHIELD -> stats.addMaxShield(choice.value());
            // Unlock cards ignore the card's value; applying the same one twice just calls the
            // unlock again.
            case EXPLODE_ON_KILL -> stats.unlockExplodeOnKill();
            case FIRE_SWORD -> stats.unlockFireSword();
            case FIRE_DAMAGE -> stats.addFireDamage(choice.value());
            case FIRE_CRIT -> stats.unlockFireCrit();
            case BLEED_SWORD -> stats.unlockBleedSword();
            case BLEED_DAMAGE -> stats.addBleedDamage(choice.value());
            case BLEED_CRIT -> stats.unlockBleedCrit();
            case LIFESTEAL -> stats.addLifestealPercent(choice.value());
            case AOE_SIZE -> stats.addAoeSizeBonus(choice.value());
            case HEALING_EFFICIENCY -> stats.addHealingEfficiency(choice.value());
            case FIRE_BOW -> stats.unlockFireBow();
            case BLEED_BOW -> stats.unlockBleedBow();
            case ELITE_SPAWN_CHANCE -> stats.addEliteSpawnChance(choice.value());
            case DODGE_CHANCE -> stats.addDodgeChance(choice.value());
            case THORNS -> stats.addThornsPercent(choice.value());
            case EXECUTE_THRESHOLD -> stats.addExecuteThresholdBonus(choice.value());
            case CRIT_HEAL -> stats.addCritHealAmount(choice.value());
            case DAMAGE_LOW_HP -> stats.addDamageLowHpBonus(choice.value());
            case MULTISHOT -> stats.addMultishotChance(choice.value());
            case COMBO_DAMAGE -> stats.addComboDamagePercent(choice.value());
            case ARMOR_PENETRATION -> stats.addArmorPenPercent(choice.value());
            case CLEAVE_DAMAGE -> stats.addCleavePercent(choice.value());
            case POISON_DAMAGE -> stats.addPoisonDps(choice.value());
            case RAGE_GROWTH -> stats.addRageGrowthPercent(choice.value());
            case DOUBLE_HIT -> stats.addDoubleHitChance(choice.value());
            case CRIT_ARMOR_PEN -> stats.unlockCritArmorPen();
            case ARROW_BOUNCE -> stats.addArrowBouncePercent(choice.value());
            case CHARGED_SHOT -> stats.addChargedShotBonus(choice.value());
            case DEADLY_MARK -> stats.addDeadlyMarkBonus(choice.value());
            case SECOND_WIND -> stats.addSecondWindRegen(choice.value());
            case HEAL_AURA -> stats.addHealAuraHpPerMin(choice.value());
            case FORTIFY -> stats.addFortifyPerWave(choice.value());
            case DAMAGE_ABSORPTION -> stats.addDamageAbsorptionPercent(choice.value());
            case VAMPIRIC_CRIT -> stats.addVampCritPercent(choice.value());
            case ELITE_DAMAGE -> stats.addEliteDamageBonus(choice.value());
            case MOMENTUM -> stats.addMomentumBonus(choice.value());
            case MOVE_SPEED -> stats.addMoveSpeedBonus(choice.value());
            case DIFFICULTY -> stats.addDifficultyBonus(choice.value());
            // Any type not listed here is accepted and changes nothing.
            default -> {
            }
        }
    }

    public static void clear(ServerPlayer player) {
        PENDING.remove(player.getUUID());
    }

    public static void clearAll(Iterable<ServerPlayer> players) {
        // Only the players passed in are cleared; entries for anyone else stay in the map.
        for (ServerPlayer player : players) clear(player);
    }
}
