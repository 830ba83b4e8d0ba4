/*
 * An empty class whose only member is a private constructor, so it cannot be instantiated.
 */
package com.norlalia.enchantaporeum.client;

public final class LivingAtlasOverlay {
    private LivingAtlasOverlay() {}
}
