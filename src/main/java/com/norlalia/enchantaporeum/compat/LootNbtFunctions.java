/*
 * Gives loot-table code a conditional-function builder for a given CompoundTag through one call to
 * SetNbtFunction.m_81187_.
 */
package com.norlalia.enchantaporeum.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.SetNbtFunction;

public final class LootNbtFunctions {
    private LootNbtFunctions() {
    }

    public static LootItemConditionalFunction.Builder<?> setTag(CompoundTag tag) {
        return SetNbtFunction.m_81187_(tag);
    }
}
