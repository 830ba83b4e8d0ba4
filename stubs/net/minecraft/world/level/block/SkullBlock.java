package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's SkullBlock: a mob head of one of the game's kinds. */
public class SkullBlock extends AbstractSkullBlock {
    public SkullBlock(SkullBlock.Type type, BlockBehaviour.Properties properties) { super(type, properties); }

    public interface Type {}

    public enum Types implements Type { SKELETON, WITHER_SKELETON, PLAYER, ZOMBIE, CREEPER, PIGLIN, DRAGON }
}
