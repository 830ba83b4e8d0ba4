/*
 * Hooks loot table loading to add one extra pool to six vanilla chest tables, each pool able to
 * yield a single item that carries a prepared journal tag. Two switches map a table name to a
 * chance, one for the leviathan journal and one for the serpent journal. Their table lists don't
 * overlap, so a table gains at most one pool. The journal tags come from leviathanJournal or
 * serpentJournal, which start from base and add pages that page formats as coloured JSON text.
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
public final class VehicleJournalEvents {

    private VehicleJournalEvents() {
    }

    @SubscribeEvent
    public static void addJournals(LootTableLoadEvent event) {
        // The loaded table's id in namespace:path form, compared exactly against the cases below;
        // any other table, modded ones included, falls to default.
        String table = event.getName().toString();

        // A chance of 0.07 means the pool's random-chance condition passes about 7 times in 100
        // rolls; 0 is the value for tables that get no leviathan pool.
        float leviathanChance = switch (table) {
            case "minecraft:chests/buried_treasure" -> 0.07f;
            case "minecraft:chests/shipwreck_treasure" -> 0.04f;
            case "minecraft:chests/underwater_ruin_big" -> 0.05f;
            default -> 0f;
        };
        if (leviathanChance > 0f) {
            // Built only after the chance check, so unmatched tables are left untouched; the pool
            // name differs from the serpent pool's.
            event.getTable().addPool(LootPool.m_79043_()
                    .name("enchantaporeum_leviathan_journal")
                    .m_165133_(ConstantValue.m_165692_(1f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(leviathanChance))
                    .m_79076_(LootItem.m_79579_(Items.f_42615_)
                            .m_79078_(LootNbtFunctions.setTag(leviathanJournal())))
                    .m_79082_());
        }

        // Chosen independently of leviathanChance, so adding one table name to both switches would
        // give that table two journal pools.
        float serpentChance = switch (table) {
            case "minecraft:chests/abandoned_mineshaft" -> 0.06f;
            case "minecraft:chests/simple_dungeon" -> 0.03f;
            case "minecraft:chests/stronghold_corridor" -> 0.035f;
            default -> 0f;
        };
        if (serpentChance > 0f) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("enchantaporeum_iron_serpent_journal")
                    .m_165133_(ConstantValue.m_165692_(1f))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(serpentChance))
                    .m_79076_(LootItem.m_79579_(Items.f_42615_)
                            .m_79078_(LootNbtFunctions.setTag(serpentJournal())))
                    .m_79082_());
        }
    }

    /**
     * Builds a fresh tag on every call, so each matching table receives its own tag; the order of
     * the add calls is the reading order of the pages.
     */
    private static CompoundTag leviathanJournal() {
        CompoundTag book = base("The Hull Beneath");
        ListTag pages = new ListTag();
        pages.add(page("I found no wreck. Only a wake continuing beneath still water, as though the vessel had passed hours before its own arrival.", "dark_aqua"));
        pages.add(page("Teach the hull three times to hold one course. Teach its keel three times that iron may bend, but the deep must not enter.", "dark_aqua"));
        pages.add(page("Give its prow three answers for whatever refuses to move. A patient sea is not a gentle one.", "dark_aqua"));
        pages.add(page("Let the second flame become a road. Hang one light where sunlight has never learned the names below.", "dark_aqua"));
        pages.add(page("Five instincts perfected. Bind them in ink beneath iron that understands the final design. If the book grows wet, do not open it near shore.", "dark_aqua"));
        book.m_128365_("pages", pages);
        return book;
    }

    private static CompoundTag serpentJournal() {
        CompoundTag book = base("One Hunger, Many Wheels");
        ListTag pages = new ListTag();
        pages.add(page("The rails were cold when I heard it coming. No torch burned. No engine stood at the front. Still, every tunnel exhaled.", "dark_red"));
        pages.add(page("Teach one carriage speed three times, then teach it three times never to surrender what speed has given.", "dark_red"));
        pages.add(page("It creates no body of its own. Set ordinary carriages close behind the awakened engine. Three lengths may hear its coupling, and every waiting wheel will mistake the first rider's will for its own.", "dark_red"));
        pages.add(page("Place one living current beneath the iron. Feed the furnace three lessons in hunger until smoke ceases to mean exhaustion.", "dark_red"));
        pages.add(page("Six instincts perfected. Bind them where the anvil knows designs forbidden to ordinary iron. Stand clear when the book begins to sound like distant wheels.", "dark_red"));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Fields shared by both journals: title, author and a resolved flag set to true.
     */
    private static CompoundTag base(String title) {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", title);
        book.m_128359_("author", "Orwin Vale");
        book.m_128379_("resolved", true);
        return book;
    }

    /**
     * Wraps one page as a JSON text object with a colour, e.g. say "hi" becomes {"text":"say
     * \"hi\"","color":"dark_red"}. Backslashes are doubled before quotes are escaped; in the
     * reverse order the backslash added before each quote would itself be doubled. The colour is
     * inserted unescaped, so callers pass plain names like dark_aqua.
     */
    private static StringTag page(String text, String color) {
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"" + color + "\"}");
    }
}
