package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BaseFireBlock: fire, which is soul fire on soul blocks. */
public class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** getState: the fire that would burn at this spot. */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Gives fire's default state, not the game's placement state.
        return SoulFireBlock.m_154650_(below) ? Blocks.f_50084_.m_49966_() : Blocks.f_50083_.m_49966_();
    }
}
