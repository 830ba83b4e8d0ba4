package net.minecraftforge.registries;

/** Stand-in for the host's RegistryObject: skeleton, members follow from the mod's calls. */
public class RegistryObject<T> {
}
