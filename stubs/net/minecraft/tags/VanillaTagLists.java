package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

/** Stand-in helper: builds the plain id lists of the vanilla tags the stand-in names. */
final class VanillaTagLists {
    static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    private VanillaTagLists() {}

    /** Every prefix with the suffix, e.g. ("_log", "oak", "birch"). */
    static String[] each(String suffix, String[] prefixes, String... extra) {
        List<String> out = new ArrayList<>();
        for (String p : prefixes) out.add(p + suffix);
        out.addAll(List.of(extra));
        return out.toArray(String[]::new);
    }

    static String[] concat(String[]... parts) {
        List<String> out = new ArrayList<>();
        for (String[] p : parts) out.addAll(List.of(p));
        return out.toArray(String[]::new);
    }
}
