package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's StructureStart: a placed structure; with no world generation there is only the invalid start. */
public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart();

    public boolean m_73603_() { return this != f_73561_; }
}
