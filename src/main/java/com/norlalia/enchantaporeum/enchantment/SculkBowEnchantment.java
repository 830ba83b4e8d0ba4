/*
 * One enchantment class serves seven bow variants, chosen by Kind, and each is limited to
 * main-hand bow-like items through WeaponCompatibility. The Kind sets the rarity at construction
 * and decides which other enchantments m_5975_ refuses. All variants share the same level costs
 * and the cap of 3.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class SculkBowEnchantment extends Enchantment {
    /**
     * Set once per instance and read only by m_5975_, because the rarity has already been passed
     * to the super constructor.
     */
    private final Kind kind;

    public enum Kind {
        SONIC_COLLAPSE, DEATH_ECHO, SCULKSTEP, SOUL_HARVEST, RESONANCE, SHRIEK, SONIC_RUPTURE
    }

    public SculkBowEnchantment(Kind kind) {
        // SONIC_RUPTURE and SOUL_HARVEST are VERY_RARE, and every other kind is RARE.
        super(
                (kind == Kind.SONIC_RUPTURE || kind == Kind.SOUL_HARVEST)
                        ? Rarity.VERY_RARE
                        : Rarity.RARE,
                EnchantmentCategory.BOW,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND}
        );
        this.kind = kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment enchantment) {
        // The base-class check runs first, so a refusal from it always wins over the per-kind
        // rules.
        if (!super.m_5975_(enchantment)) {
            return false;
        }
        return switch (this.kind) {
            // SCULKSTEP and SONIC_RUPTURE each list the other, so that pair is refused whichever
            // instance is asked.
            case SCULKSTEP -> enchantment != ModEnchantments.RECALL.get()
                    && enchantment != ModEnchantments.RICOCHET.get()
                    && enchantment != ModEnchantments.SONIC_RUPTURE.get();
            case SONIC_RUPTURE -> enchantment != ModEnchantments.CRACKLESHOT.get()
                    && enchantment != ModEnchantments.THUNDEROUS_RETORT.get()
                    && enchantment != ModEnchantments.TORCHSHOT.get()
                    && enchantment != ModEnchantments.SCULKSTEP.get();
            default -> true;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 16 and level 3 gives 40 (16 + 2*12).
        return 16 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Always 16 above m_6183_, for example 56 at level 3.
        return this.m_6183_(level) + 16;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
