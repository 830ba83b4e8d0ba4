/*
 * Unlike Minecraft's TagKey, a plain record whose members the registry binds, this stub resolves
 * its own members: the inline list first, then every matching tag file on the classpath, with
 * #references expanded. Results are cached until plain is next called.
 */
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's TagKey: a named tag of a registry. Members come from data/<ns>/tags/<folder>/<path>.json
 * on the classpath, plus a plain member list for the vanilla tags the stand-in names.
 */
public final class TagKey<T> {
    private static final Map<String, List<String>> PLAIN = new ConcurrentHashMap<>();
    private static final Map<String, Set<ResourceLocation>> RESOLVED = new ConcurrentHashMap<>();
    public final ResourceKey<? extends Registry<T>> f_203867_;
    public final ResourceLocation f_203868_;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.f_203867_ = registry; this.f_203868_ = location; }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return m_203882_(registry, location); }

    public ResourceLocation m_203882_() { return f_203868_; }

    public ResourceLocation location() { return f_203868_; }

    public ResourceKey<? extends Registry<T>> registry() { return f_203867_; }

    /** The data folder under tags/ for this tag's registry. */
    public String folder() { return folder(f_203867_.m_135782_()); }

    static String folder(ResourceLocation registry) {
        String path = registry.m_135815_();
        return switch (path) {
            case "item", "block", "entity_type", "fluid", "game_event" -> path + "s";
            default -> "minecraft".equals(registry.m_135827_()) ? path : registry.m_135827_() + "/" + path;
        };
    }

    /** Non-game helper: sets the plain member list (ids, or "#ns:tag" references) of a host tag. */
    @SuppressWarnings("unchecked")
    public TagKey<T> plain(String... members) {
        PLAIN.put(folder() + "|" + f_203868_, List.of(members));
        RESOLVED.clear();
        return this;
    }

    /** Non-game helper: does the tag hold the object with this id? */
    public boolean contains(ResourceLocation id) { return id != null && members().contains(id); }

    /** Non-game helper: every id in the tag, references resolved. */
    public Set<ResourceLocation> members() { return RESOLVED.computeIfAbsent(folder() + "|" + f_203868_, k -> resolve(folder(), f_203868_, new HashSet<>())); }

    private static Set<ResourceLocation> resolve(String folder, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // The seen set stops reference cycles: a tag already visited adds nothing, so a repeated
        // reference is also skipped.
        if (!seen.add(tag)) return out;
        List<String> entries = new ArrayList<>(PLAIN.getOrDefault(folder + "|" + tag, List.of()));
        String file = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagKey.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources(file))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    // A replacing file drops the inline list and any earlier file's entries; for
                    // example, a replacing file read second discards the first file's values.
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    if (json.has("values")) for (JsonElement e : json.getAsJsonArray("values"))
                        entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read tag file " + file, e);
        }
        for (String entry : entries) {
            if (entry.startsWith("#")) out.addAll(resolve(folder, new ResourceLocation(entry.substring(1)), seen));
            else out.add(new ResourceLocation(entry));
        }
        return out;
    }

    @Override
    public boolean equals(Object o) { return o instanceof TagKey<?> t && t.f_203867_.m_135782_().equals(f_203867_.m_135782_()) && t.f_203868_.equals(f_203868_); }

    @Override
    public int hashCode() { return Objects.hash(f_203867_.m_135782_(), f_203868_); }

    @Override
    public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
