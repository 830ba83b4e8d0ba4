/*
 * Adds two trades at trade level 5 for the profession checked in fletcher. Each trade, when it is
 * generated, picks one of eighteen enchantments and puts it on the armour item for that
 * enchantment's slot at a rolled level. The price, paid in the cost item, follows from the level
 * and the rarity.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.MaterialBoundEnchantments;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds enchanted chainmail armour trades to master-level fletchers. */
@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class ChainmailTailoringEvents {
    private static final List<Enchantment> MASTER_STOCK = List.of(
            ChainmailArmorEnchantments.BOWMANS_FOOTWORK, ChainmailArmorEnchantments.SIGHTLINE,
            ChainmailArmorEnchantments.WINDREAD, ChainmailArmorEnchantments.LOOSE_FORMATION,
            ChainmailArmorEnchantments.CAMOUFLAGE, ChainmailArmorEnchantments.BRACED_DRAW,
            ChainmailArmorEnchantments.CHAINCATCH, ChainmailArmorEnchantments.FLETCHERS_THRIFT,
            ChainmailArmorEnchantments.TRAILMARK, ChainmailArmorEnchantments.STRINGKEEPER,
            ChainmailArmorEnchantments.FLETCHERS_REACH, MaterialBoundEnchantments.CHAINBOUND,
            ChainmailArmorEnchantments.HUNTSTEP, ChainmailArmorEnchantments.QUIVER,
            ChainmailArmorEnchantments.QUILLBURST, ChainmailArmorEnchantments.KITING,
            ChainmailArmorEnchantments.HOUNDMASTER, ChainmailArmorEnchantments.LOOKOUT);

    private ChainmailTailoringEvents() {}

    @SubscribeEvent public static void fletcher(VillagerTradesEvent event) {
        if (event.getType() != VillagerProfession.f_35592_) return;
        // The same listing is added twice, so each trade rolls on its own and the two can land on
        // the same enchantment.
        event.getTrades().get(5).add(ChainmailTailoringEvents::offer);
        event.getTrades().get(5).add(ChainmailTailoringEvents::offer);
    }

    private static MerchantOffer offer(Entity ignoredTrader, RandomSource random) {
        Enchantment enchantment = MASTER_STOCK.get(random.m_188503_(MASTER_STOCK.size()));
        float roll = random.m_188501_();
        EquipmentSlot slot = slotOf(enchantment);
        ItemStack armor = new ItemStack(switch (slot) {
            case HEAD -> Items.f_42464_;
            case CHEST -> Items.f_42465_;
            case LEGS -> Items.f_42466_;
            case FEET -> Items.f_42467_;
            // Any slot other than the four armour slots falls back to the chest item, matching the
            // fallback in slotOf.
            default -> Items.f_42465_;
        });
        int maxTraded = Math.min(3, enchantment.m_6586_());
        // With a maximum of 3, the level is 3 for 10% of rolls, 2 for 28% and 1 for 62%. With a
        // maximum of 2, the level is 2 for 38% of rolls. A single-level enchantment always trades
        // at 1.
        int level = maxTraded <= 1 ? 1 : roll < .10F ? maxTraded
                : roll < .38F ? Math.min(2, maxTraded) : 1;
        armor.m_41663_(enchantment, level);
        // A rare enchantment at level 2 costs 18 + 14 + 7 = 39; the highest case, very rare at
        // level 3, costs 52.
        int price = 18 + level * 7 + switch (enchantment.m_44699_()) {
            case COMMON -> 0; case UNCOMMON -> 3; case RARE -> 7; case VERY_RARE -> 13;
        };
        return new MerchantOffer(
                new ItemStack(Items.f_42616_, Math.min(64, price)), armor, 2, 30, .20F);
    }

    private static EquipmentSlot slotOf(Enchantment enchantment) {
        // Only a ChainmailArmorEnchantment names its own slot; anything else is sold on the chest
        // item.
        return enchantment instanceof ChainmailArmorEnchantment chain ? chain.slot() : EquipmentSlot.CHEST;
    }
}
