package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's ElytraItem (with Forge's flight hooks). */
public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Properties properties) { super(properties); }

    public static boolean m_41140_(ItemStack stack) { return stack.m_41773_() < stack.m_41776_() - 1; }

    @Override
    public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return EquipmentSlot.CHEST; }

    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return m_41140_(stack); }

    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Unlike Forge's ElytraItem, no elytra-glide game event is sent every tenth flight tick.
        if (!entity.m_9236_().f_46443_ && (flightTicks + 1) % 20 == 0) stack.m_41622_(1, entity, e -> e.m_21166_(EquipmentSlot.CHEST));
        return true;
    }
}
