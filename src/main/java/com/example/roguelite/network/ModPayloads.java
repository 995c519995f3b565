/*
 * Registers the mod's network payloads under protocol version "1", pairing each payload type with
 * its stream codec and a handler. Client requests (rerolls; augment, artifact and class picks;
 * upgrade purchases; run restarts; shop-open requests; manual artifact activation) are moved onto
 * the main server thread with enqueueWork, checked against WaveManager or MetaSavedData state,
 * then applied. Visual payloads from the server go straight into client data holders. Screen and
 * stats payloads are forwarded by reflection to a ClientPayloadHandlers class looked up by name.
 * Each bidirectional registration pairs the real handler with an empty method for the side that
 * should never act on it.
 */
package com.example.roguelite.network;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.client.ClientShieldData;
import com.example.roguelite.client.DamageNumberData;
import com.example.roguelite.client.DashTrailData;
import com.example.roguelite.client.DungeonMapData;
import com.example.roguelite.client.LightningArcData;
import com.example.roguelite.client.ShockwaveData;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.permanent.PermanentUpgradeHelper;
import com.example.roguelite.wave.WaveManager;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModPayloads {

    /**
     * Every payload type used by the mod must be registered here on both sides; a payload sent
     * without a registration cannot be encoded or decoded.
     */
    @SubscribeEvent
    public void register(final RegisterPayloadHandlersEvent event) {

        // ===== C2S =====
        PayloadRegistrar r = event.registrar("1");
        // The payload carries nothing that is read; the reroll is decided entirely by
        // WaveManager.handleReroll for the sending player.
        r.playToServer(
                C2SRerollAugmentPayload.TYPE,
                C2SRerollAugmentPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // Payload handlers are called off the main thread, so the player and world are
                    // only touched inside the enqueued task.
                    var player = ctx.player();
                    // The pattern both checks the type and binds sp; any other player type ends
                    // the task without doing anything.
                    if (!(player instanceof ServerPlayer sp)) return;
                    WaveManager.get(sp.serverLevel()).handleReroll(sp);
                })
        );

        // ===== S2C (client-only) =====
        r.playToClient(
                S2CDamageNumberPayload.TYPE,
                S2CDamageNumberPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        DamageNumberData.add(
                                payload.target(),
                                payload.x(),
                                payload.y(),
                                payload.z(),
                                payload.amount(),
                                payload.crit(),
                                payload.kind()
                        )
                )
        );

        // Registrations made with playToClient only run on the receiving client, so these handlers
        // can call the client data classes directly instead of going through reflection.
        r.playToClient(
                S2CLightningArcPayload.TYPE,
                S2CLightningArcPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        LightningArcData.add(payload.points(), payload.seed())
                )
        );

        r.playToClient(
                S2CShockwavePayload.TYPE,
                S2CShockwavePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ShockwaveData.add(payload.x(), payload.y(), payload.z(), payload.radius(), payload.color(), payload.debris())
                )
        );

        r.playToClient(
                S2CDashTrailPayload.TYPE,
                S2CDashTrailPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        DashTrailData.add(payload.player(), payload.from(), payload.to(), payload.yaw())
                )
        );

        // Both current and maximum shield travel in every packet, so the client's stored pair is
        // replaced as a whole on each update.
        r.playToClient(
                S2CShieldPayload.TYPE,
                S2CShieldPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ClientShieldData.set(payload.shield(), payload.maxShield())
                )
        );

        // Unlike the other visual payloads, the whole payload object is handed over rather than
        // its fields one by one.
        r.playToClient(
                S2CDungeonMapPayload.TYPE,
                S2CDungeonMapPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> DungeonMapData.set(payload))
        );

        // ===== BIDIRECTIONAL =====
        r.playBidirectional(
                S2COpenAugmentScreenPayload.TYPE,
                S2COpenAugmentScreenPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleOpenAugmentScreenOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreS2COpenAugmentOnServer(payload, ctx)
                )
        );

        // Client -> Server handlers
        r.playBidirectional(
                C2SPickAugmentPayload.TYPE,
                C2SPickAugmentPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignorePickOnClient(payload, ctx),
                        (payload, ctx) -> handlePickAugmentOnServer(payload, ctx)
                )
        );

        // DirectionalPayloadHandler takes the client handler first and the server handler second;
        // here the client opens the run-end screen and the server drops the payload.
        r.playBidirectional(
                S2COpenRunEndScreenPayload.TYPE,
                S2COpenRunEndScreenPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleOpenRunEndScreenOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreRunEndOnServer(payload, ctx)
                )
        );

        // ===== META SHOP PAYLOADS =====
        r.playBidirectional(
                S2COpenPermanentShopPayload.TYPE,
                S2COpenPermanentShopPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleOpenPermanentShopOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreShopOpenOnServer(payload, ctx)
                )
        );

        // The client half is empty, so only the server applies purchases.
        r.playBidirectional(
                C2SBuyPermanentUpgradePayload.TYPE,
                C2SBuyPermanentUpgradePayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignoreBuyOnClient(payload, ctx),
                        (payload, ctx) -> handleBuyUpgradeOnServer(payload, ctx)
                )
        );

        // Only the server half acts; it restarts the run for the sender.
        r.playBidirectional(
                C2SRestartRunPayload.TYPE,
                C2SRestartRunPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignoreRestartOnClient(payload, ctx),
                        (payload, ctx) -> handleRestartRunOnServer(payload, ctx)
                )
        );

        // Stats flow server to client; a copy received by the server is dropped.
        r.playBidirectional(
                S2CSyncPlayerStatsPayload.TYPE,
                S2CSyncPlayerStatsPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleSyncPlayerStatsOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreSyncStatsOnServer(payload, ctx)
                )
        );

        // Payload pour ouvrir le shop (demande serveur)
        r.playBidirectional(
                C2SOpenPermanentShopPayload.TYPE,
                C2SOpenPermanentShopPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignoreOpenShopRequestOnClient(payload, ctx),
                        (payload, ctx) -> handleOpenPermanentShopRequestOnServer(payload, ctx)
                )
        );

        // ===== CLASS SELECTION PAYLOADS =====
        r.playBidirectional(
                S2COpenClassSelectionPayload.TYPE,
                S2COpenClassSelectionPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleOpenClassSelectionOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreClassSelectionOnServer(payload, ctx)
                )
        );

        // The client half is empty; the server applies the class pick.
        r.playBidirectional(
                C2SPickClassPayload.TYPE,
                C2SPickClassPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignorePickClassOnClient(payload, ctx),
                        (payload, ctx) -> handlePickClassOnServer(payload, ctx)
                )
        );

        // ===== ARTIFACT PAYLOADS =====
        r.playBidirectional(
                S2COpenArtifactScreenPayload.TYPE,
                S2COpenArtifactScreenPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleOpenArtifactScreenOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreArtifactScreenOnServer(payload, ctx)
                )
        );

        // The client half is empty; the server applies the artifact pick.
        r.playBidirectional(
                C2SPickArtifactPayload.TYPE,
                C2SPickArtifactPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignorePickArtifactOnClient(payload, ctx),
                        (payload, ctx) -> handlePickArtifactOnServer(payload, ctx)
                )
        );

        // The client half is empty; the server runs the manual activation.
        r.playBidirectional(
                C2SActivateArtifactPayload.TYPE,
                C2SActivateArtifactPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> ignoreActivateArtifactOnClient(payload, ctx),
                        (payload, ctx) -> handleActivateArtifactOnServer(payload, ctx)
                )
        );

        // Artifact state flows server to client; the server half is empty.
        r.playBidirectional(
                S2CSyncArtifactPayload.TYPE,
                S2CSyncArtifactPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, ctx) -> handleSyncArtifactOnClientReflective(payload, ctx),
                        (payload, ctx) -> ignoreSyncArtifactOnServer(payload, ctx)
                )
        );
    }

    // Reflection pour handlers client (évite les crash serveur dédié)
    private void handleOpenAugmentScreenOnClientReflective(S2COpenAugmentScreenPayload payload, IPayloadContext ctx) {
        // The method name is a plain string, so renaming the matching method in
        // ClientPayloadHandlers is not caught at compile time and fails here at run time.
        invokeClientHandler("handleOpenAugmentScreenOnClient", S2COpenAugmentScreenPayload.class, payload, ctx);
    }

    private void handleOpenRunEndScreenOnClientReflective(S2COpenRunEndScreenPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleOpenRunEndScreenOnClient", S2COpenRunEndScreenPayload.class, payload, ctx);
    }

    private void handleOpenPermanentShopOnClientReflective(S2COpenPermanentShopPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleOpenPermanentShopOnClient", S2COpenPermanentShopPayload.class, payload, ctx);
    }

    private void handleSyncPlayerStatsOnClientReflective(S2CSyncPlayerStatsPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleSyncPlayerStatsOnClient", S2CSyncPlayerStatsPayload.class, payload, ctx);
    }

    private void handleOpenArtifactScreenOnClientReflective(S2COpenArtifactScreenPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleOpenArtifactScreenOnClient", S2COpenArtifactScreenPayload.class, payload, ctx);
    }

    private void handleSyncArtifactOnClientReflective(S2CSyncArtifactPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleSyncArtifactOnClient", S2CSyncArtifactPayload.class, payload, ctx);
    }

    private void handleOpenClassSelectionOnClientReflective(S2COpenClassSelectionPayload payload, IPayloadContext ctx) {
        invokeClientHandler("handleOpenClassSelectionOnClient", S2COpenClassSelectionPayload.class, payload, ctx);
    }

    /**
     * Looks up ClientPayloadHandlers by its full name, finds a public method with exactly the
     * parameters (payloadClass, IPayloadContext) and calls it with a null receiver, so the target
     * must be static. A missing class is silently ignored; any other failure, including a missing
     * method or an exception thrown inside the handler, is rethrown as a RuntimeException carrying
     * the method name.
     */
    private void invokeClientHandler(String methodName, Class<?> payloadClass, Object payload, IPayloadContext ctx) {
        try {
            // Both lookups are repeated on every call; nothing is cached.
            Class<?> clazz = Class.forName("com.example.roguelite.network.ClientPayloadHandlers");
            Method method = clazz.getMethod(methodName, payloadClass, IPayloadContext.class);
            // An exception thrown by the handler arrives wrapped in InvocationTargetException and
            // is caught by the generic branch below.
            method.invoke(null, payload, ctx);
        } catch (ClassNotFoundException ignored) {
            // en dedicated server : client handler n'existe pas
        } catch (Exception e) {
            // Rethrowing instead of swallowing makes a broken client handler visible rather than
            // leaving a screen silently unopened.
            throw new RuntimeException("Erreur appel handler client: " + methodName, e);
        }
    }

    // ===================== SERVEUR =====================
    private void handlePickAugmentOnServer(C2SPickAugmentPayload payload, IPayloadContext ctx) {
        // The wave checks and the pick run together inside one main-thread task, so wave state
        // cannot change between the check and the pick.
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            var level = sp.serverLevel();
            var wave = WaveManager.get(level);

            // Si la manche n'est plus active, ignorer
            if (!wave.isActive()) return;
            // Accepter si le joueur doit choisir ou a un augment bonus
            if (!wave.isWaitingForAugmentChoice() && !wave.hasBonusAugment(sp)) return;

            // Reached only when a wave is active and the player is either in the normal augment
            // choice or holds a bonus augment; payload.index() is passed on as received, with no
            // range check here.
            wave.handleAugmentPick(sp, payload.index());
        });
    }

    /**
     * Each recognised upgrade id reads the current level, prices that level and, only if the price
     * is non-negative and spendCoins succeeds, raises the level by one and marks the saved data
     * dirty. For example, with rerollLevel 2 the price is getRerollCost(2); a negative result buys
     * nothing, otherwise a successful spend sets the level to 3. One-time unlocks instead check
     * their flag and pay a fixed price. The current shop state is sent back in every case.
     */
    private void handleBuyUpgradeOnServer(C2SBuyPermanentUpgradePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            MetaSavedData meta = MetaSavedData.get(sp.serverLevel());
            PlayerMeta playerMeta = meta.getOrCreate(sp.getUUID());

            // An id that matches no case changes nothing but still gets the shop reply below.
            switch (payload.upgradeId()) {
                case "reroll" -> {
                    int level = playerMeta.getRerollLevel();
                    int cost = PermanentUpgradeHelper.getRerollCost(level);
                    // Because of the short-circuit, spendCoins is never called with a negative
                    // cost, so no coins are taken when the price check fails.
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setRerollLevel(level + 1);
                        // Marking dirty only after a successful purchase means a failed attempt
                        // does not trigger a save.
                        meta.markDirty();
                    }
                }
                case "coin_bonus" -> {
                    int level = playerMeta.getCoinBonusLevel();
                    int cost = PermanentUpgradeHelper.getCoinBonusCost(level);
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setCoinBonusLevel(level + 1);
                        meta.markDirty();
                    }
                }
                case "health" -> {
                    int level = playerMeta.getStartHealthLevel();
                    int cost = PermanentUpgradeHelper.getHealthCost(level);
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setStartHealthLevel(level + 1);
                        meta.markDirty();
                    }
                }
                case "armor" -> {
                    int level = playerMeta.getStartArmorLevel();
                    int cost = PermanentUpgradeHelper.getArmorCost(level);
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setStartArmorLevel(level + 1);
                        meta.markDirty();
                    }
                }
                case "crit" -> {
                    int level = playerMeta.getStartCritLevel();
                    int cost = PermanentUpgradeHelper.getCritCost(level);
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setStartCritLevel(level + 1);
                        meta.markDirty();
                    }
                }
                case "artifact" -> {
                    // Once the flag is set, later requests skip the purchase entirely, so coins
                    // cannot be spent twice on the same unlock.
                    if (!playerMeta.hasStartArtifact()) {
                        int cost = PermanentUpgradeHelper.getArtifactCost();
                        // Unlike the levelled upgrades, the fixed price is not checked for being
                        // negative before spending.
                        if (playerMeta.spendCoins(cost)) {
                            playerMeta.setStartArtifact(true);
                            meta.markDirty();
                        }
                    }
                }
                case "revive" -> {
                    int level = playerMeta.getReviveLevel();
                    int cost = PermanentUpgradeHelper.getReviveCost(level);
                    if (cost >= 0 && playerMeta.spendCoins(cost)) {
                        playerMeta.setReviveLevel(level + 1);
                        meta.markDirty();
                    }
                }
                case "archer" -> {
                    // Same one-time pattern as the starting artifact: flag check, fixed price,
                    // then set the flag.
                    if (!playerMeta.hasArcherUnlocked()) {
                        int cost = PermanentUpgradeHelper.getArcherCost();
                        if (playerMeta.spendCoins(cost)) {
                            playerMeta.setArcherUnlocked(true);
                            meta.markDirty();
                        }
                    }
                }
                case "chad" -> {
                    // Same one-time pattern again, guarded by its own unlock flag.
                    if (!playerMeta.hasChadUnlocked()) {
                        int cost = PermanentUpgradeHelper.getChadCost();
                        if (playerMeta.spendCoins(cost)) {
                            playerMeta.setChadUnlocked(true);
                            meta.markDirty();
                        }
                    }
                }
            }

            // Sent after every request, successful or not, so the client screen always shows the
            // stored coins and levels; the argument order must match the payload's constructor
            // exactly.
            ModNetwork.send(sp, new S2COpenPermanentShopPayload(
                    playerMeta.getCoins(),
                    playerMeta.getCoinBonusLevel(),
                    playerMeta.getReviveLevel(),
                    playerMeta.getStartArmorLevel(),
                    playerMeta.getStartHealthLevel(),
                    playerMeta.getStartCritLevel(),
                    playerMeta.hasStartArtifact(),
                    playerMeta.hasArcherUnlocked(),
                    playerMeta.hasChadUnlocked(),
                    playerMeta.getRerollLevel()
            ));
        });
    }

    /**
     * No wave-state check happens here; any request starts a new run for the sender.
     */
    private void handleRestartRunOnServer(C2SRestartRunPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            // The same server level is passed both to find the WaveManager and as the level the
            // run starts in.
            WaveManager.get(sp.serverLevel()).startRun(sp.serverLevel(), sp);
        });
    }

    /**
     * Reads the player's stored meta data and sends the same ten values, in the same order, as the
     * purchase reply, so the shop opens with current values.
     */
    private void handleOpenPermanentShopRequestOnServer(C2SOpenPermanentShopPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            MetaSavedData meta = MetaSavedData.get(sp.serverLevel());
            PlayerMeta playerMeta = meta.getOrCreate(sp.getUUID());

            ModNetwork.send(sp, new S2COpenPermanentShopPayload(
                    playerMeta.getCoins(),
                    playerMeta.getCoinBonusLevel(),
                    playerMeta.getReviveLevel(),
                    playerMeta.getStartArmorLevel(),
                    playerMeta.getStartHealthLevel(),
                    playerMeta.getStartCritLevel(),
                    playerMeta.hasStartArtifact(),
                    playerMeta.hasArcherUnlocked(),
                    playerMeta.hasChadUnlocked(),
                    playerMeta.getRerollLevel()
            ));
        });
    }

    // ===================== IGNORES CÔTÉ OPPOSÉ =====================
    private void ignoreS2COpenAugmentOnServer(S2COpenAugmentScreenPayload p, IPayloadContext ctx) {}
    /**
     * These server halves belong to payloads the server only sends; a copy arriving from a client
     * is dropped.
     */
    private void ignoreRunEndOnServer(S2COpenRunEndScreenPayload p, IPayloadContext ctx) {}
    private void ignoreShopOpenOnServer(S2COpenPermanentShopPayload p, IPayloadContext ctx) {}

    // ===================== ARTIFACT HANDLERS =====================
    private void handlePickArtifactOnServer(C2SPickArtifactPayload payload, IPayloadContext ctx) {
        // Accepted while a wave is active, during the artifact choice or for a bonus offer the
        // player still holds, like augment picks.
        ctx.enqueueWork(() -> {
            // Same player check and main-thread task as the augment pick.
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            var level = sp.serverLevel();
            var wave = WaveManager.get(level);
            if (!wave.isActive()) return;
            // Unlike augment bonuses, the pending artifact offer is checked through
            // ArtifactManager, not through WaveManager.
            if (!wave.isWaitingForArtifactChoice() && !com.example.roguelite.artifact.ArtifactManager.hasPendingChoice(sp)) return;

            // The index goes to WaveManager as received, with no range check here.
            wave.handleArtifactPick(sp, payload.index());
        });
    }

    /**
     * No wave or state check happens here; the artifact type from the client goes straight to
     * ArtifactEffects.activateManual.
     */
    private void handleActivateArtifactOnServer(C2SActivateArtifactPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            ArtifactEffects.activateManual(sp, payload.artifactType());
        });
    }

    /**
     * Empty halves for the side that never acts on these artifact payloads.
     */
    private void ignoreArtifactScreenOnServer(S2COpenArtifactScreenPayload p, IPayloadContext ctx) {}
    private void ignorePickArtifactOnClient(C2SPickArtifactPayload p, IPayloadContext ctx) {}
    private void ignoreActivateArtifactOnClient(C2SActivateArtifactPayload p, IPayloadContext ctx) {}
    private void ignoreSyncArtifactOnServer(S2CSyncArtifactPayload p, IPayloadContext ctx) {}

    // ===================== CLASS SELECTION HANDLERS =====================
    private void handlePickClassOnServer(C2SPickClassPayload payload, IPayloadContext ctx) {
        // Stricter than the augment and artifact picks: only the wave's class-choice state is
        // accepted, with no bonus path.
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            var level = sp.serverLevel();
            var wave = WaveManager.get(level);
            if (!wave.isActive()) return;
            if (!wave.isWaitingForClassChoice()) return;

            // classIndex is forwarded unchanged; no range check happens here.
            wave.handleClassPick(sp, payload.classIndex());
        });
    }

    /**
     * Empty halves for the side that never acts on class-selection payloads.
     */
    private void ignoreClassSelectionOnServer(S2COpenClassSelectionPayload p, IPayloadContext ctx) {}
    private void ignorePickClassOnClient(C2SPickClassPayload p, IPayloadContext ctx) {}

    // ===================== IGNORES CÔTÉ OPPOSÉ =====================
    private void ignorePickOnClient(C2SPickAugmentPayload p, IPayloadContext ctx) {}
    /**
     * These empty handlers make each one-way payload do nothing when it arrives on the wrong side.
     */
    private void ignoreBuyOnClient(C2SBuyPermanentUpgradePayload p, IPayloadContext ctx) {}
    private void ignoreRestartOnClient(C2SRestartRunPayload p, IPayloadContext ctx) {}
    private void ignoreSyncStatsOnServer(S2CSyncPlayerStatsPayload p, IPayloadContext ctx) {}
    private void ignoreOpenShopRequestOnClient(C2SOpenPermanentShopPayload p, IPayloadContext ctx) {}
}
