/*
 * Forge event handlers for a set of bow enchantments. When an arrow joins a level, each
 * enchantment's rank on the source weapon is copied onto the arrow. Later handlers act on those
 * stored ranks when the arrow hits a block or a living entity, or when it kills something. Delayed
 * effects are queued as ResonancePulse and SoulMote entries in two static lists. The server tick
 * handler advances and prunes those lists, and unload clears entries for a level that is going
 * away. Soul Harvest stacks live in the owner's persistent data and raise the damage of that
 * owner's later arrows.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SculkBowEvents {
    /**
     * Shared prefix for every persistent-data key written here; each rank is stored under P plus a
     * short name such as "harvest".
     */
    private static final String P = "enchantaporeum:sculk_";
    /**
     * Soul Harvest stack count, kept on the owner's persistent data. SoulMote arrivals raise it,
     * capped at 3 + 2 × rank, and a harvest arrow hitting a block resets it to 0.
     */
    private static final String STACKS = P + "soul_stacks";
    /**
     * Per-arrow draw strength in 0.1..1.0, captured when the arrow joins the level and used to
     * scale Sonic Rupture's entity damage.
     */
    private static final String RUPTURE_DRAW_POWER = P + "rupture_draw_power";
    /**
     * Pending multi-pulse resonance effects, added in impact and consumed in tick.
     */
    private static final List<ResonancePulse> PULSES = new ArrayList<>();
    /**
     * Soul motes travelling from a kill toward the owner, added in onDeath and resolved in tick.
     */
    private static final List<SoulMote> SOULS = new ArrayList<>();

    private SculkBowEvents() {
    }

    /**
     * Runs at LOWEST priority so it sees the charge that other listeners leave. A bow with Sonic
     * Rupture may fire only when BowItem.m_40661_ of that charge reaches 1.0; otherwise the loose
     * is cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void requireFullSonicRuptureDraw(ArrowLooseEvent event) {
        ItemStack weapon = event.getBow();
        if (WeaponCompatibility.isBow(weapon) && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SONIC_RUPTURE.get(), weapon) > 0
                && BowItem.m_40661_(event.getCharge()) < 1.0F) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void remember(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // The source weapon is resolved once and its ranks are written onto the arrow, so later
        // handlers read them from the arrow rather than from whatever the owner holds at impact.
        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        remember(arrow, weapon, "collapse", ModEnchantments.SONIC_COLLAPSE.get());
        remember(arrow, weapon, "echo", ModEnchantments.DEATH_ECHO.get());
        remember(arrow, weapon, "step", ModEnchantments.SCULKSTEP.get());
        remember(arrow, weapon, "harvest", ModEnchantments.SOUL_HARVEST.get());
        remember(arrow, weapon, "resonance", ModEnchantments.RESONANCE.get());
        remember(arrow, weapon, "shriek", ModEnchantments.SHRIEK.get());
        remember(arrow, weapon, "rupture", ModEnchantments.SONIC_RUPTURE.get());
        int harvest = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "harvest", "soul_harvest");
        int stacks = owner.getPersistentData().m_128451_(STACKS);
        if (harvest > 0 && stacks > 0) {
            // Each stack adds 10% plus 4% per rank to the m_36789_ value. For example, rank 2 with
            // 3 stacks multiplies it by 1 + 3 × 0.18 = 1.54. The bar uses the same 3 + 2 × rank
            // cap that tick applies.
            arrow.m_36781_(arrow.m_36789_() * (1.0 + stacks * (0.10 + harvest * 0.04)));
            showStacks(owner, stacks, 3 + harvest * 2);
        }
        if (EnchantmentEnablement.rank(arrow.getPersistentData(), P + "rupture", "sonic_rupture") > 0) {
            // Draw power is the m_82553_ value of the arrow's m_20184_ vector divided by 3,
            // clamped to 0.1..1.0. So 1.5 gives 0.5, and anything at 3 or above gives 1.0.
            arrow.getPersistentData().m_128347_(RUPTURE_DRAW_POWER, Mth.m_14008_(arrow.m_20184_().m_82553_() / 3.0, 0.1, 1.0));
            arrow.m_6842_(true);
            arrow.m_20242_(true);
        }
    }

    /**
     * HIGHEST priority, so these checks and the impact result set here come before
     * default-priority listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void impact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // For block hits, an arrow that PhaserEvents.willPhase accepts is left alone. Otherwise
        // harvest stacks are lost, and then Sonic Rupture or Sculkstep may end the arrow. Rupture
        // returns first, so an arrow with both never moves the owner.
        if (event.getRayTraceResult() instanceof BlockHitResult block) {
            if (PhaserEvents.willPhase(arrow, block)) {
                return;
            }
            int harvest = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "harvest", "soul_harvest");
            if (harvest > 0 && arrow.m_19749_() instanceof LivingEntity owner) {
                // Missing into a block wipes the owner's stacks and redraws an empty bar.
                owner.getPersistentData().m_128405_(STACKS, 0);
                showStacks(owner, 0, 3 + harvest * 2);
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.35F, 0.65F);
            }
            int rupture = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "rupture", "sonic_rupture");
            if (rupture > 0) {
                Vec3 impact = block.m_82450_();
                level.m_8767_(ParticleTypes.f_235902_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 1, 0, 0, 0, 0);
                level.m_5594_(null, BlockPos.m_274446_(impact), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.65F, 1.2F);
                arrow.m_146870_();
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
                return;
            }
            int step = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "step", "sculkstep");
            if (step > 0 && arrow.m_19749_() instanceof LivingEntity stepOwner && stepOwner.m_6144_()) {
                // The target point is 1.1 blocks out from the hit face along its normal, so it
                // falls in the open space in front of the surface rather than inside the block.
                Vec3 destination = block.m_82450_().m_82549_(Vec3.m_82528_(block.m_82434_().m_122436_()).m_82490_(1.1));
                // The climb below stops two under the m_151558_ value, so a column with no free
                // pair of blocks ends there anyway.
                BlockPos feet = BlockPos.m_274446_(destination);
                // Move up until there are two free blocks for the owner to stand in
                while ((!level.m_8055_(feet).m_60812_(level, feet).m_83281_() || !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_())
                        && feet.m_123342_() < level.m_151558_() - 2) {
                    feet = feet.m_7494_();
                }
                // The owner is centred on the block column. The effect lasts (2 + rank) × 20 ticks
                // at amplifier rank − 1, e.g. rank 3 gives 100 ticks at amplifier 2. This runs
                // only when the owner's m_6144_ check passes.
                stepOwner.m_6021_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
                stepOwner.m_183634_();
                stepOwner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, (2 + step) * 20, step - 1));
                level.m_8767_(ParticleTypes.f_235898_, stepOwner.m_20185_(), stepOwner.m_20186_() + 1.0, stepOwner.m_20189_(), 30, 0.4, 0.8, 0.4, 0.08);
                level.m_5594_(null, stepOwner.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.45F, 1.55F);
                arrow.m_146870_();
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            }
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }
        // Owner may be null here; resonance accepts that, while collapse is skipped without an
        // owner.
        LivingEntity owner = arrow.m_19749_() instanceof LivingEntity living ? living : null;
        int rupture = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "rupture", "sonic_rupture");
        if (rupture > 0) {
            // Damage is (4 + 3 × rank) × draw power, e.g. rank 2 at 0.5 power deals 5.0.
            double drawPower = Mth.m_14008_(arrow.getPersistentData().m_128459_(RUPTURE_DRAW_POWER), 0.1, 1.0);
            target.m_6469_(level.m_269111_().m_269285_(arrow.m_19749_()), (float) ((4.0 + rupture * 3.0) * drawPower));
            level.m_8767_(ParticleTypes.f_235902_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 1, 0, 0, 0, 0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.9F, 1.0F);
            // Rupture does not return, so resonance, collapse and shriek below still apply to the
            // same target.
            arrow.m_146870_();
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        }
        int resonance = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "resonance", "resonance");
        if (resonance > 0) {
            // Queues 2 + rank pulses, the first due 8 past the level's current m_46467_ value.
            PULSES.add(new ResonancePulse(level, target, owner, resonance, 2 + resonance, level.m_46467_() + 8));
        }
        int collapse = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "collapse", "sonic_collapse");
        if (collapse > 0 && owner != null) {
            collapse(level, target, owner, collapse);
        }
        int shriek = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "shriek", "shriek");
        if (shriek > 0) {
            shriek(level, target, shriek);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only deaths whose source's m_7640_ entity is an arrow with a living owner count, so
        // other kills spawn no motes or echoes.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7640_() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        int harvest = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "harvest", "soul_harvest");
        if (harvest > 0) {
            // The mote starts one block above the dead entity and resolves after 14 ticks.
            SOULS.add(new SoulMote(level, event.getEntity().m_20182_().m_82520_(0, 1.0, 0), owner, harvest, 14));
        }
        int echo = EnchantmentEnablement.rank(arrow.getPersistentData(), P + "echo", "death_echo");
        if (echo > 0) {
            deathEcho(level, event.getEntity(), owner, echo);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<ResonancePulse> pulses = PULSES.iterator();
        while (pulses.hasNext()) {
            ResonancePulse pulse = pulses.next();
            // Pulses whose target fails m_6084_ or passes m_213877_ are dropped without firing.
            if (!pulse.target.m_6084_() || pulse.target.m_213877_()) {
                pulses.remove();
                continue;
            }
            if (pulse.level.m_46467_() < pulse.nextTime) {
                continue;
            }
            // A due pulse uses radius 2 + rank and deals 0.75 + 0.35 × rank to every living entity
            // except the owner, the target included. Rank 2 hits within 4 for 1.45. The next pulse
            // comes 10 ticks later, and the entry is removed after the last one.
            double radius = 2.0 + pulse.levelValue;
            for (LivingEntity victim : pulse.level.m_6443_(LivingEntity.class, pulse.target.m_20191_().m_82400_(radius),
                    living -> living.m_6084_() && living != pulse.owner)) {
                victim.m_6469_(pulse.level.m_269111_().m_269285_(pulse.owner), 0.75F + pulse.levelValue * 0.35F);
            }
            pulse.level.m_8767_(ParticleTypes.f_235902_, pulse.target.m_20185_(), pulse.target.m_20188_(), pulse.target.m_20189_(), 1, 0, 0, 0, 0);
            pulse.level.m_5594_(null, pulse.target.m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.65F, 1.3F);
            pulse.remaining--;
            pulse.nextTime += 10;
            if (pulse.remaining <= 0) {
                pulses.remove();
            }
        }
        Iterator<SoulMote> souls = SOULS.iterator();
        while (souls.hasNext()) {
            SoulMote soul = souls.next();
            // A mote is dropped if its owner fails m_6084_. Otherwise it moves 28% of the
            // remaining way toward the owner's m_146892_ point each tick.
            if (!soul.owner.m_6084_()) {
                souls.remove();
                continue;
            }
            soul.position = soul.position.m_165921_(soul.owner.m_146892_(), 0.28);
            soul.level.m_8767_(ParticleTypes.f_123746_, soul.position.f_82479_, soul.position.f_82480_, soul.position.f_82481_, 2, 0.06, 0.06, 0.06, 0);
            soul.ticks--;
            if (soul.ticks <= 0) {
                // On arrival it calls m_5634_ with 1 + rank, then adds one stack capped at 3 + 2 ×
                // rank. Rank 1 caps at 5, so a sixth mote leaves the count at 5.
                soul.owner.m_5634_(1.0F + soul.levelValue);
                int max = 3 + soul.levelValue * 2;
                int stacks = Math.min(max, soul.owner.getPersistentData().m_128451_(STACKS) + 1);
                soul.owner.getPersistentData().m_128405_(STACKS, stacks);
                showStacks(soul.owner, stacks, max);
                soul.level.m_5594_(null, soul.owner.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.65F, 1.25F);
                souls.remove();
            }
        }
        // Ambient ring for players with stacks who hold a Soul Harvest bow-like item in either
        // hand. Every 10th value of f_19797_ it places one particle at radius 0.7 and angle
        // f_19797_ × 0.18, so successive particles step 1.8 radians.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            int stacks = player.getPersistentData().m_128451_(STACKS);
            int harvestLevel = Math.max(getLevel(player.m_21205_(), ModEnchantments.SOUL_HARVEST.get()),
                    getLevel(player.m_21206_(), ModEnchantments.SOUL_HARVEST.get()));
            if (stacks > 0 && harvestLevel > 0 && player.f_19797_ % 10 == 0) {
                double angle = player.f_19797_ * 0.18;
                ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_235898_,
                        player.m_20185_() + Math.cos(angle) * 0.7, player.m_20186_() + 1.1,
                        player.m_20189_() + Math.sin(angle) * 0.7, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Emits one trail particle per call for an arrow that has Sonic Rupture and passes m_6084_.
     */
    public static void tickArrow(ServerLevel level, AbstractArrow arrow) {
        if (EnchantmentEnablement.rank(arrow.getPersistentData(), P + "rupture", "sonic_rupture") > 0 && arrow.m_6084_()) {
            level.m_8767_(ParticleTypes.f_235902_, arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Counts hits per owner on the target; a hit from a different owner's UUID restarts the count
     * at 1. Particle count grows by 4 per hit. The third hit resets the count and damages
     * everything but the owner within 2.5 + rank for 3 + 2 × rank, the target included. Rank 1
     * gives radius 3.5 and 5 damage.
     */
    private static void collapse(ServerLevel level, LivingEntity target, LivingEntity owner, int enchantmentLevel) {
        String idKey = P + "collapse_owner";
        String hitsKey = P + "collapse_hits";
        String ownerId = owner.m_20148_().toString();
        int hits = ownerId.equals(target.getPersistentData().m_128461_(idKey)) ? target.getPersistentData().m_128451_(hitsKey) + 1 : 1;
        target.getPersistentData().m_128359_(idKey, ownerId);
        target.getPersistentData().m_128405_(hitsKey, hits);
        level.m_8767_(ParticleTypes.f_235900_, target.m_20185_(), target.m_20188_(), target.m_20189_(), hits * 4, 0.3, 0.4, 0.3, 0.05);
        if (hits >= 3) {
            target.getPersistentData().m_128405_(hitsKey, 0);
            double radius = 2.5 + enchantmentLevel;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(radius), living -> living != owner)) {
                victim.m_6469_(level.m_269111_().m_269285_(owner), 3.0F + enchantmentLevel * 2.0F);
            }
            level.m_8767_(ParticleTypes.f_235902_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 1, 0, 0, 0, 0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /**
     * Applies an effect for (3 + 2 × rank) × 20 ticks. It then calls m_6710_ with the target on
     * every other Mob within 6 + 3 × rank, e.g. 9 blocks at rank 1.
     */
    private static void shriek(ServerLevel level, LivingEntity target, int enchantmentLevel) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, (3 + enchantmentLevel * 2) * 20, 0));
        for (Mob mob : level.m_6443_(Mob.class, target.m_20191_().m_82400_(6 + enchantmentLevel * 3), mob -> mob != target)) {
            mob.m_6710_(target);
        }
        level.m_8767_(ParticleTypes.f_235900_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 25, 0.5, 0.6, 0.5, 0.08);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215750_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * Picks an entity via m_45963_ within a box inflated by 7 + 4 × rank around the dead entity,
     * and spawns nothing if there is none or it is the owner. The echo arrow is marked DISALLOWED
     * for pickup and gets 1.5 + rank through m_36781_. It is aimed along the vector from its spawn
     * point to the chosen entity's m_146892_ point.
     */
    private static void deathEcho(ServerLevel level, LivingEntity dead, LivingEntity owner, int enchantmentLevel) {
        LivingEntity next = level.m_45963_(LivingEntity.class, TargetingConditions.m_148352_(), owner, dead.m_20185_(),
                dead.m_20186_(), dead.m_20189_(), dead.m_20191_().m_82400_(7 + enchantmentLevel * 4));
        if (next == null || next == owner) {
            return;
        }
        Arrow echo = new Arrow(level, dead.m_20185_(), dead.m_20188_(), dead.m_20189_());
        echo.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        echo.m_36781_(1.5 + enchantmentLevel);
        Vec3 aim = next.m_146892_().m_82546_(echo.m_20182_());
        echo.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.8F, 2);
        level.m_7967_(echo);
        echo.m_5602_(owner);
        level.m_8767_(ParticleTypes.f_235898_, dead.m_20185_(), dead.m_20188_(), dead.m_20189_(), 18, 0.3, 0.4, 0.3, 0.08);
        level.m_5594_(null, dead.m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    /**
     * Only ServerPlayer owners get the bar, through m_5661_. It shows a filled diamond per stack
     * and hollow ones up to max, e.g. 2 of 5 gives ◆◆◇◇◇.
     */
    private static void showStacks(LivingEntity owner, int stacks, int max) {
        if (owner instanceof ServerPlayer player) {
            StringBuilder bar = new StringBuilder();
            for (int i = 0; i < max; i++) {
                bar.append(i < stacks ? "◆" : "◇");
            }
            player.m_5661_(Component.m_237113_("Soul Harvest " + bar).m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /**
     * Drops queued pulses and motes tied to the unloading level, so tick never touches that level
     * again.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        PULSES.removeIf(pulse -> pulse.level == event.getLevel());
        SOULS.removeIf(soul -> soul.level == event.getLevel());
    }

    /**
     * Writes the rank only when positive, so arrows without the enchantment carry no key.
     */
    private static void remember(AbstractArrow arrow, ItemStack sourceWeapon, String name, Enchantment enchantment) {
        int level = getLevel(sourceWeapon, enchantment);
        if (level > 0) {
            arrow.getPersistentData().m_128405_(P + name, level);
        }
    }

    /**
     * Any stack that WeaponCompatibility.isBowLike rejects counts as rank 0, which also limits the
     * tick ring to bow-like items.
     */
    private static int getLevel(ItemStack stack, Enchantment enchantment) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    /**
     * One queued resonance series: remaining counts pulses left, and nextTime is the m_46467_
     * value when the next one fires.
     */
    private static final class ResonancePulse {
        final ServerLevel level;
        final LivingEntity target;

        final LivingEntity owner;
        final int levelValue;

        int remaining;
        long nextTime;

        ResonancePulse(ServerLevel level, LivingEntity target, LivingEntity owner, int levelValue, int remaining, long nextTime) {
            this.level = level;
            this.target = target;
            this.owner = owner;
            this.levelValue = levelValue;
            this.remaining = remaining;
            this.nextTime = nextTime;
        }
    }

    /**
     * A travelling soul: position is moved each tick, and ticks counts down to arrival.
     */
    private static final class SoulMote {
        final ServerLevel level;
        Vec3 position;

        final LivingEntity owner;
        final int levelValue;

        int ticks;

        SoulMote(ServerLevel level, Vec3 position, LivingEntity owner, int levelValue, int ticks) {
            this.level = level;
            this.position = position;
            this.owner = owner;
            this.levelValue = levelValue;
            this.ticks = ticks;
        }
    }
}
