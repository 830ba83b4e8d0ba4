package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Bee: the pollinating insect; keeps its anger time and target. */
public class Bee extends Animal implements NeutralMob {
    /**
     * Anger is not saved to NBT here; Minecraft's Bee persists it.
     */
    private int remainingAnger;
    @Nullable private UUID angerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21642_; }

    public int m_6784_() { return remainingAnger; }
    public void m_7870_(int ticks) { remainingAnger = ticks; }
    @Nullable public UUID m_6120_() { return angerTarget; }
    public void m_6925_(@Nullable UUID target) { angerTarget = target; }
}
