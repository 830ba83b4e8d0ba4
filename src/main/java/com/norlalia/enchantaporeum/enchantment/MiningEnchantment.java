/*
 * Defines a family of main-hand mining enchantments, with one instance per Kind, for pickaxes and
 * shovels. The Kind drives every rule: the rarity at construction, which tool type m_6081_
 * accepts, the maximum level, the cost curve, and which pairs m_5975_ rejects. A fixed set of
 * eleven Kinds is flagged by m_6591_. That flag feeds the enchanting-table check, both cost
 * methods, and m_6592_ and m_6594_. isPickaxe and isShovel are shared by the category and by
 * m_6081_.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ToolActions;

public final class MiningEnchantment extends Enchantment {

    public enum Kind {
        EXCAVATION,
        VEINBURST,
        PROSPECTOR,
        DELVER,
        EARTHSHAKER,
        STONEHUNGER,
        MASONS_TOUCH,
        RECLAMATION,
        LODESTONE,
        BEDROCK_ECHO,
        GEMCUTTER,
        SEISMIC_SENSE,
        CAGE_ECHO,
        SPAWNERS_GRASP,
        KILNWORK,
        MOTHERLODE,
        RELIC_SENSE,
        PALEONTOLOGIST,
        DIRT_EATER,
        STONECHUCK,
        DIRTCHUCK,
        PATHFINDER,
        SNOWPLOW,
        SIFTER,
        MUDLARK,
        GRAVEDIGGER,
        FOUNDATION,
        LANDSCAPER,
        BRUSHCUTTER,
        PRESERVATION,
        FIRED_EARTH,
        TRENCHER,
        BURIED_BOUNTY,
        TIDECUTTER,
        LOBBER,
        BLAST_MINING,
        WORLDSPLITTER,
        EARTHWRIGHT
    }

    /**
     * Wraps the bare item in a fresh ItemStack so the stack-based tests can be reused. Accepting
     * pickaxe or shovel gives exactly the union of what m_6081_ allows across all Kinds.
     */
    private static final EnchantmentCategory MINING_TOOL = EnchantmentCategory.create(
            "ENCHANTAPOREUM_MINING_TOOL",
            item -> isPickaxe(new ItemStack(item)) || isShovel(new ItemStack(item))
    );

    private final Kind kind;

    public MiningEnchantment(Kind kind) {
        // rarity is a static call that runs before the kind field is assigned, so it takes the
        // Kind as an argument instead of reading the field.
        super(rarity(kind), MINING_TOOL, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public static boolean isPickaxe(ItemStack stack) {
        // Rejects empty stacks first. After that, either the Forge dig action or the item tag
        // qualifies, so a tool that only declares the action still counts.
        return !stack.m_41619_() && (stack.canPerformAction(ToolActions.PICKAXE_DIG) || stack.m_204117_(ItemTags.f_271360_));
    }

    public static boolean isShovel(ItemStack stack) {
        return !stack.m_41619_() && (stack.canPerformAction(ToolActions.SHOVEL_DIG) || stack.m_204117_(ItemTags.f_271138_));
    }

    private static Rarity rarity(Kind kind) {
        // Every Kind appears in exactly one of the three arms and there is no default, so a new
        // Kind missing from this switch is a compile error.
        return switch (kind) {
            case EXCAVATION, VEINBURST, PROSPECTOR, DELVER, STONEHUNGER, DIRT_EATER, STONECHUCK, DIRTCHUCK, SNOWPLOW, SIFTER, MUDLARK, GRAVEDIGGER,
                    FOUNDATION, LANDSCAPER, TRENCHER,
                    TIDECUTTER, LOBBER, BLAST_MINING, MASONS_TOUCH, GEMCUTTER, SEISMIC_SENSE, CAGE_ECHO -> Rarity.RARE;
            case EARTHSHAKER, BEDROCK_ECHO, SPAWNERS_GRASP, KILNWORK, MOTHERLODE, RELIC_SENSE, PALEONTOLOGIST, PRESERVATION,
                 FIRED_EARTH, BURIED_BOUNTY, WORLDSPLITTER, EARTHWRIGHT -> Rarity.VERY_RARE;
            case RECLAMATION, LODESTONE, PATHFINDER, BRUSHCUTTER -> Rarity.UNCOMMON;
        };
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // KILNWORK and the default arm need a pickaxe, and the long list needs a shovel.
        // RECLAMATION, LODESTONE, EXCAVATION and TIDECUTTER accept either tool.
        return switch (kind) {
            case KILNWORK -> isPickaxe(stack);
            case RECLAMATION, LODESTONE, EXCAVATION -> isPickaxe(stack) || isShovel(stack);
            case PATHFINDER, BRUSHCUTTER, DIRT_EATER, DIRTCHUCK, SNOWPLOW, SIFTER, MUDLARK,
                    GRAVEDIGGER, FOUNDATION, LANDSCAPER, TRENCHER, LOBBER, RELIC_SENSE,
                    PALEONTOLOGIST, PRESERVATION, FIRED_EARTH, BURIED_BOUNTY,
                    EARTHWRIGHT -> isShovel(stack);
            case TIDECUTTER -> isPickaxe(stack) || isShovel(stack);
            default -> isPickaxe(stack);
        };
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Kinds flagged by m_6591_ never qualify here, even when the tool fits.
        return !m_6591_() && m_6081_(stack);
    }

    @Override
    public int m_6586_() {
        // VEINBURST alone reaches level 4. The default arm covers ten Kinds, all flagged by
        // m_6591_, while BURIED_BOUNTY, which is also flagged, gets 3.
        return switch (kind) {
            case VEINBURST -> 4;
            case RECLAMATION, LODESTONE, PATHFINDER, BRUSHCUTTER, EXCAVATION, PROSPECTOR, DELVER,
                    STONEHUNGER, DIRT_EATER, STONECHUCK, DIRTCHUCK, SNOWPLOW, SIFTER, MUDLARK,
                    GRAVEDIGGER, FOUNDATION, LANDSCAPER, TRENCHER, TIDECUTTER, LOBBER, BLAST_MINING,
                    MASONS_TOUCH, GEMCUTTER, SEISMIC_SENSE, CAGE_ECHO, EARTHSHAKER,
                    BURIED_BOUNTY -> 3;
            default -> 1;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Flagged Kinds cost a flat 50 at every level, so m_6175_ gives 60 for them.
        if (m_6591_()) return 50;
        int base = switch (kind) {
            case VEINBURST -> 18;
            case EXCAVATION, BLAST_MINING, EARTHSHAKER -> 22;
            case PROSPECTOR, DELVER -> 12;
            case RECLAMATION, LODESTONE, PATHFINDER, BRUSHCUTTER -> 9;
            default -> 15;
        };
        // These top levels skip the linear rule. For example, VEINBURST runs 18, 29, 40 and then
        // 80, and EXCAVATION runs 22, 33 and then 80.
        if (kind == Kind.EXCAVATION && level >= 3) return 80;
        if (kind == Kind.VEINBURST && level >= 4) return 80;
        // Otherwise the cost grows by 11 per level above the first; for example, PROSPECTOR at
        // level 3 gives 12 + 22 = 34.
        return base + (level - 1) * 11;
    }

    @Override
    public int m_6175_(int level) {
        // The margin is 10 for flagged Kinds and 24 otherwise; for example, EXCAVATION at level 3
        // gives 80 + 24 = 104.
        return m_6183_(level) + (m_6591_() ? 10 : 24);
    }

    @Override
    public boolean m_6591_() {
        return kind == Kind.BEDROCK_ECHO || kind == Kind.SPAWNERS_GRASP || kind == Kind.KILNWORK || kind == Kind.MOTHERLODE
                || kind == Kind.RELIC_SENSE || kind == Kind.PALEONTOLOGIST || kind == Kind.PRESERVATION
                || kind == Kind.FIRED_EARTH || kind == Kind.BURIED_BOUNTY || kind == Kind.WORLDSPLITTER
                || kind == Kind.EARTHWRIGHT;
    }

    @Override
    public boolean m_6592_() {
        return !m_6591_();
    }

    public boolean m_6594_() {
        return !m_6591_();
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The superclass verdict comes first, so every rule below can only take compatibility
        // away, never grant it.
        if (!super.m_5975_(other)) return false;
        // Each line tests only this instance's Kind. For example, FIRED_EARTH rejects DIRT_EATER
        // here, while DIRT_EATER's own line names only two vanilla enchantments.
        if (kind == Kind.STONEHUNGER && (other == Enchantments.f_44962_ || other == Enchantments.f_44985_
                || other == ModEnchantments.MASONS_TOUCH.get())) return false;
        if (kind == Kind.DIRT_EATER && (other == Enchantments.f_44962_ || other == Enchantments.f_44985_)) return false;
        if (kind == Kind.KILNWORK && (other == Enchantments.f_44985_ || other == ModEnchantments.MASONS_TOUCH.get())) return false;
        if (kind == Kind.MASONS_TOUCH && (other == Enchantments.f_44985_ || other == ModEnchantments.KILNWORK.get()
                || other == ModEnchantments.STONEHUNGER.get())) return false;
        if (kind == Kind.GEMCUTTER && other == Enchantments.f_44985_) return false;
        if (kind == Kind.FIRED_EARTH && (other == Enchantments.f_44985_ || other == ModEnchantments.KILNWORK.get()
                || other == ModEnchantments.DIRT_EATER.get() || other == ModEnchantments.PRESERVATION.get())) return false;
        if (kind == Kind.PRESERVATION && (other == Enchantments.f_44985_
                || other == ModEnchantments.FIRED_EARTH.get())) return false;
        // Pairs of two mining Kinds use helpers that ignore argument order, so each rule applies
        // whichever side is asking.
        if (other instanceof MiningEnchantment mining) {
            if (exclusive(kind, mining.kind, Kind.EXCAVATION, Kind.VEINBURST)) return false;
            if (exclusive(kind, mining.kind, Kind.EXCAVATION, Kind.EARTHSHAKER)) return false;
            if (exclusive(kind, mining.kind, Kind.EARTHSHAKER, Kind.VEINBURST)) return false;
            if (areaConflict(kind, mining.kind)) return false;
            if (exclusive(kind, mining.kind, Kind.FOUNDATION, Kind.LANDSCAPER)) return false;
            // When either side is EARTHWRIGHT, the answer is decided here: false against
            // FOUNDATION, LANDSCAPER or EXCAVATION, and true otherwise. This means an EARTHWRIGHT
            // and WORLDSPLITTER pair returns true before the next block runs.
            if (kind == Kind.EARTHWRIGHT || mining.kind == Kind.EARTHWRIGHT) {
                return kind != Kind.FOUNDATION && kind != Kind.LANDSCAPER && kind != Kind.EXCAVATION
                        && mining.kind != Kind.FOUNDATION && mining.kind != Kind.LANDSCAPER
                        && mining.kind != Kind.EXCAVATION;
            }
            // BLAST_MINING with WORLDSPLITTER has already been rejected by areaConflict above.
            if (kind == Kind.WORLDSPLITTER || mining.kind == Kind.WORLDSPLITTER) {
                return kind != Kind.EXCAVATION && kind != Kind.VEINBURST && kind != Kind.EARTHSHAKER
                        && mining.kind != Kind.EXCAVATION && mining.kind != Kind.VEINBURST
                        && mining.kind != Kind.EARTHSHAKER;
            }
        }
        return true;
    }

    private static boolean exclusive(Kind first, Kind second, Kind a, Kind b) {
        // True when the pair is a and b in either order; for example, (VEINBURST, EXCAVATION)
        // matches the EXCAVATION/VEINBURST rule.
        return (first == a && second == b) || (first == b && second == a);
    }

    private static boolean areaConflict(Kind first, Kind second) {
        // Only pairs with BLAST_MINING on one side can conflict. Two BLAST_MINING values leave
        // other as BLAST_MINING, which is not in the list, so the result is false.
        if (first != Kind.BLAST_MINING && second != Kind.BLAST_MINING) return false;
        Kind other = first == Kind.BLAST_MINING ? second : first;
        return other == Kind.EXCAVATION || other == Kind.VEINBURST || other == Kind.EARTHSHAKER
                || other == Kind.WORLDSPLITTER;
    }
}
