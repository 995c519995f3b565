// Stand-in of lwjgl's GLFW window functions: plain behaviour, no native library and no real window.
package org.lwjgl.glfw;

/** Told where the cursor moved, in the window's pixels. */
@FunctionalInterface
public interface GLFWCursorPosCallbackI {
    /**
     * lwjgl's interface also carries native-call plumbing; only invoke is here.
     */
    void invoke(long window, double x, double y);
}
