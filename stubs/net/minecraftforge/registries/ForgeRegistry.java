/*
 * Register fills the id map, the identity map and the index list together, and nothing here ever
 * locks the store. Unlike Forge, which refuses registration into a frozen registry, this stub
 * accepts new entries at any time.
 */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/** Stand-in for Forge's ForgeRegistry: the one store of a registry, for Forge and vanilla lookups alike. */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, Holder.Reference<V>> byValue = new IdentityHashMap<>();
    private final List<V> byIndex = new ArrayList<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public ResourceKey<? extends Registry<V>> m_123023_() { return key; }

    @Override
    public ResourceLocation getRegistryName() { return key.m_135782_(); }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (value == null) throw new NullPointerException("Null value registered as " + id + " in " + getRegistryName());
        V old = byId.get(id);
        if (old == value) return;
        if (old != null) throw new IllegalStateException("Duplicate registration of " + id + " in " + getRegistryName());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + getRegistryName() + ": " + id + " and " + byValue.get(value).m_205785_().m_135782_());
        byId.put(id, value);
        byValue.put(value, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        byIndex.add(value);
    }

    @Override
    public void register(String id, V value) { register(new ResourceLocation(id), value); }

    @Override
    public ResourceLocation getKey(V value) {
        Holder.Reference<V> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    @Override
    public ResourceLocation m_7981_(V value) { return getKey(value); }

    /**
     * Gives null for an unknown id in every store, whereas Forge returns a defaulted registry's
     * default value instead.
     */
    @Override
    public V getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    public V m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public boolean containsValue(V value) { return byValue.containsKey(value); }

    @Override
    public boolean isEmpty() { return byId.isEmpty(); }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }

    @Override
    public Optional<Holder<V>> getHolder(V value) { return Optional.ofNullable(byValue.get(value)); }

    @Override
    public Holder<V> m_263177_(V value) {
        Holder.Reference<V> holder = byValue.get(value);
        return holder != null ? holder : Holder.m_205709_(value);
    }

    @Override
    public int m_7447_(V value) { return byIndex.indexOf(value); }

    @Override
    public Optional<Holder.Reference<V>> m_213642_(RandomSource random) {
        if (byIndex.isEmpty()) return Optional.empty();
        return Optional.of(byValue.get(byIndex.get(random.m_188503_(byIndex.size()))));
    }

    @Override
    public Holder.Reference<V> m_246971_(ResourceKey<V> entryKey) {
        V value = byId.get(entryKey.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + getRegistryName() + ": " + entryKey.m_135782_());
        return byValue.get(value);
    }

    @Override
    public ITagManager<V> tags() {
        return new ITagManager<>() {
            public ITag<V> getTag(TagKey<V> tag) {
                List<V> members = new ArrayList<>();
                byId.forEach((id, value) -> { if (tag.contains(id)) members.add(value); });
                return new ITag<>(tag, members);
            }

            // This is true only when the tag has at least one member, whereas Forge also reports
            // loaded tag names that are empty.
            public boolean isKnownTagName(TagKey<V> tag) { return !getTag(tag).isEmpty(); }
        };
    }

    @Override
    public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
