/*
 * Adds two randomized offers at trade index 5 for one villager profession, each selling a single
 * enchanted armor piece drawn from MASTER_STOCK. The offers are built when the trade system runs
 * the registered factories, not at registration. armorer registers the factories. offer picks the
 * enchantment, asks slotOf for a slot, maps the slot to an item, rolls a level and prices it by
 * level and rarity. slotOf chooses among the armor slots the enchantment supports.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.MaterialBoundEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Master armorers offer diamond armor carrying
 * Diamond enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondTailoringEvents {
    /**
     * Pool of 24 enchantments the offers draw from. List.of rejects null elements, so every
     * referenced field must already be set when this class initializes. The trade factories size
     * their index by this list, so adding or removing entries needs no other change.
     */
    private static final List<Enchantment> MASTER_STOCK = List.of(DiamondArmorEnchantments.CLARITY,
            DiamondArmorEnchantments.CRYSTAL_FOCUS, DiamondArmorEnchantments.LAPIDARY, DiamondArmorEnchantments.BRILLIANCE,
            DiamondArmorEnchantments.CROWN_JEWEL, DiamondArmorEnchantments.CRYSTALHEART, DiamondArmorEnchantments.FACETGUARD,
            DiamondArmorEnchantments.SHATTERPROOF, DiamondArmorEnchantments.LATTICEWORK, DiamondArmorEnchantments.GEMGUARD,
            DiamondArmorEnchantments.PERFECT_FIT, DiamondArmorEnchantments.REFRACTION, DiamondArmorEnchantments.FACETWORK,
            DiamondArmorEnchantments.REFINED, DiamondArmorEnchantments.PERFECT_FORM, DiamondArmorEnchantments.DIAMOND_STANDARD,
            DiamondArmorEnchantments.KEYSTONE, DiamondArmorEnchantments.PERFECT_CONDITION, DiamondArmorEnchantments.GEMSTEP,
            DiamondArmorEnchantments.PRISMWALK, DiamondArmorEnchantments.UNBLEMISHED, DiamondArmorEnchantments.HARDLIGHT,
            DiamondArmorEnchantments.MASTERWORK, MaterialBoundEnchantments.DIAMONDBOUND);

    private DiamondTailoringEvents() {
    }

    @SubscribeEvent
    public static void armorer(VillagerTradesEvent event) {
        // Trade lists for every other profession are left unchanged.
        if (event.getType() != VillagerProfession.f_35586_)
            return;
        // The two factories are identical and independent, so both offers can carry the same
        // enchantment. The random source handed in by the trade system supplies the index and the
        // level roll.
        event.getTrades().get(5).add((trader, random) -> offer(random, random.m_188503_(MASTER_STOCK.size()),
                random.m_188501_()));
        event.getTrades().get(5).add((trader, random) -> offer(random, random.m_188503_(MASTER_STOCK.size()),
                random.m_188501_()));
    }

    private static MerchantOffer offer(RandomSource random, int index, float roll) {
        Enchantment enchantment = MASTER_STOCK.get(index);
        EquipmentSlot slot = slotOf(enchantment, random);
        // slotOf only returns HEAD, CHEST, LEGS or FEET, so the default branch here serves CHEST.
        Item item = switch (slot) {
            case HEAD -> Items.f_42472_;
            case LEGS -> Items.f_42474_;
            case FEET -> Items.f_42475_;
            default -> Items.f_42473_;
        };
        ItemStack armor = new ItemStack(item);
        // cap is the enchantment's m_6586_ value, limited to 3.
        int cap = Math.min(3, enchantment.m_6586_());
        // Example for cap 3: roll 0.05 gives 3, roll 0.20 gives 2 (between 0.08 and 0.32), roll
        // 0.50 gives 1. With cap 2 both low bands give 2, and cap 1 or less always gives level 1.
        int level = cap <= 1 ? 1 : roll < 0.08F ? cap : roll < 0.32F ? Math.min(2, cap) : 1;
        armor.m_41663_(enchantment, level);
        int baseCost = 26 + level * 8;
        // The switch has no default, so it must cover every rarity constant; a new constant would
        // stop it compiling.
        int rarityCost = switch (enchantment.m_44699_()) {
            case COMMON -> 0;
            case UNCOMMON -> 4;
            case RARE -> 8;
            case VERY_RARE -> 15;
        };
        int price = baseCost + rarityCost;
        // Math.min holds the price at 64 or less. For example, level 3 VERY_RARE costs 26 + 24 +
        // 15 = 65 and is sold for 64, while level 2 RARE costs 26 + 16 + 8 = 50.
        return new MerchantOffer(new ItemStack(Items.f_42616_, Math.min(64, price)), armor, 2, 30,
                0.2F);
    }

    /**
     * Collects the supported slots in head-to-feet order and lets the random source pick one.
     * Enchantments that are not a DiamondArmorEnchantment, or that support none of the four slots,
     * fall back to CHEST.
     */
    private static EquipmentSlot slotOf(Enchantment enchantment, RandomSource random) {
        if (enchantment instanceof DiamondArmorEnchantment diamond) {
            List<EquipmentSlot> supported = new ArrayList<>();
            for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET })
                if (diamond.supports(slot))
                    supported.add(slot);
            if (!supported.isEmpty())
                return supported.get(random.m_188503_(supported.size()));
        }
        return EquipmentSlot.CHEST;
    }
}
