package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Stand-in for Minecraft's StructureManager: no structures are generated, so none is ever found. */
public class StructureManager {
    /**
     * Ignores both arguments; the game searches real structures.
     */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) { return StructureStart.f_73561_; }
}
