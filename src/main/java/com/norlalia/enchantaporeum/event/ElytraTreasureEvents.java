/*
 * Extends the end city treasure loot table with six single-roll pools. Five of them each yield an
 * Items.f_42690_ stack storing one mod enchantment at level 1, and the sixth yields an
 * Items.f_42615_ stack with a five-page book tag. add builds each book pool from a name, an
 * enchantment and a chance, using book for the tag. redlineJournal and page build the written tag.
 * Every pool rolls separately, so one chest can receive several of these items.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ElytraTreasureEvents {
    private ElytraTreasureEvents() {
    }

    @SubscribeEvent
    public static void addEndCityBooks(LootTableLoadEvent event) {
        // Only the exact table name passes; other tables are left as they are.
        if (!"minecraft:chests/end_city_treasure".equals(event.getName().toString())) return;
        // Pool names must stay distinct within this table, since Forge's addPool refuses a name
        // already present. That includes the drawbridge pool another handler adds to this same
        // table.
        add(event, "enchantaporeum_voidward", ModEnchantments.VOIDWARD.get(), 0.022F);
        add(event, "enchantaporeum_phantom_veil", ModEnchantments.PHANTOM_VEIL.get(), 0.04F);
        add(event, "enchantaporeum_wingbinding", ModEnchantments.WINGBINDING.get(), 0.035F);
        // Chances range from 2.2% for VOIDWARD to 8.5% for VOIDBAIT, and each applies to its own
        // pool's roll rather than being split among the five.
        add(event, "enchantaporeum_voidbait", ModEnchantments.VOIDBAIT.get(), 0.085F);
        add(event, "enchantaporeum_starwake", ModEnchantments.STARWAKE.get(), 0.055F);
        // The journal pool has a 5% chance, independent of the book pools.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_redline_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.05F))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(redlineJournal())))
                .m_79082_());
    }

    /**
     * Each call adds a pool with one constant roll, a random-chance condition and a single item
     * entry tagged through LootNbtFunctions.setTag.
     */
    private static void add(LootTableLoadEvent event, String name, Enchantment enchantment, float chance) {
        event.getTable().addPool(LootPool.m_79043_().name(name).m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book(enchantment))))
                .m_79082_());
    }

    /**
     * Builds a StoredEnchantments list with one entry: the enchantment's id string from
     * EnchantmentHelper.m_182432_ and level 1 stored as a short.
     */
    private static CompoundTag book(Enchantment enchantment) {
        CompoundTag root = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(stored);
        root.m_128365_("StoredEnchantments", list);
        return root;
    }

    /**
     * A fresh tag is built on each call, with resolved set true and the five pages in reading
     * order.
     */
    private static CompoundTag redlineJournal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Shortest Horizon");
        book.m_128359_("author", "Hollow Quill");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("There is flight, and there is the refusal to remain where the world last observed you."));
        pages.add(page("Perfect the wind behind you three times. Perfect the shape that wastes no air three times."));
        pages.add(page("Let the third flame answer the third storm. Speed alone is merely a faster method of meeting stone."));
        pages.add(page("Teach wool one impossible lesson: arrive before the impact. A single safeguard is enough if it becomes part of the design."));
        pages.add(page("Five instincts perfected. Bind them where iron recognizes forbidden designs. The horizon will become very short, and every wall will briefly become a bed."));
        book.m_128365_("pages", pages);
        return book;
    }

    private static StringTag page(String text) {
        // Backslashes are escaped before double quotes, so the backslash inserted for a quote is
        // not doubled; for example, say "x" becomes say \"x\". Other characters that JSON strings
        // must escape are left as they are, so page text is expected not to contain them.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_purple\"}");
    }
}
