package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Mojang's InputConstants: key identities and the set of keys held down (no real window). */
public class InputConstants {
    private static final Set<Integer> heldKeys = new HashSet<>();

    /** Is the keyboard key with this GLFW code held; key state comes from the stand-in's KeyMapping.m_90837_. */
    public static boolean m_84830_(long window, int key) {
        return heldKeys.contains(key);
    }

    public static void setKeyHeld(int key, boolean held) {
        if (held) heldKeys.add(key); else heldKeys.remove(key);
    }

    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** Kind of input a key comes from. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> map = new HashMap<>();

        public Key m_84895_(int value) {
            return map.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** A key of one input type. */
    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() { return type; }

        public int m_84873_() { return value; }

        @Override
        public String toString() { return type + ":" + value; }
    }
}
