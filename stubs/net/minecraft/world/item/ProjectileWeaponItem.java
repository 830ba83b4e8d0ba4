package net.minecraft.world.item;

import java.util.function.Predicate;

/** Stand-in for Minecraft's ProjectileWeaponItem: a weapon that shoots ammunition. */
public abstract class ProjectileWeaponItem extends Item implements Vanishable {
    /**
     * Tests for the ArrowItem class, where the game tests the minecraft:arrows item tag.
     */
    public static final Predicate<ItemStack> f_43005_ = stack -> stack.m_41720_() instanceof ArrowItem;
    public static final Predicate<ItemStack> f_43006_ = f_43005_.or(stack -> stack.m_150930_(Items.f_42688_));

    protected ProjectileWeaponItem(Properties properties) { super(properties); }

    public Predicate<ItemStack> m_6442_() { return m_6437_(); }

    public abstract Predicate<ItemStack> m_6437_();

    public abstract int m_6615_();

    @Override
    public int m_6473_() { return 1; }
}
