// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

/** The attribute instances of one entity, made from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier, Runnable onChange) {
        supplier.values.forEach((a, v) -> instances.put(a.value(), new AttributeInstance(a, v, onChange)));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute.value()); }

    /** An attribute the type lacks reads as its default value. */
    public double getValue(Holder<Attribute> attribute) {
        // The game throws for an attribute the entity type lacks, rather than reading its default.
        AttributeInstance i = instances.get(attribute.value());
        return i != null ? i.getValue() : attribute.value().getDefaultValue();
    }
}
