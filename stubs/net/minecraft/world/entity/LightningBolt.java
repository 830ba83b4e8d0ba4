package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LightningBolt: a bolt with a visual-only flag and a causing player; it lives a few ticks. */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void m_20879_(@Nullable ServerPlayer player) { cause = player; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Just counts down; no fire or damage.
        if (--life < 0 && !m_9236_().f_46443_) m_146870_();
    }
}
