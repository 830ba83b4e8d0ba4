package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Strider: the lava walker; keeps saddle and suffocating flags. */
public class Strider extends Animal implements Saddleable {
    private boolean saddled, suffocating;

    public Strider(EntityType<? extends Strider> type, Level level) { super(type, level); }

    public boolean m_6741_() { return m_6084_() && !m_6162_(); }
    /**
     * The source is ignored and no sound plays, unlike Minecraft.
     */
    public void m_5853_(SoundSource source) { saddled = true; }
    public boolean m_6254_() { return saddled; }
    public void m_33951_(boolean v) { suffocating = v; }
}
