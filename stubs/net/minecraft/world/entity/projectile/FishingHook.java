package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import com.norlalia.enchantaporeum.mixin.FishingHookAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's FishingHook: the bobber; keeps its player (who keeps it in f_36083_), luck, lure, hooked entity and its bite timers (nibble, lured, hooked, biting, fish angle). */
public class FishingHook extends Projectile implements FishingHookAccessor {
    private final int luck, lureSpeed;
    /**
     * Nothing in this stub counts these timers down; they change only through the setters below.
     */
    private int nibble, timeUntilLured, timeUntilHooked;
    private boolean biting;
    private float fishAngle;
    @Nullable private Entity hookedIn;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { this(type, level, 0, 0); }
    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        // Minecraft clamps luck and lure speed to at least zero; this stub stores negative values
        // unchanged.
        this.luck = luck;
        this.lureSpeed = lureSpeed;
    }
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.f_20533_, level, luck, lureSpeed);
        m_5602_(player);
        // Unlike Minecraft, the hook starts at the player's eye with no motion, so it is not cast
        // forward.
        m_7678_(player.m_20185_(), player.m_20188_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        player.f_36083_ = this;
    }

    @Nullable public Player m_37168_() { return m_19749_() instanceof Player p ? p : null; }
    @Nullable public Entity m_37170_() { return hookedIn; }

    public int enchantaporeum$getNibble() { return nibble; }
    public void enchantaporeum$setNibble(int value) { nibble = value; }
    public int enchantaporeum$getTimeUntilLured() { return timeUntilLured; }
    public void enchantaporeum$setTimeUntilLured(int value) { timeUntilLured = value; }
    public int enchantaporeum$getTimeUntilHooked() { return timeUntilHooked; }
    public void enchantaporeum$setTimeUntilHooked(int value) { timeUntilHooked = value; }
    public boolean enchantaporeum$isBiting() { return biting; }
    public float enchantaporeum$getFishAngle() { return fishAngle; }
    public int enchantaporeum$getLuck() { return luck; }

    @Override
    public void m_142687_(RemovalReason reason) {
        Player owner = m_37168_();
        if (owner != null && owner.f_36083_ == this) owner.f_36083_ = null;
        super.m_142687_(reason);
    }
}
