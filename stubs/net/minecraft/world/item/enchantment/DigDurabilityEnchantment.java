package net.minecraft.world.item.enchantment;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's DigDurabilityEnchantment (Unbreaking). */
public class DigDurabilityEnchantment extends VanillaEnchantment {
    public DigDurabilityEnchantment(Rarity rarity, EquipmentSlot... slots) {
        super(rarity, EnchantmentCategory.BREAKABLE, slots, 3, l -> 5 + (l - 1) * 8, l -> 1 + l * 10 + 50);
    }

    @Override
    public boolean m_6081_(ItemStack stack) { return stack.m_41763_() || super.m_6081_(stack); }

    /** Whether this use of the stack spends no durability: armour 60% + 40%/(level+1), others 1/(level+1). */
    public static boolean m_220282_(ItemStack stack, int level, RandomSource random) {
        if (stack.m_41720_() instanceof ArmorItem && random.m_188501_() < 0.6F) return false;
        return random.m_188503_(level + 1) > 0;
    }
}
