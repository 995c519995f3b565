// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/** A player: name, inventory, food, abilities, experience, melee attack and item use. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public float experienceProgress;
    private int attackStrengthTicker;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK);
    }

    /** A player walks at its movement speed attribute. */
    @Override public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();

    @Override public Component getName() { return Component.literal(name); }
    @Override public Component getDisplayName() { return hasCustomName() ? getCustomName() : getName(); }
    @Override public String getScoreboardName() { return name; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /**
     * Every slot, armour and off hand included, reads the selected hotbar stack, and setItemSlot
     * writes there; the game keeps armour and the off hand in their own slots.
     */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getSelected(); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItem(inventory.selected, stack); }

    @Override
    public void tick() {
        noPhysics = isSpectator();
        super.tick();
        if (level().isClientSide) return;
        foodData.tick();
        attackStrengthTicker++;
        if (!isUsingItem()) return;
        if (getMainHandItem() != useItem || isDeadOrDying()) useItem = ItemStack.EMPTY;
        else if (--useItemRemaining <= 0) {
            ItemStack used = useItem;
            useItem = ItemStack.EMPTY;
            setItemSlot(EquipmentSlot.MAINHAND, used.getItem().finishUsingItem(used, level(), this));
        }
    }

    // ---- attack and item use

    /** Ticks for the attack strength to recharge: 20 / ATTACK_SPEED. */
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }

    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    /**
     * A melee hit: ATTACK_DAMAGE scaled by the recharged strength (a fifth at once, all of it when recharged),
     * through the target's damage pipeline as a player attack; the strength then recharges from nothing.
     */
    public void attack(Entity target) {
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        attackStrengthTicker = 0;
        swing(InteractionHand.MAIN_HAND);
        target.hurt(damageSources().playerAttack(this), damage);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    /** Starts using the held item for its use duration, unless LivingEntityUseItemEvent.Start is cancelled. */
    public boolean startUsingItem(InteractionHand hand) {
        // The hand argument is ignored and the main-hand stack is always used, unlike the game.
        // The use duration also comes straight from the item, so any duration the Start event
        // would set has no effect.
        ItemStack stack = getMainHandItem();
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack)).isCanceled()) return false;
        useItem = stack;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        return true;
    }

    /** Lets go of the item in use before its use ends (a drawn bow shoots). */
    public void releaseUsingItem() {
        if (!isUsingItem()) return;
        ItemStack used = useItem;
        useItem = ItemStack.EMPTY;
        // No cancellable Stop event is posted before releasing, unlike the game.
        used.getItem().releaseUsing(used, level(), this, useItemRemaining);
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.bypassesInvulnerability();
    }

    /** Dead players stay until they respawn. */
    @Override protected void tickDeath() { deathTime++; }

    @Override public boolean isPushable() { return !isSpectator() && super.isPushable(); }

    /** The drop key: throws one item of the held stack. */
    public ItemEntity drop() {
        ItemStack held = inventory.getSelected();
        ItemStack thrown = held.copy();
        thrown.setCount(Math.min(1, held.getCount()));
        held.shrink(thrown.getCount());
        return drop(thrown, true);
    }

    /** Throws the stack in front of the player; ItemTossEvent may cancel it (then null). */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled()) return null;
        level().addFreshEntity(item);
        return item;
    }
}
