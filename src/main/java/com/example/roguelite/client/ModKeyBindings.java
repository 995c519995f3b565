/*
 * Declares the two artifact key mappings, R to use and V to switch by default, both in one
 * roguelite category.
 */
package com.example.roguelite.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Клавиши артефактов. Имена совпадают с Component.keybind в ArtifactManager; регистрируются в
 * RegisterKeyMappingsEvent.
 */
public final class ModKeyBindings {

    private ModKeyBindings() {}

    /**
     * The translation key also names the binding in saved options, so renaming it resets players'
     * chosen keys.
     */
    public static final KeyMapping ARTIFACT_USE =
            new KeyMapping("key.roguelite.artifact_use", GLFW.GLFW_KEY_R, "key.categories.roguelite");
    public static final KeyMapping ARTIFACT_SWITCH =
            new KeyMapping("key.roguelite.artifact_switch", GLFW.GLFW_KEY_V, "key.categories.roguelite");
}
