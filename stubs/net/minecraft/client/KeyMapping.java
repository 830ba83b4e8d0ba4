package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/** Stand-in for Minecraft's KeyMapping: a named key binding with its held state and queued clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL_LIST = new ArrayList<>();
    private final String name;
    private final String category;
    private final KeyConflictContext conflictContext;
    private final KeyModifier keyModifier;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = context;
        this.keyModifier = modifier;
        this.key = type.m_84895_(keyCode);
        ALL_LIST.add(this);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** A press or release of a key: every mapping bound to it takes the held state (and the key's held state is kept). */
    public static void m_90837_(InputConstants.Key key, boolean held) {
        if (key.m_84868_() == InputConstants.Type.KEYSYM) InputConstants.setKeyHeld(key.m_84873_(), held);
        for (KeyMapping mapping : ALL_LIST) {
            if (mapping.key.equals(key)) mapping.m_7249_(held);
        }
    }

    /** A click of a key: every mapping bound to it queues one click. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : ALL_LIST) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    /** Takes one queued click; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90857_() { return isDown; }

    public void m_7249_(boolean down) { this.isDown = down; }

    public String m_90860_() { return name; }

    public String m_90858_() { return category; }

    public InputConstants.Key getKey() { return key; }

    public KeyConflictContext getKeyConflictContext() { return conflictContext; }

    public KeyModifier getKeyModifier() { return keyModifier; }

    /** Is this mapping bound to the keyboard key with this code (or scan code when the code is unknown). */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1
                ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public boolean m_90830_(int button) {
        return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
    }
}
