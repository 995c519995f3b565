/*
 * Registers the mod's chat commands with Brigadier when the command registration event fires. Each
 * command is a literal node whose lambda reads the command source, checks that the sender is a
 * player or that a run is active, and then hands off to WaveManager, CoopManager, the meta save
 * data, the augment and artifact managers or the network layer. Commands that act on a run first
 * look up the dungeon dimension level; some fall back to the sender's own level, while the debug
 * commands fail when there is no dungeon level or no active run. Every lambda returns 1 when it
 * acts and 0 when it refuses, so Brigadier's result count shows whether anything happened.
 * Operator commands are gated at permission level 2 through requires, which also keeps them out of
 * reach and out of the command tree for other players.
 */
package com.example.roguelite.command;

import com.example.roguelite.augment.AugmentRarity;
import com.example.roguelite.coop.CoopManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.dungeon.SpecialRoom;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.network.S2COpenPermanentShopPayload;
import com.example.roguelite.wave.WaveManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ModCommands {

    /**
     * This is an instance method, not a static one, so NeoForge only calls it if an instance of
     * this class is registered on the event bus.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The event supplies the server's live dispatcher, so every node added in register becomes
        // available on that server.
        register(event.getDispatcher());
    }

    private void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /roguelite_start — lance une run pour le joueur
        dispatcher.register(Commands.literal("roguelite_start")
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                // Only a ServerPlayer can start a run. Console and command-block sources fall
                // through to the player_only failure.
                if (src.getEntity() instanceof ServerPlayer player) {
                    net.minecraft.server.level.ServerLevel level = player.serverLevel();
                    // The run starts in the player's current level, whereas the stop and debug
                    // commands look up the dungeon dimension instead.
                    WaveManager.get(level).startRun(level, player);
                    // Passing true also broadcasts the feedback to other operators, not only to
                    // the sender.
                    src.sendSuccess(() -> Component.translatable("cmd.roguelite.started"), true);
                    return 1;
                }
                src.sendFailure(Component.translatable("cmd.roguelite.player_only"));
                return 0;
            }));

        // /roguelite_stop
        dispatcher.register(Commands.literal("roguelite_stop")
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                net.minecraft.server.level.ServerLevel level =
                    DungeonDimension.get(src.getServer());
                // If the dungeon dimension cannot be found, the run is stopped in the sender's own
                // level instead. This command never fails: it returns 1 even when no run was
                // active.
                if (level == null) level = src.getLevel();
                WaveManager.get(level).stopRun(level);
                src.sendSuccess(() -> Component.translatable("cmd.roguelite.stopped"), true);
                return 1;
            }));

        // Coopération : se lier à un autre joueur. /roguelite_coop <joueur>
        dispatcher.register(Commands.literal("roguelite_coop")
            .then(Commands.argument("joueur", net.minecraft.commands.arguments.EntityArgument.player())
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity ent = src.getEntity();
                    // Non-player senders get 0 and no message, unlike roguelite_start, which
                    // explains the refusal.
                    if (!(ent instanceof ServerPlayer player)) return 0;
                    ServerPlayer target;
                    try {
                        // This throws when the selector resolves to no player. The exception is
                        // turned into the mod's own translated message instead of Brigadier's
                        // default error.
                        target = net.minecraft.commands.arguments.EntityArgument.getPlayer(ctx, "joueur");
                    } catch (com.mojang.brigadier.exceptions.CommandSyntaxException ex) {
                        src.sendFailure(Component.translatable("cmd.roguelite.no_player"));
                        return 0;
                    }
                    // A reference comparison is enough here, because both sides come from the same
                    // server's player entities.
                    if (player == target) {
                        src.sendFailure(Component.translatable("cmd.roguelite.coop_self"));
                        return 0;
                    }
                    // The sender is checked before the target so each case gets its own message.
                    // Since both must be unlinked, link is never reached for a player who already
                    // has a partner.
                    if (CoopManager.isInCoop(player)) {
                        src.sendFailure(Component.translatable("cmd.roguelite.coop_already"));
                        return 0;
                    }
                    if (CoopManager.isInCoop(target)) {
                        src.sendFailure(Component.translatable("cmd.roguelite.coop_other"));
                        return 0;
                    }
                    CoopManager.link(player, target);
                    // Both players are told about the link, and each message names the other
                    // player.
                    player.sendSystemMessage(
                        Component.translatable("cmd.roguelite.coop_with", target.getName()));
                    target.sendSystemMessage(
                        Component.translatable("cmd.roguelite.coop_with", player.getName()));
                    return 1;
                })));

        dispatcher.register(Commands.literal("roguelite_coop_leave")
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                Entity ent = src.getEntity();
                if (!(ent instanceof ServerPlayer player)) return 0;
                if (!CoopManager.isInCoop(player)) {
                    src.sendFailure(Component.translatable("cmd.roguelite.coop_none"));
                    return 0;
                }
                // The partner is read before unlink, so it is still known afterwards and can be
                // notified. It may be null, which is checked before sending the second message.
                ServerPlayer mate = CoopManager.getMate(player);
                CoopManager.unlink(player);
                player.sendSystemMessage(Component.translatable("cmd.roguelite.coop_left"));
                if (mate != null) {
                    mate.sendSystemMessage(Component.translatable("cmd.roguelite.coop_left"));
                }
                return 1;
            }));

        // /roguelite_shop — ouvre l'écran de la boutique permanente
        dispatcher.register(Commands.literal("roguelite_shop")
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                Entity ent = src.getEntity();
                if (!(ent instanceof ServerPlayer player)) return 0;
                com.example.roguelite.meta.MetaSavedData data =
                    com.example.roguelite.meta.MetaSavedData.get(player.serverLevel());
                // Meta progress is keyed by the player's UUID in save data reached through the
                // player's level.
                com.example.roguelite.meta.PlayerMeta meta = data.getOrCreate(player.getUUID());
                // Sends the player's current meta values in one payload. The order of the
                // arguments must match the payload constructor's parameters exactly, because
                // several of them share the same types and a swap would not be caught at compile
                // time.
                ModNetwork.send(player, new S2COpenPermanentShopPayload(
                    meta.getCoins(), meta.getCoinBonusLevel(), meta.getReviveLevel(),
                    meta.getStartArmorLevel(), meta.getStartHealthLevel(),
                    meta.getStartCritLevel(), meta.hasStartArtifact(),
                    meta.hasArcherUnlocked(), meta.hasChadUnlocked(),
                    meta.getRerollLevel()));
                return 1;
            }));

        // /roguelite_debug_clear — OP — tue tous les ennemis de la vague
        dispatcher.register(Commands.literal("roguelite_debug_clear")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                net.minecraft.server.level.ServerLevel level =
                    DungeonDimension.get(src.getServer());
                // Short-circuiting keeps WaveManager.get from receiving a null level. A missing
                // dungeon level and an idle run both produce the same no_run message.
                if (level == null || !WaveManager.get(level).isActive()) {
                    src.sendFailure(Component.translatable("cmd.roguelite.no_run"));
                    return 0;
                }
                // This is only reached after the active-run check, so it always acts on the
                // dungeon level that holds the running wave.
                WaveManager.get(level).debugKillAll(level);
                src.sendSuccess(() -> Component.translatable("cmd.roguelite.cleared"), true);
                return 1;
            }));

        // /roguelite_debug_treasure — OP — la prochaine vague = coffre
        dispatcher.register(Commands.literal("roguelite_debug_treasure")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                net.minecraft.server.level.ServerLevel level =
                    DungeonDimension.get(src.getServer());
                if (level == null || !WaveManager.get(level).isActive()) {
                    src.sendFailure(Component.translatable("cmd.roguelite.no_run"));
                    return 0;
                }
                // Unlike the kill command, this call takes no level; it only marks the next wave
                // on the manager.
                WaveManager.get(level).debugForceTreasure();
                src.sendSuccess(() -> Component.translatable("cmd.roguelite.treasure_next"), true);
                return 1;
            }));

        // /roguelite_debug_room <type> — OP — la prochaine vague = cette salle
        dispatcher.register(Commands.literal("roguelite_debug_room")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("type", StringArgumentType.word())
                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                    java.util.Arrays.stream(SpecialRoom.values()).map(SpecialRoom::key), b))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    net.minecraft.server.level.ServerLevel level =
                        DungeonDimension.get(src.getServer());
                    if (level == null || !WaveManager.get(level).isActive()) {
                        src.sendFailure(Component.translatable("cmd.roguelite.no_run"));
                        return 0;
                    }
                    String type = StringArgumentType.getString(ctx, "type");
                    SpecialRoom room;
                    try {
                        // Locale.ROOT makes the upper-casing independent of the server's locale,
                        // so letters such as i map the same way everywhere.
                        room = SpecialRoom.valueOf(type.toUpperCase(java.util.Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        src.sendFailure(Component.translatable("cmd.roguelite.room_unknown"));
                        return 0;
                    }
                    WaveManager.get(level).debugForceSpecial(room);
                    // The feedback echoes the text exactly as it was typed, not the enum
                    // constant's name.
                    src.sendSuccess(() -> Component.translatable("cmd.roguelite.room_next", type), true);
                    return 1;
                })));

        // /roguelite_debug_ascension <niveau> — OP — fixe l'ascension de la
        // run en cours
        dispatcher.register(Commands.literal("roguelite_debug_ascension")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("level", IntegerArgumentType.integer(0, 20))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    net.minecraft.server.level.ServerLevel level =
                        DungeonDimension.get(src.getServer());
                    if (level == null || !WaveManager.get(level).isActive()) {
                        src.sendFailure(Component.translatable("cmd.roguelite.no_run"));
                        return 0;
                    }
                    int ascension = IntegerArgumentType.getInteger(ctx, "level");
                    WaveManager.get(level).debugSetAscension(ascension);
                    src.sendSuccess(() -> Component.translatable(
                        "cmd.roguelite.ascension", ascension), true);
                    return 1;
                })));

        // /roguelite_debug_floor <n> — OP — saute directement à l'étage n de la run en cours
        dispatcher.register(Commands.literal("roguelite_debug_floor")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("floor", IntegerArgumentType.integer(1, 999))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    net.minecraft.server.level.ServerLevel level =
                        DungeonDimension.get(src.getServer());
                    if (level == null || !WaveManager.get(level).isActive()) {
                        src.sendFailure(Component.translatable("cmd.roguelite.no_run"));
                        return 0;
                    }
                    int floor = IntegerArgumentType.getInteger(ctx, "floor");
                    // The jump receives the dungeon level as well as the floor number.
                    WaveManager.get(level).debugJumpToFloor(level, floor);
                    src.sendSuccess(() -> Component.translatable("cmd.roguelite.jump", floor), true);
                    return 1;
                })));

        // /roguelite_pick <1|2|3>
        dispatcher.register(Commands.literal("roguelite_pick")
            .then(Commands.argument("index", IntegerArgumentType.integer(1, 3))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity ent = src.getEntity();
                    if (!(ent instanceof ServerPlayer player)) return 0;
                    // Picking uses the player's own level rather than the dungeon lookup, so the
                    // manager found here is the one for wherever the player stands.
                    net.minecraft.server.level.ServerLevel level = player.serverLevel();
                    WaveManager manager = WaveManager.get(level);
                    // Both a running run and a pending augment choice are required. Otherwise the
                    // pick is refused before any column is computed.
                    if (!manager.isActive() || !manager.isWaitingForAugmentChoice()) {
                        src.sendFailure(Component.translatable("cmd.roguelite.no_augment"));
                        return 0;
                    }
                    // Converts the 1-based index the player types into a zero-based column. For
                    // example, /roguelite_pick 3 gives col 2. The result of the pick is not
                    // checked, and the command returns 1 once the pick is handed over.
                    int col = IntegerArgumentType.getInteger(ctx, "index") - 1;
                    manager.handleAugmentPick(player, col);
                    return 1;
                })));

        // /roguelite_meta — affiche ses pièces
        dispatcher.register(Commands.literal("roguelite_meta")
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                Entity ent = src.getEntity();
                if (!(ent instanceof ServerPlayer player)) return 0;
                net.minecraft.server.level.ServerLevel level = player.serverLevel();
                com.example.roguelite.meta.MetaSavedData data =
                    com.example.roguelite.meta.MetaSavedData.get(level);
                com.example.roguelite.meta.PlayerMeta meta = data.getOrCreate(player.getUUID());
                // Passing false keeps this personal balance from being broadcast to operators.
                src.sendSuccess(() -> Component.translatable("cmd.roguelite.coins", meta.getCoins()), false);
                return 1;
            }));

        // ===== Commandes réservées aux opérateurs =============

        // Accorde directement un augment précis
        dispatcher.register(Commands.literal("roguelite_augment")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("id", StringArgumentType.word())
                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                    com.example.roguelite.augment.AugmentPools.all().stream()
                        .map(com.example.roguelite.augment.AugmentChoice::id), b))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity ent = src.getEntity();
                    if (!(ent instanceof ServerPlayer player)) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    // Ids are matched ignoring case. If two ids differ only in case, the first one
                    // in the pool order wins.
                    com.example.roguelite.augment.AugmentChoice choice =
                        com.example.roguelite.augment.AugmentPools.all().stream()
                            .filter(c -> c.id().equalsIgnoreCase(id))
                            .findFirst().orElse(null);
                    if (choice == null) {
                        src.sendFailure(Component.translatable("cmd.roguelite.augment_unknown", id));
                        return 0;
                    }
                    // The augment is applied straight away, without any check for an active run or
                    // a pending choice.
                    com.example.roguelite.augment.AugmentManager.apply(player, choice);
                    // The name key is built from the lower-cased type enum name, giving
                    // augment.roguelite.<type>.name.
                    String key = "augment.roguelite."
                        + choice.type().name().toLowerCase(java.util.Locale.ROOT) + ".name";
                    // Whole numbers are printed without a decimal part: 5.0 becomes "5", while 2.5
                    // stays "2.5". A value outside the long range fails the equality test after
                    // the cast and is printed as a double.
                    String value = choice.value() == (long) choice.value()
                        ? String.valueOf((long) choice.value()) : String.valueOf(choice.value());
                    // The value string fills the augment name's placeholder, and the rarity label
                    // key is built from the lower-cased rarity enum name.
                    src.sendSuccess(() -> Component.translatable("cmd.roguelite.augment_given",
                        Component.translatable(key, value),
                        Component.translatable("augment.roguelite.rarity."
                            + choice.rarity().name().toLowerCase(java.util.Locale.ROOT)))
                            , false);
                    return 1;
                })));

        // Accorde un artefact précis
        dispatcher.register(Commands.literal("roguelite_artifact")
            .requires(src -> src.hasPermission(2))
            .then(Commands.argument("artefact", StringArgumentType.word())
                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                    java.util.Arrays.stream(com.example.roguelite.artifact.ArtifactType.values())
                        .map(t -> t.name().toLowerCase(java.util.Locale.ROOT)), b))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity ent = src.getEntity();
                    if (!(ent instanceof ServerPlayer player)) return 0;
                    String name = StringArgumentType.getString(ctx, "artefact");
                    com.example.roguelite.artifact.ArtifactType type;
                    try {
                        type = com.example.roguelite.artifact.ArtifactType
                            .valueOf(name.toUpperCase(java.util.Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        src.sendFailure(Component.translatable("cmd.roguelite.artifact_unknown", name));
                        return 0;
                    }
                    // An artifact the player already owns is refused, so addArtifact is never
                    // called twice for the same type through this command.
                    if (com.example.roguelite.artifact.ArtifactManager.hasArtifact(player, type)) {
                        src.sendFailure(Component.translatable("cmd.roguelite.artifact_owned"));
                        return 0;
                    }
                    com.example.roguelite.artifact.ArtifactManager.addArtifact(player, type);
                    return 1;
                })));

        // Déclenche un choix d'augment à l'instant — rareté minimale COMMON par
        // défaut, mais la rareté minimale des propositions peut être forcée
        dispatcher.register(Commands.literal("roguelite_augment_choice")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> offerAugmentChoice(ctx.getSource(), AugmentRarity.COMMON))
            .then(Commands.argument("rarete_min", StringArgumentType.word())
                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                    java.util.Arrays.stream(AugmentRarity.values())
                        .map(r -> r.name().toLowerCase(java.util.Locale.ROOT)), b))
                .executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "rarete_min");
                    AugmentRarity minRarity;
                    try {
                        minRarity = AugmentRarity.valueOf(name.toUpperCase(java.util.Locale.ROOT));
                        // offerAugmentChoice also runs inside this try block. Any
                        // IllegalArgumentException that escapes from it is therefore reported the
                        // same way as an unknown rarity name.
                        return offerAugmentChoice(ctx.getSource(), minRarity);
                    } catch (IllegalArgumentException e) {
                        ctx.getSource().sendFailure(Component.translatable("cmd.roguelite.rarity_unknown", name));
                        return 0;
                    }
                })));

        // Déclenche un choix d'artefact bonus à l'instant
        dispatcher.register(Commands.literal("roguelite_artifact_choice")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                Entity ent = src.getEntity();
                if (!(ent instanceof ServerPlayer player)) return 0;
                // There is no active-run check here. Whether the offer is possible is decided
                // solely by offerBonusArtifact's boolean result.
                net.minecraft.server.level.ServerLevel level = runLevel(src);
                if (!WaveManager.get(level).offerBonusArtifact(player)) {
                    src.sendFailure(Component.translatable("cmd.roguelite.choice_unavailable"));
                    return 0;
                }
                return 1;
            }));

        // Rejoue l'équipement de départ méta
        dispatcher.register(Commands.literal("roguelite_give_starters")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                Entity ent = src.getEntity();
                if (!(ent instanceof ServerPlayer player)) return 0;
                // The start items are given no matter what state the run is in, and may be given
                // again on each use.
                com.example.roguelite.meta.MetaEvents.giveStartItems(player);
                src.sendSuccess(() -> Component.translatable("cmd.roguelite.starters"), false);
                return 1;
            }));
    }

    /** Niveau de la dimension donjon (ou celui d'où vient la commande). */
    private static net.minecraft.server.level.ServerLevel runLevel(
            net.minecraft.commands.CommandSourceStack src) {
        // This is the same dungeon lookup with a fallback to the sender's level that
        // roguelite_stop performs inline. It never returns null as long as the source has a level.
        net.minecraft.server.level.ServerLevel level =
            com.example.roguelite.dungeon.DungeonDimension.get(src.getServer());
        return level != null ? level : src.getLevel();
    }

    /** Propose un choix d'augment au joueur (avec une rareté minimale). */
    private static int offerAugmentChoice(net.minecraft.commands.CommandSourceStack src,
                                          AugmentRarity minRarity) {
        Entity ent = src.getEntity();
        // Non-player senders return 0 silently, matching the other player-only commands.
        if (!(ent instanceof ServerPlayer player)) return 0;
        // The boolean result from WaveManager decides success; false is reported as
        // choice_unavailable.
        if (!WaveManager.get(runLevel(src)).offerBonusAugment(player, minRarity)) {
            src.sendFailure(Component.translatable("cmd.roguelite.choice_unavailable"));
            return 0;
        }
        return 1;
    }
}
