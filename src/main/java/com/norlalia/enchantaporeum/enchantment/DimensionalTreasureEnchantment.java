/*
 * Defines ten very-rare armour and weapon enchantments in one class, and the Kind enum supplies
 * each one's category, level count and equipment slots. The constructor passes the kind's category
 * and slots to the Enchantment superclass. Every override then reads this.kind. The level count
 * comes from the enum, and the cost figures use one formula for all kinds. The stack test sends
 * each kind to a WeaponCompatibility check, and m_5975_ rejects a per-kind list of enchantments
 * that it resolves through ModEnchantments on each call.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class DimensionalTreasureEnchantment extends Enchantment {
    /**
     * Each constant fixes the superclass category, the value m_6586_ returns and the slots given
     * to the superclass. The category is broad, so m_6081_ narrows the accepted items further: for
     * example, DRAGONFANG is WEAPON here, but m_6081_ accepts only sword weapons.
     */
    public enum Kind {
        CHORUS_VEIL(EnchantmentCategory.ARMOR, 3, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
        BROODMARK(EnchantmentCategory.WEAPON, 4, EquipmentSlot.MAINHAND),
        BLAZEBLOOD(EnchantmentCategory.ARMOR, 3, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
        WITHERSHOT(EnchantmentCategory.BOW, 3, EquipmentSlot.MAINHAND),
        DRAGONFANG(EnchantmentCategory.WEAPON, 3, EquipmentSlot.MAINHAND),
        GHASTCALL(EnchantmentCategory.TRIDENT, 3, EquipmentSlot.MAINHAND),
        CINDERHEW(EnchantmentCategory.WEAPON, 3, EquipmentSlot.MAINHAND),
        RIFTSTEP(EnchantmentCategory.WEAPON, 3, EquipmentSlot.MAINHAND),
        VOIDFELL(EnchantmentCategory.WEAPON, 3, EquipmentSlot.MAINHAND),
        VOIDTINE(EnchantmentCategory.TRIDENT, 3, EquipmentSlot.MAINHAND);

        final EnchantmentCategory category;
        final int levels;
        /**
         * The varargs array is handed straight to the superclass constructor. The armour kinds
         * list all four armour slots, and every other kind lists MAINHAND only.
         */
        final EquipmentSlot[] slots;

        Kind(EnchantmentCategory category, int levels, EquipmentSlot... slots) {
            this.category = category;
            this.levels = levels;
            this.slots = slots;
        }
    }

    private final Kind kind;

    public DimensionalTreasureEnchantment(Kind kind) {
        // Rarity is VERY_RARE for every kind, so only the category and slots differ between
        // instances.
        super(Rarity.VERY_RARE, kind.category, kind.slots);
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public int m_6586_() {
        return this.kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 30 and each further level adds 12, so BROODMARK's levels 1 to 4 give 30,
        // 42, 54 and 66. Math.max clamps level 0 or a negative level to the level-1 value of 30.
        return 30 + Math.max(0, level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Sits a fixed 16 above m_6183_, for example 46 at level 1 and 70 at level 3.
        return this.m_6183_(level) + 16;
    }

    /**
     * For every kind, m_6591_ returns true while m_6592_ and m_6594_ return false, the same
     * constant flags as the two single-enchantment classes in this package.
     */
    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // The switch expression covers every Kind with no default, so a new constant without a
        // case here fails to compile. BROODMARK is the only kind that accepts both melee and
        // bow-like stacks. CINDERHEW and VOIDFELL share the axe test, and GHASTCALL and VOIDTINE
        // share the trident test.
        return switch (this.kind) {
            case CHORUS_VEIL, BLAZEBLOOD -> stack.m_41720_() instanceof ArmorItem;
            case BROODMARK -> WeaponCompatibility.isMeleeWeapon(stack) || WeaponCompatibility.isBowLike(stack);
            case WITHERSHOT -> WeaponCompatibility.isBowLike(stack);
            case DRAGONFANG -> WeaponCompatibility.isSwordWeapon(stack);
            case GHASTCALL -> WeaponCompatibility.isTrident(stack);
            case CINDERHEW -> WeaponCompatibility.isAxeWeapon(stack);
            case RIFTSTEP -> WeaponCompatibility.isMeleeWeapon(stack);
            case VOIDFELL -> WeaponCompatibility.isAxeWeapon(stack);
            case VOIDTINE -> WeaponCompatibility.isTrident(stack);
        };
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The superclass check runs first, so anything it rejects stays rejected whatever the kind
        // lists below say.
        if (!super.m_5975_(other)) {
            return false;
        }
        // CHORUS_VEIL and BLAZEBLOOD exclude each other. There is one check for each direction
        // because either one may be the receiver.
        if (this.kind == Kind.CHORUS_VEIL && other == ModEnchantments.BLAZEBLOOD.get()) {
            return false;
        }
        if (this.kind == Kind.BLAZEBLOOD && other == ModEnchantments.CHORUS_VEIL.get()) {
            return false;
        }
        // Each branch from here returns directly, so a kind only ever consults its own list, and
        // other is compared by identity against the registered instances.
        if (this.kind == Kind.BROODMARK) {
            return other != ModEnchantments.WITHERSHOT.get()
                    && other != ModEnchantments.CLUCKED_UP.get()
                    && other != ModEnchantments.RAILGUN.get()
                    && other != ModEnchantments.ENDBURST.get();
        }
        // WITHERSHOT has the longest list: fourteen ModEnchantments entries plus the vanilla
        // Enchantments.f_44959_.
        if (this.kind == Kind.WITHERSHOT) {
            return other != ModEnchantments.BROODMARK.get()
                    && other != ModEnchantments.CLUCKED_UP.get()
                    && other != ModEnchantments.RAILGUN.get()
                    && other != ModEnchantments.ENDBURST.get()
                    && other != ModEnchantments.THUNDEROUS_RETORT.get()
                    && other != ModEnchantments.CRACKLESHOT.get()
                    && other != ModEnchantments.TORCHSHOT.get()
                    && other != ModEnchantments.SPLINTER.get()
                    && other != ModEnchantments.FISSION.get()
                    && other != ModEnchantments.VOLLEY.get()
                    && other != ModEnchantments.DOWNPOUR.get()
                    && other != ModEnchantments.CLOWNFISH.get()
                    && other != ModEnchantments.CODACLYSM.get()
                    && other != ModEnchantments.GATLING.get()
                    && other != Enchantments.f_44959_;
        }
        if (this.kind == Kind.DRAGONFANG) {
            return other != ModEnchantments.WINDSCAR.get()
                    && other != ModEnchantments.BLADE_WAVE.get()
                    && other != ModEnchantments.BLACK_METEOR.get();
        }
        if (this.kind == Kind.GHASTCALL) {
            return other != ModEnchantments.DEPTH_CHARGE.get()
                    && other != ModEnchantments.SEISMIC_CAST.get()
                    && other != ModEnchantments.WATERSPOUT.get()
                    && other != ModEnchantments.TRIFURCATION.get();
        }
        if (this.kind == Kind.CINDERHEW) {
            return other != ModEnchantments.SPECTRAL_HURL.get()
                    && other != ModEnchantments.REBOUND.get()
                    && other != ModEnchantments.RIFTSTEP.get();
        }
        if (this.kind == Kind.RIFTSTEP) {
            return other != ModEnchantments.CINDERHEW.get()
                    && other != ModEnchantments.DRAGONFANG.get()
                    && other != ModEnchantments.VOIDFELL.get()
                    && other != ModEnchantments.WINDSCAR.get()
                    && other != ModEnchantments.BLADE_WAVE.get();
        }
        if (this.kind == Kind.VOIDFELL) {
            return other != ModEnchantments.CINDERHEW.get()
                    && other != ModEnchantments.RIFTSTEP.get()
                    && other != ModEnchantments.SPECTRAL_HURL.get();
        }
        if (this.kind == Kind.VOIDTINE) {
            return other != ModEnchantments.GHASTCALL.get()
                    && other != ModEnchantments.DEPTH_CHARGE.get()
                    && other != ModEnchantments.WATERSPOUT.get()
                    && other != ModEnchantments.TRIFURCATION.get();
        }
        // Reached by CHORUS_VEIL and BLAZEBLOOD when other is not their counterpart, because no
        // branch above returns for them.
        return true;
    }
}
