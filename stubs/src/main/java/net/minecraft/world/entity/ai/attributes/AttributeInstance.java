// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Base value plus modifiers: (base + adds) * (1 + sum of base multipliers) * each (1 + total multiplier). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Runnable onChange;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double v) {
        if (v == baseValue) return;
        baseValue = v;
        onChange.run();
    }

    /**
     * Permanent and transient modifiers are treated alike here; the game keeps permanent ones
     * apart so that they are saved with the entity.
     */
    public void addPermanentModifier(AttributeModifier m) { addTransientModifier(m); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.id(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onChange.run();
    }

    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    public boolean removeModifier(ResourceLocation id) {
        boolean had = modifiers.remove(id) != null;
        if (had) onChange.run();
        return had;
    }

    /**
     * Recomputed on every call; the game caches the value until something changes.
     */
    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) r += v * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) r *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(r);
    }
}
