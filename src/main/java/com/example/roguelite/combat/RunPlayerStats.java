/*
 * Holds one player's run-long stat modifiers as mutable fields, each raised by an add or unlock
 * method and read back through a getter. Some getters derive a value instead of returning the
 * field: crit and dodge chance are capped, crit damage, area size and difficulty become
 * multipliers, and the execute threshold adds a fixed base. Three timed mechanisms keep tick
 * counters that the caller must advance once per game tick: the temporary shield (absorbShield
 * restarts a regen delay and tickShieldRegen refills it), second wind and momentum. reset returns
 * every field to its initial value so the object can serve a new run.
 */
package com.example.roguelite.combat;

/**
 * Snapshot of a player's persistent, run-long stat boosters.
 */
public class RunPlayerStats {

    // ---- core ----
    private double bonusAttackDamage = 0;
    private double bonusArmor        = 0;
    private double bonusMaxHealth    = 0;
    private double luck              = 0;
    private int    regenHalfHeartsPerMinute = 0;

    // ---- crit ----
    private double critChance       = 0;   // 0..100
    private double critDamageBonus  = 0;   // 0..N → multiplier = 1.5 + bonus/100

    // ---- attack speed ----
    private double attackSpeedBonus = 0;

    // ---- fire sword ----
    private boolean fireSword        = false;
    private double  bonusFireDamage  = 0;
    private boolean fireCrit         = false;

    // ---- bleed sword ----
    private boolean bleedSword        = false;
    private double  bonusBleedDamage  = 0;
    private boolean bleedCrit         = false;

    // ----temporary shield -----
    private double shield         = 0;
    private double maxShield      = 0;
    /**
     * Set to SHIELD_REGEN_DELAY by every absorbShield call, even one that finds no shield, and
     * counted down one step per tickShieldRegen call, but only while the shield is below a
     * positive maximum.
     */
    private int   shieldRegenWait = 0;   // ticks until regen begins after last hit

    /**
     * Counted in tickShieldRegen calls; the 3 s holds only at 20 calls per second, the same rate
     * tickShieldRegen assumes when it divides the per-second refill by 20.
     */
    public static final int    SHIELD_REGEN_DELAY   = 60;   // 3 s
    /**
     * Sets the refill rate to maxShield / 4 per second, never below 1 per second: a max of 20
     * refills at 5 per second (0.25 per tick, full from empty in 80 ticks), while a max of 2 is
     * raised to 1 per second and takes 2 s.
     */
    public static final double SHIELD_REFILL_SECONDS = 4.0; // seconds for full regen

    /**
     * Result of absorbShield; the shield only reaches ABSORBED when the hit is strictly smaller
     * than the remaining shield.
     */
    public enum ShieldHit { NONE, ABSORBED, BROKEN }

    // ---- exploding crit ----
    private boolean explodeOnKill = false;

    // ---- lifesteal ----
    private double lifestealPercent = 0;   // 0..N

    // ---- sword AOE size ----
    private double aoeSizeBonus     = 0;   // 0..N → multiplier = 1 + bonus/100

    // ---- healing efficiency ----
    private double healingEfficiency = 0;  // 0..N

    // ---- bow passives ----
    private boolean fireBow       = false;
    private boolean bleedBow      = false;

    // ---- luck effects ----
    private double eliteSpawnChance = 0;   // 0..N → % chance to spawn elite

    // ---- defensive stats (cap at 30% dodge) ----
    private double dodgeChance     = 0;    // 0..30 cap
    private double thornsPercent   = 0;    // 0..N → % damage reflection
    private double executeThresholdBonus = 0; // 0..N → bonus % HP execute threshold

    // ---- utility / amplifiers ----
    private double critHealAmount  = 0;    // healed on crit
    private double damageLowHpBonus = 0;   // 0..N → % bonus damage at low HP

    // ---------------------------------------------------------------------
    // Core accessors
    // ---------------------------------------------------------------------

