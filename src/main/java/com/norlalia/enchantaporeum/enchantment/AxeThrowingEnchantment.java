/*
 * Five axe-throwing effects share this class. Their Kind picks the rarity (TOMAHAWK uncommon, the
 * rest rare), the level cap and the cost curve, and they use the same isAxeWeapon test as the
 * melee axe enchantments. The compatibility check refuses REBOUND for every kind. The other four
 * kinds refuse SPECTRAL_HURL, and SPECTRAL_HURL in turn refuses TOMAHAWK, RECOLLECTION and VORTEX.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class AxeThrowingEnchantment extends Enchantment {

    public enum Kind {
        TOMAHAWK, RECOLLECTION, SPECTRAL_HURL, EMBEDDED, VORTEX
    }
    private static final EnchantmentCategory AXE = EnchantmentCategory.create(
            "ENCHANTAPOREUM_AXE",
            item -> WeaponCompatibility.isAxeWeapon(new ItemStack(item)));
    private final Kind kind;
    public AxeThrowingEnchantment(Kind kind) {
        super(kind == Kind.TOMAHAWK ? Rarity.UNCOMMON : Rarity.RARE, AXE,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isAxeWeapon(stack);
    }

    @Override
    public int m_6586_() {
        return kind == Kind.VORTEX ? 5 : 3;
    }

    @Override
    public int m_6183_(int level) {
        if (kind == Kind.VORTEX) {
            // VORTEX costs 12, 20 and 28 for levels 1 to 3, then a fixed 80 at level 4 and 100 at
            // level 5.
            return level <= 3 ? 12 + (level - 1) * 8 : level == 4 ? 80 : 100;
        }
        // The final branch is reached only by EMBEDDED, because VORTEX returned earlier. It gives
        // 12, 22 and 32.
        return kind == Kind.TOMAHAWK ? 8 + (level - 1) * 10
                : kind == Kind.RECOLLECTION ? 18 + (level - 1) * 11
                : kind == Kind.SPECTRAL_HURL ? 16 + (level - 1) * 12
                : 12 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // The span is 10 for VORTEX above level 3, 18 for TOMAHAWK and 22 otherwise. For example,
        // VORTEX level 2 gives 20 + 22 = 42, and VORTEX level 5 gives 100 + 10 = 110.
        return m_6183_(level) + (kind == Kind.VORTEX && level > 3 ? 10 : kind == Kind.TOMAHAWK ? 18 : 22);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (!super.m_5975_(other)) {
            return false;
        }
        // This check comes before the per-kind branches, so it applies to all five kinds.
        if (other == ModEnchantments.REBOUND.get()) {
            return false;
        }
        if (kind == Kind.VORTEX) {
            return other != ModEnchantments.SPECTRAL_HURL.get();
        }
        if (kind == Kind.SPECTRAL_HURL) {
            return other != ModEnchantments.TOMAHAWK.get()
                    && other != ModEnchantments.RECOLLECTION.get()
                    && other != ModEnchantments.VORTEX.get();
        }
        return other != ModEnchantments.SPECTRAL_HURL.get();
    }
}
