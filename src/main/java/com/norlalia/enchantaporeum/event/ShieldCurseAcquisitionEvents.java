/*
 * Adds the mod's shield curse books through two routes: a rare wandering trader offer and an extra
 * pool in five nether chest loot tables. Both produce single-enchantment books, the trade through
 * EnchantedBookItem and the loot through the NBT tag that bookTag writes.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldCurseAcquisitionEvents {
    /**
     * Matched against the loot table id as a string, so each entry must be the full namespaced
     * path.
     */
    private static final Set<String> NETHER_CHESTS = Set.of(
            "minecraft:chests/nether_bridge",
            "minecraft:chests/ruined_portal",
            "minecraft:chests/bastion_treasure",
            "minecraft:chests/bastion_other",
            "minecraft:chests/bastion_bridge"
    );

    private ShieldCurseAcquisitionEvents() {
    }

    @SubscribeEvent
    public static void wanderingTrades(WandererTradesEvent event) {
        // The listing returns null, giving no offer, whenever the first float exceeds 0.25, so it
        // offers something about a quarter of the time. Otherwise rolls 0-47 give Iron Maiden
        // (48%), 48-87 Wrath Shield (40%) and 88-99 Blood Sacrifice (12%); only Blood Sacrifice
        // asks for a second item.
        event.getRareTrades().add((trader, random) -> {
            if (random.m_188501_() > 0.25F) {
                return null;
            }
            int roll = random.m_188503_(100);
            Enchantment enchantment;
            int level;
            int emeralds;
            ItemStack second = ItemStack.f_41583_;
            if (roll < 48) {
                enchantment = ModEnchantments.IRON_MAIDEN.get();
                level = 1;
                emeralds = 44;
            } else if (roll < 88) {
                enchantment = ModEnchantments.WRATH_SHIELD.get();
                // About 12% of Wrath Shield offers are level 2, priced at 58 emeralds instead of
                // 48.
                level = random.m_188501_() < 0.12F ? 2 : 1;
                emeralds = level == 2 ? 58 : 48;
            } else {
                enchantment = ModEnchantments.BLOOD_SACRIFICE.get();
                level = 1;
                emeralds = 64;
                second = new ItemStack(Items.f_42586_, 1);
            }
            ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level));
            // The first stack's count is the emeralds value chosen in the branch above; the offer
            // allows a single trade.
            return new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), second, book, 1, 30, 0.20F);
        });
    }

    @SubscribeEvent
    public static void netherTreasure(LootTableLoadEvent event) {
        if (!NETHER_CHESTS.contains(event.getName().toString())) {
            return;
        }
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_shield_curses")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.015F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(5)
                        .m_79078_(LootNbtFunctions.setTag(bookTag(ModEnchantments.WRATH_SHIELD.get(), 1))))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(4)
                        .m_79078_(LootNbtFunctions.setTag(bookTag(ModEnchantments.IRON_MAIDEN.get(), 1))))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(1)
                        .m_79078_(LootNbtFunctions.setTag(bookTag(ModEnchantments.WRATH_SHIELD.get(), 2))))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79707_(1)
                        .m_79078_(LootNbtFunctions.setTag(bookTag(ModEnchantments.BLOOD_SACRIFICE.get(), 1))))
                .m_79082_());
    }

    /**
     * Builds a StoredEnchantments list with one entry, holding the enchantment's registry id as a
     * string and the level as a short.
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
