/*
 * Adds extra loot pools to a fixed set of vanilla chest tables as they load. loot matches each
 * table's full id and calls book for single-enchantment items or journal for items tagged with
 * fixed page text. Each pool passes a constant of 1 to its m_165133_ step, adds a random-chance
 * condition with the given probability, and holds one item entry whose tag is set through
 * LootNbtFunctions.setTag. The tags come from enchantment, which stores one StoredEnchantments
 * entry, or from wildHuntJournal and paleBastionJournal, which fill their pages through journal
 * and page.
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
public final class HorseArmorTreasureEvents {
    private HorseArmorTreasureEvents() {}

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // The id is compared in its namespace:path form. Only these vanilla chest tables gain
        // pools, and every other table falls to the empty default.
        String table = event.getName().toString();
        switch (table) {
            // Each pool has its own chance. Here the book gets about a 3.5 percent chance each
            // time the table generates loot, independently of the journal's 0.018f.
            case "minecraft:chests/ancient_city" -> { book(event, "ghost_charge", ModEnchantments.GHOST_CHARGE.get(), 1, 0.035f); journal(event, "wild_hunt", wildHuntJournal(), 0.018f); }
            case "minecraft:chests/woodland_mansion" -> { book(event, "trojan", ModEnchantments.TROJAN.get(), 1, 0.028f); journal(event, "wild_hunt", wildHuntJournal(), 0.022f); }
            case "minecraft:chests/simple_dungeon" -> book(event, "escort", ModEnchantments.ESCORT.get(), 1, 0.038f);
            case "minecraft:chests/pillager_outpost" -> book(event, "escort", ModEnchantments.ESCORT.get(), 1, 0.032f);
            case "minecraft:chests/stronghold_library" -> { book(event, "spectral_guard", ModEnchantments.SPECTRAL_GUARD.get(), 1, 0.040f); journal(event, "pale_bastion", paleBastionJournal(), 0.022f); }
            case "minecraft:chests/end_city_treasure" -> { book(event, "spectral_guard", ModEnchantments.SPECTRAL_GUARD.get(), 1, 0.032f); journal(event, "pale_bastion", paleBastionJournal(), 0.018f); }
            // The two tables share one case and so get the same Trojan pool.
            case "minecraft:chests/desert_pyramid", "minecraft:chests/jungle_temple" -> book(event, "trojan", ModEnchantments.TROJAN.get(), 1, 0.035f);
            default -> {}
        }
    }

    /**
     * The pool name is enchantaporeum_horse_armor_ plus the given name, and journal pools add
     * _journal. The pool draws one item whose tag comes from enchantment.
     */
    private static void book(LootTableLoadEvent event, String name, Enchantment enchantment, int level, float chance) {
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_horse_armor_" + name).m_165133_(ConstantValue.m_165692_(1.0F)).m_79080_(LootItemRandomChanceCondition.m_81927_(chance)).m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(enchantment(enchantment, level)))).m_79082_());
    }

    private static void journal(LootTableLoadEvent event, String name, CompoundTag book, float chance) {
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_horse_armor_" + name + "_journal").m_165133_(ConstantValue.m_165692_(1.0F)).m_79080_(LootItemRandomChanceCondition.m_81927_(chance)).m_79076_(LootItem.m_79579_(Items.f_42615_).m_79078_(LootNbtFunctions.setTag(book))).m_79082_());
    }

    /**
     * Produces a root tag whose StoredEnchantments list holds one compound. That compound has the
     * enchantment's registry id as a string and its level narrowed to a short; every caller here
     * passes level 1.
     */
    private static CompoundTag enchantment(Enchantment enchantment, int level) {
        CompoundTag root = new CompoundTag(); CompoundTag stored = new CompoundTag(); stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString()); stored.m_128376_("lvl", (short) level); ListTag list = new ListTag(); list.add(stored); root.m_128365_("StoredEnchantments", list); return root;
    }

    /**
     * Each call builds a new tag, and the four strings become four pages in array order.
     */
    public static CompoundTag wildHuntJournal() { return journal("The Empty Muster", new String[]{"Hooves were heard where no road remained. The rider counted none behind him, yet the dark counted three.", "Teach the dead escort to answer danger threefold. Teach the charge to pass through fear threefold.", "Hide the living rider inside borrowed shape. Leave one foolish joy in the reins, lest the procession forget why it runs.", "Four instincts perfected. Bind their hoofbeats beneath iron that understands what follows without being called."}); }
    public static CompoundTag paleBastionJournal() { return journal("Six Walls at Gallop", new String[]{"A fortress learned that foundations were slower than hooves. Six shields took the road and refused every arrow its ending.", "Temper the armor threefold. Steady the heart threefold. Let every answer return threefold.", "Raise three guards on either flank until the animal and its walls cast only one shadow.", "Four defenses perfected. Bind the moving rampart beneath iron that recognizes a gate with no hinges."}); }
    /**
     * Sets the title, the author and a resolved flag of true, then appends one page per string in
     * array order.
     */
    private static CompoundTag journal(String title, String[] text) { CompoundTag book = new CompoundTag(); book.m_128359_("title", title); book.m_128359_("author", "Quillmere"); book.m_128379_("resolved", true); ListTag pages = new ListTag(); for (String line : text) pages.add(page(line)); book.m_128365_("pages", pages); return book; }
    /**
     * Backslashes are escaped before quotes so that the backslashes added for quotes are not
     * doubled: a"b becomes a\"b. The result is then wrapped as a JSON text object coloured
     * dark_aqua.
     */
    private static StringTag page(String text) { String escaped = text.replace("\\", "\\\\").replace("\"", "\\\""); return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_aqua\"}"); }
}
