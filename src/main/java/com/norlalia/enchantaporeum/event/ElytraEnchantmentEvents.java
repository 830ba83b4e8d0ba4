/*
 * Forge event handlers give enchantments on the chest-slot item their effects on flight and
 * impacts. A right-click handler arms an afterburner tick count. The server tick handler records
 * dive samples and then passes the wearer's velocity through a fixed chain of enchantment steps,
 * each feeding the next, before setting it once and syncing it to the client. The hurt handler
 * scales impact damage, may start a terminal impact, and may cancel the hit by deploying airbag
 * displays. These handlers share state only through the entity's persistent data under the key
 * constants: remaining boost ticks, dimensionTime ready times for each cooldown, and the last dive
 * speed, vertical speed and look height. The impact code therefore depends on samples the tick
 * handler stored earlier.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ElytraEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Only static handlers on the FORGE bus; the private constructor keeps the class from being
 * instantiated.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ElytraEnchantmentEvents {
    /**
     * Remaining afterburner ticks: the firework handler sets this value and the tick handler
     * counts it down.
     */
    private static final String BOOST_TICKS = "enchantaporeum:elytra_afterburner";
    /**
     * The next three keys each hold the dimensionTime at which that effect may fire again.
     */
    private static final String VOIDWARD_AT = "enchantaporeum:voidward_at";
    private static final String AIRBAG_AT = "enchantaporeum:airbag_at";
    private static final String TERMINAL_AT = "enchantaporeum:terminal_impact_at";
    /**
     * The three dive keys are written on every flying tick before any velocity change, and the
     * impact code reads them afterwards.
     */
    private static final String DIVE_SPEED = "enchantaporeum:elytra_dive_speed";
    private static final String DIVE_Y = "enchantaporeum:elytra_dive_y";
    private static final String DIVE_LOOK_Y = "enchantaporeum:elytra_dive_look_y";
    /**
     * Redline values are fixed and do not scale with enchantment level: 3.5% horizontal gain per
     * tick up to 6.50, and a recorded dive speed of at least 6.10 makes terminal impacts use the
     * redline variant.
     */
    private static final double REDLINE_ACCELERATION = 1.035D;
    private static final double REDLINE_MAX_SPEED = 6.50D;
    private static final double REDLINE_TERMINAL_SPEED = 6.10D;

    private ElytraEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void firework(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // Needs the held stack to match Items.f_42688_ and m_21255_ to be true for the player;
        // otherwise nothing is armed.
        if (!stack.m_150930_(Items.f_42688_) || !player.m_21255_()) {
            return;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.AFTERBURNER.get(), chest);
        if (level <= 0) {
            return;
        }
        player.getPersistentData().m_128405_(BOOST_TICKS, 24 + level * 12);
        chest.m_41622_(1, player, ignored -> ignored.m_21166_(EquipmentSlot.CHEST));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 0.75F, 1.15F + level * 0.10F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity player = event.player;
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // A chest item that is not an elytra skips everything, including the DIVE_SPEED reset
        // below, so earlier dive samples stay stored.
        if (!ElytraEnchantment.isElytra(chest)) {
            return;
        }

        int phantomVeil = rank(chest, ModEnchantments.PHANTOM_VEIL.get());
        // Every 20th tick, phantoms in a 32-block expanded box that target this player get their
        // target cleared. This runs before the m_21255_ check, so it also applies when the player
        // is not flying.
        if (phantomVeil > 0 && player.f_19797_ % 20 == 0) {
            for (Phantom phantom : level.m_6443_(Phantom.class, player.m_20191_().m_82400_(32.0D), phantom -> phantom.m_5448_() == player)) {
                phantom.m_6710_(null);
            }
        }

        // Zeroing DIVE_SPEED keeps later hurt events below the 0.90 speed threshold, so a fall
        // after leaving flight cannot deploy airbags or a terminal impact.
        if (!player.m_21255_()) {
            player.getPersistentData().m_128347_(DIVE_SPEED, 0.0D);
            return;
        }

        // original is kept unchanged so the end of the method can tell whether any step altered
        // the motion.
        Vec3 original = player.m_20184_();
        Vec3 velocity = original;
        // Samples are taken from the unmodified velocity, so impact checks see the motion from
        // before this tick's enchantment steps.
        player.getPersistentData().m_128347_(DIVE_SPEED, original.m_82553_());
        player.getPersistentData().m_128347_(DIVE_Y, original.f_82480_);
        player.getPersistentData().m_128347_(DIVE_LOOK_Y, player.m_20154_().f_82480_);

        int tailwind = rank(chest, ModEnchantments.TAILWIND.get());
        if (tailwind > 0) {
            // Each rank adds 0.18% per tick, capped at 1.0 horizontal for rank 1 and 1.2 for rank
            // 3.
            velocity = accelerate(velocity, 1.0D + 0.0018D * tailwind, 0.9D + 0.1D * tailwind);
        }

        int aerodynamic = rank(chest, ModEnchantments.AERODYNAMIC.get());
        if (aerodynamic > 0) {
            // Shrinks velocity by alignment and adds the look direction scaled by the same share
            // of speed. Rank 2 gives 0.984 × velocity + 0.016 × speed × look, which turns the
            // motion toward the look direction while keeping its size close to the same.
            Vec3 look = player.m_20154_().m_82541_();
            double speed = velocity.m_82553_();
            double alignment = 0.008D * aerodynamic;
            velocity = velocity.m_82490_(1.0D - alignment).m_82549_(look.m_82490_(speed * alignment));
        }

        int airbrake = rank(chest, ModEnchantments.AIRBRAKE.get());
        // Applies only while m_6144_ is true. Rank 1 keeps 94% of horizontal speed and limits the
        // fall rate to -0.22; every higher rank uses 88% and -0.14.
        if (airbrake > 0 && player.m_6144_()) {
            double multiplier = airbrake == 1 ? 0.94D : 0.88D;
            velocity = new Vec3(velocity.f_82479_ * multiplier, Math.max(velocity.f_82480_, airbrake == 1 ? -0.22D : -0.14D), velocity.f_82481_ * multiplier);
            if (player.f_19797_ % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), 3, 0.35D, 0.2D, 0.35D, 0.02D);
            }
        }

        int updraft = rank(chest, ModEnchantments.UPDRAFT.get());
        // Scans 6 + 2r blocks down for heat. Rank 2 scans 10 blocks and adds 0.020 upward per
        // tick.
        if (updraft > 0 && overThermal(level, player.m_20183_(), 6 + updraft * 2)) {
            velocity = velocity.m_82520_(0.0D, 0.008D + updraft * 0.006D, 0.0D);
            if (player.f_19797_ % 3 == 0) {
                level.m_8767_(ParticleTypes.f_175834_, player.m_20185_(), player.m_20186_() - 0.2D, player.m_20189_(), 2, 0.3D, 0.08D, 0.3D, 0.01D);
            }
        }

        int skimmer = rank(chest, ModEnchantments.SKIMMER.get());
        // A result of zero or more means a solid block lies within 3 + r blocks below. Rank 2 then
        // caps the gain at 1.24.
        if (skimmer > 0 && groundDistance(level, player.m_20183_(), 3 + skimmer) >= 0) {
            velocity = accelerate(velocity, 1.0D + 0.0022D * skimmer, 1.0D + skimmer * 0.12D);
        }

        int stormwing = rank(chest, ModEnchantments.STORMWING.get());
        // Uses the same accelerate step as skimmer, gated on m_46758_ at the player's block
        // position.
        if (stormwing > 0 && level.m_46758_(player.m_20183_())) {
            velocity = accelerate(velocity, 1.0D + 0.0020D * stormwing, 1.0D + stormwing * 0.12D);
            if (player.f_19797_ % 5 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.3D, player.m_20189_(), 2, 0.4D, 0.2D, 0.4D, 0.03D);
            }
        }

        int afterburner = rank(chest, ModEnchantments.AFTERBURNER.get());
        int boostTicks = player.getPersistentData().m_128451_(BOOST_TICKS);
        // The countdown only advances while the enchantment is present. If the item loses
        // AFTERBURNER, the stored count stays. Rank 3 gives ×1.024 per tick up to 2.15.
        if (afterburner > 0 && boostTicks > 0) {
            player.getPersistentData().m_128405_(BOOST_TICKS, boostTicks - 1);
            velocity = accelerate(velocity, 1.0D + 0.008D * afterburner, 1.55D + afterburner * 0.20D);
            // Exhaust particles spawn 0.8 blocks behind the look direction, and rank 3 or higher
            // switches the particle type.
            Vec3 exhaust = player.m_20154_().m_82541_().m_82490_(-0.8D);
            level.m_8767_(afterburner >= 3 ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, player.m_20185_() + exhaust.f_82479_, player.m_20186_() + 0.6D + exhaust.f_82480_, player.m_20189_() + exhaust.f_82481_, 2 + afterburner, 0.12D, 0.12D, 0.12D, 0.025D);
        }

        int redline = rank(chest, ModEnchantments.REDLINE.get());
        if (redline > 0) {
            // Comes after the other boosts and has the highest cap. Because accelerate never
            // lowers speed, the earlier caps cannot pull it back. A horizontal speed of 2.0
            // becomes 2.07.
            velocity = accelerate(velocity, REDLINE_ACCELERATION, REDLINE_MAX_SPEED);
            Vec3 redlineExhaust = player.m_20154_().m_82541_().m_82490_(-1.1D);
            if (player.f_19797_ % 2 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_() + redlineExhaust.f_82479_, player.m_20186_() + 0.55D + redlineExhaust.f_82480_, player.m_20189_() + redlineExhaust.f_82481_, 5, 0.28D, 0.18D, 0.28D, 0.12D);
            }
            if (player.f_19797_ % 8 == 0) {
                level.m_8767_(ParticleTypes.f_235902_, player.m_20185_() + redlineExhaust.f_82479_ * 1.5D, player.m_20186_() + 0.55D + redlineExhaust.f_82480_, player.m_20189_() + redlineExhaust.f_82481_ * 1.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Near the bottom of the world, lift the flyer back up once per cooldown.
        int voidward = rank(chest, ModEnchantments.VOIDWARD.get());
        // Requires the flyer to be within 5 blocks above m_141937_ and the 2400-tick cooldown to
        // have elapsed. The flyer is moved to 12 above that height. The whole velocity is
        // replaced, keeping 35% horizontally with 1.35 upward, and this overrides every step
        // above. The chest item takes 64 durability.
        long dimensionTime = level.m_46467_();
        if (voidward > 0 && player.m_20186_() < level.m_141937_() + 5.0D && dimensionTime >= player.getPersistentData().m_128454_(VOIDWARD_AT)) {
            player.getPersistentData().m_128356_(VOIDWARD_AT, dimensionTime + 2400L);
            player.m_6021_(player.m_20185_(), level.m_141937_() + 12.0D, player.m_20189_());
            velocity = new Vec3(velocity.f_82479_ * 0.35D, 1.35D, velocity.f_82481_ * 0.35D);
            chest.m_41622_(64, player, ignored -> ignored.m_21166_(EquipmentSlot.CHEST));
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 60, 1.2D, 1.5D, 1.2D, 0.15D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.7F, 1.35F);
            // Only server players receive the cooldown display; the stored cooldown still applies
            // to any wearer.
            if (player instanceof ServerPlayer serverPlayer) {
                CooldownDisplayManager.start(serverPlayer, "voidward", "Voidward", dimensionTime, dimensionTime + 2400L);
            }
        }

        // The velocity is set once after all steps. It is sent only when its squared difference
        // from the original exceeds 1e-8, that is, a change of more than 0.0001.
        player.m_20256_(velocity);
        if (player instanceof ServerPlayer serverPlayer && velocity.m_82557_(original) > 1.0E-8D) {
            // Redline motion goes through the mod's own packet; all other motion uses the standard
            // entity-motion packet.
            if (redline > 0) {
                ModNetwork.sendElytraMotion(serverPlayer, velocity);
            } else {
                serverPlayer.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(serverPlayer));
            }
        }
        // The trail depends only on having any tailwind, aerodynamic or skimmer rank, not on
        // whether they changed velocity. It shows every third tick as pale blue dust of size 0.45.
        if (tailwind + aerodynamic + skimmer > 0 && player.f_19797_ % 3 == 0) {
            Vec3 trail = player.m_20154_().m_82541_().m_82490_(-0.65D);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.72F, 0.90F, 1.0F), 0.45F), player.m_20185_() + trail.f_82479_, player.m_20186_() + 0.55D + trail.f_82480_, player.m_20189_() + trail.f_82481_, 1, 0.06D, 0.06D, 0.06D, 0.0D);
        }
    }

    @SubscribeEvent
    public static void softenImpact(LivingHurtEvent event) {
        LivingEntity wearer = event.getEntity();
        ItemStack chest = wearer.m_6844_(EquipmentSlot.CHEST);
        int cushioned = rank(chest, ModEnchantments.CUSHIONED.get());
        int wingguard = rank(chest, ModEnchantments.STORMWING.get());
        // Fall-tagged or "flyIntoWall" damage loses 17% per rank; rank 3 leaves 49%.
        if (cushioned > 0 && (event.getSource().m_269533_(DamageTypeTags.f_268549_) || "flyIntoWall".equals(event.getSource().m_19385_()))) {
            event.setAmount(event.getAmount() * (1.0F - cushioned * 0.17F));
        }
        if (wingguard > 0 && event.getSource().m_269533_(DamageTypeTags.f_268725_)) {
            // The STORMWING rank reduces damage of the second tag by 25% per rank with a floor of
            // 15%. Rank 2 halves it, and rank 4 or above leaves 15%.
            event.setAmount(event.getAmount() * Math.max(0.15F, 1.0F - wingguard * 0.25F));
        }

        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Terminal impact returns early whenever AIRBAGS is present, so one hit never triggers
        // both.
        triggerTerminalImpact(event, level, chest);
        boolean wallImpact = "flyIntoWall".equals(event.getSource().m_19385_());
        boolean fallImpact = event.getSource().m_269533_(DamageTypeTags.f_268549_);
        if (!wallImpact && !fallImpact) {
            return;
        }
        int airbags = rank(chest, ModEnchantments.AIRBAGS.get());
        int redline = rank(chest, ModEnchantments.REDLINE.get());
        // A fall needs airbags. A wall hit needs airbags or redline, so redline alone still
        // cushions wall collisions.
        if ((fallImpact && airbags <= 0) || (wallImpact && airbags <= 0 && redline <= 0)) {
            return;
        }

        LivingEntity player = event.getEntity();
        // Ground impacts only deploy after a fast, steep dive.
        if (fallImpact) {
            double diveSpeed = player.getPersistentData().m_128459_(DIVE_SPEED);
            double diveY = player.getPersistentData().m_128459_(DIVE_Y);
            double lookY = player.getPersistentData().m_128459_(DIVE_LOOK_Y);
            // Because && binds tighter, this stops when speed is below 0.90 or when neither diveY
            // ≤ -0.62 nor lookY ≤ -0.52 holds. For example, speed 1.2, diveY -0.4 and lookY -0.6
            // still deploy, because the look is steep enough.
            if (diveSpeed < 0.90D || diveY > -0.62D && lookY > -0.52D) {
                return;
            }
        }

        long dimensionTime = level.m_46467_();
        long readyAt = player.getPersistentData().m_128454_(AIRBAG_AT);
        boolean redlineDeployment = wallImpact && redline > 0;
        // Redline wall deployments ignore AIRBAG_AT; all others wait until dimensionTime reaches
        // it.
        if (!redlineDeployment && dimensionTime < readyAt) {
            return;
        }

        // Canceling drops the entire damage of this hit, after any reductions above.
        event.setCanceled(true);
        long cooldown = redlineDeployment ? 15L : 120L;
        // Redline deployments also write AIRBAG_AT (15 ticks), pushing back the next regular
        // deployment. Durability cost is 12 for redline and 5 otherwise.
        player.getPersistentData().m_128356_(AIRBAG_AT, dimensionTime + cooldown);
        chest.m_41622_(redlineDeployment ? 12 : 5, player, ignored -> ignored.m_21166_(EquipmentSlot.CHEST));
        // The wool displays expire 40 ticks after deployment, whichever cooldown applies.
        deployAirbags(level, player, dimensionTime + 40L, redlineDeployment, fallImpact);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 1.0F, redlineDeployment ? 0.65F : 0.90F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.32F, 1.55F);
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 36, 1.05D, 1.0D, 1.05D, 0.15D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()), player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 48, 1.0D, 0.9D, 1.0D, 0.18D);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), redlineDeployment ? 30 : 16, 0.85D, 0.85D, 0.85D, 0.12D);
        if (!redlineDeployment && player instanceof ServerPlayer serverPlayer) {
            CooldownDisplayManager.start(serverPlayer, "airbags", "Airbags", dimensionTime, dimensionTime + cooldown);
        }
    }

    /**
     * Needs TERMINAL_IMPACT, no AIRBAGS, fall or wall damage, an elapsed TERMINAL_AT cooldown, and
     * a fast dive. It damages and knocks back nearby living entities, then scales the wearer's own
     * damage.
     */
    private static void triggerTerminalImpact(LivingHurtEvent event, ServerLevel level, ItemStack chest) {
        int rank = rank(chest, ModEnchantments.TERMINAL_IMPACT.get());
        if (rank <= 0 || rank(chest, ModEnchantments.AIRBAGS.get()) > 0 || !(event.getSource().m_269533_(DamageTypeTags.f_268549_) || "flyIntoWall".equals(event.getSource().m_19385_()))) {
            return;
        }

        LivingEntity player = event.getEntity();
        long dimensionTime = level.m_46467_();
        if (dimensionTime < player.getPersistentData().m_128454_(TERMINAL_AT)) {
            return;
        }

        double diveSpeed = player.getPersistentData().m_128459_(DIVE_SPEED);
        double diveY = player.getPersistentData().m_128459_(DIVE_Y);
        double lookY = player.getPersistentData().m_128459_(DIVE_LOOK_Y);
        // Stricter than airbags on vertical speed: diveY must be at most -0.72 unless lookY is at
        // most -0.52.
        if (diveSpeed < 0.90D || diveY > -0.72D && lookY > -0.52D) {
            return;
        }

        boolean redlineTerminal = rank(chest, ModEnchantments.REDLINE.get()) > 0 && diveSpeed >= REDLINE_TERMINAL_SPEED;
        player.getPersistentData().m_128356_(TERMINAL_AT, dimensionTime + (redlineTerminal ? 160L : 80L));
        // Zeroing the speed keeps a later hurt event below 0.90 until the tick handler records a
        // new flying sample.
        player.getPersistentData().m_128347_(DIVE_SPEED, 0.0D);

        // Rank 1 gives a radius of 3.65, or 7.25 for redline. For normal damage at rank 1 with
        // speed 2.0: (2.0 - 0.65) × 4.25 = 5.74, under the cap of 8. Redline at rank 1 deals a
        // flat 23.
        double radius = redlineTerminal ? 6.50D + rank * 0.75D : 2.75D + rank * 0.90D;
        float damage = redlineTerminal ? 18.0F + rank * 5.0F : (float) Math.min(4.0D + rank * 4.0D, Math.max(2.0D, (diveSpeed - 0.65D) * (3.4D + rank * 0.85D)));
        // Damage is attributed to the wearer: the player-specific source when it is a Player,
        // otherwise m_269333_ with the entity.
        DamageSource source = player instanceof Player playerEntity ? level.m_269111_().m_269075_(playerEntity) : level.m_269111_().m_269333_(player);
        // The box extends 1.8 vertically; the wearer itself, entities failing m_6084_, and
        // entities m_7307_ reports as allied are excluded.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(radius, 1.8D, radius), entity ->
                entity != player && entity.m_6084_() && !player.m_7307_(entity))) {
            double distance = Math.sqrt(target.m_20280_(player));
            // Corners of the box lie beyond the circular radius and are skipped.
            if (distance > radius) {
                continue;
            }
            // Falloff is 1 - d / (1.35 × radius), floored at 0.35. With radius 3.65 and d = 2 the
            // factor is about 0.59. At the edge it would be 0.26, so the floor applies.
            float scaled = damage * (float) Math.max(0.35D, 1.0D - distance / (radius * 1.35D));
            if (target.m_6469_(source, scaled)) {
                Vec3 knockback = target.m_20182_().m_82546_(player.m_20182_());
                // If the target stands almost exactly over the wearer, the push direction falls
                // back to +x so that normalizing has a direction to keep.
                if (knockback.m_165925_() < 0.001D) {
                    knockback = new Vec3(1.0D, 0.0D, 0.0D);
                }
                knockback = knockback.m_82541_();
                target.m_5997_(knockback.f_82479_ * (0.35D + rank * 0.12D), 0.22D + rank * 0.08D, knockback.f_82481_ * (0.35D + rank * 0.12D));
                // Knockback is applied only when m_6469_ returned true, and f_19864_ is set
                // afterwards.
                target.f_19864_ = true;
            }
        }

        if (redlineTerminal) {
            // The redline explosion is centered 0.35 below the wearer with power 2.2 + 0.25 ×
            // rank. The wearer's health is then clamped to at most 1 and this hit's damage zeroed,
            // and the chest item takes 18 + 4 × rank durability.
            level.m_254849_(player, player.m_20185_(), player.m_20186_() - 0.35D, player.m_20189_(), 2.20F + rank * 0.25F, Level.ExplosionInteraction.BLOCK);
            if (player.m_6084_()) {
                player.m_21153_(Math.min(player.m_21223_(), 1.0F));
            }
            event.setAmount(0.0F);
            chest.m_41622_(18 + rank * 4, player, ignored -> ignored.m_21166_(EquipmentSlot.CHEST));
        } else {
            // Rank 1 keeps 70% of the damage and rank 2 keeps 58%.
            event.setAmount(event.getAmount() * (0.82F - rank * 0.12F));
            chest.m_41622_(2 + rank, player, ignored -> ignored.m_21166_(EquipmentSlot.CHEST));
        }
        terminalEffects(level, player, radius, rank, damage, redlineTerminal);
        if (player instanceof ServerPlayer serverPlayer) {
            CooldownDisplayManager.start(serverPlayer, "terminal_impact", "Terminal Impact " + rank, dimensionTime,
                    dimensionTime + (redlineTerminal ? 160L : 80L));
        }
    }

    /**
     * Only sounds and particles; no game state changes. Redline adds a third sound and extra
     * particle bursts.
     */
    private static void terminalEffects(ServerLevel level, LivingEntity player, double radius, int rank, float damage, boolean redlineTerminal) {
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, redlineTerminal ? 1.50F : 0.65F + rank * 0.12F, redlineTerminal ? 0.48F : 0.82F - rank * 0.08F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, redlineTerminal ? 1.10F : 0.42F, redlineTerminal ? 0.50F : 0.72F + rank * 0.08F);
        if (redlineTerminal) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.40F, 0.58F);
        }
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.12D, player.m_20189_(), redlineTerminal ? 12 + rank * 3 : 2 + rank, redlineTerminal ? 1.50D : 0.45D, 0.12D, redlineTerminal ? 1.50D : 0.45D, 0.02D);
        if (redlineTerminal) {
            level.m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(), 2, 0.25D, 0.10D, 0.25D, 0.0D);
            level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_() + 0.35D, player.m_20189_(), 4, 1.20D, 0.15D, 1.20D, 0.0D);
        }
        // Shockwave ring, alternating between two radii.
        int particles = redlineTerminal ? 54 + rank * 10 : 18 + rank * 6;
        // Odd indices sit at 0.90 × radius and even ones at 0.72 × radius. Normal rank 1 places 24
        // particles 15° apart.
        for (int i = 0; i < particles; i++) {
            double angle = Math.PI * 2.0D * i / particles;
            double distance = radius * (0.72D + 0.18D * (i & 1));
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            // Particle speed grows by 0.002 for each point of damage dealt.
            level.m_8767_(ParticleTypes.f_123796_, x, player.m_20186_() + 0.08D, z, 1, 0.08D, 0.03D, 0.08D, 0.025D + damage * 0.002D);
        }
    }

    private static int rank(ItemStack stack, Enchantment enchantment) {
        // An empty stack (m_41619_ true) yields 0 without consulting the level helper.
        return stack.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    // Scales horizontal speed by the multiplier without exceeding maxSpeed; vertical speed is untouched.
    private static Vec3 accelerate(Vec3 velocity, double multiplier, double maxSpeed) {
        double horizontal = velocity.m_165924_();
        // Returns the input for near-zero horizontal speed, where there is no direction to scale,
        // and at or above the cap, so a flyer is never slowed. At 1.118 with ×1.0036 and cap 1.12,
        // the target 1.122 is cut to 1.12.
        if (horizontal <= 1.0E-4D || horizontal >= maxSpeed) {
            return velocity;
        }
        double target = Math.min(maxSpeed, horizontal * multiplier);
        double scale = target / horizontal;
        return new Vec3(velocity.f_82479_ * scale, velocity.f_82480_, velocity.f_82481_ * scale);
    }

    // Looks downward for a heat source, stopping at the first solid block.
    private static boolean overThermal(ServerLevel level, BlockPos position, int checkDistance) {
        // The heat check comes before the solid check, so a solid heat block counts. Range
        // exhausted without heat, or a solid block reached first, gives false.
        for (int i = 1; i <= checkDistance; i++) {
            BlockPos checked = position.m_6625_(i);
            BlockState state = level.m_8055_(checked);
            if (state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_) || state.m_60713_(Blocks.f_50083_)
                    || state.m_60713_(Blocks.f_50084_) || state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50450_)) {
                return true;
            }
            if (state.m_60804_(level, checked)) {
                return false;
            }
        }
        return false;
    }

    private static int groundDistance(ServerLevel level, BlockPos position, int checkDistance) {
        // Returns the depth, from 1 to checkDistance, of the first block that m_60804_ accepts, or
        // -1 if none is within range.
        for (int i = 1; i <= checkDistance; i++) {
            BlockPos checked = position.m_6625_(i);
            if (level.m_8055_(checked).m_60804_(level, checked)) {
                return i;
            }
        }
        return -1;
    }

    // Spawns a 3x3 grid of temporary wool block displays in front of the impact face.
    private static void deployAirbags(ServerLevel level, LivingEntity player, long expiresAt, boolean redline, boolean fallImpact) {
        Vec3 look = player.m_20154_().m_82541_();
        // Falls always face down. Wall hits use the axis direction closest to the look vector.
        Direction impactFace = fallImpact ? Direction.DOWN : Direction.m_122366_(look.f_82479_, look.f_82480_, look.f_82481_);
        Vec3 normal = Vec3.m_82528_(impactFace.m_122436_());
        // Builds two axes across the face: x and z for a vertical normal; for a horizontal normal,
        // the horizontal perpendicular (-nz, 0, nx) and straight up.
        Vec3 horizontal = Math.abs(normal.f_82480_) > 0.5D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_).m_82541_();
        Vec3 vertical = Math.abs(normal.f_82480_) > 0.5D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        // The grid center sits at 55% of the entity's height, pushed 0.72 toward the impact face.
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D).m_82549_(normal.m_82490_(0.72D));
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
                // A failed creation skips that cell, so the grid can have fewer than nine
                // displays.
                if (display == null) {
                    continue;
                }
                CompoundTag data = new CompoundTag();
                // Redline uses a checkerboard: the five cells where x + y is even (corners and
                // center) get f_50108_.
                Block bagBlock = redline && ((x + y) & 1) == 0 ? Blocks.f_50108_ : Blocks.f_50041_;
                data.m_128365_("block_state", NbtUtils.m_129202_(bagBlock.m_49966_()));
                CompoundTag transform = new CompoundTag();
                // A 0.84 scale with a -0.42 translation centers each cube on its position, leaving
                // 0.04 gaps at the 0.88 spacing.
                transform.m_128365_("translation", floats(-0.42F, -0.42F, -0.42F));
                transform.m_128365_("scale", floats(0.84F, 0.84F, 0.84F));
                transform.m_128365_("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
                transform.m_128365_("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
                data.m_128365_("transformation", transform);
                data.m_128350_("shadow_radius", 0.0F);
                data.m_128350_("shadow_strength", 0.0F);
                CompoundTag brightness = new CompoundTag();
                brightness.m_128405_("block", 15);
                brightness.m_128405_("sky", 15);
                data.m_128365_("brightness", brightness);
                data.m_128405_("glow_color_override", redline ? 0xFF315B : 0xFFF1C2);
                display.m_20258_(data);
                Vec3 position = center.m_82549_(horizontal.m_82490_(x * 0.88D)).m_82549_(vertical.m_82490_(y * 0.88D));
                display.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                display.m_20242_(true);
                display.m_20331_(true);
                display.m_146915_(true);
                // Each display is marked with its expiry before it is added to the level.
                TemporaryVisualEntityManager.mark(display, expiresAt);
                level.m_7967_(display);
            }
        }
    }

    /**
     * Builds a ListTag of FloatTags in argument order. It is used for three-value vectors and
     * four-value rotations.
     */
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }
}
