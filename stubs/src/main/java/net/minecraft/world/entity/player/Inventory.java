// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 hotbar), 4 armour slots (36-39) and the off hand (40). */
public class Inventory {
    public static final int MAIN = 36, SIZE = 41;
    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return SIZE; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < SIZE) items[slot] = stack; }
    public ItemStack getSelected() { return items[selected]; }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }

    /** Stacks onto matching stacks, then fills empty main slots; the given stack shrinks by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < MAIN && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            // Stacks merge on the item alone, whereas the game also requires equal components, so
            // here stacks that differ in name or enchantments join. The game also fills the
            // selected and off-hand slots before the other main slots.
            if (!s.isEmpty() && s.getItem() == stack.getItem() && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < MAIN && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack put = stack.copy();
                put.setCount(move);
                items[i] = put;
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Slots as in the game's save format: main 0-35, armour 100-103, off hand 150. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < SIZE; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag tag = (CompoundTag) items[i].save(null);
            tag.putByte("Slot", (byte) (i < MAIN ? i : i < 40 ? 100 + i - MAIN : 150));
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            int idx = slot < MAIN ? slot : slot >= 100 && slot < 104 ? MAIN + slot - 100 : slot == 150 ? 40 : -1;
            if (idx >= 0) setItem(idx, ItemStack.parseOptional(null, tag));
        }
    }
}
