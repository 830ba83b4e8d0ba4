/*
 * Adds three extra pools to the end city treasure chest loot table as it loads, each yielding one
 * item with a stored Endburst enchantment at level 1, 2 or 3. endCityTreasure filters by table
 * name and calls add once per level. add builds a pool that rolls once and is gated by a random
 * chance, and book builds the NBT that the pool's set-tag function writes onto the item.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EndburstTreasureEvents {
    private EndburstTreasureEvents() {}

    @SubscribeEvent
    public static void endCityTreasure(LootTableLoadEvent event) {
        // The full namespaced id is compared as a string, so every other loot table passes through
        // untouched.
        if (!"minecraft:chests/end_city_treasure".equals(event.getName().toString())) return;
        // Each pool rolls on its own, so the levels do not exclude each other: a chest holds both
        // a level 1 and a level 2 book with chance 0.070 × 0.025 = 0.00175.
        add(event, 1, 0.070F);
        add(event, 2, 0.025F);
        add(event, 3, 0.006F);
    }

    private static void add(LootTableLoadEvent event, int level, float chance) {
        // The pool is named by its level, rolls exactly once, and yields its single entry only
        // when the chance check passes.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_endburst_" + level)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(book(level))))
                .m_79082_());
    }

    private static CompoundTag book(int level) {
        CompoundTag root = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        // The enchantment's registry id is stored as a string and the level as a short, in a
        // one-entry list under StoredEnchantments.
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.ENDBURST.get()).toString());
        enchantment.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(enchantment);
        root.m_128365_("StoredEnchantments", list);
        return root;
    }
}
