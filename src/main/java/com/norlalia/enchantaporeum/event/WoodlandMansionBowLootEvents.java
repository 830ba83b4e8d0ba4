/*
 * Adds one pool to the woodland mansion chest table when it loads. The pool has one roll, gated by
 * a 10% chance, and picks one of two equally weighted Items.f_42690_ entries. One entry carries
 * EVOKERS_WILL as a level-1 StoredEnchantments tag, the other VEX_SPRAY. createBook builds that
 * tag the same way the axe loot handler does inline.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WoodlandMansionBowLootEvents {
    private static final String WOODLAND_MANSION = "minecraft:chests/woodland_mansion";

    private WoodlandMansionBowLootEvents() {
    }

    @SubscribeEvent
    public static void addTreasures(LootTableLoadEvent event) {
        // Only the exact mansion chest id passes. All other tables are left unchanged.
        if (!WOODLAND_MANSION.equals(event.getName().toString())) return;

        // The chance is checked once per roll. Both entries have weight 1, so each book turns up
        // in about 5% of generated chests, and never both from this pool.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_illager_bow_treasures")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.10F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(1).m_79078_(LootNbtFunctions.setTag(createBook(ModEnchantments.EVOKERS_WILL.get()))))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(1).m_79078_(LootNbtFunctions.setTag(createBook(ModEnchantments.VEX_SPRAY.get()))))
                .m_79082_());
    }

    /**
     * Builds a fresh compound for each entry, so the two pools share no tag. The result is a
     * single-element StoredEnchantments list with the enchantment's id string and lvl 1.
     */
    private static CompoundTag createBook(Enchantment enchantment) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag enchantments = new ListTag();
        enchantments.add(stored);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }
}
