package net.minecraft.world.item;

/** Stand-in for Minecraft's DyeColor: the sixteen dye colours. */
public enum DyeColor {
    WHITE("white", 16383998), ORANGE("orange", 16351261), MAGENTA("magenta", 13061821), LIGHT_BLUE("light_blue", 3847130), YELLOW("yellow", 16701501),
    LIME("lime", 8439583), PINK("pink", 15961002), GRAY("gray", 4673362), LIGHT_GRAY("light_gray", 10329495), CYAN("cyan", 1481884),
    PURPLE("purple", 8991416), BLUE("blue", 3949738), BROWN("brown", 8606770), GREEN("green", 6192150), RED("red", 11546150), BLACK("black", 1908001);

    private final String name;
    private final int textureDiffuseColor;

    DyeColor(String name, int color) { this.name = name; this.textureDiffuseColor = color; }

    public int m_41060_() { return ordinal(); }

    public String m_41065_() { return name; }

    public int m_41071_() { return textureDiffuseColor; }

    public static DyeColor m_41053_(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }

    public static DyeColor m_41057_(String name, DyeColor fallback) {
        for (DyeColor c : values()) if (c.name.equals(name)) return c;
        return fallback;
    }
}
