/*
 * One class serves two crossbow enchantments, chosen by Kind: GRAPPLE_HOOK is uncommon with values
 * starting at 11, and PULLEY is rare with values starting at 16. Both accept only stacks that
 * WeaponCompatibility.isCrossbow approves, both in m_6081_ and at the enchanting table, and both
 * run to three levels. They share one long exclusion list and differ only in how they treat
 * SEEKING.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class CrossbowTetherEnchantment extends Enchantment {

    /**
     * Selects which variant an instance is; the constructor's rarity, m_6183_ and m_5975_ all
     * branch on it.
     */
    public enum Kind {
        GRAPPLE_HOOK,
        PULLEY
    }

    private final Kind kind;

    public CrossbowTetherEnchantment(Kind kind) {
        super(kind == Kind.GRAPPLE_HOOK ? Rarity.UNCOMMON : Rarity.RARE, EnchantmentCategory.CROSSBOW,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isCrossbow(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Routes the table path through the same isCrossbow test, so both paths accept exactly the
        // same stacks.
        return m_6081_(stack);
    }

    @Override
    public int m_6183_(int level) {
        // GRAPPLE_HOOK gives 11, 21 and 31, and PULLEY gives 16, 26 and 36, for levels 1 to 3.
        // m_6175_ then adds 17, not the 18 used by the other enchantments here.
        return (kind == Kind.GRAPPLE_HOOK ? 11 : 16) + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 17;
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (!super.m_5975_(other)) {
            return false;
        }

        // SEEKING is settled before the list below: PULLEY accepts it and GRAPPLE_HOOK rejects it,
        // so the list never sees SEEKING.
        if (other == ModEnchantments.SEEKING.get()) {
            return this.kind == Kind.PULLEY;
        }
        // The instanceof test rejects every CrossbowTetherEnchantment, so GRAPPLE_HOOK and PULLEY
        // exclude each other.
        return !(other instanceof CrossbowTetherEnchantment)
                && other != Enchantments.f_44959_
                && other != Enchantments.f_44961_
                && other != ModEnchantments.RECALL.get()
                && other != ModEnchantments.REPULSION.get()
                && other != ModEnchantments.STASIS.get()
                && other != ModEnchantments.BACKSHOT.get()
                && other != ModEnchantments.RICOCHET.get()
                && other != ModEnchantments.PHASER.get()
                && other != ModEnchantments.APOTASIS.get()
                && other != ModEnchantments.FISSION.get()
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.VOLLEY.get()
                && other != ModEnchantments.DOWNPOUR.get()
                && other != ModEnchantments.GATLING.get()
                && other != ModEnchantments.CRACKLESHOT.get()
                && other != ModEnchantments.CLOWNFISH.get()
                && other != ModEnchantments.CODACLYSM.get();
    }
}
