/*
 * Declares the five key mappings that the client tick handler polls for the backpack, the quiver,
 * the reliquary and the two toolbelt banks. It registers them on the mod event bus when
 * RegisterKeyMappingsEvent fires. All five are limited to KeyConflictContext.IN_GAME and grouped
 * under one category key.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArmorUtilityKeyMappings {
    /**
     * Category translation key shared by all five mappings.
     */
    private static final String CATEGORY = "key.categories.enchantaporeum";
    /**
     * The backpack, quiver and reliquary defaults require KeyModifier.SHIFT, while the two
     * toolbelt mappings use no modifier.
     */
    public static final KeyMapping BACKPACK = new KeyMapping(
            "key.enchantaporeum.backpack",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM,
            66,
            CATEGORY
    );
    /**
     * The two toolbelt mappings select banks 1 and 2 in ArmorUtilityClientEvents, which also sends
     * byte 0 or 1 for them.
     */
    public static final KeyMapping TOOLBELT_PRIMARY = new KeyMapping(
            "key.enchantaporeum.toolbelt_primary",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            91,
            CATEGORY
    );
    public static final KeyMapping TOOLBELT_SECONDARY = new KeyMapping(
            "key.enchantaporeum.toolbelt_secondary",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            93,
            CATEGORY
    );
    public static final KeyMapping QUIVER = new KeyMapping(
            "key.enchantaporeum.quiver",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM,
            81,
            CATEGORY
    );
    public static final KeyMapping RELIQUARY = new KeyMapping(
            "key.enchantaporeum.reliquary",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM,
            82,
            CATEGORY
    );

    private ArmorUtilityKeyMappings() {
    }

    /**
     * Registers each of the five static mappings once, when the mod bus fires
     * RegisterKeyMappingsEvent.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(BACKPACK);
        event.register(TOOLBELT_PRIMARY);
        event.register(TOOLBELT_SECONDARY);
        event.register(QUIVER);
        event.register(RELIQUARY);
    }
}
