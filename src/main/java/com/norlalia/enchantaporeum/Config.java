package com.norlalia.enchantaporeum;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server config. Every enchantment is on unless its id is listed under disabledEnchantments; a
 * disabled enchantment acts as absent to level reads and table offers. The list needs no ids at
 * build time, so the spec can be built in the mod constructor, before the registry event.
 */
public final class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED_ENCHANTMENTS = BUILDER
            .comment("Enchantment ids to turn off, e.g. [\"railgun\", \"enchantaporeum:volley\"]. A bare path means this mod's namespace.")
            .defineList("disabledEnchantments", List.of(), entry -> entry instanceof String);

    /**
     * Must come after every define on BUILDER. Moved above them, the spec would be built without
     * the list.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    /**
     * Takes a registry path of this mod ("railgun") or a full id ("minecraft:mending"). Before the
     * config file is loaded everything counts as enabled.
     */
    public static boolean isEnabled(String id) {
        // A null or empty id, or any id asked before the file loads, counts as enabled.
        if (id == null || id.isEmpty() || !SPEC.isLoaded()) return true;
        String full = qualified(id);
        for (String disabled : DISABLED_ENCHANTMENTS.get()) {
            // Listed entries are trimmed but the id asked about is not. Matching is exact and
            // case-sensitive, so "Railgun" does not disable "railgun".
            if (qualified(disabled.trim()).equals(full)) return false;
        }
        return true;
    }

    /**
     * Looks the enchantment up by its registry id; one that is not registered counts as enabled.
     */
    public static boolean isEnabled(Enchantment enchantment) {
        if (enchantment == null) return true;
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        return key == null || isEnabled(key.toString());
    }

    /**
     * "railgun" becomes MODID + ":railgun". "minecraft:mending" has a colon and is kept as is.
     */
    private static String qualified(String id) {
        return id.indexOf(':') < 0 ? Enchantaporeum.MODID + ":" + id : id;
    }
}
