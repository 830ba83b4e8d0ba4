package net.minecraft.world.level.block;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Stand-in for Minecraft's CarvedPumpkinBlock: a carved pumpkin or jack o'lantern with its facing, worn on the head. */
public class CarvedPumpkinBlock extends Block implements Equipable {
    public static final DirectionProperty f_51367_ = BlockStateProperties.f_61374_;

    public CarvedPumpkinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_51367_);
    }

    @Override
    public EquipmentSlot m_40402_() { return EquipmentSlot.HEAD; }
}
