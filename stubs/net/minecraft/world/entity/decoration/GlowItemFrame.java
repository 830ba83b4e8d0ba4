package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's GlowItemFrame: the glowing item frame. */
public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType<? extends GlowItemFrame> type, Level level) { super(type, level); }
}
