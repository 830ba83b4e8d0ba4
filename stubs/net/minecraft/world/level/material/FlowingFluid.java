package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's FlowingFluid: water or lava, as a source or a flowing form of 1 to 7. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;
    private java.util.function.Supplier<Block> block;

    FlowingFluid(boolean source) { this.source = source; }

    static void pair(FlowingFluid source, FlowingFluid flowing, java.util.function.Supplier<Block> block) {
        source.other = flowing;
        flowing.other = source;
        source.block = block;
        flowing.block = block;
    }

    /** getBucket: water's or lava's filled bucket. */
    public Item m_6859_() { return m_5613_() == Fluids.f_76193_ ? Items.f_42447_ : Items.f_42448_; }

    public FlowingFluid m_5613_() { return source ? this : other; }

    public FlowingFluid m_5615_() { return source ? other : this; }

    /** getSource(falling) */
    public FluidState m_76068_(boolean falling) { return new FluidState(m_5613_(), 8, falling); }

    /** getFlowing(amount, falling) */
    public FluidState m_76130_(int amount, boolean falling) { return new FluidState(m_5615_(), amount, falling); }

    @Override
    public FluidState m_76145_() { return source ? m_76068_(false) : m_76130_(7, false); }

    @Override
    public boolean m_6212_(Fluid fluid) { return fluid == this || fluid == other; }

    @Override
    public BlockState m_5804_(FluidState state) {
        // A falling source gives 9 here, where Minecraft counts it as a source and gives level 0.
        int level = state.m_76170_() ? 0 : 8 - Math.min(7, state.m_76186_()) + (state.falling() ? 8 : 0);
        return block.get().m_49966_().m_61124_(LiquidBlock.f_54688_, Math.min(15, level));
    }
}
