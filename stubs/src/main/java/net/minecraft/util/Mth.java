// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI, HALF_PI = PI / 2, TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180, RAD_TO_DEG = 180 / PI;
    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here; the game's Mth reads a lookup table, so its results differ
     * slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float wrapDegrees(float d) {
        float r = d % 360f;
        if (r >= 180f) r -= 360f;
        if (r < -180f) r += 360f;
        return r;
    }
    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static float approach(float cur, float target, float step) {
        step = Math.abs(step);
        return cur < target ? clamp(cur + step, cur, target) : clamp(cur - step, target, cur);
    }
    public static float approachDegrees(float cur, float target, float step) {
        return approach(cur, cur + degreesDifference(cur, target), step);
    }
    /** Triangle wave of the given period, between -1 and 1. */
    public static float triangleWave(float x, float period) {
        return (Math.abs(x % period - period * 0.5f) - period * 0.25f) / (period * 0.25f);
    }
}
