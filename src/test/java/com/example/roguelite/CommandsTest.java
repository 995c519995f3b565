/*
 * Exercises the mod's chat commands on a fresh temporary world per test, checking both the printed
 * feedback and the managers' state. TestClient.type takes scripted lines: slash commands plus
 * words such as join, as, op, wait and key. It returns the captured output, tagged [chat], [chat
 * Name], [screen], [title] or [subtitle]. console runs a command from a source with no entity at a
 * chosen permission level. After each test the client is stopped and the coop, artifact and
 * augment managers are reset through their static calls before the next test runs.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.augment.AugmentManager;
import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.combat.RunPlayerStats;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.wave.WaveManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat commands: each success and each refusal, read from the printed feedback and the mod's state. */
class CommandsTest {
    @TempDir
    Path dir;
    /**
     * Set anew in start for every test; the local player appears as Player in feedback.
     */
    TestClient c;
    ServerPlayer player;
    MinecraftServer server;

    @BeforeEach
    void start() {
        // Each test gets its own world under the JUnit temp directory.
        c = new TestClient(dir.resolve("world"));
        player = c.client.player;
        server = c.client.server;
    }

    @AfterEach
    void stop() {
        // The manager resets run after the client stops and use the player captured in start.
        c.client.stop();
        CoopManager.clearAll();
        ArtifactManager.resetAll(player);
        AugmentManager.clear(player);
    }

    private WaveManager manager() {
        // Reads the WaveManager of the dungeon level, the level /roguelite_start moves the player
        // into.
        return WaveManager.get(DungeonDimension.get(server));
    }

