/*
 * Adds one pool to each village house chest table. With a 0.07 chance the pool yields one of two
 * entries whose item carries a Mugging enchantment stored at level 1 or 2. The entries differ only
 * in the level passed to createBook and in an integer argument, 4 against 1.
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
public final class VillageMuggingLootEvents {

    /**
     * Matched by prefix, so every table whose id starts this way, such as
     * minecraft:chests/village/village_armorer, gets the pool.
     */
    private static final String VILLAGE_CHEST_PREFIX = "minecraft:chests/village/village_";

    private VillageMuggingLootEvents() {
    }

    @SubscribeEvent
    public static void addMuggingBooks(LootTableLoadEvent event) {
        if (!event.getName().toString().startsWith(VILLAGE_CHEST_PREFIX)) return;
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_village_mugging")
                .m_165133_(ConstantValue.m_165692_(1F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.07F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79707_(4)
                        .m_79078_(LootNbtFunctions.setTag(createBook(1))))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79707_(1)
                        .m_79078_(LootNbtFunctions.setTag(createBook(2))))
                .m_79082_());
    }

    /**
     * Returns a tag holding a StoredEnchantments list with a single entry: an id string taken from
     * the Mugging enchantment and the level stored as a short, so createBook(2) gives lvl 2 for
     * that id.
     */
    private static CompoundTag createBook(int level) {
        CompoundTag book = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.MUGGING.get()).toString());
        enchantment.m_128376_("lvl", (short) level);
        ListTag enchantments = new ListTag();
        enchantments.add(enchantment);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }
}
