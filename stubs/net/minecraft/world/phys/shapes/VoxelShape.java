package net.minecraft.world.phys.shapes;

/** Stand-in for Minecraft's VoxelShape: a block's shape, here either the full cube or nothing. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }
}
