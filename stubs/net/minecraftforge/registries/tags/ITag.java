package net.minecraftforge.registries.tags;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

/** Stand-in for Forge's ITag: the members of a tag at the time it was asked for. */
public class ITag<V> implements Iterable<V> {
    private final TagKey<V> key;
    private final List<V> members;

    public ITag(TagKey<V> key, List<V> members) {
        this.key = key;
        // Members are copied once, so this tag never follows later registrations or reloads,
        // unlike Forge's.
        this.members = List.copyOf(members);
    }

    public TagKey<V> getKey() { return key; }

    public boolean contains(V value) { return members.contains(value); }

    public boolean isEmpty() { return members.isEmpty(); }

    public int size() { return members.size(); }

    public Stream<V> stream() { return members.stream(); }

    public Optional<V> getRandomElement(RandomSource random) {
        return members.isEmpty() ? Optional.empty() : Optional.of(members.get(random.m_188503_(members.size())));
    }

    @Override
    public Iterator<V> iterator() { return members.iterator(); }
}
