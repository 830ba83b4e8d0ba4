/*
 * Implements fifteen chest-slot enchantments for elytra-like items, and the Kind enum holds each
 * variant's rarity, level count, treasure flag and discoverable flag. The overrides return those
 * flags, and canApplyAtEnchantingTable combines them with the stack test. The item test lives in
 * the static isElytra, so it can be called without an instance.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WingboundData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class ElytraEnchantment extends Enchantment {
    public enum Kind {
        TAILWIND(Rarity.UNCOMMON, 3),
        AERODYNAMIC(Rarity.UNCOMMON, 3),
        AIRBRAKE(Rarity.COMMON, 2),
        UPDRAFT(Rarity.RARE, 3),
        CUSHIONED(Rarity.UNCOMMON, 3),
        SKIMMER(Rarity.RARE, 3),
        AFTERBURNER(Rarity.RARE, 3),
        STORMWING(Rarity.RARE, 3),
        PHANTOM_VEIL(Rarity.VERY_RARE, 1, true),
        VOIDWARD(Rarity.VERY_RARE, 1, true),
        AIRBAGS(Rarity.RARE, 1),
        TERMINAL_IMPACT(Rarity.RARE, 3),
        WINGBINDING(Rarity.VERY_RARE, 1),
        DRAGONWAKE(Rarity.RARE, 3),
        REDLINE(Rarity.VERY_RARE, 1, true, false);

        private final Rarity rarity;
        private final int maxLevel;
        private final boolean treasure;
        private final boolean discoverable;

        /**
         * The shorter constructors default to not treasure and discoverable, so REDLINE is the
         * only kind with discoverable set to false.
         */
        Kind(Rarity rarity, int maxLevel) {
            this(rarity, maxLevel, false, true);
        }

        Kind(Rarity rarity, int maxLevel, boolean treasure) {
            this(rarity, maxLevel, treasure, true);
        }

        Kind(Rarity rarity, int maxLevel, boolean treasure, boolean discoverable) {
            this.rarity = rarity;
            this.maxLevel = maxLevel;
            this.treasure = treasure;
            this.discoverable = discoverable;
        }
    }

    private final Kind kind;

    public ElytraEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.ARMOR_CHEST, new EquipmentSlot[]{EquipmentSlot.CHEST});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public int m_6586_() {
        return this.kind.maxLevel;
    }

    @Override
    public int m_6183_(int level) {
        // WINGBINDING is fixed at 28. The other kinds start at 10 and add 12 per level, so level 3
        // gives 34.
        return this.kind == Kind.WINGBINDING ? 28 : 10 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // WINGBINDING gives 56 (28 + 28). The others add 18, giving 28 at level 1 and 52 at level
        // 3.
        return this.m_6183_(level) + (this.kind == Kind.WINGBINDING ? 28 : 18);
    }

    @Override
    public boolean m_6591_() {
        return this.kind.treasure;
    }

    @Override
    public boolean m_6592_() {
        return this.kind.discoverable;
    }

    public boolean m_6594_() {
        return this.kind.discoverable;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Requires a discoverable kind that is not treasure, so PHANTOM_VEIL, VOIDWARD and REDLINE
        // never pass, whatever the stack.
        return this.kind.discoverable && !this.kind.treasure && this.m_6081_(stack);
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return isElytra(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (!super.m_5975_(other)) {
            return false;
        }
        // AIRBAGS and TERMINAL_IMPACT exclude each other. The return expression covers the
        // TERMINAL_IMPACT direction and is true for every other kind.
        if (this.kind == Kind.AIRBAGS && other == ModEnchantments.TERMINAL_IMPACT.get()) {
            return false;
        }
        return this.kind != Kind.TERMINAL_IMPACT || other != ModEnchantments.AIRBAGS.get();
    }

    public static boolean isElytra(ItemStack stack) {
        // A WingboundData stack is accepted before any item-type test. Failing that, any
        // ElytraItem is accepted, and last any item whose registry key's m_135815_ text contains
        // "elytra".
        if (WingboundData.isWingbound(stack)) {
            return true;
        }
        if (stack.m_41720_() instanceof ElytraItem) {
            return true;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The null guard makes a missing registry key count as not an elytra.
        return key != null && key.m_135815_().contains("elytra");
    }
}
