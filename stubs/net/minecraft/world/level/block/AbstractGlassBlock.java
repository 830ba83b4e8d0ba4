package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's AbstractGlassBlock: a glass block. */
public class AbstractGlassBlock extends Block {

    public AbstractGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
