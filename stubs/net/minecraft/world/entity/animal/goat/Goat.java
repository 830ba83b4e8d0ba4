package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Goat: the ramming mountain goat; keeps its screaming flag. */
public class Goat extends Animal {
    /**
     * This stub does not save it to NBT; Minecraft stores it as IsScreamingGoat.
     */
    private boolean screaming;

    public Goat(EntityType<? extends Goat> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_149401_() { return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.2D).m_22268_(Attributes.f_22281_, 2.0D); }
    public boolean m_149397_() { return screaming; }
    public void m_149405_(boolean v) { screaming = v; }
}
