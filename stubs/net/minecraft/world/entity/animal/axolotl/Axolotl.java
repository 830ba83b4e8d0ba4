package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Axolotl: the aquatic salamander. */
public class Axolotl extends Animal implements Bucketable {
    /**
     * This stub does not save it to NBT; Minecraft's Axolotl stores it as FromBucket.
     */
    private boolean fromBucket;

    public Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }

    public boolean m_27487_() { return fromBucket; }
    public void m_27497_(boolean v) { fromBucket = v; }
    public SoundEvent m_142623_() { return SoundEvents.f_11782_; }
}