    /** Runs a command from a source with no entity (a console), returning its feedback. */
    private List<String> console(int permission, String command) {
        // Feedback lines are gathered into out and turned into plain strings.
        List<Component> out = new ArrayList<>();
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(server, server.overworld(), null, permission, out::add), command);
        return out.stream().map(Component::getString).toList();
    }

    private void enterFloor() {
        c.enterFloor();
        // Guards that entering the floor left no class choice pending, so the test continues
        // inside a running wave.
        assertFalse(manager().isWaitingForClassChoice());
    }

    @Test
    void startAndStop() {
        // Even permission 4 is refused, so the check is on the source being a player, not on its
        // permission.
        assertEquals(List.of("Only a player can use this command."), console(4, "roguelite_start"));
        assertFalse(manager().isActive());
        // Starting moves the player into the dungeon level, checked by identity.
        assertTrue(c.type("/roguelite_start").contains("[chat] Run started!"));
        assertTrue(manager().isActive());
        assertSame(DungeonDimension.get(server), player.serverLevel());
        // Anyone may stop the run: here a console without any permission.
        assertEquals(List.of("Run stopped."), console(0, "roguelite_stop"));
        assertFalse(manager().isActive());
        // Stopping returns the player to the overworld.
        assertSame(server.overworld(), player.serverLevel());
    }

    @Test
    void playerOnlyCommandsIgnoreAConsole() {
        // Bob joins and a run starts, so the commands below would have a run and a second player
        // to act on.
        c.type("join Bob", "/roguelite_start");
        for (String cmd : List.of("roguelite_coop Bob", "roguelite_coop_leave", "roguelite_shop", "roguelite_meta",
                "roguelite_pick 1", "roguelite_augment hp_10_legendary", "roguelite_artifact amulette_chance",
                "roguelite_augment_choice", "roguelite_artifact_choice", "roguelite_give_starters")) {
            // Unlike roguelite_start, these print nothing at all from a console.
            assertEquals(List.of(), console(4, cmd), cmd);
        }
        // No screen whose name starts with A opens within 40 ticks, so neither console choice
        // command offered anything; the augment and artifact screens both start with that letter.
        assertTrue(c.type("wait 40").stream().noneMatch(l -> l.startsWith("[screen] A")));
        // The console coop command did not link Bob either.
        assertFalse(CoopManager.isInCoop(server.getPlayerList().getPlayerByName("Bob")));
    }

    @Test
    void suggestionsNameWhatTheCommandsAccept() throws Exception {
        var dispatcher = server.getCommands().getDispatcher();
        // Before op, the room argument suggests nothing.
        assertTrue(dispatcher.getCompletionSuggestions("roguelite_debug_room ", player.createCommandSourceStack()).get().isEmpty());
        c.type("op");
        CommandSourceStack op = player.createCommandSourceStack();
        List<String> rooms = new ArrayList<>();
        for (SpecialRoom r : SpecialRoom.values()) rooms.add(r.key());
        // Both sides are sorted, so only the set of room keys matters, not their order.
        assertEquals(rooms.stream().sorted().toList(),
                dispatcher.getCompletionSuggestions("roguelite_debug_room ", op).get().getList().stream().sorted().toList());
        // The only rarity suggestion starting with le is legendary.
        assertEquals(List.of("legendary"), dispatcher.getCompletionSuggestions("roguelite_augment_choice le", op).get().getList());
    }

    @Test
    void coopLinkAndLeave() {
        c.type("join Bob", "join Carl");
        ServerPlayer bob = server.getPlayerList().getPlayerByName("Bob");
        // Each refusal is checked before any coop exists.
        assertEquals(List.of("[chat] You are not in a coop."), c.type("/roguelite_coop_leave"));
        assertEquals(List.of("[chat] You cannot team up with yourself."), c.type("/roguelite_coop Player"));
        assertEquals(List.of("[chat] Player not found."), c.type("/roguelite_coop Nobody"));
        // Both players get a message; the other's is tagged with their name.
        assertEquals(List.of("[chat] You are now teamed up with Bob.", "[chat Bob] You are now teamed up with Player."),
                c.type("/roguelite_coop Bob"));
        assertSame(bob, CoopManager.getMate(player));
        // Once linked, neither a member nor an outsider can link to a member.
        assertEquals(List.of("[chat] You are already in a coop."), c.type("/roguelite_coop Carl"));
        assertEquals(List.of("[chat Carl] That player is already in a coop."), c.type("as Carl /roguelite_coop Bob"));
        // Either member may disband; Bob's message is printed before the local player's.
        assertEquals(List.of("[chat Bob] The coop has been disbanded.", "[chat] The coop has been disbanded."),
                c.type("as Bob /roguelite_coop_leave"));
        assertFalse(CoopManager.isInCoop(player));
    }

    @Test
    void coinsAndShop() throws ReflectiveOperationException {
        // Coins are set directly in the overworld's MetaSavedData, without going through any
        // command.
        MetaSavedData.get(server.overworld()).getOrCreate(player.getUUID()).addCoins(42);
        assertEquals(List.of("[chat] Coins: 42"), c.type("/roguelite_meta"));
        // The shop screen opens one tick after the command, hence the wait.
        assertTrue(c.type("/roguelite_shop", "wait 1").contains("[screen] PermanentShopScreen \"Permanent shop\""));
        // Reads the screen's private coins field by reflection to check that it shows the 42
        // coins.
        var coins = Minecraft.getInstance().screen.getClass().getDeclaredField("coins");
        coins.setAccessible(true);
        assertEquals(42, coins.get(Minecraft.getInstance().screen));
    }

    @Test
    void pickOnlyDuringTheAugmentPhase() {
        // Before any run, nothing is pending.
        assertEquals(List.of("[chat] No augment choice pending."), c.type("/roguelite_pick 1"));
        enterFloor();
        // A bonus offer is not the end-of-floor phase: chat picks refuse it and it stays pending.
        c.type("op", "/roguelite_augment_choice");
        assertEquals(List.of("[chat] No augment choice pending."), c.type("/roguelite_pick 1"));
        assertTrue(AugmentManager.hasPendingChoice(player));
        // After 30 ticks the bonus offer's screen is up, and key 1 then picks a card through that
        // screen, which clears the offer.
        c.type("wait 30");
        TestClient.look();
        c.type("key 1", "wait 1");
        assertFalse(AugmentManager.hasPendingChoice(player));
        // Clearing the wave leads to the end-of-floor augment phase within 5 ticks.
        c.type("/roguelite_debug_clear", "wait 5");
        assertTrue(manager().isWaitingForAugmentChoice());
        // Picking the third card ends the phase, clears the pending choice and opens the portal.
        assertTrue(c.type("/roguelite_pick 3").contains("[chat] The portal to the next floor is open!"));
        assertFalse(AugmentManager.hasPendingChoice(player));
        assertTrue(manager().isPortalOpen());
    }

    @Test
    void operatorCommandsNeedOpAndARun() {
        List<String> opOnly = List.of("/roguelite_debug_clear", "/roguelite_debug_treasure", "/roguelite_debug_room vault",
                "/roguelite_debug_ascension 3", "/roguelite_debug_floor 3", "/roguelite_artifact_choice",
                "/roguelite_augment_choice", "/roguelite_give_starters", "/roguelite_artifact amulette_chance");
        // Without op the player gets the unknown-command error, not a permission message.
        for (String cmd : opOnly) {
            List<String> out = c.type(cmd);
            assertTrue(out.size() == 1 && out.get(0).startsWith("[chat] Unknown command"), cmd + " " + out);
        }
        c.type("op");
        // Only the first five are expected to answer No run in progress; the two choice commands
        // instead report that no choice could be offered.
        for (String cmd : opOnly.subList(0, 5)) {
            assertEquals(List.of("[chat] No run in progress."), c.type(cmd), cmd);
        }
        assertEquals(List.of("[chat] No choice could be offered."), c.type("/roguelite_augment_choice"));
        assertEquals(List.of("[chat] No choice could be offered."), c.type("/roguelite_artifact_choice"));
        // A refused offer leaves nothing pending of either kind.
        assertFalse(AugmentManager.hasPendingChoice(player) || ArtifactManager.hasPendingChoice(player));
    }

    @Test
    void debugCommandsShapeTheRun() {
        enterFloor();
        // Entering a floor spawns the first wave's mobs.
        assertTrue(manager().getAliveMobCount() > 0);
        c.type("op");
        // The refusal lists the accepted room keys.
        assertEquals(List.of("[chat] Unknown room type (treasure, fountain, altar, challenge, vault)."),
                c.type("/roguelite_debug_room nowhere"));
        assertEquals(List.of("[chat] The next floor will have a room: vault."), c.type("/roguelite_debug_room vault"));
        assertEquals(List.of("[chat] The next wave will be a treasure chest."), c.type("/roguelite_debug_treasure"));
        assertEquals(List.of("[chat] Run ascension set to 7."), c.type("/roguelite_debug_ascension 7"));
        // The ascension set by command shows on the manager at once.
        assertEquals(7, manager().getAscension());
        assertEquals(List.of("[chat] All enemies of the wave have been killed."), c.type("/roguelite_debug_clear"));
        assertEquals(0, manager().getAliveMobCount());
        // The jump comes 5 ticks after the clear, and its chat line and floor title arrive within
        // the next 2 ticks.
        List<String> jump = c.type("wait 5", "/roguelite_debug_floor 4", "wait 2");
        assertTrue(jump.contains("[chat] Jumping to floor 4.") && jump.contains("[title] Floor 4"), jump::toString);
        assertTrue(jump.stream().anyMatch(l -> l.startsWith("[subtitle] ") && l.endsWith("\u2726 Ascension 7")), jump::toString);
        // The new floor's layout holds both queued specials, the vault and the treasure room.
        List<SpecialRoom> specials = manager().getLayout().rooms.stream().map(r -> r.special).toList();
        assertTrue(specials.contains(SpecialRoom.VAULT) && specials.contains(SpecialRoom.TREASURE), specials::toString);
        // After the jump, no augment choice is pending.
        assertFalse(manager().isWaitingForAugmentChoice());
    }

    @Test
    void grantRefusals() {
        c.type("op");
        // Unknown ids are echoed back in the refusal.
        assertEquals(List.of("[chat] Unknown augment: nope"), c.type("/roguelite_augment nope"));
        assertEquals(List.of("[chat] Unknown artifact: nope"), c.type("/roguelite_artifact nope"));
        // The artifact is added directly, so the command meets an artifact the player already
        // owns.
        ArtifactManager.addArtifact(player, ArtifactType.AMULETTE_CHANCE);
        int owned = ArtifactManager.getOwned(player).size();
        assertEquals(List.of("[chat] You already own this artifact."), c.type("/roguelite_artifact amulette_chance"));
        // The refused grant leaves the owned count unchanged.
        assertEquals(owned, ArtifactManager.getOwned(player).size());
    }

    @Test
    void bonusChoicesOpenTheirScreens() {
        enterFloor();
        c.type("op");
        // An unknown rarity is refused before any choice is created.
        assertEquals(List.of("[chat] Unknown rarity: shiny"), c.type("/roguelite_augment_choice shiny"));
        assertFalse(AugmentManager.hasPendingChoice(player));
        // The augment screen comes 30 ticks after the command; a second offer is refused meanwhile.
        assertTrue(c.type("/roguelite_augment_choice epic", "wait 25").isEmpty());
        // Every pending card is epic or rarer, comparing rarities by ordinal.
        assertTrue(AugmentManager.getPending(player).stream().allMatch(a -> a.rarity().ordinal() >= AugmentRarity.EPIC.ordinal()));
        // While one offer is pending, new offers of both kinds are refused.
        assertEquals(List.of("[chat] No choice could be offered."), c.type("/roguelite_augment_choice"));
        assertEquals(List.of("[chat] No choice could be offered."), c.type("/roguelite_artifact_choice"));
        // These 5 ticks bring the total since the command to 25 + 5 = 30, so the screen appears
        // now.
        assertTrue(c.type("wait 5").contains("[screen] AugmentChoiceScreen \"Choose an augment\""));
        TestClient.look();
        c.type("key 1", "wait 1");
        assertFalse(AugmentManager.hasPendingChoice(player));
        // The artifact screen opens on the next tick.
        assertTrue(c.type("/roguelite_artifact_choice", "wait 1").stream().anyMatch(l -> l.startsWith("[screen] ArtifactChoiceScreen")));
        // The artifact offer stays pending until the player picks.
        assertTrue(ArtifactManager.hasPendingChoice(player));
    }

    @Test
    void giveStartersReplaysMetaBonuses() {
        // The levels are stored before the command runs, and giveStartItems reads them from the
        // meta entry.
        PlayerMeta meta = MetaSavedData.get(server.overworld()).getOrCreate(player.getUUID());
        meta.setStartArmorLevel(2);
        meta.setStartHealthLevel(3);
        meta.setStartCritLevel(1);
        RunPlayerStats stats = RunPlayerStatsManager.get(player);
        // The stats are read before the command, so only its own additions are compared.
        double armor = stats.getBonusArmor(), health = stats.getBonusMaxHealth(), crit = stats.getCritChance();
        c.type("op");
        assertEquals(List.of("[chat] Starting equipment given again."), c.type("/roguelite_give_starters"));
        // Armor level 2 adds 10.
        assertEquals(10, stats.getBonusArmor() - armor);
        // Health level 3 adds 6, the helper's amount doubled in giveStartItems.
        assertEquals(6, stats.getBonusMaxHealth() - health);
        // Crit level 1 adds 2.
        assertEquals(2, stats.getCritChance() - crit);
    }
}