    public double getBonusAttackDamage()         { return bonusAttackDamage; }
    /**
     * Every add method here and below accepts any sign and none clamps the stored sum; caps, where
     * there are any, are applied only in the matching getter.
     */
    public void   addAttackDamage(double amount) { bonusAttackDamage += amount; }

    public double getBonusArmor()                { return bonusArmor; }
    public void   addArmor(double amount)        { bonusArmor += amount; }

    public double getBonusMaxHealth()            { return bonusMaxHealth; }
    public void   addMaxHealth(double amount)    { bonusMaxHealth += amount; }

    public double getLuck()                      { return luck; }
    public void   addLuck(double amount)         { luck += amount; }

    public int    getRegenHalfHeartsPerMinute()              { return regenHalfHeartsPerMinute; }
    public void   addRegenHalfHeartsPerMinute(int amount)    { regenHalfHeartsPerMinute += amount; }

    // ---------------------------------------------------------------------
    // Crit accessors — chance is capped at 100%
    // ---------------------------------------------------------------------

    public double getCritChance()                       { return Math.min(critChance, 100.0); }
    /**
     * Can exceed 100 because addCritChance never clamps; getCritChance applies the 100 cap on
     * read, so stacking 70 and 50 stores 120 but rolls at 100.
     */
    public double getRawCritChance()                    { return critChance; }
    public void   addCritChance(double amount)          { critChance += amount; }

    /** Crit multiplier: 1.5 plus the bonus percent. */
    public double getCritDamageMultiplier() {
        // Bonus 0 gives the base 1.5; bonus 25 gives 1.5 + 0.25 = 1.75.
        return 1.5 + (critDamageBonus / 100.0);
    }

    public double getCritDamageBonus()                  { return critDamageBonus; }
    public void   addCritDamageBonus(double amount)     { critDamageBonus += amount; }

    // ---------------------------------------------------------------------
    // Attack speed accessors
    // ---------------------------------------------------------------------

    public double getAttackSpeedBonus()                 { return attackSpeedBonus; }
    public void   addAttackSpeedBonus(double amount)    { attackSpeedBonus += amount; }

    // ---------------------------------------------------------------------
    // Fire sword accessors
    // ---------------------------------------------------------------------

    public boolean hasFireSword()                       { return fireSword; }
    /**
     * Unlock methods only ever set their flag to true; the only place that clears any flag is
     * reset.
     */
    public void    unlockFireSword()                    { this.fireSword = true; }

    public double  getBonusFireDamage()                 { return bonusFireDamage; }
    public void    addFireDamage(double amount)         { bonusFireDamage += amount; }

    public boolean hasFireCrit()                        { return fireCrit; }
    public void    unlockFireCrit()                     { this.fireCrit = true; }

    // ---------------------------------------------------------------------
    // Bleed sword accessors
    // ---------------------------------------------------------------------

    public boolean hasBleedSword()                      { return bleedSword; }
    public void    unlockBleedSword()                   { this.bleedSword = true; }

    public double  getBonusBleedDamage()                { return bonusBleedDamage; }
    public void    addBleedDamage(double amount)        { bonusBleedDamage += amount; }

    public boolean hasBleedCrit()                       { return bleedCrit; }
    public void    unlockBleedCrit()                    { this.bleedCrit = true; }

    // ------Temporary shield----
    public double getShield()    { return shield; }
    public double getMaxShield() { return maxShield; }

    /** Current shield rounded up to whole points. */
    public int getTemporaryShield()     { return (int) Math.ceil(shield); }
    /**
     * Rounds to nearest while getTemporaryShield rounds up, so a shield of 14.2 out of 15 reads as
     * 15 of 15 before regeneration is finished.
     */
    public int getMaxTemporaryShield()  { return (int) Math.round(maxShield); }

