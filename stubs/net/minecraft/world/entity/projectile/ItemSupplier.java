package net.minecraft.world.entity.projectile;

/** Stand-in for the host's ItemSupplier: skeleton, members follow from the mod's calls. */
public interface ItemSupplier {
}
