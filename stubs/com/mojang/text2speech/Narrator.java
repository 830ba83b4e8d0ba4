package com.mojang.text2speech;

/** Stand-in for Mojang's text2speech Narrator: no speech here; active() is false and say() does nothing. */
public interface Narrator {
    Narrator EMPTY = new Narrator() { };

    static Narrator getNarrator() { return EMPTY; }

    default boolean active() { return false; }

    default void say(String text, boolean interrupt) { }
}
