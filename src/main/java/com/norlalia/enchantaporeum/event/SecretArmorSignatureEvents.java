/*
 * Adds one cooldown-gated bonus for each armour signature, with ids 0 to 4 indexing NAMES and
 * COOLDOWNS. Long Haul rewards block breaking, Greycloak pins arrow targets to walls, Man-at-Arms
 * rallies allies on a shield block, Avarice works on gold armour after a kill, and Flawless halves
 * a hit. Whether a signature applies comes from the other event classes' Active checks. ready
 * compares now with the value stored under key(id), and start writes the next one. tryWallPin
 * records a pin in the target's persistent data, and wallPin enforces it every living tick until a
 * release condition holds.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class SecretArmorSignatureEvents {
    /**
     * Indices match the signature ids and the order of hud's active array. For example, id 3 is
     * Avarice with a cooldown of 120.
     */
    private static final String[] NAMES = {"Long Haul", "Greycloak", "Man-at-Arms", "Avarice", "Flawless"};
    private static final int[] COOLDOWNS = {600, 240, 400, 120, 400};
    private SecretArmorSignatureEvents() {}

    /**
     * Example: id 3 gives the key EnchantaporeumSignature3.
     */
    private static String key(int id) { return "EnchantaporeumSignature" + id; }
    /**
     * The stored value itself already counts as ready.
     */
    private static boolean ready(ServerPlayer player, int id) {
        return player.m_9236_().m_46467_() >= player.getPersistentData().m_128454_(key(id));
    }
    /**
     * Every caller checks ready first. start then adds COOLDOWNS[id] to now and shows a particle
     * burst at the player.
     */
    private static void start(ServerPlayer player, int id) {
        player.getPersistentData().m_128356_(key(id), player.m_9236_().m_46467_() + COOLDOWNS[id]);
        player.m_284548_().m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 12, 0.35, 0.45, 0.35, 0.03);
    }

    /**
     * Counts block breaks for Long Haul, skipping the case where player.m_150110_().f_35937_ is
     * true.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void work(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.m_150110_().f_35937_ || !LeatherUtilityEvents.longHaulActive(player)) return;
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // At most one break counts per tick: the tick of the last counted break is stored, so
        // several breaks in one tick add only 1.
        if (data.m_128441_("LongHaulWorkTick") && data.m_128454_("LongHaulWorkTick") == now) return;
        data.m_128356_("LongHaulWorkTick", now);
        // Work saturates at 32. If the cooldown is still running it stays at 32, and the bonus
        // fires on the first break after ready, which resets it to 0.
        int work = Math.min(32, data.m_128451_("LongHaulWork") + 1);
        data.m_128405_("LongHaulWork", work);
        if (work >= 32 && ready(player, 0)) {
            data.m_128405_("LongHaulWork", 0);
            start(player, 0);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 100, 1));
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.30F, 1.0F);
        }
    }

    /**
     * Halves one positive hit while Flawless is active and ready, then starts its 400 cooldown.
     * Sources in the DamageTypeTags.f_268738_ tag are left whole. Example: 8 becomes 4, and hits
     * during the cooldown pass unchanged.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void ward(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0 || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || !DiamondArmorEvents.flawlessActive(player) || !ready(player, 4)) return;
        event.setAmount(event.getAmount() * 0.5F);
        start(player, 4);
        player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 16, 0.45, 0.65, 0.45, 0.05);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.65F, 1.4F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pin(LivingDamageEvent event) {
        // Requires positive damage whose m_7639_ is a ServerPlayer and whose m_7640_ is an
        // AbstractArrow, landing on something other than that player and not m_7307_ with them.
        // The cooldown starts before the pin attempt, so it is spent even when no wall is found;
        // the effects apply either way.
        if (event.getAmount() <= 0 || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || !(event.getSource().m_7640_() instanceof AbstractArrow arrow) || event.getEntity() == player
                || event.getEntity().m_7307_(player) || !ChainmailCombatEvents.greycloakActive(player) || !ready(player, 1)) return;
        start(player, 1);
        tryWallPin(event.getEntity(), arrow, player);
        event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0));
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, event.getEntity().m_20185_(), event.getEntity().m_20186_() + 1, event.getEntity().m_20189_(), 8, 0.3, 0.4, 0.3, 0.02);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rally(ShieldBlockEvent event) {
        // On a shield block with positive blocked damage, applies rallyTarget to the player and to
        // each living entity in a 6-inflated box that is m_7307_ with the player and has m_20280_
        // of at most 36.0.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getBlockedDamage() <= 0
                || !IronArmorEvents.manAtArmsActive(player) || !ready(player, 2)) return;
        start(player, 2);
        rallyTarget(player);
        for (LivingEntity ally : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(6.0),
                entity -> entity != player && entity.m_6084_() && entity.m_7307_(player) && entity.m_20280_(player) <= 36.0)) {
            rallyTarget(ally);
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.60F, 0.70F);
    }

    /**
     * Probes from the target's box centre along the arrow's horizontal motion, falling back to the
     * shooter-to-target direction when that motion is near zero. A block hit on a side face
     * records a 20-tick pin.
     */
    private static void tryWallPin(LivingEntity target, AbstractArrow arrow, ServerPlayer shooter) {
        // Entities for which m_20159_ holds, dead ones, and ones whose m_21233_ is 100 or more are
        // never pinned.
        if (target.m_20159_() || !target.m_6084_() || target.m_21233_() >= 100.0F) return;
        Vec3 direction = arrow.m_20184_().m_82542_(1.0, 0.0, 1.0);
        if (direction.m_82556_() < 0.001) direction = target.m_20182_().m_82546_(shooter.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // When both candidate directions fall below 0.001, there is no heading to probe along.
        if (direction.m_82556_() < 0.001) return;
        Vec3 centre = target.m_20191_().m_82399_();
        // Example: a target of width 0.6 gets a probe reaching 0.3 + 0.55 = 0.85 from its centre.
        Vec3 probe = centre.m_82549_(direction.m_82541_().m_82490_(target.m_20205_() * 0.5 + 0.55));
        BlockHitResult hit = target.m_9236_().m_45547_(new ClipContext(centre, probe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        // Hits on faces whose axis is Y are ignored, so only walls pin.
        if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82434_().m_122434_() == Direction.Axis.Y) return;
        // Six keys hold the pin: the end tick, the wall position as a long, the dimension id as a
        // string, and the exact position to hold. wallPin reads them and clears them together.
        CompoundTag data = target.getPersistentData();
        data.m_128356_("GreycloakPinUntil", target.m_9236_().m_46467_() + 20L);
        data.m_128356_("GreycloakPinWall", hit.m_82425_().m_121878_());
        data.m_128359_("GreycloakPinDimension", target.m_9236_().m_46472_().m_135782_().toString());
        data.m_128347_("GreycloakPinX", target.m_20185_()); data.m_128347_("GreycloakPinY", target.m_20186_()); data.m_128347_("GreycloakPinZ", target.m_20189_());
        shooter.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11685_, SoundSource.PLAYERS, 0.70F, 0.75F);
    }

    /**
     * Runs for every living entity carrying GreycloakPinUntil, and only on the side where f_46443_
     * is false.
     */
    @SubscribeEvent
    public static void wallPin(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;
        CompoundTag data = target.getPersistentData();
        if (!data.m_128441_("GreycloakPinUntil")) return;
        Vec3 original = new Vec3(data.m_128459_("GreycloakPinX"), data.m_128459_("GreycloakPinY"), data.m_128459_("GreycloakPinZ"));
        BlockPos wall = BlockPos.m_122022_(data.m_128454_("GreycloakPinWall"));
        // A true value here releases the pin. That happens when the target is dead, m_20159_
        // holds, or the end tick is reached. It also happens when the dimension changed, when
        // m_82557_ from the saved point exceeds 9.0, when the wall's shape is m_83281_, or when
        // m_45756_ rejects the box moved back to the saved point.
        boolean stillWallSide = !target.m_6084_() || target.m_20159_()
                || target.m_9236_().m_46467_() >= data.m_128454_("GreycloakPinUntil")
                || !target.m_9236_().m_46472_().m_135782_().toString().equals(data.m_128461_("GreycloakPinDimension"))
                || target.m_20182_().m_82557_(original) > 9.0
                || target.m_9236_().m_8055_(wall).m_60812_(target.m_9236_(), wall).m_83281_()
                || !target.m_9236_().m_45756_(target, target.m_20191_().m_82383_(original.m_82546_(target.m_20182_())));
        if (stillWallSide) {
            // Removing all six keys together makes the key check above stop matching and lets a
            // later pin start clean.
            data.m_128473_("GreycloakPinUntil"); data.m_128473_("GreycloakPinWall"); data.m_128473_("GreycloakPinDimension");
            data.m_128473_("GreycloakPinX"); data.m_128473_("GreycloakPinY"); data.m_128473_("GreycloakPinZ");
            return;
        }
        // Hold the pinned target at its saved position until the pin ends.
        if (target instanceof Mob mob) mob.m_21573_().m_26573_();
        // Motion is zeroed and f_19864_ set on every tick while the pin lasts.
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        // Players are moved through their f_8906_ connection only when m_82557_ from the saved
        // point exceeds 0.0004, so a player already in place is left alone. Other entities are
        // placed with m_6034_ every tick.
        if (target instanceof ServerPlayer player) {
            if (player.m_20182_().m_82557_(original) > 0.0004) {
                player.f_8906_.m_9774_(original.f_82479_, original.f_82480_, original.f_82481_, player.m_146908_(), player.m_146909_());
            }
        } else {
            target.m_6034_(original.f_82479_, original.f_82480_, original.f_82481_);
        }
    }

    private static void rallyTarget(LivingEntity target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 80, 0));
    }

    /**
     * Fires when a ServerPlayer kills an Enemy that is not m_7307_ with them, while Avarice is
     * active and ready.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tribute(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(event.getEntity() instanceof Enemy)
                || event.getEntity().m_7307_(player) || !GoldArmorEvents.avariceActive(player) || !ready(player, 3)) return;
        ItemStack best = ItemStack.f_41583_;
        double wear = 0.0;
        for (ItemStack armour : player.m_6168_()) {
            // Picks the equipped gold piece with m_41768_ and the highest m_41773_ / m_41776_
            // ratio. wear starts at 0, so a piece at ratio 0 is never chosen.
            if (GoldArmorEnchantment.isGoldArmor(armour) && armour.m_41768_() && (double)armour.m_41773_() / armour.m_41776_() > wear) {
                best = armour;
                wear = (double)armour.m_41773_() / armour.m_41776_();
            }
        }
        // With no qualifying piece the method returns before start, so the cooldown is not spent.
        if (best.m_41619_()) return;
        start(player, 3);
        // Example: m_41776_ of 112 gives ceil(2.24) = 3, so a value of 40 becomes 37, and a value
        // of 2 is clamped to 0.
        best.m_41721_(Math.max(0, best.m_41773_() - Math.max(1, (int)Math.ceil(best.m_41776_() * 0.02))));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.40F, 0.80F);
    }

    @SubscribeEvent
    public static void hud(TickEvent.PlayerTickEvent event) {
        // Runs on END-phase ticks only when f_19797_ is a multiple of 4.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 4 != 0) return;
        boolean[] active = {LeatherUtilityEvents.longHaulActive(player), ChainmailCombatEvents.greycloakActive(player),
                IronArmorEvents.manAtArmsActive(player), GoldArmorEvents.avariceActive(player), DiamondArmorEvents.flawlessActive(player)};
        // The Long Haul work counter is dropped whenever that signature is inactive, so progress
        // does not carry over.
        if (!active[0]) player.getPersistentData().m_128473_("LongHaulWork");
        for (int id = 0; id < active.length; id++) {
            // Example: Avarice with 30 of 120 left sends 12 * 90 / 120 = 9. Nothing is sent once
            // remaining reaches 0, or for inactive signatures.
            long remaining = player.getPersistentData().m_128454_(key(id)) - player.m_9236_().m_46467_();
            if (active[id] && remaining > 0) ModNetwork.sendCooldown(player, NAMES[id],
                    (int)(12L * Math.max(0, COOLDOWNS[id] - remaining) / COOLDOWNS[id]), false);
        }
    }
}
