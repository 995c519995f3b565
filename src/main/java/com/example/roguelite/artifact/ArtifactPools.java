/*
 * Holds the fixed catalogue of artifact offers and draws a random set of up to three from it for a
 * player. roll3 and hasArtifactsAvailable apply the same filter: they skip types the player
 * already owns according to ArtifactManager, and they skip coop-only types when CoopManager
 * reports the player is not in coop. roll3 builds the candidate list, shuffles it and returns at
 * most three entries; hasArtifactsAvailable answers whether that list would be non-empty. The two
 * filters must stay identical, or the check and the draw will disagree.
 */
package com.example.roguelite.artifact;

import com.example.roguelite.coop.CoopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** Tirage aléatoire du choix de 3 artefacts. */
public final class ArtifactPools {

    /**
     * Immutable catalogue in a fixed order; each entry pairs an id equal to the lowercased enum
     * name with a display name, a description and its ArtifactType. Durations and cooldowns
     * written in descriptions are only text: real cooldowns come from ArtifactType through
     * ArtifactManager.setCooldown, and timers such as 100 ticks for Bouclier Miroir and 1800 ticks
     * for Dernier Rempart are set there. An artifact missing from this list can never be offered
     * by roll3.
     */
    private static final List<ArtifactData> ALL_ARTIFACTS = List.of(
        new ArtifactData("gelure",              "Gelure",
            "Gele auto les ennemis dans 5 blocs pendant 3s (35s CD)",
            ArtifactType.GELURE),
        new ArtifactData("tir_glacon",          "Tir de Glacon",
            "Lance des glacons : 4 degats + gel 2s dans une zone (30s CD)",
            ArtifactType.TIR_GLACON),
        new ArtifactData("ztristana",           "Ztristana",
            "Bond de 10 blocs vers l'avant, explosion a l'atterrissage : 5 degats + recul (45s CD)",
            ArtifactType.ZTRISTANA),
        new ArtifactData("armure_epines",       "Armure d'Epines",
            "Renvoie des degats aux attaquants base sur ton armure",
            ArtifactType.ARMURE_EPINES),
        new ArtifactData("trousse_secours",     "Trousse de Secours",
            "Soigne toi et tes allies de 8 PV instantanement (60s CD)",
            ArtifactType.TROUSSE_SECOURS),
        new ArtifactData("aura_feu",            "Aura de Feu",
            "Inflige des degats de feu passifs aux ennemis proches (synergie epee de feu)",
            ArtifactType.AURA_FEU),
        new ArtifactData("totem_warding",       "Totem de Warding",
            "Pose un totem a tes pieds qui repousse les ennemis pendant 8s (60s CD)",
            ArtifactType.TOTEM_WARDING),
        new ArtifactData("clone_ombre",         "Clone d'Ombre",
            "Cree un leurre temporaire qui attire les mobs pendant 5s (45s CD)",
            ArtifactType.CLONE_OMBRE),
        new ArtifactData("chaine_eclairs",      "Chaine d'Eclairs",
            "Les attaques ont 30% chance de chain-lightning sur 3 mobs proches",
            ArtifactType.CHAINE_ECLAIRS),
        new ArtifactData("siphon_ames",         "Siphon d'Ames",
            "Chaque kill donne un stack, a 10 stacks : explosion massive AoE",
            ArtifactType.SIPHON_AMES),
        new ArtifactData("bouclier_magnetique", "Bouclier Magnetique",
            "Attire les mobs dans 4 blocs et leur inflige des degats continus",
            ArtifactType.BOUCLIER_MAGNETIQUE),
        new ArtifactData("onde_choc",           "Onde de Choc",
            "Frappe le sol : knockback + degats a tous les mobs proches (30s CD)",
            ArtifactType.ONDE_CHOC),
        new ArtifactData("marque_chasseur",     "Marque du Chasseur",
            "Le mob que tu frappes prend +25% degats de toutes sources 3s",
            ArtifactType.MARQUE_CHASSEUR),
        new ArtifactData("lien_vital",          "Lien Vital",
            "15% des degats subis repartis entre tes allies (coop uniquement)",
            ArtifactType.LIEN_VITAL),
        new ArtifactData("rage_berserker",      "Rage Berserker",
            "En dessous de 30% PV : +30% ATK Speed, +20% AD bonus",
            ArtifactType.RAGE_BERSERKER),
        new ArtifactData("resonance_arcane",    "Resonance Arcane",
            "Chaque 5eme attaque declenche une nova d'energie AoE",
            ArtifactType.RESONANCE_ARCANE),
        new ArtifactData("piege_ours",          "Piege a Ours",
            "Pose un piege au sol : gros degats + root 3s au premier mob (40s CD)",
            ArtifactType.PIEGE_OURS),
        new ArtifactData("dash_fantome",        "Dash Fantome",
            "Dash 8 blocs dans ta direction + degats aux mobs traverses (20s CD)",
            ArtifactType.DASH_FANTOME),
        new ArtifactData("aura_givre",          "Aura de Givre",
            "Les mobs dans 3 blocs sont ralentis en permanence",
            ArtifactType.AURA_GIVRE),
        new ArtifactData("execution",           "Execution",
            "Les mobs en dessous de 15% PV meurent instantanement",
            ArtifactType.EXECUTION),
        new ArtifactData("lame_spectrale",      "Lame Spectrale",
            "3 lames tournent autour de toi pendant 8s, infligeant des degats (40s CD)",
            ArtifactType.LAME_SPECTRALE),
        new ArtifactData("bouclier_miroir",     "Bouclier Miroir",
            "Renvoie 100% des degats + immunite pendant 5s (90s CD)",
            ArtifactType.BOUCLIER_MIROIR),
        new ArtifactData("cri_guerre",          "Cri de Guerre",
            "+30% AD et +20% ATK Speed pour 8s (toute l'equipe) (50s CD)",
            ArtifactType.CRI_GUERRE),
        new ArtifactData("pluie_fleches",       "Pluie de Fleches",
            "Fait pleuvoir 20 fleches dans une zone devant toi (35s CD)",
            ArtifactType.PLUIE_FLECHES),
        new ArtifactData("totem_regen",         "Totem de Regen",
            "Pose un totem qui soigne 2 HP/s pendant 15s, rayon 6 blocs (50s CD)",
            ArtifactType.TOTEM_REGEN),
        new ArtifactData("chaine_infernale",    "Chaine Infernale",
            "Le prochain hit met les mobs dans 5 blocs en feu 8s (30s CD)",
            ArtifactType.CHAINE_INFERNALE),
        new ArtifactData("voile_ombre",         "Voile d'Ombre",
            "Invisible 5s, premier hit en sortie x3 degats (40s CD)",
            ArtifactType.VOILE_OMBRE),
        new ArtifactData("coeur_phoenix",       "Coeur de Phoenix",
            "Ressuscite sur place a 30% HP au lieu de tomber (1 fois par run)",
            ArtifactType.COEUR_PHOENIX),
        new ArtifactData("aura_vampirique",     "Aura Vampirique",
            "Tes allies proches (8 blocs) gagnent 50% de ton lifesteal",
            ArtifactType.AURA_VAMPIRIQUE),
        new ArtifactData("instinct_chasseur",   "Instinct du Chasseur",
            "Les mobs <25% HP surbrillance rouge + +15% degats contre eux",
            ArtifactType.INSTINCT_CHASSEUR),
        new ArtifactData("amulette_chance",     "Amulette de Chance",
            "+15 Luck permanent + Mythiques 2x plus frequentes",
            ArtifactType.AMULETTE_CHANCE),
        new ArtifactData("lien_symbiotique",    "Lien Symbiotique",
            "Degats sur allies = stacks, 10 stacks = soin equipe +5 HP",
            ArtifactType.LIEN_SYMBIOTIQUE),
        new ArtifactData("pacte_sanglant",      "Pacte Sanglant",
            "-20% PV max mais +35% AD",
            ArtifactType.PACTE_SANGLANT),
        new ArtifactData("oeil_tempete",        "Oeil de la Tempete",
            "Les mobs frappes par artefacts prennent +20% degats 5s",
            ArtifactType.OEIL_TEMPETE),
        new ArtifactData("gardien_ancestral",   "Gardien Ancestral",
            "Quand ton bouclier est brise, onde de choc (5 degats, 4 blocs)",
            ArtifactType.GARDIEN_ANCESTRAL),
        new ArtifactData("dernier_rempart",     "Dernier Rempart",
            "En dessous de 15% HP, immunite 2s (CD interne 90s)",
            ArtifactType.DERNIER_REMPART)
    );

