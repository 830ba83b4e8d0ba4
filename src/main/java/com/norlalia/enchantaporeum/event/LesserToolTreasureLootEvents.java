/*
 * Adds single-book pools to a set of chest and archaeology loot tables as each table loads. Each
 * pool carries one of the mod's enchantments at level 1 and has its own chance. Tables that list
 * several books get one pool per enchantment, rolled independently, so one generation can yield
 * more than one. Unlisted tables are left unchanged. addBook builds the StoredEnchantments tag and
 * attaches it through LootNbtFunctions.setTag.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
public final class LesserToolTreasureLootEvents {
    private LesserToolTreasureLootEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // Matching uses the full namespaced id string, e.g. minecraft:chests/buried_treasure.
        switch (event.getName().toString()) {
            case "minecraft:chests/village/village_shepherd" -> addBook(event, "golden_fleece_shepherd", ModEnchantments.GOLDEN_FLEECE.get(), 0.06F);
            // Two independent pools at 2.5% and 4%, so one mansion chest can yield both books.
            case "minecraft:chests/woodland_mansion" -> {
                addBook(event, "golden_fleece_mansion", ModEnchantments.GOLDEN_FLEECE.get(), 0.025F);
                addBook(event, "target_acquisition_mansion", ModEnchantments.TARGET_ACQUISITION.get(), 0.04F);
            }
            // Three pools here. The last one is the rarest in this class at 1.25%.
            case "minecraft:chests/ancient_city" -> {
                addBook(event, "lost_and_found_ancient", ModEnchantments.LOST_AND_FOUND.get(), 0.045F);
                addBook(event, "deep_call_ancient", ModEnchantments.DEEP_CALL.get(), 0.04F);
                addBook(event, "dread_requiem_ancient", ModEnchantments.DREAD_REQUIEM.get(), 0.0125F);
            }
            // Three village house tables share one pool suffix. Each table still gets its own
            // pool, all at 2.8%.
            case "minecraft:chests/village/village_plains_house", "minecraft:chests/village/village_savanna_house",
                 "minecraft:chests/village/village_taiga_house" -> addBook(event, "mount_call_village", ModEnchantments.MOUNT_CALL.get(), 0.028F);
            // Archaeology table ids are matched the same way as chest ids.
            case "minecraft:archaeology/trail_ruins_rare" -> {
                addBook(event, "fine_tooth_trail", ModEnchantments.FINE_TOOTH.get(), 0.055F);
                addBook(event, "eggspert_trail", ModEnchantments.EGGSPERT.get(), 0.025F);
            }
            case "minecraft:archaeology/desert_pyramid" -> addBook(event, "fine_tooth_pyramid", ModEnchantments.FINE_TOOTH.get(), 0.04F);
            case "minecraft:archaeology/ocean_ruin_warm" -> addBook(event, "eggspert_ocean", ModEnchantments.EGGSPERT.get(), 0.055F);
            case "minecraft:archaeology/ocean_ruin_cold" -> addBook(event, "eggspert_ocean_cold", ModEnchantments.EGGSPERT.get(), 0.035F);
            // Fortress and bastion treasure each add the same enchantment under different pool
            // names and chances.
            case "minecraft:chests/nether_bridge" -> addBook(event, "blazewatch_fortress", ModEnchantments.BLAZEWATCH.get(), 0.05F);
            case "minecraft:chests/bastion_treasure" -> addBook(event, "blazewatch_bastion", ModEnchantments.BLAZEWATCH.get(), 0.04F);
            case "minecraft:chests/pillager_outpost" -> {
                addBook(event, "mount_call_outpost", ModEnchantments.MOUNT_CALL.get(), 0.035F);
                addBook(event, "target_acquisition_outpost", ModEnchantments.TARGET_ACQUISITION.get(), 0.055F);
            }
            case "minecraft:chests/shipwreck_map" -> addBook(event, "x_marks_shipwreck", ModEnchantments.X_MARKS_THE_SPOT.get(), 0.07F);
            // The highest chance in this switch, 9%.
            case "minecraft:chests/buried_treasure" -> addBook(event, "x_marks_buried", ModEnchantments.X_MARKS_THE_SPOT.get(), 0.09F);
            default -> {
            }
        }
    }

    private static void addBook(LootTableLoadEvent event, String name,
                                Enchantment enchantment, float chance) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        // id is the enchantment's registry key string from EnchantmentHelper. The list holds
        // exactly one entry, with lvl stored as a short 1.
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(stored);
        book.m_128365_("StoredEnchantments", list);

        // The pool name is the mod prefix plus the given suffix. It has one roll and keeps the
        // item only when the random-chance condition passes.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book)))
                .m_79082_());
    }
}
