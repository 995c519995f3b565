// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** An item by its registry id (`minecraft:` when no namespace is given). */
public class ItemArgument implements ArgumentType<Item> {
    private ItemArgument() {}

    public static ItemArgument item() { return new ItemArgument(); }
    public static Item getItem(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, Item.class); }

    /**
     * Only a bare id is read, giving an Item; the game's argument yields an ItemInput, also reads
     * bracketed components, and its factory takes a CommandBuildContext.
     */
    @Override public Item parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String id = reader.readUnquotedString();
        Item item;
        try {
            item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        } catch (IllegalArgumentException e) {
            item = null; // not an id at all (upper case, empty, ...)
        }
        if (item == null) {
            reader.setCursor(start);
            throw reader.error("Unknown item '" + id + "'");
        }
        return item;
    }
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString), builder);
    }
}
