package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's BeehiveBlock: a hive or nest with its honey level. */
public class BeehiveBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_49563_ = BlockStateProperties.f_61374_;
    public static final IntegerProperty f_49564_ = BlockStateProperties.f_61421_;

    /**
     * Sets no default state, unlike Minecraft, which starts a hive or nest facing north with honey
     * level 0.
     */
    public BeehiveBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49563_, f_49564_); }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BeehiveBlockEntity(pos, state); }
}
