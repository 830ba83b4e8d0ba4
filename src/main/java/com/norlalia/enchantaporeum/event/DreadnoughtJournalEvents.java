/*
 * Adds a single-roll pool to three chest loot tables, each with its own chance. The pool yields an
 * Items.f_42615_ stack carrying a fixed six-page book tag. journal builds the tag with its title,
 * author, flags and pages, and page turns each line of text into a JSON text component string
 * colored dark_purple.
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
public final class DreadnoughtJournalEvents {
    private DreadnoughtJournalEvents() {
    }

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        String id = event.getName().toString();
        float chance;
        // The chances are 4%, 2% and 1% per generation of the matching table; any other table
        // returns before a pool is added.
        if ("minecraft:chests/bastion_treasure".equals(id)) {
            chance = 0.04F;
        } else if ("minecraft:chests/nether_bridge".equals(id)) {
            chance = 0.02F;
        } else if ("minecraft:chests/bastion_bridge".equals(id)) {
            chance = 0.01F;
        } else {
            return;
        }
        // The same pool name is used in all three tables, which works because each addPool call
        // targets a different table.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_dreadnought_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * A new tag is built on every call, so each matching table's pool receives its own tag holding
     * the six pages in reading order.
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Black March");
        book.m_128359_("author", "Hollow Quill");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        pages.add(page("The first lesson is weight in motion. It is not a shield. It is the refusal to stop."));
        pages.add(page("The second lesson is written only after the plate has been struck enough to remember the hammer."));
        pages.add(page("The third begins when the bell has already rung and the heart beneath it answers anyway."));
        pages.add(page("The last is a road taken at full pace, with no promise that the road intends to remain empty."));
        pages.add(page("Perfect the four black lessons to their third mark. Bind their books where Esoteric fire has learned its deepest name."));
        pages.add(page("Wear the whole dark metal. The march ends only when everything else does."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are escaped before quotes, because reversing the order would double the
        // backslash added in front of each quote; for example, a"b becomes a\"b. Only these two
        // characters are escaped, so page text is expected to hold nothing else that JSON strings
        // must escape, such as line breaks.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_purple\"}");
    }
}
