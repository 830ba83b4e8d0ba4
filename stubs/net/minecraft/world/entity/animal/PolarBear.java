package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's PolarBear: the neutral bear. */
public class PolarBear extends Animal implements NeutralMob {
    /**
     * Anger is not saved to NBT here, unlike Minecraft.
     */
    private int remainingAnger;
    @Nullable private UUID angerTarget;

    public PolarBear(EntityType<? extends PolarBear> type, Level level) { super(type, level); }

    public int m_6784_() { return remainingAnger; }
    public void m_7870_(int ticks) { remainingAnger = ticks; }
    @Nullable public UUID m_6120_() { return angerTarget; }
    public void m_6925_(@Nullable UUID target) { angerTarget = target; }
}
