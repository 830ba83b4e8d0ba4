/*
 * Defines one Enchantment class shared by a fixed set of boat and minecart enchantments. Each
 * instance is configured by a Kind constant that carries its family, rarity, level cap and
 * treasure and discoverable flags. The constructor passes the Kind's rarity to the superclass, and
 * every override reads back from the stored Kind, so instances differ only through that constant.
 * The item check branches on family, with a few per-kind exceptions. The compatibility check
 * compares two instances by family and by a short list of conflicting kind pairs.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class VehicleEnchantment extends Enchantment {
    /**
     * Which vehicle items a Kind targets; BOTH accepts boat items and also goes on to the minecart
     * checks.
     */
    public enum Family { BOAT, MINECART, BOTH }

    public enum Kind {
        WAKEGLIDE(Family.BOAT, Rarity.UNCOMMON, 3),
        SUREWAKE(Family.BOAT, Rarity.COMMON, 3),
        IRONKEEL(Family.BOAT, Rarity.UNCOMMON, 3),
        RAMMING_SPEED(Family.BOAT, Rarity.RARE, 3),
        AMPHIBIOUS(Family.BOAT, Rarity.RARE, 2),
        WHITEWATER(Family.BOAT, Rarity.UNCOMMON, 3),
        LIFEBOAT(Family.BOAT, Rarity.RARE, 1),
        BROADSIDE(Family.BOAT, Rarity.RARE, 3),
        DEEP_LANTERN(Family.BOAT, Rarity.UNCOMMON, 1),
        FERRYMAN(Family.BOAT, Rarity.VERY_RARE, 1, true, true),
        NETHERWAKE(Family.BOAT, Rarity.VERY_RARE, 3, true, true),
        ICEWAKE(Family.BOAT, Rarity.RARE, 3),
        TRAWLER(Family.BOAT, Rarity.RARE, 3),
        STARWAKE(Family.BOAT, Rarity.VERY_RARE, 1, true, false),
        LEVIATHAN(Family.BOAT, Rarity.VERY_RARE, 1, true, false),
        OVERCLOCK(Family.MINECART, Rarity.RARE, 3),
        MOMENTUM(Family.MINECART, Rarity.UNCOMMON, 3),
        DEADRAIL(Family.MINECART, Rarity.UNCOMMON, 1),
        RAILGUARD(Family.MINECART, Rarity.UNCOMMON, 3),
        COWCATCHER(Family.MINECART, Rarity.RARE, 3),
        COUPLING(Family.BOTH, Rarity.RARE, 3),
        CONDUCTOR(Family.MINECART, Rarity.RARE, 1),
        TUNNEL_VISION(Family.MINECART, Rarity.UNCOMMON, 1),
        SWITCHBACK(Family.MINECART, Rarity.UNCOMMON, 1),
        FREIGHT(Family.MINECART, Rarity.RARE, 3),
        SMOKESTACK(Family.MINECART, Rarity.RARE, 3),
        RUNAWAY(Family.MINECART, Rarity.VERY_RARE, 1, true, true),
        GHOST_LINE(Family.MINECART, Rarity.VERY_RARE, 1, true, true),
        LIVE_RAIL(Family.MINECART, Rarity.RARE, 1),
        HOLDFAST(Family.BOTH, Rarity.VERY_RARE, 3),
        IRON_SERPENT(Family.MINECART, Rarity.VERY_RARE, 1, true, false);

        private final Family family;
        private final Rarity rarity;
        private final int maxLevel;
        private final boolean treasure;
        private final boolean discoverable;

        /**
         * Short form for ordinary entries: treasure false, discoverable true.
         */
        Kind(Family family, Rarity rarity, int maxLevel) {
            this(family, rarity, maxLevel, false, true);
        }

        Kind(Family family, Rarity rarity, int maxLevel, boolean treasure, boolean discoverable) {
            this.family = family;
            this.rarity = rarity;
            this.maxLevel = maxLevel;
            this.treasure = treasure;
            this.discoverable = discoverable;
        }
    }

    private final Kind kind;

    public VehicleEnchantment(Kind kind) {
        // The category is BREAKABLE for every kind; the stack checks below decide which items are
        // actually accepted.
        super(kind.rarity, EnchantmentCategory.BREAKABLE, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public Family family() {
        return kind.family;
    }

    @Override
    public int m_6586_() {
        return kind.maxLevel;
    }

    @Override
    public int m_6183_(int level) {
        // Linear in level: 8 at level 1, then 12 more per level, so level 3 gives 8 + 2 * 12 = 32.
        return 8 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Always 18 above m_6183_ for the same level, e.g. 50 at level 3.
        return this.m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return kind.treasure;
    }

    @Override
    public boolean m_6592_() {
        return kind.discoverable;
    }

    /**
     * Returns the same discoverable flag as m_6592_.
     */
    public boolean m_6594_() {
        return kind.discoverable;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // HOLDFAST is tested before the BOTH branch, which would otherwise accept any boat item.
        // It passes for Items.f_42519_ or for a BoatItem whose registry path contains
        // "chest_boat"; a null key fails the path check.
        if (kind == Kind.HOLDFAST) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return stack.m_150930_(Items.f_42519_) || (stack.m_41720_() instanceof BoatItem && key != null && key.m_135815_().contains("chest_boat"));
        }
        // BOAT-family kinds accept any BoatItem and nothing else.
        if (kind.family == Family.BOAT) {
            return stack.m_41720_() instanceof BoatItem;
        }
        if (kind.family == Family.BOTH && (stack.m_41720_() instanceof BoatItem)) {
            return true;
        }
        // Only MINECART and BOTH kinds reach this point, and from here only MinecartItem stacks
        // can pass.
        if (!(stack.m_41720_() instanceof MinecartItem)) {
            return false;
        }
        // FREIGHT and SMOKESTACK each accept one specific item, and other kinds accept any
        // MinecartItem; e.g. OVERCLOCK takes any minecart item, but FREIGHT takes only
        // Items.f_42694_.
        return switch (kind) {
            case FREIGHT -> stack.m_150930_(Items.f_42694_);
            case SMOKESTACK -> stack.m_150930_(Items.f_42520_);
            case HOLDFAST -> stack.m_150930_(Items.f_42519_);
            default -> true;
        };
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Needs a discoverable, non-treasure Kind that also passes the item check, so FERRYMAN or
        // STARWAKE never qualify here.
        return kind.discoverable && !kind.treasure && m_6081_(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Different families always combine, e.g. WAKEGLIDE with OVERCLOCK; BOTH counts as its own
        // family, so COUPLING pairs with any BOAT or MINECART kind.
        if (other instanceof VehicleEnchantment vehicle) {
            if (kind.family != vehicle.kind.family) {
                return true;
            }
            // Each conflicting pair is listed in both orders, so the answer is the same whichever
            // side is asked.
            if ((kind == Kind.FERRYMAN && vehicle.kind == Kind.RAMMING_SPEED)
                    || (kind == Kind.RAMMING_SPEED && vehicle.kind == Kind.FERRYMAN)
                    || (kind == Kind.DEADRAIL && vehicle.kind == Kind.RUNAWAY)
                    || (kind == Kind.RUNAWAY && vehicle.kind == Kind.DEADRAIL)
                    || (kind == Kind.COWCATCHER && vehicle.kind == Kind.GHOST_LINE)
                    || (kind == Kind.GHOST_LINE && vehicle.kind == Kind.COWCATCHER)) {
                return false;
            }
            // Within one family any other kind combines, but a second copy of the same kind does
            // not.
            return kind != vehicle.kind;
        }
        return super.m_5975_(other);
    }

    public static boolean isVehicle(ItemStack stack) {
        // True for any BoatItem or MinecartItem, independent of kind.
        return stack.m_41720_() instanceof BoatItem || stack.m_41720_() instanceof MinecartItem;
    }
}
