package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's WorldBorder: a square border round a centre, the game's default size. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_() && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
    }

    public double m_61955_() { return centerX - size / 2.0D; }

    public double m_61956_() { return centerZ - size / 2.0D; }

    public double m_61957_() { return centerX + size / 2.0D; }

    public double m_61958_() { return centerZ + size / 2.0D; }

    public double m_61959_() { return size; }

    public void m_61917_(double size) { this.size = size; }

    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
}
