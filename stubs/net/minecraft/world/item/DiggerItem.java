package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of its mineable tag. */
public class DiggerItem extends TieredItem implements Vanishable {
    private final TagKey<Block> blocks;
    private final float attackDamage;

    public DiggerItem(float damage, float speed, Tier tier, TagKey<Block> blocks, Properties properties) {
        super(tier, properties);
        this.blocks = blocks; this.attackDamage = damage + tier.m_6631_();
    }

    public float m_43299_() { return attackDamage; }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return state.m_204336_(blocks) ? m_43314_().m_6624_() : 1.0F; }

    @Override
    public boolean m_8096_(BlockState state) { return state.m_204336_(blocks); }
}
