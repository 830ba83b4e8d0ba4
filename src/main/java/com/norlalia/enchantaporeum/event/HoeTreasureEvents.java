/*
 * Adds extra loot pools to chosen vanilla loot tables as they load. Each pool rolls once and
 * yields one book only when its random-chance condition passes. loot maps a table id to addBook
 * and addJournal calls. addBook tags the book with one enchantment and level, while addJournal
 * attaches the fixed journal built by journal and page. The pools are independent, so one chest
 * can receive several of them.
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

/**
 * With no bus argument this subscribes on the Forge bus, where LootTableLoadEvent is posted.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class HoeTreasureEvents {
    private HoeTreasureEvents() {}

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // Ids are matched as full namespaced strings, and tables that share a case get identical
        // pools and chances.
        switch (event.getName().toString()) {
            case "minecraft:chests/jungle_temple" -> {
                addBook(event, "ancient_seed_jungle", ModEnchantments.ANCIENT_SEED.get(), 0.045F);
                addJournal(event, 0.035F);
            }
            case "minecraft:archaeology/trail_ruins_rare" -> {
                addBook(event, "ancient_seed_trail", ModEnchantments.ANCIENT_SEED.get(), 0.035F);
                addJournal(event, 0.025F);
            }
            case "minecraft:chests/ruined_portal" -> addBook(event, "golden_harvest", ModEnchantments.GOLDEN_HARVEST.get(), 0.040F);
            case "minecraft:chests/woodland_mansion" -> addBook(event, "blightward", ModEnchantments.BLIGHTWARD.get(), 0.035F);
            case "minecraft:chests/nether_bridge", "minecraft:chests/bastion_hoglin_stable" -> {
                addBook(event, "bloodroot", ModEnchantments.BLOODROOT.get(), 0.032F);
                addBook(event, "netherbloom", ModEnchantments.NETHERBLOOM.get(), 0.045F);
                // Each higher tier gets its own pool instead of replacing level one, so the tiers
                // roll separately and a chest can hold I, II and III together.
                addBook(event, "netherbloom_ii", ModEnchantments.NETHERBLOOM.get(), 2, 0.012F);
                addBook(event, "netherbloom_iii", ModEnchantments.NETHERBLOOM.get(), 3, 0.0025F);
            }
            case "minecraft:chests/end_city_treasure" -> {
                addBook(event, "end_garden", ModEnchantments.END_GARDEN.get(), 0.050F);
                addBook(event, "end_garden_ii", ModEnchantments.END_GARDEN.get(), 2, 0.015F);
                addBook(event, "end_garden_iii", ModEnchantments.END_GARDEN.get(), 3, 0.0030F);
            }
            case "minecraft:chests/village/village_plains_house",
                    "minecraft:chests/village/village_savanna_house",
                    "minecraft:chests/village/village_taiga_house",
                    "minecraft:chests/village/village_snowy_house",
                    "minecraft:chests/village/village_desert_house" -> {
                addBook(event, "gleaner_village", ModEnchantments.GLEANER.get(), 0.050F);
                addJournal(event, 0.018F);
            }
            // Any other table is left exactly as it loaded.
            default -> {}
        }
    }

    private static void addBook(LootTableLoadEvent event, String name, Enchantment enchantment, float chance) {
        addBook(event, name, enchantment, 1, chance);
    }

    private static void addBook(LootTableLoadEvent event, String name, Enchantment enchantment, int level,
                                float chance) {
        // The enchantment is written as a one-entry StoredEnchantments list holding its registry
        // id string and its level cast to a short; callers pass only levels 1 to 3.
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(stored);
        book.m_128365_("StoredEnchantments", list);

        // Forge rejects a second pool with the same name in one table, so each tier passes its own
        // name suffix; a chance of 0.045 yields the book on about 4.5% of table rolls and nothing
        // otherwise.
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book)))
                .m_79082_());
    }

    /**
     * The pool name is fixed, so this must run at most once per table, which holds because each
     * case calls it at most once.
     */
    private static void addJournal(LootTableLoadEvent event, float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_demeter_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * A new tag is built on every call; its pages are JSON text components from page.
     */
    private static CompoundTag journal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Field That Remembered");
        book.m_128359_("author", "Oswin Tallowmere");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("A field is not a collection of plants. It is one hunger wearing a thousand green faces."));
        pages.add(page("Teach the hand to return what it takes. Perfect the green thumb until every ending contains its beginning."));
        pages.add(page("Let bounty reach its third promise, and let Springtide carry that promise to roots that have not yet answered."));
        pages.add(page("Cultivate the widest square. Four instincts perfected must be bound as books where Esoteric iron has learned its fourth depth."));
        pages.add(page("When the field agrees, kneel at its edge. One season will pass through every stalk at once."));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Backslashes are escaped before quotes, since the reverse order would double the backslash
     * added for each quote; say "hi" becomes {"text":"say \"hi\"","color":"dark_green"}.
     */
    private static StringTag page(String text) {
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_green\"}");
    }
}
