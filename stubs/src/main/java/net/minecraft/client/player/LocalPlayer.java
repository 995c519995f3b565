// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.player;

import java.util.Collection;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

/**
 * The player of this client. It mirrors its player on the integrated server: position, motion and
 * ticks are copied every client tick, health, effects, attributes, inventory and game mode are read
 * from it; turning it (look direction) turns the server player too, as the client owns where it looks.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final Player source;

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.getUUID(), source.getScoreboardName());
        this.source = source;
    }

    public Player source() { return source; }

    /**
     * Minecraft has no such method: its client player moves itself and gets health and other
     * values from server packets, while here each call copies them straight from the server
     * player.
     */
    public void syncFromServer() {
        xo = source.xo; yo = source.yo; zo = source.zo;
        setPos(source.getX(), source.getY(), source.getZ());
        setDeltaMovement(source.getDeltaMovement());
        setOnGround(source.onGround());
        super.setYRot(source.getYRot());
        super.setXRot(source.getXRot());
        yRotO = source.yRotO; xRotO = source.xRotO;
        yBodyRot = source.yBodyRot; yBodyRotO = source.yBodyRotO;
        yHeadRot = source.yHeadRot; yHeadRotO = source.yHeadRotO;
        tickCount = source.tickCount;
        hurtTime = source.hurtTime;
        deathTime = source.deathTime;
    }

    /**
     * Unlike Minecraft, turning also turns the server player at once; Minecraft sends the rotation
     * to the server in movement packets.
     */
    @Override public void setYRot(float yRot) { super.setYRot(yRot); if (source != null) source.setYRot(yRot); }
    @Override public void setXRot(float xRot) { super.setXRot(xRot); if (source != null) source.setXRot(xRot); }
    @Override public void setYHeadRot(float rot) { super.setYHeadRot(rot); if (source != null) source.setYHeadRot(rot); }

    @Override public float getHealth() { return source == null ? super.getHealth() : source.getHealth(); }
    @Override public float getMaxHealth() { return source == null ? super.getMaxHealth() : source.getMaxHealth(); }
    @Override public float getAbsorptionAmount() { return source == null ? 0 : source.getAbsorptionAmount(); }
    @Override public Collection<MobEffectInstance> getActiveEffects() { return source.getActiveEffects(); }
    @Override public boolean hasEffect(Holder<MobEffect> effect) { return source.hasEffect(effect); }
    @Override public MobEffectInstance getEffect(Holder<MobEffect> effect) { return source.getEffect(effect); }
    @Override public AttributeInstance getAttribute(Holder<Attribute> attribute) { return source == null ? super.getAttribute(attribute) : source.getAttribute(attribute); }
    @Override public double getAttributeValue(Holder<Attribute> attribute) { return source == null ? super.getAttributeValue(attribute) : source.getAttributeValue(attribute); }
    @Override public Inventory getInventory() { return source.getInventory(); }
    @Override public FoodData getFoodData() { return source.getFoodData(); }
    @Override public boolean isCreative() { return source.isCreative(); }
    @Override public boolean isSpectator() { return source.isSpectator(); }
}
