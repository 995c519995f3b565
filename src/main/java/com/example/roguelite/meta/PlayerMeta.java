/*
 * Holds one player's coin balance, upgrade levels and unlock flags as plain fields. Outside copy,
 * coins change only through addCoins and spendCoins, which guard the amount. Every other field has
 * a setter that takes any value without a range check. copy gives an independent snapshot, which
 * MetaSavedData uses when storing and handing out records.
 */
package com.example.roguelite.meta;

/**
 * 玩家永久成长数据。
 *
 * 全部字段通过 MetaSavedData 持久化到存档。
 */
public class PlayerMeta {
    private int coins;
    private int coinBonusLevel;
    private int reviveLevel;
    private int startShieldLevel;
    private int startArmorLevel;
    private int startHealthLevel;
    private int startCritLevel;
    private boolean startArtifact;
    private boolean archerUnlocked;
    private boolean chadUnlocked;        // 🎲 Chad 解锁标志
    private int rerollLevel;

    // ===== 金币 =====
    public int getCoins() { return coins; }
    /**
     * Zero or negative amounts are ignored and leave the balance as it was.
     */
    public void addCoins(int amount) { if (amount > 0) coins += amount; }
    /**
     * Returns false and leaves the balance unchanged for a negative amount or a shortfall. With 10
     * coins, spending 15 fails, while spending 10 succeeds and leaves 0. Spending 0 always
     * succeeds.
     */
    public boolean spendCoins(int amount) {
        if (amount < 0 || coins < amount) return false;
        coins -= amount;
        return true;
    }

    // ===== 永久升级与解锁 =====
    public int getCoinBonusLevel() { return coinBonusLevel; }
    public void setCoinBonusLevel(int v) { coinBonusLevel = v; }
    public int getReviveLevel() { return reviveLevel; }
    public void setReviveLevel(int v) { reviveLevel = v; }
    public int getStartShieldLevel() { return startShieldLevel; }
    public void setStartShieldLevel(int v) { startShieldLevel = v; }
    public int getStartArmorLevel() { return startArmorLevel; }
    public void setStartArmorLevel(int v) { startArmorLevel = v; }
    public int getStartHealthLevel() { return startHealthLevel; }
    public void setStartHealthLevel(int v) { startHealthLevel = v; }
    public int getStartCritLevel() { return startCritLevel; }
    public void setStartCritLevel(int v) { startCritLevel = v; }
    public boolean hasStartArtifact() { return startArtifact; }
    public void setStartArtifact(boolean v) { startArtifact = v; }
    public boolean hasArcherUnlocked() { return archerUnlocked; }
    public void setArcherUnlocked(boolean v) { archerUnlocked = v; }
    public boolean hasChadUnlocked() { return chadUnlocked; }
    public int getRerollLevel() { return rerollLevel; }
    public void setRerollLevel(int v) { rerollLevel = v; }
    public void setChadUnlocked(boolean v) { chadUnlocked = v; }

    /**
     * All fields are primitives, so assigning them one by one yields a fully separate object. A
     * new field must be added here as well as to MetaSavedData's load and save, or it is lost on
     * copy or on restart.
     */
    public PlayerMeta copy() {
        PlayerMeta c = new PlayerMeta();
        c.coins = this.coins;
        c.coinBonusLevel = this.coinBonusLevel;
        c.reviveLevel = this.reviveLevel;
        c.startShieldLevel = this.startShieldLevel;
        c.startArmorLevel = this.startArmorLevel;
        c.startHealthLevel = this.startHealthLevel;
        c.startCritLevel = this.startCritLevel;
        c.startArtifact = this.startArtifact;
        c.archerUnlocked = this.archerUnlocked;
        c.chadUnlocked = this.chadUnlocked;
        c.rerollLevel = this.rerollLevel;
        return c;
    }
}
