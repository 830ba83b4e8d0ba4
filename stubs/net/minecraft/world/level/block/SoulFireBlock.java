package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SoulFireBlock: fire that burns on soul sand and soul soil. */
public class SoulFireBlock extends BaseFireBlock {
    public SoulFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** canSurviveOnBlock */
    public static boolean m_154650_(BlockState state) { return state.m_60713_(Blocks.f_50135_) || state.m_60713_(Blocks.f_50136_); }
}
