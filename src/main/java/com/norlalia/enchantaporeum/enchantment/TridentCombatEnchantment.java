/*
 * One class backs eight trident enchantments, and the Kind passed to the constructor selects which
 * one. The kind fixes rarity, exclusions and maximum level. The cost formula and the item test
 * through WeaponCompatibility.isTrident are shared by all kinds.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class TridentCombatEnchantment extends Enchantment {

    public enum Kind {
        TRANSFIX, BACKCAST, TRIFURCATION, BALLAST,
        CRUSHING_DEPTHS, RETURN_STROKE, DEPTH_CHARGE, SKEWER
    }

    /**
     * Fixed at construction, and every kind-dependent override below switches on it, so each kind
     * needs its own instance.
     */
    private final Kind kind;

    public TridentCombatEnchantment(Kind kind) {
        // TRIFURCATION and RETURN_STROKE are VERY_RARE and the other six kinds are RARE. The
        // ternary reads the constructor parameter because super must run before the field is
        // assigned.
        super(
                kind == Kind.TRIFURCATION || kind == Kind.RETURN_STROKE
                        ? Rarity.VERY_RARE
                        : Rarity.RARE,
                EnchantmentCategory.TRIDENT,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND}
        );
        this.kind = kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isTrident(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The base check runs first, so a false there overrides every kind-specific case.
        if (!super.m_5975_(other)) return false;

        return switch (kind) {
            // TRANSFIX and SKEWER each exclude the other, so this pair is blocked from either
            // side. BACKCAST and TRIFURCATION exclude vanilla entries only from their own side.
            case TRANSFIX -> other != ModEnchantments.SKEWER.get();
            case SKEWER -> other != ModEnchantments.TRANSFIX.get();
            case BACKCAST -> other != Enchantments.f_44957_;
            case TRIFURCATION -> other != Enchantments.f_44955_
                    && other != Enchantments.f_44957_
                    && other != Enchantments.f_44958_;
            default -> true;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Linear: 15 at level 1 plus 12 for each level above it. For example, level 3 gives 15 +
        // 24 = 39, and m_6175_ gives 57.
        return 15 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        // DEPTH_CHARGE alone allows four levels, and its level 4 costs 51 here and 69 in m_6175_.
        return kind == Kind.DEPTH_CHARGE ? 4 : 3;
    }
}
