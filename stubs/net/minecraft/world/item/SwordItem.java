package net.minecraft.world.item;

import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** Stand-in for Minecraft's SwordItem. */
public class SwordItem extends TieredItem implements Vanishable {
    private final float attackDamage;

    public SwordItem(Tier tier, int damage, float speed, Properties properties) { super(tier, properties); this.attackDamage = damage + tier.m_6631_(); }

    public float m_43299_() { return attackDamage; }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SWORD_DIG; }
}
