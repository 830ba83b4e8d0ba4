package net.minecraft.world.level.block;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's AbstractSkullBlock: a mob head, knowing its kind, worn on the head. */
public abstract class AbstractSkullBlock extends Block implements Equipable {
    private SkullBlock.Type type = SkullBlock.Types.SKELETON;

    /**
     * Minecraft has no such constructor, since its skull blocks always take a type; a head built
     * this way stays a skeleton kind.
     */
    public AbstractSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected AbstractSkullBlock(SkullBlock.Type type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public SkullBlock.Type m_48754_() { return type; }

    @Override
    public EquipmentSlot m_40402_() { return EquipmentSlot.HEAD; }
}
