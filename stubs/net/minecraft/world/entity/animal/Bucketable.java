package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's Bucketable: a mob that can be caught in a bucket. */
public interface Bucketable {

    boolean m_27487_();

    void m_27497_(boolean fromBucket);

    SoundEvent m_142623_();
}
