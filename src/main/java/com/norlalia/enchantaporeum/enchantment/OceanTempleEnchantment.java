/*
 * Defines mainhand trident enchantments, one instance per Kind, and leaves item acceptance to
 * WeaponCompatibility.isTrident. Rarity, cost, maximum level and the m_6591_ flag are chosen by
 * branching on the Kind rather than from per-constant fields. m_5975_ adds a few kind-specific
 * exclusions against vanilla and ModEnchantments entries, but only after the superclass check
 * passes.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class OceanTempleEnchantment extends Enchantment {
    private final Kind kind;

    public OceanTempleEnchantment(Kind kind) {
        // MONUMENTAL and SPONGEWAKE are VERY_RARE, and every other kind is RARE.
        super(kind == Kind.MONUMENTAL || kind == Kind.SPONGEWAKE ? Rarity.VERY_RARE : Rarity.RARE, EnchantmentCategory.TRIDENT, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isTrident(stack);
    }

    @Override
    public int m_6183_(int level) {
        if (this.kind == Kind.MONUMENTAL) {
            return 120;
        }
        if (this.kind == Kind.BEAMLOCK || this.kind == Kind.ELDER_MARK) {
            return 32;
        }
        if (this.kind == Kind.SPONGEBOUND) {
            return 65;
        }
        if (this.kind == Kind.SPONGEWAKE) {
            return 100;
        }
        // Only PUFFER_SPINE, REEFBOUND, CALL_OF_THE_NAUTILUS and GUARDIAN_SLAYER reach this line.
        // Level 1 costs 28, and levels 2 and 3 cost 120 and 140.
        return level == 1 ? 28 : 80 + level * 20;
    }

    @Override
    public int m_6175_(int level) {
        return this.m_6183_(level) + 12;
    }

    @Override
    public int m_6586_() {
        // The five fixed-cost kinds from m_6183_ are single-level, and the other four go up to
        // level 3.
        if (this.kind == Kind.MONUMENTAL
                || this.kind == Kind.BEAMLOCK
                || this.kind == Kind.ELDER_MARK
                || this.kind == Kind.SPONGEBOUND
                || this.kind == Kind.SPONGEWAKE) {
            return 1;
        }
        return 3;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // A superclass rejection wins first, so the rules below can only narrow compatibility.
        if (!super.m_5975_(other)) {
            return false;
        }
        if (this.kind == Kind.SPONGEWAKE && other == Enchantments.f_44957_) {
            return false;
        }
        if (this.kind == Kind.PUFFER_SPINE && other == ModEnchantments.BUBBLY.get()) {
            return false;
        }
        if (this.kind == Kind.REEFBOUND && (other == ModEnchantments.WATERSPOUT.get() || other == ModEnchantments.SEISMIC_CAST.get())) {
            return false;
        }
        return true;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6591_() {
        return this.kind == Kind.MONUMENTAL || this.kind == Kind.SPONGEBOUND || this.kind == Kind.SPONGEWAKE;
    }

    @Override
    public boolean m_6592_() {
        // This is the inverse of m_6591_, so it is true for the six kinds not named there.
        return !this.m_6591_();
    }

    public enum Kind {
        MONUMENTAL,
        BEAMLOCK,
        ELDER_MARK,
        SPONGEBOUND,
        SPONGEWAKE,
        PUFFER_SPINE,
        REEFBOUND,
        CALL_OF_THE_NAUTILUS,
        GUARDIAN_SLAYER
    }
}
