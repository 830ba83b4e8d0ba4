/*
 * Adds one extra pool to the woodland mansion chest loot table as it loads. The pool has one roll,
 * gated by a 6% chance, and yields Items.f_42690_ whose NBT carries a StoredEnchantments list
 * holding VINDICATORS_RAGE at level 1.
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
public final class WoodlandMansionAxeLootEvents {
    /**
     * This is matched against the full namespaced id string of the loading table.
     */
    private static final String WOODLAND_MANSION = "minecraft:chests/woodland_mansion";

    private WoodlandMansionAxeLootEvents() {
    }

    @SubscribeEvent
    public static void addVindicatorRage(LootTableLoadEvent event) {
        // Every other table returns untouched. The pool is added each time this table loads.
        if (!WOODLAND_MANSION.equals(event.getName().toString())) return;

        // The tag mirrors a stored-enchantment list: one compound with a registry id string and a
        // short "lvl".
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.VINDICATORS_RAGE.get()).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag enchantments = new ListTag();
        enchantments.add(stored);
        book.m_128365_("StoredEnchantments", enchantments);

        // One constant roll, then the 0.06 chance condition, so about 6 in 100 generated mansion
        // chests gain the item. The pool name is kept apart from vanilla pools.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_vindicators_rage")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.06F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(book)))
                .m_79082_());
    }
}
