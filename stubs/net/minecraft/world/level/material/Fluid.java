package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Fluid: a kind of fluid with its default (source or empty) state. */
public abstract class Fluid {
    public abstract FluidState m_76145_();

    public abstract BlockState m_5804_(FluidState state);

    public boolean m_6212_(Fluid other) { return other == this; }
}
