package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a Starwake boat in the End from being removed below the world: it is lifted to a safe floor,
 * slowed horizontally and set to float.
 */
@Mixin(Entity.class)
public abstract class StarwakeBelowWorldMixin {
    /**
     * Acts only in the End, before vanilla removes the entity below the world.
     */
    @Inject(method = "onBelowWorld", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$rescueStarwakeFromVoid(CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        if (!(entity instanceof Boat boat) || boat.m_9236_().m_46472_() != Level.f_46430_) {
            return;
        }
        // Only boats that carry their source item with Starwake are rescued.
        if (!boat.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) {
            return;
        }
        // The item is rebuilt from saved data, so only the enchantment on that saved stack counts.
        ItemStack sourceBoat = ItemStack.m_41712_(boat.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.STARWAKE.get(), sourceBoat) <= 0) {
            return;
        }
        // The floor sits 18 blocks above the minimum build height, the same floor the flight
        // control keeps.
        double safeFloor = boat.m_9236_().m_141937_() + 18.0D;
        boat.m_6034_(boat.m_20185_(), safeFloor, boat.m_20189_());
        Vec3 motion = boat.m_20184_();
        // Horizontal speed drops to 35 percent and downward speed is cut to 0, so the boat does
        // not fall straight back down.
        boat.m_20334_(motion.f_82479_ * 0.35D, Math.max(0.0D, motion.f_82480_), motion.f_82481_ * 0.35D);
        // No gravity means the boat floats; the flight control applies only to boats set this way.
        boat.m_20242_(true);
        boat.f_19789_ = 0.0F;
        // Cancelling skips vanilla's removal below the world.
        ci.cancel();
    }
}
