package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Mob: target, AI flags, equipment drop chances; navigation and looking do nothing. */
public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private final LookControl lookControl;
    @Nullable private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        for (EquipmentSlot slot : EquipmentSlot.values()) dropChances.put(slot, 0.085F);
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_); }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean v) { noAi = v; }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21561_(boolean v) { aggressive = v; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public boolean m_21523_() { return leashHolder != null; }
    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }
    /**
     * dropLead is ignored, so no lead item drops, unlike the game.
     */
    public void m_21455_(boolean broadcast, boolean dropLead) { leashHolder = null; }
    public void m_8032_() { }
    public boolean m_6785_(double distanceSq) { return true; }

    /** convertTo: replaces this mob with a new one of the given type at the same place, keeping name, AI flag and (optionally) equipment. */
    @Nullable public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) return null;
        T mob = type.m_20615_(m_9236_());
        if (mob == null) return null;
        mob.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        mob.m_6863_(m_6162_());
        mob.m_21557_(noAi);
        if (m_8077_()) { mob.m_6593_(m_7770_()); mob.m_20340_(m_20151_()); }
        if (persistenceRequired) mob.m_21530_();
        // Drop chances, invulnerability and riding are not carried over to the new mob, unlike the
        // game.
        if (keepEquipment) for (EquipmentSlot slot : EquipmentSlot.values()) { mob.m_8061_(slot, m_6844_(slot).m_41777_()); m_8061_(slot, ItemStack.f_41583_); }
        m_9236_().m_7967_(mob);
        m_146870_();
        return mob;
    }
    public void m_6863_(boolean baby) { }

    @Override
    protected void m_5907_() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            // Only slots with a chance above 1 drop, while the game also drops lower-chance gear
            // at random after a player kill.
            if (!stack.m_41619_() && dropChances.get(slot) > 1.0F) { m_19983_(stack); m_8061_(slot, ItemStack.f_41583_); }
        }
    }
}
