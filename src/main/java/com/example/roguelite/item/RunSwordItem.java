/*
 * Adds no behaviour to Item: the constructor only forwards the properties it is registered with,
 * so the sword's damage, speed and drop rules all come from outside this class.
 */
package com.example.roguelite.item;

import net.minecraft.world.item.Item;

/**
 * Épée du run (kit de l'épéiste). Un objet simple, sans modificateurs d'attributs ni durabilité :
 * ses dégâts et sa vitesse viennent des attributs du joueur (RunPlayerStatEvents), et
 * RunBlockRulesEvents empêche de la jeter.
 */
public class RunSwordItem extends Item {

    public RunSwordItem(Item.Properties properties) {
        super(properties);
    }
}
