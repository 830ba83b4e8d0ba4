package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** Stand-in for Minecraft's TranslatableContents: a translation key with its arguments (no language table: text is the key). */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args == null ? new Object[0] : args; }

    public String m_237508_() { return key; }

    public Object[] m_237523_() { return args; }

    @Override
    public String text() {
        // The key itself is the format string here, with no language lookup, so no arguments, no
        // percent sign or a bad pattern all give the bare key.
        if (args.length == 0 || !key.contains("%")) return key;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try { return String.format(key, plain); } catch (RuntimeException e) { return key; }
    }

    @Override
    public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }

    @Override
    public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
