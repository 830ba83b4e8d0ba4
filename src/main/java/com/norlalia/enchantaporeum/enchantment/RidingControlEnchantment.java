/*
 * Implements four enchantments, one per Kind, that share one class for either hand and branch on
 * kind in each method. CALDERA_CLIMBER differs throughout: it is very rare, has one level and a
 * fixed value of 30, and accepts one item only. It returns true from m_6591_, returns false from
 * m_6592_ and m_6594_, and is refused by canApplyAtEnchantingTable. The other three kinds share a
 * three-level formula, with FULL_THROTTLE starting 6 higher.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class RidingControlEnchantment extends Enchantment {
    public enum Kind {
        FULL_THROTTLE,
        HAIRPIN,
        BRAKEBIT,
        CALDERA_CLIMBER
    }

    private final Kind kind;

    public RidingControlEnchantment(Kind kind) {
        // The rarity is chosen from the constructor argument because the kind field cannot be read
        // before super returns: CALDERA_CLIMBER is very rare, FULL_THROTTLE rare, and HAIRPIN and
        // BRAKEBIT uncommon.
        super(kind == Kind.CALDERA_CLIMBER ? Rarity.VERY_RARE
                        : kind == Kind.FULL_THROTTLE ? Rarity.RARE : Rarity.UNCOMMON,
                EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public int m_6586_() {
        return this.kind == Kind.CALDERA_CLIMBER ? 1 : 3;
    }

    @Override
    public int m_6183_(int level) {
        if (this.kind == Kind.CALDERA_CLIMBER) {
            return 30;
        }
        // FULL_THROTTLE gives 16, 26 and 36 for levels 1 to 3, while HAIRPIN and BRAKEBIT give 10,
        // 20 and 30.
        return (this.kind == Kind.FULL_THROTTLE ? 16 : 10) + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return this.m_6183_(level) + 20;
    }

    @Override
    public boolean m_6591_() {
        return this.kind == Kind.CALDERA_CLIMBER;
    }

    @Override
    public boolean m_6592_() {
        return this.kind != Kind.CALDERA_CLIMBER;
    }

    public boolean m_6594_() {
        return this.kind != Kind.CALDERA_CLIMBER;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // CALDERA_CLIMBER requires m_150930_ to match one item constant; the other kinds accept
        // either that constant or a second one.
        return this.kind == Kind.CALDERA_CLIMBER
                ? stack.m_150930_(Items.f_42685_)
                : stack.m_150930_(Items.f_42684_) || stack.m_150930_(Items.f_42685_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Refuses CALDERA_CLIMBER here even when the stack passes m_6081_.
        return this.kind != Kind.CALDERA_CLIMBER && this.m_6081_(stack);
    }
}
