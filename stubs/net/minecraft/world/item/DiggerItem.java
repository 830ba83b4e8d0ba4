package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of its mineable tag; its attack damage (item plus tier) is its main-hand modifier. */
public class DiggerItem extends TieredItem implements Vanishable {
    private final TagKey<Block> blocks;
    private final float attackDamage;

    public DiggerItem(float damage, float speed, Tier tier, TagKey<Block> blocks, Properties properties) {
        super(tier, properties);
        this.blocks = blocks; this.attackDamage = damage + tier.m_6631_();
    }

    public float m_43299_() { return attackDamage; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        // Unlike the game, no attack speed modifier is added; the speed argument is ignored.
        return ImmutableMultimap.of(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, "Tool modifier", attackDamage, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return state.m_204336_(blocks) ? m_43314_().m_6624_() : 1.0F; }

    /**
     * Unlike the game, the tier level is not checked, only the tag.
     */
    @Override
    public boolean m_8096_(BlockState state) { return state.m_204336_(blocks); }
}
