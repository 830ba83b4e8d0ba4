/*
 * Pumpkin-armor companion effects keep their state in entity persistent-data keys. The snowbound
 * effect grows snow golems near wearers, and a fixed-UUID modifier strengthens golems. A soul
 * effigy is a snow golem that draws hostile mobs and bends incoming projectiles toward itself. The
 * lantern aura draws particle rings and applies a timed effect to nearby hostile mobs. The
 * living-tick handler expires the timed keys, restores saved scales and keeps effigies alive only
 * while their owner qualifies. The remaining handlers cancel or deny drops, experience, griefing,
 * certain damage and player interaction for entities carrying effigy keys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class PumpkinCompanionEvents {
    /**
     * Holds the game time at which a soul effigy expires; its mere presence marks an entity as an
     * effigy for the protective handlers.
     */
    public static final String SOUL_UNTIL = "PumpkinSoulEffigyUntil";
    private static final String SNOW_UNTIL = "PumpkinSnowboundUntil";
    /**
     * Fixed id, so the strength modifier can be found on the attribute and added only once.
     */
    private static final UUID STRENGTH = UUID.fromString("c4edc4c1-5243-4198-8c7a-dabc85c6f527");

    private PumpkinCompanionEvents() {}

    public static void snowbound(SnowGolem golem, int rank, long now) {
        // On a server level the passed rank is discarded and recomputed: each player in a 22-block
        // box contributes their SNOWBOUND head level if within 10 + 3 × level blocks (level 2
        // needs 16), and the highest such level wins.
        if (golem.m_9236_() instanceof ServerLevel level) { rank = 0; for (ServerPlayer wearer : level.m_45976_(ServerPlayer.class, golem.m_20191_().m_82400_(22)) ) { int nearby = PumpkinArmorEvents.headLevel(wearer, PumpkinEnchantments.SNOWBOUND); double radius = 10D + nearby * 3D; if (nearby > 0 && golem.m_20280_(wearer) <= radius * radius) { rank = Math.max(rank, nearby); } } }
        if (rank <= 0) { return; }
        CompoundTag data = golem.getPersistentData();
        // Scale is 1 + 0.15 × rank, capped at rank 3, so rank 2 gives 1.3.
        float scale = 1.0F + (0.15F * Math.min(3, rank));
        // The prior scale is saved only when no snowbound period is active, so repeated calls
        // never compound; it defaults to 1.0 if no scale modifier was stored.
        if (!data.m_128441_(SNOW_UNTIL)) { data.m_128350_("SnowboundPriorScale", data.m_128441_("EnchantaporeumScaleModifier") ? data.m_128457_("EnchantaporeumScaleModifier") : 1.0F); }
        // The scale is recomputed only on start or a rank change, always from the saved prior;
        // going from rank 1 to 3 gives prior × 1.45, not prior × 1.15 × 1.45.
        if (!data.m_128441_(SNOW_UNTIL) || data.m_128451_("SnowboundRank") != rank) { data.m_128405_("SnowboundRank", rank); NameTagScaleEvents.setScaleModifier(golem, data.m_128457_("SnowboundPriorScale") * scale); }
        // Each call extends the effect only 35 ticks, so it lasts only while calls keep coming;
        // the tick handler restores the prior scale once this passes.
        data.m_128356_(SNOW_UNTIL, now + 35L);
    }

    public static void strengthenGolem(Mob golem, int rank) {
        AttributeInstance damage = golem.m_21051_(Attributes.f_22281_);
        // A modifier already present is left unchanged, so a later call with a higher rank does
        // not raise it; rank 3 or more multiplies damage by a further 45%.
        if (damage != null && damage.m_22111_(STRENGTH) == null) { damage.m_22125_(new AttributeModifier(STRENGTH, "Golemwright strength", 0.15D * Math.min(3, rank), AttributeModifier.Operation.MULTIPLY_TOTAL)); }
    }

    /**
     * Returns false if the golem cannot be created, placed or added, and true only once it is in
     * the level and the sound has played.
     */
    public static boolean summonSoulEffigy(ServerPlayer player, BlockPos pos, long until) {
        SnowGolem golem = EntityType.f_20528_.m_20615_(player.m_284548_());
        if (golem == null) { return false; }
        // Only place the effigy where it does not collide with terrain or other entities.
        golem.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0);
        if (!player.m_9236_().m_45786_(golem)) { return false; }
        // Expiry and owner keys are set before the golem is added, so its first tick already sees
        // them.
        golem.getPersistentData().m_128356_(SOUL_UNTIL, until);
        golem.getPersistentData().m_128362_("PumpkinEffigyOwner", player.m_20148_());
        if (!player.m_284548_().m_7967_(golem)) { return false; }
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11868_, SoundSource.PLAYERS, 0.7F, 0.7F);
        return true;
    }

    public static void lure(LivingEntity decoy, int rank) {
        // Work runs only on even ticks; radius is 7 + 2 × rank capped at 4, so rank 3 reaches 13
        // blocks.
        if (!(decoy.m_9236_() instanceof ServerLevel level) || decoy.f_19797_ % 2 != 0) { return; }
        double radius = 7D + 2D * Math.min(4, rank);
        // Retarget nearby hostiles every 8 ticks.
        if (decoy.f_19797_ % 8 == 0) {
            for (Mob mob : level.m_6443_(Mob.class, decoy.m_20191_().m_82400_(radius),
                    mob -> mob instanceof Enemy && mob.m_21233_() < 100F && mob.m_142582_(decoy))) {
                mob.m_6710_(decoy);
            }
        }

        // Null when no owner was stored; then no projectile owner can match it.
        UUID ownerId = decoy.getPersistentData().m_128403_("PumpkinEffigyOwner")
                ? decoy.getPersistentData().m_128342_("PumpkinEffigyOwner") : null;
        int count = 0;
        for (Projectile projectile : level.m_45976_(Projectile.class, decoy.m_20191_().m_82400_(radius))) {
            // Inspect at most 64 projectiles per pass.
            if (++count > 64) { break; }
            Entity owner = projectile.m_19749_();
            // Skips projectiles shot by the decoy itself, by the effigy owner or by any owner that
            // is not an Enemy; ownerless projectiles are still steered.
            if (owner == decoy || owner != null && (owner.m_20148_().equals(ownerId) || !(owner instanceof Enemy))) { continue; }
            Vec3 motion = projectile.m_20184_();
            Vec3 toward = decoy.m_20191_().m_82399_().m_82546_(projectile.m_20182_());
            double speed = motion.m_82553_();
            // Skips projectiles that are slow, very close to the centre, not moving toward the
            // decoy (dot product at most zero), or out of its line of sight.
            if (projectile.m_20096_() || speed < 0.05D || toward.m_82556_() < 0.1D || motion.m_82526_(toward) <= 0.0D || !decoy.m_142582_(projectile)) { continue; }
            // The new heading blends 60% of the current direction with 40% toward the decoy, then
            // is rescaled to the original speed, so a projectile at speed 1.5 keeps 1.5.
            projectile.m_20256_(motion.m_82541_().m_82490_(0.6D).m_82549_(toward.m_82541_().m_82490_(0.4D)).m_82541_().m_82490_(speed));
            projectile.f_19812_ = true;
            projectile.f_19864_ = true;
        }
    }

    public static void lanternAura(ServerPlayer player) {
        int rank = PumpkinArmorEvents.headLevel(player, PumpkinEnchantments.LANTERNJAW);
        // Acts every 10 ticks while the head enchantment is present and m_6060_() holds for the
        // player.
        if (rank <= 0 || !player.m_6060_() || player.f_19797_ % 10 != 0) { return; }
        // Radius is 1.5 + 0.5 × rank capped at 3, so rank 3 gives 3.0.
        double radius = 1.5D + 0.5D * Math.min(3, rank);
        ring(player, radius, false);
        if (player.f_19797_ % 20 != 0) { return; }
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(radius),
                mob -> mob instanceof Enemy && !mob.m_7307_(player) && mob.m_20280_(player) <= radius * radius && player.m_142582_(mob))) {
            // The argument is 1 + rank capped at 3, so rank 2 passes 3; this runs every 20 ticks.
            mob.m_20254_(1 + Math.min(3, rank));
        }
    }

    // Draws a ring of 16 particles around the entity's feet.
    private static void ring(LivingEntity entity, double radius, boolean soul) {
        // The cast relies on callers only reaching here on a server level.
        ServerLevel level = (ServerLevel) entity.m_9236_();
        for (int i = 0; i < 16; i++) {
            // Sixteen steps of π/8 cover one full turn.
            double angle = i * Math.PI / 8.0D;
            level.m_8767_(soul ? ParticleTypes.f_123745_ : ParticleTypes.f_175834_,
                    entity.m_20185_() + Math.cos(angle) * radius, entity.m_20186_() + 0.15D, entity.m_20189_() + Math.sin(angle) * radius,
                    1, 0.0D, 0.02D, 0.0D, 0.005D);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level)) { return; }
        CompoundTag data = living.getPersistentData();
        if (data.m_128441_("PumpkinSoulBurnUntil")) {
            // The burn key is removed once m_6060_() stops holding or its time passes; otherwise
            // it shows particles every 5 ticks.
            if (!living.m_6060_() || level.m_46467_() >= data.m_128454_("PumpkinSoulBurnUntil")) {
                data.m_128473_("PumpkinSoulBurnUntil");
            } else if (living.f_19797_ % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123745_, living.m_20185_(), living.m_20186_() + 0.7D, living.m_20189_(), 5, 0.25D, 0.4D, 0.25D, 0.01D);
            }
        }
        if (data.m_128441_(SNOW_UNTIL)) {
            // On expiry the prior scale is restored and all three keys removed, so the next
            // snowbound period records a fresh prior.
            if (level.m_46467_() > data.m_128454_(SNOW_UNTIL)) {
                NameTagScaleEvents.setScaleModifier(living, data.m_128457_("SnowboundPriorScale"));
                data.m_128473_(SNOW_UNTIL);
                data.m_128473_("SnowboundRank");
                data.m_128473_("SnowboundPriorScale");
            } else if (living.f_19797_ % 10 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, living.m_20185_(), living.m_20186_() + 1.0D, living.m_20189_(), 5, 0.45D, 0.65D, 0.45D, 0.02D);
            }
        }
        if (data.m_128451_("EnchantaporeumGolemwrightRank") > 0 && living.f_19797_ % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123797_, living.m_20185_(), living.m_20186_() + 1.2D, living.m_20189_(), 5, 0.45D, 0.6D, 0.45D, 0.01D);
        }
        if (!data.m_128441_(SOUL_UNTIL)) {
            return;
        }
        // The owner is looked up by UUID among the server's players; an offline or missing owner
        // gives null.
        ServerPlayer owner = data.m_128403_("PumpkinEffigyOwner") ? level.m_7654_().m_6846_().m_11259_(data.m_128342_("PumpkinEffigyOwner")) : null;
        // The effigy is discarded if its owner is missing, dead, in another level or no longer has
        // the hollow-king set active, or when its time runs out.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != level || !PumpkinArmorEvents.hollowKingActive(owner) || level.m_46467_() >= data.m_128454_(SOUL_UNTIL)) {
            living.m_146870_();
            return;
        }
        lure(living, 3);
        if (living.f_19797_ % 10 == 0) {
            ring(living, 1.5D, true);
        }
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Effigies drop nothing when they die.
        if (event.getEntity().getPersistentData().m_128441_(SOUL_UNTIL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void experience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128441_(SOUL_UNTIL)) {
            event.setDroppedExperience(0);
        }
    }

    @SubscribeEvent
    public static void grief(EntityMobGriefingEvent event) {
        if (event.getEntity().getPersistentData().m_128441_(SOUL_UNTIL)) {
            // Effigies are snow golems; keep them from griefing.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void environmentDamage(LivingAttackEvent event) {
        // Cancels attacks on soul effigies whose source is in the given damage-type tag or of the
        // given damage type.
        if (event.getEntity().getPersistentData().m_128441_(SOUL_UNTIL)
                && (event.getSource().m_269533_(DamageTypeTags.f_268745_) || event.getSource().m_276093_(DamageTypes.f_268722_))) {
            event.setCanceled(true);
        }
    }

    /**
     * True for entities carrying either effigy key.
     */
    private static boolean decoy(Entity entity) {
        return entity.getPersistentData().m_128441_(SOUL_UNTIL)
                || entity.getPersistentData().m_128441_("EnchantaporeumEffigyUntil");
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (decoy(event.getTarget())) { event.setCanceled(true); }
    }

    @SubscribeEvent
    public static void interactAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (decoy(event.getTarget())) { event.setCanceled(true); }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        // Only the EnchantaporeumEffigyUntil key blocks player attacks here, so soul effigies
        // marked only by SOUL_UNTIL remain attackable.
        if (event.getTarget().getPersistentData().m_128441_("EnchantaporeumEffigyUntil")) { event.setCanceled(true); }
    }
}
