/*
 * Declares an empty class with only a private constructor and no event registration.
 */
package com.norlalia.enchantaporeum.event;

public final class ScarletIaiLootEvents {
    private ScarletIaiLootEvents() {
    }
}
