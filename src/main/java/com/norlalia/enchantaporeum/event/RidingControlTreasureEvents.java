/*
 * Adds an extra loot pool to three loot tables as each one loads. The pool has a set chance to
 * give one item whose NBT stores the Caldera Climber enchantment at level 1. addCalderaClimber
 * picks the chance from the table name and builds the pool, and book supplies the tag that the
 * pool's entry applies.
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
public final class RidingControlTreasureEvents {
    private RidingControlTreasureEvents() {}

    @SubscribeEvent
    public static void addCalderaClimber(LootTableLoadEvent event) {
        String table = event.getName().toString();
        // The chance is 6.5% for bastion treasure chests, 3.5% for other bastion chests and 2.5%
        // for piglin bartering; every other table maps to zero.
        float chance = switch (table) {
            case "minecraft:chests/bastion_treasure" -> 0.065F;
            case "minecraft:chests/bastion_other" -> 0.035F;
            case "minecraft:gameplay/piglin_bartering" -> 0.025F;
            default -> 0.0F;
        };
        // Zero means the table is not one of the three, so that table is left unchanged.
        if (chance <= 0) return;
        // The pool name takes the text after the last slash, e.g. minecraft:chests/bastion_other
        // gives enchantaporeum_caldera_climber_bastion_other, so each table gets its own name. The
        // whole pool is gated by a random-chance condition built from chance.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_caldera_climber_" + table.substring(table.lastIndexOf('/') + 1))
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book())))
                .m_79082_());
    }

    /**
     * Builds a StoredEnchantments list with one compound, holding the enchantment's registry id as
     * a string and lvl 1 as a short. Each call builds a new tag.
     */
    private static CompoundTag book() {
        CompoundTag root = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.CALDERA_CLIMBER.get()).toString());
        enchantment.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(enchantment);
        root.m_128365_("StoredEnchantments", list);
        return root;
    }
}
