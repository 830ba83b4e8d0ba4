package net.minecraftforge.registries;

/** Stand-in for the host's DeferredRegister: skeleton, members follow from the mod's calls. */
public class DeferredRegister<T> {
}
