package net.minecraftforge.event.entity.living;

/** Stand-in for the host's LivingHurtEvent: skeleton, members follow from the mod's calls. */
public class LivingHurtEvent {
}
