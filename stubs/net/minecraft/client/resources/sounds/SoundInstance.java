package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft's SoundInstance: a sound to play, with its position and whether it follows the listener. */
public interface SoundInstance {
    boolean m_7796_();

    double m_7772_();

    double m_7780_();

    double m_7778_();
}
