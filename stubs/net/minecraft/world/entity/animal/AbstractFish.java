package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractFish: a fish that can be bucketed. */
public abstract class AbstractFish extends WaterAnimal implements Bucketable {
    /**
     * This stub does not save it to NBT; Minecraft stores it as FromBucket.
     */
    private boolean fromBucket;

    protected AbstractFish(EntityType<? extends AbstractFish> type, Level level) { super(type, level); }

    public boolean m_27487_() { return fromBucket; }
    public void m_27497_(boolean v) { fromBucket = v; }
    public SoundEvent m_142623_() { return SoundEvents.f_11782_; }
}
