/*
 * Three item frame enchantments that apply only to the two items isFrame checks, both on direct
 * application and at the table. Rarity and a cost that ignores level both come from the kind. The
 * compatibility override lets FASTENED pair with either of the other kinds, while FRAMELESS and
 * HIGHLIGHT exclude each other.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class ItemFrameEnchantment extends Enchantment {
    public enum Kind {FRAMELESS, HIGHLIGHT, FASTENED}

    private final Kind kind;

    public ItemFrameEnchantment(Kind kind) {
        super(kind == Kind.FRAMELESS ? Rarity.COMMON : kind == Kind.FASTENED ? Rarity.RARE : Rarity.UNCOMMON,
                EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    @Override public boolean m_6081_(ItemStack stack) { return isFrame(stack); }
    @Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return isFrame(stack); }
    /**
     * The level is ignored: FRAMELESS costs 5, FASTENED 18 and HIGHLIGHT 9, and m_6175_ adds 14 to
     * each.
     */
    @Override public int m_6183_(int l) { return kind == Kind.FRAMELESS ? 5 : kind == Kind.FASTENED ? 18 : 9; }
    @Override public int m_6175_(int l) { return m_6183_(l) + 14; }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (other instanceof ItemFrameEnchantment frame) {
            // Frame pairs skip the superclass check and combine only when exactly one side is
            // FASTENED, so two of the same kind never combine.
            return (kind == Kind.FASTENED) != (frame.kind == Kind.FASTENED);
        }
        return super.m_5975_(other);
    }

    public static boolean isFrame(ItemStack stack) {
        return stack.m_150930_(Items.f_42617_) || stack.m_150930_(Items.f_151063_);
    }
}
