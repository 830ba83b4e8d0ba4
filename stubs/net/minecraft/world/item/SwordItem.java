package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** Stand-in for Minecraft's SwordItem: a tiered weapon whose attack damage (item plus tier) is its main-hand modifier. */
public class SwordItem extends TieredItem implements Vanishable {
    private final float attackDamage;

    public SwordItem(Tier tier, int damage, float speed, Properties properties) { super(tier, properties); this.attackDamage = damage + tier.m_6631_(); }

    public float m_43299_() { return attackDamage; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        // Only attack damage is given; the game's main-hand modifiers also set attack speed from
        // the speed argument, which is ignored here.
        return ImmutableMultimap.of(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SWORD_DIG; }
}
