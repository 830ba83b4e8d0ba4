/*
 * Adds one pool to the minecraft:chests/nether_bridge loot table. The pool rolls once and, with
 * chance 0.045, yields one item carrying the book tag from story. story sets the title, author and
 * flags and builds five dark red JSON pages through page. Every other table is ignored.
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
public final class ScarletIaiJournalEvents {
    private ScarletIaiJournalEvents() {
    }

    @SubscribeEvent
    public static void addScarletSheath(LootTableLoadEvent event) {
        if (!"minecraft:chests/nether_bridge".equals(event.getName().toString())) {
            return;
        }

        // The pool name differs from the journal pools in SaddleTreasureEvents. ConstantValue 1.0
        // gives one roll, and the condition passes with probability 0.045, about 4.5 chests in
        // 100.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_scarlet_sheath")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.045F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(story())))
                .m_79082_());
    }

    private static CompoundTag story() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("title", "The Scarlet Sheath");
        tag.m_128359_("author", "Tobin Ashgrove");
        tag.m_128379_("resolved", true);
        // Unlike the journal tag in SaddleTreasureEvents, this tag also stores generation 0.
        tag.m_128405_("generation", 0);

        ListTag pages = new ListTag();
        pages.add(page("A swordsman once learned that the quickest draw begins after the enemy believes his own has already landed."));
        pages.add(page("Teach one cut to become many. Let the next arrive before the first has finished speaking."));
        pages.add(page("Walk every road through the guard. Left. Center. Right. The order matters less than leaving none untaken."));
        pages.add(page("Move until even your shadow remembers where you were instead of where you stand."));
        pages.add(page("Four disciplines perfected. Bind them beneath complete Esoteric iron. Return the blade to its sheath before the first cut is heard."));
        tag.m_128365_("pages", pages);
        return tag;
    }

    // Builds a JSON text component page for a written book.
    private static StringTag page(String text) {
        // Backslashes are escaped before quotes so the quote escapes are not doubled. For example,
        // a"b becomes {"text":"a\"b","color":"dark_red"}.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_red\"}");
    }

}
