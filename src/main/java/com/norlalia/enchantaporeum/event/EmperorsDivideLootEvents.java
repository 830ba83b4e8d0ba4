/*
 * Adds a pool to the desert pyramid chest loot table that gives item f_42690_ 4% of the time. The
 * item carries EMPERORS_DIVIDE at level 1 as stored-enchantment NBT. addTreasure filters by table
 * name and builds the pool, while createBook supplies the tag through LootNbtFunctions.setTag.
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
public final class EmperorsDivideLootEvents {

    private static final String DESERT_PYRAMID = "minecraft:chests/desert_pyramid";

    private EmperorsDivideLootEvents() {}

    @SubscribeEvent
    public static void addTreasure(LootTableLoadEvent event) {
        // Compares the full namespaced string form of the table name; every other table passes
        // through unchanged.
        if (!DESERT_PYRAMID.equals(event.getName().toString())) return;
        // The pool has one constant roll gated by a 0.04 random-chance condition, so in 96% of
        // opened chests it adds nothing.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_emperors_divide")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.04F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(createBook())))
                .m_79082_());
    }

    /**
     * Builds the StoredEnchantments list with one entry: the id as the string form of m_182432_
     * for the enchantment, and lvl as a short 1.
     */
    private static CompoundTag createBook() {
        CompoundTag book = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.EMPERORS_DIVIDE.get()).toString());
        enchantment.m_128376_("lvl", (short) 1);
        ListTag enchantments = new ListTag();
        enchantments.add(enchantment);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }
}
