// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Shown while the client's player is dead; its button asks the server to respawn the player. */
public class DeathScreen extends Screen {
    public DeathScreen() { super(Component.literal("You Died!")); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Respawn"), b -> {
            // Runs the respawn straight on the integrated server; the game sends a respawn command
            // packet instead.
            if (minecraft.player.source() instanceof ServerPlayer sp) minecraft.getSingleplayerServer().execute(sp::respawn);
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 4, 0xFFFFFFFF);
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }
}
