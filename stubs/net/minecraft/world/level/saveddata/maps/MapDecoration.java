package net.minecraft.world.level.saveddata.maps;

/** Stand-in for Minecraft's MapDecoration: a marker on a map; its Type icon byte is the type's index. */
public class MapDecoration {
    private final Type type;
    private final byte x;
    private final byte y;
    private final byte rot;

    public MapDecoration(Type type, byte x, byte y, byte rot) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rot = rot;
    }

    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION, MONUMENT;

        public byte m_77853_() { return (byte) ordinal(); }
    }
}
