/*
 * End-to-end tests of what a run leaves in the world's saved data. Each test starts a TestClient
 * on a world folder under the temporary directory, drives it with console lines and stops it. Most
 * tests then start a second TestClient on the same folder to see what survived. Output lines
 * returned by type are matched against chat and screen lines, and server state is read straight
 * from the mod's managers. Each client must be stopped before the next one opens the same folder.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.RunReturnData;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedDataTest {
    /**
     * JUnit makes a fresh folder for each test, so worlds never leak between tests, while both
     * clients of one test share it.
     */
    @TempDir
    Path dir;

    /** A run on floor 1 with the swordsman picked. */
    private static void startRun(TestClient c) {
        c.enterFloor();
        // Every /roguelite_debug_ command in these tests is typed only after an op line.
        c.type("op");
    }

    /** The lone player's lethal hit wipes the team: coins for floor 10 banked, home, recap screen. */
    @Test
    void lostRunPaysCoinsAndOpensRecap() {
        TestClient c = new TestClient(dir.resolve("world"));
        startRun(c);
        // Unlike the jump to 999 below, the 100 waits let floor 10 get built, so the floor reached
        // is 10 and not 9, the 10 in the coin sum below.
        c.type("/roguelite_debug_floor 10", "wait 100");
        c.client.player.kill();
        // In ScreensTest the recap first shows 40 waits after the lethal hit, so 45 leaves a
        // margin of five.
        List<String> end = c.type("wait 45");
        assertTrue(end.contains("[screen] RunEndScreen \"Run over\""), end::toString);
        // The wipe also takes the player out of the dungeon dimension.
        assertFalse(DungeonDimension.is(c.client.player.level()));
        // 5 * 10 + 0.15 * 10 * 10
        assertEquals(List.of("[chat] Coins: 65"), c.type("/roguelite_meta"));
        c.client.stop();
    }

    /** Coins and bought upgrades outlive a restart and shape the next run. */
    @Test
    void coinsAndUpgradesCarryOverARestart() {
        TestClient c = new TestClient(dir.resolve("world"));
        startRun(c);
        // The jump sets the floor reached (998) at once; the lethal hit comes before floor 999 is built.
        c.type("/roguelite_debug_floor 999");
        c.client.player.kill();
        // Shop row 1: coin bonus 100, revive 2000, archer 5000, armor 200, health 500, crit 650, artifact 10000.
        List<String> shop = c.type("wait 45", "/roguelite_shop", "wait 2", "click 152 112", "wait 2", "click 172 112",
                "wait 2", "click 192 112", "wait 2", "click 212 112", "wait 2", "click 232 112", "wait 2",
                "click 252 112", "wait 2", "click 272 112", "wait 2", "/roguelite_meta");
        // The run pays 4990 + 149400.6 = 154390.6, kept as 154390; 18450 is the sum of the seven
        // prices listed above, each bought with one click on shop slots 10 to 16 (x 152 to 272, 9
        // px into each slot, at y 112).
        int coins = 154390 - 18450; // 5 * 998 + 0.15 * 998 * 998, less the upgrades
        // Only the last output line is checked, after all seven purchases.
        assertEquals("[chat] Coins: " + coins, shop.getLast(), shop::toString);
        c.client.stop();

        // Same folder, so this client loads what the first one saved on stop.
        TestClient again = new TestClient(dir.resolve("world"));
        assertEquals(List.of("[chat] Coins: " + coins), again.type("/roguelite_meta"));
        // The archer is unlocked now: its card picks it.
        List<String> run = again.type("/roguelite_start", "wait 60", "click 192 131", "wait 5");
        assertTrue(run.contains("[screen] ArtifactChoiceScreen \"Choose an artifact\""), run::toString);
        assertTrue(RunClassManager.isArcher(again.client.player));
        RunPlayerStats stats = RunPlayerStatsManager.get(again.client.player);
        assertEquals(5.0, stats.getBonusArmor());
        // The -8 and the bought +2 give 20 - 8 + 2 = 14 maximum health, checked just below.
        assertEquals(-8.0 + 2.0, stats.getBonusMaxHealth());
        assertEquals(2.0, stats.getCritChance());
        assertEquals(14.0F, again.client.player.getMaxHealth());
        again.type("op", "/roguelite_debug_floor 10", "wait 100");
        // Revive level 1: the first lethal hit leaves half health; the second downs and loses the run.
        again.client.player.kill();
        // Half of the 14 maximum health.
        assertEquals(7.0F, again.client.player.getHealth());
        again.client.player.kill();
        // Coin bonus level 1: 65 + 10 %.
        assertEquals("[chat] Coins: " + (coins + 72), again.type("wait 45", "/roguelite_meta").getLast());
        again.client.stop();
    }

    /** A restart drops the mobs and items left in the dungeon and keeps an item dropped at home. */
    @Test
    void restartDropsStaleDungeonEntitiesKeepsHomeItems() {
        TestClient c = new TestClient(dir.resolve("world"));
        ServerPlayer p = c.client.player;
        // The drop line that follows throws this diamond out at home, before the run starts.
        p.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        c.type("drop");
        startRun(c);
        ServerLevel dungeon = p.serverLevel();
        p.getInventory().setItem(1, new ItemStack(Items.EMERALD));
        // key 2 selects hotbar index 1, the emerald, so the only item entity in the dungeon is
        // this emerald.
        c.type("key 2", "drop");
        // Checked before the stop, so an empty dungeon after the restart can only come from the
        // restart.
        assertFalse(dungeon.getEntitiesOfClass(Mob.class, null).isEmpty());
        assertEquals(1, dungeon.getEntitiesOfClass(ItemEntity.class, null).size());
        c.client.stop();

        TestClient again = new TestClient(dir.resolve("world"));
        MinecraftServer server = again.client.server;
        // The dimension key taken from the old server finds the same dungeon level on the new one;
        // players are left out of the check.
        assertEquals(List.of(), server.getLevel(dungeon.dimension()).getEntitiesOfClass(Entity.class, null, e -> !(e instanceof Player)));
        // The diamond dropped before the run is the only item at home; the emerald does not turn
        // up here.
        List<ItemEntity> home = server.overworld().getEntitiesOfClass(ItemEntity.class, null);
        assertEquals(1, home.size(), home::toString);
        assertTrue(home.getFirst().getItem().is(Items.DIAMOND));
        again.client.stop();
    }

    /** A player left in the dungeon by a restart mid-run is sent home with the stashed inventory on login. */
    @Test
    void strandedPlayerGoesHomeOnLogin() {
        TestClient c = new TestClient(dir.resolve("world"));
        // The seven diamonds are held before the run and must come back once the player is home.
        c.client.player.getInventory().add(new ItemStack(Items.DIAMOND, 7));
        startRun(c);
        assertTrue(DungeonDimension.is(c.client.player.level()));
        c.client.stop();

        TestClient again = new TestClient(dir.resolve("world"));
        // Logging in after the restart is all it takes to bring the player home.
        assertFalse(DungeonDimension.is(again.client.player.level()));
        assertEquals(7, again.client.player.getInventory().countItem(Items.DIAMOND));
        ServerPlayer p = again.client.player;
        // The return entry is used up once the player is home.
        assertFalse(RunReturnData.get(again.client.server).has(p.getUUID()));
        // A death in a run ends it; the dead player is sent home only on respawn, from the death screen.
        startRun(again);
        // This direct die() call, unlike the kill() hits above, leaves a death screen within one
        // wait.
        p.setHealth(0.0F);
        p.die(p.damageSources().genericKill());
        assertTrue(again.type("wait 1").contains("[screen] DeathScreen \"You Died!\""));
        assertTrue(DungeonDimension.is(p.level()));
        // The respawn line, not the death, moves the player home with the diamonds.
        again.type("respawn", "wait 1");
        assertFalse(DungeonDimension.is(p.level()));
        assertEquals(7, p.getInventory().countItem(Items.DIAMOND));
        // The recap screen of that loss is still queued (static); let it go before the stop.
        again.type("wait 45");
        again.client.stop();
    }
}
