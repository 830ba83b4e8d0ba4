/*
 * Adds a journal pool to a few vanilla chest tables as they load, with a chance chosen per table.
 * addJournal picks the chance, then attaches the tag built by journal, whose pages are escaped
 * JSON text from page. The woodland mansion and plains house tables also get pools from
 * HoeTreasureEvents, and this pool's different name lets both coexist in one table.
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
public final class HollowKingJournalEvents {
    private HollowKingJournalEvents() {}

    @SubscribeEvent
    public static void addJournal(LootTableLoadEvent event) {
        // Ids are compared as full namespaced strings.
        String id = event.getName().toString();
        float chance;
        if ("minecraft:chests/woodland_mansion".equals(id)) {
            // The chance applies per roll of the table, so 0.050 gives the journal on about one
            // roll in twenty.
            chance = 0.050F;
        } else if ("minecraft:chests/simple_dungeon".equals(id)) {
            chance = 0.020F;
        } else if ("minecraft:chests/village/village_plains_house".equals(id)
                || "minecraft:chests/village/village_taiga_house".equals(id)) {
            chance = 0.018F;
        } else {
            // Any other table, including the savanna, snowy and desert houses, gets nothing here.
            return;
        }

        // The pool has one constant roll gated by the chance and holds a single journal entry
        // carrying the tag.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_hollow_king_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * Unlike the journal in HoeTreasureEvents, this tag also sets generation to 0, and a new tag
     * is built on every call.
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Last Harvest");
        book.m_128359_("author", "Oswin Tallowmere");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);

        ListTag pages = new ListTag();
        pages.add(page("A field fears nothing until the thing standing in it learns to be feared."));
        pages.add(page("The first lesson keeps watch without walking. The second teaches snow to remember the hand that shaped it."));
        pages.add(page("The third leaves a false body where the hunter expected flesh. The fourth makes one death echo through a whole kind."));
        pages.add(page("Perfect the four harvest lessons to their third mark. Bind only their books where Esoteric iron has learned its deepest work."));
        pages.add(page("When the final face is worn beneath the open night, do not ask who crowned it."));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Backslashes are escaped before quotes so the quote escapes are not doubled, and the result
     * is wrapped as a dark green JSON text component.
     */
    private static net.minecraft.nbt.StringTag page(String text) {
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return net.minecraft.nbt.StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_green\"}");
    }
}
