/*
 * Adds a pool to the ancient city chest loot table that, with a 0.12 chance per chest, yields one
 * item whose NBT is set to a fixed four-page journal. journal assembles the title, author,
 * resolved flag and page list. page turns each plain paragraph into a JSON text component string
 * shown in dark purple.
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
public final class EsotericJournalEvents {
    private EsotericJournalEvents() {}

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        // Every other table returns here unchanged, so only ancient city chests gain the pool.
        if (!"minecraft:chests/ancient_city".equals(event.getName().toString())) return;
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_esoteric_journal")
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.12F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Iron That Learns");
        book.m_128359_("author", "Veyla Thornquist");
        book.m_128379_("resolved", true);
        // Pages are stored as JSON text strings, not plain text; page builds each one.
        ListTag pages = new ListTag();
        pages.add(page("I. Common iron remembers only three marks. Give the anvil its first understanding, and two equal thirds may be folded into a fourth."));
        pages.add(page("II. The lesson grows only upon itself. Join equal understandings on an anvil that already bears their rank. The child will know one lesson more, and fifth marks will hold."));
        pages.add(page("III. At the third understanding, paths that reject one another may be bound to the same page. They remain ingredients, awaiting a name."));
        pages.add(page("IV. The final understanding adds no larger number. It teaches iron to recognize the design hidden inside contradiction. Only there may the nameless become one."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are doubled before quotes are escaped. In the other order, a"b would first
        // become a\"b and then a\\"b, leaving the quote unescaped so it would close the JSON
        // string early.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Example: the text Hi becomes {"text":"Hi","color":"dark_purple"}.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_purple\"}");
    }
}
