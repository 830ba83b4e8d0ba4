package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's EndCrystal: an end crystal with its show-bottom flag. */
public class EndCrystal extends Entity {
    private boolean showBottom = true;
    public int f_31032_; // time: ticks the crystal has existed

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) { super(type, level); }
    public EndCrystal(Level level, double x, double y, double z) { this(EntityType.f_20564_, level); m_6034_(x, y, z); }

    /**
     * Plain field here; Minecraft keeps this flag in synched entity data.
     */
    public void m_31056_(boolean show) { showBottom = show; }
}
