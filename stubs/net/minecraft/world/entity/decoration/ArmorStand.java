package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ArmorStand: flag byte (small/arms/no base plate/marker) in synched data and the six body poses. */
public class ArmorStand extends LivingEntity {
    public static final EntityDataAccessor<Byte> f_31524_ = SynchedEntityData.m_135353_(ArmorStand.class, EntityDataSerializers.f_135027_);
    /**
     * The six poses are plain fields here, so setting one touches no synched data, whereas
     * Minecraft's ArmorStand keeps every pose in its synched entity data.
     */
    private Rotations headPose = new Rotations(0.0F, 0.0F, 0.0F), bodyPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F), rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private Rotations leftLegPose = new Rotations(-1.0F, 0.0F, -1.0F), rightLegPose = new Rotations(1.0F, 0.0F, 1.0F);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    public ArmorStand(Level level, double x, double y, double z) { this(EntityType.f_20529_, level); m_6034_(x, y, z); }

    @Override protected void m_8097_() { f_19804_.m_135372_(f_31524_, (byte) 0); }
    private boolean flag(int bit) { return (f_19804_.m_135370_(f_31524_) & bit) != 0; }
    private void flag(int bit, boolean on) { byte b = f_19804_.m_135370_(f_31524_); f_19804_.m_135381_(f_31524_, (byte) (on ? b | bit : b & ~bit)); }

    public boolean m_31666_() { return flag(1); }
    public void m_31603_(boolean v) { flag(1, v); }
    public boolean m_31671_() { return flag(4); }
    public void m_31675_(boolean v) { flag(4, v); }
    public void m_31678_(boolean v) { flag(8, v); }

    public Rotations m_31680_() { return headPose; }
    public Rotations m_31685_() { return bodyPose; }
    public Rotations m_31688_() { return leftArmPose; }
    public Rotations m_31689_() { return rightArmPose; }
    public Rotations m_31691_() { return leftLegPose; }
    public Rotations m_31694_() { return rightLegPose; }
    public void m_31597_(Rotations r) { headPose = r; }
    public void m_31616_(Rotations r) { bodyPose = r; }
    public void m_31623_(Rotations r) { leftArmPose = r; }
    public void m_31628_(Rotations r) { rightArmPose = r; }
    public void m_31639_(Rotations r) { leftLegPose = r; }
    public void m_31651_(Rotations r) { rightLegPose = r; }
}
