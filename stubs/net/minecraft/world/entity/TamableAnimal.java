package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's TamableAnimal: tame flag, owner UUID and sitting order. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame, orderedToSit, inSittingPose;
    @Nullable private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    @Nullable public UUID m_21805_() { return owner; }
    public void m_21816_(@Nullable UUID owner) { this.owner = owner; }
    /**
     * Sets only the flag and owner, while the game also fires the tame-animal advancement trigger
     * for server players.
     */
    public void m_21828_(Player player) { m_7105_(true); m_21816_(player.m_20148_()); }
    @Nullable public LivingEntity m_269323_() {
        if (owner == null) return null;
        for (Player p : m_9236_().m_6907_()) if (owner.equals(p.m_20148_())) return p;
        return null;
    }
    public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }
    public boolean m_21825_() { return inSittingPose; }
    public void m_21837_(boolean sitting) { inSittingPose = sitting; }
    public void m_21839_(boolean sit) { orderedToSit = sit; }
}
