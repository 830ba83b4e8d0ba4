/*
 * One class backs twenty-two trident enchantments, selected by Kind. The kind decides rarity and a
 * few exclusions. Cost, the three-level cap and the WeaponCompatibility.isTrident item test are
 * the same for all kinds.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class TridentPartnershipEnchantment extends Enchantment {

    public enum Kind {
        DRAGLINE, REENTRY, CATCH,
        ORBIT, CAPACITOR, GROUNDING,
        STORMFRONT, ARC, AFTERSHOCK,
        WAKEBREAKER, SLIPSTREAM, BATTERING_CURRENT,
        VORTEX_GUARD, HYDROPLANE,
        PREDATION, OPEN_WOUND, BREACHPOINT,
        FEEDING_FRENZY, SALVAGE,
        TEMPERED_SHAFT, SEISMIC_CAST, WATERSPOUT
    }

    private final Kind kind;

    public TridentPartnershipEnchantment(Kind kind) {
        super(rarityFor(kind), EnchantmentCategory.TRIDENT, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    /**
     * Static because it is called inside the super argument list, before the instance exists.
     * CAPACITOR, ORBIT, WATERSPOUT and SEISMIC_CAST are VERY_RARE, and any kind not listed here,
     * including a newly added one, falls to RARE.
     */
    private static Rarity rarityFor(Kind kind) {
        return switch (kind) {
            case CAPACITOR, ORBIT, WATERSPOUT, SEISMIC_CAST -> Rarity.VERY_RARE;
            default -> Rarity.RARE;
        };
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isTrident(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (!super.m_5975_(other)) return false;

        return switch (kind) {
            // ORBIT excludes RETURN_STROKE, but TridentCombatEnchantment's switch returns true for
            // RETURN_STROKE, so the exclusion holds only from this side. WATERSPOUT and
            // SEISMIC_CAST share the REEFBOUND exclusion.
            case ORBIT -> other != ModEnchantments.RETURN_STROKE.get();
            case WATERSPOUT, SEISMIC_CAST -> other != ModEnchantments.REEFBOUND.get();
            case SALVAGE -> other != Enchantments.f_44962_;
            default -> true;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Starts at 16 and adds 12 per level above 1. For example, level 3 gives 16 + 24 = 40, and
        // m_6175_ gives 58.
        return 16 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
