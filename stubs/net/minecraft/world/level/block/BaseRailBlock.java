package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's BaseRailBlock: a rail. */
public abstract class BaseRailBlock extends Block {

    public BaseRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
