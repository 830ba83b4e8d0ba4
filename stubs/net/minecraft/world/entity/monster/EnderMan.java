package net.minecraft.world.entity.monster;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's EnderMan: the teleporting neutral mob. */
public class EnderMan extends Monster implements NeutralMob {
    private int remainingAnger;
    @Nullable private UUID angerTarget;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

    /** stopBeingAngry: clears the anger, its target and the attacker memory. */
    public void m_21662_() { m_6703_(null); m_6925_(null); m_6710_(null); m_7870_(0); }

    public int m_6784_() { return remainingAnger; }
    public void m_7870_(int ticks) { remainingAnger = ticks; }
    @Nullable public UUID m_6120_() { return angerTarget; }
    public void m_6925_(@Nullable UUID target) { angerTarget = target; }
}
