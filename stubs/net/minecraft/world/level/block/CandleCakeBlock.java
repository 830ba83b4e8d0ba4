package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Stand-in for Minecraft's CandleCakeBlock: a cake with a candle, lit or not. */
public class CandleCakeBlock extends Block {
    public static final BooleanProperty f_152850_ = BlockStateProperties.f_61443_;

    public CandleCakeBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_152850_); }

    /** isLit */
    public static boolean m_152910_(BlockState state) { return state.m_61138_(f_152850_) && state.m_61143_(f_152850_); }
}
