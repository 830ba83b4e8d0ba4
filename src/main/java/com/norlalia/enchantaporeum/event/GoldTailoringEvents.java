/*
 * Adds two master-tier trades to villagers of profession f_35586_. Each trade picks an enchantment
 * from MASTER_STOCK, chooses the armor piece for the first slot that enchantment supports, rolls a
 * level, and prices it in Items.f_42616_ from the level and the enchantment's rarity. The random
 * source is read separately for each offer, so the two trades can differ.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.MaterialBoundEnchantments;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldTailoringEvents {

    /**
     * Holds 22 enchantments, and each offer draws an index below that size.
     */
    private static final List<Enchantment> MASTER_STOCK = List.of(
            GoldArmorEnchantments.GILDED_TONGUE,
            GoldArmorEnchantments.LAVASIGHT,
            GoldArmorEnchantments.HOARDLIGHT,
            GoldArmorEnchantments.SKULLGUARD,
            GoldArmorEnchantments.FINERY,
            GoldArmorEnchantments.AUREATE_APPETITE,
            GoldArmorEnchantments.RANSOM,
            GoldArmorEnchantments.NETHER_TEMPER,
            GoldArmorEnchantments.TUSKGUARD,
            GoldArmorEnchantments.GHASTGUARD,
            GoldArmorEnchantments.HAZARD_PAY,
            GoldArmorEnchantments.CINDERPROOF,
            GoldArmorEnchantments.GILTWORK,
            GoldArmorEnchantments.FORTRESSBORN,
            GoldArmorEnchantments.GOLDEN_STANDARD,
            GoldArmorEnchantments.GOLD_RUSH,
            GoldArmorEnchantments.MAGMA_TREAD,
            GoldArmorEnchantments.CROWNWEIGHT,
            GoldArmorEnchantments.BASTIONBORN,
            GoldArmorEnchantments.BASALTWALKER,
            GoldArmorEnchantments.ASHWALKER,
            MaterialBoundEnchantments.GOLDBOUND
    );

    private GoldTailoringEvents() {
    }

    @SubscribeEvent
    public static void armorer(VillagerTradesEvent event) {
        // Trades for any other profession are left untouched.
        if (event.getType() != VillagerProfession.f_35586_) return;

        // Two master-level offers, each rolling its own enchantment, level and price.
        event.getTrades().get(5).add((trader, random) ->
            offer(random, random.m_188503_(MASTER_STOCK.size()), random.m_188501_())
        );
        event.getTrades().get(5).add((trader, random) ->
            offer(random, random.m_188503_(MASTER_STOCK.size()), random.m_188501_())
        );
    }

    /**
     * The level is capped at min(3, the enchantment's max), and a cap of 1 always gives level 1.
     * Otherwise a roll under 0.10 gives the cap and one under 0.38 gives min(2, cap). With a cap
     * of 3, that means level 3 for rolls below 0.10, level 2 for rolls from 0.10 to 0.38, and
     * level 1 above that.
     */
    private static MerchantOffer offer(RandomSource random, int index, float roll) {
        Enchantment enchantment = MASTER_STOCK.get(index);
        EquipmentSlot slot = slotOf(enchantment);
        ItemStack armor = new ItemStack(switch (slot) {
            case HEAD -> Items.f_42476_;
            case CHEST -> Items.f_42477_;
            case LEGS -> Items.f_42478_;
            case FEET -> Items.f_42479_;
            // slotOf returns only these four slots, so this default branch is never reached.
            default -> Items.f_42477_;
        });

        int cap = Math.min(3, enchantment.m_6586_());
        int level = cap <= 1 ? 1 : roll < 0.10F ? cap : roll < 0.38F ? Math.min(2, cap) : 1;
        armor.m_41663_(enchantment, level);

        // Price is 18 + 7 × level plus the rarity bonus; for example, level 2 and RARE give 32 + 7
        // = 39. The highest possible price is 52, so the cap of 64 never applies.
        int base = 18 + level * 7;
        int rarityBonus = switch (enchantment.m_44699_()) {
            case COMMON -> 0;
            case UNCOMMON -> 3;
            case RARE -> 7;
            case VERY_RARE -> 13;
        };
        int price = base + rarityBonus;

        // Each offer allows 2 uses, gives 30 villager experience and uses a price multiplier of
        // 0.20.
        return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(64, price)), armor, 2, 30, 0.20F);
    }

    /**
     * Returns the first of HEAD, CHEST, LEGS and FEET that the enchantment supports. CHEST is the
     * fallback when none is supported or the enchantment is not a GoldArmorEnchantment.
     */
    private static EquipmentSlot slotOf(Enchantment enchantment) {
        if (enchantment instanceof GoldArmorEnchantment gold) {
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET
            }) {
                if (gold.supports(slot)) return slot;
            }
        }

        return EquipmentSlot.CHEST;
    }
}
