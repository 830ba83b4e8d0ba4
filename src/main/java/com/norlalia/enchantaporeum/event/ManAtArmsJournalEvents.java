/*
 * Adds one extra pool to two vanilla chest loot tables as they load: village weaponsmith chests at
 * 5.5% and pillager outposts at 2.5%. The pool rolls once under a random-chance condition and
 * yields Items.f_42615_ carrying the book tag built by journal(), applied through
 * LootNbtFunctions.setTag. Tables with any other id are left unchanged.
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
public final class ManAtArmsJournalEvents {
    private ManAtArmsJournalEvents() {
    }

    @SubscribeEvent
    public static void addMusterRoll(LootTableLoadEvent event) {
        // The match is on the full namespaced id string, so a table under another namespace with
        // the same path is not affected.
        String id = event.getName().toString();
        float chance;
        if ("minecraft:chests/village/village_weaponsmith".equals(id)) {
            chance = 0.055F;
        } else if ("minecraft:chests/pillager_outpost".equals(id)) {
            chance = 0.025F;
        } else {
            return;
        }
        // There is one roll with one entry, and the chance condition is on the pool itself, so a
        // chest gets at most one journal.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_man_at_arms_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * Builds the tag afresh on each call: title, author, resolved set to true, generation 0 and
     * five pages.
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Muster Roll");
        book.m_128359_("author", "Quill Harrowmere");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        pages.add(page("A soldier who loves one weapon dies the moment it leaves his hand. Good iron keeps a place for the next lesson."));
        pages.add(page("One lesson walks into the arrow's answer without yielding. Another plants both feet before the blow and lets the earth take what would move him."));
        pages.add(page("A third stands where the village bell calls every door to arms. The fourth mends the plate before the crack learns daylight."));
        pages.add(page("Perfect all four to their third lesson. Bind their books beneath complete Esoteric iron. No stronger weapon waits there."));
        pages.add(page("The anvil remembers the one who knows when to draw another."));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Wraps the text in a gray JSON text component. Backslashes are escaped before quotes; the
     * other order would double the backslash just added for each quote, so a"b would end as a\\"b
     * instead of a\"b.
     */
    private static StringTag page(String text) {
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"gray\"}");
    }
}
