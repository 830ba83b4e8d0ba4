package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's DamageEnchantment: sharpness, smite, bane of arthropods (mutually exclusive). */
public class DamageEnchantment extends VanillaEnchantment {
    public final int f_44625_;

    /**
     * The inherited damage bonus stays 0 here; Minecraft's adds damage per level.
     */
    public DamageEnchantment(Rarity rarity, int type, EquipmentSlot... slots) {
        super(rarity, EnchantmentCategory.WEAPON, slots, 5, l -> (type == 0 ? 1 : 5) + (l - 1) * (type == 0 ? 11 : 8),
            l -> (type == 0 ? 1 : 5) + (l - 1) * (type == 0 ? 11 : 8) + 20);
        this.f_44625_ = type;
    }

    @Override
    public boolean m_6081_(ItemStack stack) { return stack.m_41720_() instanceof AxeItem || super.m_6081_(stack); }

    @Override
    protected boolean m_5975_(Enchantment other) { return !(other instanceof DamageEnchantment); }
}
