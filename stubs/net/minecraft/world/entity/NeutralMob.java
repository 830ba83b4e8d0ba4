package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

/** Stand-in for Minecraft's NeutralMob: a mob that gets angry at a target for a while when provoked. */
public interface NeutralMob {
    int m_6784_();

    void m_7870_(int ticks);

    @Nullable UUID m_6120_();

    void m_6925_(@Nullable UUID target);
}
