/*
 * Declares the mod's sound events on a Forge deferred register under the enchantaporeum namespace.
 * Each entry's registry name matches the path of the resource location its supplier builds. The
 * holders only get their objects once register has attached the deferred register to the mod event
 * bus and registration has run.
 */
package com.norlalia.enchantaporeum.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    // Deferred Register
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "enchantaporeum");

    // Sounds
    public static final RegistryObject<SoundEvent> ELECTRIC_CRACKLE = SOUNDS.register("electric_crackle", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("enchantaporeum", "electric_crackle")));
    public static final RegistryObject<SoundEvent> REPULSION_FOUR = SOUNDS.register("repulsion_four", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("enchantaporeum", "repulsion_four")));
    public static final RegistryObject<SoundEvent> SKILLET_HIT = SOUNDS.register("skillet_hit", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("enchantaporeum", "skillet_hit")));


    private ModSounds() {}

    /**
     * Attaches the deferred register to the given bus; the suppliers above are only called when
     * that bus fires registration.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);

    }
}
