package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's ClipContext: a ray from one point to another and what it stops at. */
public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** Whether the ray stops in the given cell: a block with a shape, or a fluid the context counts. */
    public boolean hits(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Counted blocks act as full cubes here; Minecraft clips against each block's real shape.
        if (!state.m_60795_() && !(state.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock)
                && (block != Block.COLLIDER || state.m_60734_().hasCollision())) return true;
        FluidState fluidState = state.m_60819_();
        if (fluidState.m_76178_()) return false;
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> fluidState.m_76170_();
            case ANY -> true;
            case WATER -> fluidState.m_76152_() == Fluids.f_76193_ || fluidState.m_76152_() == Fluids.f_76192_;
        };
    }
}
