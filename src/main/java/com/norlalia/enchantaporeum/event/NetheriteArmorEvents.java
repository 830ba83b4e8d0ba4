/*
 * Implements the server-side effects of the netherite armor enchantments as Forge event handlers
 * plus public helpers that other code can call. Each player tick first records the horizontal
 * movement since the previous tick. It then advances the Full Tilt and Juggernaut counters kept in
 * the player's persistent NBT and rewrites a set of attribute modifiers, each keyed by a fixed
 * UUID. Periodic world effects follow. The hurt, damage and knockback handlers read the same NBT
 * timestamps to scale incoming hits. armorLevel is the central query for most effects. A static
 * map of furnace boosts is shared by every player and is cleared when the server stops.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.compat.NativeBlockDropContext;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.HoeEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.enchantment.NetheriteArmorEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NetheriteArmorEvents {
    /**
     * Key in an item entity's persistent data that holds the game tick up to which protectFromFire
     * has marked the item. Unlike the other keys it is public.
     */
    public static final String FIREPROOF_UNTIL = "EnchantaporeumNetheriteFireproofUntil";
    /**
     * The keys from here to ATTRITION_UNTIL live in each player's persistent data. Times are world
     * game-time ticks and counters are ints. A key that is absent reads as zero from CompoundTag,
     * so a first check against an old timestamp normally fails or passes on that zero.
     */
    private static final String LAST_DAMAGE = "EnchantaporeumNetheriteLastDamage";
    private static final String LAST_COMBAT = "EnchantaporeumNetheriteLastCombat";
    private static final String COMBAT_START = "EnchantaporeumNetheriteCombatStart";
    private static final String JUGGERNAUT_MOMENTUM = "EnchantaporeumJuggernautMomentum";
    private static final String MOMENTUM_HOLD = "EnchantaporeumJuggernautHold";
    private static final String FULL_TILT_TICKS = "EnchantaporeumFullTiltTicks";
    /**
     * RAM_LAST_X and RAM_LAST_Z hold the player's position from the previous tick, as written by
     * trackTravel. They are not specific to Battering Ram.
     */
    private static final String RAM_LAST_X = "EnchantaporeumRamLastX";
    private static final String RAM_LAST_Z = "EnchantaporeumRamLastZ";
    private static final String RAM_POSITION_READY = "EnchantaporeumRamPositionReady";
    private static final String RAM_ACTIVE_UNTIL = "EnchantaporeumRamActiveUntil";
    private static final String RATTLE_KB_UNTIL = "EnchantaporeumRattleKbUntil";
    private static final String RATTLE_KB_FACTOR = "EnchantaporeumRattleKbFactor";
    private static final String OBDURATE_ATTACKER = "EnchantaporeumObdurateAttacker";
    private static final String OBDURATE_UNTIL = "EnchantaporeumObdurateUntil";
    private static final String OBDURATE_STACKS = "EnchantaporeumObdurateStacks";
    private static final String ANVILHEART_READY = "EnchantaporeumAnvilheartReady";
    private static final String ATTRITION_STACKS = "EnchantaporeumAttritionStacks";
    private static final String ATTRITION_UNTIL = "EnchantaporeumAttritionUntil";
    /**
     * LODE_DIM and LODE_POS are stored on the helmet stack's own tag, not on the player. The
     * binding therefore moves with the helmet.
     */
    private static final String LODE_DIM = "EnchantaporeumLodemarkDimension";
    private static final String LODE_POS = "EnchantaporeumLodemarkPos";
    /**
     * Remembers whether Dreadnought form was active on the previous tick, so the activation burst
     * plays only on the false-to-true transition.
     */
    private static final String DREADNOUGHT_PARTICLE_ACTIVE = "enchantaporeum:dreadnought_particle_active";
    /**
     * Flag set on an item entity once it has been smelted, so neither itemSpawn nor pickupSmelt
     * converts it a second time.
     */
    private static final String SMELTER_PROCESSED = "EnchantaporeumSmeltersReachProcessed";

    /**
     * Fixed modifier ids let setModifier find and replace the same modifier every tick, and let
     * logout remove them. Each id must stay unique per attribute. The four Juggernaut ids differ
     * only in their last digit.
     */
    private static final UUID BATTLEWORN_TOUGHNESS = UUID.fromString("abf1be5b-cf3b-4af2-b879-ef35da9cd3c2");
    private static final UUID JUGGERNAUT_KB = UUID.fromString("3a14ec20-7cd6-4a59-b53f-93f2fd18a9ac");
    private static final UUID JUGGERNAUT_TOUGHNESS = UUID.fromString("3a14ec20-7cd6-4a59-b53f-93f2fd18a9ad");
    private static final UUID JUGGERNAUT_DAMAGE = UUID.fromString("3a14ec20-7cd6-4a59-b53f-93f2fd18a9ae");
    private static final UUID JUGGERNAUT_SPEED = UUID.fromString("3a14ec20-7cd6-4a59-b53f-93f2fd18a9af");
    private static final UUID IMPLACABLE_SPEED = UUID.fromString("ca41302b-a596-45f7-af57-2fe7b30a1c42");
    private static final UUID DEADWEIGHT_KB = UUID.fromString("be8cd252-d19f-42a5-9af8-7cd931e83707");
    private static final UUID DEADWEIGHT_SPEED = UUID.fromString("47d7924e-aa8b-4b78-a60a-90cc69c79dbc");
    private static final UUID FULL_TILT_KB = UUID.fromString("70ccfb41-aaaf-4b9e-9154-d9aef392dad8");
    private static final UUID FULL_TILT_SPEED = UUID.fromString("70ccfb41-aaaf-4b9e-9154-d9aef392dad9");
    private static final UUID RUINWALKER_SPEED = UUID.fromString("e1ab66e3-9c33-43be-a30a-d98f8de5519f");
    private static final UUID GRAVITAS_SPEED = UUID.fromString("2791a20c-555c-427f-b3d5-216fa6c3e712");
    private static final UUID DEEPSTEP_STEP = UUID.fromString("f95d420e-e852-4f06-9656-e8db5d7615c8");
    private static final UUID DREAD_MOVE = UUID.fromString("099cafb8-f26c-4a0d-a505-38590af39455");
    private static final UUID DREAD_ATTACK = UUID.fromString("d252a211-a4fa-42d4-b89c-88bb102ca9ed");
    private static final UUID DREAD_KB = UUID.fromString("3562d2ca-bdda-4056-9bfc-fb52fd4c3b9b");

    /**
     * Static-only holder; never instantiated.
     */
    private NetheriteArmorEvents() {
    }

    /**
     * Takes the highest level across the stacks from m_6168_, not the sum. A helmet at 2 and boots
     * at 3 give 3. There is no Config check and no Dreadnought bonus here.
     */
    public static int baseArmorLevel(Player player, Enchantment enchantment) {
        int level = 0;
        for (ItemStack stack : player.m_6168_()) {
            level = Math.max(level, stack.getEnchantmentLevel(enchantment));
        }
        return level;
    }

    /**
     * Returns 0 for an enchantment disabled in Config, even when it is worn. While Dreadnought
     * form is active, the four component enchantments return at least 4: max(level, 3) + 1, so
     * unworn gives 4 and level 5 gives 6. Any other worn enchantment gains +1, and an unworn one
     * stays at 0. Dreadnought itself is never boosted.
     */
    public static int armorLevel(Player player, Enchantment enchantment) {
        if (!Config.isEnabled(enchantment)) {
            return 0;
        }
        int level = baseArmorLevel(player, enchantment);
        if (enchantment == NetheriteArmorEnchantments.DREADNOUGHT
                || !dreadnoughtActive(player)) {
            return level;
        }
        if (isDreadnoughtComponent(enchantment)) {
            return Math.max(level, 3) + 1;
        }
        return level > 0 ? level + 1 : level;
    }

    private static boolean isDreadnoughtComponent(Enchantment enchantment) {
        return enchantment == NetheriteArmorEnchantments.JUGGERNAUT
                || enchantment == NetheriteArmorEnchantments.BATTLEWORN
                || enchantment == NetheriteArmorEnchantments.ANVILHEART
                || enchantment == NetheriteArmorEnchantments.FULL_TILT;
    }

    /**
     * True only when all four armor slots pass isNetheriteArmor; an empty slot fails.
     */
    public static boolean fullNetherite(Player player) {
        return NetheriteArmorEnchantment.isNetheriteArmor(player.m_6844_(EquipmentSlot.HEAD))
                && NetheriteArmorEnchantment.isNetheriteArmor(player.m_6844_(EquipmentSlot.CHEST))
                && NetheriteArmorEnchantment.isNetheriteArmor(player.m_6844_(EquipmentSlot.LEGS))
                && NetheriteArmorEnchantment.isNetheriteArmor(player.m_6844_(EquipmentSlot.FEET));
    }

    /**
     * Reads the raw worn level through baseArmorLevel, so this test does not consult Config.
     */
    public static boolean dreadnoughtActive(Player player) {
        return fullNetherite(player)
                && baseArmorLevel(player, NetheriteArmorEnchantments.DREADNOUGHT) > 0;
    }

    /**
     * An empty stack is never netherite equipment. Otherwise the stack qualifies if it is
     * netherite armor, is in the NETHERITE_EQUIPMENT tag, or is a TieredItem whose tier is
     * NETHERITE.
     */
    public static boolean isNetheriteEquipment(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return NetheriteArmorEnchantment.isNetheriteArmor(stack)
                || stack.m_204117_(NetheriteArmorEnchantment.NETHERITE_EQUIPMENT)
                || stack.m_41720_() instanceof TieredItem tiered && tiered.m_43314_() == Tiers.NETHERITE;
    }

    /**
     * Returns how many of the incoming durability points actually apply. Hardcase, Deepforge and
     * the Dreadnought bonus each give a chance to spare a point, and ench merges those chances.
     * The input comes back unchanged for non-positive damage, a null player, an empty stack, or a
     * stack failing m_41763_.
     */
    public static int durabilityDamageAfterNetheriteEffects(ItemStack stack, int damage, RandomSource random,
                                                            ServerPlayer player) {
        if (damage <= 0 || player == null || stack.m_41619_() || !stack.m_41763_()) {
            return damage;
        }
        double preserve = 0.0;
        // Hardcase is read from this stack alone, not through armorLevel, so Config does not gate
        // it. Dreadnought adds one level to it, but only when it is already present.
        int hardcase = stack.getEnchantmentLevel(NetheriteArmorEnchantments.HARDCASE);
        if (hardcase > 0 && dreadnoughtActive(player)) {
            hardcase++;
        }
        // Only ArmorItem stacks get the Hardcase chance, min(0.30, 0.04 + 0.07 × level): level 1
        // gives 0.11, level 2 gives 0.18, level 3 gives 0.25, and level 4 or more is capped at
        // 0.30.
        if (hardcase > 0 && stack.m_41720_() instanceof ArmorItem) {
            preserve = ench(preserve, Math.min(0.30, 0.04 + 0.07 * hardcase));
        }
        // Deepforge is the worn level and applies to netherite tools and weapons. The chance is
        // min(0.38, 0.08 + 0.08 × level): level 1 gives 0.16 and level 3 gives 0.32. Level 4 would
        // give 0.40 but is capped at 0.38.
        int deepforge = armorLevel(player, NetheriteArmorEnchantments.DEEPFORGE);
        if (deepforge > 0 && isNetheriteToolOrWeapon(stack)) {
            preserve = ench(preserve, Math.min(0.38, 0.08 + 0.08 * deepforge));
        }
        // Worked example: Hardcase 2 on a chest piece under Dreadnought becomes level 3, worth
        // 0.25. Merging the extra 0.20 gives 1 − 0.75 × 0.80 = 0.40.
        if (dreadnoughtActive(player) && isNetheriteEquipment(stack)) {
            preserve = ench(preserve, 0.20);
        }
        if (preserve <= 0.0) {
            return damage;
        }
        // Each point is rolled on its own and is kept only when the roll is at or above the
        // preserve chance. With 5 points and preserve 0.40, about 3 remain on average.
        int remaining = 0;
        for (int i = 0; i < damage; i++) {
            if (random.m_188500_() >= preserve) {
                remaining++;
            }
        }
        // When Hardcase is on the stack and at least one point was spared, from any source, a
        // particle cue plays. An "EnchantaporeumHardcaseCue" timestamp in player data limits it to
        // once per 20 ticks.
        if (hardcase > 0 && remaining < damage) {
            long now = player.m_9236_().m_46467_();
            CompoundTag data = player.getPersistentData();
            if (now >= data.m_128454_("EnchantaporeumHardcaseCue")) {
                player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 0.9,
                        player.m_20189_(), 3, 0.25, 0.35, 0.25, 0.01);
                data.m_128356_("EnchantaporeumHardcaseCue", now + 20L);
            }
        }
        return remaining;
    }

    /**
     * Same test as isNetheriteEquipment, except that armor items are always excluded, even when
     * they carry the tag.
     */
    private static boolean isNetheriteToolOrWeapon(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof ArmorItem) {
            return false;
        }
        return stack.m_204117_(NetheriteArmorEnchantment.NETHERITE_EQUIPMENT)
                || stack.m_41720_() instanceof TieredItem tiered && tiered.m_43314_() == Tiers.NETHERITE;
    }

    // Combines two independent chances of preserving a point of durability.
    private static double ench(double oldChance, double addedChance) {
        // The added chance is clamped to [0, 0.90] before merging. Starting from 0.25 and adding
        // 0.20 gives 1 − 0.75 × 0.80 = 0.40. Merging never lowers the current chance.
        return 1.0 - (1.0 - oldChance) * (1.0 - Mth.m_14008_(addedChance, 0.0, 0.90));
    }

    /**
     * Factor applied to a disarm chance. Rivetgrip 1 gives 0.8, 2 gives 0.6 and 3 gives 0.4. Level
     * 4 would be 0.2 but is floored at 0.25. Without Rivetgrip the factor is 1.0.
     */
    public static double disarmChanceMultiplier(Player player) {
        int rivetgrip = armorLevel(player, NetheriteArmorEnchantments.RIVETGRIP);
        return rivetgrip <= 0 ? 1.0 : Math.max(0.25, 1.0 - 0.20 * rivetgrip);
    }

    /**
     * Resists with probability 1 − multiplier: at Rivetgrip 2 a roll below 0.4 resists. With a
     * multiplier of 1.0 the threshold is 0, so every roll fails and the method returns false. Off
     * a ServerLevel it always returns false.
     */
    public static boolean resistDisarm(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        double multiplier = disarmChanceMultiplier(player);
        if (player.m_217043_().m_188500_() >= 1.0 - multiplier) return false;
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.35f, 0.85f);
        level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                5, 0.2, 0.2, 0.2, 0.01);
        return true;
    }

    /**
     * Runs in the END phase for server players only. The order matters. trackTravel must come
     * first because advancing reads this tick's delta. The Full Tilt and momentum counters must be
     * updated before updateAttributes turns them into modifiers.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // In combat means a combat mark within the last 100 ticks, set by markCombat from the hurt
        // handler.
        boolean inCombat = data.m_128441_(LAST_COMBAT) && now - data.m_128454_(LAST_COMBAT) <= 100L;
        trackTravel(player, data, now);

        updateFullTilt(player, data);
        updateJuggernautMomentum(player, data, inCombat);
        // Dropping the Attrition enchantment clears its stacks immediately, instead of waiting for
        // the 200-tick window to expire.
        if (armorLevel(player, NetheriteArmorEnchantments.ATTRITION) <= 0) {
            data.m_128473_(ATTRITION_STACKS);
            data.m_128473_(ATTRITION_UNTIL);
        }
        updateAttributes(player, data, now, inCombat);
        applyMovementAssistance(player);
        updateLavaforged(player);
        tickDreadnoughtParticles(player);

        // Every fourth tick, progress is sent on a 0 to 12 scale. Momentum 50 sends 50 × 12 / 100
        // = 6. For the Dreadnought siege, 100 ticks remaining of the 400-tick cooldown sends 12 ×
        // 300 / 400 = 9.
        if (player.f_19797_ % 4 == 0) {
            int momentum = data.m_128451_(JUGGERNAUT_MOMENTUM);
            if (armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT) > 0 && momentum > 0) {
                ModNetwork.sendCooldown(player, "Juggernaut", momentum * 12 / 100, false);
            }
            long siege = data.m_128454_("DreadnoughtSiegeReady") - now;
            if (dreadnoughtActive(player) && siege > 0) {
                ModNetwork.sendCooldown(player, "Dreadnought", (int) (12L * Math.max(0L, 400L - siege) / 400L), false);
            }
        }
        if (player.f_19797_ % 4 == 0) {
            applyOverrun(player);
        }
        // Battering Ram runs every tick, while Overrun, furnace boosts, underfoot smelting and the
        // Lodemark readout run on the f_19797_ cadences shown.
        applyBatteringRam(player, data);
        if (player.f_19797_ % 10 == 0) {
            boostNearbyFurnaces(player);
        }
        if (player.f_19797_ % 5 == 0) {
            smeltUnderfoot(player);
        }
        if (player.f_19797_ % 20 == 0) {
            showLodemark(player);
        }
    }

    /**
     * Three visual states. Full Dreadnought form emits a dense puff every 8 ticks. The Dreadnought
     * enchantment worn without a full netherite set emits a sparse puff every 16 ticks. The
     * transition into form adds a sound and a larger burst.
     */
    private static void tickDreadnoughtParticles(ServerPlayer player) {
        boolean form = dreadnoughtActive(player);
        boolean reduced = baseArmorLevel(player, NetheriteArmorEnchantments.DREADNOUGHT) > 0;
        CompoundTag data = player.getPersistentData();
        boolean wasActive = data.m_128471_(DREADNOUGHT_PARTICLE_ACTIVE);
        ServerLevel level = player.m_284548_();

        if (form) {
            if (player.f_19797_ % 8 == 0) {
                level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(),
                        4, 0.26, 0.45, 0.26, 0.01);
                level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.85,
                        player.m_20189_(), 3, 0.24, 0.38, 0.24, 0.01);
            }
        } else if (reduced && player.f_19797_ % 16 == 0) {
            level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.90,
                    player.m_20189_(), 2, 0.18, 0.28, 0.18, 0.005);
        }
        if (form && !wasActive) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12200_, SoundSource.PLAYERS, 0.65f, 0.60f);
            level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(),
                    14, 0.40, 0.58, 0.40, 0.03);
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.90, player.m_20189_(),
                    10, 0.34, 0.48, 0.34, 0.025);
        }
        // The flag is written after the comparison so that the next tick sees this tick's state as
        // its previous state.
        data.m_128379_(DREADNOUGHT_PARTICLE_ACTIVE, form);
    }

    /**
     * Stores this tick's horizontal displacement for travel. The delta counts only if the last
     * record was exactly the previous tick in the same dimension. On the first tick, after a gap
     * or across a dimension change it is zero.
     */
    private static void trackTravel(ServerPlayer player, CompoundTag data, long now) {
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        boolean sameTick = data.m_128454_("NetheriteTravelTick") == now - 1
                && dim.equals(data.m_128461_("NetheriteTravelDimension"));
        double dx = sameTick ? player.m_20185_() - data.m_128459_(RAM_LAST_X) : 0.0;
        double dz = sameTick ? player.m_20189_() - data.m_128459_(RAM_LAST_Z) : 0.0;
        // A jump of more than 2 blocks in one tick (squared distance above 4) is treated as a
        // teleport, not movement.
        if (dx * dx + dz * dz > 4.0) {
            dx = 0.0;
            dz = 0.0;
        }
        // While m_20159_, the abilities flag f_35935_ or m_21255_ holds, the delta is zeroed, so
        // these motions never feed momentum, Full Tilt or Overrun.
        if (player.m_20159_() || player.m_150110_().f_35935_ || player.m_21255_()) {
            dx = 0.0;
            dz = 0.0;
        }
        // The last position is saved even when the delta was zeroed, so the next tick's delta
        // starts from here.
        data.m_128347_("NetheriteTravelX", dx);
        data.m_128347_("NetheriteTravelZ", dz);
        data.m_128347_(RAM_LAST_X, player.m_20185_());
        data.m_128347_(RAM_LAST_Z, player.m_20189_());
        data.m_128356_("NetheriteTravelTick", now);
        data.m_128359_("NetheriteTravelDimension", dim);
    }

    /**
     * The delta counts only if it was recorded this tick or the previous one; anything older or
     * from the future yields zero.
     */
    private static Vec3 travel(Player player) {
        CompoundTag data = player.getPersistentData();
        long age = player.m_9236_().m_46467_() - data.m_128454_("NetheriteTravelTick");
        if (age < 0 || age > 1) return Vec3.f_82478_;
        return new Vec3(data.m_128459_("NetheriteTravelX"), 0.0, data.m_128459_("NetheriteTravelZ"));
    }

    /**
     * Counts as advancing when this tick's displacement along the horizontal look direction is
     * over 0.025 blocks. When looking straight up or down the flattened look vector is nearly zero
     * and normalizes to zero, so this returns false.
     */
    private static boolean advancing(Player player) {
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_();
        return travel(player).m_82526_(look) > 0.025;
    }

    /**
     * FULL_TILT_TICKS is one 0 to 100 counter shared by Full Tilt and Battering Ram. Without
     * either enchantment it is reset to 0.
     */
    private static void updateFullTilt(ServerPlayer player, CompoundTag data) {
        int ticks = data.m_128451_(FULL_TILT_TICKS);
        if (armorLevel(player, NetheriteArmorEnchantments.FULL_TILT) <= 0
                && armorLevel(player, NetheriteArmorEnchantments.BATTERING_RAM) <= 0) {
            if (ticks != 0) data.m_128405_(FULL_TILT_TICKS, 0);
            data.m_128379_(RAM_POSITION_READY, false);
            return;
        }
        boolean push = advancing(player);
        // Advancing adds 3 per tick while sprinting on the ground, 2 while sprinting in the air,
        // and 1 otherwise. From 0, ground sprinting reaches the stagger threshold of 30 in 10
        // ticks. Each advancing tick also keeps the ram window open for 8 more ticks.
        if (push) {
            int gain = player.m_20142_()
                    ? (player.m_20096_() ? 3 : 2) : 1;
            ticks = Math.min(100, ticks + gain);
            data.m_128356_(RAM_ACTIVE_UNTIL, player.m_284548_().m_46467_() + 8L);
        } else {
            // When not advancing the counter decays by 1 per tick, so a full 100 drains in 100
            // ticks.
            ticks = Math.max(0, ticks - 1);
        }
        data.m_128405_(FULL_TILT_TICKS, ticks);
    }

    /**
     * Sprinting forward adds 3 momentum per tick through addMomentum. Otherwise momentum decays by
     * 1 per tick, but only after the hold set by the last gain has expired.
     */
    private static void updateJuggernautMomentum(ServerPlayer player, CompoundTag data, boolean inCombat) {
        int momentum = data.m_128451_(JUGGERNAUT_MOMENTUM);
        if (armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT) <= 0) {
            momentum = 0;
        } else {
            if (player.m_20142_() && advancing(player)) {
                addMomentum(player, 3);
                // The value is re-read because addMomentum wrote the new total and hold into the
                // tag directly; writing the stale local would undo the gain.
                momentum = data.m_128451_(JUGGERNAUT_MOMENTUM);
            } else if (player.m_9236_().m_46467_() > data.m_128454_(MOMENTUM_HOLD)) {
                momentum = Math.max(0, momentum - 1);
            }
        }
        data.m_128405_(JUGGERNAUT_MOMENTUM, momentum);
        // Momentum of 20 or more is the threshold that also enables the Juggernaut damage
        // reduction and the gain sound. Here it adds a dust puff every 10 ticks.
        if (momentum >= 20 && player.f_19797_ % 10 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.2,
                    player.m_20189_(), 3, 0.28, 0.12, 0.28, 0.015);
        }
    }

    /**
     * Caps momentum at 100 and holds it from decaying for 60 ticks. A 25-point hit therefore keeps
     * its value for 3 seconds and then drains over 25 ticks. Without Juggernaut the call does
     * nothing.
     */
    private static void addMomentum(ServerPlayer player, int gain) {
        if (armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT) <= 0) return;
        CompoundTag data = player.getPersistentData();
        int old = data.m_128451_(JUGGERNAUT_MOMENTUM);
        int next = Math.min(100, old + gain);
        data.m_128405_(JUGGERNAUT_MOMENTUM, next);
        data.m_128356_(MOMENTUM_HOLD, player.m_9236_().m_46467_() + 60L);
        if (old < 20 && next >= 20) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12201_,
                    SoundSource.PLAYERS, 0.55f, 0.65f);
        }
    }

    /**
     * Returns the Battleworn modifier amount set by the most recent updateAttributes, or 0 when it
     * is absent.
     */
    public static double activeBattlewornToughness(Player player) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22285_);
        AttributeModifier modifier = instance == null ? null : instance.m_22111_(BATTLEWORN_TOUGHNESS);
        return modifier == null ? 0.0 : modifier.m_22218_();
    }

    /**
     * Recovers momentum by inverting the toughness formula danger × (0.75 + 0.75 × level). At
     * level 2 the coefficient is 2.25, so a modifier of 1.125 gives 100 × 1.125 / 2.25 = 50. The
     * result is clamped to 0..100.
     */
    public static int activeJuggernautMomentum(Player player) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22285_);
        AttributeModifier modifier = instance == null ? null : instance.m_22111_(JUGGERNAUT_TOUGHNESS);
        int level = armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT);
        return modifier == null || level <= 0 ? 0 : Mth.m_14045_((int) Math.round(100.0 * modifier.m_22218_() / (0.75 + 0.75 * level)), 0, 100);
    }

    /**
     * Client-side calls and non-positive amounts pass through unchanged. Outside 100 ticks of the
     * last combat mark, or with no mark at all, the amount is unchanged too.
     */
    public static float combatExhaustion(Player player, float amount) {
        if (player.m_9236_().f_46443_ || amount <= 0.0f) return amount;
        CompoundTag data = player.getPersistentData();
        long age = player.m_9236_().m_46467_() - data.m_128454_(LAST_COMBAT);
        if (!data.m_128441_(LAST_COMBAT) || age < 0L || age > 100L) return amount;
        int level = armorLevel(player, NetheriteArmorEnchantments.WAR_ENGINE);
        // War Engine cuts the amount by 20%, 35% or 50%, with levels above 3 treated as 3. At
        // level 2 an amount of 0.1 becomes 0.065.
        float reduction = level <= 0 ? 0.0f : switch (Math.min(3, level)) {
            case 1 -> 0.20f;
            case 2 -> 0.35f;
            default -> 0.50f;
        };
        return amount * (1.0f - reduction);
    }

    /**
     * Recomputes every managed modifier each tick. setModifier removes a modifier whose amount is
     * zero, so losing an enchantment or condition clears its effect on the next tick.
     */
    private static void updateAttributes(ServerPlayer player, CompoundTag data, long now, boolean inCombat) {
        int battleworn = armorLevel(player, NetheriteArmorEnchantments.BATTLEWORN);
        // Battleworn gives +2 per level for 80 ticks after the last damage. The hurt handler
        // refreshes LAST_DAMAGE on every hit, so repeated hits keep it active.
        boolean battlewornActive = battleworn > 0 && data.m_128441_(LAST_DAMAGE)
                && now - data.m_128454_(LAST_DAMAGE) <= 80L;
        setModifier(player.m_21051_(Attributes.f_22285_), BATTLEWORN_TOUGHNESS,
                "Enchantaporeum Battleworn", battlewornActive ? 2.0 * battleworn : 0.0,
                AttributeModifier.Operation.ADDITION);

        int momentum = data.m_128451_(JUGGERNAUT_MOMENTUM);
        int juggernaut = armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT);
        // danger is momentum as a fraction, from 0 to 1. At Juggernaut 2 and momentum 50, danger
        // is 0.5. That yields knockback 0.22, toughness 1.125, damage 0.75 and a 2.5% total speed
        // bonus.
        double danger = juggernaut > 0 ? momentum / 100.0 : 0.0;
        // The knockback bonus is capped at 0.60. At full momentum, level 2 gives 0.44, while level
        // 4 would give 0.64 and is capped.
        double kb = Math.min(0.60, danger * (0.24 + 0.10 * juggernaut));
        setModifier(player.m_21051_(Attributes.f_22278_), JUGGERNAUT_KB,
                "Enchantaporeum Juggernaut", kb, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22285_), JUGGERNAUT_TOUGHNESS,
                "Enchantaporeum Juggernaut Toughness", danger * (0.75 + 0.75 * juggernaut),
                AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22281_), JUGGERNAUT_DAMAGE,
                "Enchantaporeum Juggernaut Force", danger * (0.50 + 0.50 * juggernaut),
                AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22279_), JUGGERNAUT_SPEED,
                "Enchantaporeum Juggernaut Advance", danger * (0.02 + 0.015 * juggernaut),
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        int implacable = armorLevel(player, NetheriteArmorEnchantments.IMPLACABLE);
        // Implacable's speed bonus of 0.06 + 0.04 × level applies only within 30 ticks of being
        // hit and only while advancing.
        boolean deflecting = data.m_128441_(LAST_DAMAGE) && now - data.m_128454_(LAST_DAMAGE) <= 30L;
        setModifier(player.m_21051_(Attributes.f_22279_), IMPLACABLE_SPEED,
                "Enchantaporeum Implacable", implacable > 0 && deflecting && advancing(player)
                        ? 0.06 + 0.04 * implacable : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Deadweight trades speed for knockback: level 2 gives +0.30 knockback and −4% total
        // speed.
        int deadweight = armorLevel(player, NetheriteArmorEnchantments.DEADWEIGHT);
        setModifier(player.m_21051_(Attributes.f_22278_), DEADWEIGHT_KB,
                "Enchantaporeum Deadweight", deadweight > 0 ? 0.12 + 0.09 * deadweight : 0.0,
                AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22279_), DEADWEIGHT_SPEED,
                "Enchantaporeum Deadweight Weight", deadweight > 0 ? -0.02 * deadweight : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        int tilt = armorLevel(player, NetheriteArmorEnchantments.FULL_TILT);
        // Full Tilt staggers from 30 counter ticks. Its speed scales with the counter: at level 1
        // and 60 ticks it is 0.6 × 0.065 = 3.9%.
        boolean staggered = tilt > 0 && data.m_128451_(FULL_TILT_TICKS) >= 30;
        setModifier(player.m_21051_(Attributes.f_22278_), FULL_TILT_KB,
                "Enchantaporeum Full Tilt", staggered ? 0.10 + 0.09 * tilt : 0.0,
                AttributeModifier.Operation.ADDITION);
        double power = staggered ? data.m_128451_(FULL_TILT_TICKS) / 100.0 : 0.0;
        setModifier(player.m_21051_(Attributes.f_22279_), FULL_TILT_SPEED,
                "Enchantaporeum Full Tilt Speed", power * (0.04 + 0.025 * tilt),
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        armorLevel(player, NetheriteArmorEnchantments.RUINWALKER);
        setModifier(player.m_21051_(Attributes.f_22279_), RUINWALKER_SPEED,
                "Enchantaporeum Ruinwalker", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int gravitas = armorLevel(player, NetheriteArmorEnchantments.GRAVITAS);
        setModifier(player.m_21051_(Attributes.f_22279_), GRAVITAS_SPEED,
                "Enchantaporeum Gravitas", gravitas > 0 && player.m_6117_()
                        ? 0.025 + 0.025 * gravitas : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Deepstep adds 0.4, 0.9 or 1.4 step height, with levels above 3 treated as 3.
        int deepstep = armorLevel(player, NetheriteArmorEnchantments.DEEPSTEP);
        setModifier(player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get()), DEEPSTEP_STEP,
                "Enchantaporeum Deepstep", deepstep <= 0 ? 0.0 : switch (Math.min(3, deepstep)) {
                    case 1 -> 0.4;
                    case 2 -> 0.9;
                    default -> 1.4;
                }, AttributeModifier.Operation.ADDITION);

        // Dreadnought's bonuses are flat: +8% movement, +10% on the f_22283_ attribute and +0.65
        // knockback.
        boolean dreadnought = dreadnoughtActive(player);
        setModifier(player.m_21051_(Attributes.f_22279_), DREAD_MOVE,
                "Enchantaporeum Dreadnought", dreadnought ? 0.08 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22283_), DREAD_ATTACK,
                "Enchantaporeum Dreadnought", dreadnought ? 0.10 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22278_), DREAD_KB,
                "Enchantaporeum Dreadnought", dreadnought ? 0.65 : 0.0,
                AttributeModifier.Operation.ADDITION);
    }

    /**
     * Only acts while m_6060_ holds. Level 3 calls m_20095_ and stops. Levels 1 and 2 lower the
     * value from m_20094_ by 1 or 3 each tick, floored at 0.
     */
    private static void updateLavaforged(ServerPlayer player) {
        int level = Math.min(3, armorLevel(player, NetheriteArmorEnchantments.LAVAFORGED));
        if (level <= 0 || !player.m_6060_()) return;
        if (level >= 3) {
            player.m_20095_();
            return;
        }
        int reduction = level == 1 ? 1 : 3;
        player.m_7311_(Math.max(0, player.m_20094_() - reduction));
    }

    /**
     * HIGH priority makes this run before normal-priority listeners. The raw amount and tick saved
     * first let the damage handler check for a heavy hit in the same tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            long now = player.m_284548_().m_46467_();
            float amount = event.getAmount();
            data.m_128350_("EnchantaporeumNetheriteImpact", amount);
            data.m_128356_("EnchantaporeumNetheriteImpactTick", now);
            Entity attacker = event.getSource().m_7639_();

            int severity = Math.min(3, armorLevel(player, NetheriteArmorEnchantments.LAVAFORGED));
            // At level 3, damage in tag f_268745_ is cancelled outright. Levels 1 and 2 cut
            // lava-type damage by 25% or 55%, and other damage in the tag by 35% or 65%.
            if (severity > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
                if (severity >= 3) {
                    player.m_20095_();
                    event.setCanceled(true);
                    return;
                }
                boolean lava = event.getSource().m_276093_(DamageTypes.f_268546_);
                float reduction = lava ? (severity == 1 ? 0.25f : 0.55f) : (severity == 1 ? 0.35f : 0.65f);
                amount *= 1.0f - reduction;
            }

            // active is read before LAST_DAMAGE is overwritten, so the Battleworn cue plays only
            // on the first hit after a quiet spell of more than 80 ticks.
            markCombat(data, now);
            boolean active = data.m_128441_(LAST_DAMAGE) && now - data.m_128454_(LAST_DAMAGE) <= 80L;
            data.m_128356_(LAST_DAMAGE, now);
            if (armorLevel(player, NetheriteArmorEnchantments.BATTLEWORN) > 0 && !active) {
                player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 6, 0.3, 0.45, 0.3, 0.015);
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12201_,
                        SoundSource.PLAYERS, 0.3f, 0.85f);
            }

            // Rattleproof cuts damage of type f_268679_ by min(0.30, 0.07 + 0.07 × level), or
            // other damage in tag f_268415_ by min(0.24, 0.04 + 0.05 × level). It also opens a
            // 4-tick knockback window. Level 2 stores a factor of 0.64, floored at 0.25.
            int rattle = armorLevel(player, NetheriteArmorEnchantments.RATTLEPROOF);
            if (rattle > 0 && (event.getSource().m_276093_(DamageTypes.f_268679_)
                    || event.getSource().m_269533_(DamageTypeTags.f_268415_))) {
                float kbResist = event.getSource().m_276093_(DamageTypes.f_268679_)
                        ? Math.min(0.30f, 0.07f + 0.07f * rattle)
                        : Math.min(0.24f, 0.04f + 0.05f * rattle);
                amount *= 1.0f - kbResist;
                data.m_128356_(RATTLE_KB_UNTIL, now + 4L);
                data.m_128350_(RATTLE_KB_FACTOR, Math.max(0.25f, 1.0f - 0.18f * rattle));
            }

            int ward = armorLevel(player, NetheriteArmorEnchantments.BLACKGUARD);
            // Blackguard cuts tagged damage by 0.11 at level 1, rising 0.05 per level to the 0.28
            // cap at level 5.
            if (ward > 0 && event.getSource().m_269533_(DamageTypeTags.f_268490_)) {
                amount *= 1.0f - Math.min(0.28f, 0.06f + 0.05f * ward);
            }

            // Obdurate counts repeat hits from the same living attacker within 80 ticks. The first
            // hit is stack 0, and stacks cap at 4. A new attacker resets the count. At level 2
            // each stack is worth 0.08, so four stacks cut 32%. The cap is 42%.
            int obdurate = armorLevel(player, NetheriteArmorEnchantments.OBDURATE);
            if (obdurate > 0 && attacker instanceof LivingEntity) {
                String id = attacker.m_20148_().toString();
                boolean same = id.equals(data.m_128461_(OBDURATE_ATTACKER))
                        && now <= data.m_128454_(OBDURATE_UNTIL);
                int stacks = same ? Math.min(4, data.m_128451_(OBDURATE_STACKS) + 1) : 0;
                data.m_128359_(OBDURATE_ATTACKER, id);
                data.m_128356_(OBDURATE_UNTIL, now + 80L);
                data.m_128405_(OBDURATE_STACKS, stacks);
                float reduction = Math.min(0.42f, stacks * (0.03f + 0.025f * obdurate));
                amount *= 1.0f - reduction;
                if (stacks > 0) {
                    player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(),
                            player.m_20186_() + 1.0, player.m_20189_(), 2 + stacks, 0.24, 0.42, 0.24, 0.01);
                }
            }

            int juggernaut = armorLevel(player, NetheriteArmorEnchantments.JUGGERNAUT);
            int momentum = data.m_128451_(JUGGERNAUT_MOMENTUM);
            // The reduction needs at least 20 momentum and movement toward the attacker. It is
            // min(0.24, momentum fraction × (0.08 + 0.04 × level)): level 2 at full momentum cuts
            // 16%.
            if (juggernaut > 0 && momentum >= 20 && attacker != null && movingToward(player, attacker)) {
                float reduction = Math.min(0.24f, momentum / 100.0f * (0.08f + 0.04f * juggernaut));
                amount *= 1.0f - reduction;
            }

            // Crushing damage is cut by 24%, 38% or 52%. Damage in tag f_268549_ uses a steeper
            // table of 32%, 55% or 75%.
            int crushproof = armorLevel(player, NetheriteArmorEnchantments.CRUSHPROOF);
            if (crushproof > 0 && isCrushing(event)) {
                float reduction = event.getSource().m_269533_(DamageTypeTags.f_268549_)
                        ? switch (Math.min(3, crushproof)) { case 1 -> 0.32f; case 2 -> 0.55f; default -> 0.75f; }
                        : switch (Math.min(3, crushproof)) { case 1 -> 0.24f; case 2 -> 0.38f; default -> 0.52f; };
                amount *= 1.0f - reduction;
            }

            // Reductions multiply in sequence. For example, 10 damage with Blackguard 1 becomes
            // 8.9, and Dreadnought then makes it 8.455. The final value is clamped so it never
            // goes negative.
            if (dreadnoughtActive(player)) amount *= 0.95f;
            event.setAmount(Math.max(0.0f, amount));
        }

        // Marks combat for a server player who dealt the hurt, whatever kind of entity took it, so
        // War Engine applies to attackers as well.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            long now = attacker.m_284548_().m_46467_();
            markCombat(attacker.getPersistentData(), now);
        }
    }

    /**
     * LOWEST priority lets this see the amount after other listeners have changed it. Zero-damage
     * events are ignored, so momentum and stacks grow only from real damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f) return;
        // Dealing damage to another entity gives the attacker 25 momentum, and being damaged by a
        // living source gives the victim 25.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && event.getEntity() != attacker) {
            addMomentum(attacker, 25);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().m_7639_() instanceof LivingEntity) addMomentum(player, 25);
            // The siege burst needs full momentum of 100, which the +25 just added can reach, and
            // an elapsed cooldown. It starts a new 400-tick cooldown and spends all momentum.
            if (dreadnoughtActive(player)
                    && event.getSource().m_7639_() instanceof LivingEntity
                    && player.getPersistentData().m_128451_(JUGGERNAUT_MOMENTUM) >= 100
                    && player.m_9236_().m_46467_() >= player.getPersistentData().m_128454_("DreadnoughtSiegeReady")) {
                player.getPersistentData().m_128356_("DreadnoughtSiegeReady",
                        player.m_9236_().m_46467_() + 400L);
                player.getPersistentData().m_128405_(JUGGERNAUT_MOMENTUM, 0);
                // Targets are living entities within 4 blocks (squared distance 16 or less) that
                // are not the player and do not satisfy m_7307_ against the player. Each must be
                // an Enemy or the entity that caused this damage.
                for (LivingEntity entity : player.m_284548_().m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(4.0), target -> target != player
                                && target.m_6084_() && !target.m_7307_(player)
                                && target.m_20280_(player) <= 16.0
                                && (target instanceof Enemy
                                || target == event.getSource().m_7639_()))) {
                    // Each target that passes m_142582_, and for players also m_7099_, takes 3
                    // damage attributed to the player. Targets the hit lands on are pushed 0.7
                    // outward and 0.22 up.
                    if (player.m_142582_(entity)
                            && (!(entity instanceof Player other) || player.m_7099_(other))
                            && entity.m_6469_(player.m_269291_().m_269075_(player), 3.0f)) {
                        Vec3 push = entity.m_20182_().m_82546_(player.m_20182_())
                                .m_82542_(1, 0, 1).m_82541_();
                        entity.m_5997_(push.f_82479_ * 0.7, 0.22, push.f_82481_ * 0.7);
                        entity.f_19864_ = true;
                    }
                }
                // Momentum is zeroed again because hurting the targets with the player as source
                // runs this handler again and adds 25 to the player as attacker.
                player.getPersistentData().m_128405_(JUGGERNAUT_MOMENTUM, 0);
                for (int i = 0; i < 24; i++) {
                    // 24 points spaced π/12 apart, which is 15°, draw a ring of radius 4 at the
                    // edge of the burst.
                    double angle = i * Math.PI / 12.0;
                    player.m_284548_().m_8767_(ParticleTypes.f_123783_,
                            player.m_20185_() + Math.cos(angle) * 4.0, player.m_20186_() + 0.25,
                            player.m_20189_() + Math.sin(angle) * 4.0, 2, 0.10, 0.10, 0.10, 0.03);
                }
                player.m_284548_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11668_, SoundSource.PLAYERS, 0.70f, 0.65f);
            }
            int attrition = armorLevel(player, NetheriteArmorEnchantments.ATTRITION);
            // Attrition stacks by one per hit within a 200-tick window, up to 3 + level. The first
            // hit is stack 1 and gives no cut. At level 2 each further stack cuts 6%, so the
            // maximum of 5 stacks cuts 24%. The overall cap is 36%.
            if (attrition > 0 && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
                CompoundTag state = player.getPersistentData();
                long now = player.m_9236_().m_46467_();
                int old = now <= state.m_128454_(ATTRITION_UNTIL) ? state.m_128451_(ATTRITION_STACKS) : 0;
                int stacks = Math.min(3 + attrition, old + 1);
                state.m_128405_(ATTRITION_STACKS, stacks);
                state.m_128356_(ATTRITION_UNTIL, now + 200L);
                float reduction = Math.min(0.36f, (stacks - 1) * (0.03f + 0.015f * attrition));
                event.setAmount(event.getAmount() * (1.0f - reduction));
                // Once stacks sit at their cap the count no longer changes, so the cue stops. Its
                // pitch rises 0.08 per stack.
                if (stacks != old) {
                    player.m_284548_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12201_, SoundSource.PLAYERS,
                            0.4f, 0.7f + stacks * 0.08f);
                    player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(),
                            player.m_20186_() + 1.0, player.m_20189_(), 3 + stacks, 0.25, 0.4, 0.25, 0.01);
                }
            }
            CompoundTag data = player.getPersistentData();
            // Anvilheart triggers only when the hurt handler recorded an impact in this same tick
            // with a raw amount of at least 6.
            if (data.m_128454_("EnchantaporeumNetheriteImpactTick") != player.m_9236_().m_46467_()
                    || data.m_128457_("EnchantaporeumNetheriteImpact") < 6.0f) return;
            int anvilheart = armorLevel(player, NetheriteArmorEnchantments.ANVILHEART);
            if (anvilheart <= 0) return;
            long now = player.m_284548_().m_46467_();
            CompoundTag tag = player.getPersistentData();
            if (now < tag.m_128454_(ANVILHEART_READY)) return;
            // Raises the value from m_6103_ to at least 2, 4 or 6 and never lowers it. The
            // cooldown is 180 − 20 × level ticks: 160 at level 1, and 100 at level 4, which
            // Dreadnought form gives even unworn.
            float wanted = Math.min(3, anvilheart) * 2.0f;
            player.m_7911_(Math.max(player.m_6103_(), wanted));
            tag.m_128356_(ANVILHEART_READY, now + 180L - anvilheart * 20L);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11668_,
                    SoundSource.PLAYERS, 0.35f, 1.25f);
        }
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        // Knockback factors multiply. Rattleproof 2 (0.64) times Dreadnought (0.6) leaves 38.4% of
        // the original strength.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            long now = player.m_284548_().m_46467_();
            if (now <= data.m_128454_(RATTLE_KB_UNTIL)) {
                event.setStrength(event.getStrength() * data.m_128457_(RATTLE_KB_FACTOR));
            }
            int implacable = armorLevel(player, NetheriteArmorEnchantments.IMPLACABLE);
            // Implacable applies only within 4 ticks of the last damage while advancing. The
            // factors are 0.82, 0.64 and 0.46 for levels 1 to 3, with higher levels treated as 3.
            if (implacable > 0 && advancing(player)
                    && now - data.m_128454_(LAST_DAMAGE) <= 4L) {
                event.setStrength(event.getStrength() * Math.max(0.40f,
                        1.0f - 0.18f * Math.min(3, implacable)));
            }
            if (dreadnoughtActive(player)) event.setStrength(event.getStrength() * 0.60f);
        }
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int ram = armorLevel(player, NetheriteArmorEnchantments.BATTERING_RAM);
            CompoundTag data = player.getPersistentData();
            // Jumping inside the ram window adds 5, 7 or 9 Full Tilt ticks, with Battering Ram
            // levels above 3 treated as 3. The counter stays capped at 100.
            if (ram > 0 && player.m_284548_().m_46467_()
                    <= data.m_128454_(RAM_ACTIVE_UNTIL)) {
                data.m_128405_(FULL_TILT_TICKS, Math.min(100,
                        data.m_128451_(FULL_TILT_TICKS) + 3 + 2 * Math.min(3, ram)));
            }
        }
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        int level = armorLevel(player, NetheriteArmorEnchantments.FORGEHAND);
        // Forgehand needs a netherite tool or weapon in the stack from m_21205_. It scales break
        // speed by 1.25, 1.5 or 1.85 only for the listed blocks or tag.
        if (level <= 0 || !isNetheriteToolOrWeapon(player.m_21205_())) return;
        BlockState state = event.getState();
        if (!(state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_) || state.m_60713_(Blocks.f_50722_)
                || state.m_60713_(Blocks.f_50137_) || state.m_60713_(Blocks.f_152597_)
                || state.m_204336_(BlockTags.f_13062_))) return;
        float multiplier = switch (Math.min(3, level)) {
            case 1 -> 1.25f;
            case 2 -> 1.50f;
            default -> 1.85f;
        };
        event.setNewSpeed(event.getNewSpeed() * multiplier);
    }

    @SubscribeEvent
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Binding needs m_6144_ to hold and a click on block f_50729_. The Lodemark level is read
        // from the helmet itself, so Config does not gate it.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        if (!player.m_9236_().m_8055_(event.getPos()).m_60713_(Blocks.f_50729_)) return;
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        int level = helmet.getEnchantmentLevel(NetheriteArmorEnchantments.LODEMARK);
        if (level <= 0) return;
        CompoundTag tag = helmet.m_41784_();
        tag.m_128359_(LODE_DIM, player.m_9236_().m_46472_().m_135782_().toString());
        // The position is stored in its packed long form; showLodemark unpacks it with m_122022_.
        tag.m_128356_(LODE_POS, event.getPos().m_121878_());
        player.m_5661_(Component.m_237113_("Lodemark bound.")
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        player.m_284548_().m_5594_(null, event.getPos(), SoundEvents.f_12107_,
                SoundSource.PLAYERS, 0.7f, 1.15f);
        // Cancelling with SUCCESS stops the block's normal right-click behavior for this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Sneak-using an f_42419_ item repairs the most damaged piece of netherite gear, worn or
        // held. The repair is a share of its maximum damage.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        ItemStack held = event.getItemStack();
        if (!held.m_150930_(Items.f_42419_)) return;
        int level = armorLevel(player, NetheriteArmorEnchantments.SCRAPWORK);
        if (level <= 0) return;
        ItemStack target = mostDamagedNetherite(player);
        if (target.m_41619_()) return;
        float fraction = switch (Math.min(3, level)) {
            case 1 -> 0.25f;
            case 2 -> 0.45f;
            default -> 0.70f;
        };
        // The repair is rounded up and is at least 1. With a maximum of 400 and level 1, it
        // removes 100 damage. Damage never goes below 0.
        int repair = Math.max(1, Mth.m_14167_(target.m_41776_() * fraction));
        target.m_41721_(Math.max(0, target.m_41773_() - repair));
        // One item is consumed unless the abilities flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11671_,
                SoundSource.PLAYERS, 0.55f, 1.45f);
        player.m_5661_(Component.m_237113_("Scrapwork repaired "
                + target.m_41786_().getString() + ".").m_130940_(ChatFormatting.DARK_GRAY),
                true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * The level is the higher of the broken stack's own Reclaimer and the worn level. The chance
     * table is read before the level check: level 0 falls into the 0.95 case, but the next test
     * returns first.
     */
    public static void reclaimBrokenEquipment(ServerPlayer player, ItemStack original) {
        if (!isNetheriteEquipment(original)) return;
        int level = Math.max(original.getEnchantmentLevel(NetheriteArmorEnchantments.RECLAIMER),
                armorLevel(player, NetheriteArmorEnchantments.RECLAIMER));
        float chance = switch (Math.min(3, level)) {
            case 1 -> 0.30f;
            case 2 -> 0.60f;
            default -> 0.95f;
        };
        if (level <= 0 || player.m_217043_().m_188501_() >= chance) return;
        // Level 1 yields 1 item. Level 2 yields 1, or 2 with 35% chance. Level 3 or more yields 2,
        // plus 1 at 65% and plus 1 at 25%, so 2 to 4 items.
        int amount = 1;
        if (level == 2 && player.m_217043_().m_188501_() < 0.35f) amount++;
        else if (level >= 3) {
            amount = 2;
            if (player.m_217043_().m_188501_() < 0.65f) amount++;
            if (player.m_217043_().m_188501_() < 0.25f) amount++;
        }
        player.m_36176_(new ItemStack(Items.f_42419_, amount), false);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12198_, SoundSource.PLAYERS,
                0.45f, 1.35f);
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Runs for player deaths on the server. The levels are the higher of the worn level and
        // the highest level found on the dropped items themselves.
        if (!(event.getEntity() instanceof Player player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        int cinder = Math.max(armorLevel(player, NetheriteArmorEnchantments.CINDERLOCK),
                enchantRankInDrops(event, NetheriteArmorEnchantments.CINDERLOCK));
        int pockets = Math.max(armorLevel(player, NetheriteArmorEnchantments.TEMPERED_POCKETS),
                enchantRankInDrops(event, NetheriteArmorEnchantments.TEMPERED_POCKETS));
        if (cinder <= 0 && pockets <= 0) return;
        long now = level.m_46467_();
        // Cinderlock protects every drop. Tempered Pockets alone protects only pocket gear.
        // Protection lasts 2400 ticks per level, so level 2 gives 4800.
        for (ItemEntity item : event.getDrops()) {
            int protection = cinder > 0 ? cinder
                    : pockets > 0 && isPocketGear(item.m_32055_()) ? pockets : 0;
            if (protection > 0) protectFromFire(item, now + protection * 2_400L);
        }
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent event) {
        Player player = event.getPlayer();
        int level = armorLevel(player, NetheriteArmorEnchantments.TEMPERED_POCKETS);
        if (level <= 0) return;
        if (isPocketGear(event.getEntity().m_32055_())) {
            // Tossed pocket gear is protected for 600 × 2^min(2, level − 1) ticks: 600, 1200, then
            // 2400 from level 3 up.
            protectFromFire(event.getEntity(), player.m_9236_().m_46467_() + 600L * (1L << Math.min(2, level - 1)));
        }
    }

    @SubscribeEvent
    public static void itemSpawn(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity item)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        // Acts only on item entities that NativeBlockDropContext links to a block drop mined by a
        // server player.
        NativeBlockDropContext.Drop drop = NativeBlockDropContext.forItem(level, item);
        if (drop == null || !(drop.miner instanceof ServerPlayer player)) return;
        int cinder = armorLevel(player, NetheriteArmorEnchantments.CINDERCATCH);
        // When the mining tool has enchantment f_44985_, Smelter's Reach is skipped for this drop.
        boolean processedByVanilla = drop.tool.getEnchantmentLevel(Enchantments.f_44985_) > 0;
        int smelter = processedByVanilla ? 0
                : armorLevel(player, NetheriteArmorEnchantments.SMELTERS_REACH);
        long now = level.m_46467_();
        if (cinder > 0) {
            // Cindercatch protects the drop for 400, 900 or 1800 ticks, with levels above 3
            // treated as 3.
            protectFromFire(item, now + switch (Math.min(3, cinder)) {
                case 1 -> 400L; case 2 -> 900L; default -> 1_800L;
            });
        }
        // The processed flag prevents pickupSmelt from converting the item again later.
        if (smelter > 0 && !item.getPersistentData().m_128471_(SMELTER_PROCESSED)) {
            ItemStack smelted = smelt(level, item.m_32055_());
            if (!smelted.m_41619_()) {
                item.m_32045_(smelted);
                item.getPersistentData().m_128379_(SMELTER_PROCESSED, true);
                level.m_8767_(ParticleTypes.f_175834_, item.m_20185_(), item.m_20186_() + 0.10,
                        item.m_20189_(), 4, 0.10, 0.08, 0.10, 0.008);
                level.m_5594_(null, item.m_20183_(), SoundEvents.f_11907_,
                        SoundSource.PLAYERS, 0.22f, 1.45f);
            }
        }
    }

    @SubscribeEvent
    public static void pickupSmelt(EntityItemPickupEvent event) {
        // Catches items that itemSpawn did not process. The recipe lookup runs before the random
        // roll, so only smeltable items spend a roll. The chance is 0.30, 0.45, 0.60, 0.75, then
        // capped at 0.80.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int level = armorLevel(player, NetheriteArmorEnchantments.SMELTERS_REACH);
        if (level <= 0) return;
        ItemEntity item = event.getItem();
        if (item.getPersistentData().m_128471_(SMELTER_PROCESSED)) return;
        ItemStack smelted = smelt(player.m_284548_(), item.m_32055_());
        if (smelted.m_41619_()) return;
        float chance = Math.min(0.80f, 0.15f + 0.15f * level);
        if (player.m_217043_().m_188501_() >= chance) return;
        item.m_32045_(smelted);
        item.getPersistentData().m_128379_(SMELTER_PROCESSED, true);
        player.m_284548_().m_8767_(ParticleTypes.f_175834_, item.m_20185_(),
                item.m_20186_() + 0.12, item.m_20189_(), 5, 0.12, 0.10, 0.12, 0.008);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11907_,
                SoundSource.PLAYERS, 0.28f, 1.55f);
    }

    /**
     * Returns the empty stack when the source is empty or no smelting recipe matches, so callers
     * need only test for empty.
     */
    private static ItemStack smelt(ServerLevel level, ItemStack source) {
        if (source.m_41619_()) return ItemStack.f_41583_;
        return level.m_7465_().m_44015_(RecipeType.f_44108_,
                        new SimpleContainer(source.m_255036_(1)), level)
                .map(recipe -> smeltingResult(level, source, recipe))
                .orElse(ItemStack.f_41583_);
    }

    /**
     * Rejects an empty result or one that m_150942_ finds equal to the source, which would loop.
     * The count is result × source count, computed as a long and capped at the maximum stack size.
     * Three inputs giving 1 each make 3; 40 inputs giving 2 each, with a maximum of 64, make 64
     * and the rest is lost.
     */
    private static ItemStack smeltingResult(ServerLevel level, ItemStack source, SmeltingRecipe recipe) {
        ItemStack result = recipe.m_8043_(level.m_9598_()).m_41777_();
        if (result.m_41619_() || ItemStack.m_150942_(source, result)) return ItemStack.f_41583_;
        long total = (long) result.m_41613_() * source.m_41613_();
        result.m_41764_((int) Math.min(result.m_41741_(), total));
        return result;
    }

    /**
     * Keeps the later of the two deadlines, so a shorter protection never cuts a longer one.
     */
    private static void protectFromFire(ItemEntity item, long until) {
        item.getPersistentData().m_128356_(FIREPROOF_UNTIL,
                Math.max(until, item.getPersistentData().m_128454_(FIREPROOF_UNTIL)));
    }

    private static int enchantRankInDrops(LivingDropsEvent event, Enchantment enchantment) {
        int highest = 0;
        for (ItemEntity item : event.getDrops()) {
            highest = Math.max(highest, item.m_32055_().getEnchantmentLevel(enchantment));
        }
        return highest;
    }

    /**
     * Pocket gear covers armor, bows, melee weapons, pickaxes, shovels, hoes and fishing rods, as
     * the helper classes judge them.
     */
    private static boolean isPocketGear(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof ArmorItem
                || WeaponCompatibility.isBowLike(stack) || WeaponCompatibility.isMeleeWeapon(stack)
                || MiningEnchantment.isPickaxe(stack) || MiningEnchantment.isShovel(stack)
                || HoeEnchantment.isHoe(stack) || FishingCompat.isFishingRod(stack));
    }

    private static void showLodemark(ServerPlayer player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        int level = helmet.getEnchantmentLevel(NetheriteArmorEnchantments.LODEMARK);
        // Needs Lodemark on the helmet, a bound position and dimension, and the player in that
        // same dimension.
        if (level <= 0 || !helmet.m_41782_()) return;
        CompoundTag tag = helmet.m_41783_();
        if (!tag.m_128441_(LODE_POS) || !tag.m_128441_(LODE_DIM)) return;
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(tag.m_128461_(LODE_DIM))) return;
        BlockPos target = BlockPos.m_122022_(tag.m_128454_(LODE_POS));
        double dx = target.m_123341_() + 0.5 - player.m_20185_();
        double dz = target.m_123343_() + 0.5 - player.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // atan2(−dx, dz) yields a yaw on the same scale as the player's facing. The difference is
        // wrapped by m_14177_: within 25° shows ↑, 25° to 115° shows → or ←, and beyond 115° shows
        // ↓.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        float relative = Mth.m_14177_((float) targetYaw - player.m_146908_());
        String arrow = relative > 25.0f ? relative > 115.0f ? "↓" : "→"
                : relative < -25.0f ? relative < -115.0f ? "↓" : "←" : "↑";
        String text;
        if (level <= 1) {
            text = "LODEMARK  " + arrow;
        } else if (level == 2) {
            // Level 2 rounds to the nearest 25 m, with 25 as the minimum: 61 m gives round(2.44) ×
            // 25 = 50, and 10 m gives 25.
            long rounded = Math.max(25L, Math.round(distance / 25.0) * 25L);
            text = "LODEMARK  " + arrow + "  ~" + rounded + "m";
        } else {
            double dy = target.m_123342_() + 0.5 - player.m_20186_();
            // Level 3 shows the exact distance. ABOVE or BELOW is added only when the target is at
            // least 4 blocks higher or lower.
            String vertical = Math.abs(dy) < 4.0 ? "" : (dy > 0.0 ? "  ABOVE" : "  BELOW");
            text = "LODEMARK  " + arrow + "  " + Math.round(distance) + "m" + vertical;
        }
        player.m_5661_(Component.m_237113_(text)
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Map key for a furnace: the dimension id plus the packed position. As a record it gets value
     * equality for HashMap lookups.
     */
    private record FurnaceKey(ResourceLocation dimension, long pos) {
    }

    // Extra cook progress already granted to one furnace within the current 10-tick bucket.
    private static final class FurnaceBoost {
        long bucket;
        int extraApplied;
    }

    /**
     * Shared by all players. Several players near one furnace therefore share a single per-bucket
     * budget instead of stacking boosts.
     */
    private static final Map<FurnaceKey, FurnaceBoost> FURNACE_BOOSTS = new HashMap<>();

    /**
     * Every 10 ticks, each active furnace within the radius moves ahead by up to desired extra
     * cook ticks per 10-tick bucket. The radius is 3 + min(4, level) horizontally and 3
     * vertically. desired is 2, 4, 6, then 8 from level 4 up.
     */
    private static void boostNearbyFurnaces(ServerPlayer player) {
        int level = armorLevel(player, NetheriteArmorEnchantments.SMELTERS_REACH);
        if (level <= 0) return;
        ServerLevel server = player.m_284548_();
        long bucket = server.m_46467_() / 10L;
        int radius = 3 + Math.min(4, level);
        int desired = Math.min(8, Math.max(1, level) * 2);
        BlockPos origin = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -3, -radius),
                origin.m_7918_(radius, 3, radius))) {
            BlockEntity entity = server.m_7702_(pos);
            if (!(entity instanceof AbstractFurnaceBlockEntity furnace)) continue;
            CompoundTag tag = furnace.m_187480_();
            int cookTime = tag.m_128451_("CookTime");
            int total = tag.m_128451_("CookTimeTotal");
            // Idle furnaces, furnaces with a total of 1 or less, and furnaces already at their
            // total are skipped.
            if (cookTime <= 0 || total <= 1 || cookTime >= total) continue;
            FurnaceKey key = new FurnaceKey(server.m_46472_().m_135782_(), pos.m_121878_());
            FurnaceBoost boost = FURNACE_BOOSTS.computeIfAbsent(key, ignored -> new FurnaceBoost());
            if (boost.bucket != bucket) {
                boost.bucket = bucket;
                boost.extraApplied = 0;
            }
            int extra = desired - boost.extraApplied;
            if (extra <= 0) continue;
            // CookTime is held at total − 1 at most, so the furnace's own tick still finishes the
            // item. With total 200, cook time 198 and desired 4, the result is 199, only 1
            // applied.
            int boosted = Math.min(total - 1, cookTime + extra);
            int applied = boosted - cookTime;
            if (applied <= 0) continue;
            // The edited time is written back by loading the changed tag into the furnace, then
            // marking it changed.
            tag.m_128405_("CookTime", boosted);
            furnace.m_142466_(tag);
            furnace.m_6596_();
            boost.extraApplied += applied;
            if (server.f_46441_.m_188501_() < 0.18f) {
                server.m_8767_(ParticleTypes.f_175834_, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.72, pos.m_123343_() + 0.5, 2, 0.18, 0.12, 0.18, 0.005);
            }
        }
        // Old entries are pruned during the first 10 ticks of every 1200. Calls arrive every 10
        // ticks, so at least one falls in that window. Entries idle for more than 120 buckets
        // (1200 ticks) are dropped.
        if (server.m_46467_() % 1_200L < 10L) {
            FURNACE_BOOSTS.entrySet().removeIf(entry -> entry.getValue().bucket < bucket - 120L);
        }
    }

    private static void smeltUnderfoot(ServerPlayer player) {
        int level = Math.min(3, armorLevel(player, NetheriteArmorEnchantments.SMELTERS_REACH));
        // Smelting underfoot needs the player on the ground and not m_6144_. It fires every 5
        // ticks with chance 30%, 60% or 100%.
        if (level <= 0 || !player.m_20096_() || player.m_6144_()) return;
        float chance = level == 1 ? 0.30f : level == 2 ? 0.60f : 1.0f;
        if (player.m_217043_().m_188501_() >= chance) return;
        ServerLevel level2 = player.m_284548_();
        BlockPos below = player.m_20183_().m_7495_();
        BlockState oldState = level2.m_8055_(below);
        // States for which m_60795_ or m_155947_ holds are left alone.
        if (oldState.m_60795_() || oldState.m_155947_()) return;
        ItemStack source = new ItemStack(oldState.m_60734_().m_5456_());
        ItemStack result = smelt(level2, source);
        // The block's item form is smelted, and only a result that is a BlockItem, placing a
        // different block, replaces it in its default state.
        if (result.m_41619_() || !(result.m_41720_() instanceof BlockItem blockItem)) return;
        BlockState newState = blockItem.m_40614_().m_49966_();
        if (newState.m_60713_(oldState.m_60734_())) return;
        level2.m_7731_(below, newState, 3);
        level2.m_8767_(ParticleTypes.f_175834_, below.m_123341_() + 0.5,
                below.m_123342_() + 1.03, below.m_123343_() + 0.5,
                4 + level, 0.25, 0.04, 0.25, 0.008);
        level2.m_5594_(null, below, SoundEvents.f_11907_, SoundSource.BLOCKS,
                0.25f, 1.35f);
    }

    private static void applyOverrun(ServerPlayer player) {
        int level = armorLevel(player, NetheriteArmorEnchantments.OVERRUN);
        // Overrun needs sprinting and advancing. It hits entities in a box widened by 0.45 + 0.12
        // × level sideways and 0.20 vertically.
        if (level <= 0 || !player.m_20142_() || !advancing(player)) return;
        Vec3 direction = travel(player).m_82541_();
        AABB area = player.m_20191_().m_82377_(0.45 + level * 0.12, 0.20, 0.45 + level * 0.12);
        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class, area,
                living -> living != player && living.m_6084_() && living.m_21233_() < 100.0f
                        && !living.m_7307_(player))) {
            Vec3 toTarget = entity.m_20182_().m_82546_(player.m_20182_());
            // Targets must be ahead, with the dot product of the travel direction and the target
            // direction at least 0.25. Their width must be at most 1 + 0.28 × level.
            if (toTarget.m_82556_() < 0.01 || toTarget.m_82541_().m_82526_(direction) < 0.25
                    || entity.m_20205_() > 1.0f + level * 0.28f) continue;
            double pace = 0.18 + 0.07 * level;
            if (!player.m_142582_(entity) || (entity instanceof Player other && !player.m_7099_(other))) continue;
            // Pushes only targets the hit lands on: 0.35 + 0.30 × level damage, then a push of
            // 0.18 + 0.07 × level along travel and 0.035 × level upward.
            if (!entity.m_6469_(player.m_269291_().m_269075_(player),
                    0.35f + 0.30f * level)) continue;
            entity.m_5997_(direction.f_82479_ * pace, 0.035 * level, direction.f_82481_ * pace);
            entity.f_19864_ = true;
        }
    }

    private static void applyBatteringRam(ServerPlayer player, CompoundTag data) {
        int level = armorLevel(player, NetheriteArmorEnchantments.BATTERING_RAM);
        int momentum = data.m_128451_(FULL_TILT_TICKS);
        // The ram needs at least 10 Full Tilt ticks and an open window. That means the player
        // advanced within the last 8 ticks or a jump refreshed it.
        if (level <= 0 || momentum < 10
                || player.m_284548_().m_46467_() > data.m_128454_(RAM_ACTIVE_UNTIL)) return;
        Vec3 look = player.m_20154_();
        Vec3 direction = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (direction.m_82556_() < 1.0E-4) return;
        direction = direction.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
        // Samples points ahead along the look direction, in steps of 0.34 from 0.45 to about 2.15
        // blocks, at three lateral offsets. Both the foot-level block and the one above are
        // checked.
        for (double forward = 0.45; forward <= 2.15; forward += 0.34) {
            for (double lateral = -0.42; lateral <= 0.42; lateral += 0.42) {
                Vec3 sample = player.m_20182_().m_82549_(direction.m_82490_(forward))
                        .m_82549_(side.m_82490_(lateral));
                BlockPos feet = BlockPos.m_274561_(sample.f_82479_, player.m_20186_() + 0.10, sample.f_82481_);
                if (tryRamBlock(player, feet, level, momentum)
                        || tryRamBlock(player, feet.m_7494_(), level, momentum)) {
                    // The first block affected ends the scan, so at most one block is rammed per
                    // tick. The cost is 12 Full Tilt ticks, or 30 at level 3 and above.
                    data.m_128405_(FULL_TILT_TICKS, Math.max(0, momentum - (level >= 3 ? 30 : 12)));
                    return;
                }
            }
        }
    }

    private static boolean tryRamBlock(ServerPlayer player, BlockPos pos, int level, int momentum) {
        BlockState state = player.m_9236_().m_8055_(pos);
        // Wood-tag blocks and fence-tag blocks can be rammed at any level. Block f_50166_ is added
        // from level 3 up.
        boolean wood = state.m_204336_(BlockTags.f_13095_);
        boolean iron = level >= 3 && state.m_60713_(Blocks.f_50166_);
        boolean fence = state.m_204336_(BlockTags.f_13055_);
        if (!wood && !iron && !fence) return false;

        // At level 3 and above with at least 30 ticks, a wooden block is destroyed through
        // m_46953_ with the flag set to true.
        if (level >= 3 && wood && momentum >= 30) {
            player.m_9236_().m_46953_(pos, true, player);
            player.m_9236_().m_5594_(null, pos, SoundEvents.f_12601_,
                    SoundSource.PLAYERS, 0.7f, 0.9f);
            player.m_284548_().m_8767_(ParticleTypes.f_123797_, pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 14, 0.45, 0.65, 0.45, 0.12);
            return true;
        }
        // Otherwise the block must have property f_61446_ set to false. Doors go through the
        // door's own method; anything else gets the property set to true, using flag 10.
        if (!state.m_61138_(BlockStateProperties.f_61446_)
                || state.m_61143_(BlockStateProperties.f_61446_)) return false;
        if ((wood || iron) && state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(player, player.m_9236_(), state, pos, true);
        } else {
            player.m_9236_().m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 10);
        }
        player.m_9236_().m_5594_(null, pos,
                fence ? SoundEvents.f_11873_ : SoundEvents.f_12627_,
                SoundSource.BLOCKS, 0.85f, 0.72f + 0.08f * level);
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 7 + level * 2, 0.35, 0.45, 0.35, 0.045);
        return true;
    }

    /**
     * Acts only in the air, while f_20916_ is positive, and not when m_20159_, f_35935_ or
     * m_21255_ holds. Upward speed is scaled by 0.72, 0.44 or 0.16. Small downward speeds, down to
     * −0.18, are pushed 0.02 × level further down, never past −0.18.
     */
    public static void updateCounterweight(Player player) {
        int level = armorLevel(player, NetheriteArmorEnchantments.COUNTERWEIGHT);
        if (level <= 0 || player.m_20096_() || player.f_20916_ <= 0
                || player.m_20159_() || player.m_150110_().f_35935_ || player.m_21255_()) return;
        Vec3 velocity = player.m_20184_();
        if (velocity.f_82480_ > 0.0) {
            double limited = velocity.f_82480_ * Math.max(0.12, 1.0 - 0.28 * Math.min(3, level));
            player.m_20334_(velocity.f_82479_, limited, velocity.f_82481_);
            // Both flags are set so the changed velocity takes effect and is sent to the client.
            player.f_19812_ = true;
            player.f_19864_ = true;
        } else if (velocity.f_82480_ > -0.18) {
            double lifted = Math.max(-0.18, velocity.f_82480_ - 0.02 * level);
            player.m_20334_(velocity.f_82479_, lifted, velocity.f_82481_);
            player.f_19812_ = true;
            player.f_19864_ = true;
        }
    }

    public static void applyMovementAssistance(Player player) {
        // Does nothing while |f_20900_| + |f_20902_| is 0.02 or less.
        if (Math.abs(player.f_20900_) + Math.abs(player.f_20902_) <= 0.02f) return;

        int gravitas = armorLevel(player, NetheriteArmorEnchantments.GRAVITAS);
        // Gravitas boosts while m_6117_ holds and the player is on the ground or m_20072_ holds.
        // The step is 0.013, 0.019 or 0.025, capped at 0.058, 0.076 or 0.094.
        if (gravitas > 0 && player.m_6117_() && (player.m_20096_() || player.m_20072_())) {
            boostHorizontal(player, 0.007 + 0.006 * Math.min(3, gravitas),
                    0.04 + 0.018 * Math.min(3, gravitas));
        }
    }

    /**
     * Adds speed along the current horizontal direction without passing cap. At speed 0.05 with
     * amount 0.013 and cap 0.058, the result is 0.058. Near-zero speed or speed at the cap is left
     * alone, and vertical speed is kept.
     */
    private static void boostHorizontal(Player player, double amount, double cap) {
        Vec3 velocity = player.m_20184_();
        Vec3 horizontal = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_);
        double speed = horizontal.m_82553_();
        if (speed < 1.0E-6 || speed >= cap) return;
        Vec3 boosted = horizontal.m_82541_().m_82490_(Math.min(cap, speed + amount));
        player.m_20334_(boosted.f_82479_, velocity.f_82480_, boosted.f_82481_);
        player.f_19864_ = true;
    }

    private static boolean inHamperingBlock(Player player) {
        BlockState feet = player.m_9236_().m_8055_(player.m_20183_());
        BlockState below = player.m_9236_().m_8055_(player.m_20183_().m_7495_());
        return feet.m_60713_(Blocks.f_50033_) || feet.m_60713_(Blocks.f_50685_)
                || feet.m_60713_(Blocks.f_152499_) || feet.m_60713_(Blocks.f_50719_)
                || below.m_60713_(Blocks.f_50719_) || below.m_60713_(Blocks.f_50135_);
    }

    /**
     * Counts as crushing when any of the listed damage types match or the damage is in tag
     * f_268549_.
     */
    private static boolean isCrushing(LivingHurtEvent event) {
        return event.getSource().m_276093_(DamageTypes.f_268526_) || event.getSource().m_269533_(DamageTypeTags.f_268549_)
                || event.getSource().m_276093_(DamageTypes.f_268659_) || event.getSource().m_276093_(DamageTypes.f_268513_)
                || event.getSource().m_276093_(DamageTypes.f_268669_) || event.getSource().m_276093_(DamageTypes.f_268613_)
                || event.getSource().m_276093_(DamageTypes.f_268576_);
    }

    private static boolean movingToward(Player player, Entity target) {
        Vec3 velocity = travel(player);
        Vec3 toTarget = target.m_20182_().m_82546_(player.m_20182_());
        // Uses this tick's travel delta. Tiny movement or a target almost on top of the player
        // returns false.
        if (velocity.m_165925_() < 0.002 || toTarget.m_165925_() < 0.01) return false;
        Vec3 horizontalVelocity = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_).m_82541_();
        Vec3 horizontalTarget = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_).m_82541_();
        // Both vectors are flattened and normalized. A dot product above 0.35 means the target is
        // within about 69° of the direction of travel.
        return horizontalVelocity.m_82526_(horizontalTarget) > 0.35;
    }

    private static void markCombat(CompoundTag data, long now) {
        // A gap of more than 100 ticks since the last mark starts a new combat. With no mark yet,
        // LAST_COMBAT reads 0.
        if (now - data.m_128454_(LAST_COMBAT) > 100L) {
            data.m_128356_(COMBAT_START, now);
        }
        data.m_128356_(LAST_COMBAT, now);
    }

    /**
     * Considers worn netherite pieces first, then the two hand stacks. The strict > means an
     * undamaged stack is never chosen and a tie keeps the first found. The result is the empty
     * stack when nothing is damaged.
     */
    private static ItemStack mostDamagedNetherite(ServerPlayer player) {
        ItemStack best = ItemStack.f_41583_;
        double worst = 0.0;
        for (ItemStack stack : player.m_6168_()) {
            if (!isNetheriteEquipment(stack) || !stack.m_41768_()) continue;
            double damage = stack.m_41773_() / (double) stack.m_41776_();
            if (damage > worst) {
                worst = damage;
                best = stack;
            }
        }
        for (ItemStack stack : new ItemStack[] {player.m_21205_(), player.m_21206_()}) {
            if (!isNetheriteEquipment(stack) || !stack.m_41768_()) continue;
            double damage = stack.m_41773_() / (double) stack.m_41776_();
            if (damage > worst) {
                worst = damage;
                best = stack;
            }
        }
        return best;
    }

    private static void setModifier(AttributeInstance instance, UUID id, String name,
                                    double amount, AttributeModifier.Operation operation) {
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(id);
        // An amount within 1e-6 of zero means off, so the modifier is removed if present.
        if (Math.abs(amount) <= 1.0E-6) {
            if (existing != null) instance.m_22120_(id);
            return;
        }
        // An unchanged modifier is left in place, so the per-tick refresh changes nothing when
        // nothing changed. Otherwise the old one is removed before the new one is added under the
        // same id.
        if (existing != null && existing.m_22217_() == operation
                && Math.abs(existing.m_22218_() - amount) <= 1.0E-6) return;
        if (existing != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removes every managed id from each of the six attributes, so none of this class's
        // modifiers remain after logout. The tick handler re-adds them as needed.
        for (UUID id : new UUID[] {BATTLEWORN_TOUGHNESS, JUGGERNAUT_KB, JUGGERNAUT_TOUGHNESS,
                JUGGERNAUT_DAMAGE, JUGGERNAUT_SPEED, IMPLACABLE_SPEED, DEADWEIGHT_KB, DEADWEIGHT_SPEED,
                FULL_TILT_KB, FULL_TILT_SPEED, RUINWALKER_SPEED, GRAVITAS_SPEED, DEEPSTEP_STEP,
                DREAD_MOVE, DREAD_ATTACK, DREAD_KB}) {
            remove(player.m_21051_(Attributes.f_22285_), id);
            remove(player.m_21051_(Attributes.f_22278_), id);
            remove(player.m_21051_(Attributes.f_22279_), id);
            remove(player.m_21051_(Attributes.f_22283_), id);
            remove(player.m_21051_(Attributes.f_22281_), id);
            remove(player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get()), id);
        }
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Empties the static furnace map, which would otherwise outlive the server it was filled
        // on.
        FURNACE_BOOSTS.clear();
    }

    private static void remove(AttributeInstance instance, UUID id) {
        // Removes only a modifier that is present; a null instance or an absent id is skipped.
        if (instance != null && instance.m_22111_(id) != null) instance.m_22120_(id);
    }
}
