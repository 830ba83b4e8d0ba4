package net.minecraft.world.entity.projectile;

import com.norlalia.enchantaporeum.mixin.AbstractArrowInvoker;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's AbstractArrow: base damage, crit, pierce, pickup rule; flies with gravity until it lands; an entity hit hurts by speed x base damage. */
public abstract class AbstractArrow extends Projectile implements AbstractArrowInvoker {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    protected boolean f_36703_;
    private double baseDamage = 2.0D;
    private boolean crit;
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    protected abstract ItemStack m_7941_();

    /** onHitEntity: hurts the entity by ceil(speed x base damage) as an arrow of its owner; a non-piercing arrow is then gone. */
    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        // Unlike Minecraft, a crit arrow gets no random bonus damage here, and no fire, knockback
        // or enchantment effect is applied.
        int damage = Mth.m_14165_(Mth.m_14008_(m_20184_().m_82553_() * baseDamage, 0.0D, Integer.MAX_VALUE));
        hit.m_82443_().m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), damage);
        // Minecraft bounces the arrow back when the hurt call fails; this stub discards a
        // non-piercing arrow either way.
        if (pierceLevel <= 0) m_146870_();
    }

    public void enchantaporeum$hitEntity(EntityHitResult hit) { m_5790_(hit); }
    public ItemStack enchantaporeum$getPickupItem() { return m_7941_(); }
    public boolean enchantaporeum$isInGround() { return f_36703_; }

    public double m_36789_() { return baseDamage; }
    public void m_36781_(double damage) { baseDamage = damage; }
    public boolean m_36792_() { return crit; }
    public void m_36762_(boolean v) { crit = v; }
    public byte m_36796_() { return pierceLevel; }
    public void m_36767_(byte level) { pierceLevel = level; }
    public boolean m_36797_() { return f_19794_; }
    public void m_36790_(boolean noPhysics) { f_19794_ = noPhysics; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This tick only moves the arrow and applies drag and gravity, with no block or entity
        // collision test, so unlike Minecraft the arrow never hits anything or lands by itself;
        // f_36703_ becomes true only through loaded data.
        if (f_36703_ && !f_19794_) return;
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        v = v.m_82490_(m_20069_() ? 0.6D : 0.99D);
        if (!m_20068_() && !f_19794_) v = v.m_82520_(0.0D, -0.05D, 0.0D);
        m_20256_(v);
    }

    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !(f_36703_ || f_19794_)) return;
        boolean taken = f_36705_ == Pickup.ALLOWED && player.m_150109_().m_36054_(m_7941_())
                || f_36705_ == Pickup.CREATIVE_ONLY && player.m_150110_().f_35937_;
        if (taken) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("crit", crit);
        tag.m_128344_("PierceLevel", pierceLevel);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128379_("inGround", f_36703_);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        crit = tag.m_128471_("crit");
        pierceLevel = tag.m_128445_("PierceLevel");
        f_36705_ = Pickup.m_36808_(tag.m_128445_("pickup"));
        f_36703_ = tag.m_128471_("inGround");
    }

    /** Stand-in for Minecraft's AbstractArrow.Pickup. */
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static Pickup m_36808_(int ordinal) { return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal]; }
    }
}
