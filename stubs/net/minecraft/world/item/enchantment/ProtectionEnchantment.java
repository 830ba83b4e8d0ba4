package net.minecraft.world.item.enchantment;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;

/** Stand-in for Minecraft's ProtectionEnchantment: damage reduction by kind of damage. */
public class ProtectionEnchantment extends VanillaEnchantment {
    public final Type f_45124_;

    public ProtectionEnchantment(Rarity rarity, Type type, EquipmentSlot... slots) {
        super(rarity, type == Type.FALL ? EnchantmentCategory.ARMOR_FEET : EnchantmentCategory.ARMOR, slots, 4,
            l -> type.minCost + (l - 1) * type.levelCost, l -> type.minCost + (l - 1) * type.levelCost + type.levelCost);
        this.f_45124_ = type;
    }

    @Override
    public int m_7205_(int level, DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return 0;
        return switch (f_45124_) {
            case ALL -> level;
            case FIRE -> source.m_269533_(DamageTypeTags.f_268745_) ? level * 2 : 0;
            case FALL -> source.m_269533_(DamageTypeTags.f_268549_) ? level * 3 : 0;
            case EXPLOSION -> source.m_269533_(DamageTypeTags.f_268415_) ? level * 2 : 0;
            case PROJECTILE -> source.m_269533_(DamageTypeTags.f_268524_) ? level * 2 : 0;
        };
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (other instanceof ProtectionEnchantment p) return f_45124_ != p.f_45124_ && (f_45124_ == Type.FALL || p.f_45124_ == Type.FALL);
        return super.m_5975_(other);
    }

    /** Stand-in for Minecraft's ProtectionEnchantment.Type. */
    public enum Type {
        ALL(1, 11), FIRE(10, 8), FALL(5, 6), EXPLOSION(5, 8), PROJECTILE(3, 6);

        final int minCost, levelCost;

        Type(int minCost, int levelCost) { this.minCost = minCost; this.levelCost = levelCost; }
    }
}
