package net.minecraft.core;

/** Stand-in for Minecraft's Position: a double x/y/z point. */
public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
