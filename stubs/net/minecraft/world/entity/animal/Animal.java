package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Animal: a breedable mob with love mode and its cause. */
public abstract class Animal extends AgeableMob {
    /**
     * Love time and cause are not saved here, unlike Minecraft's InLove and LoveCause tags.
     */
    private int inLove;
    @Nullable private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_27593_() { return inLove > 0; }
    public void m_27595_(@Nullable Player player) { inLove = 600; if (player != null) loveCause = player.m_20148_(); }
    public boolean m_5957_() { return inLove <= 0 && m_146764_() == 0; }
    @Nullable public ServerPlayer m_27592_() {
        if (loveCause == null) return null;
        return m_9236_().m_46003_(loveCause) instanceof ServerPlayer sp ? sp : null;
    }
    public void m_27594_() { inLove = 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inLove > 0) inLove--;
    }
}
