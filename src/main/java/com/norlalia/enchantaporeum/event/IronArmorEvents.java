/*
 * Applies the effects of a set of armor enchantments to players: it works out each enchantment's
 * effective rank from worn armor, refreshes timers, attribute modifiers and particles on every
 * server tick, and reacts to hurt, damage, knockback, shield-block, death, effect-added and
 * right-click events. All state lives in each player's persistent data under the string keys
 * below: "UNTIL" deadlines in world time that count while they are at or after now, ranks captured
 * in one event for use in a later one, and flags that let the next tick spot a change of state.
 * Attribute changes go through setModifier under fixed UUIDs, so each tick replaces the modifier
 * rather than stacking it, and logout strips them. Man-at-Arms is earned through recordArmsmanship
 * from varied combat actions, and while its deadline holds it raises other ranks through
 * armorLevel.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IronArmorEvents {
    /**
     * Keys into the player's persistent data. Each handler reads and writes values under these
     * exact strings, so renaming one orphans any value already stored under the old name.
     */
    private static final String LAST_HURT = "EnchantaporeumIronLastHurt";
    private static final String VANGUARD_KB_UNTIL = "EnchantaporeumVanguardKbUntil";
    private static final String VANGUARD_KB_RANK = "EnchantaporeumVanguardKbRank";
    private static final String GARRISON_KB_UNTIL = "EnchantaporeumGarrisonKbUntil";
    private static final String GARRISON_KB_RANK = "EnchantaporeumGarrisonKbRank";
    private static final String SHOULDERPLATE_UNTIL = "EnchantaporeumShoulderplateUntil";
    private static final String SHOULDERPLATE_RANK = "EnchantaporeumShoulderplateRank";
    private static final String GOLEMHEART_UNTIL = "EnchantaporeumGolemheartUntil";
    private static final String GOLEMHEART_COOLDOWN = "EnchantaporeumGolemheartCooldown";
    private static final String ANCHOR_TICKS = "EnchantaporeumAnchorTicks";
    private static final String FIELD_DRESSING_NEXT = "EnchantaporeumFieldDressingNext";
    private static final String SHOULDERPLATE_PRIMED = "EnchantaporeumShoulderplatePrimed";
    private static final String GARRISON_ACTIVE = "EnchantaporeumGarrisonActive";
    private static final String AEON_STACKS = "EnchantaporeumAeonStacks";
    private static final String AEON_STACKS_UNTIL = "EnchantaporeumAeonStacksUntil";
    private static final String AEON_RIVAL_UUID = "EnchantaporeumAeonRival";
    private static final String AEON_RIVAL_START = "EnchantaporeumAeonRivalStart";
    private static final String AEON_RIVAL_LAST = "EnchantaporeumAeonRivalLast";
    private static final String AEON_MARKED_UNTIL = "EnchantaporeumAeonMarkedUntil";
    private static final String ARMS_LAST_ACTION = "EnchantaporeumArmsLastAction";
    private static final String ARMS_LAST_ACTION_TIME = "EnchantaporeumArmsLastActionTime";
    private static final String ARMS_SCORE = "EnchantaporeumArmsScore";
    /**
     * Public, unlike its neighbours, so code outside this class can read the Man-at-Arms deadline
     * with the same key.
     */
    public static final String MAN_AT_ARMS_UNTIL = "EnchantaporeumManAtArmsUntil";
    /**
     * Holds the Man-at-Arms state as it was last tick, so tickManAtArmsParticles can tell a fresh
     * activation from a continuing one.
     */
    private static final String MAN_AT_ARMS_PARTICLE_ACTIVE = "enchantaporeum:man_at_arms_particle_active";
    private static final String MAN_AT_ARMS_WEAPON = "EnchantaporeumManAtArmsWeapon";
    /**
     * Short window set by primeShoulderplate so that hurt still counts a hit as fully charged when
     * the attack event passed the charge check.
     */
    private static final String ARMS_PRIMED = "EnchantaporeumArmsPrimed";

    /**
     * Each modifier has its own stable UUID, so setModifier can find and replace the one it added
     * last tick. The three modifiers on the same knockback attribute (Golemheart, Anchorpoint,
     * Man-at-Arms) add together because their UUIDs differ. removeModifiers must list every UUID
     * declared here.
     */
    private static final UUID GOLEM_TOUGHNESS = UUID.fromString("0c263d14-77b2-4bc7-b7f0-31df30a94f11");
    private static final UUID GOLEM_KB = UUID.fromString("32c9c6c7-132f-48aa-a26f-73072083e6ae");
    private static final UUID ANCHOR_KB = UUID.fromString("5ccddb4c-9e4b-47df-b994-8f1b49fb9968");
    private static final UUID LOADBEARER_SPEED = UUID.fromString("e903b617-0ed8-4e36-8b5d-926475d04a5c");
    private static final UUID AEON_ATTACK_SPEED = UUID.fromString("60a913b0-94db-4d29-a7e2-ec6026124e73");
    private static final UUID MAN_ATTACK_SPEED = UUID.fromString("7a927ff9-1e16-4ebc-a9df-c1fa8fdb72c8");
    private static final UUID MAN_KB = UUID.fromString("2af3dc6a-f8bc-4c9d-8fb8-4e2ec34d2785");
    private static final UUID GARRISON_ARMOR = UUID.fromString("ebce76c0-62f5-44cb-a33c-e26973433dde");

    private IronArmorEvents() {
    }

    /**
     * Takes the highest level among the stacks in the player's armor list, not the sum, and
     * returns 0 when no piece has the enchantment. The config switch is not consulted here.
     */
    public static int baseArmorLevel(Player player, Enchantment enchantment) {
        int max = 0;
        for (ItemStack armor : player.m_6168_()) {
            max = Math.max(max, armor.getEnchantmentLevel(enchantment));
        }
        return max;
    }

    /**
     * Gives the rank the effects actually use. A config-disabled enchantment is 0. While
     * Man-at-Arms is active, the four component enchantments are lifted to at least 3 even if no
     * piece has them, and any other enchantment already worn gets +1. For example Vanguard 0
     * becomes 3, Vanguard 4 stays 4, and Visor 2 becomes 3 while an unworn Visor stays 0.
     * Man-at-Arms itself is never boosted, and manAtArmsActive reads the base level, so this
     * method does not call back into itself.
     */
    public static int armorLevel(Player player, Enchantment enchantment) {
        if (!Config.isEnabled(enchantment)) {
            return 0;
        }
        int base = baseArmorLevel(player, enchantment);
        if (enchantment != IronArmorEnchantments.MAN_AT_ARMS && manAtArmsActive(player)) {
            if (isManAtArmsComponent(enchantment)) {
                return Math.max(base, 3);
            }
            return base > 0 ? base + 1 : base;
        }
        return base;
    }

    private static boolean isManAtArmsComponent(Enchantment enchantment) {
        return enchantment == IronArmorEnchantments.VANGUARD
            || enchantment == IronArmorEnchantments.BRACEWORK
            || enchantment == IronArmorEnchantments.GARRISON
            || enchantment == IronArmorEnchantments.FIELD_REPAIR;
    }

    /**
     * True only when all four armor slots pass IronArmorEnchantment.isIronArmor, checked in head,
     * chest, legs, feet order with an early false.
     */
    public static boolean fullIron(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!IronArmorEnchantment.isIronArmor(player.m_6844_(slot))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs full iron armor, a worn Man-at-Arms piece, and a stored deadline at or after the
     * current world time. A missing deadline reads as 0, so the state stays off until
     * recordArmsmanship first sets it.
     */
    public static boolean manAtArmsActive(Player player) {
        return fullIron(player) && baseArmorLevel(player, IronArmorEnchantments.MAN_AT_ARMS) > 0
            && player.getPersistentData().m_128454_(MAN_AT_ARMS_UNTIL) >= player.m_9236_().m_46467_();
    }

    /**
     * Garrison counts only while the server level's m_8832_ lookup at the player's block position
     * returns something non-null. Otherwise the rank is 0 whatever armor is worn.
     */
    public static int garrisonLevel(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel level && level.m_8832_(player.m_20183_()) != null) {
            return armorLevel(player, IronArmorEnchantments.GARRISON);
        }
        return 0;
    }

    /**
     * Returns how many of the incoming durability points the stack really takes. Dented Not Broken
     * works on any stack that carries it, but Garrison and Man-at-Arms apply only to iron armor
     * stacks. Non-positive amounts, a null player, an empty stack and a stack failing m_41763_
     * pass through unchanged.
     */
    public static int durabilityDamageAfterIronArmorEffects(ItemStack stack, int amount, RandomSource random, ServerPlayer player) {
        if (amount <= 0 || player == null || stack.m_41619_() || !stack.m_41763_()) {
            return amount;
        }
        int dented = stack.getEnchantmentLevel(IronArmorEnchantments.DENTED_NOT_BROKEN);
        int garrison = IronArmorEnchantment.isIronArmor(stack) ? garrisonLevel(player) : 0;
        boolean manAtArms = IronArmorEnchantment.isIronArmor(stack) && manAtArmsActive(player);
        if (dented <= 0 && garrison <= 0 && !manAtArms) {
            return amount;
        }
        // The low-durability threshold is a fraction of the maximum, 0.15 plus 0.04 per Dented
        // level and capped at 0.32. At Dented 2 on a 250-point piece the fraction is 0.23, so the
        // piece counts as low once 57 or fewer points remain.
        int remaining = stack.m_41776_() - stack.m_41773_();
        double lowThreshold = stack.m_41776_() * Math.min(0.32D, 0.15D + dented * 0.04D);
        boolean low = dented > 0 && remaining <= lowThreshold;
        CompoundTag tag = stack.m_41784_();
        // The warned flag is cleared whenever the piece is not low. The sound and action-bar
        // message therefore play once each time the piece drops into the low range, not on every
        // hit.
        if (!low) {
            tag.m_128473_("EnchantaporeumDentedWarned");
        } else if (!tag.m_128471_("EnchantaporeumDentedWarned")) {
            tag.m_128379_("EnchantaporeumDentedWarned", true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11667_, SoundSource.PLAYERS, 0.45F, 0.75F);
            player.m_5661_(Component.m_237115_("message.enchantaporeum.dented_warning")
                .m_130940_(ChatFormatting.GRAY), true);
        }
        // The skip chances combine as independent reductions, not as a sum. With Dented 2 while
        // low (0.4), Garrison 3 (0.36) and Man-at-Arms (0.2), ignore = 1 - 0.6 * 0.64 * 0.8 =
        // 0.6928. Each cap keeps its own factor below 1, so ignore stays below 1.
        double dentedIgnore = low ? Math.min(0.7D, 0.1D + dented * 0.15D) : 0.0D;
        double garrisonIgnore = Math.min(0.5D, garrison * 0.12D);
        double manIgnore = manAtArms ? 0.2D : 0.0D;
        double ignore = 1.0D - (1.0D - dentedIgnore) * (1.0D - garrisonIgnore) * (1.0D - manIgnore);
        if (ignore <= 0.0D) {
            return amount;
        }
        // Each point of durability damage is skipped independently with the combined chance.
        int kept = 0;
        // Runs one random draw per point, so the cost grows with amount. A point is kept when the
        // draw is at or above ignore.
        for (int i = 0; i < amount; i++) {
            if (random.m_188500_() >= ignore) {
                kept++;
            }
        }
        return kept;
    }

    /**
     * Runs once per server player at the END phase, and skips client-side players. Every update
     * method recomputes its own rank each tick, so removing a piece or letting a deadline lapse
     * switches its effect off on the next tick. Magnetic runs only when the counter is a multiple
     * of 3, and the Aeon mark particles only when it is a multiple of 10 while the mark is still
     * live.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        updateAnchor(player);
        updateGolemheart(player, now);
        updateLoadbearer(player);
        updateGarrison(player);
        updateVisor(player);
        updateAeon(player, now);
        updateManAtArms(player, now);
        tickManAtArmsParticles(player);
        fieldDressing(player, now);
        if (player.f_19797_ % 3 == 0) {
            magnetic(player);
        }
        if (data.m_128454_(AEON_MARKED_UNTIL) >= now && player.f_19797_ % 10 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 5, 0.35, 0.65, 0.35, 0.02);
        }
    }

    /**
     * Plays a burst when Man-at-Arms turns on, a steady shimmer while it is active, and a faint
     * hint every 24 ticks for players who own the enchantment while it is not active. The stored
     * flag lets the next tick detect when the state changes.
     */
    private static void tickManAtArmsParticles(ServerPlayer player) {
        boolean active = manAtArmsActive(player);
        boolean qualified = baseArmorLevel(player, IronArmorEnchantments.MAN_AT_ARMS) > 0;
        CompoundTag data = player.getPersistentData();
        boolean wasActive = data.m_128471_(MAN_AT_ARMS_PARTICLE_ACTIVE);
        if (active) {
            ServerLevel level = player.m_284548_();
            if (player.f_19797_ % 7 == 0) {
                level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_(), 3, 0.28D, 0.28D, 0.28D, 0.02D);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 0.75D, player.m_20189_(), 2, 0.22D, 0.25D, 0.22D, 0.01D);
            }
            if (!wasActive) {
                level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 10, 0.35D, 0.45D, 0.35D, 0.05D);
            }
        } else if (qualified && player.f_19797_ % 24 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 0.65D, player.m_20189_(), 2, 0.16D, 0.22D, 0.16D, 0.005D);
        }
        // The flag is written only after it has been compared, so the ten-particle burst plays on
        // the single tick where the state goes from off to on.
        data.m_128379_(MAN_AT_ARMS_PARTICLE_ACTIVE, active);
    }

    /**
     * Counts consecutive still ticks up to 60. Still means the m_20096_ check holds and the
     * squared horizontal speed is below 0.0036, that is speed under 0.06. Any movement, or a rank
     * of 0, resets the count to 0. The threshold is 20 ticks at rank 1, 16 at rank 2, 12 at rank 3
     * and 8 from rank 4. Once reached, the bonus is 0.34, 0.50, 0.66 or 0.82, with a cap of 0.85
     * from rank 5.
     */
    private static void updateAnchor(ServerPlayer player) {
        int rank = armorLevel(player, IronArmorEnchantments.ANCHORPOINT);
        CompoundTag data = player.getPersistentData();
        Vec3 motion = player.m_20184_();
        boolean still = player.m_20096_() && motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ < 0.0036D;
        int ticks = rank > 0 && still ? Math.min(60, data.m_128451_(ANCHOR_TICKS) + 1) : 0;
        data.m_128405_(ANCHOR_TICKS, ticks);
        int threshold = Math.max(6, 24 - Math.min(4, rank) * 4);
        double amount = rank > 0 && ticks >= threshold ? Math.min(0.85D, 0.18D + rank * 0.16D) : 0.0D;
        setModifier(player.m_21051_(Attributes.f_22278_), ANCHOR_KB, "Enchantaporeum Anchorpoint", amount, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Reads the counter that updateAnchor stored last tick and rechecks only m_20096_, not speed.
     * The threshold formula must stay identical to updateAnchor's, or the damage and pull
     * resistance would switch on at a different moment from the knockback bonus.
     */
    private static boolean anchorActive(Player player) {
        int rank = armorLevel(player, IronArmorEnchantments.ANCHORPOINT);
        if (rank <= 0 || !player.m_20096_()) {
            return false;
        }
        int threshold = Math.max(6, 24 - Math.min(4, rank) * 4);
        return player.getPersistentData().m_128451_(ANCHOR_TICKS) >= threshold;
    }

    /**
     * Brace's state requires both m_6047_ and m_20096_ to hold at the moment of the check.
     */
    private static boolean braced(Player player) {
        return player.m_6047_() && player.m_20096_();
    }

    /**
     * The window is opened by damage(). While it lasts, toughness is 1.5 plus 1.5 per rank up to
     * rank 4, so 3.0 at rank 1 and 7.5 at rank 4. The knockback bonus is 0.1 plus 0.14 per rank,
     * so 0.24 at rank 1 and 0.66 at rank 4. When the window ends both are set to 0, which
     * setModifier treats as removal.
     */
    private static void updateGolemheart(ServerPlayer player, long now) {
        int rank = armorLevel(player, IronArmorEnchantments.GOLEMHEART);
        boolean active = rank > 0 && player.getPersistentData().m_128454_(GOLEMHEART_UNTIL) >= now;
        double toughness = active ? 1.5D + Math.min(4, rank) * 1.5D : 0.0D;
        double knockback = active ? Math.min(0.75D, 0.1D + Math.min(4, rank) * 0.14D) : 0.0D;
        setModifier(player.m_21051_(Attributes.f_22285_), GOLEM_TOUGHNESS, "Enchantaporeum Golemheart toughness", toughness, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22278_), GOLEM_KB, "Enchantaporeum Golemheart mass", knockback, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Only while an item is in use, and chosen by its use animation. Blocking gives 0.34 at rank
     * 1, capped at 0.80 from rank 4. Bow, crossbow and spear use give 0.18 at rank 1 and 0.48 at
     * rank 4. The amount is a MULTIPLY_TOTAL modifier, and compensateUseSlowdown then also
     * rewrites the velocity directly.
     */
    private static void updateLoadbearer(ServerPlayer player) {
        int rank = armorLevel(player, IronArmorEnchantments.LOADBEARER);
        double amount = 0.0D;
        if (rank > 0 && player.m_6117_()) {
            UseAnim animation = player.m_21211_().m_41780_();
            if (animation == UseAnim.BLOCK) {
                amount = Math.min(0.80D, 0.18D + rank * 0.16D);
            } else if (animation == UseAnim.BOW || animation == UseAnim.CROSSBOW || animation == UseAnim.SPEAR) {
                amount = Math.min(0.48D, 0.08D + rank * 0.10D);
            }
        }
        setModifier(player.m_21051_(Attributes.f_22279_), LOADBEARER_SPEED, "Enchantaporeum Loadbearer", amount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        if (amount > 0.0D) {
            compensateUseSlowdown(player, rank);
        }
    }

    /**
     * Armor bonus is 1 plus the Garrison rank, and 0 outside the area garrisonLevel checks. The
     * sound and large particle burst play only on the tick the stored flag changes from false to
     * true. After that a small puff plays every 30 counter ticks.
     */
    private static void updateGarrison(ServerPlayer player) {
        int rank = garrisonLevel(player);
        setModifier(player.m_21051_(Attributes.f_22284_), GARRISON_ARMOR, "Enchantaporeum Garrison", rank > 0 ? 1.0D + rank : 0.0D, AttributeModifier.Operation.ADDITION);
        CompoundTag data = player.getPersistentData();
        boolean active = rank > 0;
        boolean wasActive = data.m_128471_(GARRISON_ACTIVE);
        if (active && !wasActive) {
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.65F, 0.82F);
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 12, 0.42D, 0.65D, 0.42D, 0.035D);
        } else if (active && player.f_19797_ % 30 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 0.7D, player.m_20189_(), 3, 0.28D, 0.35D, 0.28D, 0.01D);
        }
        data.m_128379_(GARRISON_ACTIVE, active);
    }

    /**
     * Runs when the counter is a multiple of 5 and takes up to min(4, rank) extra ticks off each
     * of the three effects, never below 1. At rank 2 an effect therefore loses 7 ticks per 5 ticks
     * instead of 5. Instances already at 1 are left for natural expiry.
     */
    private static void updateVisor(ServerPlayer player) {
        if (player.f_19797_ % 5 != 0) {
            return;
        }
        int rank = armorLevel(player, IronArmorEnchantments.VISOR);
        if (rank <= 0) {
            return;
        }
        // Wears down vision-impairing effects faster while the visor is worn.
        for (MobEffect effect : new MobEffect[]{MobEffects.f_216964_, MobEffects.f_19610_, MobEffects.f_19604_}) {
            MobEffectInstance instance = player.m_21124_(effect);
            if (instance != null && instance.m_19557_() > 1) {
                instance.m_267696_(duration -> Math.max(1, duration - Math.min(4, rank)));
            }
        }
    }

    /**
     * Keeps the current horizontal direction and vertical speed but rescales horizontal speed to
     * horizontal times multiplier, clamped between a floor and a cap. Both are higher when
     * m_20142_ holds. At rank 2 the multiplier is 2.8, so a speed of 0.05 gives 0.14, which is
     * raised to the 0.20 floor. Below 0.003 nothing changes, so a player standing still is not
     * pushed in an arbitrary direction. Setting f_19864_ matches what pullEntity does after
     * editing motion.
     */
    private static void compensateUseSlowdown(ServerPlayer player, int rank) {
        Vec3 motion = player.m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (horizontal < 0.003D) {
            return;
        }
        double multiplier = 2.10D + 0.35D * Math.min(4, rank);
        double cap = player.m_20142_() ? 0.40D : 0.31D;
        double minimum = player.m_20142_() ? 0.26D : 0.20D;
        double next = Math.min(cap, Math.max(minimum, horizontal * multiplier));
        player.m_20334_(motion.f_82479_ / horizontal * next, motion.f_82480_, motion.f_82481_ / horizontal * next);
        player.f_19864_ = true;
    }

    /**
     * Stacks count only while their deadline holds, and expired keys are removed. Each stack adds
     * 0.01 plus 0.01 per rank up to 4 as a MULTIPLY_TOTAL attack-speed modifier. At rank 3 with 4
     * stacks that is 4 * 0.04 = 0.16.
     */
    private static void updateAeon(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        int rank = armorLevel(player, IronArmorEnchantments.AEON);
        int stacks = data.m_128454_(AEON_STACKS_UNTIL) >= now ? data.m_128451_(AEON_STACKS) : 0;
        if (stacks <= 0) {
            data.m_128473_(AEON_STACKS);
            data.m_128473_(AEON_STACKS_UNTIL);
        }
        double speed = rank > 0 && stacks > 0 ? stacks * (0.01D + 0.01D * Math.min(4, rank)) : 0.0D;
        setModifier(player.m_21051_(Attributes.f_22283_), AEON_ATTACK_SPEED, "Enchantaporeum Aeon cadence", speed, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * While inactive, the remembered weapon category is dropped, and the score and last action are
     * cleared once 100 ticks have passed since the last recorded action. While active, changing
     * between two non-empty weapon categories plays a cue. Empty categories are never stored, so
     * switching to a non-weapon and back to the same weapon plays no cue.
     */
    private static void updateManAtArms(ServerPlayer player, long now) {
        boolean active = manAtArmsActive(player);
        setModifier(player.m_21051_(Attributes.f_22283_), MAN_ATTACK_SPEED, "Enchantaporeum Man-at-Arms recovery", active ? 0.15D : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22278_), MAN_KB, "Enchantaporeum Man-at-Arms footing", active ? 0.25D : 0.0D, AttributeModifier.Operation.ADDITION);
        CompoundTag data = player.getPersistentData();
        if (!active) {
            data.m_128473_(MAN_AT_ARMS_WEAPON);
            if (data.m_128454_(ARMS_LAST_ACTION_TIME) + 100L < now) {
                data.m_128473_(ARMS_SCORE);
                data.m_128473_(ARMS_LAST_ACTION);
            }
            return;
        }
        String current = weaponCategory(player.m_21205_());
        String previous = data.m_128461_(MAN_AT_ARMS_WEAPON);
        if (!current.isEmpty() && !previous.isEmpty() && !current.equals(previous)) {
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.38F, 1.4F);
            player.m_284548_().m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20188_() - 0.35D, player.m_20189_(), 4, 0.18D, 0.18D, 0.18D, 0.02D);
        }
        if (!current.isEmpty()) {
            data.m_128359_(MAN_AT_ARMS_WEAPON, current);
        }
    }

    /**
     * Heals only when the rank is positive, the player is below max, m_36399_'s companion value
     * m_38702_ is positive, and at least 160 ticks have passed since the last hurt. hurt() also
     * pushes FIELD_DRESSING_NEXT 40 ticks ahead, but the 160-tick gate is the stricter one. Heal
     * is 1.25 at rank 1 and 2.0 from rank 4. The interval is 63 ticks at rank 1 and 27 at rank 4.
     * The value passed to m_36399_ falls from 7.95 at rank 1 to 5.0 at its floor.
     */
    private static void fieldDressing(ServerPlayer player, long now) {
        int rank = armorLevel(player, IronArmorEnchantments.FIELD_DRESSING);
        if (rank <= 0 || player.m_21223_() >= player.m_21233_() || player.m_36324_().m_38702_() <= 0 || now - player.getPersistentData().m_128454_(LAST_HURT) < 160L) {
            return;
        }
        long next = player.getPersistentData().m_128454_(FIELD_DRESSING_NEXT);
        if (now < next) {
            return;
        }
        int interval = Math.max(24, 75 - Math.min(4, rank) * 12);
        player.m_5634_(1.0F + Math.min(4, rank) * 0.25F);
        player.m_36399_(Math.max(5.0F, 8.5F - rank * 0.55F));
        player.getPersistentData().m_128356_(FIELD_DRESSING_NEXT, now + interval);
    }

    /**
     * Radius around the bounding box is 5 at rank 1 and 11 from rank 4. The counter is incremented
     * before the check, so at most 28 items, 18 arrows and 12 living entities are pulled per call,
     * and anything past that is left for the next call three ticks later. Nothing happens while
     * m_6047_ holds for the wearer.
     */
    private static void magnetic(ServerPlayer player) {
        int rank = armorLevel(player, IronArmorEnchantments.MAGNETIC);
        if (rank <= 0 || player.m_6047_()) {
            return;
        }
        double radius = 3.0D + Math.min(4, rank) * 2.0D;
        AABB box = player.m_20191_().m_82400_(radius);
        int handled = 0;
        for (ItemEntity item : player.m_284548_().m_6443_(ItemEntity.class, box, entity -> entity.m_6084_() && magneticItem(entity.m_32055_()))) {
            if (++handled > 28) {
                break;
            }
            pullEntity(player, item, rank, 1.0D);
        }
        handled = 0;
        for (AbstractArrow arrow : player.m_284548_().m_6443_(AbstractArrow.class, box, Entity::m_6084_)) {
            if (++handled > 18) {
                break;
            }
            pullEntity(player, arrow, rank, 0.72D);
        }
        handled = 0;
        for (LivingEntity living : player.m_284548_().m_6443_(LivingEntity.class, box, entity -> entity != player && entity.m_6084_() && magneticLiving(player, entity))) {
            if (++handled > 12) {
                break;
            }
            // Golems are pulled at 0.42 weight and others at 0.72. Players then scale that down by
            // their own resistance, so a fully resisting player at 0.90 gets 0.72 * 0.1 = 0.072.
            double resistance = living instanceof Player target ? magneticResistance(target) : 0.0D;
            double weight = living instanceof IronGolem ? 0.42D : 0.72D;
            pullEntity(player, living, rank, weight * (1.0D - resistance));
        }
    }

    /**
     * Matches the iron-equipment tag, three named items, any arrow item, iron-material armor and
     * iron-tier tools. The first match wins.
     */
    private static boolean magneticItem(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (stack.m_204117_(IronArmorEnchantment.IRON_EQUIPMENT)) {
            return true;
        }
        if (stack.m_150930_(Items.f_42416_) || stack.m_150930_(Items.f_42749_) || stack.m_150930_(Items.f_151050_) || stack.m_41720_() instanceof ArrowItem) {
            return true;
        }
        if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.IRON) {
            return true;
        }
        return stack.m_41720_() instanceof TieredItem tiered && tiered.m_43314_() == Tiers.IRON;
    }

    /**
     * Iron golems are always pulled. Players are excluded when m_7500_ holds or they are allied
     * with the wearer, and any other allied entity is excluded as well. Everything else is pulled
     * only when at least one armor piece counts as iron armor.
     */
    private static boolean magneticLiving(ServerPlayer player, LivingEntity living) {
        if (living instanceof IronGolem) {
            return true;
        }
        if (living instanceof Player target && (target.m_7500_() || player.m_7307_(target))) {
            return false;
        }
        if (player.m_7307_(living)) {
            return false;
        }
        for (ItemStack armor : living.m_6168_()) {
            if (IronArmorEnchantment.isIronArmor(armor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Anchorpoint adds 0.65 and Brace adds 0.12 per rank up to 0.48, with the total capped at
     * 0.90. Anchorpoint plus Brace 4 would give 1.13, so it is cut to 0.90.
     */
    private static double magneticResistance(Player target) {
        double resistance = 0.0D;
        if (anchorActive(target)) {
            resistance += 0.65D;
        }
        int brace = armorLevel(target, IronArmorEnchantments.BRACE);
        if (brace > 0 && braced(target)) {
            resistance += 0.12D * Math.min(4, brace);
        }
        return Math.min(0.90D, resistance);
    }

    /**
     * Pulls toward a point 0.65 above the wearer's position and skips entities already within 0.35
     * of it. Base force is 0.053 at rank 1 and 0.107 from rank 4, times weight. Living entities
     * get at most 0.035 of vertical pull either way, so they are not lifted off the ground.
     * Existing velocity is damped by 0.9 on each call before the pull is added.
     */
    private static void pullEntity(ServerPlayer player, Entity entity, int rank, double weight) {
        Vec3 delta = player.m_20182_().m_82520_(0.0D, 0.65D, 0.0D).m_82546_(entity.m_20182_());
        double distance = delta.m_82553_();
        if (distance < 0.35D) {
            return;
        }
        double force = (0.035D + Math.min(4, rank) * 0.018D) * weight;
        Vec3 pull = delta.m_82541_().m_82490_(force);
        if (entity instanceof LivingEntity) {
            pull = new Vec3(pull.f_82479_, Math.max(-0.035D, Math.min(0.035D, pull.f_82480_)), pull.f_82481_);
        }
        entity.m_20256_(entity.m_20184_().m_82490_(0.90D).m_82549_(pull));
        entity.f_19864_ = true;
    }

    /**
     * HIGH priority, so these reductions and bonuses are in the amount before normal-priority
     * listeners read it. The defender part always records the hurt time, then multiplies the
     * damage by each active reduction in turn. Brace 2 (0.78) together with an active Anchorpoint
     * 2 (0.87) leaves 0.6786 of the damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        long now = victim.m_9236_().m_46467_();
        if (victim instanceof ServerPlayer defender) {
            defender.getPersistentData().m_128356_(LAST_HURT, now);
            defender.getPersistentData().m_128356_(FIELD_DRESSING_NEXT, now + 40L);
            int vanguard = armorLevel(defender, IronArmorEnchantments.VANGUARD);
            Entity sourceEntity = event.getSource().m_7639_();
            // Vanguard needs a damage type in the tag checked here, a source entity, and
            // isAdvancingToward. It keeps 0.85 of damage at rank 1 and 0.64 at rank 4, with a 0.58
            // floor. It also opens a 2-tick window with the rank, which the knockback handler
            // reads for this same hit.
            if (vanguard > 0 && event.getSource().m_269533_(DamageTypeTags.f_268524_) && sourceEntity != null && isAdvancingToward(defender, sourceEntity)) {
                event.setAmount(event.getAmount() * Math.max(0.58F, 1.0F - (0.08F + vanguard * 0.07F)));
                defender.getPersistentData().m_128356_(VANGUARD_KB_UNTIL, now + 2L);
                defender.getPersistentData().m_128405_(VANGUARD_KB_RANK, vanguard);
            }
            // Shoulderplate's reduction uses the rank stored when the defender's own axe hit
            // opened the window, read back through EnchantmentEnablement.rank, not the currently
            // worn level.
            int shoulder = defender.getPersistentData().m_128454_(SHOULDERPLATE_UNTIL) >= now
                ? EnchantmentEnablement.rank(defender.getPersistentData(), SHOULDERPLATE_RANK, "shoulderplate") : 0;
            if (shoulder > 0) {
                event.setAmount(event.getAmount() * Math.max(0.58F, 1.0F - (0.07F + shoulder * 0.07F)));
            }
            int brace = armorLevel(defender, IronArmorEnchantments.BRACE);
            if (brace > 0 && braced(defender)) {
                event.setAmount(event.getAmount() * Math.max(0.55F, 1.0F - (0.08F + brace * 0.07F)));
            }
            int anchor = armorLevel(defender, IronArmorEnchantments.ANCHORPOINT);
            if (anchor > 0 && anchorActive(defender)) {
                event.setAmount(event.getAmount() * Math.max(0.7F, 1.0F - (0.04F + anchor * 0.045F)));
            }
            int garrison = armorLevel(defender, IronArmorEnchantments.GARRISON);
            // Garrison here only stores a 2-tick knockback window with its rank. The damage itself
            // is not reduced.
            if (garrison > 0 && sourceEntity instanceof Raider && defender.m_284548_().m_8832_(defender.m_20183_()) != null) {
                defender.getPersistentData().m_128356_(GARRISON_KB_UNTIL, now + 2L);
                defender.getPersistentData().m_128405_(GARRISON_KB_RANK, garrison);
            }
        }
        // Attacker part, for hits whose source entity is a server player. The defender part above
        // may also have run for the same event.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            ItemStack weapon = attacker.m_21205_();
            float charge = attacker.m_36403_(0.5F);
            int shoulder = armorLevel(attacker, IronArmorEnchantments.SHOULDERPLATE);
            boolean primed = attacker.getPersistentData().m_128454_(SHOULDERPLATE_PRIMED) >= now;
            // An axe hit opens the Shoulderplate window when it was primed at attack time, when
            // the charge is at least 0.85, or when isCritical holds. The window lasts 60 ticks at
            // rank 1 and 105 at rank 4, and the effect applied to the attacker uses the same
            // length.
            if (shoulder > 0 && WeaponCompatibility.isAxeWeapon(weapon) && (primed || charge >= 0.85F || isCritical(attacker))) {
                attacker.getPersistentData().m_128356_(SHOULDERPLATE_UNTIL, now + 45L + shoulder * 15L);
                attacker.getPersistentData().m_128405_(SHOULDERPLATE_RANK, shoulder);
                attacker.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45 + shoulder * 15, 0, false, true, true));
                attacker.m_284548_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.45F, 1.15F);
            }
            int aeon = armorLevel(attacker, IronArmorEnchantments.AEON);
            if (aeon > 0) {
                int stacks = aeonStacks(attacker, now);
                if (stacks > 0) {
                    // Each Aeon stack adds 0.015 plus 0.005 per rank up to 4. At rank 4 with 4
                    // stacks the damage is multiplied by 1.14.
                    event.setAmount(event.getAmount() * (1.0F + stacks * (0.015F + 0.005F * Math.min(4, aeon))));
                }
                // Rival tracking runs only when both players wear Aeon and are not allied. Once
                // the target is marked, the bonus is 0.01 plus 0.02 per rank, capped at 0.09, so
                // rank 2 gives 1.05.
                if (victim instanceof ServerPlayer target && armorLevel(target, IronArmorEnchantments.AEON) > 0 && !attacker.m_7307_(target)) {
                    trackAeonRival(attacker, target, now);
                    if (target.getPersistentData().m_128454_(AEON_MARKED_UNTIL) >= now) {
                        event.setAmount(event.getAmount() * (1.0F + Math.min(0.09F, 0.01F + aeon * 0.02F)));
                    }
                }
                if (isCritical(attacker)) {
                    grantAeonCadence(attacker, now);
                }
            }
            boolean armsPrimed = attacker.getPersistentData().m_128454_(ARMS_PRIMED) >= now;
            // A charged or primed hit records a critical or the weapon's category. Only when that
            // branch fails does a bow-like weapon record "ranged", so a charged bow hit records
            // "ranged" through weaponCategory.
            if ((armsPrimed || charge >= 0.90F) && manAtArmsEligible(attacker)) {
                String action = isCritical(attacker) ? "critical" : weaponCategory(weapon);
                if (!action.isEmpty()) {
                    recordArmsmanship(attacker, action, now);
                }
            } else if (manAtArmsEligible(attacker) && WeaponCompatibility.isBowLike(weapon)) {
                recordArmsmanship(attacker, "ranged", now);
            }
        }
    }

    /**
     * HIGHEST priority on the attack event, before hurt runs. Both checks record a 3-tick window,
     * so hurt still accepts the hit when its own charge read falls short of what passed here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void primeShoulderplate(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
            && armorLevel(player, IronArmorEnchantments.SHOULDERPLATE) > 0
            && WeaponCompatibility.isAxeWeapon(player.m_21205_())
            && player.m_36403_(0.5F) >= 0.85F) {
            player.getPersistentData().m_128356_(SHOULDERPLATE_PRIMED, player.m_9236_().m_46467_() + 3L);
        }
        if (event.getEntity() instanceof ServerPlayer attacker
            && attacker.m_36403_(0.5F) >= 0.90F
            && manAtArmsEligible(attacker)) {
            attacker.getPersistentData().m_128356_(ARMS_PRIMED, attacker.m_9236_().m_46467_() + 3L);
        }
    }

    /**
     * Golemheart triggers only when it is off cooldown and not already active, and when the value
     * left after this damage is at or below 30% of the maximum. At rank 4 the window is 160 ticks.
     * The 1200-tick cooldown starts at the trigger, not at the end of the window.
     */
    @SubscribeEvent
    public static void damage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }
        int rank = armorLevel(player, IronArmorEnchantments.GOLEMHEART);
        if (rank <= 0) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(GOLEMHEART_COOLDOWN) <= now && data.m_128454_(GOLEMHEART_UNTIL) < now) {
            float post = player.m_21223_() - event.getAmount();
            if (post <= player.m_21233_() * 0.30F) {
                data.m_128356_(GOLEMHEART_UNTIL, now + 80L + Math.min(4, rank) * 20L);
                data.m_128356_(GOLEMHEART_COOLDOWN, now + 1_200L);
                player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12009_, SoundSource.PLAYERS, 0.85F, 0.72F);
                player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 14, 0.45D, 0.7D, 0.45D, 0.06D);
            }
        }
    }

    /**
     * Knockback strength is multiplied by the product of all applicable factors. Vanguard while
     * m_20096_ holds and f_20902_ exceeds 0.05 keeps 0.52 at rank 1, 0.22 at rank 2 and none from
     * rank 3, which makes the whole product 0. The Vanguard and Garrison windows set in hurt each
     * keep 0.75 at rank 1 and 0.60 at rank 2, with a 0.35 floor.
     */
    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        float factor = 1.0F;
        CompoundTag data = player.getPersistentData();
        int advancing = armorLevel(player, IronArmorEnchantments.VANGUARD);
        if (advancing > 0 && player.m_20096_() && player.f_20902_ > 0.05F) {
            factor *= switch (Math.min(3, advancing)) {
                case 1 -> 0.52F;
                case 2 -> 0.22F;
                default -> 0.0F;
            };
        }
        if (data.m_128454_(VANGUARD_KB_UNTIL) >= now) {
            int rank = EnchantmentEnablement.rank(data, VANGUARD_KB_RANK, "vanguard");
            factor *= Math.max(0.35F, 1.0F - (0.10F + rank * 0.15F));
        }
        if (data.m_128454_(GARRISON_KB_UNTIL) >= now) {
            int rank = EnchantmentEnablement.rank(data, GARRISON_KB_RANK, "garrison");
            factor *= Math.max(0.35F, 1.0F - (0.10F + rank * 0.15F));
        }
        int bracework = armorLevel(player, IronArmorEnchantments.BRACEWORK);
        // Bracework keeps 0.85 at rank 1, reaching its 0.45 floor at rank 5, and needs m_20096_
        // and a charge of at least 0.90. Brace keeps 0.80 at rank 1 and 0.50 at rank 4, with a
        // 0.35 floor.
        if (bracework > 0 && player.m_20096_() && player.m_36403_(0.5F) >= 0.90F) {
            factor *= Math.max(0.45F, 1.0F - (0.05F + bracework * 0.10F));
        }
        int brace = armorLevel(player, IronArmorEnchantments.BRACE);
        if (brace > 0 && braced(player)) {
            factor *= Math.max(0.35F, 1.0F - (0.10F + brace * 0.10F));
        }
        event.setStrength(event.getStrength() * Math.max(0.0F, factor));
    }

    /**
     * Each shield block by an eligible player records a "guard" action toward Man-at-Arms.
     */
    @SubscribeEvent
    public static void shieldBlock(ShieldBlockEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && manAtArmsEligible(player)) {
            recordArmsmanship(player, "guard", player.m_284548_().m_46467_());
        }
    }

    /**
     * The killer is found through the damage source entity, the same way hurt finds its attacker,
     * and a kill counts as a "kill" action.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            long now = player.m_284548_().m_46467_();
            if (manAtArmsEligible(player)) {
                recordArmsmanship(player, "kill", now);
            }
        }
    }

    /**
     * Shortens the three vision effects as they are added, and skips when the level's m_5776_
     * holds. The remaining duration is scaled and rounded up, never below 1. A 200-tick effect at
     * rank 2 becomes ceil(200 * 0.68) = 136. updateVisor then keeps wearing it down faster.
     */
    @SubscribeEvent
    public static void effectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        int rank = armorLevel(player, IronArmorEnchantments.VISOR);
        if (rank <= 0 || event.getEffectInstance() == null) {
            return;
        }
        if (event.getEffectInstance().m_19544_() != MobEffects.f_216964_
            && event.getEffectInstance().m_19544_() != MobEffects.f_19610_
            && event.getEffectInstance().m_19544_() != MobEffects.f_19604_) {
            return;
        }
        double factor = switch (Math.min(4, rank)) {
            case 1 -> 0.82D;
            case 2 -> 0.68D;
            case 3 -> 0.55D;
            default -> 0.45D;
        };
        event.getEffectInstance().m_267696_(duration -> Math.max(1, (int) Math.ceil(duration * factor)));
    }

    /**
     * Right-clicks in the air and on a block both route into the same repair at HIGHEST priority,
     * so a cancelled repair stops the item's normal use.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fieldRepairAir(PlayerInteractEvent.RightClickItem event) {
        tryFieldRepair(event, event.getEntity() instanceof ServerPlayer player ? player : null);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fieldRepairBlock(PlayerInteractEvent.RightClickBlock event) {
        tryFieldRepair(event, event.getEntity() instanceof ServerPlayer player ? player : null);
    }

    /**
     * Needs m_6047_ and the specific item in the event's hand. Among iron pieces with Field Repair
     * that pass m_41768_, it picks the one with the highest damage fraction. The comparison is
     * strict, so a tie keeps the earlier slot, head first, and a piece at fraction 0 is never
     * chosen.
     */
    private static void tryFieldRepair(PlayerInteractEvent event, ServerPlayer player) {
        if (player == null || !player.m_6047_()) {
            return;
        }
        ItemStack held = player.m_21120_(event.getHand());
        if (!held.m_150930_(Items.f_42416_)) {
            return;
        }
        // Repairs the most worn enchanted iron armor piece.
        ItemStack best = ItemStack.f_41583_;
        int rank = 0;
        double worst = 0.0D;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack armor = player.m_6844_(slot);
            int level = armor.getEnchantmentLevel(IronArmorEnchantments.FIELD_REPAIR);
            if (level > 0 && IronArmorEnchantment.isIronArmor(armor) && armor.m_41768_()) {
                double fraction = (double) armor.m_41773_() / Math.max(1, armor.m_41776_());
                if (fraction > worst) {
                    worst = fraction;
                    best = armor;
                    rank = level;
                }
            }
        }
        if (best.m_41619_()) {
            return;
        }
        // Man-at-Arms adds one rank, but the repair amount is still capped at rank 4: 36 points at
        // rank 1 and 72 from rank 4. Damage is floored at 0.
        if (manAtArmsActive(player)) {
            rank++;
        }
        int repaired = 24 + Math.min(4, rank) * 12;
        best.m_41721_(Math.max(0, best.m_41773_() - repaired));
        // The item is used up unless the player's m_150110_ flag f_35937_ is set. The event is
        // cancelled with SUCCESS so nothing else handles the click.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.55F, 1.35F);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 7, 0.28D, 0.45D, 0.28D, 0.03D);
    }

    /**
     * Needs a melee weapon or shield in the main hand or a shield in the off hand. The source must
     * be more than 0.5 blocks away horizontally, and horizontal speed must exceed 0.01. Motion
     * must point toward the source with a normalized dot product above 0.2, about 78 degrees. The
     * horizontal look must also point toward it above 0.1, about 84 degrees, unless the look is
     * almost straight up or down.
     */
    private static boolean isAdvancingToward(ServerPlayer player, Entity source) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        boolean equipped = WeaponCompatibility.isMeleeWeapon(main) || WeaponCompatibility.isShield(main) || WeaponCompatibility.isShield(off);
        if (!equipped) {
            return false;
        }
        Vec3 toward = source.m_20182_().m_82546_(player.m_20182_());
        Vec3 motion = player.m_20184_();
        Vec3 flatToward = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
        Vec3 flatMotion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
        if (flatToward.m_82556_() <= 0.25D || flatMotion.m_82556_() <= 1.0E-4D) {
            return false;
        }
        Vec3 facing = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        return flatMotion.m_82541_().m_82526_(flatToward.m_82541_()) > 0.20D
            && (facing.m_82556_() < 0.001D || facing.m_82541_().m_82526_(flatToward.m_82541_()) > 0.10D);
    }

    /**
     * Expired stacks read as 0 here even before updateAeon removes their keys on the next tick.
     */
    private static int aeonStacks(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        return data.m_128454_(AEON_STACKS_UNTIL) >= now ? data.m_128451_(AEON_STACKS) : 0;
    }

    /**
     * A critical hit shares cadence with Aeon wearers in the same level within 14 blocks (196 is
     * 14 squared) who are the source or allied with it. If no one but the source qualifies, nobody
     * gains anything. Each linked player gains one stack up to 2 at rank 1, 3 at rank 2 and 4 from
     * rank 3, and gets a fresh 100-tick deadline.
     */
    private static void grantAeonCadence(ServerPlayer source, long now) {
        List<ServerPlayer> linked = new ArrayList<>();
        for (ServerPlayer candidate : source.f_8924_.m_6846_().m_11314_()) {
            if (candidate.m_284548_() == source.m_284548_()
                && !(candidate.m_20280_(source) > 196.0D)
                && armorLevel(candidate, IronArmorEnchantments.AEON) > 0
                && (candidate == source || source.m_7307_(candidate))) {
                linked.add(candidate);
            }
        }
        if (linked.stream().noneMatch(candidate -> candidate != source)) {
            return;
        }
        for (ServerPlayer candidate : linked) {
            int rank = armorLevel(candidate, IronArmorEnchantments.AEON);
            int max = rank <= 1 ? 2 : Math.min(4, rank + 1);
            CompoundTag data = candidate.getPersistentData();
            data.m_128405_(AEON_STACKS, Math.min(max, aeonStacks(candidate, now) + 1));
            data.m_128356_(AEON_STACKS_UNTIL, now + 100L);
            candidate.m_284548_().m_8767_(ParticleTypes.f_123797_, candidate.m_20185_(), candidate.m_20186_() + 1.0D, candidate.m_20189_(), 3, 0.25D, 0.4D, 0.25D, 0.02D);
        }
    }

    /**
     * Runs the update from both sides, so each player tracks the other and both get marked at the
     * same time.
     */
    private static void trackAeonRival(ServerPlayer first, ServerPlayer second, long now) {
        updateRival(first, second, now);
        updateRival(second, first, now);
    }

    /**
     * A hit on the same rival within 80 ticks of the last one keeps the streak. Otherwise the
     * streak restarts at now. Once a streak has lasted 160 ticks, both players are marked for 100
     * ticks, and each later exchange renews the mark.
     */
    private static void updateRival(ServerPlayer player, ServerPlayer rival, long now) {
        CompoundTag data = player.getPersistentData();
        boolean same = data.m_128403_(AEON_RIVAL_UUID) && data.m_128342_(AEON_RIVAL_UUID).equals(rival.m_20148_()) && data.m_128454_(AEON_RIVAL_LAST) + 80L >= now;
        if (!same) {
            data.m_128362_(AEON_RIVAL_UUID, rival.m_20148_());
            data.m_128356_(AEON_RIVAL_START, now);
        }
        data.m_128356_(AEON_RIVAL_LAST, now);
        if (now - data.m_128454_(AEON_RIVAL_START) >= 160L) {
            data.m_128356_(AEON_MARKED_UNTIL, now + 100L);
            rival.getPersistentData().m_128356_(AEON_MARKED_UNTIL, now + 100L);
        }
    }

    /**
     * Eligible means Man-at-Arms can be earned. Unlike manAtArmsActive, this ignores the deadline.
     */
    private static boolean manAtArmsEligible(ServerPlayer player) {
        return fullIron(player) && baseArmorLevel(player, IronArmorEnchantments.MAN_AT_ARMS) > 0;
    }

    /**
     * Does nothing while the state is already active. The score restarts at 0 when the last action
     * was more than 80 ticks ago. Repeating the previous action within 40 ticks lowers it by 1,
     * and anything else raises it by 1 up to 4. Sword, axe, guard and kill each within 80 ticks of
     * the one before give 1, 2, 3, 4 and open a 200-tick window. Two sword hits 20 ticks apart
     * give 1 then 0.
     */
    private static void recordArmsmanship(ServerPlayer player, String action, long now) {
        if (manAtArmsActive(player)) {
            return;
        }
        if (!manAtArmsEligible(player) || action == null || action.isEmpty()) {
            return;
        }
        // Varied actions raise the score; repeating the same one in quick succession lowers it.
        CompoundTag data = player.getPersistentData();
        String previous = data.m_128461_(ARMS_LAST_ACTION);
        long last = data.m_128454_(ARMS_LAST_ACTION_TIME);
        int score = last + 80L >= now ? data.m_128451_(ARMS_SCORE) : 0;
        if (action.equals(previous) && last + 40L >= now) {
            score = Math.max(0, score - 1);
        } else {
            score = Math.min(4, score + 1);
        }
        data.m_128359_(ARMS_LAST_ACTION, action);
        data.m_128356_(ARMS_LAST_ACTION_TIME, now);
        data.m_128405_(ARMS_SCORE, score);
        // Reaching 4 resets the score to 0, so after the window ends the player must build the
        // streak again from nothing.
        if (score >= 4 && !manAtArmsActive(player)) {
            data.m_128405_(ARMS_SCORE, 0);
            data.m_128356_(MAN_AT_ARMS_UNTIL, now + 200L);
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.75F, 1.45F);
            player.m_284548_().m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 22, 0.5D, 0.8D, 0.5D, 0.08D);
            player.m_5661_(Component.m_237115_("message.enchantaporeum.man_at_arms_ready")
                .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.BOLD}), true);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, so an item that passes both the sword
     * and the generic melee check reports "sword". An empty string means no category, and callers
     * skip it.
     */
    private static String weaponCategory(ItemStack stack) {
        if (WeaponCompatibility.isSwordWeapon(stack)) {
            return "sword";
        }
        if (WeaponCompatibility.isAxeWeapon(stack)) {
            return "axe";
        }
        if (WeaponCompatibility.isTrident(stack)) {
            return "trident";
        }
        if (WeaponCompatibility.isBowLike(stack)) {
            return "ranged";
        }
        if (WeaponCompatibility.isShield(stack)) {
            return "shield";
        }
        if (WeaponCompatibility.isMeleeWeapon(stack)) {
            return "melee";
        }
        return "";
    }

    /**
     * All seven player-state conditions must hold at the moment of the check. hurt, and
     * grantAeonCadence through it, read this for the hit being processed.
     */
    private static boolean isCritical(ServerPlayer player) {
        return player.f_19789_ > 0.0F && !player.m_20096_() && !player.m_6147_() && !player.m_20069_()
            && !player.m_21023_(MobEffects.f_19610_) && !player.m_20159_() && !player.m_20142_();
    }

    /**
     * A null attribute is skipped. An amount within 0.00001 of zero removes the modifier. An
     * unchanged operation and amount leave it alone, so per-tick calls do not rebuild it.
     * Otherwise the old modifier is removed before the new one is added, so the new one never
     * collides with one already present under the same UUID.
     */
    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        AttributeModifier old = attribute.m_22111_(id);
        if (Math.abs(amount) < 0.00001D) {
            if (old != null) {
                attribute.m_22120_(id);
            }
            return;
        }
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - amount) < 0.00001D) {
            return;
        }
        if (old != null) {
            attribute.m_22120_(id);
        }
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Clears every modifier on logout, so no bonus stays on the player's attributes while the tick
     * updates are not running.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeModifiers(player);
        }
    }

    /**
     * Each UUID is removed from all five attributes, so this list needs no record of which
     * attribute each modifier was put on.
     */
    private static void removeModifiers(ServerPlayer player) {
        for (UUID id : new UUID[]{GOLEM_TOUGHNESS, GOLEM_KB, ANCHOR_KB, LOADBEARER_SPEED, AEON_ATTACK_SPEED, MAN_ATTACK_SPEED, MAN_KB, GARRISON_ARMOR}) {
            AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
            AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
            AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
            AttributeInstance move = player.m_21051_(Attributes.f_22279_);
            AttributeInstance speed = player.m_21051_(Attributes.f_22283_);
            if (armor != null) armor.m_22120_(id);
            if (toughness != null) toughness.m_22120_(id);
            if (kb != null) kb.m_22120_(id);
            if (move != null) move.m_22120_(id);
            if (speed != null) speed.m_22120_(id);
        }
    }
}
