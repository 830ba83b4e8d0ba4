/*
 * When the end city treasure or stronghold library chest table loads, adds a pool that may roll
 * one Items.f_42615_ stack carrying a fixed tag from journal. The chance is 0.045 for the end city
 * and 0.025 for the library. Every other table returns unchanged. The tag holds a title, an
 * author, generation 0, a resolved flag and five aqua JSON text pages describing how to earn the
 * Flawless enchantment.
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
public final class FlawlessJournalEvents {
    private FlawlessJournalEvents() {
    }

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        String id = event.getName().toString();
        float chance;
        // The match is an exact string comparison on the table's full resource location.
        if ("minecraft:chests/end_city_treasure".equals(id)) chance = 0.045F;
        else if ("minecraft:chests/stronghold_library".equals(id)) chance = 0.025F;
        else return;

        // The journal is added as its own named pool, so the table's existing pools stay as they
        // were. The chance gates this pool through LootItemRandomChanceCondition.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_flawless_journal")
            .m_165133_(ConstantValue.m_165692_(1.0F))
            .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
            .m_79076_(LootItem.m_79579_(Items.f_42615_)
                .m_79078_(LootNbtFunctions.setTag(journal())))
            .m_79082_());
    }

    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Perfect Cut");
        book.m_128359_("author", "Orrin Vale");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        // Pages are stored and shown in list order, and the fourth one spells out the level-3
        // requirement that FlawlessAnvilEvents checks.
        pages.add(page("A diamond is not made perfect by surviving the hammer. It is made perfect by leaving the hammer nothing to correct."));
        pages.add(page("First, let the eye hold its line until the shot forgets uncertainty. Second, keep the heart clear enough that the plate has no weakness to hide."));
        pages.add(page("Third, refine the hand until good diamond loses less to every honest task. Fourth, walk long enough untouched that even dust seems an insult."));
        pages.add(page("Perfect all four lessons to their third facet. Bind their books beneath complete Esoteric diamond."));
        pages.add(page("Wear the whole cut. Let one flaw enter, and the brilliance is gone until perfection is earned again."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are escaped first; reversing the order would double the backslashes added
        // before quotes. For example, a"b becomes a\"b inside the JSON string.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // Each page is a JSON text component string with the text in aqua, not plain text.
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"aqua\"}");
    }
}
