package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistry;

/** Stand-in for Minecraft's Registry: the vanilla view of a registry store (see ForgeRegistry). */
public interface Registry<T> extends Iterable<T> {
    /** key: this registry's own key. */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey */
    ResourceLocation m_7981_(T value);

    /** get */
    T m_7745_(ResourceLocation id);

    /** getId: the registration index, -1 when absent. */
    int m_7447_(T value);

    /** getRandom */
    Optional<Holder.Reference<T>> m_213642_(RandomSource random);

    /** getHolderOrThrow */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    /** wrapAsHolder */
    Holder<T> m_263177_(T value);

    /** register(registry, id, value) */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T m_122961_(Registry<V> registry, ResourceLocation id, T value) {
        ((ForgeRegistry<V>) registry).register(id, value);
        return value;
    }
}