    /**
     * Add shield {@code points} to both the current shield and the maximum cap, keeping both
     * non-negative and the shield within the cap.
     */
    public void addMaxShield(double points) {
        // Negative points shrink the cap, which never drops below zero.
        maxShield = Math.max(0, maxShield + points);
        // The current shield gains the same points and is then clamped into [0, maxShield]: shield
        // 3 of 10 plus 5 gives 8 of 15; then adding -12 gives a cap of 3 and max(0, -4) = 0
        // shield.
        shield    = Math.min(maxShield, Math.max(0, shield + points));
    }

    /** Adds five shield points per charge. */
    public void addTemporaryShield(int charges) {
        // Each charge adds 5 to both the cap and the current shield, so 2 charges add 10 to each.
        addMaxShield(charges * 5.0);
    }

    /**
     * Try to absorb up to {@code amount} damage points with the shield.  Returns:
     * <ul>
     *   <li>{@link ShieldHit#NONE}     — no shield active</li>
     *   <li>{@link ShieldHit#ABSORBED} — shield fully absorbed the hit</li>
     *   <li>{@link ShieldHit#BROKEN}   — shield broke</li>
     * </ul>
     */
    public ShieldHit absorbShield(float amount) {
        // Restarted before the checks below, so any hit, even a zero-damage one or one taken with
        // no shield up, pushes regeneration back by the full delay.
        shieldRegenWait = SHIELD_REGEN_DELAY;
        // An empty shield or a non-positive amount leaves the shield untouched.
        if (shield <= 0 || amount <= 0) return ShieldHit.NONE;
        // Strict comparison: damage equal to the shield breaks it. The excess is not reported, so
        // a hit of 8 on a shield of 5 just returns BROKEN with the shield at 0.
        if (amount < shield)   { shield -= amount; return ShieldHit.ABSORBED; }
        else                   { shield = 0;       return ShieldHit.BROKEN;   }
    }

    /** Regenerates shield by one tick's worth after the wait delay. */
    public void tickShieldRegen() {
        // With no cap or a full shield, the method returns before the countdown, so the wait only
        // elapses while there is something to refill.
        if (maxShield <= 0 || shield >= maxShield) return;
        // The call that brings the wait to zero does not refill; refill starts on the next call,
        // so 60 waiting ticks are followed by regeneration on the 61st.
        if (shieldRegenWait > 0) { shieldRegenWait--; return; }
        double perSecond = Math.max(1.0, maxShield / SHIELD_REFILL_SECONDS);
        // Adds one tick's share of the per-second rate and clamps so the shield never passes the
        // cap.
        shield = Math.min(maxShield, shield + perSecond / 20.0);
    }

    // ---------------------------------------------------------------------
    // Exploding crit
    // ---------------------------------------------------------------------

    public boolean hasExplodeOnKill()                    { return explodeOnKill; }
    public void    unlockExplodeOnKill()                 { this.explodeOnKill = true; }

    // ---------------------------------------------------------------------
    // Lifesteal
    // ---------------------------------------------------------------------

    public double getLifestealPercent()                  { return lifestealPercent; }
    public void   addLifestealPercent(double amount)     { lifestealPercent += amount; }

    // ---------------------------------------------------------------------
    // Sword AOE size
    // ---------------------------------------------------------------------

    public double getAoeSizeBonus()                      { return aoeSizeBonus; }
    public void   addAoeSizeBonus(double amount)         { aoeSizeBonus += amount; }
    /**
     * Bonus 30 gives 1.3; bonus 0 gives 1.0.
     */
    public double getAoeMultiplier()                     { return 1.0 + aoeSizeBonus / 100.0; }

    // ---------------------------------------------------------------------
    // Healing efficiency
    // ---------------------------------------------------------------------

    public double getHealingEfficiency()                 { return healingEfficiency; }
    public void   addHealingEfficiency(double amount)    { healingEfficiency += amount; }

    // ---------------------------------------------------------------------
    // Bow passives
    // ---------------------------------------------------------------------

