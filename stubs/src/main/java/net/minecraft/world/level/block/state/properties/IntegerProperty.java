// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, List<Integer> values) { super(name, Integer.class, values); }
    /**
     * There is no range check here. Minecraft throws for a negative min or a max not above min,
     * while here a max below min gives no values.
     */
    public static IntegerProperty create(String name, int min, int max) {
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        return new IntegerProperty(name, v);
    }
}
