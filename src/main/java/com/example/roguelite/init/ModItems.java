/*
 * Registers a sword, four class icons and a rune key under the "roguelite" namespace;
 * register(IEventBus) must run on the mod bus before the suppliers resolve. Every item stacks to
 * one, and the key's RARE rarity colours its name.
 */
package com.example.roguelite.init;

import com.example.roguelite.item.RunSwordItem;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("roguelite");

    /**
     * Builds a custom RunSwordItem inside the factory, so its Properties are created only at
     * registration time.
     */
    public static final Supplier<Item> RUN_SWORD = ITEMS.register(
            "run_sword",
            () -> new RunSwordItem(new Item.Properties().stacksTo(1))
    );

    /** Icônes de classe. */
    public static final Supplier<Item> CLASS_ICON_SWORDSMAN = ITEMS.registerSimpleItem(
            "class_icon_swordsman",
            new Item.Properties().stacksTo(1)
    );
    /**
     * registerSimpleItem wraps these properties in a plain Item; the Properties object is built
     * when the class loads, not when the item registers.
     */
    public static final Supplier<Item> CLASS_ICON_ARCHER = ITEMS.registerSimpleItem(
            "class_icon_archer",
            new Item.Properties().stacksTo(1)
    );
    public static final Supplier<Item> CLASS_ICON_CHAD = ITEMS.registerSimpleItem(
            "class_icon_chad",
            new Item.Properties().stacksTo(1)
    );
    public static final Supplier<Item> CLASS_ICON_CACTUS = ITEMS.registerSimpleItem(
            "class_icon_cactus",
            new Item.Properties().stacksTo(1)
    );

    /** Clé runique — rare, non empilable. */
    public static final Supplier<Item> RUNE_KEY = ITEMS.registerSimpleItem(
            "rune_key",
            new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE)
    );

    /**
     * Call once with the mod bus before item registration fires.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
