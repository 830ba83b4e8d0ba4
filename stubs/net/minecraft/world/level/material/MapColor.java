package net.minecraft.world.level.material;

/** Stand-in for Minecraft's MapColor: a map colour id and its RGB; colour bytes pack id and brightness. */
public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
        BY_ID[id] = this;
    }

    public static MapColor m_284175_(int id) {
        MapColor color = id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
        return color == null ? f_283808_ : color;
    }

    /** getColorFromPackedId: the ABGR pixel for a stored map byte (colour id * 4 + brightness). */
    public static int m_284315_(int packed) {
        int index = packed & 255;
        MapColor color = m_284175_(index >> 2);
        // Only colour 0 exists, so every byte gives 0, unlike Minecraft.
        if (color == f_283808_) return 0;
        int scale = switch (index & 3) { case 0 -> 180; case 1 -> 220; case 2 -> 255; default -> 135; };
        int r = (color.f_283871_ >> 16 & 255) * scale / 255, g = (color.f_283871_ >> 8 & 255) * scale / 255, b = (color.f_283871_ & 255) * scale / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }
}
