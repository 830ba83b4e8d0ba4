package net.minecraft.world.level.material;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's FluidState: a fluid with its amount (8 for a source) and whether it falls. */
public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid fluid, int amount, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid m_76152_() { return fluid; }

    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    /**
     * Minecraft asks the fluid, so a falling water source is still a source there; here falling
     * makes it false.
     */
    public boolean m_76170_() { return !m_76178_() && amount == 8 && !falling; }

    public int m_76186_() { return amount; }

    public boolean falling() { return falling; }

    public float m_76182_() { return amount / 9.0F; }

    /** getHeight: a fluid under the same fluid fills its cell. */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        return level.m_6425_(pos.m_7494_()).m_76152_().m_6212_(fluid) && !m_76178_() ? 1.0F : m_76182_();
    }

    public boolean m_192917_(Fluid other) { return fluid == other; }

    public boolean m_205070_(TagKey<Fluid> tag) { return !m_76178_() && tag.contains(ForgeRegistries.FLUIDS.getKey(fluid)); }

    public BlockState m_76188_() { return fluid.m_5804_(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState s && s.fluid == fluid && s.amount == amount && s.falling == falling;
    }

    @Override
    public int hashCode() { return Objects.hash(fluid, amount, falling); }
}
