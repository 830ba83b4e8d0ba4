/*
 * Applies the effects of enchantments on the player's head item through Forge event handlers. A
 * server-side end-of-tick pass does four things: it keeps two attribute modifiers in step with the
 * enchantment levels, drops far-off aquatic targets, counts how long the player has held still,
 * and slows nearby hostiles. Separate handlers add a fishing treasure roll, block distant target
 * changes and scale or cancel incoming damage. Every level is read through headLevel, and most
 * effects cap it at 3. Modifier state lives on the attribute instances under two fixed UUIDs and
 * is removed on logout, while the stillness record lives in the player's persistent data.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.TurtleHelmetEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TurtleHelmetEvents {
    /**
     * Fixed ids let setModifier find and replace the same modifier on every tick instead of
     * stacking a new one, and let logout remove them by id.
     */
    private static final UUID AQUANAUT_SWIM = UUID.fromString("968192c8-c190-43d7-8712-c6ce9d93ac71");
    private static final UUID PEARL_LUCK = UUID.fromString("604b2f66-9688-4a26-a6de-f04a6f6f4df0");
    private static final ResourceLocation FISHING_TREASURE = ResourceLocation.fromNamespaceAndPath("minecraft", "gameplay/fishing/treasure");

    private TurtleHelmetEvents() {}

    /**
     * Returns the level of the enchantment on the HEAD slot item; every caller treats 0 or less as
     * not enchanted.
     */
    public static int headLevel(Player player, Enchantment enchantment) {
        return player.m_6844_(EquipmentSlot.HEAD).getEnchantmentLevel(enchantment);
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and only ServerPlayer instances pass, so modifiers and the stillness
        // record are changed once per tick on one side.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int aquanaut = headLevel(player, TurtleHelmetEnchantments.AQUANAUT);
        boolean wet = player.m_20072_();
        AttributeInstance swim = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        // Level 2 while wet gives 0.24 as MULTIPLY_TOTAL, and level 5 is capped to 3, giving 0.36;
        // when dry or unenchanted the amount is 0, which setModifier treats as removal.
        setModifier(swim, AQUANAUT_SWIM, "Enchantaporeum Aquanaut", (wet && aquanaut > 0) ? 0.12D * Math.min(3, aquanaut) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int pearl = headLevel(player, TurtleHelmetEnchantments.PEARL_DIVER);
        // Adds a flat 0.35 per capped level to attribute f_22286_, for example 1.05 at level 3,
        // under the same wet and zero-means-remove rule.
        setModifier(player.m_21051_(Attributes.f_22286_), PEARL_LUCK, "Enchantaporeum Pearl Diver", (wet && pearl > 0) ? 0.35D * Math.min(3, pearl) : 0.0D, AttributeModifier.Operation.ADDITION);

        int brine = headLevel(player, TurtleHelmetEnchantments.BRINEBOUND);
        // Runs every 20 ticks and only looks at mobs in a 48-block box that pass aquaticHostile,
        // currently target this player and were not provoked by this player in the last 200 ticks.
        if (brine > 0 && player.f_19797_ % 20 == 0) {
            for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(48.0D), candidate -> aquaticHostile(candidate) && candidate.m_5448_() == player && !recentlyProvoked(candidate, player))) {
                double range = brineNoticeRange(mob, brine);
                // Squared distance is compared with the squared range, so no square root is
                // needed; with a base of 16 at level 1 the range is 9.28, so targets farther than
                // that are cleared.
                if (mob.m_20280_(player) > range * range) mob.m_6710_(null);
            }
        }

        int glass = headLevel(player, TurtleHelmetEnchantments.SEA_GLASS);
        // Called on every tick even without the enchantment: passing false clears the record, so
        // stillness always counts up from zero.
        boolean calm = updateStillness(player, glass > 0 && player.isEyeInFluidType(ForgeMod.WATER_TYPE.get()));
        if (glass > 0 && calm && player.f_19797_ % 15 == 0) {
            // The radius is not capped: 9 at level 1, 15 at level 3; the box is then filtered by
            // squared distance so only a sphere counts.
            double radius = 6.0D + glass * 3.0D;
            for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(radius), nearby -> hostileLife(nearby) && nearby.m_6084_() && !nearby.m_7307_(player) && nearby.m_20280_(player) <= radius * radius)) {
                // The 28-tick effect outlasts the 15-tick interval, so it stays on while the
                // player keeps still.
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 28, 0, false, false, false));
            }
            // The particle count grows with level, giving 3 at level 1.
            player.m_284548_().m_8767_(ParticleTypes.f_123795_, player.m_20185_(), player.m_20188_() - 0.2D, player.m_20189_(), 2 + glass, 0.18D, 0.12D, 0.18D, 0.01D);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void pearlDiverCatch(ItemFishedEvent event) {
        // Runs at LOW priority, after most listeners have changed the drops; it skips when there
        // are no drops or when the hook fails the same m_20072_ check used for the player's wet
        // flag.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getDrops().isEmpty() || !event.getHookEntity().m_20072_()) return;
        int rank = headLevel(player, TurtleHelmetEnchantments.PEARL_DIVER);
        // Continues only when the random float is below 0.02 plus 0.015 per capped level, which is
        // 0.035 at level 1 and 0.065 at level 3.
        if (rank <= 0 || player.m_217043_().m_188501_() >= 0.02F + 0.015F * Math.min(3, rank)) return;
        ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
        LootTable table = player.m_284548_().m_7654_().m_278653_().m_278676_(FISHING_TREASURE);
        LootParams params = new LootParams.Builder(player.m_284548_())
                .m_287286_(LootContextParams.f_81460_, event.getHookEntity().m_20182_())
                .m_287286_(LootContextParams.f_81463_, rod)
                .m_287286_(LootContextParams.f_81455_, event.getHookEntity())
                .m_287239_(player.m_36336_() + rank * 0.35F)
                .m_287235_(LootContextParamSets.f_81414_);
        List<ItemStack> treasure = new ArrayList<>();
        // Empty stacks are filtered out, so the index pick below never adds an empty stack, and an
        // all-empty roll ends the handler.
        table.m_287228_(params, stack -> { if (!stack.m_41619_()) treasure.add(stack); });
        if (treasure.isEmpty()) return;
        // Adds one stack picked by an index in [0, size) from the player's random source, on top
        // of the normal drops.
        event.getDrops().add(treasure.get(player.m_217043_().m_188503_(treasure.size())).m_41777_());
        player.m_284548_().m_8767_(ParticleTypes.f_123775_, event.getHookEntity().m_20185_(), event.getHookEntity().m_20186_() + 0.15D, event.getHookEntity().m_20189_(), 7 + rank * 2, 0.25D, 0.12D, 0.25D, 0.025D);
        // The pitch rises by 0.08 per rank, from 1.23 at rank 1.
        player.m_284548_().m_5594_(null, event.getHookEntity().m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.55F, 1.15F + rank * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void brineboundTargeting(LivingChangeTargetEvent event) {
        // HIGHEST priority clears a distant target before lower-priority listeners act on it.
        if (!(event.getEntity() instanceof Mob mob) || !(event.getNewTarget() instanceof Player player) || !aquaticHostile(mob)) return;
        int rank = headLevel(player, TurtleHelmetEnchantments.BRINEBOUND);
        // Skips when the mob's level has f_46443_ set, when the player lacks the enchantment, or
        // when the player hit this mob within the last 200 ticks.
        if (mob.m_9236_().f_46443_ || rank <= 0 || recentlyProvoked(mob, player)) return;
        double range = brineNoticeRange(mob, rank);
        // Uses the same squared-range rule as the tick pass, so a far mob cannot take the player
        // as a new target and an existing target is dropped every 20 ticks.
        if (mob.m_20280_(player) > range * range) event.setNewTarget(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        // Only server players taking positive damage are handled.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) return;

        int pressure = headLevel(player, TurtleHelmetEnchantments.PRESSUREPROOF);
        if (pressure > 0) {
            boolean drowning = event.getSource().m_276093_(DamageTypes.f_268722_);
            boolean guardian = event.getSource().m_7639_() instanceof Guardian || event.getSource().m_7640_() instanceof Guardian;
            boolean explosionUnderwater = player.m_20072_() && event.getSource().m_269533_(DamageTypeTags.f_268415_);
            if (drowning || guardian || explosionUnderwater) {
                // Removes 10% per capped level: 10 damage at level 3 becomes 7. It runs before
                // Shellback, so both reductions multiply.
                event.setAmount(event.getAmount() * (1.0F - 0.1F * Math.min(3, pressure)));
            }
        }

        // Deepbreath trades one food point for air and cancels the drowning hit
        int deep = headLevel(player, TurtleHelmetEnchantments.DEEPBREATH);
        // Needs at least one food point; at 0 food the drowning hit goes through, already reduced
        // by Pressureproof.
        if (deep > 0 && event.getSource().m_276093_(DamageTypes.f_268722_) && player.m_36324_().m_38702_() > 0) {
            player.m_36324_().m_38705_(Math.max(0, player.m_36324_().m_38702_() - 1));
            // Keeps the m_38722_ value no higher than the food value that was just reduced.
            player.m_36324_().m_38717_(Math.min(player.m_36324_().m_38722_(), player.m_36324_().m_38702_()));
            // Sets air to 30 per capped level, limited by m_6062_; level 2 gives 60.
            player.m_20301_(Math.min(player.m_6062_(), 30 * Math.min(3, deep)));
            player.m_284548_().m_8767_(ParticleTypes.f_123795_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 5, 0.15D, 0.1D, 0.15D, 0.01D);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11775_, SoundSource.PLAYERS, 0.35F, 1.1F);
            // Cancelling and returning ends the handler here, so Shellback never runs on a
            // cancelled hit.
            event.setCanceled(true);
            return;
        }

        int shell = headLevel(player, TurtleHelmetEnchantments.SHELLBACK);
        // The attacker is m_7639_ when it is present, otherwise m_7640_.
        Entity attacker = event.getSource().m_7639_() != null ? event.getSource().m_7639_() : event.getSource().m_7640_();
        if (shell > 0 && player.m_20072_() && attacker != null && attacker != player && isBehind(player, attacker)) {
            // Cuts 11% at level 1 and 21% at level 3 when the attacker is behind the player in
            // water.
            event.setAmount(event.getAmount() * (1.0F - (0.06F + 0.05F * Math.min(3, shell))));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes both modifiers so no leftover modifier stays on the attribute instances after
        // the player leaves.
        removeModifier(event.getEntity().m_21051_(ForgeMod.SWIM_SPEED.get()), AQUANAUT_SWIM);
        removeModifier(event.getEntity().m_21051_(Attributes.f_22286_), PEARL_LUCK);
    }

    public static void applyAquanautMovement(Player player, int level) {
        // Acts only when the player's level has f_46443_ set, the reverse of the brinebound check,
        // and only while m_20072_ holds, m_20159_ is false and the ability flag f_35935_ is off;
        // it has no subscription and acts only when called.
        if (!player.m_9236_().f_46443_ || !player.m_20072_() || player.m_20159_() || player.m_150110_().f_35935_ || level <= 0) return;
        Vec3 velocity = player.m_20184_();
        Vec3 horizontal = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
        // A near-zero horizontal speed has no direction to normalize, so it is left alone.
        if (horizontal.m_82556_() < 1.0E-6D) return;

        int power = Math.min(3, level);
        double maxSpeed = 0.145D + power * 0.035D;
        if (horizontal.m_82553_() >= maxSpeed) return;
        // At level 1 with speed 0.1 the cap is 0.18 and the new speed is 0.113; only the
        // horizontal part is scaled and the vertical velocity is kept.
        double newSpeed = Math.min(maxSpeed, horizontal.m_82553_() + 0.008D + power * 0.005D);
        Vec3 boosted = horizontal.m_82541_().m_82490_(newSpeed);
        player.m_20334_(boosted.f_82479_, velocity.f_82480_, boosted.f_82481_);
    }

    private static boolean aquaticHostile(Mob mob) {
        // && binds tighter than ||, so Drowned and Guardian always count, while other Enemy mobs
        // count only when m_20072_ holds.
        return mob instanceof Drowned || mob instanceof Guardian || mob instanceof Enemy && mob.m_20072_();
    }

    private static boolean recentlyProvoked(Mob mob, Player player) {
        // Counts as provoked when this player is m_21188_ and the mob's tick count is at most 200
        // past m_21213_.
        return mob.m_21188_() == player && mob.f_19797_ - mob.m_21213_() <= 200;
    }

    // Tracks consecutive ticks with almost no movement; true once the player has held still for 20 ticks
    private static boolean updateStillness(ServerPlayer player, boolean active) {
        CompoundTag data = player.getPersistentData();
        String key = "EnchantaporeumSeaglassStillness";
        // An inactive effect or m_20159_ deletes the record, so counting restarts from zero.
        if (!active || player.m_20159_()) {
            data.m_128473_(key);
            return false;
        }
        CompoundTag memory = data.m_128469_(key);
        long tick = player.m_9236_().m_46467_();
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        double dx = player.m_20185_() - memory.m_128459_("X");
        double dy = player.m_20186_() - memory.m_128459_("Y");
        double dz = player.m_20189_() - memory.m_128459_("Z");
        // The record must come from the previous game tick and the same dimension, with horizontal
        // movement under 0.02 blocks and vertical movement under 0.04.
        boolean still = memory.m_128454_("Tick") == tick - 1L
                && dimension.equals(memory.m_128461_("Dimension"))
                && dx * dx + dz * dz < 0.0004D
                && Math.abs(dy) < 0.04D;
        // Capped at 20, so the counter cannot grow without bound; any moving tick resets it to 0.
        int stillTicks = still ? Math.min(20, memory.m_128451_("Still") + 1) : 0;
        memory.m_128347_("X", player.m_20185_());
        memory.m_128347_("Y", player.m_20186_());
        memory.m_128347_("Z", player.m_20189_());
        memory.m_128356_("Tick", tick);
        memory.m_128359_("Dimension", dimension);
        memory.m_128405_("Still", stillTicks);
        // Stores the record under the key, so the next tick compares against this tick's position.
        data.m_128365_(key, memory);
        return stillTicks >= 20;
    }

    private static boolean hostileLife(Mob mob) {
        // Unlike aquaticHostile, any Enemy counts whether or not it is in water.
        return mob instanceof Enemy || mob instanceof Drowned || mob instanceof Guardian;
    }

    private static double brineNoticeRange(Mob mob, int level) {
        // Uses the mob's f_22277_ value when it has that attribute, otherwise 16.
        double base = mob.m_21051_(Attributes.f_22277_) == null ? 16.0D : mob.m_21133_(Attributes.f_22277_);
        // The multiplier is 0.58, 0.44 and 0.30 for levels 1 to 3; since the level is capped, the
        // 0.30 floor is never passed.
        double multiplier = Math.max(0.30D, 0.72D - 0.14D * Math.min(3, level));
        // A range of 4 is the minimum: a base of 8 at level 3 gives 2.4, which is raised to 4.
        return Math.max(4.0D, base * multiplier);
    }

    // Horizontal check whether the attacker stands behind the player's facing direction
    private static boolean isBehind(Player player, Entity attacker) {
        // The facing vector comes from m_146908_ alone, and toward has y zeroed, so the test is
        // purely horizontal.
        Vec3 facing = Vec3.m_82498_(0.0F, player.m_146908_());
        Vec3 toward = attacker.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (facing.m_82556_() < 1.0E-4D || toward.m_82556_() < 1.0E-4D) return false;
        // A dot product below -0.25 means the attacker is more than about 104.5 degrees from the
        // facing direction.
        return facing.m_82541_().m_82526_(toward.m_82541_()) < -0.25D;
    }

    private static void removeModifier(AttributeInstance attribute, UUID id) {
        if (attribute != null && attribute.m_22111_(id) != null) attribute.m_22120_(id);
    }

    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation op) {
        if (attribute == null) return;
        AttributeModifier existing = attribute.m_22111_(id);
        // An amount near zero means remove the modifier, not add a zero-value one.
        if (Math.abs(amount) <= 1.0E-6D) {
            if (existing != null) attribute.m_22120_(id);
            return;
        }
        // An unchanged modifier is left alone so the attribute is not rewritten every tick;
        // otherwise the old one is removed first so the id is free for the new one.
        if (existing != null && existing.m_22217_() == op && Math.abs(existing.m_22218_() - amount) <= 1.0E-6D) return;
        if (existing != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, op));
    }
}