    public boolean hasFireBow()                         { return fireBow; }
    public void    unlockFireBow()                      { this.fireBow = true; }

    public boolean hasBleedBow()                        { return bleedBow; }
    public void    unlockBleedBow()                     { this.bleedBow = true; }

    // ---------------------------------------------------------------------
    // Luck effects (elite spawn chance)
    // ---------------------------------------------------------------------

    public double getEliteSpawnChance()                 { return eliteSpawnChance; }
    public void   addEliteSpawnChance(double amount)    { eliteSpawnChance += amount; }

    // ---------------------------------------------------------------------
    // Defensive stats (capped at 30% dodge)
    // ---------------------------------------------------------------------

    public double getDodgeChance()                      { return Math.min(dodgeChance, 30.0); }

    /** @return raw dodge chance before the cap. */
    public double getRawDodgeChance()                   { return dodgeChance; }

    /**
     * The raw sum keeps growing past 30 while getDodgeChance caps on read: 25 plus 10 stores 35
     * but dodges at 30.
     */
    public void   addDodgeChance(double amount)         { dodgeChance += amount; }

    public double getThornsPercent()                    { return thornsPercent; }
    public void   addThornsPercent(double amount)       { thornsPercent += amount; }

    public double getExecuteThresholdBonus()            { return executeThresholdBonus; }
    public void   addExecuteThresholdBonus(double amount) { executeThresholdBonus += amount; }

    /**
     * @return total execute threshold: base 15% + accumulated bonuses.
     */
    public double getTotalExecuteThreshold() {
        // A bonus of 5 gives a threshold of 20.
        return 15.0 + executeThresholdBonus;
    }

    // ---------------------------------------------------------------------
    // Utility / amplifiers
    // ---------------------------------------------------------------------

    public double getCritHealAmount()                    { return critHealAmount; }
    public void   addCritHealAmount(double amount)       { critHealAmount += amount; }

    public double getDamageLowHpBonus()                  { return damageLowHpBonus; }
    public void   addDamageLowHpBonus(double amount)     { damageLowHpBonus += amount; }

    // ---------------------------------------------------------------------
    // Multishot
    // ---------------------------------------------------------------------

    private double multishotChance = 0; // 0..N → % chance

    public double getMultishotChance()                  { return multishotChance; }
    public void   addMultishotChance(double amount)     { multishotChance += amount; }

    // ---------------------------------------------------------------------
    // Combo damage
    // ---------------------------------------------------------------------

    private double comboDamagePercent = 0; // 0..N

    public double getComboDamagePercent()               { return comboDamagePercent; }
    public void   addComboDamagePercent(double amount)  { comboDamagePercent += amount; }

    // ---------------------------------------------------------------------
    // Armor penetration
    // ---------------------------------------------------------------------

    private double armorPenPercent = 0; // 0..N

    public double getArmorPenPercent()                  { return armorPenPercent; }
    public void   addArmorPenPercent(double amount)     { armorPenPercent += amount; }

    // ---------------------------------------------------------------------
    // Generic amplifiers
    // ---------------------------------------------------------------------

    // Cleave
    private double cleavePercent = 0; // 0..N

    public double getCleavePercent()                    { return cleavePercent; }
    public void   addCleavePercent(double amount)       { cleavePercent += amount; }

    private double poisonDps           = 0;  // poison damage per second
    public double getPoisonDps()               { return poisonDps; }
    public void   addPoisonDps(double amount)  { poisonDps += amount; }

    private double rageGrowthPercent   = 0;
    public double getRageGrowthPercent()                { return rageGrowthPercent; }
    public void   addRageGrowthPercent(double amount)   { rageGrowthPercent += amount; }

    // Double hit: percent chance to hit twice
    private double doubleHitChance     = 0; // 0..N → % chance to hit twice

    public double getDoubleHitChance()                  { return doubleHitChance; }
    public void   addDoubleHitChance(double amount)     { doubleHitChance += amount; }

