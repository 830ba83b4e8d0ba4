package net.minecraft.world.entity.ai.memory;

/** Stand-in for the host's MemoryModuleType: skeleton, members follow from the mod's calls. */
public class MemoryModuleType {
}
