package net.minecraft.util;

/** Stand-in for Minecraft's Mth: plain maths helpers. */
public final class Mth {
    public static final float f_13994_ = (float) Math.PI, f_144842_ = (float) Math.PI / 180F, f_144841_ = 180F / (float) Math.PI;

    private Mth() {}

    /**
     * Uses Math.sin, where Minecraft's Mth looks sine and cosine up in a precomputed table, so
     * results can differ in the last bits.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }

    public static float m_14089_(float v) { return (float) Math.cos(v); }

    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static int m_14143_(float v) { return (int) Math.floor(v); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static int floor(double v) { return m_14107_(v); }

    public static long m_14134_(double v) { return (long) Math.floor(v); }

    public static int m_14167_(float v) { return (int) Math.ceil(v); }

    public static int m_14165_(double v) { return (int) Math.ceil(v); }

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static int clamp(int v, int min, int max) { return m_14045_(v, min, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14154_(float v) { return Math.abs(v); }

    public static int m_14040_(int v) { return Math.abs(v); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double m_14175_(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    public static float m_14187_(float v) { return v - (float) Math.floor(v); }

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static int m_14169_(float hue, float sat, float val) {
        int h = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = val * (1 - sat), q = val * (1 - f * sat), t = val * (1 - (1 - f) * sat);
        float r, g, b;
        switch (h) {
            case 0 -> { r = val; g = t; b = p; }
            case 1 -> { r = q; g = val; b = p; }
            case 2 -> { r = p; g = val; b = t; }
            case 3 -> { r = p; g = q; b = val; }
            case 4 -> { r = t; g = p; b = val; }
            // Any other sector lands here, including the negative ones a negative hue gives, where
            // Minecraft's Mth throws a RuntimeException.
            default -> { r = val; g = p; b = q; }
        }
        return m_14045_((int) (r * 255), 0, 255) << 16 | m_14045_((int) (g * 255), 0, 255) << 8 | m_14045_((int) (b * 255), 0, 255);
    }

    /**
     * Gives min whenever min >= max, where Minecraft's version calls nextInt regardless and so
     * throws when min is above max.
     */
    public static int m_216271_(RandomSource random, int min, int max) { return min >= max ? min : random.m_188503_(max - min + 1) + min; }

    public static float m_216283_(RandomSource random, float min, float max) { return min >= max ? min : random.m_188501_() * (max - min) + min; }

    public static float m_216267_(RandomSource random, float min, float max) { return m_216283_(random, min, max); }

    public static double m_216263_(RandomSource random, double min, double max) { return min >= max ? min : random.m_188500_() * (max - min) + min; }
}
