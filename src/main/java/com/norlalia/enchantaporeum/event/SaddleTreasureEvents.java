/*
 * Adds extra loot pools to chosen vanilla chest loot tables as they load. addTreasures picks the
 * pools by table id, and addBook and addJournal build them. Each pool rolls once and, when its
 * random-chance condition passes, yields one item whose NBT is the tag from enchantedBook or
 * journal. The journal's pages come from page. Tables not listed in the switch are left unchanged.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so addTreasures runs for every loot table that loads.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SaddleTreasureEvents {
    private SaddleTreasureEvents() {
    }

    @SubscribeEvent
    public static void addTreasures(LootTableLoadEvent event) {
        // Matches the full namespaced table id. A table can receive several independent pools:
        // ancient_city gets three, each rolled separately, so one chest may hold any combination
        // of them.
        switch (event.getName().toString()) {
            case "minecraft:chests/ancient_city" -> {
                addBook(event, "phantom_gallop", ModEnchantments.PHANTOM_GALLOP.get(), 1, 0.032F);
                addBook(event, "pale_rider", ModEnchantments.PALE_RIDER.get(), 1, 0.022F);
                addJournal(event, 0.022F);
            }
            case "minecraft:chests/end_city_treasure" -> {
                addBook(event, "waygate", ModEnchantments.WAYGATE.get(), 1, 0.032F);
                addJournal(event, 0.025F);
            }
            // Both bastion tables share one case, and the endsWith check picks the chance:
            // bastion_treasure gets 0.075 (7.5%) and bastion_other gets 0.045.
            case "minecraft:chests/bastion_other",
                    "minecraft:chests/bastion_treasure" -> addBook(event, "nether_stride", ModEnchantments.NETHER_STRIDE.get(), 1,
                    event.getName().toString().endsWith("treasure") ? 0.075F : 0.045F);
            case "minecraft:chests/desert_pyramid" -> addBook(event, "desert_stride", ModEnchantments.DESERT_STRIDE.get(), 1, 0.080F);
            case "minecraft:chests/pillager_outpost" -> addBook(event, "warpath", ModEnchantments.WARPATH.get(), 1, 0.055F);
            case "minecraft:chests/village/village_plains_house", "minecraft:chests/village/village_tannery" ->
                    addBook(event, "golden_carrot", ModEnchantments.GOLDEN_CARROT.get(), 1, 0.075F);
            case "minecraft:chests/simple_dungeon", "minecraft:chests/ruined_portal" ->
                    addBook(event, "when_pigs_fly", ModEnchantments.WHEN_PIGS_FLY.get(), 1, 0.045F);
            // The stronghold library gets only the journal pool, at 0.040.
            case "minecraft:chests/stronghold_library" -> addJournal(event, 0.040F);
            default -> {
            }
        }
    }

    /**
     * Adds one pool whose name carries the given suffix, so each book's pool has its own name.
     * ConstantValue 1.0 gives a single roll, and the random-chance condition passes with
     * probability chance. For example, 0.032 yields the item in about 3.2 of every 100 generated
     * chests.
     */
    private static void addBook(LootTableLoadEvent event,
                                String name,
                                net.minecraft.world.item.enchantment.Enchantment enchantment,
                                int level,
                                float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_saddle_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(enchantedBook(enchantment, level))))
                .m_79082_());
    }

    /**
     * Builds the same pool shape as addBook, but with a fixed pool name and the tag from journal.
     * The ancient city, end city and stronghold library cases each pass their own chance.
     */
    private static void addJournal(LootTableLoadEvent event, float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_behemoth_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(journal())))
                .m_79082_());
    }

    /**
     * Builds a tag holding a single entry in the StoredEnchantments list. The entry is a compound
     * with the identifier string from EnchantmentHelper.m_182432_ under "id" and the level under
     * "lvl".
     */
    private static net.minecraft.nbt.CompoundTag enchantedBook(
            net.minecraft.world.item.enchantment.Enchantment enchantment,
            int level) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag stored = new net.minecraft.nbt.CompoundTag();
        stored.m_128359_("id", net.minecraft.world.item.enchantment.EnchantmentHelper.m_182432_(enchantment)
                .toString());
        // The level is narrowed to a short, and every caller passes 1.
        stored.m_128376_("lvl", (short) level);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(stored);
        tag.m_128365_("StoredEnchantments", list);
        return tag;
    }

    /**
     * Builds a written-book style tag with title, author, resolved set to true, and five pages,
     * each a JSON text string from page.
     */
    private static net.minecraft.nbt.CompoundTag journal() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128359_("title", "The Walking Keep");
        tag.m_128359_("author", "Tobin Ashgrove");
        tag.m_128379_("resolved", true);

        net.minecraft.nbt.ListTag pages = new net.minecraft.nbt.ListTag();
        pages.add(page("The road remembers a fortress that owned no foundation. Its walls breathed, its gate ate hay, and every locked room arrived before the army."));
        pages.add(page("Teach its feet three times that uncertain ground is merely a road which has not yet agreed. Teach the road three times to continue beneath it."));
        pages.add(page("Hang three chambers from the burdened spine. What cannot fit within the first procession must learn to travel inside the next."));
        pages.add(page("Let one final fall be refused. Give every hand raised against the keep three reasons to regret finding it."));
        pages.add(page("Five instincts perfected. Bind the moving walls in ink beneath iron that recognizes the design. Do not count the doors after it wakes."));
        tag.m_128365_("pages", pages);
        return tag;
    }

    // Builds a JSON text component page for a written book.
    private static net.minecraft.nbt.StringTag page(String text) {
        // Backslashes must be escaped before quotes; in the reverse order, the backslashes added
        // for quotes would be doubled. For example, a"b becomes a\"b, giving
        // {"text":"a\"b","color":"dark_green"}.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return net.minecraft.nbt.StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"dark_green\"}");
    }

}
