package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Fluids: empty, water and lava, registered as "minecraft:<name>". */
public class Fluids {
    public static final Fluid f_76191_ = register("empty", new Fluid() {
        private final FluidState state = new FluidState(this, 0, false);
        @Override public FluidState m_76145_() { return state; }
        @Override public BlockState m_5804_(FluidState s) { return Blocks.f_50016_.m_49966_(); }
    });
    public static final FlowingFluid f_76192_ = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid(true));
    public static final FlowingFluid f_76194_ = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid f_76195_ = register("lava", new FlowingFluid(true));

    static {
        FlowingFluid.pair(f_76193_, f_76192_, () -> Blocks.f_49990_);
        FlowingFluid.pair(f_76195_, f_76194_, () -> Blocks.f_49991_);
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }
}
