/*
 * Holds no handlers or state, and cannot be instantiated.
 */
package com.norlalia.enchantaporeum.client;

public final class HallucinationRenderEvents {
    private HallucinationRenderEvents() {}
}
