/*
 * Gates enchantment effects on Config.isEnabled: active filters a level map, while rank and flag
 * read an NBT value only when the given enchantment or path is enabled, and otherwise return 0 or
 * false.
 */
package com.norlalia.enchantaporeum.compat;

import com.norlalia.enchantaporeum.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentEnablement {
    private EnchantmentEnablement() {
    }

    public static Map<Enchantment, Integer> active(Map<Enchantment, Integer> raw) {
        // LinkedHashMap keeps the raw map's iteration order for the entries that stay; disabled
        // enchantments are dropped, not kept at level 0.
        Map<Enchantment, Integer> result = new java.util.LinkedHashMap<>();
        raw.forEach((enchantment, level) -> {
            if (Config.isEnabled(enchantment)) result.put(enchantment, level);
        });
        return result;
    }

    public static int rank(CompoundTag tag, String key, String path) {
        return Config.isEnabled(path) ? tag.m_128451_(key) : 0;
    }

    public static int rank(CompoundTag tag, String key, Enchantment enchantment) {
        return Config.isEnabled(enchantment) ? tag.m_128451_(key) : 0;
    }

    public static boolean flag(CompoundTag tag, String key, Enchantment enchantment) {
        // Short-circuits, so the tag is never read for a disabled enchantment.
        return Config.isEnabled(enchantment) && tag.m_128471_(key);
    }
}
