// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The "back up before loading?" question shown before a world with experimental settings loads. */
public class BackupConfirmScreen extends Screen {
    private final Runnable proceed;

    public BackupConfirmScreen(Runnable proceed) {
        super(Component.translatable("selectWorld.backupQuestion.experimental"));
        this.proceed = proceed;
    }

    @Override
    protected void init() {
        // Only the skip button exists; the game also offers backing up first, and cancelling.
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.backupJoinSkipButton"), b -> {
            onClose();
            proceed.run();
        }).bounds(width / 2 - 75, height / 2, 150, 20).build());
    }
}
