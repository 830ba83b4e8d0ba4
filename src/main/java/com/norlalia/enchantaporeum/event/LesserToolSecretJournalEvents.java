/*
 * Adds chance-gated pools to three chest loot tables as they load. Ancient city chests get one
 * journal, and nether fortress and bastion treasure chests get the same second journal. Each
 * journal is built as a CompoundTag holding a title, author, resolved flag, generation and pages
 * of JSON text. That tag is then attached to the dropped item through LootNbtFunctions.setTag.
 * Each journal compound is rebuilt on every call, so no tag is shared between tables.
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
public final class LesserToolSecretJournalEvents {
    private LesserToolSecretJournalEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        String table = event.getName().toString();
        // The chances apply per loot generation: 0.04 is a 4% chance for ancient city chests, 4.5%
        // for fortresses and 3% for bastion treasure.
        if ("minecraft:chests/ancient_city".equals(table)) add(event, "gjallar_journal", 0.04F, gjallar());
        if ("minecraft:chests/nether_bridge".equals(table)) add(event, "first_flame_journal", 0.045F, firstFlame());
        // Bastion treasure uses its own pool-name suffix, so its pool name differs from the
        // fortress entry that carries the same journal.
        if ("minecraft:chests/bastion_treasure".equals(table))
            add(event, "first_flame_journal_bastion", 0.03F, firstFlame());
    }

    private static void add(LootTableLoadEvent event, String name, float chance, CompoundTag book) {
        // One roll, kept only if the random-chance condition passes, yielding one item whose tag
        // is the given book compound.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(book))).m_79082_());
    }

    private static CompoundTag gjallar() {
        CompoundTag book = base("The Horn Below", "dark_aqua");
        ListTag pages = new ListTag();
        // The pages are added in reading order, each tinted dark_aqua.
        pages.add(page("A call was once loud enough that stone remembered it after the caller was gone.", "dark_aqua"));
        pages.add(page("Teach a horn to answer itself until one voice becomes a valley.", "dark_aqua"));
        pages.add(page("Teach it to put courage in friendly blood and haste in friendly feet.", "dark_aqua"));
        pages.add(page("Teach it the name of the beast you would call home, and the scream buried beneath wool and snow.", "dark_aqua"));
        pages.add(page("Four calls perfected. Bind them beneath complete Esoteric iron. Then point the mountain at something that deserves horns.", "dark_aqua"));
        book.m_128365_("pages", pages);
        return book;
    }

    private static CompoundTag firstFlame() {
        CompoundTag book = base("Before the Nether Burned", "dark_red");
        ListTag pages = new ListTag();
        // The same layout as the other journal, with four dark_red pages.
        pages.add(page("There was fire before flint learned the trick and before the Nether gave it a color.", "dark_red"));
        pages.add(page("Teach the spark to leave the hand and hunt. Teach one flame to invite its neighbors.", "dark_red"));
        pages.add(page("Teach the cold soul-soil blue, and set a watcher in the heat that needs no sleep.", "dark_red"));
        pages.add(page("Four fires perfected. Bind them beneath complete Esoteric iron. The first flame did not know friend from fuel. You must teach it.", "dark_red"));
        book.m_128365_("pages", pages);
        return book;
    }

    private static CompoundTag base(String title, String color) {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", title);
        book.m_128359_("author", "Quillan Vark");
        // generation 0 is the original-copy level, and resolved true is stored alongside the title
        // and author.
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        return book;
    }

    private static StringTag page(String text, String color) {
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslashes
        // added for quotes would be doubled again. For example, say "hi" becomes say \"hi\" inside
        // the JSON string.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Each page is a JSON text component with exactly one text field and one color field.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"" + color + "\"}");
    }
}
