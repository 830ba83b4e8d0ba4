package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's TntBlock: a TNT block. */
public class TntBlock extends Block {

    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
