/*
 * Defines the fixed catalogue of artifacts, each holding a display name, a description, a passive
 * flag and a cooldown in ticks set once by its constructor. The query methods classify an artifact
 * by its identity alone, with hard-coded constants rather than stored data, so a new constant
 * takes no part in healing, AOE scaling or coop checks until it is named in them. A cooldown of 0
 * is used by most passive entries, but the passive flag and the cooldown are stored independently.
 */
package com.example.roguelite.artifact;

public enum ArtifactType {

    /**
     * GELURE is passive yet has a 700-tick cooldown, so a passive flag does not imply a zero
     * cooldown; at the server's 20 ticks per second, 700 ticks is 35 seconds.
     */
    GELURE("Gelure",                "Gele auto les ennemis dans 5 blocs pendant 3s",    true,  700),
    TIR_GLACON("Tir de Glacon",     "Lance des glacons : 4 degats + gel 2s",            false, 600),
    ZTRISTANA("Ztristana",          "Bond de 10 blocs vers l'avant + explosion a l'atterrissage", false, 900),
    ARMURE_EPINES("Armure d'Epines","Renvoie des degats bases sur l'armure max",         true,  0),
    TROUSSE_SECOURS("Trousse de Secours", "Soigne toi et tes allies de 8 PV",           false, 1200),
    /**
     * AURA_FEU and CHAINE_ECLAIRS are passive with a 40-tick cooldown, which is 2 seconds.
     */
    AURA_FEU("Aura de Feu",        "Inflige des degats de feu aux ennemis proches",      true,  40),
    TOTEM_WARDING("Totem de Warding","Pose un totem qui repousse les ennemis 8s",        false, 1200),
    CLONE_OMBRE("Clone d'Ombre",   "Cree un leurre qui attire les mobs 5s",             false, 900),
    CHAINE_ECLAIRS("Chaine d'Eclairs","Les attaques chain-lightning sur 3 mobs",          true,  40),
    SIPHON_AMES("Siphon d'Ames",   "10 kills = explosion massive",                       true,  0),
    BOUCLIER_MAGNETIQUE("Bouclier Magnetique","Attire et blesse les mobs lents proches", true,  0),
    ONDE_CHOC("Onde de Choc",      "Knockback + degats autour de toi",                  false, 600),
    MARQUE_CHASSEUR("Marque du Chasseur","Le mob frappe prend +25% degats 3s",           true,  0),
    LIEN_VITAL("Lien Vital",       "15% des degats subis repartis entre allies",         true,  0),
    RAGE_BERSERKER("Rage Berserker","Sous 30% PV : +30% ATK SPD, +20% AD",            true,  0),
    RESONANCE_ARCANE("Resonance Arcane","Chaque 5eme attaque = nova AOE",          true,  0),
    PIEGE_OURS("Piege a Ours",     "Pose un piege : gros degats + root 3s",              false, 800),
    DASH_FANTOME("Dash Fantome",   "Dash 8 blocs + degats aux mobs traverses",           false, 400),
    AURA_GIVRE("Aura de Givre",    "Les mobs dans 3 blocs sont ralentis en permanence",  true,  0),
    EXECUTION("Execution",         "Les mobs sous 15% PV meurent instantanement",        true,  0),
    LAME_SPECTRALE("Lame Spectrale","3 lames tournent autour de toi 8s",                 false, 800),
    BOUCLIER_MIROIR("Bouclier Miroir","Renvoie 100% des degats + immunite 5s",           false, 1800),
    CRI_GUERRE("Cri de Guerre",    "+30% AD +20% ATK SPD 8s (equipe)",                false, 1000),
    PLUIE_FLECHES("Pluie de Fleches","20 fleches dans une zone devant toi",               false, 700),
    TOTEM_REGEN("Totem de Regen",  "Pose un totem qui soigne 2 HP/s 15s",              false, 1000),
    CHAINE_INFERNALE("Chaine Infernale","Prochain hit = feu AOE 5 blocs 8s",             false, 600),
    VOILE_OMBRE("Voile d'Ombre",   "Invisible 5s, premier hit x3 degats",               false, 800),
    COEUR_PHOENIX("Coeur de Phoenix","Ressuscite sur place a 30% HP (1 fois)",            true,  0),
    AURA_VAMPIRIQUE("Aura Vampirique","Allies proches gagnent 50% de ton lifesteal",     true,  0),
    INSTINCT_CHASSEUR("Instinct du Chasseur","Mobs <25% HP surbrillance + +15% degats",  true,  0),
    AMULETTE_CHANCE("Amulette de Chance","+15 Luck + 2x chance Mythique",                 true,  0),
    LIEN_SYMBIOTIQUE("Lien Symbiotique","Degats allies = stacks, 10 = soin equipe",       true,  0),
    PACTE_SANGLANT("Pacte Sanglant","-20% PV max mais +35% AD",                          true,  0),
    OEIL_TEMPETE("Oeil de la Tempete","Mobs frappes par artefacts +20% degats 5s",       true,  0),
    GARDIEN_ANCESTRAL("Gardien Ancestral","Bouclier brise = onde de choc",               true,  0),
    DERNIER_REMPART("Dernier Rempart","<15% HP = immunite 2s (CD 90s)",                  true,  0),
    DEFI_MORTEL("Defi Mortel",     "Mobs +50% plus forts, +50% coins",                  true,  0);

    private final String displayName;
    private final String description;
    /**
     * Only records the constructor argument; nothing in this enum branches on it.
     */
    private final boolean passive;
    /** Cooldown en ticks. */
    private final int cooldownTicks;

    /**
     * Stores the arguments as given, with no range check on the cooldown; the display name and
     * description are the French text shown to players.
     */
    ArtifactType(String displayName, String description, boolean passive, int cooldownTicks) {
        this.displayName   = displayName;
        this.description   = description;
        this.passive       = passive;
        this.cooldownTicks = cooldownTicks;
    }

    public String getDisplayName()    { return displayName; }
    public String getDescription()    { return description; }
    public boolean isPassive()        { return passive; }
    /**
     * Value is in server ticks, so TROUSSE_SECOURS at 1200 is 60 seconds.
     */
    public int     getCooldownTicks() { return cooldownTicks; }

    /** True si l'artefact soigne. */
    public boolean canHeal() {
        // Identity comparison against exactly two constants; every other artifact returns false,
        // even if its effect restores health through other code.
        return this == TROUSSE_SECOURS || this == TOTEM_REGEN;
    }

    /** True si l'artefact a des effets AOE qui scalent avec aoeMultiplier. */
    public boolean scalesWithAoe() {
        // Thirteen constants scale with the AOE multiplier; any constant not listed, including one
        // added later, falls to the default and returns false.
        return switch (this) {
            case GELURE, TIR_GLACON, AURA_FEU, SIPHON_AMES, BOUCLIER_MAGNETIQUE,
                 ONDE_CHOC, RESONANCE_ARCANE, AURA_GIVRE, CHAINE_ECLAIRS,
                 LAME_SPECTRALE, PLUIE_FLECHES, CHAINE_INFERNALE, ZTRISTANA -> true;
            default -> false;
        };
    }

    /** True si l'artefact nécessite un partenaire en coop. */
    public boolean requiresCoop() {
        // Only LIEN_VITAL returns true.
        return this == LIEN_VITAL;
    }

    /** True si l'artefact doit avoir été acheté de façon permanente (aucun pour l'instant). */
    public boolean requiresPermaPurchase() {
        // Returns false for every constant, so no artifact is gated by this check.
        return false;
    }
}
