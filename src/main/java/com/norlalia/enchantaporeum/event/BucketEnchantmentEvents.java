/*
 * Gives enchanted buckets extra behaviour through Forge event handlers: stored fluid units, area
 * pickup and placement, a short-range beam, fall rescue, carrying mobs, and milk that lasts
 * several drinks. The right-click handlers run at highest priority and act only on bucket items
 * that carry at least one of the six enchantments. On the server they route through
 * handleBucketUse and tryActiveFilledAbility into collect, placeFluid and releaseLivewell, and
 * they claim the click with succeed or fail. Per-bucket state lives in the stack's tag, and the
 * Pressure Vessel cooldown lives in the player's persistent data. Stack swaps go through convert,
 * which carries the old tag across so enchantments and counters survive.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BucketEnchantmentEvents {
    /**
     * Tag key for the number of fluid units a filled bucket holds. fluidUnits reads a missing or
     * non-positive value as 1.
     */
    private static final String UNITS = "EnchantaporeumBucketUnits";
    /**
     * Tag key for the number of servings left in an enchanted milk bucket (Items.f_42455_). A
     * missing value is read as 1.
     */
    private static final String MILK_UNITS = "EnchantaporeumMilkUnits";
    /**
     * Key in the player's persistent data holding the game time from which Pressure Vessel may
     * fire again.
     */
    private static final String PRESSURE_READY = "EnchantaporeumPressureVesselReady";
    /**
     * Tag key for the list of saved mob compounds carried by a Livewell bucket, oldest first.
     */
    private static final String LIVEWELL_MOBS = "EnchantaporeumLivewellMobs";

    private BucketEnchantmentEvents() {
    }

    /**
     * Handles using the item in the air or at range. When f_46443_ is set, it only cancels the
     * event with SUCCESS. All real work needs a ServerPlayer in a ServerLevel. Stacks that fail
     * either filter are left for other listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!isOperationalBucket(stack) || !hasAnyBucketEnchant(stack)) return;
        if (event.getLevel().f_46443_) {
            succeed(event);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        handleBucketUse(event, level, player, stack);
    }

    /**
     * Handles clicking a block face, but only with the Items.f_151055_ bucket. An active ability
     * takes precedence. Otherwise it places against the clicked face with the Wide Mouth level and
     * costs one unit. If placement returns null, the event stays uncancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_150930_(Items.f_151055_) || !hasAnyBucketEnchant(stack)) return;
        if (event.getLevel().f_46443_) {
            succeed(event);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;

        if (tryActiveFilledAbility(event, level, player, stack)) return;

        BlockHitResult hit = event.getHitVec();
        BlockPos placed = placeFluid(level, player, stack, hit, Items.f_151055_, stack.getEnchantmentLevel(ModEnchantments.WIDE_MOUTH.get()));
        if (placed == null) return;

        consumeFluidUnit(player, event.getHand(), stack);
        succeed(event);
    }

    /**
     * Order matters here. Stored Livewell mobs are released before anything else, so a bucket
     * carrying mobs never scoops or places. Next come active abilities, then scooping with an
     * empty bucket, then topping up a partly filled one, and finally placement.
     */
    private static void handleBucketUse(PlayerInteractEvent event, ServerLevel level, ServerPlayer player, ItemStack stack) {
        int livewell = stack.getEnchantmentLevel(ModEnchantments.LIVEWELL.get());
        if (livewell > 0 && livewellCount(stack) > 0) {
            releaseLivewell(event, level, player, stack);
            return;
        }

        if (isFilledFluidBucket(stack) && tryActiveFilledAbility(event, level, player, stack)) return;

        int scoops = stack.getEnchantmentLevel(ModEnchantments.EXTRA_SCOOP.get());
        int wide = stack.getEnchantmentLevel(ModEnchantments.WIDE_MOUTH.get());

        // The empty bucket path always starts the new filled bucket at 1 unit.
        if (stack.m_150930_(Items.f_42446_)) {
            BlockHitResult bucketRay = bucketRay(level, player, ClipContext.Fluid.SOURCE_ONLY);
            if (bucketRay.m_6662_() != HitResult.Type.BLOCK) {
                return;
            }

            BlockPos sourcePos = bucketRay.m_82425_();
            // Permission on the targeted source is checked before any block is touched.
            if (!mayUseBucketAt(level, player, stack, bucketRay, sourcePos)) return;

            Item fluid = fluidBucketAt(level, sourcePos);
            // When there is no matching source or pickup fails, the event is not claimed.
            if (fluid != null && collect(level, player, event.getHand(), stack, fluid, sourcePos, wide, 1)) {
                succeed(event);
            }
            return;
        }

        if (!isFilledFluidBucket(stack)) return;
        int units = fluidUnits(stack);
        int maxUnits = 1 + scoops;

        // A partially filled bucket tries to scoop more of the same fluid before placing
        if (scoops > 0 && units < maxUnits) {
            BlockHitResult bucketRay = bucketRay(level, player, ClipContext.Fluid.SOURCE_ONLY);
            if (bucketRay.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos sourcePos = bucketRay.m_82425_();
                Item fluid = fluidBucketAt(level, sourcePos);
                // The source must be the same fluid the bucket already holds, so units never mix
                // fluids. For example, with Extra Scoop 2 the maximum is 3, and a bucket at 2
                // units scooping a matching source becomes 3.
                if (fluid == stack.m_41720_()
                        && mayUseBucketAt(level, player, stack, bucketRay, sourcePos)
                        && collect(level, player, event.getHand(), stack, fluid, sourcePos, wide, units + 1)) {
                    succeed(event);
                    return;
                }
            }
        }

        // Fluid.NONE lets the ray pass through fluids, so placement targets the solid block behind
        // them.
        BlockHitResult placeRay = bucketRay(level, player, ClipContext.Fluid.NONE);
        if (placeRay.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }

        BlockPos placed = placeFluid(level, player, stack, placeRay, stack.m_41720_(), wide);
        if (placed == null) return;

        // Each placement costs exactly one unit, however many blocks the Wide Mouth pattern
        // filled.
        consumeFluidUnit(player, event.getHand(), stack);
        succeed(event);
    }

    /**
     * Returns true whenever it has claimed the event, with either SUCCESS or FAIL. The caller then
     * does nothing more. A false return lets scooping or placement go ahead.
     */
    private static boolean tryActiveFilledAbility(PlayerInteractEvent event, ServerLevel level, ServerPlayer player, ItemStack stack) {
        int pressure = stack.getEnchantmentLevel(ModEnchantments.PRESSURE_VESSEL.get());
        // Pressure Vessel fires only while m_6047_ is true for the player. Otherwise the click
        // falls through to Bailout or normal use.
        if (pressure > 0 && player.m_6047_()) {
            long time = level.m_46467_();
            long ready = player.getPersistentData().m_128454_(PRESSURE_READY);
            // A click during cooldown is still claimed, as FAIL, so the bucket does not place
            // fluid instead.
            if (time < ready) {
                fail(event);
                return true;
            }
            castPressure(level, player, stack.m_41720_());
            consumeFluidUnit(player, event.getHand(), stack);
            // The cooldown is 90 ticks of game time. Firing at time 1000 stores 1090, and clicks
            // before 1090 fail.
            long next = time + 90L;
            player.getPersistentData().m_128356_(PRESSURE_READY, next);
            CooldownDisplayManager.start(player, "pressure_vessel", "Pressure Vessel", time, next);
            succeed(event);
            return true;
        }

        int bailout = stack.getEnchantmentLevel(ModEnchantments.BAILOUT.get());
        // Bailout by hand works only with the water bucket, and only while the player's vertical
        // motion is below -0.22.
        if (bailout > 0
                && stack.m_150930_(Items.f_42447_)
                && player.m_20184_().f_82480_ < -0.22) {
            // The search depth is 1 plus the Bailout level. Level 2 checks offsets 0 through 3
            // below the feet.
            BlockPos place = findClutchPlacement(level, player, 1 + bailout);
            if (place != null && level.m_7966_(player, place) && player.m_36204_(place, Direction.UP, stack)) {
                level.m_7731_(place, Blocks.f_49990_.m_49966_(), 3);
                consumeFluidUnit(player, event.getHand(), stack);
                level.m_5594_(null, place, SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0F, 1.05F);
                succeed(event);
                return true;
            }
        }

        return false;
    }

    /**
     * Only Bucketable living targets are considered. An empty Optional leaves the event untouched
     * for the HIGH-priority milk handler and any others.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void bucketCreature(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof LivingEntity target) || !(target instanceof Bucketable)) return;

        Optional<InteractionResult> result = handleBucketablePickup(event.getEntity(), event.getHand(), target);
        if (result.isEmpty()) return;

        event.setCanceled(true);
        event.setCancellationResult(result.get());
    }

    /**
     * Stores the target mob in a Livewell water bucket and removes it from the world. It returns
     * empty when the held stack has none of the enchantments, so ordinary buckets keep their
     * normal behaviour.
     */
    public static Optional<InteractionResult> handleBucketablePickup(Player player, InteractionHand hand, LivingEntity target) {
        if (!(target instanceof Bucketable bucketable)) return Optional.empty();

        ItemStack stack = player.m_21120_(hand);
        if (!hasAnyBucketEnchant(stack)) return Optional.empty();

        int livewell = stack.getEnchantmentLevel(ModEnchantments.LIVEWELL.get());
        // When f_46443_ is set, it only predicts the outcome: SUCCESS for a Livewell water bucket,
        // FAIL otherwise, and nothing is stored.
        if (player.m_9236_().f_46443_) {
            return Optional.of(livewell > 0 && stack.m_150930_(Items.f_42447_)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.FAIL);
        }
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)
        ) return Optional.of(InteractionResult.FAIL);

        if (livewell <= 0) {
            serverPlayer.m_5661_(Component.m_237113_("This enchanted bucket is not rated for passengers. Livewell required."), true);
            return Optional.of(InteractionResult.FAIL);
        }

        if (!stack.m_150930_(Items.f_42447_)) {
            serverPlayer.m_5661_(Component.m_237113_("Livewell needs a water bucket before it can take passengers."), true);
            return Optional.of(InteractionResult.FAIL);
        }

        ListTag mobs = livewellMobs(stack);
        // Capacity is 1 plus the Livewell level. Level 2 holds 3 mobs, and a fourth attempt shows
        // "Livewell full: 3/3".
        int max = 1 + livewell;
        if (mobs.size() >= max) {
            serverPlayer.m_5661_(Component.m_237113_("Livewell full: " + mobs.size() + "/" + max), true);
            return Optional.of(InteractionResult.FAIL);
        }

        CompoundTag tag = new CompoundTag();
        // If the mob refuses to save into the tag, nothing is stored and the mob stays.
        if (!target.m_20223_(tag)) return Optional.of(InteractionResult.FAIL);
        // Drop identity and placement data so the mob can be spawned fresh on release
        tag.m_128473_("UUID");
        tag.m_128473_("Pos");
        tag.m_128473_("Motion");
        tag.m_128473_("Rotation");
        tag.m_128473_("FallDistance");
        tag.m_128473_("Fire");
        tag.m_128473_("PortalCooldown");
        tag.m_128473_("Passengers");
        tag.m_128473_("Leash");
        mobs.add(tag);

        // The list is written back into the tag, so it is kept even when livewellMobs built a
        // fresh list for a tagless stack.
        stack.m_41784_().m_128365_(LIVEWELL_MOBS, mobs);
        serverPlayer.m_21008_(hand, stack);
        level.m_5594_(null, target.m_20183_(), bucketable.m_142623_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123795_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 12, 0.25, 0.25, 0.25, 0.03);
        // The mob is removed only after its data is safely in the bucket's list.
        target.m_146870_();
        serverPlayer.m_5661_(Component.m_237113_("Livewell passengers: " + mobs.size() + "/" + max), true);
        return Optional.of(InteractionResult.SUCCESS);
    }

    /**
     * Runs at HIGH priority, after the HIGHEST bucketCreature handler, and only on Cow or Goat
     * targets. Milking It turns an empty bucket into a milk bucket that counts servings.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void milk(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getTarget() instanceof Cow) && !(event.getTarget() instanceof Goat)) return;

        ItemStack stack = event.getItemStack();
        int level2 = stack.getEnchantmentLevel(ModEnchantments.MILKING_IT.get());
        // Accepts only an empty bucket or an Items.f_42455_ bucket that carries Milking It.
        if (level2 <= 0 || (!stack.m_150930_(Items.f_42446_) && !stack.m_150930_(Items.f_42455_))) return;

        int max = 1 + level2;
        // An empty bucket starts from 0. A milk bucket without a counter counts as 1.
        int units = stack.m_150930_(Items.f_42455_) ? Math.max(1, stack.m_41784_().m_128451_(MILK_UNITS)) : 0;
        // A full bucket leaves the event alone. For example, at level 2 the maximum is 3, and
        // after 1/3, 2/3 and 3/3 further clicks fall through to other handlers.
        if (units >= max) return;

        ItemStack milk = convert(stack, Items.f_42455_);
        milk.m_41784_().m_128405_(MILK_UNITS, units + 1);
        player.m_21008_(event.getHand(), milk);
        level.m_5594_(null, event.getTarget().m_20183_(), event.getTarget() instanceof Goat ? SoundEvents.f_144168_ : SoundEvents.f_11833_, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.m_5661_(Component.m_237113_("Milk " + (units + 1) + "/" + max), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void drinkMilk(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack used = event.getItem();
        int level = used.getEnchantmentLevel(ModEnchantments.MILKING_IT.get());
        if (level <= 0 || !used.m_150930_(Items.f_42455_)) return;

        player.m_36324_().m_38717_(Math.min(player.m_36324_().m_38702_(), player.m_36324_().m_38722_() + 1.5F + level));
        int units = Math.max(1, used.m_41784_().m_128451_(MILK_UNITS));
        ItemStack result;
        // With 3 servings the result is a milk bucket holding 2. The last serving yields an empty
        // bucket with the counter removed and other tag data kept.
        if (units > 1) {
            result = convert(used, Items.f_42455_);
            result.m_41784_().m_128405_(MILK_UNITS, units - 1);
        } else {
            result = convert(used, Items.f_42446_);
            result.m_41784_().m_128473_(MILK_UNITS);
        }
        event.setResultStack(result);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void bailout(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        if (event.getDistance() < 6.0F) return;
        // Damage is estimated as the distance minus 3, times the multiplier. A 15-block fall with
        // multiplier 1 gives 12, which triggers the save for a player at 10 health or less. Falls
        // under 6 never trigger.
        float protectedFall = Math.max(0.0F, event.getDistance() - 3.0F) * event.getDamageMultiplier();
        if (protectedFall < player.m_21223_()) return;
        // Only hotbar slots are checked for an automatic save
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_150930_(Items.f_42447_) || stack.getEnchantmentLevel(ModEnchantments.BAILOUT.get()) < 3) continue;
            BlockPos place = player.m_20183_();
            // If the block at the feet cannot be replaced, the block one above is tried instead.
            if (!level.m_8055_(place).m_247087_()) place = place.m_7494_();
            if (!level.m_8055_(place).m_247087_() || !level.m_7966_(player, place) || !player.m_36204_(place, Direction.UP, stack)) continue;

            level.m_7731_(place, Blocks.f_49990_.m_49966_(), 3);
            // The unit is taken from the hotbar slot that was found, not from the hand.
            consumeFluidUnitInventory(player, i, stack);
            level.m_5594_(null, place, SoundEvents.f_11778_, SoundSource.PLAYERS, 1.2F, 0.9F);
            level.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 28, 0.55, 0.15, 0.55, 0.12);
            // A multiplier of 0 cancels all fall damage for this landing.
            event.setDamageMultiplier(0.0F);
            player.m_5661_(Component.m_237113_("Bailout!"), true);
            return;
        }
    }

    /**
     * Removes the targeted source plus every matching source in the Wide Mouth pattern at the same
     * height. It then gives the player a filled bucket whose unit count is set to units. It
     * returns false without changing anything when the centre source cannot be picked up.
     */
    private static boolean collect(ServerLevel level, ServerPlayer player, InteractionHand hand, ItemStack original,
                                   Item fluid, BlockPos source, int wide, int units) {
        int extent = wideMouthExtent(wide);
        List<BlockPos> toRemove = new ArrayList<>();
        for (int dx = -extent; dx <= extent; dx++) {
            for (int dz = -extent; dz <= extent; dz++) {
                if (!wideMouthIncludes(wide, dx, dz)) continue;
                BlockPos pos = source.m_7918_(dx, 0, dz);
                if (fluidBucketAt(level, pos) == fluid) toRemove.add(pos.m_7949_());
            }
        }

        // The centre source is picked up first. If that fails, no surrounding block is removed.
        if (!toRemove.contains(source) || !pickupSource(level, source, fluid)) return false;

        for (BlockPos pos : toRemove) {
            // Surrounding sources are skipped when the player lacks permission there. A failed
            // pickup of one of them is ignored.
            if (pos.equals(source) || !level.m_7966_(player, pos) || !player.m_36204_(pos, Direction.UP, original)) continue;
            pickupSource(level, pos, fluid);
        }

        ItemStack result = convert(original, fluid);
        result.m_41784_().m_128405_(UNITS, units);
        // From a stack of several empty buckets, one is used up. The filled bucket goes into the
        // inventory, or is dropped if that fails.
        if (original.m_41613_() > 1) {
            original.m_41774_(1);
            ItemStack extra = result.m_41777_();
            if (!player.m_150109_().m_36054_(extra)) player.m_36176_(extra, false);
        } else {
            player.m_21008_(hand, result);
        }

        int scoops = result.getEnchantmentLevel(ModEnchantments.EXTRA_SCOOP.get());
        if (scoops > 0) player.m_5661_(Component.m_237113_("Stored scoops: " + units + "/" + (1 + scoops)), true);

        level.m_5594_(null, source, fluid == Items.f_42448_ ? SoundEvents.f_11783_ : fluid == Items.f_151055_ ? SoundEvents.f_144089_ : SoundEvents.f_11781_, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Rechecks the fluid at pos, then uses the block's BucketPickup. It succeeds only if the
     * picked item is non-empty and matches the expected bucket.
     */
    private static boolean pickupSource(ServerLevel level, BlockPos pos, Item expected) {
        BlockState state = level.m_8055_(pos);
        if (fluidBucketAt(level, pos) != expected) return false;
        if (state.m_60734_() instanceof BucketPickup pickup) {
            ItemStack picked = pickup.m_142598_(level, pos, state);
            return !picked.m_41619_() && picked.m_150930_(expected);
        }

        return false;
    }

    /**
     * Places the bucket's contents and returns the centre position, or null when permission, the
     * item type or the placement fails. Wide Mouth fill happens only after the centre succeeded.
     */
    private static BlockPos placeFluid(ServerLevel level, ServerPlayer player, ItemStack stack, BlockHitResult hit, Item fluid, int wide) {
        BlockPos clicked = hit.m_82425_();
        BlockState state = level.m_8055_(clicked);
        Fluid contained = bucketFluid(fluid);
        BlockPos center;
        // The clicked block itself becomes the centre when it is a container that accepts the
        // fluid, or when it is replaceable. Otherwise the neighbour on the hit face is used.
        // bucketFluid gives f_76191_ for Items.f_151055_, so that item never uses the container
        // branch.
        if (contained != Fluids.f_76191_
                && state.m_60734_() instanceof LiquidBlockContainer container
                && container.m_6044_(level, clicked, state, contained)) {
            center = clicked;
        } else if (state.m_247087_()) {
            center = clicked;
        } else {
            center = clicked.m_121945_(hit.m_82434_());
        }

        if (!level.m_7966_(player, clicked) || !player.m_36204_(center, hit.m_82434_(), stack)) return null;

        boolean placedCenter;
        // Items.f_42447_ and Items.f_42448_ place through their BucketItem, and Items.f_151055_
        // through its SolidBucketItem. Any other item returns null.
        if (fluid == Items.f_42447_ || fluid == Items.f_42448_) {
            if (!(stack.m_41720_() instanceof BucketItem bucket)) return null;
            placedCenter = bucket.emptyContents(player, level, center, hit, stack);
            if (placedCenter) bucket.m_142131_(player, level, stack, center);
        } else if (fluid == Items.f_151055_) {
            if (!(stack.m_41720_() instanceof SolidBucketItem bucket)) return null;
            placedCenter = bucket.m_142073_(player, level, center, hit);
        } else {
            return null;
        }

        if (!placedCenter) return null;

        int extent = wideMouthExtent(wide);
        // For the water bucket, the surrounding blocks are filled only if the centre now holds
        // water.
        if (wide > 0 && (fluid != Items.f_42447_ || level.m_6425_(center).m_76152_().m_6212_(Fluids.f_76193_))) {
            BlockState fill = bucketBlockState(fluid);
            for (int dx = -extent; dx <= extent; dx++) {
                for (int dz = -extent; dz <= extent; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    if (!wideMouthIncludes(wide, dx, dz)) continue;
                    BlockPos pos = center.m_7918_(dx, 0, dz);
                    if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), stack)) continue;
                    // Only replaceable blocks are overwritten. Each one must pass its own
                    // permission check.
                    if (level.m_8055_(pos).m_247087_()) level.m_7731_(pos, fill, 3);
                }
            }
        }
        return center;
    }

    /**
     * Maps the Wide Mouth level to a search radius: 0 gives 0, 1 or 2 gives 1, and 3 or more gives
     * 2.
     */
    private static int wideMouthExtent(int wide) {
        if (wide <= 0) return 0;
        return wide >= 3 ? 2 : 1;
    }

    // Level 1 is a plus shape, level 2 a 3x3 square, level 3+ the square plus the four outer tips
    private static boolean wideMouthIncludes(int wide, int dx, int dz) {
        if (wide <= 0) return dx == 0 && dz == 0;

        int ax = Math.abs(dx);
        int az = Math.abs(dz);
        if (wide == 1) return ax + az <= 1;
        if (wide == 2) return ax <= 1 && az <= 1;

        // For example, (1,1) is included from level 2, and (2,0) only from level 3. (2,1) is never
        // included.
        return (ax <= 1 && az <= 1) || (ax == 2 && az == 0) || (az == 2 && ax == 0);
    }

    /**
     * Gives the block used for Wide Mouth fill around the centre. Unknown items fall back to the
     * same block as the water bucket.
     */
    private static BlockState bucketBlockState(Item fluid) {
        if (fluid == Items.f_42447_) return Blocks.f_49990_.m_49966_();
        if (fluid == Items.f_151055_) return Blocks.f_152499_.m_49966_();
        if (fluid == Items.f_42448_) return Blocks.f_49991_.m_49966_();
        return Blocks.f_49990_.m_49966_();
    }

    /**
     * Gives the fluid used in the container test. Items.f_151055_ and unknown items get f_76191_,
     * which skips that test.
     */
    private static Fluid bucketFluid(Item fluid) {
        if (fluid == Items.f_42447_) return Fluids.f_76193_;
        if (fluid == Items.f_151055_) return Fluids.f_76191_;
        if (fluid == Items.f_42448_) return Fluids.f_76195_;
        return Fluids.f_76191_;
    }

    /**
     * Casts from the eyes along the look vector, to the block reach attribute plus 0.5. The fluid
     * mode decides whether fluids stop the ray.
     */
    private static BlockHitResult bucketRay(ServerLevel level, ServerPlayer player, ClipContext.Fluid fluid) {
        Vec3 eye = player.m_146892_();
        double reach = player.m_21133_(ForgeMod.BLOCK_REACH.get()) + 0.5;
        Vec3 target = eye.m_82549_(player.m_20252_(1.0F).m_82490_(reach));
        return level.m_45547_(new ClipContext(eye, target, ClipContext.Block.OUTLINE, fluid, player));
    }

    /**
     * Both the world permission on the block and the player's use check on the hit face must pass.
     */
    private static boolean mayUseBucketAt(ServerLevel level, ServerPlayer player, ItemStack stack, BlockHitResult hit, BlockPos pos) {
        return level.m_7966_(player, pos) && player.m_36204_(pos, hit.m_82434_(), stack);
    }

    /**
     * Unit count for a filled bucket. A missing tag, missing key, zero or negative value each give
     * 1.
     */
    private static int fluidUnits(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(UNITS)) return 1;
        return Math.max(1, stack.m_41783_().m_128451_(UNITS));
    }

    /**
     * Returns the stored mob list. A tagless stack gets a new, unattached list.
     */
    private static ListTag livewellMobs(ItemStack stack) {
        if (!stack.m_41782_()) return new ListTag();
        // 10 is the compound tag type id
        return stack.m_41783_().m_128437_(LIVEWELL_MOBS, 10);
    }

    private static int livewellCount(ItemStack stack) {
        return livewellMobs(stack).size();
    }

    /**
     * Releases the first stored mob into water hit by the ray. Any failure, wrong target, bad data
     * or refused spawn claims the click as FAIL and keeps the mob in the list.
     */
    private static void releaseLivewell(PlayerInteractEvent event, ServerLevel level, ServerPlayer player, ItemStack stack) {
        ListTag mobs = livewellMobs(stack);
        if (mobs.isEmpty()) return;

        BlockHitResult hit = bucketRay(level, player, ClipContext.Fluid.WATER);
        if (hit.m_6662_() != HitResult.Type.BLOCK || !level.m_6425_(hit.m_82425_()).m_76152_().m_6212_(Fluids.f_76193_)) {
            player.m_5661_(Component.m_237113_("The Livewell would prefer you release its passengers into water."), true);
            fail(event);
            return;
        }

        // The stored compound is duplicated first, so the saved copy is unchanged if spawning
        // fails.
        CompoundTag tag = mobs.m_128728_(0).m_6426_();
        Entity mob = EntityType.m_20642_(tag, level).orElse(null);
        if (mob == null) {
            player.m_5661_(Component.m_237113_("Something in the Livewell refuses to come out."), true);
            fail(event);
            return;
        }

        BlockPos pos = hit.m_82425_();
        // The mob appears at the centre of the water block, 0.2 above its base, facing the
        // player's yaw.
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        if (mob instanceof Bucketable bucketable) bucketable.m_27497_(true);
        if (!level.m_7967_(mob)) {
            // A mob the level refused to add is discarded, and its data stays stored.
            mob.m_146870_();
            fail(event);
            return;
        }

        mobs.remove(0);
        // The key is removed once the list is empty, so livewellCount returns 0 and normal bucket
        // use resumes.
        if (mobs.isEmpty()) stack.m_41784_().m_128473_(LIVEWELL_MOBS);
        else stack.m_41784_().m_128365_(LIVEWELL_MOBS, mobs);
        level.m_5594_(null, pos, SoundEvents.f_11779_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123795_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 14, 0.35, 0.25, 0.35, 0.04);
        player.m_5661_(Component.m_237113_("Livewell passengers: " + mobs.size() + "/" + (1 + stack.getEnchantmentLevel(ModEnchantments.LIVEWELL.get()))), true);
        succeed(event);
    }

    /**
     * Sends a beam of 7 steps, 0.9 apart, covering 0.9 to 6.3 blocks from the eyes. The held fluid
     * picks the particles, the effect on living entities within 0.85 of each step, and the final
     * sound.
     */
    private static void castPressure(ServerLevel level, ServerPlayer player, Item fluid) {
        Vec3 direction = player.m_20154_().m_82541_();
        Set<LivingEntity> hit = new HashSet<>();
        // Walk a short beam along the look direction, affecting each entity at most once
        for (int step = 1; step <= 7; step++) {
            Vec3 point = player.m_146892_().m_82549_(direction.m_82490_(step * 0.9));
            if (fluid == Items.f_42448_) {
                level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 8, 0.22, 0.22, 0.22, 0.025);
            } else if (fluid == Items.f_151055_) {
                level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 9, 0.25, 0.25, 0.25, 0.02);
            } else {
                level.m_8767_(ParticleTypes.f_123769_, point.f_82479_, point.f_82480_, point.f_82481_, 10, 0.28, 0.28, 0.28, 0.08);
            }

            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(0.85), living -> living != player && living.m_6084_())) {
                // The set ensures an entity inside several steps' boxes is affected only once.
                if (!hit.add(entity)) continue;
                if (fluid == Items.f_42448_) {
                    entity.m_6469_(level.m_269111_().m_269075_(player), 3.0F);
                    entity.m_20254_(4);
                } else if (fluid == Items.f_151055_) {
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                    entity.m_146917_(Math.max(entity.m_146888_(), 120));
                } else {
                    entity.m_20095_();
                    // The push follows the horizontal look direction, scaled by 0.8, with a fixed
                    // upward 0.18.
                    entity.m_5997_(direction.f_82479_ * 0.8, 0.18, direction.f_82481_ * 0.8);
                }
            }
        }
        level.m_5594_(null, player.m_20183_(), fluid == Items.f_42448_ ? SoundEvents.f_11780_ : fluid == Items.f_151055_ ? SoundEvents.f_144076_ : SoundEvents.f_11778_, SoundSource.PLAYERS, 1.1F, 1.15F);
    }

    /**
     * Starts at the block just under the feet and scans downward up to depth blocks. It returns
     * the first replaceable block that rests on a non-replaceable one, or null.
     */
    private static BlockPos findClutchPlacement(ServerLevel level, Player player, int depth) {
        BlockPos base = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.15, player.m_20189_());
        for (int offset = 0; offset <= depth; offset++) {
            BlockPos pos = base.m_6625_(offset);
            if (level.m_8055_(pos).m_247087_() && !level.m_8055_(pos.m_7495_()).m_247087_()) return pos;
        }
        return null;
    }

    /**
     * Maps a block to the bucket item that would hold it. The Blocks.f_152499_ block is checked
     * before the fluid test because its state holds no fluid source. Other blocks need m_76170_ on
     * their fluid state.
     */
    private static Item fluidBucketAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_152499_)) return Items.f_151055_;
        if (!state.m_60819_().m_76170_()) return null;
        if (state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76152_().m_6212_(Fluids.f_76193_)) return Items.f_42447_;
        if (state.m_60713_(Blocks.f_49991_) && state.m_60819_().m_76152_().m_6212_(Fluids.f_76195_)) return Items.f_42448_;
        return null;
    }

    /**
     * Takes one unit from the held bucket. Players whose f_35937_ ability flag is set keep it
     * unchanged. With more than one unit, it decrements; otherwise the hand gets an empty bucket
     * that keeps the other tag data.
     */
    private static void consumeFluidUnit(Player player, InteractionHand hand, ItemStack stack) {
        if (player.m_150110_().f_35937_) return;
        int units = fluidUnits(stack);
        if (units > 1) {
            stack.m_41784_().m_128405_(UNITS, units - 1);
            player.m_21008_(hand, stack);
            player.m_5661_(Component.m_237113_("Stored scoops: " + (units - 1)), true);
        } else {
            ItemStack empty = convert(stack, Items.f_42446_);
            empty.m_41784_().m_128473_(UNITS);
            player.m_21008_(hand, empty);
        }
    }

    /**
     * Same as consumeFluidUnit, but for an inventory slot. A decrement changes the stack in place,
     * and only the final unit replaces the slot.
     */
    private static void consumeFluidUnitInventory(ServerPlayer player, int slot, ItemStack stack) {
        if (player.m_150110_().f_35937_) return;
        int units = fluidUnits(stack);
        if (units > 1) {
            stack.m_41784_().m_128405_(UNITS, units - 1);
        } else {
            ItemStack empty = convert(stack, Items.f_42446_);
            empty.m_41784_().m_128473_(UNITS);
            player.m_150109_().m_6836_(slot, empty);
        }
    }

    /**
     * Builds a single new stack of the replacement item. If the original has a tag, the m_6426_
     * result of that tag is set on it.
     */
    private static ItemStack convert(ItemStack original, Item replacement) {
        ItemStack result = new ItemStack(replacement);
        if (original.m_41782_()) result.m_41751_(original.m_41783_().m_6426_());
        return result;
    }

    /**
     * Gate used by every handler except milk and drinkMilk: true if any of the six bucket
     * enchantments is present.
     */
    private static boolean hasAnyBucketEnchant(ItemStack stack) {
        return stack.getEnchantmentLevel(ModEnchantments.EXTRA_SCOOP.get()) > 0
                || stack.getEnchantmentLevel(ModEnchantments.WIDE_MOUTH.get()) > 0
                || stack.getEnchantmentLevel(ModEnchantments.PRESSURE_VESSEL.get()) > 0
                || stack.getEnchantmentLevel(ModEnchantments.MILKING_IT.get()) > 0
                || stack.getEnchantmentLevel(ModEnchantments.BAILOUT.get()) > 0
                || stack.getEnchantmentLevel(ModEnchantments.LIVEWELL.get()) > 0;
    }

    /**
     * The empty bucket and the three filled fluid buckets. The milk bucket is excluded, so it is
     * handled only by milk and drinkMilk.
     */
    private static boolean isOperationalBucket(ItemStack stack) {
        return stack.m_150930_(Items.f_42446_)
                || stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_151055_);
    }

    private static boolean isFilledFluidBucket(ItemStack stack) {
        return stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_151055_);
    }

    /**
     * Cancels the event and reports SUCCESS, so later listeners and the default use are stopped.
     */
    private static void succeed(PlayerInteractEvent event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Cancels the event with FAIL, so the default bucket action does not happen either.
     */
    private static void fail(PlayerInteractEvent event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }
}