    // Crit armor pen: unlock flag
    private boolean critArmorPen       = false;

    public boolean hasCritArmorPen()                    { return critArmorPen; }
    public void    unlockCritArmorPen()                 { this.critArmorPen = true; }

    // ---------------------------------------------------------------------
    // Bow amplifiers
    // ---------------------------------------------------------------------

    // Arrow bounce: percent chance for arrow to hit a second mob
    private double arrowBouncePercent  = 0; // 0..N → % chance to hit a 2nd mob

    public double getArrowBouncePercent()               { return arrowBouncePercent; }
    public void   addArrowBouncePercent(double amount)  { arrowBouncePercent += amount; }

    // Charged shot: percent bonus damage
    private double chargedShotBonus    = 0; // 0..N

    public double getChargedShotBonus()                 { return chargedShotBonus; }
    public void   addChargedShotBonus(double amount)    { chargedShotBonus += amount; }

    // Deadly mark: percent bonus damage
    private double deadlyMarkBonus     = 0; // 0..N

    public double getDeadlyMarkBonus()                  { return deadlyMarkBonus; }
    public void   addDeadlyMarkBonus(double amount)     { deadlyMarkBonus += amount; }

    // ---------------------------------------------------------------------
    // Second Wind
    // ---------------------------------------------------------------------

    private double secondWindRegen     = 0;
    private int    secondWindCooldown   = 0;
    private int    secondWindActiveTicks = 0;

    public double getSecondWindRegen()                  { return secondWindRegen; }
    public void   addSecondWindRegen(double amount)     { secondWindRegen += amount; }

    public int getSecondWindCooldown()                 { return secondWindCooldown; }
    public int getSecondWindActiveTicks()              { return secondWindActiveTicks; }

    /**
     * Must be called once per tick; both counters count down on their own, and since activation
     * starts the cooldown far above the active window, the window ends while 1100 cooldown ticks
     * remain.
     */
    public void tickSecondWind() {
        if (secondWindCooldown > 0)     secondWindCooldown--;
        if (secondWindActiveTicks > 0)  secondWindActiveTicks--;
    }

    public void activateSecondWind() {
        // Repeating activation restarts the window at 100 ticks instead of adding to what is left.
        this.secondWindActiveTicks = 100;  // 5 s
        // The cooldown runs from activation, so the 60 s includes the 5 s active window.
        this.secondWindCooldown    = 1200; // 60 s
    }

    public boolean isSecondWindReady() {
        // Ready only once both counters have reached zero, so second wind cannot trigger again
        // while it is still active.
        return secondWindCooldown <= 0 && secondWindActiveTicks <= 0;
    }

    public boolean isSecondWindActive() {
        return secondWindActiveTicks > 0;
    }

    // ---------------------------------------------------------------------
    // Further amplifiers
    // ---------------------------------------------------------------------

    private double healAuraHpPerMin    = 0;  // flat HP healed per minute

    public double getHealAuraHpPerMin()                { return healAuraHpPerMin; }
    public void   addHealAuraHpPerMin(double amount)   { healAuraHpPerMin += amount; }

    private double fortifyPerWave      = 0;  // armor gained per wave
    public double getFortifyPerWave()                  { return fortifyPerWave; }
    public void   addFortifyPerWave(double amount)     { fortifyPerWave += amount; }

    private double damageAbsorptionPercent = 0;
    public double getDamageAbsorptionPercent()             { return damageAbsorptionPercent; }
    public void   addDamageAbsorptionPercent(double amount){ damageAbsorptionPercent += amount; }

    private double vampCritPercent     = 0;  // % crit damage converted to HP
    public double getVampCritPercent()                  { return vampCritPercent; }
    public void   addVampCritPercent(double amount)     { vampCritPercent += amount; }

    private double eliteDamageBonus    = 0;
    public double getEliteDamageBonus()                 { return eliteDamageBonus; }
    public void   addEliteDamageBonus(double amount)    { eliteDamageBonus += amount; }

