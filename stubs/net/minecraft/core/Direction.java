package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Direction: the six block faces with axis, normal and opposite. */
public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final Vec3i normal;
    private final int data2d;

    Direction(int x, int y, int z, int data2d) { this.normal = new Vec3i(x, y, z); this.data2d = data2d; }

    public Vec3i m_122436_() { return normal; }

    public int m_122429_() { return normal.m_123341_(); }

    public int m_122430_() { return normal.m_123342_(); }

    public int m_122431_() { return normal.m_123343_(); }

    public int m_122411_() { return ordinal(); }

    public int m_122416_() { return data2d; }

    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }

    public Axis m_122434_() { return normal.m_123341_() != 0 ? Axis.X : normal.m_123342_() != 0 ? Axis.Y : Axis.Z; }

    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    public Direction m_122427_() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise of " + this); };
    }

    public Direction m_122428_() { return m_122427_().m_122424_(); }

    /**
     * Negative ids differ from Minecraft, which indexes by the absolute remainder: -1 gives EAST
     * here through floorMod but UP in Minecraft.
     */
    public static Direction m_122376_(int id) { return values()[Math.floorMod(id, 6)]; }

    /**
     * Negative values differ too: -1 floors to 3 and gives EAST here, while Minecraft takes abs(-1
     * % 4) = 1 and gives WEST.
     */
    public static Direction m_122407_(int data2d) {
        for (Direction d : values()) if (d.data2d == Math.floorMod(data2d, 4)) return d;
        return NORTH;
    }

    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    public float m_122435_() { return (data2d & 3) * 90; }

    public static Direction m_122366_(double x, double y, double z) { return m_122372_((float) x, (float) y, (float) z); }

    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float max = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }

    public static Direction m_235672_(RandomSource random) { return values()[random.m_188503_(6)]; }

    public Vec3 m_253071_() { return new Vec3(normal.m_123341_(), normal.m_123342_(), normal.m_123343_()); }

    /** Stand-in for Minecraft's Direction.Axis. */
    public enum Axis {
        X, Y, Z;

        public boolean m_122478_() { return this == Y; }

        public boolean m_122479_() { return this != Y; }

        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }

    /** Stand-in for Minecraft's Direction.Plane: horizontal or vertical directions. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        public Direction m_235690_(RandomSource random) { return faces.get(random.m_188503_(faces.size())); }

        public boolean test(Direction d) { return faces.contains(d); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
