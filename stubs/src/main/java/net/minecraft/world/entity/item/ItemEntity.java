// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world: falls, is picked up by players after its delay, vanishes after 5 minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000, INFINITE_PICKUP_DELAY = Short.MAX_VALUE, INFINITE_LIFETIME = Short.MIN_VALUE;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * The save keys here are item, age and pickup_delay, unlike the game's Item, Age and
     * PickupDelay.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        setItem(ItemStack.parseOptional(HolderLookup.Provider.EMPTY, tag.getCompound("item")));
        age = tag.getInt("age");
        pickupDelay = tag.getInt("pickup_delay");
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("item", item.save(HolderLookup.Provider.EMPTY));
        tag.putInt("age", age);
        tag.putInt("pickup_delay", pickupDelay);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNeverPickUp() { pickupDelay = INFINITE_PICKUP_DELAY; }
    public void setUnlimitedLifetime() { age = INFINITE_LIFETIME; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (age != INFINITE_LIFETIME) age++;
        if (level().isClientSide) return;
        if (age >= LIFETIME) {
            discard();
            return;
        }
        // Unlike the game, this stub's item entities never merge with nearby stacks.
        if (pickupDelay == 0) {
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> p.isAlive() && !p.isSpectator())) {
                p.getInventory().add(item);
                if (item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }
}
