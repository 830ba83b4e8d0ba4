package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AgeableMob: an age counter, negative while a baby. */
public abstract class AgeableMob extends PathfinderMob {
    protected int f_146733_;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int m_146764_() { return f_146733_; }
    public void m_146762_(int age) { f_146733_ = age; }
    @Override public boolean m_6162_() { return f_146733_ < 0; }
    @Override public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    /**
     * Ages every tick on both sides; Minecraft ages server-side in aiStep.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_146733_ < 0) f_146733_++;
        else if (f_146733_ > 0) f_146733_--;
    }
}
