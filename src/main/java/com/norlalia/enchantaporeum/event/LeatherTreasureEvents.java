/*
 * Adds one extra pool to two chest loot tables, matched by exact id. At a fixed per-table chance,
 * the pool yields one Items.f_42615_ whose tag is the book built by journal(). Each page is stored
 * as a JSON text component string, so the text is escaped before it is wrapped.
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

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherTreasureEvents {
    private LeatherTreasureEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        String id = event.getName().toString();
        // Only these two exact ids get a chance; every other table maps to 0 and is left
        // unchanged.
        float chance = switch (id) {
            case "minecraft:chests/abandoned_mineshaft" -> 0.035F;
            case "minecraft:chests/village/village_tannery" -> 0.05F;
            default -> 0.0F;
        };
        if (chance <= 0.0F) {
            return;
        }
        // One roll, gated by the random-chance condition. At 0.035, on average about 3.5 of every
        // 100 mineshaft chests gain the item. The pool name labels the pool within the table.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_long_haul_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * A new tag is built each time a matching table loads, holding title, author, a resolved flag
     * and the page list.
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Measure of Miles");
        book.m_128359_("author", "Tallowen Crane");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("Leather remembers labor better than steel. It creases once for every mile the wearer refuses to count."));
        pages.add(page("Teach hunger its third economy. Teach the ration below stone to keep its third promise."));
        pages.add(page("Let rhythm survive to its third measure, and let the hand learn three times not to surrender its hold."));
        pages.add(page("Four trades perfected. Bind their books beneath Esoteric iron at its fourth depth. The road accepts no unfinished worker."));
        pages.add(page("The garment wakes only when its whole hide travels together. Work long enough, and every old lesson will answer once more."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. Example: a quote in the text ends up as a backslash followed
        // by the quote.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Each page becomes a JSON text component with the escaped text and a gold colour.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"gold\"}");
    }
}
