/*
 * Adds one extra loot pool to a fixed set of vanilla chest tables as they load. addDiscoveryBooks
 * picks a roll chance and a weighted list of Discovery records from the table id. It then builds a
 * pool with one Items.f_42690_ entry per Discovery, each carrying the tag from book(), which holds
 * a single level-1 enchantment from this mod. Every other table is left unchanged.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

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
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorkstationLootEvents {
    /**
     * Pairs a registry object with the weight given to its loot entry; the enchantment is only
     * resolved through get() while the pool is being built.
     */
    private record Discovery(RegistryObject<Enchantment> enchantment, int weight) {}

    private WorkstationLootEvents() {}

    @SubscribeEvent
    public static void addDiscoveryBooks(LootTableLoadEvent event) {
        // The full resource location is compared, so namespace and path must both match exactly,
        // as in "minecraft:chests/ancient_city".
        String table = event.getName().toString();
        float chance;
        List<Discovery> discoveries;
        if (table.equals("minecraft:chests/ancient_city")) {
            chance = 0.055F;
            discoveries = List.of(new Discovery(ModEnchantments.BLACKWORK, 1));
        } else if (table.equals("minecraft:chests/end_city_treasure")) {
            chance = 0.008F;
            discoveries = List.of(new Discovery(ModEnchantments.GILDED_APOTHEOSIS, 1));
        } else if (table.equals("minecraft:chests/stronghold_library") || table.equals("minecraft:chests/woodland_mansion")) {
            // Only two tables reach this branch, so the suffix test is enough to tell them apart:
            // stronghold_library gets 0.12 and woodland_mansion 0.08.
            chance = table.endsWith("stronghold_library") ? 0.12F : 0.08F;
            discoveries = List.of(
                    new Discovery(ModEnchantments.ARCANE_REACH, 3),
                    new Discovery(ModEnchantments.CALIBRATION, 4),
                    new Discovery(ModEnchantments.RUNIC_ECHO, 1));
        } else if (table.equals("minecraft:chests/abandoned_mineshaft") || table.equals("minecraft:chests/simple_dungeon")) {
            // Same two-way split: abandoned_mineshaft gets 0.08 and simple_dungeon 0.07.
            chance = table.endsWith("abandoned_mineshaft") ? 0.08F : 0.07F;
            discoveries = List.of(
                    new Discovery(ModEnchantments.WAYLIGHT, 4),
                    new Discovery(ModEnchantments.WARDING_FLAME, 3),
                    new Discovery(ModEnchantments.HEARTHLIGHT, 2),
                    new Discovery(ModEnchantments.WATCHFIRE, 1));
        } else if (table.equals("minecraft:chests/village/village_toolsmith")
                || table.equals("minecraft:chests/village/village_weaponsmith")) {
            // The toolsmith and weaponsmith chests share both this chance and the ten-entry list.
            chance = 0.08F;
            discoveries = List.of(
                    new Discovery(ModEnchantments.REINFORCED, 4),
                    new Discovery(ModEnchantments.UNBOUNDED, 2),
                    new Discovery(ModEnchantments.FRUGALITY, 2),
                    new Discovery(ModEnchantments.SCRIBING, 1),
                    new Discovery(ModEnchantments.HONED, 4),
                    new Discovery(ModEnchantments.RECLAMATION, 2),
                    new Discovery(ModEnchantments.PURIFICATION, 1),
                    new Discovery(ModEnchantments.BELLOWS, 2),
                    new Discovery(ModEnchantments.ABUNDANCE, 1),
                    new Discovery(ModEnchantments.FUEL_ECONOMY, 2));
        } else if (table.equals("minecraft:chests/nether_bridge")
                || table.equals("minecraft:chests/village/village_temple")) {
            // nether_bridge gets 0.08 and village_temple 0.06.
            chance = table.endsWith("nether_bridge") ? 0.08F : 0.06F;
            discoveries = List.of(
                    new Discovery(ModEnchantments.POTENT_BREWING, 2),
                    new Discovery(ModEnchantments.ACCELERANT, 4),
                    new Discovery(ModEnchantments.CONSERVATION, 2));
        } else {
            // Any other table leaves here, so chance and discoveries are always assigned before
            // they are used below.
            return;
        }

        // The random-chance condition is attached to the pool itself, so one chance gates the
        // whole pool rather than each entry; the pool uses ConstantValue 1.0F.
        LootPool.Builder pool = LootPool.m_79043_()
                .name("enchantaporeum_workstation_discovery")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));
        // Each Discovery becomes its own entry with its own weight and tag; for the mansion list
        // the weights 3, 4 and 1 are passed through unchanged.
        for (Discovery discovery : discoveries) {
            pool.m_79076_(LootItem.m_79579_(Items.f_42690_)
                    .m_79707_(discovery.weight())
                    .m_79078_(LootNbtFunctions.setTag(book(discovery.enchantment().get()))));
        }
        // The finished pool is appended to the loaded table, and the table's existing pools are
        // not touched.
        event.getTable().addPool(pool.m_79082_());
    }

    /**
     * Builds a root compound holding a "StoredEnchantments" list with one compound, whose "id" is
     * the string form of what EnchantmentHelper.m_182432_ returns and whose "lvl" is a short fixed
     * at 1.
     */
    private static CompoundTag book(Enchantment enchantment) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag enchantments = new ListTag();
        enchantments.add(stored);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }
}
