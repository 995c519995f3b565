/*
 * Builds a fixed catalogue of augment offers and draws up to three distinct ones for a player. The
 * draw filters the catalogue by run class, by one-time upgrades already owned, by held artifacts,
 * by co-op status and by a minimum rarity. Each surviving choice is then copied into a temporary
 * list once per unit of its luck-based weight. The roll3 overloads all funnel into the
 * four-argument version, which does the filtering and sampling; getWeight turns a rarity and a
 * luck value into the integer weight. Callers can only read the two static collections, so
 * repeated rolls start from the same catalogue.
 */
package com.example.roguelite.augment;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunClassType;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.coop.CoopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Holder for static augment data and rolling logic; being final with a private constructor, it is
 * used only through its static methods.
 */
public final class AugmentPools {
    /**
     * Private so no instance can be created; every member is static.
     */
    private AugmentPools() {
    }

    /**
     * The whole catalogue that roll3 filters and samples from, built with List.of, so it cannot be
     * modified and rejects null entries. roll3 treats two entries as the same only when their id
     * matches, so ids must stay unique. Entries that share type, value and rarity but have
     * distinct ids, such as the two common +1 AD entries, count as separate choices. That doubles
     * their share of the weighted draw and lets both appear in one offer. The number passed before
     * the rarity is the bonus amount for that type. Some types exist only at certain rarities, so
     * a high minRarity in roll3 removes them entirely.
     */
    private static final List<AugmentChoice> BASE_POOL = List.of(
            new AugmentChoice("ad_1_common", "+1 AD", "Augmente les dégâts de l'épée.", AugmentType.ATTACK_DAMAGE, 1.0, AugmentRarity.COMMON),
            new AugmentChoice("ad_1_common_b", "+1 AD", "Un petit bonus offensif fiable.", AugmentType.ATTACK_DAMAGE, 1.0, AugmentRarity.COMMON),
            new AugmentChoice("armor_15_common", "+15 Armure", "Réduit légèrement les dégâts.", AugmentType.ARMOR, 15.0, AugmentRarity.COMMON),
            new AugmentChoice("hp_2_common", "+2 PV max", "Augmente légèrement la vie maximale.", AugmentType.MAX_HEALTH, 2.0, AugmentRarity.COMMON),
            new AugmentChoice("hp_2_common_b", "+2 PV max", "Un petit bonus défensif.", AugmentType.MAX_HEALTH, 2.0, AugmentRarity.COMMON),
            new AugmentChoice("regen_10_common", "Regen +10", "10 PV par minute.", AugmentType.REGEN, 10.0, AugmentRarity.COMMON),
            new AugmentChoice("regen_10_common_b", "Regen +10", "Une régénération légère mais constante.", AugmentType.REGEN, 10.0, AugmentRarity.COMMON),
            new AugmentChoice("shield_1_common", "Bouclier +5", "5 points de bouclier : encaisse avant les PV, se recharge hors combat.", AugmentType.TEMP_SHIELD, 5.0, AugmentRarity.COMMON),
            new AugmentChoice("shield_1_common_b", "Bouclier +5", "Une couche de protection qui se recharge.", AugmentType.TEMP_SHIELD, 5.0, AugmentRarity.COMMON),
            new AugmentChoice("atkspd_02_common", "Vitesse ATK +0.2", "Attaque légèrement plus vite.", AugmentType.ATTACK_SPEED, 0.2, AugmentRarity.COMMON),
            new AugmentChoice("crit_3_common", "Crit +3%", "Un peu de chance de critique.", AugmentType.CRIT_CHANCE, 3.0, AugmentRarity.COMMON),
            new AugmentChoice("luck_5_common", "Chance +5", "Légère amélioration de la chance.", AugmentType.LUCK, 5.0, AugmentRarity.COMMON),
            new AugmentChoice("lifesteal_1_common", "Vol de vie +1%", "Soigne 1% des dégâts infligés.", AugmentType.LIFESTEAL, 1.0, AugmentRarity.COMMON),
            new AugmentChoice("critdmg_5_common", "Dégâts crit +5%", "Critiques légèrement plus forts.", AugmentType.CRIT_DAMAGE, 5.0, AugmentRarity.COMMON),
            new AugmentChoice("ad_2_uncommon", "+2 AD", "Bonus de dégâts solide.", AugmentType.ATTACK_DAMAGE, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("ad_2_uncommon_b", "+2 AD", "Une bonne hausse de dégâts.", AugmentType.ATTACK_DAMAGE, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("armor_30_uncommon", "+30 Armure", "Réduction de dégâts notable.", AugmentType.ARMOR, 30.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("hp_4_uncommon", "+4 PV max", "Augmente bien la survie.", AugmentType.MAX_HEALTH, 4.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("regen_20_uncommon", "Regen +20", "20 PV par minute.", AugmentType.REGEN, 20.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("regen_20_uncommon_b", "Regen +20", "Régénération plus visible.", AugmentType.REGEN, 20.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("luck_10_uncommon", "Chance +10", "Augments rares plus fréquentes.", AugmentType.LUCK, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("luck_15_uncommon", "Chance +15", "Accès amélioré aux raretés supérieures.", AugmentType.LUCK, 15.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("crit_5_uncommon", "Crit +5%", "Chance correcte de critique.", AugmentType.CRIT_CHANCE, 5.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("atkspd_04_uncommon", "Vitesse ATK +0.4", "Frappe sensiblement plus vite.", AugmentType.ATTACK_SPEED, 0.4, AugmentRarity.UNCOMMON),
            new AugmentChoice("shield_2_uncommon", "Bouclier +10", "10 points de bouclier rechargeable.", AugmentType.TEMP_SHIELD, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("bleed_dmg_1_uncommon", "Dégâts saignement +1", "Augmente les dégâts par stack.", AugmentType.BLEED_DAMAGE, 1.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("lifesteal_2_uncommon", "Vol de vie +2%", "Soigne 2% des dégâts infligés.", AugmentType.LIFESTEAL, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("critdmg_10_uncommon", "Dégâts crit +10%", "Critiques plus percutants.", AugmentType.CRIT_DAMAGE, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("aoe_15_uncommon", "Taille AOE +15%", "Augmente la zone d'effet.", AugmentType.AOE_SIZE, 15.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("fire_sword_rare", "Épée de feu", "20% de chance d'enflammer l'ennemi.", AugmentType.FIRE_SWORD, 20.0, AugmentRarity.RARE),
            new AugmentChoice("fire_dmg_1_rare", "Dégâts de feu +1", "Augmente les dégâts de brûlure.", AugmentType.FIRE_DAMAGE, 1.0, AugmentRarity.RARE),
            new AugmentChoice("fire_dmg_2_rare", "Dégâts de feu +2", "Brûlure plus violente.", AugmentType.FIRE_DAMAGE, 2.0, AugmentRarity.RARE),
            new AugmentChoice("ad_3_rare", "+3 AD", "Dégâts sérieux.", AugmentType.ATTACK_DAMAGE, 3.0, AugmentRarity.RARE),
            new AugmentChoice("armor_50_rare", "+50 Armure", "Un vrai gain défensif.", AugmentType.ARMOR, 50.0, AugmentRarity.RARE),
            new AugmentChoice("hp_6_rare", "+6 PV max", "Bonne réserve de survie.", AugmentType.MAX_HEALTH, 6.0, AugmentRarity.RARE),
            new AugmentChoice("regen_30_rare", "Regen +30", "30 PV par minute.", AugmentType.REGEN, 30.0, AugmentRarity.RARE),
            new AugmentChoice("crit_10_rare", "Crit +10%", "Bonne chance de critique.", AugmentType.CRIT_CHANCE, 10.0, AugmentRarity.RARE),
            new AugmentChoice("atkspd_06_rare", "Vitesse ATK +0.6", "Attaque nettement plus vite.", AugmentType.ATTACK_SPEED, 0.6, AugmentRarity.RARE),
            new AugmentChoice("shield_2_rare", "Bouclier +12", "Protection fiable et rechargeable.", AugmentType.TEMP_SHIELD, 12.0, AugmentRarity.RARE),
            new AugmentChoice("luck_20_rare", "Chance +20", "Beaucoup plus de chance.", AugmentType.LUCK, 20.0, AugmentRarity.RARE),
            new AugmentChoice("explode_kill_rare", "Explosion sur kill", "Les kills explosent.", AugmentType.EXPLODE_ON_KILL, 1.0, AugmentRarity.RARE),
            new AugmentChoice("lifesteal_3_rare", "Vol de vie +3%", "Soigne 3% des dégâts infligés.", AugmentType.LIFESTEAL, 3.0, AugmentRarity.RARE),
            new AugmentChoice("critdmg_15_rare", "Dégâts crit +15%", "Critiques dévastateurs.", AugmentType.CRIT_DAMAGE, 15.0, AugmentRarity.RARE),
            new AugmentChoice("aoe_25_rare", "Taille AOE +25%", "Zone d'effet plus large.", AugmentType.AOE_SIZE, 25.0, AugmentRarity.RARE),
            new AugmentChoice("bleed_sword_epic", "Épée de sang", "20% de chance d'appliquer saignement.", AugmentType.BLEED_SWORD, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("bleed_crit_epic", "Crit saignement", "Si crit, 50% chance de saignement.", AugmentType.BLEED_CRIT, 50.0, AugmentRarity.EPIC),
            new AugmentChoice("fire_crit_epic", "Crit feu", "Si crit, 50% chance de brûlure.", AugmentType.FIRE_CRIT, 50.0, AugmentRarity.EPIC),
            new AugmentChoice("bleed_dmg_2_epic", "Dégâts saignement +2", "Très gros bonus de saignement.", AugmentType.BLEED_DAMAGE, 2.0, AugmentRarity.EPIC),
            new AugmentChoice("bleed_dmg_3_epic", "Dégâts saignement +3", "Les stacks deviennent dangereux.", AugmentType.BLEED_DAMAGE, 3.0, AugmentRarity.EPIC),
            new AugmentChoice("ad_4_epic", "+4 AD", "Excellente puissance.", AugmentType.ATTACK_DAMAGE, 4.0, AugmentRarity.EPIC),
            new AugmentChoice("armor_80_epic", "+80 Armure", "Défense très solide.", AugmentType.ARMOR, 80.0, AugmentRarity.EPIC),
            new AugmentChoice("hp_8_epic", "+8 PV max", "Grosse hausse de vie.", AugmentType.MAX_HEALTH, 8.0, AugmentRarity.EPIC),
            new AugmentChoice("regen_40_epic", "Regen +40", "40 PV par minute.", AugmentType.REGEN, 40.0, AugmentRarity.EPIC),
            new AugmentChoice("crit_15_epic", "Crit +15%", "Critiques fréquents.", AugmentType.CRIT_CHANCE, 15.0, AugmentRarity.EPIC),
            new AugmentChoice("atkspd_08_epic", "Vitesse ATK +0.8", "Rythme de frappe élevé.", AugmentType.ATTACK_SPEED, 0.8, AugmentRarity.EPIC),
            new AugmentChoice("shield_3_epic", "Bouclier +18", "Très bonne protection.", AugmentType.TEMP_SHIELD, 18.0, AugmentRarity.EPIC),
            new AugmentChoice("luck_30_epic", "Chance +30", "Raretés supérieures fréquentes.", AugmentType.LUCK, 30.0, AugmentRarity.EPIC),
            new AugmentChoice("lifesteal_4_epic", "Vol de vie +4%", "Soigne 4% des dégâts infligés.", AugmentType.LIFESTEAL, 4.0, AugmentRarity.EPIC),
            new AugmentChoice("critdmg_20_epic", "Dégâts crit +20%", "Critiques ravageurs.", AugmentType.CRIT_DAMAGE, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("aoe_35_epic", "Taille AOE +35%", "Grande zone d'effet.", AugmentType.AOE_SIZE, 35.0, AugmentRarity.EPIC),
            new AugmentChoice("ad_5_legendary", "+5 AD", "Puissance massive.", AugmentType.ATTACK_DAMAGE, 5.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("ad_6_legendary", "+6 AD", "Très grosse montée de dégâts.", AugmentType.ATTACK_DAMAGE, 6.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("armor_120_legendary", "+120 Armure", "Très grosse défense.", AugmentType.ARMOR, 120.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("hp_10_legendary", "+10 PV max", "Énorme réserve de vie.", AugmentType.MAX_HEALTH, 10.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("regen_60_legendary", "Regen +60", "60 PV par minute.", AugmentType.REGEN, 60.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("atkspd_10_legendary", "Vitesse ATK +1.0", "Rythme de frappe brutal.", AugmentType.ATTACK_SPEED, 1.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("crit_20_legendary", "Crit +20%", "Critiques très fréquents.", AugmentType.CRIT_CHANCE, 20.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("fire_dmg_3_legendary", "Dégâts de feu +3", "Brûlure extrême.", AugmentType.FIRE_DAMAGE, 3.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("bleed_dmg_4_legendary", "Dégâts saignement +4", "Saignement mortel.", AugmentType.BLEED_DAMAGE, 4.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("shield_4_legendary", "Bouclier +25", "Protection très forte.", AugmentType.TEMP_SHIELD, 25.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("luck_40_legendary", "Chance +40", "Chance exceptionnelle.", AugmentType.LUCK, 40.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("lifesteal_5_legendary", "Vol de vie +5%", "Soigne 5% des dégâts infligés.", AugmentType.LIFESTEAL, 5.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("critdmg_30_legendary", "Dégâts crit +30%", "Critiques terrifiants.", AugmentType.CRIT_DAMAGE, 30.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("aoe_50_legendary", "Taille AOE +50%", "Zone d'effet énorme.", AugmentType.AOE_SIZE, 50.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("mythic_luck_50", "Chance +50", "Explosion de chance.", AugmentType.LUCK, 50.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_ad_10", "+10 AD", "Puissance monstrueuse.", AugmentType.ATTACK_DAMAGE, 10.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_regen_80", "Regen +80", "Régénération extrême.", AugmentType.REGEN, 80.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_bleed_5", "Dégâts saignement +5", "Stacks terrifiants.", AugmentType.BLEED_DAMAGE, 5.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_armor_200", "+200 Armure", "Défense impénétrable.", AugmentType.ARMOR, 200.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_hp_16", "+16 PV max", "Réserve de vie monstrueuse.", AugmentType.MAX_HEALTH, 16.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_crit_30", "Crit +30%", "Critiques permanents.", AugmentType.CRIT_CHANCE, 30.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_atkspd_15", "Vitesse ATK +1.5", "Vitesse surhumaine.", AugmentType.ATTACK_SPEED, 1.5, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_shield_6", "Bouclier +40", "Rempart presque indestructible.", AugmentType.TEMP_SHIELD, 40.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_fire_5", "Dégâts de feu +5", "Enfer sur terre.", AugmentType.FIRE_DAMAGE, 5.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_lifesteal_8", "Vol de vie +8%", "Vampirisme absolu.", AugmentType.LIFESTEAL, 8.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_critdmg_50", "Dégâts crit +50%", "Critiques apocalyptiques.", AugmentType.CRIT_DAMAGE, 50.0, AugmentRarity.MYTHIC),
            new AugmentChoice("mythic_aoe_75", "Taille AOE +75%", "Zone d'effet colossale.", AugmentType.AOE_SIZE, 75.0, AugmentRarity.MYTHIC),
            // === ELITE BOUNTY (coins + heal on elite kill) ===
            new AugmentChoice("elite_05_common", "Prime d'elite +0.5%", "+0.5% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 0.5, AugmentRarity.COMMON),
            new AugmentChoice("elite_1_uncommon", "Prime d'elite +1%", "+1% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 1.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("elite_15_rare", "Prime d'elite +1.5%", "+1.5% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 1.5, AugmentRarity.RARE),
            new AugmentChoice("elite_2_epic", "Prime d'elite +2%", "+2% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 2.0, AugmentRarity.EPIC),
            new AugmentChoice("elite_3_legendary", "Prime d'elite +3%", "+3% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 3.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("elite_5_mythic", "Prime d'elite +5%", "+5% d'elites ; chaque elite tue rapporte des pieces et soigne.", AugmentType.ELITE_SPAWN_CHANCE, 5.0, AugmentRarity.MYTHIC),
            // === DODGE CHANCE ===
            new AugmentChoice("dodge_1_common", "Esquive +1%", "Petite chance d'esquiver un coup.", AugmentType.DODGE_CHANCE, 1.0, AugmentRarity.COMMON),
            new AugmentChoice("dodge_2_uncommon", "Esquive +2%", "Chance d'esquive correcte.", AugmentType.DODGE_CHANCE, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("dodge_3_rare", "Esquive +3%", "Bonne chance d'esquive.", AugmentType.DODGE_CHANCE, 3.0, AugmentRarity.RARE),
            new AugmentChoice("dodge_5_epic", "Esquive +5%", "Esquive fréquente.", AugmentType.DODGE_CHANCE, 5.0, AugmentRarity.EPIC),
            new AugmentChoice("dodge_7_legendary", "Esquive +7%", "Esquive impressionnante.", AugmentType.DODGE_CHANCE, 7.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("dodge_10_mythic", "Esquive +10%", "Insaisissable.", AugmentType.DODGE_CHANCE, 10.0, AugmentRarity.MYTHIC),
            // === THORNS (reflect damage) ===
            new AugmentChoice("thorns_3_common", "Épines +3%", "Renvoie un peu de dégâts.", AugmentType.THORNS, 3.0, AugmentRarity.COMMON),
            new AugmentChoice("thorns_5_uncommon", "Épines +5%", "Les ennemis souffrent en te frappant.", AugmentType.THORNS, 5.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("thorns_8_rare", "Épines +8%", "Renvoie des dégâts solides.", AugmentType.THORNS, 8.0, AugmentRarity.RARE),
            new AugmentChoice("thorns_12_epic", "Épines +12%", "Dangereux à attaquer.", AugmentType.THORNS, 12.0, AugmentRarity.EPIC),
            new AugmentChoice("thorns_15_legendary", "Épines +15%", "Les mobs se détruisent eux-mêmes.", AugmentType.THORNS, 15.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("thorns_20_mythic", "Épines +20%", "Mur de souffrance.", AugmentType.THORNS, 20.0, AugmentRarity.MYTHIC),
            // === EXECUTE THRESHOLD ===
            new AugmentChoice("exec_2_uncommon", "Exécution +2%", "Seuil d'exécution élargi.", AugmentType.EXECUTE_THRESHOLD, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("exec_3_rare", "Exécution +3%", "Exécute plus facilement.", AugmentType.EXECUTE_THRESHOLD, 3.0, AugmentRarity.RARE),
            new AugmentChoice("exec_5_epic", "Exécution +5%", "Seuil d'exécution massif.", AugmentType.EXECUTE_THRESHOLD, 5.0, AugmentRarity.EPIC),
            new AugmentChoice("exec_8_legendary", "Exécution +8%", "Quasi la moitié des PV = mort.", AugmentType.EXECUTE_THRESHOLD, 8.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("exec_12_mythic", "Exécution +12%", "Sentence de mort.", AugmentType.EXECUTE_THRESHOLD, 12.0, AugmentRarity.MYTHIC),
            // === CRIT HEAL (instant heal on crit) ===
            new AugmentChoice("critheal_05_rare", "Soin critique +0.5", "Les crits soignent un peu.", AugmentType.CRIT_HEAL, 0.5, AugmentRarity.RARE),
            new AugmentChoice("critheal_1_epic", "Soin critique +1", "Les crits soignent 1 HP.", AugmentType.CRIT_HEAL, 1.0, AugmentRarity.EPIC),
            new AugmentChoice("critheal_2_legendary", "Soin critique +2", "Chaque crit est un soin.", AugmentType.CRIT_HEAL, 2.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("critheal_3_mythic", "Soin critique +3", "Crits vampiriques.", AugmentType.CRIT_HEAL, 3.0, AugmentRarity.MYTHIC),
            // === DAMAGE WHEN LOW HP ===
            new AugmentChoice("lowdmg_1_uncommon", "Rage +1 AD", "+1 AD quand en dessous de 50% PV.", AugmentType.DAMAGE_LOW_HP, 1.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("lowdmg_2_rare", "Rage +2 AD", "+2 AD quand en dessous de 50% PV.", AugmentType.DAMAGE_LOW_HP, 2.0, AugmentRarity.RARE),
            new AugmentChoice("lowdmg_3_epic", "Rage +3 AD", "+3 AD quand en dessous de 50% PV.", AugmentType.DAMAGE_LOW_HP, 3.0, AugmentRarity.EPIC),
            new AugmentChoice("lowdmg_5_legendary", "Rage +5 AD", "+5 AD quand en dessous de 50% PV.", AugmentType.DAMAGE_LOW_HP, 5.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("lowdmg_8_mythic", "Rage +8 AD", "+8 AD dans la zone rouge.", AugmentType.DAMAGE_LOW_HP, 8.0, AugmentRarity.MYTHIC),
            // === MULTISHOT (archery only) ===
            new AugmentChoice("multi_5_uncommon", "Multi-tir +5%", "Petite chance de double flèche.", AugmentType.MULTISHOT, 5.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("multi_10_rare", "Multi-tir +10%", "Chance correcte de double flèche.", AugmentType.MULTISHOT, 10.0, AugmentRarity.RARE),
            new AugmentChoice("multi_15_epic", "Multi-tir +15%", "Flèches fréquemment doublées.", AugmentType.MULTISHOT, 15.0, AugmentRarity.EPIC),
            new AugmentChoice("multi_20_legendary", "Multi-tir +20%", "Pluie de flèches.", AugmentType.MULTISHOT, 20.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("multi_30_mythic", "Multi-tir +30%", "Tempête de flèches.", AugmentType.MULTISHOT, 30.0, AugmentRarity.MYTHIC),
            // === COMBO DAMAGE (consecutive hits) ===
            new AugmentChoice("combo_2_uncommon", "Combo +2%", "+2% dégâts par hit consécutif.", AugmentType.COMBO_DAMAGE, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("combo_3_rare", "Combo +3%", "+3% dégâts par hit consécutif.", AugmentType.COMBO_DAMAGE, 3.0, AugmentRarity.RARE),
            new AugmentChoice("combo_5_epic", "Combo +5%", "+5% dégâts par hit consécutif.", AugmentType.COMBO_DAMAGE, 5.0, AugmentRarity.EPIC),
            new AugmentChoice("combo_7_legendary", "Combo +7%", "+7% dégâts par hit consécutif.", AugmentType.COMBO_DAMAGE, 7.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("combo_10_mythic", "Combo +10%", "Chaque coup est plus dévastateur.", AugmentType.COMBO_DAMAGE, 10.0, AugmentRarity.MYTHIC),
            // === BOW ELEMENTALS ===
            new AugmentChoice("fire_bow_rare", "Arc de feu", "20% de chance d'enflammer l'ennemi.", AugmentType.FIRE_BOW, 20.0, AugmentRarity.RARE),
            new AugmentChoice("bleed_bow_epic", "Arc de sang", "20% de chance d'appliquer saignement.", AugmentType.BLEED_BOW, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("healeff_5_common", "Efficacité soins +5", "Améliore les soins des artéfacts.", AugmentType.HEALING_EFFICIENCY, 5.0, AugmentRarity.COMMON),
            new AugmentChoice("healeff_10_uncommon", "Efficacité soins +10", "Soins d'artéfacts plus efficaces.", AugmentType.HEALING_EFFICIENCY, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("healeff_15_rare", "Efficacité soins +15", "Soins d'artéfacts bien meilleurs.", AugmentType.HEALING_EFFICIENCY, 15.0, AugmentRarity.RARE),
            new AugmentChoice("healeff_20_epic", "Efficacité soins +20", "Soins d'artéfacts puissants.", AugmentType.HEALING_EFFICIENCY, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("healeff_30_legendary", "Efficacité soins +30", "Soins d'artéfacts exceptionnels.", AugmentType.HEALING_EFFICIENCY, 30.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("healeff_50_mythic", "Efficacité soins +50", "Soins d'artéfacts divins.", AugmentType.HEALING_EFFICIENCY, 50.0, AugmentRarity.MYTHIC),
            // === ARMOR PENETRATION (your attacks ignore % of enemy armor) ===
            new AugmentChoice("armorpen_5_uncommon", "Perce-armure +5%", "Ignore 5% de l'armure ennemie.", AugmentType.ARMOR_PENETRATION, 5.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("armorpen_8_rare", "Perce-armure +8%", "Ignore 8% de l'armure ennemie.", AugmentType.ARMOR_PENETRATION, 8.0, AugmentRarity.RARE),
            new AugmentChoice("armorpen_12_epic", "Perce-armure +12%", "Perce l'armure serieusement.", AugmentType.ARMOR_PENETRATION, 12.0, AugmentRarity.EPIC),
            new AugmentChoice("armorpen_18_legendary", "Perce-armure +18%", "L'armure ne sert presque a rien.", AugmentType.ARMOR_PENETRATION, 18.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("armorpen_25_mythic", "Perce-armure +25%", "Destruction d'armure absolue.", AugmentType.ARMOR_PENETRATION, 25.0, AugmentRarity.MYTHIC),
            // === CLEAVE DAMAGE (melee hits nearby enemies) ===
            new AugmentChoice("cleave_15_rare", "Degats de zone +15%", "Frappe les mobs autour de la cible.", AugmentType.CLEAVE_DAMAGE, 15.0, AugmentRarity.RARE),
            new AugmentChoice("cleave_25_epic", "Degats de zone +25%", "Frappe large autour de la cible.", AugmentType.CLEAVE_DAMAGE, 25.0, AugmentRarity.EPIC),
            new AugmentChoice("cleave_35_legendary", "Degats de zone +35%", "Devastation en zone.", AugmentType.CLEAVE_DAMAGE, 35.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("cleave_40_mythic", "Degats de zone +40%", "Chaque coup est un massacre.", AugmentType.CLEAVE_DAMAGE, 40.0, AugmentRarity.MYTHIC),
            // === POISON DAMAGE (DoT) ===
            new AugmentChoice("poison_05_common", "Poison +0.5 DPS", "Les attaques empoisonnent.", AugmentType.POISON_DAMAGE, 0.5, AugmentRarity.COMMON),
            new AugmentChoice("poison_1_uncommon", "Poison +1 DPS", "Poison correcte.", AugmentType.POISON_DAMAGE, 1.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("poison_15_rare", "Poison +1.5 DPS", "Poison solide.", AugmentType.POISON_DAMAGE, 1.5, AugmentRarity.RARE),
            new AugmentChoice("poison_2_epic", "Poison +2 DPS", "Poison violente.", AugmentType.POISON_DAMAGE, 2.0, AugmentRarity.EPIC),
            new AugmentChoice("poison_25_legendary", "Poison +2.5 DPS", "Poison mortelle.", AugmentType.POISON_DAMAGE, 2.5, AugmentRarity.LEGENDARY),
            new AugmentChoice("poison_3_mythic", "Poison +3 DPS", "Venin letal.", AugmentType.POISON_DAMAGE, 3.0, AugmentRarity.MYTHIC),
            // === RAGE GROWTH (attack_damage increases every floor) ===
            new AugmentChoice("ragegrow_05_common", "Rage croissante +0.5%", "+AD par etage termine.", AugmentType.RAGE_GROWTH, 0.5, AugmentRarity.COMMON),
            new AugmentChoice("ragegrow_1_rare", "Rage croissante +1%", "AD grandit etage apres etage.", AugmentType.RAGE_GROWTH, 1.0, AugmentRarity.RARE),
            new AugmentChoice("ragegrow_2_legendary", "Rage croissante +2%", "Puissance exponentielle.", AugmentType.RAGE_GROWTH, 2.0, AugmentRarity.LEGENDARY),
            // === DOUBLE HIT (chance to hit twice per attack) ===
            new AugmentChoice("doublehit_5_rare", "Coup double +5%", "Chance de doubler les degats.", AugmentType.DOUBLE_HIT, 5.0, AugmentRarity.RARE),
            new AugmentChoice("doublehit_8_epic", "Coup double +8%", "Coups doubles frequents.", AugmentType.DOUBLE_HIT, 8.0, AugmentRarity.EPIC),
            new AugmentChoice("doublehit_12_legendary", "Coup double +12%", "Coups doubles tres frequents.", AugmentType.DOUBLE_HIT, 12.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("doublehit_20_mythic", "Coup double +20%", "Un coup sur cinq est double.", AugmentType.DOUBLE_HIT, 20.0, AugmentRarity.MYTHIC),
            // === CRIT ARMOR PENETRATION (crits ignore 100% armor) ===
            new AugmentChoice("critarmorpen_legendary", "Penetration Critique", "Les crits ignorent TOUTE l'armure.", AugmentType.CRIT_ARMOR_PEN, 1.0, AugmentRarity.LEGENDARY),
            // === ARROW BOUNCE (chance for arrows to bounce to another target) ===
            new AugmentChoice("arrowbounce_30_rare", "Fleche rebondissante +30%", "La fleche rebondit sur un autre mob.", AugmentType.ARROW_BOUNCE, 30.0, AugmentRarity.RARE),
            new AugmentChoice("arrowbounce_40_epic", "Fleche rebondissante +40%", "Rebonds frequents.", AugmentType.ARROW_BOUNCE, 40.0, AugmentRarity.EPIC),
            new AugmentChoice("arrowbounce_50_legendary", "Fleche rebondissante +50%", "Une fleche sur deux rebondit.", AugmentType.ARROW_BOUNCE, 50.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("arrowbounce_60_mythic", "Fleche rebondissante +60%", "Ricochet permanent.", AugmentType.ARROW_BOUNCE, 60.0, AugmentRarity.MYTHIC),
            // === CHARGED SHOT (bigger draw = more damage) ===
            new AugmentChoice("chargedshot_10_uncommon", "Tir charge +10%", "Tir charge fait plus mal.", AugmentType.CHARGED_SHOT, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("chargedshot_15_rare", "Tir charge +15%", "Tir charge puissant.", AugmentType.CHARGED_SHOT, 15.0, AugmentRarity.RARE),
            new AugmentChoice("chargedshot_20_epic", "Tir charge +20%", "Tir charge devastateur.", AugmentType.CHARGED_SHOT, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("chargedshot_30_legendary", "Tir charge +30%", "Un seul tir pour regner.", AugmentType.CHARGED_SHOT, 30.0, AugmentRarity.LEGENDARY),
            // === DEADLY MARK (hitting same target 3x = bonus damage) ===
            new AugmentChoice("deadlymark_8_rare", "Marque mortelle +8%", "3 hits = bonus degats.", AugmentType.DEADLY_MARK, 8.0, AugmentRarity.RARE),
            new AugmentChoice("deadlymark_12_epic", "Marque mortelle +12%", "Marque plus puissante.", AugmentType.DEADLY_MARK, 12.0, AugmentRarity.EPIC),
            new AugmentChoice("deadlymark_16_legendary", "Marque mortelle +16%", "La marque fait tres mal.", AugmentType.DEADLY_MARK, 16.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("deadlymark_20_mythic", "Marque mortelle +20%", "Sentence de mort.", AugmentType.DEADLY_MARK, 20.0, AugmentRarity.MYTHIC),
            // === SECOND WIND (regen when below 20% HP) ===
            new AugmentChoice("secondwind_1_rare", "Second souffle +1", "Regen quand < 20% HP.", AugmentType.SECOND_WIND, 1.0, AugmentRarity.RARE),
            new AugmentChoice("secondwind_2_epic", "Second souffle +2", "Forte regen en zone rouge.", AugmentType.SECOND_WIND, 2.0, AugmentRarity.EPIC),
            new AugmentChoice("secondwind_3_legendary", "Second souffle +3", "Survie miraculeuse.", AugmentType.SECOND_WIND, 3.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("secondwind_4_mythic", "Second souffle +4", "Impossible a tuer.", AugmentType.SECOND_WIND, 4.0, AugmentRarity.MYTHIC),
            // === HEAL AURA (co-op only - heals nearby allies) ===
            new AugmentChoice("healaura_2_uncommon", "Aura de soin +2", "Soigne les allies proches.", AugmentType.HEAL_AURA, 2.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("healaura_4_rare", "Aura de soin +4", "Soin d'equipe correct.", AugmentType.HEAL_AURA, 4.0, AugmentRarity.RARE),
            new AugmentChoice("healaura_6_epic", "Aura de soin +6", "Soin d'equipe puissant.", AugmentType.HEAL_AURA, 6.0, AugmentRarity.EPIC),
            new AugmentChoice("healaura_8_legendary", "Aura de soin +8", "Guerisseur supreme.", AugmentType.HEAL_AURA, 8.0, AugmentRarity.LEGENDARY),
            // === FORTIFY (armor increases every floor) ===
            new AugmentChoice("fortify_05_common", "Fortification +0.5", "+armure par etage.", AugmentType.FORTIFY, 0.5, AugmentRarity.COMMON),
            new AugmentChoice("fortify_1_rare", "Fortification +1", "Armure croissante.", AugmentType.FORTIFY, 1.0, AugmentRarity.RARE),
            new AugmentChoice("fortify_2_legendary", "Fortification +2", "Mur de fer.", AugmentType.FORTIFY, 2.0, AugmentRarity.LEGENDARY),
            // === DAMAGE ABSORPTION (% of damage taken becomes golden absorption) ===
            new AugmentChoice("dmgabsorb_5_rare", "Absorption +5%", "5% des degats subis reviennent en PV dores.", AugmentType.DAMAGE_ABSORPTION, 5.0, AugmentRarity.RARE),
            new AugmentChoice("dmgabsorb_8_epic", "Absorption +8%", "8% des degats subis reviennent en PV dores.", AugmentType.DAMAGE_ABSORPTION, 8.0, AugmentRarity.EPIC),
            new AugmentChoice("dmgabsorb_12_legendary", "Absorption +12%", "12% des degats subis reviennent en PV dores.", AugmentType.DAMAGE_ABSORPTION, 12.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("dmgabsorb_15_mythic", "Absorption +15%", "15% des degats subis reviennent en PV dores.", AugmentType.DAMAGE_ABSORPTION, 15.0, AugmentRarity.MYTHIC),
            // === VAMPIRIC CRIT (crits heal) ===
            new AugmentChoice("vampcrit_5_rare", "Vampirisme crit +5%", "Soigne sur les crits.", AugmentType.VAMPIRIC_CRIT, 5.0, AugmentRarity.RARE),
            new AugmentChoice("vampcrit_8_epic", "Vampirisme crit +8%", "Crits vampiriques.", AugmentType.VAMPIRIC_CRIT, 8.0, AugmentRarity.EPIC),
            new AugmentChoice("vampcrit_12_legendary", "Vampirisme crit +12%", "Drainer la vie sur crit.", AugmentType.VAMPIRIC_CRIT, 12.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("vampcrit_15_mythic", "Vampirisme crit +15%", "Seigneur vampire.", AugmentType.VAMPIRIC_CRIT, 15.0, AugmentRarity.MYTHIC),
            // === ELITE DAMAGE (bonus damage vs elites) ===
            new AugmentChoice("elitedmg_10_uncommon", "Tueur d'elite +10%", "Plus de degats aux elites.", AugmentType.ELITE_DAMAGE, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("elitedmg_15_rare", "Tueur d'elite +15%", "Chasseur d'elites.", AugmentType.ELITE_DAMAGE, 15.0, AugmentRarity.RARE),
            new AugmentChoice("elitedmg_20_epic", "Tueur d'elite +20%", "Terreur des elites.", AugmentType.ELITE_DAMAGE, 20.0, AugmentRarity.EPIC),
            new AugmentChoice("elitedmg_30_legendary", "Tueur d'elite +30%", "Les elites tremblent.", AugmentType.ELITE_DAMAGE, 30.0, AugmentRarity.LEGENDARY),
            // === MOMENTUM (kill = ATK SPD + MOVE SPD boost) ===
            new AugmentChoice("momentum_10_rare", "Momentum +10%", "Kill = boost vitesse + ATK SPD.", AugmentType.MOMENTUM, 10.0, AugmentRarity.RARE),
            new AugmentChoice("momentum_15_epic", "Momentum +15%", "Momentum puissant.", AugmentType.MOMENTUM, 15.0, AugmentRarity.EPIC),
            new AugmentChoice("momentum_20_legendary", "Momentum +20%", "Unstoppable apres un kill.", AugmentType.MOMENTUM, 20.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("momentum_25_mythic", "Momentum +25%", "Machine de guerre.", AugmentType.MOMENTUM, 25.0, AugmentRarity.MYTHIC),
            // === MOVE SPEED ===
            new AugmentChoice("movespd_3_common", "Vitesse +3%", "Un peu plus rapide.", AugmentType.MOVE_SPEED, 3.0, AugmentRarity.COMMON),
            new AugmentChoice("movespd_5_uncommon", "Vitesse +5%", "Nettement plus rapide.", AugmentType.MOVE_SPEED, 5.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("movespd_8_rare", "Vitesse +8%", "Rapide comme le vent.", AugmentType.MOVE_SPEED, 8.0, AugmentRarity.RARE),
            new AugmentChoice("movespd_10_epic", "Vitesse +10%", "Eclair sur pattes.", AugmentType.MOVE_SPEED, 10.0, AugmentRarity.EPIC),
            // === DIFFICULTY AUGMENT (high risk, high reward) ===
            new AugmentChoice("diff_10_uncommon", "Defi +10%", "Mobs +10% plus forts, mais +10% de pieces en fin de run.", AugmentType.DIFFICULTY, 10.0, AugmentRarity.UNCOMMON),
            new AugmentChoice("diff_15_rare", "Defi +15%", "Mobs +15% plus forts, mais +15% de pieces en fin de run.", AugmentType.DIFFICULTY, 15.0, AugmentRarity.RARE),
            new AugmentChoice("diff_25_epic", "Defi +25%", "Mobs +25% plus forts, mais +25% de pieces en fin de run.", AugmentType.DIFFICULTY, 25.0, AugmentRarity.EPIC),
            new AugmentChoice("diff_40_legendary", "Defi +40%", "Mobs +40% plus forts, mais +40% de pieces en fin de run.", AugmentType.DIFFICULTY, 40.0, AugmentRarity.LEGENDARY),
            new AugmentChoice("diff_75_mythic", "Defi +75%", "Mobs +75% plus forts, mais +75% de pieces en fin de run.", AugmentType.DIFFICULTY, 75.0, AugmentRarity.MYTHIC)
    );

    // Augments that need a weapon; excluded for weaponless classes
    private static final Set<AugmentType> WEAPON_ONLY = EnumSet.of(
            AugmentType.FIRE_SWORD, AugmentType.BLEED_SWORD,
            AugmentType.FIRE_BOW, AugmentType.BLEED_BOW,
            AugmentType.FIRE_DAMAGE, AugmentType.FIRE_CRIT,
            AugmentType.BLEED_DAMAGE, AugmentType.BLEED_CRIT,
            AugmentType.COMBO_DAMAGE,
            AugmentType.POISON_DAMAGE,
            AugmentType.DEADLY_MARK,
            AugmentType.MULTISHOT,
            AugmentType.ARROW_BOUNCE,
            AugmentType.CLEAVE_DAMAGE,
            AugmentType.CHARGED_SHOT
    );

    /**
     * Hands out the same list instance on every call; because it came from List.of, any attempt by
     * a caller to add or remove entries throws UnsupportedOperationException.
     */
    public static List<AugmentChoice> all() {
        return BASE_POOL;
    }

    /**
     * Rolls with no player, so the player-dependent rules fall back: the class is taken as
     * SWORDSMAN, healing-efficiency, execute-threshold and heal-aura choices are all excluded, and
     * no rarity floor beyond COMMON applies.
     */
    public static List<AugmentChoice> roll3(RandomSource random, RunPlayerStats stats) {
        return roll3(random, stats, null);
    }

    /**
     * Delegates with COMMON as the floor, so only rarities whose declaration position comes before
     * COMMON would be skipped by the ordinal check.
     */
    public static List<AugmentChoice> roll3(RandomSource random, RunPlayerStats stats, ServerPlayer player) {
        return roll3(random, stats, player, AugmentRarity.COMMON);
    }

    /**
     * Returns a new mutable list of at most three choices with distinct ids, in random order.
     * random, stats and minRarity must be non-null because they are dereferenced unconditionally,
     * while player may be null. Fewer than three come back when fewer than three distinct choices
     * survive filtering, or when 500 draws fail to find three distinct ids. The result is empty
     * when nothing survives.
     */
    public static List<AugmentChoice> roll3(RandomSource random, RunPlayerStats stats, ServerPlayer player, AugmentRarity minRarity) {
        // Expanded pool in which each eligible choice appears as many times as its weight. At luck
        // 0 every common entry occupies 90 slots, so this list can hold thousands of references.
        List<AugmentChoice> weighted = new ArrayList<>();
        // Luck is read once and reused for every entry's weight, so all weights in one roll use
        // the same luck value.
        double luck = stats.getLuck();
        // The null check short-circuits, so ArtifactManager is never called with a null player; a
        // null player counts as having no healing artifact.
        boolean hasHealingArtifact = player != null && ArtifactManager.hasAnyHealingArtifact(player);
        // Without a player the class defaults to SWORDSMAN. That keeps the sword-only choices,
        // such as FIRE_SWORD and CLEAVE_DAMAGE, in a player-less roll and drops the archer-only
        // ones.
        RunClassType playerClass = player != null ? RunClassManager.getPlayerClass(player) : RunClassType.SWORDSMAN;
        // Unlocks bow elementals, multishot, arrow bounce and charged shot further down; every
        // other class has them filtered out.
        boolean isArcher = playerClass == RunClassType.ARCHER;
        // Unlocks sword elementals and cleave; any class other than SWORDSMAN loses them.
        boolean isSwordsman = playerClass == RunClassType.SWORDSMAN;
        // Gates HEAL_AURA; a null player is never treated as in co-op.
        boolean isInCoop = player != null && CoopManager.isInCoop(player);
        // CHAD and CACTUS are the two classes for which every type in WEAPON_ONLY is removed
        // before the other rules run.
        boolean noWeapon = playerClass == RunClassType.CHAD || playerClass == RunClassType.CACTUS;
        // CACTUS gets one extra exclusion on top of the weaponless ones: attack-speed choices.
        boolean isCactus = playerClass == RunClassType.CACTUS;

        // Either fire weapon unlocks the shared fire damage and fire crit upgrades; for example,
        // an archer holding only the fire bow still qualifies for FIRE_DAMAGE.
        boolean hasAnyFire = stats.hasFireSword() || stats.hasFireBow();
        // Same idea for bleed: a bleed sword or a bleed bow unlocks BLEED_DAMAGE and BLEED_CRIT.
        boolean hasAnyBleed = stats.hasBleedSword() || stats.hasBleedBow();

        // Walks the catalogue in declaration order. Each rule below skips the entry with continue,
        // so an entry is weighted only if it passes every check.
        for (AugmentChoice choice : BASE_POOL) {
            // Compares declaration positions of the rarity enum, so the rarity floor depends on
            // AugmentRarity listing its constants from lowest to highest. With minRarity RARE,
            // common and uncommon entries drop out only if they are declared before RARE.
            if (choice.rarity().ordinal() < minRarity.ordinal()) continue;
            // For weaponless classes this removes fire, bleed, poison, combo, mark, bow and cleave
            // types in one step, before the class-specific rules below would examine them.
            if (noWeapon && WEAPON_ONLY.contains(choice.type())) continue;
            // Cactus has no ATK SPD
            if (isCactus && choice.type() == AugmentType.ATTACK_SPEED) continue;
            // Weapon-specific: sword types locked to Swordsman, bow types locked to Archer
            if (choice.type() == AugmentType.FIRE_SWORD && (stats.hasFireSword() || !isSwordsman)) continue;
            // The bleed sword is offered only to a swordsman who does not already own it, so it
            // can be taken at most once per run.
            if (choice.type() == AugmentType.BLEED_SWORD && (stats.hasBleedSword() || !isSwordsman)) continue;
            // The fire bow is archer-only and offered until owned, matching the sword rule above.
            if (choice.type() == AugmentType.FIRE_BOW && (stats.hasFireBow() || !isArcher)) continue;
            // The bleed bow follows the same once-only, archer-only rule.
            if (choice.type() == AugmentType.BLEED_BOW && (stats.hasBleedBow() || !isArcher)) continue;
            // Elemental damage upgrades: only show if player has at least one fire/bleed type
            if (choice.type() == AugmentType.FIRE_DAMAGE && !hasAnyFire) continue;
            // Bleed damage upgrades stay hidden until some bleed source exists, since they only
            // scale the bleed effect that BLEED_SWORD or BLEED_BOW grants.
            if (choice.type() == AugmentType.BLEED_DAMAGE && !hasAnyBleed) continue;
            // Elemental crit upgrades: only show if player has fire/bleed AND hasn't picked crit yet
            if (choice.type() == AugmentType.FIRE_CRIT && (!hasAnyFire || stats.hasFireCrit())) continue;
            // The bleed crit needs a bleed source and disappears after the first pick, so it is
            // offered at most once.
            if (choice.type() == AugmentType.BLEED_CRIT && (!hasAnyBleed || stats.hasBleedCrit())) continue;
            // Explode-on-kill is a one-time unlock; once stats report it, the single RARE entry is
            // never offered again.
            if (choice.type() == AugmentType.EXPLODE_ON_KILL && stats.hasExplodeOnKill()) continue;
            // Healing efficiency is offered only while the player holds some healing artifact;
            // with a null player hasHealingArtifact is false, so it is always skipped.
            if (choice.type() == AugmentType.HEALING_EFFICIENCY && !hasHealingArtifact) continue;
            // Execute threshold: only if player has the execution artifact
            if (choice.type() == AugmentType.EXECUTE_THRESHOLD && (player == null || !ArtifactManager.hasArtifact(player, ArtifactType.EXECUTION))) continue;
            // Multishot/ArrowBounce/ChargedShot: only if player is Archer
            if ((choice.type() == AugmentType.MULTISHOT || choice.type() == AugmentType.ARROW_BOUNCE || choice.type() == AugmentType.CHARGED_SHOT) && !isArcher) continue;
            // CleaveDamage: only if player is Swordsman
            if (choice.type() == AugmentType.CLEAVE_DAMAGE && !isSwordsman) continue;
            // CritArmorPen: only ONE copy allowed
            if (choice.type() == AugmentType.CRIT_ARMOR_PEN && stats.hasCritArmorPen()) continue;
            // HEAL_AURA: only if player is in a co-op party
            if (choice.type() == AugmentType.HEAL_AURA && !isInCoop) continue;
            // The Math.max(1, …) guarantees every eligible entry at least one slot, even when
            // getWeight returns 0 for MYTHIC at low luck. Worked example at luck 50 (luckFactor
            // 5): common 30, uncommon 25, rare 30, epic 14, legendary round(6.5)=7, mythic
            // round(2.5)=3. At that luck a single rare entry is as likely as a single common one.
            int weight = Math.max(1, getWeight(choice.rarity(), luck));
            // Adds the same reference weight times, so a uniform index into the list selects each
            // choice with probability weight divided by the list size.
            for (int i = 0; i < weight; i++) weighted.add(choice);
        }

        // Collects the offer; it never holds two entries with the same id.
        List<AugmentChoice> picks = new ArrayList<>();
        // Counts every draw, including rejected duplicates, so the loop is bounded even when three
        // distinct ids cannot be found.
        int safety = 0;
        // Stops at three picks, at 500 draws, or immediately if nothing passed the filters. When
        // only one or two distinct choices are eligible, the loop keeps drawing until the 500-draw
        // limit and then returns what it has.
        while (picks.size() < 3 && safety < 500 && !weighted.isEmpty()) {
            // Incremented before the draw so the cap counts attempts, not successful picks.
            safety++;
            // Uniform index over the expanded list, giving weighted sampling with replacement. A
            // heavily weighted entry can be redrawn many times before a rarer one appears.
            AugmentChoice pick = weighted.get(random.nextInt(weighted.size()));
            // Duplicates are detected by id rather than by reference, so any repeat of an already
            // picked entry is rejected. The scan covers at most two existing picks.
            boolean already = picks.stream().anyMatch(a -> a.id().equals(pick.id()));
            // A rejected draw just moves on to the next iteration without changing the picks, so
            // the only way to fail is by hitting the 500-draw limit.
            if (!already) picks.add(pick);
        }
        // Randomises the display order so that heavier entries, which tend to be drawn first, are
        // not always in the first slot. Collections.shuffle with no Random argument uses its own
        // default source rather than the RandomSource passed in, so seeding random does not fix
        // this order.
        Collections.shuffle(picks);
        // The caller receives a fresh ArrayList that it may modify freely; the catalogue itself is
        // untouched.
        return picks;
    }

    /**
     * Maps a rarity and a luck value to a raw integer weight. Commons and uncommons shrink as luck
     * rises and higher rarities grow, so luck shifts the offer toward rarer choices. The result
     * may be 0 for MYTHIC; roll3 raises it to at least 1.
     */
    private static int getWeight(AugmentRarity rarity, double luck) {
        // Luck is scaled in steps of ten, so luck 25 gives luckFactor 2.5 and every formula below
        // moves by its coefficient times 2.5.
        double luckFactor = luck / 10.0;
        // A switch expression over the enum with no default must cover every constant, so these
        // six cases are the complete set of rarities; adding a rarity means adding a case here.
        return switch (rarity) {
            // Starts at 90 and loses 12 per 10 luck, floored at 10. The floor takes over just
            // above luck 66.7; at luck 70 the raw value is 90 - 84 = 6, which becomes 10.
            case COMMON -> Math.max(10, (int) Math.round(90.0 - luckFactor * 12.0));
            // Starts at 55 and loses 6 per 10 luck, floored at 10. At luck 75 it is exactly 55 -
            // 45 = 10, and higher luck leaves it at 10.
            case UNCOMMON -> Math.max(10, (int) Math.round(55.0 - luckFactor * 6.0));
            // Starts at 10 and gains 4 per 10 luck. The floor of 2 matters only for negative luck;
            // at luck -30 the raw value is 10 - 12 = -2, which becomes 2.
            case RARE -> Math.max(2, (int) Math.round(10.0 + luckFactor * 4.0));
            // Starts at 4 and gains 2 per 10 luck, reaching 14 at luck 50. The floor of 1 applies
            // only when luck falls below about -15.
            case EPIC -> Math.max(1, (int) Math.round(4.0 + luckFactor * 2.0));
            // Starts at 1 and gains 1.1 per 10 luck; at luck 50 the raw 6.5 rounds up to 7 because
            // Math.round rounds halves upward.
            case LEGENDARY -> Math.max(1, (int) Math.round(1.0 + luckFactor * 1.1));
            // Is 0 at luck 0 and grows by 0.5 per 10 luck: luck 10 and 20 both give 1 (0.5 rounds
            // up, 1.0 stays), and luck 30 gives round(1.5) = 2. The floor of 0 lets this return 0,
            // which roll3 lifts to 1.
            case MYTHIC -> Math.max(0, (int) Math.round(luckFactor * 0.5));
        };
    }
}
