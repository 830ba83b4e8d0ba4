/*
 * Adds a chance-gated pool to two vanilla chest loot tables, holding one book item that carries a
 * prebuilt tag with title, author and five gold-coloured pages. Bastion treasure chests roll it at
 * 6% and ruined portal chests at 1.8%. Every other table returns untouched.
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
public final class AvariceJournalEvents {
    private AvariceJournalEvents() {
    }

    @SubscribeEvent
    public static void addLedger(LootTableLoadEvent event) {
        // The table name is compared as a full namespaced string, so only these two exact ids
        // match.
        String id = event.getName().toString();
        float chance;
        if ("minecraft:chests/bastion_treasure".equals(id)) {
            chance = 0.06F;
        } else if ("minecraft:chests/ruined_portal".equals(id)) {
            chance = 0.018F;
        } else {
            return;
        }
        // Builds a pool with a constant single roll, gated by a random-chance condition using the
        // chosen chance, and one entry whose tag is set from journal(). A failed chance roll
        // yields nothing from this pool and leaves the table's other pools unaffected.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_avarice_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * A fresh tag is built each time it is called. The tag includes the title and author strings,
     * the resolved flag, generation 0, and a list of JSON page strings built by page().
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Gilded Ledger");
        book.m_128359_("author", "Orlan Petch");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        pages.add(page("The first fortune is made by a tongue that convinces even a piglin the bargain favored him."));
        pages.add(page("The second is the purse opened only when death names its price."));
        pages.add(page("The third is wealth carried until its weight becomes a crown. The fourth is payment earned where sensible miners flee."));
        pages.add(page("Bring all four ledgers to their third accounting. Bind their books beneath complete Esoteric gold."));
        pages.add(page("The anvil does not ask whether enough is enough. Neither does the one who signs the final page."));
        book.m_128365_("pages", pages);
        return book;
    }

    // Wraps the text as a gold JSON text component.
    private static StringTag page(String text) {
        // Backslashes are escaped before quotes. Reversing the order would double the backslash
        // added for each quote, so a"b must become a\"b and not a\\"b. The result is embedded
        // inside a JSON string literal.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"gold\"}");
    }
}
