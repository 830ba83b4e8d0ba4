/*
 * Injects extra loot pools into End city, Nether fortress, bastion and ruined portal chest tables
 * as each table loads. Each pool yields one enchanted book at a fixed level behind its own random
 * chance. loot matches the table name and chooses the enchantments and chances. progression
 * expands a chance array into one pool per level, and add builds each pool. book writes the
 * stored-enchantment tag that the pool applies to the item.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;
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

/**
 * Adds random enchanted book pools to End city, Nether fortress, bastion and
 * ruined portal chests.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DimensionalTreasureLootEvents {
    private DimensionalTreasureLootEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // Tables are matched by their full namespaced id, so only these vanilla ids, or the
        // bastion prefix, receive pools.
        String table = event.getName().toString();
        if ("minecraft:chests/end_city_treasure".equals(table)) {
            // Array position sets the level: here level 1 at 6%, level 2 at 2.2% and level 3 at
            // 0.5%. Longer arrays reach higher levels, so broodmark's four entries go up to level
            // 4.
            progression(event, "chorus_veil", ModEnchantments.CHORUS_VEIL.get(), new float[] { 0.060F, 0.022F, 0.005F });
            progression(event, "broodmark", ModEnchantments.BROODMARK.get(), new float[] { 0.055F, 0.020F, 0.006F, 0.0015F });
            progression(event, "dragonfang", ModEnchantments.DRAGONFANG.get(), new float[] { 0.050F, 0.016F, 0.003F });
            progression(event, "riftstep", ModEnchantments.RIFTSTEP.get(), new float[] { 0.040F, 0.012F, 0.002F });
            progression(event, "voidfell", ModEnchantments.VOIDFELL.get(), new float[] { 0.045F, 0.014F, 0.0025F });
            progression(event, "voidtine", ModEnchantments.VOIDTINE.get(), new float[] { 0.045F, 0.014F, 0.0025F });
            add(event, "temporal_blink", ArmorUtilityEnchantments.TEMPORAL_BLINK, 1, 0.035F);
        } else if ("minecraft:chests/nether_bridge".equals(table)) {
            // Pool names carry a per-table suffix. The same enchantment therefore gets separately
            // named pools in fortress, bastion and portal chests, each with its own chances.
            progression(event, "withershot_fortress", ModEnchantments.WITHERSHOT.get(), new float[] { 0.065F, 0.022F, 0.004F });
            progression(event, "blazeblood_fortress", ModEnchantments.BLAZEBLOOD.get(), new float[] { 0.045F, 0.014F, 0.0025F });
            progression(event, "ghastcall_fortress", ModEnchantments.GHASTCALL.get(), new float[] { 0.050F, 0.016F, 0.003F });
            progression(event, "cinderhew_fortress", ModEnchantments.CINDERHEW.get(), new float[] { 0.045F, 0.014F, 0.0025F });
        } else if (table.startsWith("minecraft:chests/bastion_")) {
            progression(event, "blazeblood_bastion", ModEnchantments.BLAZEBLOOD.get(), new float[] { 0.055F, 0.020F, 0.004F });
            progression(event, "withershot_bastion", ModEnchantments.WITHERSHOT.get(), new float[] { 0.025F, 0.007F, 0.001F });
            progression(event, "ghastcall_bastion", ModEnchantments.GHASTCALL.get(), new float[] { 0.022F, 0.006F, 0.001F });
            progression(event, "cinderhew_bastion", ModEnchantments.CINDERHEW.get(), new float[] { 0.050F, 0.017F, 0.003F });
        } else if ("minecraft:chests/ruined_portal".equals(table)) {
            // Ruined portals get only level 1 books, added through add directly rather than
            // through progression.
            add(event, "blazeblood_portal", ModEnchantments.BLAZEBLOOD.get(), 1, 0.012F);
            add(event, "withershot_portal", ModEnchantments.WITHERSHOT.get(), 1, 0.009F);
        }
    }

    /**
     * Adds one pool per array entry at level i + 1, and an empty array adds nothing. Each level
     * rolls separately, so one chest can receive several books of the same enchantment at
     * different levels.
     */
    private static void progression(LootTableLoadEvent event, String name, Enchantment enchantment, float[] chances) {
        for (int i = 0; i < chances.length; i++) add(event, name, enchantment, i + 1, chances[i]);
    }

    /**
     * Pool name example: name "riftstep" with level 2 gives "enchantaporeum_riftstep_2". Names
     * differ by key and level, so no two pools added to one table share a name. The single entry
     * is Items.f_42690_ carrying the tag from book, gated by a LootItemRandomChanceCondition with
     * the given chance.
     */
    private static void add(LootTableLoadEvent event, String name, Enchantment enchantment, int level, float chance) {
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_" + name + "_" + level)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(book(enchantment, level))))
                .m_79082_());
    }

    /**
     * Builds a root tag whose "StoredEnchantments" list holds exactly one compound. That compound
     * has the enchantment's id string from EnchantmentHelper.m_182432_ under "id" and the level,
     * cast to short, under "lvl". A new tag is built on each call.
     */
    private static CompoundTag book(Enchantment enchantment, int level) {
        CompoundTag root = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(stored);
        root.m_128365_("StoredEnchantments", list);
        return root;
    }
}
