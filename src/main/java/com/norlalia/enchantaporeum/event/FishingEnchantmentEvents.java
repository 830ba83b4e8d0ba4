/*
 * Applies custom fishing-rod and boat enchantment effects at each stage of fishing: the cast, the
 * wait on the water, the reel-in and the catch. When a hook joins the world, its persistent data
 * gets the cast time and position, and its launch velocity may be scaled. Each player tick
 * shortens the hook's lure and bite timers, shows approach cues and resets the cast baseline if
 * the bobber drifts. A catch rolls extra drops, encounters, crates and hazards. FAST_REELS and
 * SAFE_TNT carry work from the catch into later item-join and server-tick events.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.mixin.FishingHookAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishingEnchantmentEvents {
    /**
     * Keys in the hook's persistent data. They hold the tick and X/Z position of the cast.
     * fishingTicks moves this baseline when the bobber drifts, and modifyCatch reads CAST_AT to
     * measure the wait for Patient Line.
     */
    private static final String CAST_AT = "enchantaporeum:fishing_cast_at";
    private static final String CAST_X = "enchantaporeum:fishing_cast_x";
    private static final String CAST_Z = "enchantaporeum:fishing_cast_z";
    /**
     * One-shot flags on the hook. SURELINE_USED is never cleared here, so Sureline fires once per
     * hook. The Big Bobber and eye-approach flags are cleared between bites, so they can fire
     * again on each bite.
     */
    private static final String SURELINE_USED = "enchantaporeum:sureline_used";
    private static final String BIG_BOBBER_BITE_EXTENDED = "enchantaporeum:big_bobber_bite_extended";
    private static final String EYE_APPROACH_DINGED = "enchantaporeum:anglers_eye_approach_dinged";
    /**
     * Keys on a mob spawned as a fishing encounter: its rank, its owner's UUID and its medium.
     * encounterDrops reads the rank and medium to pick a reward table.
     */
    private static final String ENCOUNTER = "enchantaporeum:fishing_encounter";
    private static final String ENCOUNTER_OWNER = "enchantaporeum:fishing_encounter_owner";
    private static final String ENCOUNTER_MEDIUM = "enchantaporeum:fishing_encounter_medium";
    /**
     * Medium values stored under ENCOUNTER_MEDIUM. encounterDrops treats a blank medium as water,
     * and any value not listed here falls to the water table through the switch default.
     */
    private static final String MEDIUM_WATER = "water";
    private static final String MEDIUM_NETHER = "nether";
    private static final String MEDIUM_END = "end";
    private static final String MEDIUM_SNOW = "snow";
    /**
     * Keys on TNT spawned by a dangerous catch. Their presence marks the TNT for custom
     * detonation, and SAFE_TNT_AT holds the tick at which it goes off.
     */
    private static final String SAFE_TNT_OWNER = "enchantaporeum:safe_fishing_tnt_owner";
    private static final String SAFE_TNT_AT = "enchantaporeum:safe_fishing_tnt_at";
    /**
     * School centre and expiry tick, kept in the player's persistent data so the school lasts
     * across casts until it expires or a new school replaces it.
     */
    private static final String SCHOOL_X = "enchantaporeum:school_x";
    private static final String SCHOOL_Y = "enchantaporeum:school_y";
    private static final String SCHOOL_Z = "enchantaporeum:school_z";
    private static final String SCHOOL_EXPIRES = "enchantaporeum:school_expires";
    /**
     * Position, tick and length of the player's last A Bigger Fish catch. updateBiggerFish reads
     * them to decide whether the next catch continues the chain.
     */
    private static final String BIG_X = "enchantaporeum:bigger_fish_x";
    private static final String BIG_Y = "enchantaporeum:bigger_fish_y";
    private static final String BIG_Z = "enchantaporeum:bigger_fish_z";
    private static final String BIG_AT = "enchantaporeum:bigger_fish_at";
    private static final String BIG_STREAK = "enchantaporeum:bigger_fish_streak";
    /**
     * Keyed by player UUID, so a newer catch replaces the player's older entry. Expired entries
     * are removed only when some item entity joins a level and fastReelDrops walks the map.
     */
    private static final Map<UUID, FastReelContext> FAST_REELS = new HashMap<>();
    /**
     * Keyed by the TNT's UUID. The spawners and rememberCast may both put the same TNT, and the
     * second put simply overwrites the first with equal values.
     */
    private static final Map<UUID, SafeTntContext> SAFE_TNT = new HashMap<>();

    /**
     * origin is the catch position, expires is the last tick the entry applies, and level is the
     * Swift Reel level that sets the pull speed.
     */
    private record FastReelContext(UUID player, Vec3 origin, long expires, int level) {}

    /**
     * Holds the entity itself, so the tick handler can read its position and alive state without
     * looking it up again.
     */
    private record SafeTntContext(PrimedTnt tnt, UUID owner, long detonateAt) {}

    private FishingEnchantmentEvents() {}

    /**
     * Runs for every entity joining a non-client level and handles two cases. A marked safe TNT is
     * registered for custom detonation. A player's fishing hook gets its cast baseline recorded
     * and, with Longcast, a faster launch.
     */
    @SubscribeEvent
    public static void rememberCast(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        // The persistent-data marker lets a safe TNT be registered whenever it joins a level, not
        // only when a spawner puts it, so detonation does not depend on the spawner's own map
        // entry.
        if (event.getEntity() instanceof PrimedTnt tnt && tnt.getPersistentData().m_128403_(SAFE_TNT_OWNER)) {
            // Long fuse: the detonation itself is handled by detonateSafeFishingTnt
            tnt.m_32085_(2000);
            SAFE_TNT.put(tnt.m_20148_(), new SafeTntContext(tnt, tnt.getPersistentData().m_128342_(SAFE_TNT_OWNER), tnt.getPersistentData().m_128454_(SAFE_TNT_AT)));
            return;
        }
        // Hooks with no server-player owner keep no cast data. Patience and drift checks then read
        // missing keys for those hooks.
        if (!(event.getEntity() instanceof FishingHook hook) || !(hook.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack rod = fishingRod(player);
        if (rod.m_41619_()) {
            return;
        }
        // This baseline is what fishingTicks compares against for drift, and what modifyCatch
        // subtracts from the current tick for the Patient Line wait.
        CompoundTag data = hook.getPersistentData();
        data.m_128356_(CAST_AT, player.m_284548_().m_46467_());
        data.m_128347_(CAST_X, hook.m_20185_());
        data.m_128347_(CAST_Z, hook.m_20189_());

        // Trawler only adds when Longcast is present. With Longcast 2 and Trawler 1, the factor is
        // 1 + 0.32 + 0.035 = 1.355 times the launch velocity.
        int longcast = rodLevel(rod, ModEnchantments.LONGCAST.get());
        if (longcast > 0) {
            int trawler = boatLevel(player, ModEnchantments.TRAWLER.get());
            double factor = 1.0D + longcast * 0.16D + trawler * 0.035D;
            hook.m_20256_(hook.m_20184_().m_82490_(factor));
            hook.f_19812_ = true;
        }
    }

    /**
     * Gives Swift Reel its effect: item entities appearing within three ticks of a catch, near the
     * catch spot, are flung toward the player who caught them.
     */
    @SubscribeEvent
    public static void fastReelDrops(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ItemEntity item) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Each joining item checks every active context, so if two catches overlap, the last
        // matching context in iteration order sets the item's velocity.
        Iterator<FastReelContext> iterator = FAST_REELS.values().iterator();
        while (iterator.hasNext()) {
            FastReelContext context = iterator.next();
            // Expiry is catch tick + 3, so a context affects items that join up to three ticks
            // after the catch. Later joins delete it.
            if (level.m_46467_() > context.expires()) {
                iterator.remove();
                continue;
            }
            // A squared distance of 12 means items within about 3.46 blocks of the catch position
            // qualify.
            if (item.m_20182_().m_82557_(context.origin()) > 12.0D) {
                continue;
            }
            // A player who has left keeps the context alive until it expires; it is just skipped
            // here.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(context.player());
            if (player == null) {
                continue;
            }
            // Aims at a point 0.85 above the player. At Swift Reel 2 the speed is 0.42 + 0.28 =
            // 0.70 along the pull direction, plus 0.08 upward. The length check avoids setting a
            // velocity when the item already sits at the aim point.
            Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.85D, 0.0D).m_82546_(item.m_20182_());
            if (pull.m_82556_() > 0.001D) {
                item.m_20256_(pull.m_82541_().m_82490_(0.42D + context.level() * 0.14D).m_82520_(0.0D, 0.08D, 0.0D));
            }
            item.m_32010_(0);
        }
    }

    /**
     * Barbed deals bonus damage once per hook, on the first living entity it strikes. HIGH
     * priority runs it ahead of normal-priority listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void barbedImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof FishingHook hook) || !(hook.m_9236_() instanceof ServerLevel level) || !(hook.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }
        ItemStack rod = fishingRod(player);
        int barbed = rodLevel(rod, ModEnchantments.BARBED.get());
        if (barbed <= 0) {
            return;
        }
        // The flag lives on the hook, so a hook that hits several entities, or the same one twice,
        // deals Barbed damage only for the first hit.
        String tag = "enchantaporeum:barbed_impact";
        if (hook.getPersistentData().m_128471_(tag)) {
            return;
        }
        hook.getPersistentData().m_128379_(tag, true);
        target.f_19802_ = 0;
        // Damage is 0.5 + 0.5 per level, so Barbed 3 deals 2.0. The particle count grows by one
        // per level from a base of 5.
        target.m_6469_(level.m_269111_().m_269075_(player), 0.5F + barbed * 0.5F);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 5 + barbed, 0.2D, 0.25D, 0.2D, 0.06D);
    }

    /**
     * Replaces the vanilla right-click reel with custom behaviour. The legendary handler goes
     * first. Gone Fishing yanks a hooked living entity toward the player. Hookshot pulls the
     * player toward a hook resting against a block. Each custom path ends through
     * finishCustomReel, which cancels the vanilla reel.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void activeReels(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !FishingCompat.isFishingRod(event.getItemStack())) {
            return;
        }
        FishingHook hook = player.f_36083_;
        if (hook == null || !hook.m_6084_()) {
            return;
        }
        ItemStack rod = event.getItemStack();
        FishingHookAccessor legendaryAccess = (FishingHookAccessor) hook;
        // The fourth-last argument says whether the hook currently has a positive nibble. A true
        // return means the legendary system consumed the click, and nothing below runs.
        if (LegendaryFishingEvents.handleReel(player, rod, hook, event, legendaryAccess.enchantaporeum$getNibble() > 0, false)) {
            return;
        }

        Entity hooked = hook.m_37170_();
        int gone = rodLevel(rod, ModEnchantments.GONE_FISHING.get());
        // Only a living hooked entity qualifies. With other hooked entities, or none, the code
        // goes on to the Hookshot checks.
        if (gone > 0 && hooked instanceof LivingEntity target) {
            int swift = rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
            int barbed = rodLevel(rod, ModEnchantments.BARBED.get());
            Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.7D, 0.0D).m_82546_(target.m_20182_());
            if (pull.m_82556_() > 0.001D) {
                // With Gone Fishing 2 and Swift Reel 1, the strength is 0.62 + 0.36 + 0.07 = 1.05
                // toward a point 0.7 above the player. Another 0.14 + 0.07 = 0.21 is added upward.
                double strength = 0.62D + gone * 0.18D + swift * 0.07D;
                Vec3 velocity = pull.m_82541_().m_82490_(strength).m_82520_(0.0D, 0.14D + gone * 0.035D, 0.0D);
                target.m_20256_(velocity);
                target.f_19864_ = true;
            }
            // Barbed here is separate from barbedImpact and deals 1 + 0.65 per level, so 2.95 at
            // level 3.
            if (barbed > 0) {
                target.f_19802_ = 0;
                target.m_6469_(player.m_269291_().m_269075_(player), 1.0F + barbed * 0.65F);
            }
            finishCustomReel(player, rod, hook, event);
            return;
        }

        // Hookshot needs an empty hook that has existed more than five of its f_19797_ steps and
        // that isBlockHook accepts. Otherwise the click returns without cancelling, and vanilla
        // reeling proceeds.
        int hookshot = rodLevel(rod, ModEnchantments.HOOKSHOT.get());
        if (hookshot <= 0 || hooked != null || hook.f_19797_ <= 5 || !isBlockHook(hook)) {
            return;
        }
        int swift = rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        // The pull runs from 0.55 above the player to a point above the hook raised 0.16 per
        // level. The vertical part is raised to at least 0.24 + 0.055 per level (0.405 at Hookshot
        // 3), so the player always gets some lift.
        Vec3 grappleTarget = hook.m_20182_().m_82520_(0.0D, 0.82D + hookshot * 0.16D, 0.0D);
        Vec3 pull = grappleTarget.m_82546_(player.m_20182_().m_82520_(0.0D, 0.55D, 0.0D));
        if (pull.m_82556_() > 0.01D) {
            double strength = 0.72D + hookshot * 0.22D + swift * 0.08D;
            Vec3 velocity = pull.m_82541_().m_82490_(strength);
            velocity = new Vec3(velocity.f_82479_, Math.max(velocity.f_82480_, 0.24D + hookshot * 0.055D), velocity.f_82481_);
            player.m_20256_(velocity);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.4D, player.m_20189_(), 8, 0.25D, 0.15D, 0.25D, 0.03D);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11939_, SoundSource.PLAYERS, 0.85F, 0.8F + hookshot * 0.08F);
        }
        // Sits outside the length check, so a player already at the grapple point still ends the
        // cast and takes rod damage.
        finishCustomReel(player, rod, hook, event);
    }

    /**
     * Runs at the end of each server player tick while that player has a live hook and holds a
     * rod. It first lets the legendary system take over, then, only when the hook's block fluid
     * has tag f_13131_, applies timer acceleration, particles, approach cues, bite extensions and
     * the drift check.
     */
    @SubscribeEvent
    public static void fishingTicks(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_36083_ == null || !player.f_36083_.m_6084_()) {
            return;
        }
        FishingHook hook = player.f_36083_;
        ItemStack rod = fishingRod(player);
        if (rod.m_41619_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (LegendaryFishingEvents.tick(player, rod, hook)) {
            return;
        }
        if (!level.m_6425_(hook.m_20183_()).m_205070_(FluidTags.f_13131_)) {
            return;
        }

        FishingHookAccessor access = (FishingHookAccessor) hook;
        int chummed = rodLevel(rod, ModEnchantments.CHUMMED.get());
        int schooling = rodLevel(rod, ModEnchantments.SCHOOLING.get());
        int eye = rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int sureline = rodLevel(rod, ModEnchantments.SURELINE.get());
        int trawler = boatLevel(player, ModEnchantments.TRAWLER.get());
        int deepLantern = boatLevel(player, ModEnchantments.DEEP_LANTERN.get());
        // The acceleration sums several sources. Example: Chummed 2, bait boost 0, Schooling 1
        // inside a school (+2), Trawler 3 (+2) and Deep Lantern (+1) give 7 ticks per tick.
        int acceleration = chummed + BaitedHookEvents.lureBoost(rod);
        if (schooling > 0 && insideSchool(player, hook.m_20182_())) {
            acceleration += 1 + schooling;
        }
        if (trawler > 0) {
            acceleration += Math.max(0, trawler - 1);
        }
        if (deepLantern > 0) {
            acceleration += 1;
        }
        // The lure timer is shortened first. Once it is at 1 or below, the hooked timer gets half
        // the acceleration, at least 1. Neither is pushed below 1, which leaves the final step to
        // the hook's own countdown.
        if (acceleration > 0) {
            if (access.enchantaporeum$getTimeUntilLured() > 1) {
                access.enchantaporeum$setTimeUntilLured(Math.max(1, access.enchantaporeum$getTimeUntilLured() - acceleration));
            } else if (access.enchantaporeum$getTimeUntilHooked() > 1) {
                access.enchantaporeum$setTimeUntilHooked(Math.max(1, access.enchantaporeum$getTimeUntilHooked() - Math.max(1, acceleration / 2)));
            }
        }

        // The particle period is max(5, 14 - 2 × Chummed): 12 ticks at level 1, 8 at level 3, and
        // 5 from level 5 up.
        if (chummed > 0 && level.m_46467_() % Math.max(5L, 14L - chummed * 2L) == 0L) {
            level.m_8767_(ParticleTypes.f_123748_, hook.m_20185_(), hook.m_20186_() + 0.05D, hook.m_20189_(), 2 + chummed, 0.22D, 0.04D, 0.22D, 0.015D);
            level.m_8767_(ParticleTypes.f_123795_, hook.m_20185_(), hook.m_20186_() - 0.08D, hook.m_20189_(), 3 + chummed, 0.28D, 0.1D, 0.28D, 0.03D);
        }
        if (deepLantern > 0 && level.m_46467_() % 16L == 0L) {
            level.m_8767_(ParticleTypes.f_175827_, hook.m_20185_(), hook.m_20186_() + 0.02D, hook.m_20189_(), 3, 0.3D, 0.06D, 0.3D, 0.01D);
        }

        // Read after the acceleration above, so the approach cues below see the shortened timer.
        int incoming = access.enchantaporeum$getTimeUntilHooked();
        int nibble = access.enchantaporeum$getNibble();
        CompoundTag approachData = hook.getPersistentData();
        int bigBobber = rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
        // Big Bobber adds 6 nibble ticks per level, once per bite. The flag is cleared only when
        // neither a bite nor an approach is under way, which rearms it for the next bite.
        if (bigBobber > 0 && nibble > 0 && !approachData.m_128471_(BIG_BOBBER_BITE_EXTENDED)) {
            nibble += 6 * bigBobber;
            access.enchantaporeum$setNibble(nibble);
            approachData.m_128379_(BIG_BOBBER_BITE_EXTENDED, true);
        } else if (nibble <= 0 && incoming <= 0) {
            approachData.m_128473_(BIG_BOBBER_BITE_EXTENDED);
        }

        // While a fish approaches, the legendary system may flag it as legendary, which changes
        // the cues below. Between approaches, the legendary approach state and the eye's ding flag
        // are both reset.
        boolean legendaryIncoming = false;
        if (incoming > 0) {
            legendaryIncoming = LegendaryFishingEvents.prepareApproach(player, rod, hook, false);
        } else if (nibble <= 0) {
            LegendaryFishingEvents.clearApproach(hook);
            approachData.m_128473_(EYE_APPROACH_DINGED);
        }

        if (eye > 0) {
            // Angler's Eye 2 gives a threshold of 68, so cues start when the fish is 68 or fewer
            // hook-timer ticks away. The sound plays once per approach, guarded by
            // EYE_APPROACH_DINGED.
            int threshold = 20 + eye * 24;
            if (incoming > 0 && incoming <= threshold) {
                if (!approachData.m_128471_(EYE_APPROACH_DINGED)) {
                    approachData.m_128379_(EYE_APPROACH_DINGED, true);
                    level.m_5594_(null, hook.m_20183_(), legendaryIncoming ? SoundEvents.f_144243_ : SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, legendaryIncoming ? 0.72F : 0.34F, legendaryIncoming ? 0.58F : 1.75F);
                    if (legendaryIncoming) {
                        level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11822_, SoundSource.PLAYERS, 0.42F, 0.72F);
                    }
                }
                // Trail particles appear every max(2, 7 - eye) ticks: every 6 ticks at level 1,
                // down to every 2 from level 5 up.
                if (level.m_46467_() % Math.max(2, 7 - eye) == 0L) {
                    // The fish angle is converted from degrees by multiplying by pi/180. The
                    // distance shrinks as the timer runs down: 40 ticks out puts the trail 4
                    // blocks from the hook, and it never gets closer than 0.25.
                    double angle = access.enchantaporeum$getFishAngle() * 0.017453292F;
                    double distance = Math.max(0.25D, incoming * 0.1D);
                    double fishX = hook.m_20185_() + Math.sin(angle) * distance;
                    double fishZ = hook.m_20189_() + Math.cos(angle) * distance;
                    double fishY = Mth.m_14107_(hook.m_20186_()) + 1.0D;
                    level.m_8767_(ParticleTypes.f_123816_, fishX, fishY, fishZ, 2, 0.055D, 0.012D, 0.055D, 0.018D);
                    if (level.m_46467_() % 6L == 0L) {
                        level.m_8767_(ParticleTypes.f_123795_, fishX, fishY - 0.1D, fishZ, 1, 0.045D, 0.025D, 0.045D, 0.012D);
                    }
                    if (legendaryIncoming) {
                        level.m_8767_(ParticleTypes.f_235898_, fishX, fishY + 0.025D, fishZ, 2 + eye, 0.1D, 0.035D, 0.1D, 0.006D);
                        level.m_8767_(ParticleTypes.f_123775_, fishX, fishY + 0.075D, fishZ, 1, 0.08D, 0.03D, 0.08D, 0.01D);
                        if (level.m_46467_() % 6L == 0L) {
                            level.m_8767_(ParticleTypes.f_123746_, fishX, fishY + 0.025D, fishZ, 1, 0.08D, 0.025D, 0.08D, 0.004D);
                        }
                    } else {
                        level.m_8767_(ParticleTypes.f_175827_, fishX, fishY + 0.025D, fishZ, 1 + eye, 0.09D, 0.025D, 0.09D, 0.006D);
                        level.m_8767_(ParticleTypes.f_123809_, fishX, fishY + 0.065D, fishZ, 1 + eye, 0.12D, 0.03D, 0.12D, 0.012D);
                    }
                }
            }

            // While a bite is active, particles mark the bobber every third tick. Legendary bites
            // use a different pair of particle types.
            if (nibble > 0 && level.m_46467_() % 3L == 0L) {
                double biteY = Mth.m_14107_(hook.m_20186_()) + 1.0D;
                if (LegendaryFishingEvents.isLegendaryApproaching(hook)) {
                    level.m_8767_(ParticleTypes.f_235898_, hook.m_20185_(), biteY + 0.05D, hook.m_20189_(), 2 + eye, 0.16D, 0.05D, 0.16D, 0.008D);
                    level.m_8767_(ParticleTypes.f_123775_, hook.m_20185_(), biteY + 0.02D, hook.m_20189_(), 1, 0.12D, 0.04D, 0.12D, 0.01D);
                } else {
                    level.m_8767_(ParticleTypes.f_175827_, hook.m_20185_(), biteY + 0.05D, hook.m_20189_(), 1 + eye, 0.18D, 0.05D, 0.18D, 0.01D);
                }
            }
        }

        // A nibble of exactly 1 is the last tick of a bite. Sureline resets it to 1 + 10 per level
        // (31 at level 3), once per hook, giving the player more time to reel.
        if (sureline > 0 && access.enchantaporeum$getNibble() == 1 && !hook.getPersistentData().m_128471_(SURELINE_USED)) {
            hook.getPersistentData().m_128379_(SURELINE_USED, true);
            access.enchantaporeum$setNibble(1 + sureline * 10);
        }

        // Restart the patience timer when the bobber has drifted more than 3 blocks
        CompoundTag data = hook.getPersistentData();
        // The squared distance is compared with 9, so drifting more than 3 blocks restarts both
        // the patience clock and the drift origin at the current spot.
        double dx = hook.m_20185_() - data.m_128459_(CAST_X);
        double dz = hook.m_20189_() - data.m_128459_(CAST_Z);
        if (dx * dx + dz * dz > 9.0D) {
            data.m_128356_(CAST_AT, level.m_46467_());
            data.m_128347_(CAST_X, hook.m_20185_());
            data.m_128347_(CAST_Z, hook.m_20189_());
        }
    }

    /**
     * Applies catch-time effects to the vanilla fishing loot. The streak is updated and a school
     * may be created. A Something's Biting roll can replace the whole catch with a mob encounter
     * and cancel the event. Otherwise a sequence of independent rolls adds, alters or, for Wrong
     * Bait, clears drops before the bait charge is spent.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void modifyCatch(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack rod = fishingRod(player);
        if (rod.m_41619_()) {
            return;
        }
        FishingHook hook = event.getHookEntity();
        Vec3 catchPos = hook.m_20182_();
        // Effective depth adds 2 per Trawler level to the measured column, so depth 5 with Trawler
        // 2 counts as 9 for the depth checks below.
        int depth = waterDepth(level, hook.m_20183_());
        int trawler = boatLevel(player, ModEnchantments.TRAWLER.get());
        int effectiveDepth = depth + trawler * 2;
        // Updated before any roll, so even a catch later turned into an encounter advances the
        // streak.
        int streak = updateBiggerFish(player, rod, catchPos);

        int schooling = rodLevel(rod, ModEnchantments.SCHOOLING.get());
        // Schooling 2 gives a 0.46 chance to start a school centred on this catch, replacing any
        // older one.
        if (schooling > 0 && player.m_217043_().m_188501_() < 0.20F + schooling * 0.13F) {
            createSchool(player, catchPos, schooling, trawler);
        }

        int biting = rodLevel(rod, ModEnchantments.SOMETHINGS_BITING.get());
        int bigger = rodLevel(rod, ModEnchantments.A_BIGGER_FISH.get());
        int deadliest = rodLevel(rod, ModEnchantments.DEADLIEST_CATCH.get());
        // Example: Biting 2, Bigger 1, streak 5 and Deadliest 1 give 0.044 + 0.035 + 0.006 + 0.004
        // = 0.089. The roll below caps the chance at 0.34.
        float encounterChance = biting * 0.022F;
        if (biting > 0 && bigger > 0 && streak >= 3) {
            encounterChance += 0.007F * Math.min(streak, 12) + bigger * 0.006F;
        }
        if (biting > 0 && deadliest > 0) {
            encounterChance += deadliest * 0.004F;
        }
        if (biting > 0 && player.m_217043_().m_188501_() < Math.min(0.34F, encounterChance)) {
            event.getDrops().clear();
            // The rank is clamped to 1 through 4. Biting 2, streak 7 and Deadliest 2 give 2 + 1 +
            // 1 = 4.
            int rank = Mth.m_14045_(Math.max(biting, 1) + streak / 5 + (deadliest >= 2 ? 1 : 0), 1, 4);
            LeatherAnglerEvents.revealMob(player);
            spawnFishingEncounter(level, player, catchPos, rank, streak);
            BaitedHookEvents.useCast(rod);
            // Cancelling after clearing drops means the player gets only the spawned mob. The bait
            // cast is spent before returning, because the one at the end of the method is skipped.
            event.setCanceled(true);
            return;
        }

        int fresh = rodLevel(rod, ModEnchantments.FRESH_CATCH.get()) + BaitedHookEvents.qualityBoost(rod);
        int deepcast = rodLevel(rod, ModEnchantments.DEEPCAST.get());
        // Quality is rolled before the snapshot, so copies made by Double Hook and Fresh Catch
        // carry the rolled quality.
        for (ItemStack stack : event.getDrops()) {
            FishQualityEvents.rollCaughtQuality(player, stack, fresh, bigger, streak, deepcast, effectiveDepth);
        }

        // A snapshot of the drops, so the bonus loops below iterate over the original catch and
        // never over their own additions.
        List<ItemStack> original = new ArrayList<>();
        for (ItemStack stack : event.getDrops()) {
            original.add(stack.m_41777_());
        }

        int doubleHook = rodLevel(rod, ModEnchantments.DOUBLE_HOOK.get());
        if (doubleHook > 0) {
            for (ItemStack stack : original) {
                // Treasure copies are rarer: at Double Hook 2, 0.075 for treasure against 0.32 for
                // other stacks, rolled once per original stack.
                float chance = isTreasure(stack) ? 0.025F + doubleHook * 0.025F : 0.12F + doubleHook * 0.10F;
                if (player.m_217043_().m_188501_() < chance) {
                    event.getDrops().add(stack.m_41777_());
                }
            }
        }

        // Fresh includes the bait's quality boost. The loop stops at the first fish whose roll
        // succeeds, so at most one bonus stack is added: 1 item, or 2 with a 0.25 chance at Fresh
        // 3 or more.
        if (fresh > 0) {
            for (ItemStack stack : original) {
                if (isFish(stack) && player.m_217043_().m_188501_() < 0.15F + fresh * 0.14F) {
                    ItemStack bonus = stack.m_41777_();
                    bonus.m_41764_(1 + (fresh >= 3 && player.m_217043_().m_188501_() < 0.25F ? 1 : 0));
                    event.getDrops().add(bonus);
                    break;
                }
            }
        }

        // Gone Fishing always gives an experience orb worth its level. The bonus fish, at 0.08 per
        // level, is copied from the catch or drawn at random, with its own quality roll.
        int gone = rodLevel(rod, ModEnchantments.GONE_FISHING.get());
        if (gone > 0) {
            if (player.m_217043_().m_188501_() < gone * 0.08F) {
                ItemStack bonusFish = randomFish(player, original);
                FishQualityEvents.rollCaughtQuality(player, bonusFish, fresh, bigger, streak, deepcast, effectiveDepth);
                event.getDrops().add(bonusFish);
            }
            ExperienceOrb.m_147082_(level, catchPos, gone);
        }

        // Needs effective depth 7 or more. At Deepcast 2 and depth 12 the chance is 0.05 + 0.02 =
        // 0.07. The depth part stops growing at 0.05, from depth 20 up.
        if (deepcast > 0 && effectiveDepth >= 7 && player.m_217043_().m_188501_() < 0.025F * deepcast + Math.min(0.05F, (effectiveDepth - 7) * 0.004F)) {
            event.getDrops().add(qualityWaterCatch(player, deepcast));
        }

        int oldBoot = rodLevel(rod, ModEnchantments.OLD_BOOT.get());
        if (oldBoot > 0) {
            improveJunk(player, event.getDrops(), oldBoot);
        }

        // Repairs each damaged, damageable drop by a fraction of its damage: 0.18 + 0.16 per
        // level, so half at Well Kept 2. Damage 40 drops to 20.
        int wellKept = rodLevel(rod, ModEnchantments.WELL_KEPT.get());
        if (wellKept > 0) {
            for (ItemStack stack : event.getDrops()) {
                if (stack.m_41763_() && stack.m_41768_()) {
                    int repair = Mth.m_14167_(stack.m_41773_() * (0.18F + wellKept * 0.16F));
                    stack.m_41721_(Math.max(0, stack.m_41773_() - repair));
                }
            }
        }

        int experienced = rodLevel(rod, ModEnchantments.EXPERIENCED_ANGLER.get());
        if (experienced > 0) {
            ExperienceOrb.m_147082_(level, catchPos, experienced + player.m_217043_().m_188503_(1 + experienced * 2));
        }

        int patient = rodLevel(rod, ModEnchantments.PATIENT_LINE.get());
        // The wait counts from the last cast or drift reset. Patient 2 after 780 ticks gives 0.11
        // + 0.5, capped to 0.38. Below 180 ticks there is no roll.
        long waited = level.m_46467_() - hook.getPersistentData().m_128454_(CAST_AT);
        if (patient > 0 && waited >= 180L) {
            float chance = Math.min(0.38F, patient * 0.055F + (waited - 180L) / 1200.0F);
            if (player.m_217043_().m_188501_() < chance) {
                event.getDrops().add(qualityWaterCatch(player, patient + 1));
            }
        }

        // Bigger 2 with streak 6 gives a 0.23 bonus-fish chance (capped at 0.48). Streaks of 6 or
        // more add a rare quality catch of rank min(5, bigger + streak / 4). Experience is min(12,
        // streak / 2 + bigger).
        if (bigger > 0 && streak >= 3) {
            if (player.m_217043_().m_188501_() < Math.min(0.48F, 0.04F * bigger + 0.025F * streak)) {
                ItemStack bonusFish = randomFish(player, original);
                FishQualityEvents.rollCaughtQuality(player, bonusFish, fresh, bigger, streak, deepcast, effectiveDepth);
                event.getDrops().add(bonusFish);
            }
            if (streak >= 6 && player.m_217043_().m_188501_() < 0.025F * bigger) {
                event.getDrops().add(qualityWaterCatch(player, Math.min(5, bigger + streak / 4)));
            }
            ExperienceOrb.m_147082_(level, catchPos, Math.min(12, streak / 2 + bigger));
        }

        int abyssal = rodLevel(rod, ModEnchantments.ABYSSAL.get());
        // Abyssal needs effective depth 12 or more and a biome key whose path contains both
        // "deep_" and "ocean". Its encounter does not cancel the event, so the player keeps the
        // drops as well.
        if (abyssal > 0 && effectiveDepth >= 12 && isDeepOcean(level, hook.m_20183_())) {
            float abyssChance = 0.13F + deepcast * 0.035F;
            if (player.m_217043_().m_188501_() < abyssChance) {
                event.getDrops().add(abyssalCatch(player));
                level.m_8767_(ParticleTypes.f_235898_, catchPos.f_82479_, catchPos.f_82480_, catchPos.f_82481_, 10, 0.40D, 0.15D, 0.40D, 0.025D);
            }
            if (player.m_217043_().m_188501_() < 0.035F + deepcast * 0.008F + biting * 0.004F) {
                LeatherAnglerEvents.markMob(hook);
                // The encounter rank is 3, or 4 when Biting is 2 or more. The streak passed in is
                // at least 5, whatever the player's real streak is.
                spawnFishingEncounter(level, player, catchPos, Math.min(4, 3 + (biting >= 2 ? 1 : 0)), Math.max(streak, 5));
            }
        }

        boolean wrongTriggered = false;
        int wrong = rodLevel(rod, ModEnchantments.WRONG_BAIT.get());
        // A 0.105 roll at any level. It clears every drop added so far, including bonuses, and
        // stops the crate step below.
        if (wrong > 0 && player.m_217043_().m_188501_() < 0.105F) {
            wrongTriggered = true;
            event.getDrops().clear();
            wrongBait(level, player, catchPos, event.getDrops());
        }

        int crate = rodLevel(rod, ModEnchantments.CRATE_FISHING.get());
        if (crate > 0 && !wrongTriggered) {
            // The crate is spawned as its own item entity flying from the hook rather than added
            // to the event drops, and the sound plays only if the level accepted the entity.
            ItemStack crateStack = FishingCrateSystem.rollCrate(player, rod, hook, effectiveDepth, trawler, streak, false);
            if (!crateStack.m_41619_()) {
                LeatherAnglerEvents.markCrate(hook);
                if (spawnBonusFishingDrop(level, player, hook, crateStack, rod)) {
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11725_, SoundSource.PLAYERS, 0.8F, 1.25F);
                }
            }
        }

        // Deadliest 3 gives a 0.13 chance. This runs after Wrong Bait, so its quality catch and
        // experience are granted even when Wrong Bait emptied the drops.
        if (deadliest > 0 && player.m_217043_().m_188501_() < 0.025F + deadliest * 0.035F) {
            LeatherAnglerEvents.markMob(hook);
            spawnDangerousCatch(level, player, catchPos, deadliest, false);
            event.getDrops().add(qualityWaterCatch(player, deadliest + 1));
            ExperienceOrb.m_147082_(level, catchPos, 1 + deadliest * 2);
        }

        int swift = rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        // Only registered when there are drops. The three-tick window lets fastReelDrops catch the
        // item entities the vanilla hook spawns for this catch.
        if (swift > 0 && !event.getDrops().isEmpty()) {
            FAST_REELS.put(player.m_20148_(), new FastReelContext(player.m_20148_(), catchPos, level.m_46467_() + 3L, swift));
        }
        BaitedHookEvents.useCast(rod);
    }

    /**
     * When a mob marked as a fishing encounter dies, adds one extra reward item. The reward table
     * depends on the stored medium, and the stored rank scales the amounts.
     */
    @SubscribeEvent
    public static void encounterDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        CompoundTag data = dead.getPersistentData();
        int rank = data.m_128451_(ENCOUNTER);
        // Unmarked mobs read a rank of 0 here and are skipped. markFishingEncounter stores at
        // least 1, so every marked mob qualifies.
        if (rank <= 0 || !(dead.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String medium = data.m_128461_(ENCOUNTER_MEDIUM);
        if (medium.isBlank()) {
            medium = MEDIUM_WATER;
        }
        // A single roll from the level's random source picks the tier. Each reward method walks
        // cumulative thresholds, so a band's width is its chance.
        float roll = level.f_46441_.m_188501_();
        ItemStack reward = switch (medium) {
            case MEDIUM_NETHER -> netherEncounterReward(level, rank, roll);
            case MEDIUM_END -> endEncounterReward(level, rank, roll);
            case MEDIUM_SNOW -> snowEncounterReward(level, rank, roll);
            default -> waterEncounterReward(level, rank, roll);
        };
        event.getDrops().add(new ItemEntity(level, dead.m_20185_(), dead.m_20186_() + 0.5D, dead.m_20189_(), reward));
    }

    /**
     * Bands: 20%, 18%, 16%, 16% enchanted item, 18%, and 12% crate. At rank 3, the enchanting
     * power is 33 and the crate tier is 4.
     */
    private static ItemStack waterEncounterReward(ServerLevel level, int rank, float roll) {
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42715_, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42696_, 2 + level.f_46441_.m_188503_(3 + rank));
        }
        if (roll < 0.54F) {
            return new ItemStack(Items.f_42612_, 2 + rank * 2);
        }
        if (roll < 0.70F) {
            return EnchantmentHelper.m_220292_(level.f_46441_, new ItemStack(Items.f_42517_), 18 + rank * 5, true);
        }
        if (roll < 0.88F) {
            return new ItemStack(Items.f_42716_);
        }
        return FishingCrateSystem.createCrate(Math.min(4, 1 + rank));
    }

    /**
     * Bands: 20%, 18%, 16%, 14%, 14% enchanted item at power 20 + 5 × rank, 8%, and 10% crate.
     */
    private static ItemStack netherEncounterReward(ServerLevel level, int rank, float roll) {
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42585_, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42542_, 2 + level.f_46441_.m_188503_(2 + rank));
        }
        if (roll < 0.54F) {
            return new ItemStack(Items.f_42692_, 3 + level.f_46441_.m_188503_(3 + rank));
        }
        if (roll < 0.68F) {
            return new ItemStack(Items.f_42612_, 2 + rank * 2);
        }
        if (roll < 0.82F) {
            return EnchantmentHelper.m_220292_(level.f_46441_, new ItemStack(Items.f_42517_), 20 + rank * 5, true);
        }
        if (roll < 0.90F) {
            return new ItemStack(Items.f_42586_);
        }
        return FishingCrateSystem.createCrate(Math.min(4, 1 + rank));
    }

    /**
     * Bands: 20%, 18%, 16%, 16% enchanted item at power 22 + 5 × rank, 14%, 10%, and 6% crate.
     */
    private static ItemStack endEncounterReward(ServerLevel level, int rank, float roll) {
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42584_, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42730_, 2 + level.f_46441_.m_188503_(2 + rank));
        }
        if (roll < 0.54F) {
            return new ItemStack(Items.f_42612_, 2 + rank * 2);
        }
        if (roll < 0.70F) {
            return EnchantmentHelper.m_220292_(level.f_46441_, new ItemStack(Items.f_42517_), 22 + rank * 5, true);
        }
        if (roll < 0.84F) {
            // The amount grows with half the rank: rank 4 gives 1 plus a draw bounded by 3.
            return new ItemStack(Items.f_42735_, 1 + level.f_46441_.m_188503_(Math.max(1, rank / 2 + 1)));
        }
        if (roll < 0.94F) {
            return new ItemStack(Items.f_42748_);
        }
        return FishingCrateSystem.createCrate(Math.min(4, 1 + rank));
    }

    /**
     * Bands: 20%, 18%, 16%, 16% enchanted item, 16%, 8%, and 6% crate.
     */
    private static ItemStack snowEncounterReward(ServerLevel level, int rank, float roll) {
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42201_, 2 + level.f_46441_.m_188503_(2 + rank));
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42648_, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
        }
        if (roll < 0.54F) {
            return new ItemStack(Items.f_42612_, 2 + rank * 2);
        }
        if (roll < 0.70F) {
            return EnchantmentHelper.m_220292_(level.f_46441_, new ItemStack(Items.f_42517_), 18 + rank * 5, true);
        }
        if (roll < 0.86F) {
            return new ItemStack(Items.f_42363_, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
        }
        if (roll < 0.94F) {
            return new ItemStack(Items.f_42616_, 1 + Math.max(1, rank / 2));
        }
        return FishingCrateSystem.createCrate(Math.min(4, 1 + rank));
    }

    /**
     * Tags a spawned mob so encounterDrops pays out on its death. The rank is stored as at least
     * 1.
     */
    private static void markFishingEncounter(Mob mob, ServerPlayer player, int rank, String medium) {
        CompoundTag data = mob.getPersistentData();
        data.m_128405_(ENCOUNTER, Math.max(1, rank));
        data.m_128362_(ENCOUNTER_OWNER, player.m_20148_());
        data.m_128359_(ENCOUNTER_MEDIUM, medium);
    }

    /**
     * Entry point for other handlers spawning snow encounters, so their mobs use the snow reward
     * table.
     */
    public static void markSnowFishingEncounter(Mob mob, ServerPlayer player, int rank) {
        markFishingEncounter(mob, player, rank, MEDIUM_SNOW);
    }

    /**
     * At the end of each server tick, fires every registered safe TNT whose detonation tick has
     * arrived. Instead of a vanilla explosion, it hurts and knocks back living entities in range
     * except the owner, then drops the entry.
     */
    @SubscribeEvent
    public static void detonateSafeFishingTnt(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<SafeTntContext> iterator = SAFE_TNT.values().iterator();
        while (iterator.hasNext()) {
            SafeTntContext context = iterator.next();
            PrimedTnt tnt = context.tnt();
            // TNT removed by other means is forgotten without exploding.
            if (!tnt.m_6084_()) {
                iterator.remove();
                continue;
            }
            if (tnt.m_9236_().m_46467_() < context.detonateAt()) {
                continue;
            }
            if (tnt.m_9236_() instanceof ServerLevel level) {
                // Blocks are never broken; only nearby entities other than the owner are hurt and pushed
                Vec3 center = tnt.m_20182_();
                // The TNT is discarded before the custom blast, which does not go through the
                // vanilla explosion.
                tnt.m_146870_();
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(context.owner());
                // Targets are living entities in a box grown by 3.6 around the TNT, excluding the
                // owner. If the owner is offline, owner is null and nobody is excluded.
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(3.6D), entity -> entity != owner);
                for (LivingEntity target : targets) {
                    double distance = Math.sqrt(target.m_20238_(center));
                    // Damage falls 1.7 per block of distance with a floor of 1: 4.6 at 2 blocks,
                    // and 1 from about 4.12 blocks out.
                    float damage = (float) Math.max(1.0D, 8.0D - distance * 1.7D);
                    target.m_6469_(owner == null ? level.m_269111_().m_269264_() : level.m_269111_().m_269075_(owner), damage);
                    Vec3 push = target.m_20182_().m_82546_(center);
                    if (push.m_82556_() > 0.001D) {
                        // Knockback is 0.65 along each horizontal axis of the outward direction,
                        // plus 0.28 upward, however far away the target stands.
                        target.m_5997_(push.m_82541_().f_82479_ * 0.65D, 0.28D, push.m_82541_().f_82481_ * 0.65D);
                    }
                }
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.1F, 0.95F);
            }
            // Reached after a detonation and also when the level is not a server level, so the
            // entry never lingers past its detonation tick.
            iterator.remove();
        }
    }

    /**
     * Lets other handlers count a catch they resolve themselves toward the A Bigger Fish streak,
     * returning the new length.
     */
    public static int registerManualCatch(ServerPlayer player, ItemStack rod, Vec3 catchPos) {
        return updateBiggerFish(player, rod, catchPos);
    }

    public static void triggerLavaDanger(ServerLevel level, ServerPlayer player, Vec3 catchPos, int deadliest) {
        spawnDangerousCatch(level, player, catchPos, deadliest, true);
    }

    /**
     * A level whose dimension key equals Level.f_46430_ gets the End encounter, which uses the
     * streak. Any other level gets the nether encounter, which ignores it.
     */
    public static void triggerLavaEncounter(ServerLevel level, ServerPlayer player, Vec3 catchPos, int rank, int streak) {
        if (level.m_46472_() == Level.f_46430_) {
            spawnEndFishingEncounter(level, player, catchPos, rank, streak);
        } else {
            spawnNetherFishingEncounter(level, player, catchPos, rank);
        }
    }

    public static void triggerEndEncounter(ServerLevel level, ServerPlayer player, Vec3 catchPos, int rank, int streak) {
        spawnEndFishingEncounter(level, player, catchPos, rank, streak);
    }

    public static void triggerEndDanger(ServerLevel level, ServerPlayer player, Vec3 catchPos, int rank) {
        spawnEndDanger(level, player, catchPos, rank);
    }

    /**
     * Picks one of three mob types from a single roll. At rank 4, the first has a 0.16 chance and
     * the second covers 0.16 to 0.43. At rank 3 only the second can beat the fallback, with chance
     * 0.43.
     */
    private static void spawnNetherFishingEncounter(ServerLevel level, ServerPlayer player, Vec3 catchPos, int rank) {
        float roll = level.f_46441_.m_188501_();
        Mob mob;
        if (rank >= 4 && roll < 0.16F) {
            mob = EntityType.f_20497_.m_20615_(level);
        } else if (rank >= 3 && roll < 0.43F) {
            mob = EntityType.f_20551_.m_20615_(level);
        } else {
            mob = EntityType.f_20468_.m_20615_(level);
        }
        if (mob == null) {
            return;
        }
        mob.m_7678_(catchPos.f_82479_, catchPos.f_82480_ + 0.6D, catchPos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        markFishingEncounter(mob, player, rank, MEDIUM_NETHER);
        mob.m_6710_(player);
        if (mob instanceof MagmaCube cube) {
            // Magma cube size is 1 + rank clamped to 2 through 4, so rank 1 still gives size 2.
            cube.m_7839_(Mth.m_14045_(1 + rank, 2, 4), true);
        }
        // The mob is tossed toward a point 0.8 above the player at 0.24, plus 0.20 upward, before
        // being added to the level.
        Vec3 throwAtPlayer = player.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(catchPos);
        if (throwAtPlayer.m_82556_() > 0.001D) {
            mob.m_20256_(throwAtPlayer.m_82541_().m_82490_(0.24D).m_82520_(0.0D, 0.20D, 0.0D));
        }
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_123744_, catchPos.f_82479_, catchPos.f_82480_ + 0.3D, catchPos.f_82481_, 18, 0.4D, 0.2D, 0.4D, 0.05D);
    }

    /**
     * Unlike the other encounters, this mob is placed near the player, within 1.6 blocks on X and
     * Z, not at the catch spot. The particles and sound still mark the catch spot.
     */
    private static void spawnEndFishingEncounter(ServerLevel level, ServerPlayer player, Vec3 catchPos, int rank, int streak) {
        float roll = level.f_46441_.m_188501_();
        Mob mob;
        // The first type needs rank 4, a streak of at least 7 and a roll under 0.18. Rank 3 or
        // more otherwise gets the second type below 0.52.
        if (rank >= 4 && streak >= 7 && roll < 0.18F) {
            mob = EntityType.f_20521_.m_20615_(level);
        } else if (rank >= 3 && roll < 0.52F) {
            mob = EntityType.f_20566_.m_20615_(level);
        } else {
            mob = EntityType.f_20567_.m_20615_(level);
        }
        if (mob == null) {
            return;
        }
        double sx = player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * 3.2D;
        double sz = player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * 3.2D;
        mob.m_7678_(sx, player.m_20186_() + 0.25D, sz, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        markFishingEncounter(mob, player, rank, MEDIUM_END);
        mob.m_6710_(player);
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_123789_, catchPos.f_82479_, catchPos.f_82480_ + 0.3D, catchPos.f_82481_, 28, 0.55D, 0.22D, 0.55D, 0.10D);
        level.m_5594_(null, BlockPos.m_274446_(catchPos), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.72F);
    }

    /**
     * Draws a number below 4, or below 5 at rank 3 or more, so the last mob type appears only at
     * higher rank. Choice 0 spawns safe TNT instead of a mob. These mobs get no encounter mark, so
     * their deaths add no reward.
     */
    private static void spawnEndDanger(ServerLevel level, ServerPlayer player, Vec3 pos, int rank) {
        int choice = level.f_46441_.m_188503_(rank >= 3 ? 5 : 4);
        if (choice == 0) {
            PrimedTnt tnt = new PrimedTnt(level, pos.f_82479_, pos.f_82480_ + 0.25D, pos.f_82481_, player);
            // The 2000 fuse keeps the vanilla fuse from firing first. The real detonation is 36
            // ticks later, through SAFE_TNT.
            tnt.m_32085_(2000);
            tnt.getPersistentData().m_128362_(SAFE_TNT_OWNER, player.m_20148_());
            tnt.getPersistentData().m_128356_(SAFE_TNT_AT, level.m_46467_() + 36L);
            Vec3 toward = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(pos);
            if (toward.m_82556_() > 0.001D) {
                tnt.m_20256_(toward.m_82541_().m_82490_(0.18D).m_82520_(0.0D, 0.22D, 0.0D));
            }
            level.m_7967_(tnt);
            SAFE_TNT.put(tnt.m_20148_(), new SafeTntContext(tnt, player.m_20148_(), tnt.getPersistentData().m_128454_(SAFE_TNT_AT)));
            return;
        }
        Mob mob;
        if (choice == 1) {
            mob = EntityType.f_20567_.m_20615_(level);
        } else if (choice == 2) {
            mob = EntityType.f_20566_.m_20615_(level);
        } else if (choice == 3) {
            mob = EntityType.f_20509_.m_20615_(level);
        } else {
            mob = EntityType.f_20521_.m_20615_(level);
        }
        if (mob == null) {
            return;
        }
        double sx = player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * 3.6D;
        double sz = player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * 3.6D;
        mob.m_7678_(sx, player.m_20186_() + 0.25D, sz, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        mob.m_6710_(player);
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 20, 0.35D, 0.12D, 0.35D, 0.09D);
    }

    /**
     * Launches an extra stack from the hook toward the player. The lift is speed times the
     * vertical gap plus the square root of the horizontal gap: at Swift Reel 0 and 16 blocks away,
     * 0.32 is added to the upward speed. Returns whether the level accepted the entity.
     */
    private static boolean spawnBonusFishingDrop(ServerLevel level, ServerPlayer player, FishingHook hook, ItemStack stack, ItemStack rod) {
        if (stack.m_41619_()) {
            return false;
        }
        ItemEntity item = new ItemEntity(level, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), stack);
        Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(hook.m_20182_());
        int swift = rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        double horizontal = Math.sqrt(pull.f_82479_ * pull.f_82479_ + pull.f_82481_ * pull.f_82481_);
        double speed = 0.10D + swift * 0.025D;
        item.m_20334_(pull.f_82479_ * speed, pull.f_82480_ * speed + Math.sqrt(Math.max(0.01D, horizontal)) * (0.08D + swift * 0.012D), pull.f_82481_ * speed);
        item.m_32060_();
        return level.m_7967_(item);
    }

    /**
     * Returns the last stored streak, at least 0, without checking whether the chaining window has
     * lapsed.
     */
    public static int biggerFishStreak(ServerPlayer player) {
        return Math.max(0, player.getPersistentData().m_128451_(BIG_STREAK));
    }

    /**
     * An empty stack always yields 0, so callers can pass the result of fishingRod directly.
     */
    public static int rodLevel(ItemStack rod, Enchantment enchantment) {
        return rod.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(enchantment, rod);
    }

    /**
     * The m_21205_ stack is checked before the m_21206_ stack. With no rod in either, the shared
     * empty stack is returned.
     */
    public static ItemStack fishingRod(Player player) {
        if (FishingCompat.isFishingRod(player.m_21205_())) {
            return player.m_21205_();
        }
        if (FishingCompat.isFishingRod(player.m_21206_())) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Boat enchantments come from the item stack saved in the boat's persistent data, rebuilt from
     * NBT on every call. Boats without that tag, or not riding one, give 0.
     */
    public static int boatLevel(Player player, Enchantment enchantment) {
        if (!(player.m_20202_() instanceof Boat boat) || !boat.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) {
            return 0;
        }
        ItemStack source = ItemStack.m_41712_(boat.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, source);
    }

    /**
     * Ends a reel handled here: removes the hook, clears the player's hook field, costs the rod 1
     * durability and cancels the click with SUCCESS so the vanilla reel does not also run.
     */
    private static void finishCustomReel(ServerPlayer player, ItemStack rod, FishingHook hook, PlayerInteractEvent.RightClickItem event) {
        hook.m_146870_();
        player.f_36083_ = null;
        rod.m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Accepts a hook only if the fluid at its own block passes m_76178_, its m_82556_ is at most
     * 0.09, and some block in the surrounding 3×3×3 cube fails m_60795_ while its fluid passes
     * m_76178_.
     */
    private static boolean isBlockHook(FishingHook hook) {
        if (!hook.m_9236_().m_6425_(hook.m_20183_()).m_76178_()) {
            return false;
        }
        if (hook.m_20184_().m_82556_() > 0.09D) {
            return false;
        }
        BlockPos center = hook.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
            if (!hook.m_9236_().m_8055_(pos).m_60795_() && hook.m_9236_().m_6425_(pos).m_76178_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances or restarts the A Bigger Fish streak and stores the new catch as the next link.
     * Without the enchantment it returns 0 and leaves stored data untouched.
     */
    private static int updateBiggerFish(ServerPlayer player, ItemStack rod, Vec3 pos) {
        int level = rodLevel(rod, ModEnchantments.A_BIGGER_FISH.get());
        if (level <= 0) {
            return 0;
        }
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        Vec3 old = new Vec3(data.m_128459_(BIG_X), data.m_128459_(BIG_Y), data.m_128459_(BIG_Z));
        // A catch continues the streak within 1200 ticks and 12 blocks of the previous one
        boolean chain = data.m_128441_(BIG_AT) && now - data.m_128454_(BIG_AT) <= 1200L && old.m_82557_(pos) <= 144.0D;
        // Capped at 4 + 2 per level: 6 at level 1, 8 at level 2, 10 at level 3. The 9-catch
        // message can therefore only appear from level 3 up.
        int streak = chain ? data.m_128451_(BIG_STREAK) + 1 : 1;
        streak = Math.min(4 + level * 2, streak);
        data.m_128347_(BIG_X, pos.f_82479_);
        data.m_128347_(BIG_Y, pos.f_82480_);
        data.m_128347_(BIG_Z, pos.f_82481_);
        data.m_128356_(BIG_AT, now);
        data.m_128405_(BIG_STREAK, streak);
        if (streak >= 3) {
            player.m_284548_().m_8767_(ParticleTypes.f_123772_, pos.f_82479_, pos.f_82480_ + 0.1D, pos.f_82481_, 3 + streak, 0.25D, 0.08D, 0.25D, 0.025D);
            if (streak == 3 || streak == 6 || streak == 9) {
                player.m_5661_(Component.m_237113_("A Bigger Fish: " + streak + " catches"), true);
            }
        }
        return streak;
    }

    /**
     * Starts or replaces the player's school. Schooling 2 with Trawler 1 gives 360 + 200 + 100 =
     * 660 ticks of life.
     */
    private static void createSchool(ServerPlayer player, Vec3 pos, int schooling, int trawler) {
        CompoundTag data = player.getPersistentData();
        data.m_128347_(SCHOOL_X, pos.f_82479_);
        data.m_128347_(SCHOOL_Y, pos.f_82480_);
        data.m_128347_(SCHOOL_Z, pos.f_82481_);
        data.m_128356_(SCHOOL_EXPIRES, player.m_284548_().m_46467_() + 360L + schooling * 100L + trawler * 100L);
        player.m_284548_().m_8767_(ParticleTypes.f_123774_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 15 + schooling * 5, 1.0D, 0.18D, 1.0D, 0.04D);
    }

    /**
     * A squared distance of 64 means the hook must be within 8 blocks of the school centre, and
     * only before the expiry tick.
     */
    private static boolean insideSchool(ServerPlayer player, Vec3 pos) {
        CompoundTag data = player.getPersistentData();
        if (player.m_284548_().m_46467_() > data.m_128454_(SCHOOL_EXPIRES)) {
            return false;
        }
        Vec3 school = new Vec3(data.m_128459_(SCHOOL_X), data.m_128459_(SCHOOL_Y), data.m_128459_(SCHOOL_Z));
        return school.m_82557_(pos) <= 64.0D;
    }

    /**
     * Counts consecutive blocks tagged f_13131_ straight down from the hook's block, capped at 32.
     * A hook not in such fluid gives 0.
     */
    private static int waterDepth(ServerLevel level, BlockPos pos) {
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return 0;
        }
        int depth = 0;
        BlockPos.MutableBlockPos cursor = pos.m_122032_();
        while (depth < 32 && level.m_6425_(cursor).m_205070_(FluidTags.f_13131_)) {
            depth++;
            cursor.m_122184_(0, -1, 0);
        }
        return depth;
    }

    /**
     * A biome with no registry key counts as not deep ocean.
     */
    private static boolean isDeepOcean(ServerLevel level, BlockPos pos) {
        return level.m_204166_(pos).m_203543_()
                .map(key -> key.m_135782_().m_135815_().contains("deep_") && key.m_135782_().m_135815_().contains("ocean"))
                .orElse(false);
    }

    /**
     * End and nether levels hand off to their own spawners. Elsewhere, rank 4 with streak 8 or
     * more has a 0.20 chance of the rarest mob, rank 3 or more a coin flip for the middle one, and
     * otherwise the common mob, which at rank 2 or more holds a main-hand item with chance 0.55.
     */
    private static void spawnFishingEncounter(ServerLevel level, ServerPlayer player, Vec3 pos, int rank, int streak) {
        if (level.m_46472_() == Level.f_46430_) {
            spawnEndFishingEncounter(level, player, pos, rank, streak);
            return;
        }
        if (level.m_46472_() == Level.f_46429_) {
            spawnNetherFishingEncounter(level, player, pos, rank);
            return;
        }
        Mob mob;
        if (rank >= 4 && streak >= 8 && level.f_46441_.m_188501_() < 0.20F) {
            mob = EntityType.f_20563_.m_20615_(level);
        } else if (rank >= 3 && level.f_46441_.m_188499_()) {
            mob = EntityType.f_20455_.m_20615_(level);
        } else {
            mob = EntityType.f_20562_.m_20615_(level);
            if (mob != null && rank >= 2 && level.f_46441_.m_188501_() < 0.55F) {
                mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
            }
        }
        if (mob == null) {
            return;
        }
        mob.m_7678_(pos.f_82479_, pos.f_82480_ + 0.25D, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        markFishingEncounter(mob, player, rank, MEDIUM_WATER);
        mob.m_6710_(player);
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 28, 0.65D, 0.22D, 0.65D, 0.12D);
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11917_, SoundSource.PLAYERS, 1.2F, 0.65F);
    }

    /**
     * In the End this becomes an End danger. In a Level.f_46429_ level, a non-lava catch becomes a
     * nether encounter. Everywhere else it draws TNT or one of the mobs, and the lava flag swaps
     * the mob set for two types. These mobs get no encounter mark.
     */
    private static void spawnDangerousCatch(ServerLevel level, ServerPlayer player, Vec3 pos, int rank, boolean lava) {
        if (level.m_46472_() == Level.f_46430_) {
            spawnEndDanger(level, player, pos, rank);
            return;
        }
        if (level.m_46472_() == Level.f_46429_ && !lava) {
            spawnNetherFishingEncounter(level, player, pos, rank);
            return;
        }
        // As in spawnEndDanger, choice 4 is only reachable at rank 3 or more, and choice 0 spawns
        // safe TNT set to detonate 36 ticks later.
        int choice = level.f_46441_.m_188503_(rank >= 3 ? 5 : 4);
        if (choice == 0) {
            PrimedTnt tnt = new PrimedTnt(level, pos.f_82479_, pos.f_82480_ + 0.25D, pos.f_82481_, player);
            tnt.m_32085_(2000);
            tnt.getPersistentData().m_128362_(SAFE_TNT_OWNER, player.m_20148_());
            tnt.getPersistentData().m_128356_(SAFE_TNT_AT, level.m_46467_() + 36L);
            tnt.m_20256_(player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(pos).m_82541_().m_82490_(0.18D).m_82520_(0.0D, 0.22D, 0.0D));
            level.m_7967_(tnt);
            SAFE_TNT.put(tnt.m_20148_(), new SafeTntContext(tnt, player.m_20148_(), tnt.getPersistentData().m_128454_(SAFE_TNT_AT)));
            return;
        }
        Mob mob;
        if (lava) {
            // With lava, choices 3 and 4 give the first type, and 1 and 2 give the second.
            mob = choice >= 3 ? EntityType.f_20551_.m_20615_(level) : EntityType.f_20468_.m_20615_(level);
        } else if (choice == 1) {
            mob = EntityType.f_20516_.m_20615_(level);
        } else if (choice == 2) {
            mob = EntityType.f_20523_.m_20615_(level);
        } else if (choice == 3) {
            mob = EntityType.f_20562_.m_20615_(level);
        } else {
            mob = EntityType.f_20455_.m_20615_(level);
        }
        if (mob == null) {
            return;
        }
        mob.m_7678_(pos.f_82479_, pos.f_82480_ + 0.35D, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (mob instanceof MagmaCube cube) {
            // Size is 1 + rank capped at 4, with no lower clamp above 1, unlike the nether
            // encounter.
            cube.m_7839_(Math.min(4, 1 + rank), true);
        }
        mob.m_20256_(player.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(pos).m_82541_().m_82490_(0.28D).m_82520_(0.0D, 0.25D, 0.0D));
        mob.m_6710_(player);
        level.m_7967_(mob);
    }

    /**
     * Ten equally likely outcomes. Choices 0 to 3 add one item to the emptied drops, and 4 to 9
     * spawn an entity thrown at the player at 0.28 plus 0.25 upward. Choice 5 is renamed in 12% of
     * cases, after it is already in the level.
     */
    private static void wrongBait(ServerLevel level, ServerPlayer player, Vec3 pos, List<ItemStack> drops) {
        int choice = level.f_46441_.m_188503_(10);
        if (choice == 0) {
            drops.add(new ItemStack(Items.f_42146_));
            return;
        }
        if (choice == 1) {
            drops.add(new ItemStack(Items.f_42342_));
            return;
        }
        if (choice == 2) {
            drops.add(new ItemStack(Items.f_151065_));
            return;
        }
        if (choice == 3) {
            drops.add(new ItemStack(Items.f_42449_));
            return;
        }

        Entity entity;
        entity = switch (choice) {
            case 4 -> EntityType.f_20557_.m_20615_(level);
            case 5 -> EntityType.f_20555_.m_20615_(level);
            case 6 -> EntityType.f_20550_.m_20615_(level);
            case 7 -> EntityType.f_20492_.m_20615_(level);
            case 8 -> EntityType.f_20529_.m_20615_(level);
            default -> EntityType.f_20469_.m_20615_(level);
        };
        if (entity == null) {
            return;
        }
        entity.m_7678_(pos.f_82479_, pos.f_82480_ + 0.35D, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        Vec3 throwAtPlayer = player.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(pos);
        if (throwAtPlayer.m_82556_() > 0.001D) {
            entity.m_20256_(throwAtPlayer.m_82541_().m_82490_(0.28D).m_82520_(0.0D, 0.25D, 0.0D));
        }
        level.m_7967_(entity);
        if (choice == 5 && level.f_46441_.m_188501_() < 0.12F) {
            entity.m_6593_(Component.m_237113_("Definitely a Fish"));
        }
    }

    /**
     * Improves only the first junk stack in the drops. It is repaired by 0.22 + 0.18 per level of
     * its damage, and extras are added afterwards. Old Boot 3 gives a 0.57 chance of one of six
     * equally likely extras.
     */
    private static void improveJunk(ServerPlayer player, List<ItemStack> drops, int level) {
        ItemStack junk = ItemStack.f_41583_;
        for (ItemStack stack : drops) {
            if (isJunk(stack)) {
                junk = stack;
                break;
            }
        }
        if (junk.m_41619_()) {
            return;
        }
        if (junk.m_41763_()) {
            junk.m_41721_(Math.max(0, junk.m_41773_() - Mth.m_14167_(junk.m_41773_() * (0.22F + 0.18F * level))));
        }

        List<ItemStack> extras = new ArrayList<>();
        if (player.m_217043_().m_188501_() < 0.18F + level * 0.13F) {
            ItemStack stack = switch (player.m_217043_().m_188503_(6)) {
                case 0 -> new ItemStack(Items.f_42749_, 2 + player.m_217043_().m_188503_(5));
                case 1 -> new ItemStack(Items.f_42612_);
                case 2 -> new ItemStack(Items.f_42587_, 1 + player.m_217043_().m_188503_(4));
                case 3 -> new ItemStack(Items.f_42534_, 1 + player.m_217043_().m_188503_(3));
                case 4 -> new ItemStack(Items.f_42616_);
                default -> new ItemStack(Items.f_42454_);
            };
            extras.add(stack);
        }
        // At level 3 or more, a separate 0.018 roll adds a renamed item plus 1 to 4 of another.
        if (level >= 3 && player.m_217043_().m_188501_() < 0.018F) {
            ItemStack wallet = new ItemStack(Items.f_42454_);
            wallet.m_41714_(Component.m_237113_("Someone's Wallet"));
            extras.add(wallet);
            extras.add(new ItemStack(Items.f_42616_, 1 + player.m_217043_().m_188503_(4)));
        }
        drops.addAll(extras);
    }

    /**
     * Cumulative bands: 1.5%, 6.5%, 12%, 18%, 15%, 15%, then 16% enchanted at power 32 and 16%
     * enchanted at power 28.
     */
    private static ItemStack abyssalCatch(ServerPlayer player) {
        float roll = player.m_217043_().m_188501_();
        if (roll < 0.015F) {
            return new ItemStack(Items.f_42716_);
        }
        if (roll < 0.08F) {
            return new ItemStack(Items.f_220224_);
        }
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42715_, 1 + player.m_217043_().m_188503_(2));
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42696_, 3 + player.m_217043_().m_188503_(5));
        }
        if (roll < 0.53F) {
            return new ItemStack(Items.f_41903_);
        }
        if (roll < 0.68F) {
            return new ItemStack(Items.f_41999_, 1 + player.m_217043_().m_188503_(3));
        }
        if (roll < 0.84F) {
            return EnchantmentHelper.m_220292_(player.m_217043_(), new ItemStack(Items.f_42517_), 32, true);
        }
        return EnchantmentHelper.m_220292_(player.m_217043_(), new ItemStack(Items.f_42523_), 28, true);
    }

    /**
     * Bands: 20%, 18%, 16%, 14%, 14%, 18%. The rank scales amounts and enchanting power, so rank 3
     * enchants at 27 and gives 4 of the fourth band's item.
     */
    private static ItemStack qualityWaterCatch(ServerPlayer player, int rank) {
        float roll = player.m_217043_().m_188501_();
        if (roll < 0.20F) {
            return new ItemStack(Items.f_42715_);
        }
        if (roll < 0.38F) {
            return new ItemStack(Items.f_42656_);
        }
        if (roll < 0.54F) {
            return new ItemStack(Items.f_42450_);
        }
        if (roll < 0.68F) {
            return new ItemStack(Items.f_42612_, 1 + Math.min(4, rank));
        }
        if (roll < 0.82F) {
            return new ItemStack(Items.f_42616_, 1 + player.m_217043_().m_188503_(2 + Math.max(1, rank / 2)));
        }
        return EnchantmentHelper.m_220292_(player.m_217043_(), new ItemStack(Items.f_42517_), 15 + rank * 4, true);
    }

    /**
     * Prefers a single-item copy of a raw fish from the catch, chosen uniformly. If none were
     * caught, it draws one from FishingCompat.
     */
    private static ItemStack randomFish(ServerPlayer player, List<ItemStack> caught) {
        List<ItemStack> fish = new ArrayList<>();
        for (ItemStack stack : caught) {
            if (FishingCompat.isRawFish(stack)) {
                fish.add(stack);
            }
        }
        if (!fish.isEmpty()) {
            ItemStack copy = fish.get(player.m_217043_().m_188503_(fish.size())).m_41777_();
            copy.m_41764_(1);
            return copy;
        }
        return FishingCompat.randomRawFish(player.m_217043_());
    }

    /**
     * Thin wrappers over FishingCompat, so the item checks above read in fishing terms.
     */
    private static boolean isFish(ItemStack stack) {
        return FishingCompat.isFish(stack);
    }

    private static boolean isTreasure(ItemStack stack) {
        return FishingCompat.isFishingTreasure(stack);
    }

    private static boolean isJunk(ItemStack stack) {
        return FishingCompat.isFishingJunk(stack);
    }
}
