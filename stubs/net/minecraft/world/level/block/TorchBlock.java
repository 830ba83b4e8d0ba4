package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's TorchBlock: a standing torch. */
public class TorchBlock extends Block {

    public TorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
