package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

/** Stand-in for Forge's ITagManager: a registry's tags, members read through TagKey.contains. */
public interface ITagManager<V> {
    ITag<V> getTag(TagKey<V> tag);

    boolean isKnownTagName(TagKey<V> tag);
}
