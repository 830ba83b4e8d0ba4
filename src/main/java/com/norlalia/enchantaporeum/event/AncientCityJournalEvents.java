/*
 * Adds two rare single-roll pools to the ancient city chest loot table as it loads: a Quillwright
 * journal titled "The Final Argument" and a book with one stored enchantment. Each pool's item NBT
 * is built fresh by a helper on every load and attached through LootNbtFunctions.setTag.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AncientCityJournalEvents {
    /**
     * This is compared as a string with the loaded table's id, so only that exact table gains the
     * pools.
     */
    private static final String ANCIENT_CITY = "minecraft:chests/ancient_city";

    private AncientCityJournalEvents() {}

    @SubscribeEvent
    public static void addReminoxelsJournal(LootTableLoadEvent event) {
        if (!ANCIENT_CITY.equals(event.getName().toString())) {
            return;
        }

        // One constant roll gated by a 0.07 chance means about 7 in 100 generated chests include
        // the journal.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_quillwright_fragment")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.07F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(createJournal())))
                .m_79082_());

        // A rare enchanted book carrying Warden's Presence I.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_wardens_presence")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.025F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(createWardensPresenceBook())))
                .m_79082_());
    }

    /**
     * Builds a StoredEnchantments list holding a single compound: the Warden's Presence id as a
     * string and level 1 stored as a short.
     */
    private static CompoundTag createWardensPresenceBook() {
        CompoundTag book = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        // The id is looked up through ModEnchantments each time this table loads, rather than once
        // when the class loads.
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(
                ModEnchantments.WARDENS_PRESENCE.get()).toString());
        enchantment.m_128376_("lvl", (short) 1);

        ListTag enchantments = new ListTag();
        enchantments.add(enchantment);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }

    /**
     * Sets the title, the author, and the resolved flag to true, then stores five pages built by
     * page.
     */
    private static CompoundTag createJournal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Final Argument");
        book.m_128359_("author", "Quillwright");
        book.m_128379_("resolved", true);

        ListTag pages = new ListTag();
        pages.add(page("I heard the city breathe beneath the wool. It does not fear arrows. It fears conclusions."));
        pages.add(page("First, the impossible distance. Then, flight without hesitation. Bind them where no bow may yet bear them."));
        pages.add(page("Teach the silence to rupture. Feed the vessel until the fifth answer is waiting inside it."));
        pages.add(page("Four perfected thoughts. One book. The anvil will refuse every impurity—and recognize the final argument."));
        pages.add(page("If the bow begins to count, do not release early. Let the world see the frame between cause and consequence."));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Wraps the text in a dark aqua JSON text component without escaping it, so page text must not
     * contain double quotes or backslashes.
     */
    private static StringTag page(String text) {
        return StringTag.m_129297_("{\"text\":\"" + text + "\",\"color\":\"dark_aqua\"}");
    }
}
