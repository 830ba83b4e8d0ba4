/*
 * Hands out several of this mod's enchantments through three sources. Chest loot pools are added
 * as tables load, a fishing roll can append a SWORD_FISH book to the catch, and two villager
 * professions gain extra trades. addWeightedBook puts levels 1 to 3 in one pool and addFixedBook a
 * single level, both taking their StoredEnchantments NBT from bookTag. Trades draw their level
 * from tradeLevel and are built by offer.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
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
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordDiscoveryEvents {
    /**
     * Matched by exact id in the default branch; every table here gets the same BASTIONS_CLAIM
     * pool.
     */
    private static final Set<String> BASTION = Set.of(
            "minecraft:chests/bastion_treasure",
            "minecraft:chests/bastion_other",
            "minecraft:chests/bastion_bridge",
            "minecraft:chests/bastion_hoglin_stable"
    );
    private static final Set<String> STRONGHOLD = Set.of(
            "minecraft:chests/stronghold_library",
            "minecraft:chests/stronghold_corridor",
            "minecraft:chests/stronghold_crossing"
    );

    private SwordDiscoveryEvents() {
    }

    @SubscribeEvent
    public static void structureLoot(LootTableLoadEvent event) {
        // The explicit cases are checked first; only ids that fall to default are looked up in
        // BASTION and STRONGHOLD, and ids in neither are ignored.
        String table = event.getName().toString();
        switch (table) {
            case "minecraft:chests/shipwreck_treasure" -> addWeightedBook(event, "enchantaporeum_swordfish_shipwreck", ModEnchantments.SWORD_FISH.get(), 0.060F);
            case "minecraft:chests/buried_treasure" -> addWeightedBook(event, "enchantaporeum_swordfish_buried", ModEnchantments.SWORD_FISH.get(), 0.050F);
            case "minecraft:chests/nether_bridge" -> addWeightedBook(event, "enchantaporeum_witherwrought", ModEnchantments.WITHERWROUGHT.get(), 0.055F);
            // ancient_city also receives the GLOWSTICK pool from StickTreasureEvents under a
            // different name; this pool always carries level 1.
            case "minecraft:chests/ancient_city" -> addFixedBook(event, "enchantaporeum_hushed_steel", ModEnchantments.HUSHED_STEEL.get(), 1, 0.050F);
            default -> {
                if (BASTION.contains(table)) {
                    addWeightedBook(event, "enchantaporeum_bastions_claim", ModEnchantments.BASTIONS_CLAIM.get(), 0.045F);
                } else if (STRONGHOLD.contains(table)) {
                    // Only stronghold_library ends with "library", so it gets 0.055 while corridor
                    // and crossing get 0.032.
                    addWeightedBook(event, "enchantaporeum_eyesunder", ModEnchantments.EYESUNDER.get(), table.endsWith("library") ? 0.055F : 0.032F);
                }
            }
        }
    }

    @SubscribeEvent
    public static void fishingSwordfish(ItemFishedEvent event) {
        // Returns when the entity's m_9236_ level has f_46443_ set, so drops are added only
        // otherwise.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // One roll sets the level by band: below 0.003 gives 3, 0.003 up to 0.015 gives 2, 0.015
        // up to 0.050 gives 1, and anything higher adds nothing; a roll of 0.01 yields level 2.
        float roll = event.getEntity().m_217043_().m_188501_();
        int level;
        if (roll < 0.003F) {
            level = 3;
        } else if (roll < 0.015F) {
            level = 2;
        } else if (roll < 0.050F) {
            level = 1;
        } else {
            return;
        }
        event.getDrops().add(EnchantedBookItem.m_41161_(
                new EnchantmentInstance(ModEnchantments.SWORD_FISH.get(), level)));
    }

    @SubscribeEvent
    public static void professionTrades(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.f_35589_) {
            // The listing goes into the list at key 5 and returns null unless its first draw is
            // below 0.075; the level and price then take further draws from the same random.
            event.getTrades().get(5).add((VillagerTrades.ItemListing) (trader, random) -> {
                if (random.m_188501_() >= 0.075F) {
                    return null;
                }
                int level = tradeLevel(random);
                // Price is 34 plus 6 per level plus m_188503_(7). Level 2 with a draw of 3 gives
                // 34 + 12 + 3 = 49, and the second stack holds 3 + level, here 5.
                int emeralds = 34 + level * 6 + random.m_188503_(7);
                return offer(ModEnchantments.APOTHIC_BLADE.get(), level, emeralds, new ItemStack(Items.f_42593_, 3 + level));
            });
        } else if (event.getType() == VillagerProfession.f_35599_) {
            event.getTrades().get(5).add((VillagerTrades.ItemListing) (trader, random) -> {
                if (random.m_188501_() >= 0.085F) {
                    return null;
                }
                int level = tradeLevel(random);
                // Price is 35 plus 7 per level plus m_188503_(6); level 3 with a draw of 0 gives
                // 56. Level 3 takes 2 of the second item, and levels 1 and 2 take 1.
                int emeralds = 35 + level * 7 + random.m_188503_(6);
                return offer(ModEnchantments.BLACKSMITHS_PRIDE.get(), level, emeralds, new ItemStack(Items.f_42415_, level >= 3 ? 2 : 1));
            });
        }
    }

    /**
     * Bands: below 0.120 gives 3, 0.120 up to 0.420 gives 2, and the rest give 1; a roll of 0.3
     * yields 2.
     */
    private static int tradeLevel(RandomSource random) {
        float roll = random.m_188501_();
        if (roll < 0.120F) {
            return 3;
        }
        if (roll < 0.420F) {
            return 2;
        }
        return 1;
    }

    /**
     * The first cost is a stack of Items.f_42616_ sized by emeralds, then the given second stack.
     * The result is a book of the enchantment at the level. The remaining constructor values are
     * the same for both trades.
     */
    private static MerchantOffer offer(Enchantment enchantment, int level, int emeralds, ItemStack second) {
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level));
        return new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), second, book, 1, 30, 0.2F);
    }

    private static void addWeightedBook(LootTableLoadEvent event, String name, Enchantment enchantment, float chance) {
        // One roll per pool, gated by a single chance check; only when it passes is one of the
        // three entries chosen.
        LootPool.Builder pool = LootPool.m_79043_().name(name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));
        // Levels 1, 2 and 3 get 7, 3 and 1 through m_79707_, each entry with its own NBT from
        // bookTag.
        pool.m_79076_(LootItem.m_79579_(Items.f_42690_).m_79707_(7).m_79078_(LootNbtFunctions.setTag(bookTag(enchantment, 1))));
        pool.m_79076_(LootItem.m_79579_(Items.f_42690_).m_79707_(3).m_79078_(LootNbtFunctions.setTag(bookTag(enchantment, 2))));
        pool.m_79076_(LootItem.m_79579_(Items.f_42690_).m_79707_(1).m_79078_(LootNbtFunctions.setTag(bookTag(enchantment, 3))));
        event.getTable().addPool(pool.m_79082_());
    }

    private static void addFixedBook(LootTableLoadEvent event, String name, Enchantment enchantment, int level, float chance) {
        event.getTable().addPool(LootPool.m_79043_().name(name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(bookTag(enchantment, level))))
                .m_79082_());
    }

    /**
     * New tags are built on each call, so no two entries share an NBT object. The level is cast to
     * short, and callers here pass only 1 to 3.
     */
    private static CompoundTag bookTag(Enchantment enchantment, int level) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(stored);
        book.m_128365_("StoredEnchantments", list);
        return book;
    }
}
