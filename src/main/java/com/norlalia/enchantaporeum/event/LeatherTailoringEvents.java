/*
 * Adds two randomly generated level-5 trades to the VillagerProfession.f_35593_ trade lists. Each
 * trade draws one enchantment from MASTER_STOCK with equal weight and picks an armor item by the
 * enchantment's slot. A second random float sets its level, and the price in Items.f_42616_
 * follows from the level and the enchantment's rarity.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherTailoringEvents {
    private LeatherTailoringEvents() {
    }

    /**
     * Each of the 31 entries is equally likely; offer casts every pick to LeatherArmorEnchantment,
     * so only that type can be listed here.
     */
    private static final List<Enchantment> MASTER_STOCK = List.of(
            LeatherArmorEnchantments.WORKWORN, LeatherArmorEnchantments.DEEP_RATIONS,
            LeatherArmorEnchantments.WORK_RHYTHM, LeatherArmorEnchantments.STONECAP,
            LeatherArmorEnchantments.SCREEBURST, LeatherArmorEnchantments.LAMPLIGHTER,
            LeatherArmorEnchantments.ASSAYER, LeatherArmorEnchantments.TREADING,
            LeatherArmorEnchantments.WADER, LeatherArmorEnchantments.CALLOUSED,
            LeatherArmorEnchantments.SURE_GRIP, LeatherArmorEnchantments.POCKETSMITH,
            LeatherArmorEnchantments.EXTRICPICKER, LeatherArmorEnchantments.CREELKEEPER,
            LeatherArmorEnchantments.LINESENSE, LeatherArmorEnchantments.LINEKEEPER,
            LeatherArmorEnchantments.CREELBOUND, LeatherArmorEnchantments.HOOKPROOF,
            LeatherArmorEnchantments.CATCH_AND_RELEASE, LeatherArmorEnchantments.LEATHERBOUND,
            LeatherArmorEnchantments.BEEKEEPER, LeatherArmorEnchantments.BUMPER_CROP,
            LeatherArmorEnchantments.FIELD_SWEEP, LeatherArmorEnchantments.RESEEDER,
            LeatherArmorEnchantments.CROPSTRIDER, LeatherArmorEnchantments.BRIARPROOF,
            LeatherArmorEnchantments.BRUSHWALKER, LeatherArmorEnchantments.RANCHERS_YIELD,
            LeatherArmorEnchantments.HUSBANDRY, LeatherArmorEnchantments.SOFTSTEP,
            LeatherArmorEnchantments.WARM_LINING);

    @SubscribeEvent
    public static void leatherworker(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.f_35593_) {
            // The two listings roll independently each time trades are generated, so both may draw
            // the same enchantment; the index is bounded by MASTER_STOCK.size().
            event.getTrades().get(5).add((trader, random) ->
                    offer(random.m_188503_(MASTER_STOCK.size()), random.m_188501_()));
            event.getTrades().get(5).add((trader, random) ->
                    offer(random.m_188503_(MASTER_STOCK.size()), random.m_188501_()));
        }
    }

    private static MerchantOffer offer(int index, float luck) {
        Enchantment enchantment = MASTER_STOCK.get(index);
        // Slots other than the four named fall back to the same item as CHEST.
        Item item = switch (((LeatherArmorEnchantment) enchantment).slot()) {
            case HEAD -> Items.f_42407_;
            case CHEST -> Items.f_42408_;
            case LEGS -> Items.f_42462_;
            case FEET -> Items.f_42463_;
            default -> Items.f_42408_;
        };
        ItemStack armor = new ItemStack(item);
        // A maximum level of 1 always gives 1. Otherwise luck below 0.10 gives up to 3 and below
        // 0.38 gives up to 2, with anything else giving 1. Example: maximum 3 with luck 0.2 gives
        // 2; maximum 2 with luck 0.05 gives 2.
        int level = enchantment.m_6586_() <= 1 ? 1
                : luck < 0.10F ? Math.min(3, enchantment.m_6586_())
                : luck < 0.38F ? Math.min(2, enchantment.m_6586_()) : 1;
        armor.m_41663_(enchantment, level);
        // Price is 18 + 7 per level plus a rarity term. Example: level 2 RARE costs 18 + 14 + 7 =
        // 39; level 3 VERY_RARE costs 52.
        int price = 18 + level * 7 + switch (enchantment.m_44699_()) {
            case COMMON -> 0; case UNCOMMON -> 3;
            case RARE -> 7; case VERY_RARE -> 13;
        };
        // The offer can be used twice, gives 30 experience and has a 0.20 price multiplier.
        return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(64, price)),
                armor, 2, 30, 0.20F);
    }
}
