package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Pig: the rideable farm animal; keeps its saddle. */
public class Pig extends Animal implements Saddleable {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    public boolean m_6741_() { return m_6084_() && !m_6162_(); }
    /**
     * This stub ignores the source; Minecraft also plays a saddle sound.
     */
    public void m_5853_(SoundSource source) { saddled = true; }
    public boolean m_6254_() { return saddled; }
}
