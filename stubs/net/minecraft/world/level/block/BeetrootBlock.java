package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's BeetrootBlock: a crop with four stages. */
public class BeetrootBlock extends CropBlock {
    public static final IntegerProperty f_49657_ = BlockStateProperties.f_61407_;

    public BeetrootBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public IntegerProperty m_7959_() { return f_49657_; }

    @Override
    public int m_7419_() { return 3; }
}
