/*
 * Adds two extra level-5 trades for the profession f_35586_, each selling a random armor piece
 * with one enchantment from MASTER_STOCK. offer draws the enchantment by index, asks slotOf which
 * armor slot it fits, then rolls the level and sets the price from level and rarity.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;
import com.norlalia.enchantaporeum.registry.MaterialBoundEnchantments;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IronTailoringEvents {
    /**
     * Both trades draw from these fifteen entries with equal odds, so the two can offer the same
     * enchantment.
     */
    private static final List<Enchantment> MASTER_STOCK = List.of(
            IronArmorEnchantments.VANGUARD, IronArmorEnchantments.SHOULDERPLATE,
            IronArmorEnchantments.BRACEWORK, IronArmorEnchantments.GARRISON,
            IronArmorEnchantments.GOLEMHEART, IronArmorEnchantments.FIELD_REPAIR,
            IronArmorEnchantments.MAGNETIC, IronArmorEnchantments.ANCHORPOINT,
            IronArmorEnchantments.BRACE, IronArmorEnchantments.FIELD_DRESSING,
            IronArmorEnchantments.DENTED_NOT_BROKEN, IronArmorEnchantments.VISOR,
            IronArmorEnchantments.LOADBEARER, IronArmorEnchantments.AEON,
            MaterialBoundEnchantments.IRONBOUND
    );
    /**
     * Order matters: slotOf returns the first slot here that a slot-bound enchantment supports.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private IronTailoringEvents() {}

    @SubscribeEvent
    public static void armorer(VillagerTradesEvent event) {
        if (event.getType() != VillagerProfession.f_35586_) return;
        // Each listing rolls its index, roll and slot anew every time the trade is generated.
        event.getTrades().get(5).add((trader, random) -> offer(random, random.m_188503_(MASTER_STOCK.size()), random.m_188501_()));
        event.getTrades().get(5).add((trader, random) -> offer(random, random.m_188503_(MASTER_STOCK.size()), random.m_188501_()));
    }

    private static MerchantOffer offer(RandomSource random, int index, float roll) {
        Enchantment enchantment = MASTER_STOCK.get(index);
        EquipmentSlot slot = slotOf(enchantment, random);
        Item item = switch (slot) {
            case HEAD -> Items.f_42468_; case CHEST -> Items.f_42469_; case LEGS -> Items.f_42470_; case FEET -> Items.f_42471_;
            // slotOf only returns the four armor slots, so this branch only satisfies the switch
            // over every EquipmentSlot.
            default -> Items.f_42469_;
        };
        ItemStack armor = new ItemStack(item);
        int cap = Math.min(3, enchantment.m_6586_());
        // With cap 3, a roll below 0.10 gives 3 (10%), below 0.38 gives 2 (28%), otherwise 1
        // (62%); e.g. roll 0.2 gives 2.
        int level = cap <= 1 ? 1 : (roll < 0.10F ? cap : roll < 0.38F ? Math.min(2, cap) : 1);
        armor.m_41663_(enchantment, level);
        int baseCost = 19 + level * 7;
        int rarityCost = switch (enchantment.m_44699_()) { case COMMON -> 0; case UNCOMMON -> 3; case RARE -> 7; case VERY_RARE -> 13; };
        // A level 2 RARE enchantment costs 19 + 14 + 7 = 40; the top case, level 3 VERY_RARE, is
        // 53.
        int price = baseCost + rarityCost;
        // The offer allows two uses, grants 30 experience and uses a 0.20 price multiplier.
        return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(64, price)), armor, 2, 30, 0.20F);
    }

    private static EquipmentSlot slotOf(Enchantment enchantment, RandomSource random) {
        if (enchantment instanceof IronArmorEnchantment iron) {
            // General enchantments pick any of the four slots at random; slot-bound ones take
            // their first supported slot, and anything else, including no supported slot, falls
            // back to CHEST.
            if (iron.isGeneral()) return ARMOR[random.m_188503_(ARMOR.length)];
            for (EquipmentSlot slot : ARMOR) if (iron.supports(slot)) return slot;
        }
        return EquipmentSlot.CHEST;
    }
}
