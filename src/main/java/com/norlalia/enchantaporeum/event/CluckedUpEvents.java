/*
 * Lets a Clucked Up weapon fire eggs, which may hatch into baby chickens. When ammunition lookup
 * finds nothing, eggsAreAmmunition supplies a tagged synthetic stack. It also leaves a short tick
 * deadline on bow users. At the last join priority, replaceArrow uses that deadline or the
 * crossbow's charged tags to tell synthetic shots from real ones. It then charges the player one
 * egg, refunds any real ammunition and swaps the arrow for a tagged thrown egg. hatchCluckedEgg
 * handles only those tagged eggs on impact.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.mixin.AbstractArrowInvoker;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingGetProjectileEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CluckedUpEvents {
    private static final String CLUCKED_EGG = "enchantaporeum:clucked_up_egg";
    private static final String SYNTHETIC = "enchantaporeum:clucked_up_synthetic";
    /**
     * Long key holding the last tick, by the shooter's tick count, at which a bow arrow still
     * counts as fired from synthetic ammunition.
     */
    private static final String SYNTHETIC_BOW_UNTIL = "enchantaporeum:clucked_up_synthetic_bow_until";

    private CluckedUpEvents() {}

    @SubscribeEvent
    public static void eggsAreAmmunition(final LivingGetProjectileEvent event) {
        if (!Config.isEnabled("clucked_up")) return;
        final LivingEntity shooter = event.getEntity();
        final ItemStack weapon = event.getProjectileWeaponItemStack();
        // Nothing happens unless the weapon has the enchantment and the shooter has an egg.
        // Non-players and players with the checked ability flag always pass the egg test.
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CLUCKED_UP.get(), weapon) <= 0 || !hasEgg(shooter)) return;
        // If a real arrow was already found, let it win.
        if (!event.getProjectileItemStack().m_41619_()) {
            if (!(weapon.m_41720_() instanceof CrossbowItem)) {
                shooter.getPersistentData().m_128473_(SYNTHETIC_BOW_UNTIL);
            }
            return;
        }

        // The tagged stack stands in for missing ammunition. Crossbows keep it among their charged
        // projectiles, where syntheticShot later finds the tag. Bows instead get a deadline four
        // ticks ahead: a shot at tick 100 treats arrows joining up to tick 104 as synthetic.
        final ItemStack synthetic = new ItemStack(Items.f_42412_);
        synthetic.m_41784_().m_128379_(SYNTHETIC, true);
        event.setProjectileItemStack(synthetic);
        if (!(weapon.m_41720_() instanceof CrossbowItem)) {
            shooter.getPersistentData().m_128356_(SYNTHETIC_BOW_UNTIL, shooter.f_19797_ + 4L);
        }
    }

    /**
     * Lowest priority: inspects the arrow owner at the last instant before the arrow enters
     * the world and replaces it with an egg.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void replaceArrow(final EntityJoinLevelEvent event) {
        if (!Config.isEnabled("clucked_up")) return;
        if (!(event.getLevel() instanceof ServerLevel level) || event.loadedFromDisk()
                || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        final ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CLUCKED_UP.get(), weapon) <= 0) return;

        // Bow shots are marked by a tick deadline in the owner's persistent data;
        // crossbow shots are recognised by the tag on their charged ammunition.
        final boolean synthetic = syntheticShot(owner, weapon);
        // Only players without the checked ability flag pay an egg. If none can be consumed, the
        // shot is cancelled and real ammunition is returned. On success, real ammunition is still
        // refunded, so the egg is the only cost.
        if (owner instanceof Player player && !player.m_150110_().f_35937_) {
            if (!consumeEgg(player)) {
                if (!synthetic) refundArrow(player, arrow);
                event.setCanceled(true);
                return;
            }
            if (!synthetic) refundArrow(player, arrow);
        }
        // The deadline is cleared after each handled shot, so later real arrows are not mistaken
        // for synthetic ones.
        owner.getPersistentData().m_128473_(SYNTHETIC_BOW_UNTIL);

        // The egg copies the arrow's position, rotation and velocity before the arrow's join is
        // cancelled.
        final ThrownEgg egg = new ThrownEgg(level, owner);
        egg.m_7678_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), arrow.m_146908_(), arrow.m_146909_());
        egg.m_20256_(arrow.m_20184_());
        egg.getPersistentData().m_128379_(CLUCKED_EGG, true);
        event.setCanceled(true);
        level.m_7967_(egg);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hatchCluckedEgg(final ProjectileImpactEvent event) {
        if (!Config.isEnabled("clucked_up")) return;
        if (!(event.getProjectile() instanceof ThrownEgg egg)
                || !egg.getPersistentData().m_128471_(CLUCKED_EGG)
                || !(egg.m_9236_() instanceof ServerLevel level)) return;

        // Half of all impacts hatch. Of those, one draw in eight yields four chicks, so overall
        // 6.25% give four, 43.75% give one and 50% give none.
        if (level.f_46441_.m_188501_() < 0.50F) {
            final int count = level.f_46441_.m_188503_(8) == 0 ? 4 : 1;
            for (int i = 0; i < count; i++) spawnBaby(level, egg);
        }
        level.m_7605_(egg, (byte) 3);
        // The egg is stopped with no damage and discarded here, so no other handling of this
        // impact continues.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        egg.m_146870_();
    }

    private static void spawnBaby(final ServerLevel level, final ThrownEgg egg) {
        final Chicken baby = EntityType.f_20555_.m_20615_(level);
        if (baby == null) return;
        // The age is set before the chick is added to the level.
        baby.m_146762_(-24_000);
        baby.m_7678_(egg.m_20185_(), egg.m_20186_(), egg.m_20189_(), egg.m_146908_(), 0.0F);
        level.m_7967_(baby);
    }

    private static boolean hasEgg(final LivingEntity entity) {
        if (!(entity instanceof Player player)) return true;
        if (player.m_150110_().f_35937_) return true;
        // Stacks in the main inventory list are checked first, then the separate stack read by
        // m_21206_. consumeEgg searches in the same order.
        for (final ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(Items.f_42521_)) return true;
        return player.m_21206_().m_150930_(Items.f_42521_);
    }

    private static boolean consumeEgg(final Player player) {
        for (final ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42521_) && !stack.m_41619_()) {
                stack.m_41774_(1);
                return true;
            }
        }
        if (player.m_21206_().m_150930_(Items.f_42521_)) {
            player.m_21206_().m_41774_(1);
            return true;
        }
        return false;
    }

    private static boolean syntheticShot(final LivingEntity owner, final ItemStack weapon) {
        if (weapon.m_41720_() instanceof CrossbowItem) {
            if (!weapon.m_41782_()) return false;
            // Charged projectiles are read as compound entries (NBT type 10). A single tagged
            // entry marks the whole shot as synthetic.
            final ListTag loaded = weapon.m_41783_().m_128437_("ChargedProjectiles", 10);
            for (int i = 0; i < loaded.size(); i++) {
                final ItemStack projectile = ItemStack.m_41712_(loaded.m_128728_(i));
                if (projectile.m_41782_() && projectile.m_41783_().m_128471_(SYNTHETIC)) return true;
            }
            return false;
        }
        // Bow shots count as synthetic while the owner's tick count is at or before the stored
        // deadline.
        return owner.f_19797_ <= owner.getPersistentData().m_128454_(SYNTHETIC_BOW_UNTIL);
    }

    private static void refundArrow(final Player player, final AbstractArrow arrow) {
        // Arrows whose pickup is CREATIVE_ONLY are never refunded. Otherwise a copy of the pickup
        // stack is given, falling back to a plain stack of the ammunition item when it is empty.
        // It goes into the inventory, or is dropped when it does not fit.
        if (arrow.f_36705_ == AbstractArrow.Pickup.CREATIVE_ONLY) return;
        ItemStack refund = ((AbstractArrowInvoker) arrow).enchantaporeum$getPickupItem().m_41777_();
        if (refund.m_41619_()) refund = new ItemStack(Items.f_42412_);
        if (!player.m_150109_().m_36054_(refund)) player.m_36176_(refund, false);
    }
}
