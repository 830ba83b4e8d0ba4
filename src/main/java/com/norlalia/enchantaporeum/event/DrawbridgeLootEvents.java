/*
 * Adds one extra pool to the end city treasure loot table. With a 5% chance each time the table is
 * rolled, the pool yields an Items.f_42690_ stack whose StoredEnchantments list holds DRAWBRIDGE
 * at level 1.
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
public final class DrawbridgeLootEvents {
    private static final String END_CITY = "minecraft:chests/end_city_treasure";
    private DrawbridgeLootEvents() {
    }
    @SubscribeEvent
    public static void addTreasure(LootTableLoadEvent event) {
        // The table name must match the full string exactly; every other table is left unchanged.
        if (!END_CITY.equals(event.getName().toString())) return;
        // One constant roll gated by a 0.05 random-chance condition, so the book appears in about
        // one of twenty generations. Forge rejects a second pool with the same name in one table,
        // so this name must stay unique there.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_drawbridge")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(createBook())))
                .m_79082_());
    }
    private static CompoundTag createBook() {
        CompoundTag book = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        // The id is the enchantment's key from EnchantmentHelper.m_182432_ written as a string,
        // and the level is stored as a short.
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.DRAWBRIDGE.get()).toString());
        enchantment.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(enchantment);
        book.m_128365_("StoredEnchantments", list);
        return book;
    }
}
