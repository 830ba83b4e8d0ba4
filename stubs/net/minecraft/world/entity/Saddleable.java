package net.minecraft.world.entity;

/** Stand-in for Minecraft's Saddleable: can wear a saddle. */
public interface Saddleable {
    boolean m_6741_();

    void m_5853_(net.minecraft.sounds.SoundSource source);

    boolean m_6254_();
}
