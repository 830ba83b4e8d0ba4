package net.minecraft.world.item.enchantment;

import java.util.Set;
import java.util.function.IntUnaryOperator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in helper: a vanilla enchantment described by its numbers (levels, cost range, flags, exclusions). */
public class VanillaEnchantment extends Enchantment {
    private final int maxLevel;
    private final IntUnaryOperator minCost, maxCost;
    private boolean treasure, curse, tradeable = true, discoverable = true;
    private Set<String> excluded = Set.of();

    public VanillaEnchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots, int maxLevel, IntUnaryOperator minCost, IntUnaryOperator maxCost) {
        super(rarity, category, slots);
        this.maxLevel = maxLevel; this.minCost = minCost; this.maxCost = maxCost;
    }

    VanillaEnchantment treasure() { treasure = true; return this; }

    VanillaEnchantment curse() { curse = true; return this; }

    VanillaEnchantment hidden() { tradeable = false; discoverable = false; return this; }

    /** Vanilla enchantments (by minecraft path) this one cannot share a stack with. */
    VanillaEnchantment except(String... paths) { excluded = Set.of(paths); return this; }

    @Override
    public int m_6586_() { return maxLevel; }

    @Override
    public int m_6183_(int level) { return minCost.applyAsInt(level); }

    @Override
    public int m_6175_(int level) { return maxCost.applyAsInt(level); }

    @Override
    public boolean m_6589_() { return curse; }

    @Override
    public boolean m_6591_() { return treasure; }

    @Override
    public boolean m_6592_() { return discoverable; }

    @Override
    public boolean m_6594_() { return tradeable; }

    @Override
    protected boolean m_5975_(Enchantment other) {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(other);
        return super.m_5975_(other) && !(id != null && "minecraft".equals(id.m_135827_()) && excluded.contains(id.m_135815_()));
    }
}
