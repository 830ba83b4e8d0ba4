package net.minecraftforge.event.entity.living;

/** Stand-in for the host's LivingDamageEvent: skeleton, members follow from the mod's calls. */
public class LivingDamageEvent {
}
