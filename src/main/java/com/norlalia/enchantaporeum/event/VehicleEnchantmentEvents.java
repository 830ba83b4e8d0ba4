/*
 * Binds enchanted boat and minecart items to the vehicles they place, then applies those
 * enchantments to the vehicles on every server tick. A right-click with an enchanted vehicle item
 * records a short-lived pending entry for that player. When a boat or cart joins the level, the
 * nearest matching entry's stack is written into the entity's persistent data, and the entity is
 * added to a per-dimension tracking set. serverTick walks those sets and dispatches to tickBoat or
 * tickMinecart, which read the levels back from the stored stack and keep their per-vehicle state
 * in persistent-data tags. When a tracked vehicle leaves the level, its stack is queued for a few
 * ticks so the item entity it drops can be swapped for the enchanted copy.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.mixin.MinecartFurnaceAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.MinecartFurnace;
import net.minecraft.world.entity.vehicle.MinecartHopper;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

// Implements the vehicle enchantments: remembers the held enchanted item during interaction, copies it
// onto the spawned vehicle, applies it during ticks, and gives the item back when the vehicle drops.
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VehicleEnchantmentEvents {
    // The complete source stack is copied into vehicle NBT so effects can inspect the original level of
    // every enchantment.
    public static final String VEHICLE_ITEM = "enchantaporeum:vehicle_item";
    /**
     * Packed position of the light block this vehicle placed, so the next tick or the leave
     * handler can find it and remove it.
     */
    private static final String LIGHT_POS = "enchantaporeum:vehicle_light";
    /**
     * Game time before which ram does nothing; each successful hit sets it 30 ticks ahead.
     */
    private static final String RAM_COOLDOWN = "enchantaporeum:ram_cooldown";
    /**
     * Consecutive ticks of near-straight, moving travel, capped at 100; wakeglide needs more than
     * 10.
     */
    private static final String STRAIGHT_TICKS = "enchantaporeum:straight_ticks";
    private static final String LAST_YAW = "enchantaporeum:last_yaw";
    /**
     * Ticks spent touching lava; only level 1 netherwake reads it for periodic hull damage.
     */
    private static final String LAVA_TICKS = "enchantaporeum:lava_ticks";
    /**
     * Marks that the netherwake surface lock switched gravity off, so only the lock's own release
     * path switches it back on.
     */
    private static final String NETHERWAKE_ACTIVE = "enchantaporeum:netherwake_surface_lock";
    private static final String LAND_TICKS = "enchantaporeum:amphibious_land_ticks";
    /**
     * Last horizontal motion, written only when the vehicle is moving noticeably, so a stop keeps
     * the previous heading for ram, amphibious, switchback, powerRail and the boarding check.
     */
    private static final String LAST_MOTION_X = "enchantaporeum:last_motion_x";
    private static final String LAST_MOTION_Z = "enchantaporeum:last_motion_z";
    /**
     * Packed position of the rail this cart forced on; restoreRail and the leave handler use it to
     * switch that rail off again.
     */
    private static final String LIVE_RAIL_POS = "enchantaporeum:live_rail_pos";
    private static final String STARWAKE_ACTIVE = "enchantaporeum:starwake_active";
    private static final String ICEWAKE_POWDER_ACTIVE = "enchantaporeum:icewake_powder_active";
    /**
     * UUID of the boat this boat trails in a coupling chain; a tag naming a dead or missing boat
     * is treated as stale and cleared.
     */
    private static final String BOAT_COUPLING_PARENT = "enchantaporeum:boat_coupling_parent";
    /**
     * Starwake never lets a flying boat sink more than this many blocks above the value the level
     * reports as its bottom.
     */
    public static final double STARWAKE_SAFE_FLOOR_OFFSET = 18.0;
    // Pending entries let us bind a newly spawned Boat/Minecart back to the item stack that was used
    // to place it.
    private record Pending(ItemStack stack, boolean boat, long expiresAt, Vec3 position) {}
    /**
     * Keyed by player UUID, so a second right-click by the same player replaces that player's
     * earlier entry instead of adding one.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * The level is stored so that a drop is matched only against vehicles removed in the same
     * level.
     */
    private record PendingDrop(ServerLevel level, ItemStack stack, Vec3 position, long expiresAt) {}
    // Enchanted items of recently removed vehicles, held a few ticks so a matching item drop can get
    // them back.
    private static final List<PendingDrop> PENDING_DROPS = new ArrayList<>();
    // Enchanted vehicles per dimension that are updated every server tick.
    private static final Map<ResourceKey<Level>, Set<UUID>> TRACKED_VEHICLES = new HashMap<>();

    /**
     * Only the static event handlers are used, so no instance is ever created.
     */
    private VehicleEnchantmentEvents() {}

    /**
     * Both right-click events feed rememberPending; whether a boat or a cart is expected is
     * decided by the item's type, not by which event fired.
     */
    @SubscribeEvent
    public static void prepareBoat(PlayerInteractEvent.RightClickItem event) { rememberPending(event.getEntity(), event.getItemStack()); }

    @SubscribeEvent
    public static void prepareVehicle(PlayerInteractEvent.RightClickBlock event) { rememberPending(event.getEntity(), event.getItemStack()); }

    /**
     * Records only for server players holding a vehicle item that carries at least one
     * VehicleEnchantment. The position stored is the player's, not the clicked block, and the
     * entry expires 5 ticks after the current game time, e.g. a click at 1000 stays valid through
     * 1005.
     */
    private static void rememberPending(Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer serverPlayer) || !VehicleEnchantment.isVehicle(stack)
                || EnchantmentHelper.m_44831_(stack).keySet().stream().noneMatch(VehicleEnchantmentEvents::isVehicleEnchantment)) return;
        // The stack is copied and set to one item, so the stored record no longer depends on what
        // later happens to the player's held stack.
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        PENDING.put(player.m_20148_(), new Pending(copy, stack.m_41720_() instanceof BoatItem,
                serverPlayer.m_284548_().m_46467_() + 5L, player.m_20182_()));
    }

    /**
     * Handles two kinds of joining entity: vehicles get bound to a pending item and tracked, and
     * item entities that are vehicle items may have their stack swapped for an enchanted one.
     */
    @SubscribeEvent
    public static void entityJoined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        if (entity instanceof Boat || entity instanceof AbstractMinecart) {
            boolean boat = entity instanceof Boat;
            // Searches every pending entry for the nearest unexpired one of the same kind. For
            // example, two boat entries at distance values 10 and 40 give the one at 10, and an
            // entry beyond 64 is never chosen.
            Pending best = null; UUID owner = null; double distance = Double.MAX_VALUE; long now = level.m_46467_();
            for (Map.Entry<UUID, Pending> entry : PENDING.entrySet()) {
                Pending pending = entry.getValue();
                // An entry is still valid on its expiry tick itself; only later times skip it.
                if (pending.expiresAt < now || pending.boat != boat) continue;
                double candidate = pending.position.m_82557_(entity.m_20182_());
                if (candidate < distance && candidate <= 64.0D) { best = pending; owner = entry.getKey(); distance = candidate; }
            }
            if (best != null) {
                // The whole stack is stored so every enchantment on it is kept.
                entity.getPersistentData().m_128365_(VEHICLE_ITEM, best.stack.m_41739_(new CompoundTag()));
                // Removing the entry after a binding stops one placement from enchanting a second
                // vehicle that spawns in the same window.
                VehicleStorage.resize(entity); PENDING.remove(owner);
                level.m_8767_(ParticleTypes.f_123809_, entity.m_20185_(), entity.m_20186_() + 0.5D, entity.m_20189_(), 8, 0.5D, 0.25D, 0.5D, 0.08D);
            }
            // The tag test also covers vehicles loaded with the tag already stored, so reloaded
            // enchanted vehicles rejoin the tracking set and resume ticking.
            if (entity.getPersistentData().m_128441_(VEHICLE_ITEM)) trackVehicle(level, entity);
            return;
        }
        // A queued drop from a removed vehicle is tried first; only when none matches are live,
        // damaged vehicles nearby searched.
        if (entity instanceof ItemEntity item && VehicleEnchantment.isVehicle(item.m_32055_())
                && !restorePendingVehicleDrop(level, item)) preserveNearbyVehicleDrop(level, item);
    }

    /**
     * The steps run in order: stop ticking, remove the light, release any forced rail, then queue
     * the enchanted stack for the drop that may follow. They run on any departure of a boat or
     * cart, so an entry queued for a vehicle that drops nothing simply expires.
     */
    @SubscribeEvent
    public static void vehicleLeftLevel(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Boat || event.getEntity() instanceof AbstractMinecart)) return;
        untrackVehicle(level, event.getEntity());
        // The carried light and any forced-on rail are released; a vehicle loaded again sets them anew.
        removeMovingLight(level, event.getEntity());
        CompoundTag leftData = event.getEntity().getPersistentData();
        if (leftData.m_128441_(LIVE_RAIL_POS)) {
            BlockPos rail = BlockPos.m_122022_(leftData.m_128454_(LIVE_RAIL_POS));
            BlockState railState = level.m_8055_(rail);
            // The rail is switched off only if it is still the checked rail type, still on, and
            // the level query on its position returns false; the tag is cleared in every case.
            if (railState.m_60713_(Blocks.f_50030_) && railState.m_61138_(PoweredRailBlock.f_55215_)
                    && railState.m_61143_(PoweredRailBlock.f_55215_) && !level.m_276867_(rail))
                level.m_7731_(rail, railState.m_61124_(PoweredRailBlock.f_55215_, false), 2);
            leftData.m_128473_(LIVE_RAIL_POS);
        }
        if (!event.getEntity().getPersistentData().m_128441_(VEHICLE_ITEM)) return;
        // The stack is decoded again from the tag, so the queued copy is independent of the
        // entity's data.
        ItemStack saved = ItemStack.m_41712_(event.getEntity().getPersistentData().m_128469_(VEHICLE_ITEM));
        if (saved.m_41619_()) return;
        saved.m_41764_(1);
        // The queued stack matches drops for 3 ticks; a vehicle leaving at tick 200 can restore a
        // drop up to tick 203.
        PENDING_DROPS.add(new PendingDrop(level, saved, event.getEntity().m_20182_(), level.m_46467_() + 3L));
    }

    /**
     * Stops mobs from boarding a boat with ramming, whether from its own level or leviathan times
     * 3, while the boat is moving fast. Players are never blocked here.
     */
    @SubscribeEvent
    public static void preventRammingBoarding(EntityMountEvent event) {
        if (!event.isMounting() || !(event.getEntityBeingMounted() instanceof Boat boat)
                || !(event.getEntityMounting() instanceof Mob)) return;
        Map<Enchantment, Integer> enchants = levels(boat);
        int leviathan = level(enchants, ModEnchantments.LEVIATHAN);
        int ramming = Config.isEnabled(ModEnchantments.RAMMING_SPEED.get())
                ? Math.max(level(enchants, ModEnchantments.RAMMING_SPEED), leviathan * 3) : 0;
        if (ramming <= 0) return;
        CompoundTag data = boat.getPersistentData();
        // Remembered speed comes from the stored heading, which is kept after the boat stops. For
        // example, a stored (0.15, 0.10) gives about 0.180, which meets the 0.18 limit and cancels
        // the mount.
        double rememberedSpeed = Math.sqrt(data.m_128459_(LAST_MOTION_X) * data.m_128459_(LAST_MOTION_X)
                + data.m_128459_(LAST_MOTION_Z) * data.m_128459_(LAST_MOTION_Z));
        if (boat.m_20184_().m_165924_() >= 0.12D || rememberedSpeed >= 0.18D) event.setCanceled(true);
    }

    /**
     * Scans all queued drops, dropping expired ones as it goes, and picks the nearest one in the
     * same level with the same item within a distance value of 9.0. The chosen entry is removed so
     * that one vehicle restores at most one drop.
     */
    private static boolean restorePendingVehicleDrop(ServerLevel level, ItemEntity drop) {
        PendingDrop best = null; double nearest = Double.MAX_VALUE; Iterator<PendingDrop> iterator = PENDING_DROPS.iterator();
        while (iterator.hasNext()) {
            PendingDrop pending = iterator.next();
            if (pending.expiresAt < level.m_46467_()) { iterator.remove(); continue; }
            if (pending.level != level || pending.stack.m_41720_() != drop.m_32055_().m_41720_()) continue;
            double distance = pending.position.m_82557_(drop.m_20182_());
            if (distance <= 9.0D && distance < nearest) { best = pending; nearest = distance; }
        }
        if (best == null) return false;
        ItemStack restored = best.stack.m_41777_();
        // The restored stack keeps the stored enchantments and NBT but takes the count of the drop
        // it replaces.
        restored.m_41764_(drop.m_32055_().m_41613_());
        drop.m_32045_(restored); PENDING_DROPS.remove(best); return true;
    }

    /**
     * Fallback for drops that have no queued entry: the first tagged vehicle in the 2-block search
     * box whose damage is above 40 and whose kind matches the item replaces the drop's stack. The
     * first match wins, not the nearest.
     */
    private static void preserveNearbyVehicleDrop(ServerLevel level, ItemEntity drop) {
        for (Entity nearby : level.m_6249_(drop, drop.m_20191_().m_82400_(2.0D),
                entity -> entity instanceof Boat || entity instanceof AbstractMinecart)) {
            // Only a vehicle that the hit breaking it has taken past 40 damage is dropping its own item.
            if (!nearby.getPersistentData().m_128441_(VEHICLE_ITEM) || (nearby instanceof Boat boat
                    ? boat.m_38384_() : ((AbstractMinecart) nearby).m_38169_()) <= 40.0F) continue;
            ItemStack enchanted = ItemStack.m_41712_(nearby.getPersistentData().m_128469_(VEHICLE_ITEM));
            // A boat's item must be a BoatItem and a cart's must not be, so a cart cannot hand its
            // stack to a boat drop, or the reverse.
            if ((nearby instanceof Boat) != (enchanted.m_41720_() instanceof BoatItem)) continue;
            enchanted.m_41764_(drop.m_32055_().m_41613_()); drop.m_32045_(enchanted); return;
        }
    }

    /**
     * Works in the END phase only. It first expires both pending lists, then ticks each tracked
     * vehicle in every level.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Pending placements are expired against the time of the single level returned by that
        // server call, while pending drops use each drop's own level.
        PENDING.entrySet().removeIf(entry -> entry.getValue().expiresAt < event.getServer().m_129783_().m_46467_());
        PENDING_DROPS.removeIf(drop -> drop.expiresAt < drop.level.m_46467_());
        for (ServerLevel level : event.getServer().m_129785_()) {
            Set<UUID> tracked = TRACKED_VEHICLES.get(level.m_46472_());
            if (tracked == null || tracked.isEmpty()) continue;
            // Mutating the live registry while iterating throws; copy it before processing entities.
            for (UUID id : new ArrayList<>(tracked)) {
                Entity entity = level.m_8791_(id);
                // A vehicle that is missing from the level, fails the alive check, or lost its tag
                // is dropped from tracking; if it joins again with its tag, entityJoined re-tracks
                // it.
                if (entity == null || !entity.m_6084_() || !entity.getPersistentData().m_128441_(VEHICLE_ITEM)) {
                    tracked.remove(id); continue;
                }
                // Levels are decoded from the stored stack on every tick, so the enchantments in
                // effect always follow the tag.
                if (entity instanceof Boat boat) tickBoat(level, boat, levels(entity));
                else if (entity instanceof AbstractMinecart cart) tickMinecart(level, cart, levels(entity));
                else tracked.remove(id);
            }
            // Empty sets are removed so the map only holds dimensions that still have tracked
            // vehicles.
            if (tracked.isEmpty()) TRACKED_VEHICLES.remove(level.m_46472_());
        }
    }

    private static void trackVehicle(ServerLevel level, Entity entity) {
        // Sets ignore duplicates, so tracking an already tracked vehicle again does nothing.
        TRACKED_VEHICLES.computeIfAbsent(level.m_46472_(), ignored -> new HashSet<>()).add(entity.m_20148_());
    }

    /**
     * A dimension with no set is ignored, and a set that becomes empty is dropped, matching
     * serverTick.
     */
    private static void untrackVehicle(ServerLevel level, Entity entity) {
        Set<UUID> tracked = TRACKED_VEHICLES.get(level.m_46472_());
        if (tracked == null) return;
        tracked.remove(entity.m_20148_());
        if (tracked.isEmpty()) TRACKED_VEHICLES.remove(level.m_46472_());
    }

    /**
     * Decodes the whole stored stack on each call, then passes its enchantment map through
     * EnchantmentEnablement.active.
     */
    private static Map<Enchantment, Integer> levels(Entity entity) {
        return EnchantmentEnablement.active(EnchantmentHelper.m_44831_(
                ItemStack.m_41712_(entity.getPersistentData().m_128469_(VEHICLE_ITEM))));
    }
    /**
     * Returns 0 for an enchantment disabled in Config, as well as for one that is absent from the
     * map.
     */
    private static int level(Map<Enchantment, Integer> levels, RegistryObject<Enchantment> enchantment) {
        return Config.isEnabled(enchantment.get()) ? levels.getOrDefault(enchantment.get(), 0) : 0;
    }

    /**
     * The motion effects all work on one local vector, which is written to the boat once after
     * starwake, so later stages build on earlier ones and starwake can override them. State that
     * must last across ticks lives in the boat's persistent data. Non-motion effects such as
     * repair, ramming, coupling, passengers and light follow the write.
     */
    private static void tickBoat(ServerLevel level, Boat boat, Map<Enchantment, Integer> enchants) {
        // Leviathan grants its companion enchantments at a multiple of its own level; a higher level of
        // the companion itself still wins.
        int leviathan = level(enchants, ModEnchantments.LEVIATHAN);
        int wakeglide = Config.isEnabled(ModEnchantments.WAKEGLIDE.get())
                ? Math.max(level(enchants, ModEnchantments.WAKEGLIDE), leviathan * 3) : 0;
        int surewake = Config.isEnabled(ModEnchantments.SUREWAKE.get())
                ? Math.max(level(enchants, ModEnchantments.SUREWAKE), leviathan * 3) : 0;
        int ironkeel = Config.isEnabled(ModEnchantments.IRONKEEL.get())
                ? Math.max(level(enchants, ModEnchantments.IRONKEEL), leviathan * 3) : 0;
        int ramming = Config.isEnabled(ModEnchantments.RAMMING_SPEED.get())
                ? Math.max(level(enchants, ModEnchantments.RAMMING_SPEED), leviathan * 3) : 0;
        int amphibious = Config.isEnabled(ModEnchantments.AMPHIBIOUS.get())
                ? Math.max(level(enchants, ModEnchantments.AMPHIBIOUS), leviathan * 2) : 0;
        int whitewater = Config.isEnabled(ModEnchantments.WHITEWATER.get())
                ? Math.max(level(enchants, ModEnchantments.WHITEWATER), leviathan * 3) : 0;
        int netherwake = Config.isEnabled(ModEnchantments.NETHERWAKE.get())
                ? Math.max(level(enchants, ModEnchantments.NETHERWAKE), leviathan * 2) : 0;
        int icewake = Config.isEnabled(ModEnchantments.ICEWAKE.get())
                ? Math.max(level(enchants, ModEnchantments.ICEWAKE), leviathan * 3) : 0;
        int starwake = level(enchants, ModEnchantments.STARWAKE);
        CompoundTag data = boat.getPersistentData();
        Vec3 motion = boat.m_20184_(); double horizontal = motion.m_165924_();
        // Yaw lets acceleration reward deliberate straight travel without changing turning ability.
        float yaw = boat.m_146908_(), oldYaw = data.m_128441_(LAST_YAW) ? data.m_128457_(LAST_YAW) : yaw;
        float yawChange = Math.abs(Mth.m_14177_(yaw - oldYaw)); data.m_128350_(LAST_YAW, yaw);
        // The counter rises by one each tick the wrapped yaw change is under 2.4 and horizontal
        // speed exceeds 0.035, up to 100. A sharper turn or a slower tick resets it to 0.
        int straight = yawChange < 2.4F && horizontal > 0.035D ? Math.min(100, data.m_128451_(STRAIGHT_TICKS) + 1) : 0;
        data.m_128405_(STRAIGHT_TICKS, straight);

        // At wakeglide 3 each straight tick multiplies horizontal speed by 1.0045, up to a cap of
        // 0.59.
        if (wakeglide > 0 && straight > 10)
            motion = accelerate(motion, 1.0D + wakeglide * 0.0015D, 0.38D + wakeglide * 0.07D);

        // Correct sideways drift while a player is actually piloting.
        Entity driver = boat.m_146895_();
        if (surewake > 0 && driver instanceof Player) {
            Vec3 look = driver.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            // The blend moves 1.8 percent per level of the horizontal velocity onto the look
            // direction at the same speed. At level 3, 5.4 percent is redirected each tick and
            // vertical motion is untouched.
            double blend = 0.018D * surewake, speed = motion.m_165924_();
            motion = new Vec3(motion.f_82479_ * (1.0D - blend) + look.f_82479_ * speed * blend,
                    motion.f_82480_, motion.f_82481_ * (1.0D - blend) + look.f_82481_ * speed * blend);
        }
        // A fishing pilot keeps a slow boat nearly in place.
        if (surewake > 0 && driver instanceof ServerPlayer fisher
                && fisher.f_36083_ != null && motion.m_165924_() < 0.22D) {
            // The damping factor drops by 0.13 per level with a floor of 0.30: level 1 gives 0.65,
            // level 3 gives 0.39, and level 4 or higher gives 0.30. It applies only below a
            // horizontal speed of 0.22.
            double damp = Math.max(0.30D, 0.78D - surewake * 0.13D);
            motion = new Vec3(motion.f_82479_ * damp, motion.f_82480_, motion.f_82481_ * damp);
        }

        if (amphibious > 0 && driver instanceof Player) {
            // Without current motion, fall back to the last remembered heading, then to the driver's look.
            Vec3 forward = motion.m_82542_(1.0D, 0.0D, 1.0D);
            if (forward.m_165925_() < 0.0006D) {
                forward = new Vec3(data.m_128459_(LAST_MOTION_X), 0.0D, data.m_128459_(LAST_MOTION_Z));
            }
            if (forward.m_165925_() < 0.0006D) forward = driver.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
            // When all three heading sources are too small, the bank step is skipped for this
            // tick.
            if (forward.m_165925_() >= 0.0006D) {
                forward = forward.m_82541_();
                // Step the hull up onto the bank when the way ahead is blocked but there is room one block up.
                Vec3 probeStep = forward.m_82490_(0.72D);
                AABB obstructionProbe = boat.m_20191_().m_82386_(probeStep.f_82479_, 0.05D, probeStep.f_82481_)
                        .m_82406_(0.035D);
                Vec3 landingStep = forward.m_82490_(0.84D);
                AABB landing = boat.m_20191_().m_82386_(landingStep.f_82479_, 1.08D, landingStep.f_82481_)
                        .m_82406_(0.035D);
                // The probe 0.72 ahead, raised 0.05, must collide, while the landing box 0.84
                // ahead and 1.08 up must be free. Only then is the hull moved up onto the bank.
                boolean shorelineAhead = !level.m_45756_(boat, obstructionProbe);
                if (shorelineAhead && level.m_45756_(boat, landing)) {
                    // After the step the boat keeps moving forward at least 0.14 per tick and gets
                    // a 0.10 upward push.
                    double stepSpeed = Math.max(0.14D, motion.m_165924_());
                    boat.m_6034_(boat.m_20185_() + landingStep.f_82479_,
                            boat.m_20186_() + 1.08D, boat.m_20189_() + landingStep.f_82481_);
                    motion = new Vec3(forward.f_82479_ * stepSpeed, 0.10D, forward.f_82481_ * stepSpeed);
                    boat.f_19812_ = true;
                    level.m_5594_(null, boat.m_20183_(), SoundEvents.f_12638_, SoundSource.NEUTRAL,
                            0.55F, 0.82F + amphibious * 0.08F);
                    level.m_8767_(ParticleTypes.f_123769_, boat.m_20185_(), boat.m_20186_() - 0.2D,
                            boat.m_20189_(), 8, 0.55D, 0.08D, 0.55D, 0.05D);
                }
            }
        }

        if (amphibious > 0 && boat.m_20096_() && !boat.m_20069_()) {
            // The counter rises each tick both checks on the line above pass and resets to 0
            // otherwise. The boost applies only for the first 80 plus 40 per level ticks, e.g. 160
            // ticks at level 2.
            int landTicks = data.m_128451_(LAND_TICKS) + 1; data.m_128405_(LAND_TICKS, landTicks);
            if (landTicks <= 80 + amphibious * 40)
                motion = accelerate(motion, 1.018D + amphibious * 0.008D, 0.26D + amphibious * 0.05D);
        } else data.m_128405_(LAND_TICKS, 0);

        // Speed boost over ice blocks below the hull.
        BlockState below = level.m_8055_(boat.m_20183_().m_7495_());
        // At icewake 2 the boost factor is 1.016, with a cap of 0.71.
        if (icewake > 0 && (below.m_60713_(Blocks.f_50126_) || below.m_60713_(Blocks.f_50354_)
                || below.m_60713_(Blocks.f_50568_) || below.m_60713_(Blocks.f_50449_)))
            motion = accelerate(motion, 1.008D + icewake * 0.004D, 0.55D + icewake * 0.08D);

        if (icewake > 0) {
            BlockPos powder = powderedSnowBelow(level, boat);
            if (powder != null) {
                // The flag records that icewake turned gravity off, so the release branch below
                // knows to restore it.
                data.m_128379_(ICEWAKE_POWDER_ACTIVE, true);
                // Hover at a fixed height above the powder snow with gravity switched off.
                boat.m_20242_(true);
                // The hull bottom is held 1.04 above the powder block's Y; differences of 0.008 or
                // less are left alone.
                double targetMinY = powder.m_123342_() + 1.04D;
                double correction = targetMinY - boat.m_20191_().f_82289_;
                if (Math.abs(correction) > 0.008D) {
                    boat.m_6034_(boat.m_20185_(), boat.m_20186_() + correction, boat.m_20189_());
                }
                // Vertical motion is zeroed before accelerating and again after, so hovering never
                // drifts up or down through velocity.
                motion = accelerate(new Vec3(motion.f_82479_, 0.0D, motion.f_82481_),
                        1.010D + icewake * 0.004D, 0.48D + icewake * 0.07D);
                motion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
                boat.f_19789_ = 0.0F;
                for (Entity passenger : boat.m_20197_()) {
                    passenger.m_146917_(0); passenger.f_19789_ = 0.0F;
                }
                // Particles appear on every third tick, 4 plus the level in number.
                if (level.m_46467_() % 3L == 0L)
                    level.m_8767_(ParticleTypes.f_175821_, boat.m_20185_(), boat.m_20191_().f_82289_,
                            boat.m_20189_(), 4 + icewake, 0.55D, 0.05D, 0.55D, 0.025D);
            } else if (data.m_128471_(ICEWAKE_POWDER_ACTIVE)) {
                // Gravity comes back only when the boat leaves powder snow with the flag still
                // set.
                data.m_128473_(ICEWAKE_POWDER_ACTIVE);
                // Starwake keeps the boat gravity-free in its own dimension, so leave it alone there.
                if (starwake <= 0 || level.m_46472_() != Level.f_46430_) boat.m_20242_(false);
            }
        }

        // Either the level check on the block above the boat or the checked block type at the
        // boat's own position enables the boost; level 1 gives factor 1.005 and cap 0.48.
        if (whitewater > 0 && (level.m_46758_(boat.m_20183_().m_7494_())
                || level.m_8055_(boat.m_20183_()).m_60713_(Blocks.f_50628_)))
            motion = accelerate(motion, 1.003D + whitewater * 0.002D, 0.42D + whitewater * 0.06D);

        // Lava is sampled at three heights: 0.18 below the hull bottom, 0.16 above it, and the
        // boat's block position.
        BlockPos lowerHull = BlockPos.m_274561_(boat.m_20185_(), boat.m_20191_().f_82289_ - 0.18D, boat.m_20189_());
        BlockPos middleHull = BlockPos.m_274561_(boat.m_20185_(), boat.m_20191_().f_82289_ + 0.16D, boat.m_20189_());
        boolean touchingLava = level.m_6425_(lowerHull).m_205070_(FluidTags.f_13132_)
                || level.m_6425_(middleHull).m_205070_(FluidTags.f_13132_)
                || level.m_6425_(boat.m_20183_()).m_205070_(FluidTags.f_13132_);
        if (netherwake > 0 && touchingLava) {
            // While on lava, the boat and every passenger get the same clearing call each tick,
            // and their fall distance is reset.
            int lavaTicks = data.m_128451_(LAVA_TICKS) + 1; data.m_128405_(LAVA_TICKS, lavaTicks);
            boat.m_20095_(); boat.f_19789_ = 0.0F; for (Entity passenger : boat.m_20197_()) { passenger.m_20095_(); passenger.f_19789_ = 0.0F; }
            // Only level 1 takes hull damage: after 200 ticks on lava, 3 damage every 20th tick,
            // e.g. at ticks 220, 240 and so on.
            if (netherwake < 2 && lavaTicks > 200 && lavaTicks % 20 == 0)
                boat.m_6469_(level.m_269111_().m_269233_(), 3.0F);
            // Lava acceleration is the same at every level: factor 1.010, cap 0.36.
            motion = accelerate(motion, 1.010D, 0.36D);
            // lavaSurface returns at least the hull bottom, so with no lava found nearby the
            // target is 0.10 below the current bottom.
            double lavaSurface = lavaSurface(level, boat), targetHull = lavaSurface - 0.10D;
            if (netherwake >= 3) {
                // From level 3 the hull is locked just below the lava surface without gravity.
                data.m_128379_(NETHERWAKE_ACTIVE, true); boat.m_20242_(true);
                double correction = targetHull - boat.m_20191_().f_82289_;
                if (Math.abs(correction) > 0.006D) boat.m_6034_(boat.m_20185_(), boat.m_20186_() + correction, boat.m_20189_());
                motion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
            } else {
                // Dropping below level 3 releases the lock, but gravity stays off if starwake
                // holds it in its dimension or the powder hover set its flag.
                if (data.m_128471_(NETHERWAKE_ACTIVE)) {
                    data.m_128473_(NETHERWAKE_ACTIVE);
                    if ((starwake <= 0 || level.m_46472_() != Level.f_46430_)
                            && !data.m_128471_(ICEWAKE_POWDER_ACTIVE)) boat.m_20242_(false);
                }
                // Lift a submerged hull toward the lava surface, a little more with passengers aboard.
                double submergedDepth = targetHull - boat.m_20191_().f_82289_;
                double lift;
                if (submergedDepth > 0.015D) {
                    // Deeper hulls lift harder. At 0.5 below target the lift is 0.055 plus 0.135 =
                    // 0.19, or 0.215 with passengers, which the cap cuts to 0.21. At 0.1 below the
                    // lift is 0.085.
                    lift = 0.055D + Math.min(0.135D, submergedDepth * 0.30D);
                    if (!boat.m_20197_().isEmpty()) lift += 0.025D;
                } else {
                    // At or above the target, upward motion is kept but never less than 0.018, so
                    // the hull keeps rising slightly.
                    lift = Math.max(0.018D, motion.f_82480_);
                }
                motion = new Vec3(motion.f_82479_, Math.min(0.21D, lift), motion.f_82481_);
            }
            if (level.m_46467_() % 4L == 0L) level.m_8767_(ParticleTypes.f_123744_, boat.m_20185_(),
                    boat.m_20186_() + 0.20D, boat.m_20189_(), 3, 0.45D, 0.05D, 0.45D, 0.015D);
        } else {
            // Leaving lava resets the counter, so the 200-tick delay for level 1 damage starts
            // over on the next lava contact.
            data.m_128405_(LAVA_TICKS, 0);
            if (data.m_128471_(NETHERWAKE_ACTIVE)) { data.m_128473_(NETHERWAKE_ACTIVE);
                if ((starwake <= 0 || level.m_46472_() != Level.f_46430_)
                        && !data.m_128471_(ICEWAKE_POWDER_ACTIVE)) boat.m_20242_(false); }
        }

        // Starwake flight runs after the surface effects above and overrides their motion in its dimension.
        boolean starFlying = starwake > 0 && level.m_46472_() == Level.f_46430_;
        if (starFlying) {
            data.m_128379_(STARWAKE_ACTIVE, true);
            boat.m_20242_(true); boat.f_19789_ = 0.0F;
            // Below the floor the boat is moved up onto it, and any downward motion is cancelled.
            double safeFloor = level.m_141937_() + STARWAKE_SAFE_FLOOR_OFFSET;
            if (boat.m_20186_() < safeFloor) {
                boat.m_6034_(boat.m_20185_(), safeFloor, boat.m_20189_());
                motion = new Vec3(motion.f_82479_, Math.max(0.0D, motion.f_82480_), motion.f_82481_);
            }
            if (driver instanceof Player pilot) {
                Vec3 look = pilot.m_20154_(); double horizontalSpeed = motion.m_165924_();
                // Follow the pilot's pitch only while cruising, and never dive below the safe floor.
                double targetY = horizontalSpeed > 0.025D
                        ? Mth.m_14008_(look.f_82480_ * 0.42D, -0.30D, 0.30D) : 0.0D;
                // Within 0.15 of the safe floor, a downward target becomes level flight.
                if (boat.m_20186_() <= safeFloor + 0.15D && targetY < 0.0D) targetY = 0.0D;
                // Each tick keeps 35 percent of the old vertical motion and takes 65 percent of
                // the target.
                motion = new Vec3(motion.f_82479_, motion.f_82480_ * 0.35D + targetY * 0.65D, motion.f_82481_);
                // Brake to a stop when there is almost no horizontal speed left.
                if (horizontalSpeed < 0.025D)
                    motion = new Vec3(motion.f_82479_ * 0.88D, motion.f_82480_ * 0.35D, motion.f_82481_ * 0.88D);
            } else {
                // Without a player pilot, horizontal speed decays 4 percent per tick and vertical
                // speed 65 percent.
                motion = new Vec3(motion.f_82479_ * 0.96D, motion.f_82480_ * 0.35D, motion.f_82481_ * 0.96D);
            }
            if (level.m_46467_() % 2L == 0L) {
                level.m_8767_(ParticleTypes.f_123789_, boat.m_20185_(), boat.m_20186_() + 0.12D,
                        boat.m_20189_(), 3, 0.55D, 0.10D, 0.55D, 0.025D);
                if (level.m_46467_() % 6L == 0L) level.m_8767_(ParticleTypes.f_123810_,
                        boat.m_20185_(), boat.m_20186_() + 0.20D, boat.m_20189_(), 2, 0.45D, 0.08D, 0.45D, 0.012D);
            }
        } else if (data.m_128471_(STARWAKE_ACTIVE)) {
            // Leaving the starwake dimension or losing the enchantment clears the flag and
            // switches gravity back on.
            data.m_128473_(STARWAKE_ACTIVE); boat.m_20242_(false);
        }

        boat.m_20256_(motion);
        // The heading is stored only when the horizontal value exceeds 0.0064, so slowing to a
        // near stop keeps the last real heading.
        if (motion.m_165925_() > 0.0064D) {
            data.m_128347_(LAST_MOTION_X, motion.f_82479_); data.m_128347_(LAST_MOTION_Z, motion.f_82481_);
        }
        // Ironkeel removes 0.06 damage per level every tick and never goes below 0; level 3
        // removes 0.18 per tick.
        if (ironkeel > 0) boat.m_38311_(Math.max(0.0F, boat.m_38384_() - 0.06F * ironkeel));
        // Damage is 2 plus the rank and the launch is 1 plus 0.35 per rank, e.g. 5 damage and a
        // 2.05 launch at rank 3.
        if (ramming > 0) ram(level, boat, driver, ramming, 2.0F + ramming, 1.0D + ramming * 0.35D);
        int coupling = level(enchants, ModEnchantments.COUPLING);
        if (coupling > 0) coupleBoats(level, boat, coupling);
        // Every mob passenger gets the null call on each tick while ferryman is present.
        if (level(enchants, ModEnchantments.FERRYMAN) > 0)
            for (Entity passenger : boat.m_20197_()) if (passenger instanceof Mob mob) mob.m_6710_(null);
        // Once boat damage passes 30, living passengers get both effects (300 and 160 ticks),
        // reapplied every tick while the damage stays above 30.
        if (level(enchants, ModEnchantments.LIFEBOAT) > 0 && boat.m_38384_() > 30.0F)
            for (Entity passenger : boat.m_20197_()) if (passenger instanceof LivingEntity living) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 300));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 160));
            }
        boolean deepLantern = level(enchants, ModEnchantments.DEEP_LANTERN) > 0;
        // Carry a light with the boat and mark nearby water mobs that have a target.
        if (deepLantern || leviathan > 0) {
            // Brightness is 12 with deep lantern alone and 14 with any leviathan level.
            movingLight(level, boat, 12 + Math.min(2, leviathan * 2));
            // The 30-tick effect outlasts the 20-tick scan interval, so mobs that keep a target
            // stay marked without gaps.
            if (level.m_46467_() % 20L == 0L) {
                for (Mob threat : level.m_6443_(Mob.class, boat.m_20191_().m_82400_(12.0D),
                        mob -> mob.m_20069_() && mob.m_5448_() != null))
                    threat.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false));
            }
        } else removeMovingLight(level, boat);
        if (leviathan > 0 && level.m_46467_() % 2L == 0L) {
            level.m_8767_(ParticleTypes.f_235898_, boat.m_20185_(), boat.m_20186_() + 0.15D,
                    boat.m_20189_(), 2, 0.55D, 0.04D, 0.55D, 0.010D);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.06F, 0.55F, 0.78F), 0.65F),
                    boat.m_20185_(), boat.m_20186_() + 0.25D, boat.m_20189_(), 3, 0.70D, 0.08D, 0.70D, 0.010D);
        }
    }

    /**
     * Returns the highest powder snow block among the block under the hull bottom and the two
     * beneath it, or null if none of the three is powder snow.
     */
    private static BlockPos powderedSnowBelow(ServerLevel level, Boat boat) {
        // Start just below the hull and scan up to two blocks down for powder snow.
        BlockPos center = BlockPos.m_274561_(boat.m_20185_(), boat.m_20191_().f_82289_ - 0.08D, boat.m_20189_());
        for (int down = 0; down <= 2; down++) {
            BlockPos pos = center.m_6625_(down);
            if (level.m_8055_(pos).m_60713_(Blocks.f_152499_)) return pos;
        }
        return null;
    }

    /**
     * Samples a 3 by 3 grid of columns across the hull, with insets of 34 percent of the hull
     * width and at least 0.12, over Y from 0.35 below the bottom to 0.35 above the top. A hull 1.0
     * wide is sampled at its centre and 0.34 to either side.
     */
    private static double lavaSurface(ServerLevel level, Boat boat) {
        AABB hull = boat.m_20191_();
        double insetX = Math.max(0.12D, hull.m_82362_() * 0.34D);
        double insetZ = Math.max(0.12D, hull.m_82385_() * 0.34D);
        double highest = hull.f_82289_;
        int minY = Mth.m_14107_(hull.f_82289_ - 0.35D), maxY = Mth.m_14107_(hull.f_82292_ + 0.35D);
        double[] xs = { boat.m_20185_(), boat.m_20185_() - insetX, boat.m_20185_() + insetX };
        double[] zs = { boat.m_20189_(), boat.m_20189_() - insetZ, boat.m_20189_() + insetZ };
        for (double x : xs) for (double z : zs) for (int y = minY; y <= maxY; y++) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            FluidState fluid = level.m_6425_(pos);
            // Keep the highest lava surface found among the sample points.
            if (fluid.m_205070_(FluidTags.f_13132_)) highest = Math.max(highest, pos.m_123342_() + fluid.m_76155_(level, pos));
        }
        return highest;
    }

    /**
     * Iron serpent grants the companion levels at three times its own, as leviathan does for
     * boats. Deadrail overrides every boost and the steering, switchback then works on the result,
     * and the motion is written before the side effects.
     */
    private static void tickMinecart(ServerLevel level, AbstractMinecart cart, Map<Enchantment, Integer> enchants) {
        int serpent = level(enchants, ModEnchantments.IRON_SERPENT);
        int overclock = Config.isEnabled(ModEnchantments.OVERCLOCK_CART.get())
                ? Math.max(level(enchants, ModEnchantments.OVERCLOCK_CART), serpent * 3) : 0;
        int momentum = Config.isEnabled(ModEnchantments.MOMENTUM_CART.get())
                ? Math.max(level(enchants, ModEnchantments.MOMENTUM_CART), serpent * 3) : 0;
        int railguard = Config.isEnabled(ModEnchantments.RAILGUARD.get())
                ? Math.max(level(enchants, ModEnchantments.RAILGUARD), serpent * 3) : 0;
        int cowcatcher = Config.isEnabled(ModEnchantments.COWCATCHER.get())
                ? Math.max(level(enchants, ModEnchantments.COWCATCHER), serpent * 3) : 0;

        Vec3 motion = cart.m_20184_(); CompoundTag data = cart.getPersistentData();
        // onRail looks only at the cart's own block, while powerRail also accepts the block below.
        BlockState rail = level.m_8055_(cart.m_20183_()); boolean onRail = rail.m_60734_() instanceof BaseRailBlock;
        // Deadrail stops the cart dead on a rail of the checked type that has the powered property
        // and is currently off.
        if (level(enchants, ModEnchantments.DEADRAIL) > 0 && rail.m_60713_(Blocks.f_50285_)
                && rail.m_61138_(PoweredRailBlock.f_55215_) && !rail.m_61143_(PoweredRailBlock.f_55215_)) {
            motion = Vec3.f_82478_;
        } else {
            // The boosts compound: momentum 2 gives factor 1.0036 with cap 0.57, then overclock 2
            // adds factor 1.006 with cap 0.70.
            if (momentum > 0 && onRail) motion = accelerate(motion, 1.0D + momentum * 0.0018D, 0.45D + momentum * 0.06D);
            if (overclock > 0 && onRail) motion = accelerate(motion, 1.0D + overclock * 0.003D, 0.52D + overclock * 0.09D);
            if (level(enchants, ModEnchantments.RUNAWAY) > 0 && onRail)
                motion = accelerate(motion, 1.006D, 0.82D);
            Entity rider = cart.m_146895_();
            if ((level(enchants, ModEnchantments.CONDUCTOR) > 0 || serpent > 0) && rider instanceof Player) {
                Vec3 look = rider.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
                // Nudge the cart slightly toward where the rider looks.
                motion = motion.m_82520_(look.f_82479_ * 0.012D, 0.0D, look.f_82481_ * 0.012D);
            }
        }
        double oldX = data.m_128459_(LAST_MOTION_X), oldZ = data.m_128459_(LAST_MOTION_Z);
        // A cart that has nearly stopped on a rail after real movement reverses at 80 percent of
        // its stored heading; a stored (0.1, 0) becomes (-0.08, 0).
        if (level(enchants, ModEnchantments.SWITCHBACK) > 0 && onRail && motion.m_165925_() < 0.0003D
                && oldX * oldX + oldZ * oldZ > 0.004D) motion = new Vec3(-oldX * 0.80D, motion.f_82480_, -oldZ * 0.80D);
        // Storing after the switchback step means the reversed heading is remembered, so a later
        // stop flips the cart back again.
        if (motion.m_165925_() > 0.001D) { data.m_128347_(LAST_MOTION_X, motion.f_82479_); data.m_128347_(LAST_MOTION_Z, motion.f_82481_); }
        cart.m_20256_(motion);

        // Railguard repairs part of the cart's damage every tick.
        if (railguard > 0) cart.m_38109_(Math.max(0.0F, cart.m_38169_() - 0.075F * railguard));
        // Cowcatcher 1 deals 2.0 damage with a launch of 1.5.
        if (cowcatcher > 0) ram(level, cart, cart.m_146895_(), cowcatcher, 1.25F + cowcatcher * 0.75F, 1.1D + cowcatcher * 0.4D);
        // The coupling rank is the larger of coupling and three times iron serpent.
        if (level(enchants, ModEnchantments.COUPLING) > 0 || serpent > 0)
            couple(level, cart, Math.max(level(enchants, ModEnchantments.COUPLING), serpent * 3));
        int freight = level(enchants, ModEnchantments.FREIGHT);
        // Hopper carts run extra item pickup passes.
        if (freight > 0 && cart instanceof MinecartHopper hopper && level.m_46467_() % Math.max(1, 4 - freight) == 0L)
            for (int i = 0; i < freight; i++) hopper.m_38592_();
        int smokestack = Config.isEnabled(ModEnchantments.SMOKESTACK.get())
                ? Math.max(level(enchants, ModEnchantments.SMOKESTACK), serpent * 3) : 0;
        if (smokestack > 0 && cart instanceof MinecartFurnace furnace) {
            MinecartFurnaceAccessor fuel = (MinecartFurnaceAccessor)furnace;
            // Fuel gains one unit every 4, 3 or 2 ticks for levels 1, 2 and 3 or higher, but only
            // while the furnace still has fuel.
            int interval = smokestack == 1 ? 4 : smokestack == 2 ? 3 : 2;
            if (fuel.enchantaporeum$getFuel() > 0 && level.m_46467_() % interval == 0L)
                fuel.enchantaporeum$setFuel(fuel.enchantaporeum$getFuel() + 1);
            // Both furnace fields are multiplied by 1 plus 0.025 per level on every tick, e.g. by
            // 1.05 at level 2.
            furnace.f_38545_ *= 1.0D + smokestack * 0.025D;
            furnace.f_38546_ *= 1.0D + smokestack * 0.025D;
        }

        int liveRail = level(enchants, ModEnchantments.LIVE_RAIL);
        // powerRail releases the previous rail itself; otherwise restoreRail releases whatever
        // rail this cart had forced on.
        if (liveRail > 0 || serpent > 0) powerRail(level, cart); else restoreRail(level, cart);
        if (level(enchants, ModEnchantments.TUNNEL_VISION) > 0 || serpent > 0) movingLight(level, cart, 13);
        else removeMovingLight(level, cart);
        if (serpent > 0 && level.m_46467_() % 2L == 0L) {
            level.m_8767_(ParticleTypes.f_123755_, cart.m_20185_(), cart.m_20186_() + 0.8D,
                    cart.m_20189_(), 1, 0.05D, 0.10D, 0.05D, 0.010D);
            level.m_8767_(ParticleTypes.f_175830_, cart.m_20185_(), cart.m_20186_() + 0.1D,
                    cart.m_20189_(), 3, 0.45D, 0.05D, 0.45D, 0.08D);
        }
    }

    /**
     * Scales only the horizontal components and never slows the vehicle. Motion at or below
     * 0.0001, or already at the cap, is returned unchanged. Speed 0.30 with factor 1.01 and cap
     * 0.36 becomes 0.303, while 0.359 is clipped to exactly 0.36.
     */
    private static Vec3 accelerate(Vec3 motion, double factor, double cap) {
        double speed = motion.m_165924_();
        if (speed <= 0.0001D || speed >= cap) return motion;
        double target = Math.min(cap, speed * factor), scale = target / speed;
        return new Vec3(motion.f_82479_ * scale, motion.f_82480_, motion.f_82481_ * scale);
    }

    /**
     * Hits at most one living entity per call, then arms a 30-tick cooldown; the driver and every
     * passenger are excluded.
     */
    private static void ram(ServerLevel level, Entity vehicle, Entity driver, int rank, float damage, double launch) {
        CompoundTag data = vehicle.getPersistentData(); long now = level.m_46467_();
        if (now < data.m_128454_(RAM_COOLDOWN)) return;
        // Fall back to the remembered motion when the vehicle is currently too slow.
        Vec3 impactMotion = vehicle.m_20184_().m_82542_(1.0D, 0.0D, 1.0D);
        if (impactMotion.m_165924_() < 0.18D) {
            impactMotion = new Vec3(data.m_128459_(LAST_MOTION_X), 0.0D, data.m_128459_(LAST_MOTION_Z));
        }
        // Even with the stored heading, a vehicle under 0.18 horizontal speed does not ram.
        if (impactMotion.m_165924_() < 0.18D) return;
        Vec3 forward = impactMotion.m_82541_();
        // The box is grown 1.15 in the travel direction and then by 0.55, 0.30 and 0.55, so
        // targets just ahead are caught.
        AABB hitbox = vehicle.m_20191_().m_82369_(forward.m_82490_(1.15D)).m_82377_(0.55D, 0.30D, 0.55D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, hitbox,
                living -> living != driver && !vehicle.m_20197_().contains(living))) {
            // A player driver is credited with the damage; otherwise the other damage source from
            // the level is used.
            target.m_6469_(driver instanceof Player player ? level.m_269111_().m_269075_(player) : level.m_269111_().m_269264_(), damage);
            target.m_5997_(forward.f_82479_ * launch, 0.22D + rank * 0.08D, forward.f_82481_ * launch);
            data.m_128356_(RAM_COOLDOWN, now + 30L);
            level.m_5594_(null, vehicle.m_20183_(), SoundEvents.f_12057_, SoundSource.NEUTRAL, 0.65F, 0.85F + rank * 0.08F);
            level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 0.7D, target.m_20189_(), 10, 0.35D, 0.35D, 0.35D, 0.08D);
            return;
        }
    }

    /**
     * A boat that is itself a live follower does nothing here, because its leader's tick moves it.
     * A stale parent tag is cleared so the boat can lead. The rank is clamped to 1 to 3 followers.
     */
    private static void coupleBoats(ServerLevel level, Boat root, int rank) {
        CompoundTag rootData = root.getPersistentData();
        if (rootData.m_128403_(BOAT_COUPLING_PARENT)) {
            Entity parent = level.m_8791_(rootData.m_128342_(BOAT_COUPLING_PARENT));
            if (parent instanceof Boat && parent.m_6084_()) return;
            rootData.m_128473_(BOAT_COUPLING_PARENT);
        }
        int maxFollowers = Mth.m_14045_(rank, 1, 3);
        Boat leader = root; List<UUID> chain = new ArrayList<>(); chain.add(root.m_20148_());
        for (int index = 0; index < maxFollowers; index++) {
            Boat follower = coupledFollower(level, leader, chain);
            // New boats are attached only when the root has a driver; existing followers are kept
            // either way.
            if (follower == null && root.m_146895_() != null) follower = attachNearbyBoat(level, leader, chain);
            if (follower == null) break;
            // A follower carrying passengers is detached and ends the chain.
            if (!follower.m_20197_().isEmpty()) {
                follower.getPersistentData().m_128473_(BOAT_COUPLING_PARENT);
                break;
            }
            holdBoatCoupling(level, leader, follower, rank, index == 0);
            chain.add(follower.m_20148_()); leader = follower;
        }
    }

    private static Boat coupledFollower(ServerLevel level, Boat leader, List<UUID> chain) {
        UUID leaderId = leader.m_20148_();
        // Finds, within 12 of the leader, the nearest boat whose parent tag names this leader and
        // that is not already in the chain.
        return level.m_6443_(Boat.class, leader.m_20191_().m_82400_(12.0D), candidate -> {
            CompoundTag data = candidate.getPersistentData();
            return candidate != leader && !chain.contains(candidate.m_20148_())
                    && data.m_128403_(BOAT_COUPLING_PARENT)
                    && data.m_128342_(BOAT_COUPLING_PARENT).equals(leaderId);
        }).stream().min((a, b) -> Double.compare(a.m_20280_(leader), b.m_20280_(leader))).orElse(null);
    }

    private static Boat attachNearbyBoat(ServerLevel level, Boat leader, List<UUID> chain) {
        // Candidates within 4.25 must be empty and not in the chain. A candidate's stale parent
        // tag is cleared inside the filter, while one with a live parent is skipped.
        Boat candidate = level.m_6443_(Boat.class, leader.m_20191_().m_82400_(4.25D), boat -> {
            if (boat == leader || chain.contains(boat.m_20148_()) || !boat.m_20197_().isEmpty()) return false;
            CompoundTag data = boat.getPersistentData();
            if (data.m_128403_(BOAT_COUPLING_PARENT)) {
                Entity oldParent = level.m_8791_(data.m_128342_(BOAT_COUPLING_PARENT));
                if (oldParent instanceof Boat && oldParent.m_6084_()) return false;
                data.m_128473_(BOAT_COUPLING_PARENT);
            }
            return true;
        }).stream().min((a, b) -> Double.compare(a.m_20280_(leader), b.m_20280_(leader))).orElse(null);
        if (candidate == null) return null;
        // The nearest candidate gets the leader's UUID as its parent, which is what
        // coupledFollower looks for on later ticks.
        candidate.getPersistentData().m_128362_(BOAT_COUPLING_PARENT, leader.m_20148_());
        candidate.f_19812_ = true;
        level.m_5594_(null, candidate.m_20183_(), SoundEvents.f_12011_, SoundSource.NEUTRAL, 0.45F, 1.25F);
        level.m_8767_(ParticleTypes.f_123809_, (leader.m_20185_() + candidate.m_20185_()) * 0.5D,
                (leader.m_20186_() + candidate.m_20186_()) * 0.5D + 0.35D,
                (leader.m_20189_() + candidate.m_20189_()) * 0.5D, 8, 0.30D, 0.12D, 0.30D, 0.03D);
        return candidate;
    }

    private static void holdBoatCoupling(ServerLevel level, Boat leader, Boat follower, int rank, boolean firstTrailer) {
        Vec3 leaderMotion = leader.m_20184_();
        double yaw = Math.toRadians(leader.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        // Each follower trails behind its leader; the first trailer sits slightly closer.
        double spacing = firstTrailer ? 1.48D : 1.56D;
        Vec3 target = new Vec3(leader.m_20185_() - forward.f_82479_ * spacing, leader.m_20186_(),
                leader.m_20189_() - forward.f_82481_ * spacing);
        Vec3 error = target.m_82546_(follower.m_20182_());
        double distance = error.m_82553_();
        // Too far from its spot: dissolve the link.
        if (distance > 12.0D) { follower.getPersistentData().m_128473_(BOAT_COUPLING_PARENT); return; }
        // Pull a lagging follower part of the way back toward its spot.
        if (distance > 4.75D) {
            Vec3 rescue = error.m_82541_().m_82490_(Math.min(1.55D, distance - 3.25D));
            follower.m_6034_(follower.m_20185_() + rescue.f_82479_,
                    follower.m_20186_() + Mth.m_14008_(rescue.f_82480_, -0.72D, 0.72D),
                    follower.m_20189_() + rescue.f_82481_);
            error = target.m_82546_(follower.m_20182_()); distance = error.m_82553_();
        }
        // Spring toward the target spot, with a per-rank cap on the pull.
        double spring = 0.115D + 0.022D * rank;
        Vec3 correction = distance > 0.001D
                ? error.m_82541_().m_82490_(Math.min(0.36D + rank * 0.04D, distance * spring)) : Vec3.f_82478_;
        // Blend the leader's motion with the follower's own.
        Vec3 inherited = leaderMotion.m_82490_(firstTrailer ? 0.78D : 0.73D);
        Vec3 own = follower.m_20184_().m_82490_(firstTrailer ? 0.22D : 0.27D);
        Vec3 next = own.m_82549_(inherited).m_82549_(correction);
        // Vertical motion is clamped to plus or minus 0.38 so the pull cannot launch the follower.
        next = new Vec3(next.f_82479_, Mth.m_14008_(next.f_82480_, -0.38D, 0.38D), next.f_82481_);
        follower.m_20256_(next); follower.f_19812_ = true; follower.f_19789_ = 0.0F;
        Vec3 heading = leader.m_20182_().m_82546_(follower.m_20182_());
        if (heading.m_165925_() > 0.001D) {
            // The constant converts radians to degrees, and each tick turns the follower at most
            // 16 degrees toward its leader.
            float desiredYaw = (float)(Mth.m_14136_(-heading.f_82479_, heading.f_82481_) * 57.2957763671875D);
            float turn = Mth.m_14177_(desiredYaw - follower.m_146908_());
            follower.m_146922_(follower.m_146908_() + Mth.m_14036_(turn, -16.0F, 16.0F));
        }
        if (level.m_46467_() % 6L == 0L) {
            Vec3 midpoint = leader.m_20182_().m_82549_(follower.m_20182_()).m_82490_(0.5D);
            level.m_8767_(ParticleTypes.f_123809_, midpoint.f_82479_, midpoint.f_82480_ + 0.35D,
                    midpoint.f_82481_, 1, 0.08D, 0.05D, 0.08D, 0.010D);
        }
    }

    /**
     * Works only with a rider. It walks up to rank plus 1 carts, each the nearest within 3.2 of
     * the previous one not yet in the chain. No coupling tag is needed, so any nearby cart can be
     * pulled.
     */
    private static void couple(ServerLevel level, AbstractMinecart cart, int rank) {
        if (cart.m_146895_() == null) return;
        AbstractMinecart leader = cart;
        List<AbstractMinecart> chain = new ArrayList<>(); chain.add(cart);
        for (int linked = 0; linked < rank + 1; linked++) {
            AbstractMinecart current = leader;
            AbstractMinecart next = level.m_6443_(AbstractMinecart.class, current.m_20191_().m_82400_(3.2D),
                    candidate -> candidate != current && !chain.contains(candidate)).stream()
                    .min((a, b) -> Double.compare(a.m_20280_(current), b.m_20280_(current))).orElse(null);
            if (next == null) break;
            Vec3 delta = current.m_20182_().m_82546_(next.m_20182_());
            double distance = delta.m_165924_();
            // Carts within 1.35 are left alone. Beyond that, the next cart keeps 72 percent of its
            // own motion, gains 22 percent of the current cart's motion, and is pulled by
            // min(0.09, (d - 1.35) × 0.08), e.g. 0.08 at d = 2.35.
            if (distance > 1.35D && distance > 0.001D)
                next.m_20256_(next.m_20184_().m_82490_(0.72D)
                        .m_82549_(delta.m_82541_().m_82490_(Math.min(0.09D, (distance - 1.35D) * 0.08D)))
                        .m_82549_(current.m_20184_().m_82490_(0.22D)));
            chain.add(next); leader = next;
        }
    }

    /**
     * Releasing the previous rail first means only the rail under the cart is held on. Only rails
     * of the checked type that have the powered property are switched on, with flag 2, and the
     * cart is then pushed along its heading.
     */
    private static void powerRail(ServerLevel level, AbstractMinecart cart) {
        restoreRail(level, cart); BlockPos pos = railPosition(level, cart); if (pos == null) return;
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(Blocks.f_50030_) || !state.m_61138_(PoweredRailBlock.f_55215_)) return;
        if (!state.m_61143_(PoweredRailBlock.f_55215_)) {
            level.m_7731_(pos, state.m_61124_(PoweredRailBlock.f_55215_, true), 2);
            level.m_8767_(ParticleTypes.f_175830_, cart.m_20185_(), pos.m_123342_() + 0.18D,
                    cart.m_20189_(), 3, 0.32D, 0.03D, 0.32D, 0.04D);
        }
        cart.getPersistentData().m_128356_(LIVE_RAIL_POS, pos.m_121878_());

        Vec3 motion = cart.m_20184_();
        Vec3 horizontal = motion.m_82542_(1.0D, 0.0D, 1.0D);
        if (horizontal.m_165925_() < 0.0004D) {
            horizontal = new Vec3(cart.getPersistentData().m_128459_(LAST_MOTION_X), 0.0D,
                    cart.getPersistentData().m_128459_(LAST_MOTION_Z));
        }
        // Without a usable heading, fall back to the rider's look, then to the cart's yaw.
        if (horizontal.m_165925_() < 0.0004D && cart.m_146895_() != null) {
            horizontal = cart.m_146895_().m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        }
        if (horizontal.m_165925_() < 0.0004D) {
            double yaw = Math.toRadians(cart.m_146908_());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        // A stopped cart starts at 0.10 and leaves at 0.145, while one at 0.52 is capped at 0.55;
        // vertical motion is kept.
        double speed = Math.max(0.10D, motion.m_165924_());
        // Add a small boost per tick, capped at 0.55 blocks per tick.
        double poweredSpeed = Math.min(0.55D, speed + 0.045D);
        Vec3 direction = horizontal.m_82541_();
        cart.m_20334_(direction.f_82479_ * poweredSpeed, motion.f_82480_, direction.f_82481_ * poweredSpeed);
        cart.f_19812_ = true;
    }

    /**
     * Keeps the tag while the cart is still on the same rail. Otherwise the old rail is switched
     * off if it is still on and its position query returns false, and the tag is cleared either
     * way.
     */
    private static void restoreRail(ServerLevel level, AbstractMinecart cart) {
        CompoundTag data = cart.getPersistentData(); if (!data.m_128441_(LIVE_RAIL_POS)) return;
        BlockPos old = BlockPos.m_122022_(data.m_128454_(LIVE_RAIL_POS)), current = railPosition(level, cart);
        if (old.equals(current)) return;
        BlockState state = level.m_8055_(old);
        if (state.m_60713_(Blocks.f_50030_) && state.m_61138_(PoweredRailBlock.f_55215_)
                && state.m_61143_(PoweredRailBlock.f_55215_) && !level.m_276867_(old))
            level.m_7731_(old, state.m_61124_(PoweredRailBlock.f_55215_, false), 2);
        data.m_128473_(LIVE_RAIL_POS);
    }

    /**
     * Looks at the cart's own block, then the one below, and returns null when neither is a rail.
     */
    private static BlockPos railPosition(ServerLevel level, AbstractMinecart cart) {
        BlockPos at = cart.m_20183_(); if (level.m_8055_(at).m_60734_() instanceof BaseRailBlock) return at;
        BlockPos below = at.m_7495_(); return level.m_8055_(below).m_60734_() instanceof BaseRailBlock ? below : null;
    }

    /**
     * Keeps one light block in the space above the vehicle. A light already in place is left
     * untouched, and a moved vehicle removes its old light before placing the new one.
     */
    private static void movingLight(ServerLevel level, Entity vehicle, int brightness) {
        CompoundTag data = vehicle.getPersistentData(); BlockPos desired = vehicle.m_20183_().m_7494_();
        if (data.m_128441_(LIGHT_POS)) {
            BlockPos old = BlockPos.m_122022_(data.m_128454_(LIGHT_POS));
            if (old.equals(desired) && level.m_8055_(old).m_60713_(Blocks.f_152480_)) return;
            if (level.m_8055_(old).m_60713_(Blocks.f_152480_)) level.m_7471_(old, false);
            data.m_128473_(LIGHT_POS);
        }
        // When the target fails the state check no light is placed, and the tag stays cleared
        // until a later tick succeeds.
        if (!level.m_8055_(desired).m_60795_()) return;
        level.m_46597_(desired, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, brightness));
        data.m_128356_(LIGHT_POS, desired.m_121878_());
    }

    /**
     * The stored position is cleared only after checking it still holds a light block, so a block
     * placed over it since then is left alone.
     */
    private static void removeMovingLight(ServerLevel level, Entity vehicle) {
        CompoundTag data = vehicle.getPersistentData(); if (!data.m_128441_(LIGHT_POS)) return;
        BlockPos pos = BlockPos.m_122022_(data.m_128454_(LIGHT_POS));
        if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) level.m_7471_(pos, false);
        data.m_128473_(LIGHT_POS);
    }

    /**
     * Runs when a player riding a boat attacks. With rank at least 1 and the boat's own 50-tick
     * cooldown passed, every nearby living entity is pushed sideways, away from the player's line
     * of sight. This path does not apply leviathan's Config check.
     */
    @SubscribeEvent
    public static void broadside(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_20202_() instanceof Boat boat)) return;
        ServerLevel level = player.m_284548_();
        Map<Enchantment, Integer> enchants = levels(boat);
        int rank = Math.max(level(enchants, ModEnchantments.BROADSIDE),
                level(enchants, ModEnchantments.LEVIATHAN) * 3);
        if (rank <= 0 || level.m_46467_() < boat.getPersistentData().m_128454_("BroadsideCooldown")) return;
        boat.getPersistentData().m_128356_("BroadsideCooldown", level.m_46467_() + 50L);
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // The radius is 2.5 plus the rank; the player and any entity for which the boat's check on
        // that line is true are skipped.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, boat.m_20191_().m_82400_(2.5D + rank),
                living -> living != player && !boat.m_20363_(living))) {
            // The sign of the offset dotted with the side vector picks the side. An entity exactly
            // on the line gets sign 0 and only the 0.18 upward push; at rank 1 others are pushed
            // 0.75 horizontally.
            double sign = Math.signum(target.m_20182_().m_82546_(boat.m_20182_()).m_82526_(side));
            target.m_5997_(side.f_82479_ * sign * (0.55D + rank * 0.20D), 0.18D,
                    side.f_82481_ * sign * (0.55D + rank * 0.20D));
        }
        level.m_8767_(ParticleTypes.f_123796_, boat.m_20185_(), boat.m_20186_() + 0.35D,
                boat.m_20189_(), 18 + rank * 4, 1.2D + rank * 0.3D, 0.15D, 1.2D + rank * 0.3D, 0.08D);
        level.m_5594_(null, boat.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 0.75F);
    }

    private static boolean isVehicleEnchantment(Enchantment enchantment) { return enchantment instanceof VehicleEnchantment; }

    /**
     * Used outside this class. It reads the stored stack through EnchantmentLevels and returns 0
     * when the vehicle has no tag; unlike level(), it applies no Config check.
     */
    public static int enchantmentLevel(Entity entity, RegistryObject<Enchantment> enchantment) {
        if (!entity.getPersistentData().m_128441_(VEHICLE_ITEM)) return 0;
        ItemStack source = ItemStack.m_41712_(entity.getPersistentData().m_128469_(VEHICLE_ITEM));
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment.get(), source);
    }
}
