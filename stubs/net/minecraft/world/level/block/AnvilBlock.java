package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Stand-in for Minecraft's AnvilBlock: an anvil with its facing. */
public class AnvilBlock extends Block {
    public static final DirectionProperty f_48764_ = BlockStateProperties.f_61374_;

    /**
     * Sets no default state, unlike Minecraft's anvil, which defaults to facing north.
     */
    public AnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_48764_);
    }
}