    // Momentum
    private double momentumBonus       = 0;
    private int    momentumActiveTicks = 0;

    public double getMomentumBonus()                    { return momentumBonus; }
    public void   addMomentumBonus(double amount)       { momentumBonus += amount; }
    public int    getMomentumActiveTicks()               { return momentumActiveTicks; }
    /**
     * Setting rather than adding means re-activation refreshes the 100-tick window instead of
     * stacking it.
     */
    public void   activateMomentum()                    { this.momentumActiveTicks = 100; }
    public boolean isMomentumActive()                    { return momentumActiveTicks > 0; }
    public void   tickMomentum() {
        // Needs one call per tick for the 100-tick window to last 5 s at 20 ticks per second.
        if (momentumActiveTicks > 0) momentumActiveTicks--;
    }

    // Move speed
    private double moveSpeedBonus      = 0;  // +% movement speed
    public double getMoveSpeedBonus()                   { return moveSpeedBonus; }
    public void   addMoveSpeedBonus(double amount)      { moveSpeedBonus += amount; }

    // ---------------------------------------------------------------------
    // Difficulty multiplier
    // ---------------------------------------------------------------------

    private double difficultyBonus     = 0;  // % difficulty, positive or negative
    public double getDifficultyBonus()                   { return difficultyBonus; }
    public void   addDifficultyBonus(double amount)     { difficultyBonus += amount; }

    /**
     * Returns the difficulty multiplier, {@code 1 + bonus/100}.
     */
    public double getDifficultyMultiplier() {
        // A bonus of -20 gives 0.8 and a bonus of 50 gives 1.5.
        return 1.0 + (difficultyBonus / 100.0);
    }

    // ---------------------------------------------------------------------
    // Reset
    // ---------------------------------------------------------------------

    public void reset() {
        // Every field declared in this class is cleared here, including the shield, its regen wait
        // and the second-wind and momentum counters; a new field must also be added here or its
        // value carries into the next run.
        bonusAttackDamage = 0;
        bonusArmor        = 0;
        bonusMaxHealth    = 0;
        luck              = 0;
        regenHalfHeartsPerMinute = 0;
        critChance        = 0;
        critDamageBonus   = 0;
        attackSpeedBonus  = 0;
        fireSword         = false;
        bonusFireDamage   = 0;
        fireCrit          = false;
        bleedSword        = false;
        bonusBleedDamage  = 0;
        bleedCrit         = false;
        shield            = 0;
        maxShield         = 0;
        shieldRegenWait   = 0;
        explodeOnKill     = false;
        lifestealPercent  = 0;
        aoeSizeBonus      = 0;
        healingEfficiency = 0;
        fireBow           = false;
        bleedBow          = false;
        eliteSpawnChance  = 0;
        dodgeChance       = 0;
        thornsPercent     = 0;
        executeThresholdBonus = 0;
        critHealAmount    = 0;
        damageLowHpBonus  = 0;
        multishotChance   = 0;
        comboDamagePercent = 0;
        armorPenPercent   = 0;
        cleavePercent     = 0;
        poisonDps         = 0;
        rageGrowthPercent = 0;
        doubleHitChance   = 0;
        critArmorPen      = false;
        arrowBouncePercent = 0;
        chargedShotBonus  = 0;
        deadlyMarkBonus   = 0;
        secondWindRegen   = 0;
        healAuraHpPerMin  = 0;
        fortifyPerWave    = 0;
        damageAbsorptionPercent = 0;
        vampCritPercent   = 0;
        eliteDamageBonus  = 0;
        momentumBonus     = 0;
        moveSpeedBonus    = 0;
        difficultyBonus   = 0;
        // Zeroing the counters makes isSecondWindReady true and isMomentumActive false at the
        // start of a new run.
        secondWindCooldown = 0;
        secondWindActiveTicks = 0;
        momentumActiveTicks = 0;
    }
}
