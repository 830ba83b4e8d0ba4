package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Stand-in for Forge's ShieldBlockEvent: a shield blocks damage; blocked amount and shield wear may change. */
@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalBlocked;
    private float blocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.source = source;
        this.originalBlocked = blocked;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() { return source; }

    public float getOriginalBlockedDamage() { return originalBlocked; }

    public float getBlockedDamage() { return blocked; }

    public void setBlockedDamage(float blocked) { this.blocked = Math.min(Math.max(0, blocked), originalBlocked); }

    public boolean shieldTakesDamage() { return shieldTakesDamage; }

    public void setShieldTakesDamage(boolean shieldTakesDamage) { this.shieldTakesDamage = shieldTakesDamage; }
}
