package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.RegistryManager;

/** Stand-in for Minecraft's RegistryAccess: looks registries up by key in the registry stores. */
public interface RegistryAccess {
    /** Stand-in only: the one registry access of this process, over RegistryManager.ACTIVE. */
    RegistryAccess INSTANCE = new RegistryAccess() {};

    /** registryOrThrow (stores are made on first use, so it never throws) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) RegistryManager.ACTIVE.getRegistry((ResourceKey) key);
    }
}