    private ArtifactPools() {}

    /**
     * Tire jusqu'à 3 artéfacts distincts que le joueur ne possède pas déjà,
     * dans un ordre aléatoire. Les artéfacts réservés à la coop sont exclus
     * hors coop.
     */
    public static List<ArtifactData> roll3(RandomSource random, ServerPlayer player) {
        // A fresh list on each call, so shuffling never touches ALL_ARTIFACTS.
        List<ArtifactData> available = new ArrayList<>();
        // Coop status is read once before the loop rather than for each entry.
        boolean isInCoop = CoopManager.isInCoop(player);
        for (ArtifactData data : ALL_ARTIFACTS) {
            // hasArtifact goes through getOwned, so this also creates an empty owned list for a
            // player who has none.
            if (ArtifactManager.hasArtifact(player, data.type())) continue;
            // Coop-only types are dropped outside coop; in coop they stay eligible.
            if (data.type().requiresCoop() && !isInCoop) continue;
            available.add(data);
        }
        // With three or fewer candidates, all of them are returned in shuffled order: two left
        // gives a two-item list, and none left gives an empty list.
        if (available.size() <= 3) {
            List<ArtifactData> result = new ArrayList<>(available);
            Collections.shuffle(result);
            return result;
        }
        // Shuffling the whole pool and taking the first three yields three distinct entries; with
        // ten candidates, whatever lands at positions 0 to 2 after the shuffle is returned.
        Collections.shuffle(available);
        // subList is a view of available, so it is copied into a new ArrayList to give callers an
        // independent, modifiable list.
        return new ArrayList<>(available.subList(0, 3));
    }

    /** Retourne vrai s'il reste au moins un artéfact non possédé et disponible. */
    public static boolean hasArtifactsAvailable(ServerPlayer player) {
        // Same owned and coop filter as roll3, but it stops at the first match instead of building
        // a list.
        boolean isInCoop = CoopManager.isInCoop(player);
        for (ArtifactData data : ALL_ARTIFACTS) {
            if (ArtifactManager.hasArtifact(player, data.type())) continue;
            if (data.type().requiresCoop() && !isInCoop) continue;
            // The first eligible entry shows that roll3 would return at least one artifact.
            return true;
        }
        // Reached when every entry is either owned or coop-only while the player is outside coop.
        return false;
    }
}
