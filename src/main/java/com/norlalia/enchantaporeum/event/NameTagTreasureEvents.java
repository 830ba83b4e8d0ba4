/*
 * Injects a treasure book pool into three families of chest loot tables and adds chance-gated
 * trades to one villager profession; both hand out books carrying one of the mod's enchantments.
 * Loot entries get their book data as raw NBT built by bookTag and applied through
 * LootNbtFunctions, while trades build finished books through offer. Each loot family has its own
 * gate chance and weighted list of Discovery entries. Each trade level gets one listing that
 * yields an offer only when its roll succeeds.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NameTagTreasureEvents {

    /**
     * One weighted loot entry: the enchantment, the level stored on the book, and a weight that is
     * relative to the other entries in the same list.
     */
    private record Discovery(RegistryObject<Enchantment> enchantment, int level, int weight) {}

    private NameTagTreasureEvents() {}

    @SubscribeEvent
    public static void addTreasureBooks(LootTableLoadEvent event) {
        String id = event.getName().toString();
        float chance;
        List<Discovery> roll;

        if (id.equals("minecraft:chests/simple_dungeon")) {
            chance = 0.15F;
            roll = List.of(
                    new Discovery(ModEnchantments.STALKER, 1, 5),
                    new Discovery(ModEnchantments.BUTCHERED, 1, 5),
                    new Discovery(ModEnchantments.BUTCHERED, 2, 1),
                    new Discovery(ModEnchantments.KEEPSAKE, 1, 4),
                    new Discovery(ModEnchantments.LOW_PROFILE, 1, 3),
                    new Discovery(ModEnchantments.SECOND_WIND, 1, 1)
            );
        } else if (id.equals("minecraft:chests/jungle_temple")) {
            // Weights total 18; FINAL_BOSS appears only in this list, at 0.14 × 1/18, about 0.78%
            // per chest.
            chance = 0.14F;
            roll = List.of(
                    new Discovery(ModEnchantments.LOW_PROFILE, 1, 5),
                    new Discovery(ModEnchantments.STALKER, 1, 4),
                    new Discovery(ModEnchantments.KEEPSAKE, 1, 4),
                    new Discovery(ModEnchantments.BUTCHERED, 2, 2),
                    new Discovery(ModEnchantments.SECOND_WIND, 1, 2),
                    new Discovery(ModEnchantments.FINAL_BOSS, 1, 1)
            );
        } else if (id.startsWith("minecraft:chests/village/village_")) {
            // The prefix matches every village chest table that shares it, not one fixed id;
            // weights total 17.
            chance = 0.10F;
            roll = List.of(
                    new Discovery(ModEnchantments.KEEPSAKE, 1, 6),
                    new Discovery(ModEnchantments.STALKER, 1, 4),
                    new Discovery(ModEnchantments.BUTCHERED, 1, 4),
                    new Discovery(ModEnchantments.LOW_PROFILE, 1, 2),
                    new Discovery(ModEnchantments.SECOND_WIND, 1, 1)
            );
        } else return;

        // One extra roll per chest, gated by the table's chance, picking a single weighted book
        LootPool.Builder pool = LootPool.m_79043_()
                .name("enchantaporeum_name_tag_treasure")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));

        // Each Discovery becomes one entry whose weight competes inside the single roll; the
        // enchantment holder is resolved with get() here, when the table loads.
        for (Discovery discovery : roll) {
            pool.m_79076_(LootItem.m_79579_(Items.f_42690_)
                    .m_79707_(discovery.weight())
                    .m_79078_(LootNbtFunctions.setTag(
                            bookTag(discovery.enchantment().get(), discovery.level()))));
        }

        // The pool is added next to the table's existing pools, so the vanilla contents are
        // unchanged.
        event.getTable().addPool(pool.m_79082_());
    }

    @SubscribeEvent
    public static void librarianTrades(VillagerTradesEvent event) {
        // Listings are added only for this one profession; the keys 1 to 5 used below are its
        // trade levels.
        if (event.getType() != VillagerProfession.f_35594_) return;

        // A listing returns null when its chance roll fails, so no offer comes from it; level 1
        // succeeds 18% of the time, picks KEEPSAKE or STALKER evenly, and costs 18 plus 0 to 4,
        // that is 18 to 22.
        event.getTrades().get(1).add((VillagerTrades.ItemListing) (trader, random) ->
                random.m_188501_() < 0.18F
                        ? offer(random.m_188499_() ? ModEnchantments.KEEPSAKE.get() : ModEnchantments.STALKER.get(),
                        1 , 18 + random.m_188503_(5) , ItemStack.f_41583_)
                        : null
        );

        // Level 2 succeeds 14% of the time, picks BUTCHERED or LOW_PROFILE evenly, and costs 25 to
        // 30.
        event.getTrades().get(2).add((VillagerTrades.ItemListing) (trader, random) ->
                random.m_188501_() < 0.14F
                        ? offer(random.m_188499_() ? ModEnchantments.BUTCHERED.get() : ModEnchantments.LOW_PROFILE.get(),
                        1 , 25 + random.m_188503_(6) , ItemStack.f_41583_ )
                        : null
        );

        event.getTrades().get(3).add((VillagerTrades.ItemListing) (trader, random) ->
                random.m_188501_() < 0.09F
                        ? offer(ModEnchantments.SECOND_WIND.get(),
                        1 , 38 + random.m_188503_(7) , ItemStack.f_41583_ )
                        : null
        );

        // This is the only level-2 book among the trades: a 7% chance, a first cost of 42 to 48,
        // and a second cost of two of the listed item.
        event.getTrades().get(4).add((VillagerTrades.ItemListing) (trader, random) ->
                random.m_188501_() < 0.07F
                        ? offer(ModEnchantments.BUTCHERED.get(),
                        2 , 42 + random.m_188503_(7) , new ItemStack(Items.f_42656_, 2))
                        : null
        );

        // A 1% chance, a first cost of 58 to 64, and four of the same second item used at level 4.
        event.getTrades().get(5).add((VillagerTrades.ItemListing) (trader, random) ->
                random.m_188501_() < 0.01F
                        ? offer(ModEnchantments.FINAL_BOSS.get(),
                        1 , 58 + random.m_188503_(7) , new ItemStack(Items.f_42656_, 4))
                        : null
        );
    }

    /**
     * The book is the only result; by the MerchantOffer constructor order the offer has 1 maximum
     * use, gives 30 experience and has a 0.20 price multiplier.
     */
    private static MerchantOffer offer(Enchantment enchantment, int level, int emeralds, ItemStack second) {
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level));
        return new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), second, book, 1, 30, 0.20F);
    }

    /**
     * Builds the NBT a book item carries: a StoredEnchantments list holding one compound, with the
     * registry id as a string under id and the level as a short under lvl.
     */
    private static CompoundTag bookTag(Enchantment enchantment, int level) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) level);

        ListTag enchantments = new ListTag();
        enchantments.add(stored);
        book.m_128365_("StoredEnchantments", enchantments);
        return book;
    }
}
