/*
 * Adds a rare journal to desert pyramid chest loot, with pages that hint at the Critical Mass
 * anvil recipe. When that loot table loads, an extra named pool rolls once with a 3.5% chance. It
 * produces an item stack carrying the NBT built by journal: a title, an author and four dark red
 * JSON text pages.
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
public final class CriticalMassJournalEvents {
    private CriticalMassJournalEvents() {}

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        // The match uses the full resource location string, so only this one vanilla chest table
        // gets the pool.
        if (!"minecraft:chests/desert_pyramid".equals(event.getName().toString())) return;
        // Naming the pool adds it beside the table's existing pools rather than replacing them.
        // One roll at 0.035 works out to roughly one journal per 29 chests.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_critical_mass_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.035F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(journal()))).m_79082_());
    }

    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Center Cannot Hold");
        book.m_128359_("author", "Quillwright");
        // Marks the page strings as JSON text components that have already been resolved.
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("First teach the charge to become a crowd. Then teach the crowd to fall from the sky."));
        pages.add(page("Give every fragment the third memory of flame. Let water forget how to silence it."));
        pages.add(page("Four principles perfected. Bind the divided and the descending beneath Esoteric iron."));
        pages.add(page("When the anvil recognizes the weight between them, stand nowhere near the center."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled a second time. The escaped text then sits safely inside the JSON string literal.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_red\"}");
    }
}
