/*
 * Adds a rare lore book to two vanilla chest loot tables as they load. addTestament matches the
 * jungle temple and pillager outpost chest tables by id. It appends a pool whose single entry is
 * Items.f_42615_ carrying the tag built by testament, and testament turns each page string into a
 * JSON text component through page.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoosebornJournalEvents {
    private MoosebornJournalEvents() {
    }

    @SubscribeEvent
    public static void addTestament(LootTableLoadEvent event) {
        String id = event.getName().toString();
        // Ids are compared as full namespaced strings, so every other table is left unchanged.
        if (!"minecraft:chests/jungle_temple".equals(id) && !"minecraft:chests/pillager_outpost".equals(id)) {
            return;
        }
        // One roll gated by a 0.045 chance means about 4.5% of those chests get the book. The pool
        // is added beside the table's existing pools, so no other item is replaced.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_antlered_testament")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.045F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(testament())))
                .m_79082_());
    }

    /**
     * Builds the book tag with a title, an author, resolved set to true and four pages in reading
     * order.
     */
    private static CompoundTag testament() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "Antlered Testament");
        book.m_128359_("author", "Quillwarden");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("A beast may wear a forest without growing a single branch. Iron can remember the shape that bone forgot."));
        pages.add(page("Take the fury kept in the gray house. Let it remain whole, for a timid beast bears no crown."));
        pages.add(page("Perfect the blow that moves the unmoving, and the blow that makes the mighty stumble."));
        pages.add(page("Bring also the hand that fells a forest in one judgment. Four paths. One brow. Only complete Esoteric iron remembers the antlers."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are escaped before quotes. Reversing the order would double the backslash
        // just inserted before each quote, turning a quote into three backslashes and a quote
        // instead of backslash-quote.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Each page becomes a JSON object with the escaped text and a dark_green color, stored as
        // a plain string tag.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_green\"}");
    }
}
