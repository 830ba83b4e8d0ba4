package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's FireworkRocketEntity: a rocket that keeps its firework stack and flies until its lifetime ends. */
public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        this.item = stack.m_41777_();
        // Ignores the stack's flight duration, which Minecraft multiplies into this 10, so every
        // rocket here lives 10 to 21 ticks and is then discarded without exploding.
        this.lifetime = 10 + m_217043_().m_188503_(6) + m_217043_().m_188503_(7);
        m_20334_(m_217043_().m_188583_() * 0.001D, 0.05D, m_217043_().m_188583_() * 0.001D);
    }

    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(net.minecraft.world.item.Items.f_42688_) : item; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
