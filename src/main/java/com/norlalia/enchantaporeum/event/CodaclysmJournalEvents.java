/*
 * Adds one extra pool to two vanilla treasure chest loot tables as they load, giving a small
 * chance of a prebuilt five-page book. addJournal picks the chance from the table name and leaves
 * every other table untouched. createJournal builds the book tag, and page turns each line of text
 * into a JSON text component.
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
public final class CodaclysmJournalEvents {
    private static final String BURIED_TREASURE = "minecraft:chests/buried_treasure";
    private static final String SHIPWRECK_TREASURE = "minecraft:chests/shipwreck_treasure";

    private CodaclysmJournalEvents() {
    }

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        // The event name is a resource location, and its string form selects the chance: 0.05 is
        // about one buried treasure chest in twenty, and 0.02 is one shipwreck treasure chest in
        // fifty.
        final String table = event.getName().toString();
        final float chance;
        if (BURIED_TREASURE.equals(table)) {
            chance = 0.05F;
        } else if (SHIPWRECK_TREASURE.equals(table)) {
            chance = 0.02F;
        } else {
            return;
        }

        // The pool rolls exactly once, and its random chance condition gates the whole pool, so a
        // chest gets at most one journal. createJournal runs once for each matching table load,
        // and its tag is passed to LootNbtFunctions.setTag.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_codaclysm_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(createJournal())))
                .m_79082_());
    }

    private static CompoundTag createJournal() {
        // Holds the title, author and pages list that make up a book's stored content.
        final CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Last School");
        book.m_128359_("author", "The Drowned Scribe");
        book.m_128379_("resolved", true);

        final ListTag pages = new ListTag();
        pages.add(page("The school survives by moving as one. Catastrophe begins as we learn to divide."));
        pages.add(page("Fletch our fins to be countless. Loose us into the dark. Every eye will find the same wound."));
        pages.add(page("Cast us among the fool’s catch. Show us the way, and we will lift you with the tide."));
        pages.add(page("Four instincts perfected. Separate, we are bait. Bind our paths in ink until your anvil recognizes the one beneath the many."));
        pages.add(page("A single strike sets the deep in motion; keep a wide berth lest the ground forget your weight."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(final String text) {
        // Backslashes must be doubled before quotes are escaped. In the other order, the backslash
        // added before a quote would itself be doubled: a"b would become a\\"b, which ends the
        // JSON string early, instead of a\"b.
        final String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Each page is stored as a JSON text component string with a fixed dark_aqua colour, not
        // as plain text.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_aqua\"}");
    }
}
