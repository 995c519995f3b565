// Stand-in of lwjgl's GLFW window functions: plain behaviour, no native library and no real window.
package org.lwjgl.glfw;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The GLFW key codes and cursor functions the callers use, on the stand-in client's window (by its handle). */
public final class GLFW {
    public static final int GLFW_KEY_1 = 49, GLFW_KEY_3 = 51, GLFW_KEY_R = 82, GLFW_KEY_V = 86;
    public static final int GLFW_KEY_KP_1 = 321, GLFW_KEY_KP_3 = 323;
    private static final Map<Long, GLFWCursorPosCallbackI> CURSOR_CALLBACKS = new ConcurrentHashMap<>();

    private GLFW() {}

    /** Sets the window's cursor callback, told of each cursor move (window pixels). */
    public static void glfwSetCursorPosCallback(long window, GLFWCursorPosCallbackI callback) {
        // lwjgl returns the previous callback and clears it on null; this stub returns nothing,
        // and ConcurrentHashMap throws on null.
        CURSOR_CALLBACKS.put(window, callback);
    }

    /** Moves the cursor to x, y in the window's pixels: its cursor callback is told. */
    public static void glfwSetCursorPos(long window, double x, double y) {
        GLFWCursorPosCallbackI callback = CURSOR_CALLBACKS.get(window);
        if (callback != null) callback.invoke(window, x, y);
    }
}
