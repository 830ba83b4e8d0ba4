package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/** Stand-in for Minecraft's CrossbowItem: charge state kept in the stack tag. */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) { super(properties); }

    public static boolean m_40932_(ItemStack stack) { return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged"); }

    public static void m_40884_(ItemStack stack, boolean charged) { stack.m_41784_().m_128379_("Charged", charged); }

    public static int m_40939_(ItemStack stack) {
        int quick = EnchantmentHelper.m_44843_(Enchantments.f_44960_, stack);
        return quick == 0 ? 25 : 25 - 5 * quick;
    }

    @Override
    public Predicate<ItemStack> m_6437_() { return f_43006_; }

    @Override
    public Predicate<ItemStack> m_6442_() { return f_43005_; }

    @Override
    public int m_6615_() { return 8; }

    @Override
    public int m_8105_(ItemStack stack) { return m_40939_(stack) + 3; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
}
