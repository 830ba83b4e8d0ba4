/*
 * Adds one pool to the fishing treasure loot table as it loads. The pool gives a 3.5% chance per
 * roll of a Quillwright story book whose NBT is built by story() and attached through
 * LootNbtFunctions.setTag.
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
public final class AnglersBoastJournalEvents {
    private static final String FISHING_TREASURE = "minecraft:gameplay/fishing/treasure";

    private AnglersBoastJournalEvents() {}

    @SubscribeEvent
    public static void addBoast(LootTableLoadEvent event) {
        // An exact string match on the table id, so every other table returns untouched.
        if (!FISHING_TREASURE.equals(event.getName().toString())) return;
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_anglers_boast")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.035F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(story())))
                .m_79082_());
    }

    /**
     * Builds new NBT on each load: title, author, resolved set to true, generation 0, and five
     * pages stored as JSON text components.
     */
    private static CompoundTag story() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Angler's Boast");
        book.m_128359_("author", "Quillwright");
        book.m_128379_("resolved", true);
        book.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        pages.add(page("Every angler has one. Too large for the line, too clever for the hook, and too valuable to admit you lost."));
        pages.add(page("Cast farther than reason. Learn to see the bite before the water tells you it is there."));
        pages.add(page("Seek the dark water where the bottom stops answering. Stay long enough for the small stories to become a bigger one."));
        pages.add(page("Four disciplines perfected to their third lesson. Bind the boast beneath complete Esoteric iron. Then refuse to accept that it escaped."));
        pages.add(page("If the line begins to fight back, do not pull while it runs. Every loss only makes the story worth more."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would itself be doubled. Example: say "hi" becomes say \"hi\",
        // so the JSON string closes only at its real end.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_aqua\"}");
    }
}
