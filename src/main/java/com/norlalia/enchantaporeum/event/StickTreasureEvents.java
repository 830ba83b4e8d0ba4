/*
 * Adds one extra loot pool to six vanilla chest tables, matched by full id when each table loads.
 * loot picks the enchantment, pool name and chance for the table, and addBook builds the NBT and
 * the pool. Each pool rolls once, passes a random-chance check, and yields one item carrying a
 * level 1 stored enchantment of FETCH or GLOWSTICK.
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
public final class StickTreasureEvents {
    private StickTreasureEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // The id is compared as a whole string, so only the exact listed tables match; any other
        // table falls to the empty default and is left unchanged.
        String table = event.getName().toString();
        switch (table) {
            case "minecraft:chests/woodland_mansion" -> addBook(event, "fetch_mansion", ModEnchantments.FETCH.get(), 0.05F);
            // The three village house tables share one pool name and a 0.032 chance; each table
            // gets its own copy of the pool.
            case "minecraft:chests/village/village_plains_house", "minecraft:chests/village/village_savanna_house", "minecraft:chests/village/village_taiga_house" -> addBook(event, "fetch_village", ModEnchantments.FETCH.get(), 0.032F);
            case "minecraft:chests/abandoned_mineshaft" -> addBook(event, "glowstick_mineshaft", ModEnchantments.GLOWSTICK.get(), 0.05F);
            // ancient_city also receives a pool from SwordDiscoveryEvents, under a different name.
            case "minecraft:chests/ancient_city" -> addBook(event, "glowstick_ancient", ModEnchantments.GLOWSTICK.get(), 0.03F);
            default -> {
            }
        }
    }

    /**
     * name is prefixed with "enchantaporeum_" to form the pool name, and chance goes unchanged to
     * LootItemRandomChanceCondition, so 0.05F gives each matching chest one check at that chance.
     */
    private static void addBook(LootTableLoadEvent event, String name, Enchantment enchantment, float chance) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        // The tag holds a StoredEnchantments list with one compound: the string form of
        // EnchantmentHelper.m_182432_ for the enchantment as id, and lvl as a short fixed at 1.
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(stored);
        book.m_128365_("StoredEnchantments", list);
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book)))
                .m_79082_());
    }
}
