/*
 * Applies the gold-armour enchantment effects on the server by listening to Forge events and
 * adjusting players' attributes, damage, knockback, durability, drops, trades and nearby blocks.
 * Most effects first ask armorLevel for a rank, which folds in the Config switch and Avarice's
 * bonus, and then act on that rank, usually capped at four. A per-tick pass refreshes area flags,
 * hazard pay, attribute modifiers, wither trimming, temporary basalt and particles, and stores its
 * state in the player's persistent NBT under the keys declared below. Damage and knockback
 * handlers read those flags, and damage hands knockback reduction on through a short-lived NBT
 * window. Two static maps hold the temporary basalt per level and the open villager discounts per
 * player, and server-stop and logout hooks undo what those maps and the modifiers left in place.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gameplay-critical hooks for the gold armour enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldArmorEvents {
    /**
     * Persistent-NBT keys on players (and TOSSED_GOLD on item entities), each written by one
     * handler here and read by another to carry state between ticks and events.
     */
    private static final String RANSOM_READY = "EnchantaporeumRansomReady";
    private static final String HAZARD_TICKS = "EnchantaporeumHazardPayTicks";
    private static final String BASTION = "EnchantaporeumBastionbornInside";
    private static final String FORTRESS = "EnchantaporeumFortressbornInside";
    private static final String BASTION_UNTIL = "EnchantaporeumBastionbornUntil";
    private static final String FORTRESS_UNTIL = "EnchantaporeumFortressbornUntil";
    private static final String SPECIAL_KB_UNTIL = "EnchantaporeumGoldSpecialKbUntil";
    private static final String AVARICE_PARTICLE_ACTIVE = "enchantaporeum:avarice_particle_active";
    private static final String NETHER_TEMPER_ACTIVE = "enchantaporeum:nether_temper_active";
    private static final String SPECIAL_KB_FACTOR = "EnchantaporeumGoldSpecialKbFactor";
    private static final String STANDARD_LAST = "EnchantaporeumGoldenStandardLast";
    private static final String STANDARD_UNTIL = "EnchantaporeumGoldenStandardUntil";
    private static final String WITHER_TRIM = "EnchantaporeumSkullguardWitherTrim";
    private static final String WITHER_TRIM_AMP = "EnchantaporeumSkullguardWitherAmp";
    private static final String WITHER_TRIM_GUARD = "EnchantaporeumSkullguardWitherGuard";
    private static final String TOSSED_GOLD = "EnchantaporeumPlayerTossedGold";

    /**
     * Fixed modifier ids, so each effect always finds and replaces its own modifier instead of
     * stacking a new one every tick; logout strips every id from every attribute it touches.
     */
    private static final UUID NETHER_ARMOR = UUID.fromString("ea1f1053-6b33-4632-b0bb-af181ac98ad3");
    private static final UUID NETHER_TOUGHNESS = UUID.fromString("68724702-9ccf-4184-a869-10fd76f35f4b");
    private static final UUID CROWN_KB = UUID.fromString("3445936b-fb97-4212-8886-e79e6def9783");
    private static final UUID HAZARD_LUCK = UUID.fromString("1c122c11-4dba-4e02-9957-3d80aa753623");
    private static final UUID MAGMA_SPEED = UUID.fromString("ad3c0561-506a-4488-bcc0-c926b3508dce");
    private static final UUID ASH_SPEED = UUID.fromString("591eb67e-6a33-4423-84a0-a7990cf166d8");
    private static final UUID BASTION_SPEED = UUID.fromString("88ef79c1-65ec-4f2d-8fe8-fba699756010");
    private static final UUID BASTION_ARMOR = UUID.fromString("76a4c1c2-a7c8-42a5-a298-0107bca68c6b");
    private static final UUID FORTRESS_SPEED = UUID.fromString("3259e61c-4960-4591-8e10-15b5814aeac2");
    private static final UUID FORTRESS_TOUGHNESS = UUID.fromString("7683e5a2-e461-468e-9707-c62c0dcb2ec4");
    private static final UUID GOLD_ATTACK_SPEED = UUID.fromString("13920c60-5465-4b4c-b2c7-32fcbe0aeafd");
    private static final UUID AVARICE_DAMAGE = UUID.fromString("11a6b80b-b740-46c2-869f-5fa448028e17");
    private static final UUID AVARICE_KB = UUID.fromString("7e25549a-b725-4272-b1ed-fde039940db4");
    private static final UUID AVARICE_SPEED = UUID.fromString("95af7498-297c-46b3-91bd-e1f127ddfc19");
    private static final UUID AVARICE_ARMOR = UUID.fromString("d9374f81-34eb-4c67-9512-1d0e47e2768e");
    private static final UUID AVARICE_LUCK = UUID.fromString("ff35558d-2e09-4883-92a8-6d4cc8643d7f");

    /**
     * Temporary basalt per level: position to the block state it replaced and the game time at
     * which serverTick puts that state back.
     */
    private static final Map<ServerLevel, Map<BlockPos, TempBasalt>> BASALT = new HashMap<>();
    private record TempBasalt(BlockState original, long expires) {}
    /**
     * Remembers the trader whose offers were discounted and each offer's price adjustment from
     * before the discount, so restoreFinery can write the exact old values back by index.
     */
    private record FinerySession(AbstractVillager villager, int[] baselines) {}
    private static final Map<UUID, FinerySession> FINERY = new HashMap<>();

    private GoldArmorEvents() {}

    /**
     * Highest level of the enchantment on any one equipped armour piece, so ranks never add up
     * across pieces; two pieces at levels 2 and 3 give 3. It ignores the Config switch and the
     * Avarice bonus.
     */
    public static int baseArmorLevel(Player player, Enchantment enchantment) {
        int level = 0;
        for (ItemStack stack : player.m_6168_()) {
            level = Math.max(level, stack.getEnchantmentLevel(enchantment));
        }
        return level;
    }


    /**
     * Effective rank used by every effect. A disabled enchantment gives 0. While Avarice is
     * active, its four component enchantments are raised to at least 3 even if absent (level 0
     * becomes 3, level 4 stays 4), and every other enchantment already present goes up by one (2
     * becomes 3). Avarice itself is returned unboosted, and that early return also keeps
     * avariceActive from looping back into this method.
     */
    public static int armorLevel(Player player, Enchantment enchantment) {
        if (!Config.isEnabled(enchantment)) return 0;
        int level = baseArmorLevel(player, enchantment);
        if (enchantment == GoldArmorEnchantments.AVARICE || !avariceActive(player)) return level;
        if (isAvariceComponent(enchantment)) return Math.max(level, 3);
        return level <= 0 ? level : level + 1;
    }

    private static boolean isAvariceComponent(Enchantment enchantment) {
        return enchantment == GoldArmorEnchantments.GILDED_TONGUE || enchantment == GoldArmorEnchantments.RANSOM || enchantment == GoldArmorEnchantments.CROWNWEIGHT || enchantment == GoldArmorEnchantments.HAZARD_PAY;
    }

    /**
     * True only when all four armour slots hold items that GoldArmorEnchantment.isGoldArmor
     * accepts; an empty slot fails.
     */
    public static boolean fullGold(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!GoldArmorEnchantment.isGoldArmor(player.m_6844_(slot))) return false;
        }
        return true;
    }

    /** Avarice's own wealth gate; reads base levels so it never calls armorLevel recursively. */
    public static boolean avariceActive(Player player) {
        // The 81 threshold is one gold block's worth in goldValue units, carried in any mix of
        // nuggets, ingots and blocks.
        return fullGold(player) && baseArmorLevel(player, GoldArmorEnchantments.AVARICE) > 0 && goldValue(player) >= 81;
    }

    /**
     * Needs the player in the dimension Level.f_46429_, at least one piece carrying the
     * enchantment and at least one gold piece; the base level is read, so the Config switch is not
     * checked here.
     */
    public static boolean netherTemperActive(Player player) {
        return player.m_9236_().m_46472_() == Level.f_46429_ && baseArmorLevel(player, GoldArmorEnchantments.NETHER_TEMPER) > 0 && goldArmorPieces(player) > 0;
    }

    /**
     * Counts gold pieces among the armour slots from 0 to 4; updateGoldAttributes scales Nether
     * Temper's armour and toughness by this count.
     */
    public static int goldArmorPieces(Player player) {
        int count = 0;
        for (ItemStack stack : player.m_6168_()) if (GoldArmorEnchantment.isGoldArmor(stack)) count++;
        return count;
    }

    public static boolean hazardPayActive(Player player) {
        // Meter of 20 or more means active; updateHazardPay raises and lowers the meter, and the
        // xp handler repeats this threshold check.
        return armorLevel(player, GoldArmorEnchantments.HAZARD_PAY) > 0 && player.getPersistentData().m_128451_(HAZARD_TICKS) >= 20;
    }

    public static boolean fortressbornActive(Player player) {
        return armorLevel(player, GoldArmorEnchantments.FORTRESSBORN) > 0 && player.getPersistentData().m_128471_(FORTRESS);
    }

    public static boolean bastionbornActive(Player player) {
        return armorLevel(player, GoldArmorEnchantments.BASTIONBORN) > 0 && player.getPersistentData().m_128471_(BASTION);
    }

    /**
     * Accepts an item in the GOLD_TOOLS tag, or any tiered item whose tier is gold; an empty stack
     * is always rejected.
     */
    public static boolean isGoldToolOrWeapon(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_204117_(GoldArmorEnchantment.GOLD_TOOLS) || stack.m_41720_() instanceof TieredItem tiered && tiered.m_43314_() == Tiers.GOLD);
    }

    /**
     * Walks every inventory slot index and sums nugget value; for example two blocks, five ingots
     * and three nuggets give 162 + 45 + 3 = 210.
     */
    public static int goldValue(Player player) {
        int value = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Nuggets count 1, ingots 9, blocks 81.
            if (stack.m_150930_(Items.f_42587_)) value += stack.m_41613_();
            else if (stack.m_150930_(Items.f_42417_)) value += stack.m_41613_() * 9;
            else if (stack.m_150930_(Items.f_41912_)) value += stack.m_41613_() * 81;
        }
        return value;
    }

    /** Central wear interceptor. Order: Nether preserves half wear, Avarice rolls by carried wealth, Giltwork targets gold tools. */
    public static int durabilityDamageAfterGoldEffects(ItemStack stack, int amount, RandomSource random, ServerPlayer player) {
        // Zero or negative wear, no player, an empty stack or an undamageable stack passes through
        // unchanged.
        if (amount <= 0 || player == null || stack.m_41619_() || !stack.m_41763_()) return amount;
        // Halves armour wear in the Nether but keeps the odd point in the stack's NBT: with
        // remainder 1, incoming wear 3 makes stored 4, so 2 is applied and the remainder becomes
        // 0; incoming 1 with remainder 0 applies nothing and leaves remainder 1.
        if (netherTemperActive(player) && GoldArmorEnchantment.isGoldArmor(stack)) {
            CompoundTag data = stack.m_41784_();
            int stored = data.m_128451_("EnchantaporeumNetherTemperWear") + amount;
            amount = stored / 2;
            data.m_128405_("EnchantaporeumNetherTemperWear", stored & 1);
        }
        // Each remaining point is dropped independently with a chance that grows with the log of
        // carried wealth in blocks: 81 value gives wealth about 0.09 and chance about 0.18, and
        // the chance reaches its 0.50 ceiling at 2304 blocks' worth.
        if (amount > 0 && avariceActive(player) && GoldArmorEnchantment.isGoldArmor(stack)) {
            double wealth = Math.min(1.0, Math.log1p(goldValue(player) / 81.0) / Math.log1p(36.0 * 64.0));
            double chance = 0.15 + wealth * 0.35;
            int kept = 0;
            for (int i = 0; i < amount; i++) if (random.m_188500_() >= chance) kept++;
            amount = kept;
        }
        // Giltwork applies to gold tools and weapons, not armour, with a per-point skip chance of
        // 0.1 plus 0.1 per rank up to four, so rank 2 skips 30% of points and rank 4 skips 50%.
        int giltwork = armorLevel(player, GoldArmorEnchantments.GILTWORK);
        if (giltwork > 0 && isGoldToolOrWeapon(stack)) {
            double chance = Math.min(0.55, 0.1 + Math.min(4, giltwork) * 0.1);
            int kept = 0;
            for (int i = 0; i < amount; i++) if (random.m_188500_() >= chance) kept++;
            amount = kept;
        }
        return amount;
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the player's own update, and only on the server side.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        player.getPersistentData();

        boolean bastionborn = armorLevel(player, GoldArmorEnchantments.BASTIONBORN) > 0;
        boolean fortressborn = armorLevel(player, GoldArmorEnchantments.FORTRESSBORN) > 0;
        // The structure lookup and the block scans are costly, so area flags refresh once a
        // second; between refreshes the stored flags stay in force.
        if (player.f_19797_ % 20 == 0) {
            updateAreaFlag(player, BASTION, BASTION_UNTIL, bastionborn && (inStructure(player, BuiltinStructures.f_209863_) || nearBastionStone(player)), 0.72F);
            updateAreaFlag(player, FORTRESS, FORTRESS_UNTIL, fortressborn && (inStructure(player, BuiltinStructures.f_209859_) || nearFortressStone(player)), 0.92F);
        }

        // Hazard Pay is sampled every fifth tick, and its meter steps are sized for that interval.
        if (player.f_19797_ % 5 == 0) updateHazardPay(player);
        updateGoldAttributes(player, now);
        updateGoldenStandard(player, now);
        updateWitherTrim(player);
        updateBasaltwalker(player, now);
        tickAvariceParticles(player);
        // Avarice pulls hostile mobs toward the player once a second, only while its wealth gate
        // holds.
        if (avariceActive(player) && player.f_19797_ % 20 == 0) attractTrouble(player);
    }

    /**
     * Shows gold particles every eighth tick while Avarice is active, a larger burst and a sound
     * on the tick it switches on, and a faint particle every 24 ticks when Avarice armour is worn
     * but the gate is not met. The stored flag makes the burst play only on the off-to-on
     * transition.
     */
    private static void tickAvariceParticles(ServerPlayer player) {
        boolean active = avariceActive(player);
        boolean possessed = baseArmorLevel(player, GoldArmorEnchantments.AVARICE) > 0;
        CompoundTag tags = player.getPersistentData();
        boolean wasActive = tags.m_128471_(AVARICE_PARTICLE_ACTIVE);

        if (active) {
            ServerLevel level = player.m_284548_();
            if (player.f_19797_ % 8 == 0) {
                level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(), 4, 0.28, 0.42, 0.28, 0.02);
                level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 1, 0.16, 0.25, 0.16, 0.0);
            }
            if (!wasActive) {
                level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(), 12, 0.42, 0.55, 0.42, 0.05);
                level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(), 4, 0.28, 0.35, 0.28, 0.01);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.55F, 0.72F);
            }
        } else if (possessed && player.f_19797_ % 24 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_175829_, player.m_20185_(), player.m_20186_() + 0.65, player.m_20189_(), 2, 0.16, 0.24, 0.16, 0.004);
        }

        tags.m_128379_(AVARICE_PARTICLE_ACTIVE, active);
    }

    /**
     * Recomputes every modifier each tick from current equipment, position, wealth and stored
     * flags. setModifier removes a modifier whose value is zero, so an effect ends the tick its
     * condition stops holding.
     */
    private static void updateGoldAttributes(ServerPlayer player, long now) {
        boolean temper = netherTemperActive(player);
        // Nether Temper gives 2 armour and 2 toughness per gold piece, so four gold pieces give +8
        // of each; outside it both become 0 and are removed.
        int pieces = temper ? goldArmorPieces(player) : 0;
        double restoredArmor = pieces * 2.0;
        double restoredToughness = pieces * 2.0;
        setModifier(player.m_21051_(Attributes.f_22284_), NETHER_ARMOR, "Enchantaporeum Nether Temper armor", restoredArmor, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22285_), NETHER_TOUGHNESS, "Enchantaporeum Nether Temper toughness", restoredToughness, AttributeModifier.Operation.ADDITION);
        tickNetherTemperFeedback(player, temper);

        if (!temper) {
            // Outside Nether Temper the stored half-point of wear is dropped from every armour
            // piece, so an odd point cannot carry over into a later Nether visit.
            for (ItemStack armor : player.m_6168_()) if (armor.m_41782_()) armor.m_41783_().m_128473_("EnchantaporeumNetherTemperWear");
        }

        int crown = armorLevel(player, GoldArmorEnchantments.CROWNWEIGHT);
        // Wealth is capped at 324 value; 162 value gives a factor of 0.5, so Crownweight rank 2
        // gives 0.5 × 0.36 = 0.18 added to the modifier.
        double wealthFactor = Math.min(1.0, goldValue(player) / 324.0); // four gold blocks
        double knockback = crown > 0 ? wealthFactor * Math.min(0.62, 0.12 + crown * 0.12) : 0.0;
        setModifier(player.m_21051_(Attributes.f_22278_), CROWN_KB, "Enchantaporeum Crownweight", knockback, AttributeModifier.Operation.ADDITION);

        int luck = armorLevel(player, GoldArmorEnchantments.HAZARD_PAY);
        boolean pay = hazardPayActive(player);
        // Luck of one point per rank up to four, only while the hazard meter is at 20 or more.
        setModifier(player.m_21051_(Attributes.f_22286_), HAZARD_LUCK, "Enchantaporeum Hazard Pay", pay ? 1.0 * Math.min(4, luck) : 0.0, AttributeModifier.Operation.ADDITION);

        int magma = armorLevel(player, GoldArmorEnchantments.MAGMA_TREAD);
        // Checks the block directly under the player's feet position against Blocks.f_50450_.
        boolean magmaFloor = player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60713_(Blocks.f_50450_);
        setModifier(player.m_21051_(Attributes.f_22279_), MAGMA_SPEED, "Enchantaporeum Magma Tread", magmaFloor && magma > 0 ? 0.025 * Math.min(4, magma) : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int ash = armorLevel(player, GoldArmorEnchantments.ASHWALKER);
        BlockState below = player.m_9236_().m_8055_(player.m_20183_().m_7495_());
        boolean soulFloor = below.m_60713_(Blocks.f_50135_) || below.m_60713_(Blocks.f_50136_);
        // A 20% movement multiplier per rank on the two listed floor blocks; compensateBlockDrag
        // additionally rescales horizontal motion toward a cap, since the multiplier alone does
        // not offset the slowdown those blocks impose.
        setModifier(player.m_21051_(Attributes.f_22279_), ASH_SPEED, "Enchantaporeum Ashwalker", soulFloor && ash > 0 ? 0.20 * Math.min(4, ash) : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        if (soulFloor && ash > 0) compensateBlockDrag(player, 0.30 + 0.15 * Math.min(4, ash), 0.38);

        int bastion = armorLevel(player, GoldArmorEnchantments.BASTIONBORN);
        // The speed part checks the stored BASTION flag directly and the armour part checks it
        // through bastionbornActive; both give the same result.
        setModifier(player.m_21051_(Attributes.f_22279_), BASTION_SPEED, "Enchantaporeum Bastionborn", bastion > 0 && player.getPersistentData().m_128471_(BASTION) ? 0.05 * Math.min(4, bastion) : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22284_), BASTION_ARMOR, "Enchantaporeum Bastionborn guard", bastionbornActive(player) ? 0.5 * Math.min(4, bastion) : 0.0, AttributeModifier.Operation.ADDITION);

        int fortress = armorLevel(player, GoldArmorEnchantments.FORTRESSBORN);
        setModifier(player.m_21051_(Attributes.f_22279_), FORTRESS_SPEED, "Enchantaporeum Fortressborn", fortressbornActive(player) ? 0.08 * Math.min(4, fortress) : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22285_), FORTRESS_TOUGHNESS, "Enchantaporeum Fortressborn guard", fortressbornActive(player) ? 0.75 * Math.min(4, fortress) : 0.0, AttributeModifier.Operation.ADDITION);

        int giltwork = armorLevel(player, GoldArmorEnchantments.GILTWORK);
        // Giltwork attack speed needs the main-hand item to be both a melee weapon by
        // WeaponCompatibility and a gold tool or weapon.
        boolean weapon = WeaponCompatibility.isMeleeWeapon(player.m_21205_());
        weapon &= isGoldToolOrWeapon(player.m_21205_());
        // While the Golden Standard window is open, attack speed gets a flat 0.04 plus 0.025 per
        // rank on top of any Giltwork bonus; rank 2 Giltwork with a rank 3 window gives 0.05 +
        // 0.115 = 0.165.
        boolean standard = dataLong(player, STANDARD_UNTIL) >= now;
        double attackSpeed = weapon && giltwork > 0 ? 0.025 * Math.min(4, giltwork) : 0.0;
        if (standard) attackSpeed += 0.04 + 0.025 * Math.min(4, armorLevel(player, GoldArmorEnchantments.GOLDEN_STANDARD));
        setModifier(player.m_21051_(Attributes.f_22283_), GOLD_ATTACK_SPEED, "Enchantaporeum gilded recovery", attackSpeed, AttributeModifier.Operation.MULTIPLY_TOTAL);

        boolean avarice = avariceActive(player) && isGoldToolOrWeapon(player.m_21205_()) && WeaponCompatibility.isMeleeWeapon(player.m_21205_());
        // Same log wealth curve as the durability roll: damage bonus runs from +10% at zero wealth
        // to +200% at 2304 blocks' worth, applied only with a gold melee weapon in hand.
        double progress = Math.min(1.0, Math.log1p(goldValue(player) / 81.0) / Math.log1p(36.0 * 64.0));
        setModifier(player.m_21051_(Attributes.f_22281_), AVARICE_DAMAGE, "Enchantaporeum Avarice", avarice ? 0.10 + progress * 1.90 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // These Avarice modifiers are kept at zero, so any that are present get removed every tick.
        setModifier(player.m_21051_(Attributes.f_22278_), AVARICE_KB, "Enchantaporeum Avarice footing", 0.0, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22279_), AVARICE_SPEED, "Enchantaporeum Avarice speed", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22284_), AVARICE_ARMOR, "Enchantaporeum Avarice armor", 0.0, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22286_), AVARICE_LUCK, "Enchantaporeum Avarice luck", 0.0, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Reads a long from the player's persistent NBT; a missing key gives 0, which is never at or
     * after the current game time in a running world, so the Golden Standard check reads as
     * closed.
     */
    private static long dataLong(Player player, String key) { return player.getPersistentData().m_128454_(key); }

    /**
     * Plays a sound and two particle bursts only on the tick Nether Temper turns on, then stores
     * the state for the next comparison.
     */
    private static void tickNetherTemperFeedback(ServerPlayer player, boolean active) {
        CompoundTag data = player.getPersistentData();
        boolean wasActive = data.m_128471_(NETHER_TEMPER_ACTIVE);
        if (active && !wasActive) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11676_, SoundSource.PLAYERS, 0.7F, 0.58F);
            player.m_284548_().m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 12, 0.35, 0.55, 0.35, 0.025);
            player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 8, 0.30, 0.45, 0.30, 0.02);
        }
        data.m_128379_(NETHER_TEMPER_ACTIVE, active);
    }

    /**
     * Hazard Pay works only in the dimension Level.f_46429_; elsewhere, or without the
     * enchantment, the meter is erased instead of decaying.
     */
    private static void updateHazardPay(ServerPlayer player) {
        int level = armorLevel(player, GoldArmorEnchantments.HAZARD_PAY);
        CompoundTag tags = player.getPersistentData();
        if (level <= 0 || player.m_9236_().m_46472_() != Level.f_46429_) {
            tags.m_128473_(HAZARD_TICKS);
            return;
        }
        // Hazard means the player is burning, the m_20077_ check holds, or a living hostile mob
        // within the 12-block box either targets the player or is within 12 blocks (144 squared).
        boolean hazard = player.m_6060_() || player.m_20077_() || !player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(12.0), mob -> mob instanceof Enemy && mob.m_6084_() && (mob.m_5448_() == player || mob.m_20280_(player) <= 144.0)).isEmpty();
        int old = tags.m_128451_(HAZARD_TICKS);
        // Steps of ten per sample, clamped to 0..240; two hazard samples in a row (10 ticks) reach
        // the 20 threshold, and from the 240 cap it takes 23 calm samples, 115 ticks, to fall
        // below 20.
        int value = hazard ? Math.min(240, old + 10) : Math.max(0, old - 10);
        tags.m_128405_(HAZARD_TICKS, value);
        // Crossing the threshold upward plays a sound and a burst; after that a small puff shows
        // once a second while the meter stays at 20 or more.
        if (old < 20 && value >= 20) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.45F, 0.65F);
            player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 8, 0.3, 0.45, 0.3, 0.03);
        } else if (value >= 20 && player.f_19797_ % 20 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 3, 0.28, 0.08, 0.28, 0.01);
        }
    }

    /**
     * Keys the held gold item by its registry name, or an empty string for anything else, and
     * compares it with the name stored on the previous tick.
     */
    private static void updateGoldenStandard(ServerPlayer player, long now) {
        int level = armorLevel(player, GoldArmorEnchantments.GOLDEN_STANDARD);
        CompoundTag tags = player.getPersistentData();
        ItemStack hand = player.m_21205_();
        String current = isGoldToolOrWeapon(hand) && ForgeRegistries.ITEMS.getKey(hand.m_41720_()) != null ? ForgeRegistries.ITEMS.getKey(hand.m_41720_()).toString() : "";
        String previous = tags.m_128461_(STANDARD_LAST);
        // Holding any gold tool or weapon keeps the window open five ticks ahead of the current
        // time.
        if (level > 0 && !current.isEmpty()) tags.m_128356_(STANDARD_UNTIL, now + 5L);
        // Switching directly from one gold item type to a different one sets the window to 140
        // ticks plus 20 per rank, with a cue sound; at rank 2 that is now + 180.
        if (level > 0 && !current.isEmpty() && !previous.isEmpty() && !current.equals(previous)) {
            tags.m_128356_(STANDARD_UNTIL, now + 140L + level * 20L);
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11676_, SoundSource.PLAYERS, 0.24F, 1.45F);
        }
        // Stored every tick, so putting the gold item away and taking out a different one later
        // compares against an empty name and does not count as a switch.
        tags.m_128359_(STANDARD_LAST, current);
    }

    /**
     * Reapplies a shortened wither effect that witherAdded recorded on an earlier event. The
     * pending keys are cleared before anything else so the trim happens once, and the guard flag
     * is set around the reapplication so witherAdded skips the effect this method adds itself.
     */
    private static void updateWitherTrim(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(WITHER_TRIM)) return;
        int duration = data.m_128451_(WITHER_TRIM), amplifier = data.m_128451_(WITHER_TRIM_AMP);
        data.m_128473_(WITHER_TRIM);
        data.m_128473_(WITHER_TRIM_AMP);
        if (duration <= 0) return;
        data.m_128379_(WITHER_TRIM_GUARD, true);
        player.m_21195_(MobEffects.f_19615_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, duration, amplifier));
        data.m_128473_(WITHER_TRIM_GUARD);
    }

    /**
     * Does nothing outside the dimension Level.f_46429_, without the enchantment, or while m_6144_
     * is true for the player.
     */
    private static void updateBasaltwalker(ServerPlayer player, long now) {
        int level = armorLevel(player, GoldArmorEnchantments.BASALTWALKER);
        if (level <= 0 || player.m_9236_().m_46472_() != Level.f_46429_ || player.m_6144_()) return;
        ServerLevel serverLevel = player.m_284548_();
        int radius = Math.min(3, level);
        // Centre is the block just below the feet, so the ring is laid at the surface being walked
        // on.
        BlockPos center = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2, player.m_20189_());
        Map<BlockPos, TempBasalt> state = BASALT.computeIfAbsent(serverLevel, ignored -> new HashMap<>());
        // Visits a flat square of side 2r+1 and keeps a rough disc: squared distance at most r²+1,
        // so at radius 3 positions up to distance squared 10 qualify and the far corners are
        // skipped.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, 0, -radius), center.m_7918_(radius, 0, radius))) {
            // Only blocks whose upper neighbour passes m_60795_ are considered, so fluid under a
            // solid block is left alone.
            if (pos.m_123331_(center) > radius * radius + 1 || !serverLevel.m_8055_(pos.m_7494_()).m_60795_()) continue;
            BlockState current = serverLevel.m_8055_(pos);
            BlockPos key = pos.m_7949_();
            // Basalt this map already tracks gets its expiry pushed back while keeping the
            // original state, so standing still never loses what lies beneath.
            if (current.m_60713_(Blocks.f_50137_) && state.containsKey(key)) {
                TempBasalt old = state.get(key);
                state.put(key, new TempBasalt(old.original, now + 55L + level * 10L));
                continue;
            }
            // Only a block whose fluid is in FluidTags.f_13132_ is converted; its full state is
            // kept for restoration, and the expiry is 55 ticks plus 10 per rank, 75 ticks at rank
            // 2.
            if (!current.m_60819_().m_205070_(FluidTags.f_13132_)) continue;
            state.put(key, new TempBasalt(current, now + 55L + level * 10L));
            serverLevel.m_46597_(key, Blocks.f_50137_.m_49966_());
        }
    }

    /**
     * Reverts expired basalt once per server tick using each level's own game time. A block that
     * is no longer basalt is only forgotten, so anything placed there in the meantime is kept.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Map.Entry<ServerLevel, Map<BlockPos, TempBasalt>>> levels = BASALT.entrySet().iterator();
        while (levels.hasNext()) {
            Map.Entry<ServerLevel, Map<BlockPos, TempBasalt>> levelEntry = levels.next();
            ServerLevel level = levelEntry.getKey();
            long now = level.m_46467_();
            Iterator<Map.Entry<BlockPos, TempBasalt>> it = levelEntry.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, TempBasalt> entry = it.next();
                if (entry.getValue().expires <= now) {
                    if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50137_)) level.m_46597_(entry.getKey(), entry.getValue().original);
                    it.remove();
                }
            }
            // Empty per-level maps are dropped so the map only holds levels with pending basalt.
            if (levelEntry.getValue().isEmpty()) levels.remove();
        }
    }

    /**
     * Forgets a level's pending basalt when that level unloads, without reverting its blocks.
     */
    @SubscribeEvent public static void levelUnload(LevelEvent.Unload event) { if (event.getLevel() instanceof ServerLevel level) BASALT.remove(level); }
    /**
     * Puts back every pending block whose position is loaded and still basalt before the server
     * shuts down, then empties the map.
     */
    @SubscribeEvent public static void serverStopping(ServerStoppingEvent event) {
        for (Map.Entry<ServerLevel, Map<BlockPos, TempBasalt>> levelEntry : BASALT.entrySet()) {
            ServerLevel level = levelEntry.getKey();
            for (Map.Entry<BlockPos, TempBasalt> entry : levelEntry.getValue().entrySet()) if (level.m_46749_(entry.getKey()) && level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50137_)) level.m_46597_(entry.getKey(), entry.getValue().original);
        }
        BASALT.clear();
    }
    /**
     * Clears both static maps once the server has stopped, so nothing references a stopped
     * server's levels or villagers.
     */
    @SubscribeEvent public static void serverStopped(ServerStoppedEvent event) { BASALT.clear(); FINERY.clear(); }

    /**
     * High priority lets Magma Tread rank 3 or more cancel this damage type before later listeners
     * see the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void preventMagmaTick(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getSource().m_276093_(DamageTypes.f_268434_)) return;
        if (armorLevel(player, GoldArmorEnchantments.MAGMA_TREAD) >= 3) event.setCanceled(true);
    }

    /**
     * Multiplies incoming damage by each matching reduction in turn, so reductions compound rather
     * than add. At lower ranks Magma Tread reduces the same damage type instead: rank 1 takes 35%
     * off, and from rank 3 the factor reaches 0.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void defensiveDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        float amount = event.getAmount();
        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        int kbLevel = 0;
        float kb = 1.0F;

        int magma = armorLevel(player, GoldArmorEnchantments.MAGMA_TREAD);
        if (magma > 0 && event.getSource().m_276093_(DamageTypes.f_268434_)) amount *= Math.max(0.0F, 1.0F - 0.35F * magma);

        int cinder = armorLevel(player, GoldArmorEnchantments.CINDERPROOF);
        if (cinder > 0 && (event.getSource().m_276093_(DamageTypes.f_268631_) || event.getSource().m_276093_(DamageTypes.f_268468_) || event.getSource().m_276093_(DamageTypes.f_268546_) || event.getSource().m_276093_(DamageTypes.f_268434_))) {
            boolean lava = event.getSource().m_276093_(DamageTypes.f_268546_);
            // Lava gets a smaller cut than the other fire sources: at rank 4, lava loses 42% while
            // the others lose 48%, which is the cap. Burning time is also shortened by 10 ticks
            // per rank, never below 0.
            float reduction = lava ? 0.10F + 0.08F * Math.min(4, cinder) : 0.12F + 0.09F * Math.min(4, cinder);
            amount *= 1.0F - Math.min(0.48F, reduction);
            if (player.m_20094_() > 0) player.m_7311_(Math.max(0, player.m_20094_() - 10 * Math.min(4, cinder)));
        }

        int skull = armorLevel(player, GoldArmorEnchantments.SKULLGUARD);
        // Each guard against a mob or projectile also records a knockback factor, and the smallest
        // factor wins when several match: Skullguard rank 4 gives 0.6, Tuskguard rank 4 gives
        // 0.36, Ghastguard rank 4 gives 0.44.
        if (skull > 0 && (attacker instanceof WitherSkeleton || direct instanceof WitherSkull)) {
            amount *= 1.0F - (0.08F + 0.07F * Math.min(4, skull));
            kbLevel = skull; kb = Math.min(kb, 1.0F - 0.10F * Math.min(4, skull));
        }

        int tusk = armorLevel(player, GoldArmorEnchantments.TUSKGUARD);
        if (tusk > 0 && (attacker instanceof Hoglin || attacker instanceof Zoglin)) {
            amount *= 1.0F - (0.08F + 0.06F * Math.min(4, tusk));
            kbLevel = tusk; kb = Math.min(kb, 1.0F - 0.16F * Math.min(4, tusk));
            // At rank 3 or more the hoglin or zoglin attacker gets a 24-tick amplifier-1 effect.
            if (tusk >= 3 && attacker instanceof LivingEntity living) living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 1));
        }

        int ghast = armorLevel(player, GoldArmorEnchantments.GHASTGUARD);
        if (ghast > 0 && (attacker instanceof Ghast || direct instanceof LargeFireball)) {
            amount *= 1.0F - (0.10F + 0.07F * Math.min(4, ghast));
            kbLevel = ghast; kb = Math.min(kb, 1.0F - 0.14F * Math.min(4, ghast));
            if (player.m_20094_() > 0) player.m_7311_(Math.max(0, player.m_20094_() - 8 * Math.min(4, ghast)));
        }

        int fortressborn = armorLevel(player, GoldArmorEnchantments.FORTRESSBORN);
        // Fortressborn's cut applies only while the FORTRESS flag is stored and is capped at 34%,
        // which rank 4 (0.32) stays under.
        if (fortressborn > 0 && player.getPersistentData().m_128471_(FORTRESS) && (attacker instanceof WitherSkeleton || attacker instanceof Blaze)) amount *= 1.0F - Math.min(0.34F, 0.08F + 0.06F * Math.min(4, fortressborn));

        int bastionborn = armorLevel(player, GoldArmorEnchantments.BASTIONBORN);
        if (bastionborn > 0 && player.getPersistentData().m_128471_(BASTION)) {
            // Inside a bastion, the damage type f_268671_ loses 28% at rank 1 and 58% at rank 4;
            // piglin-family attackers lose up to 30%.
            if (event.getSource().m_276093_(DamageTypes.f_268671_)) amount *= 1.0F - (0.18F + 0.10F * Math.min(4, bastionborn));
            if (attacker instanceof AbstractPiglin || attacker instanceof ZombifiedPiglin) amount *= 1.0F - Math.min(0.30F, 0.07F + 0.055F * Math.min(4, bastionborn));
        }

        // The knockback factor is handed to the knockback handler through NBT valid for two game
        // ticks, since knockback is applied in a separate event after this one.
        event.setAmount(Math.max(0.0F, amount));
        if (kbLevel > 0) {
            player.getPersistentData().m_128356_(SPECIAL_KB_UNTIL, player.m_9236_().m_46467_() + 2L);
            player.getPersistentData().m_128350_(SPECIAL_KB_FACTOR, kb);
        }
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        float factor = 1.0F; long now = player.m_9236_().m_46467_();
        if (player.getPersistentData().m_128454_(SPECIAL_KB_UNTIL) >= now) factor = Math.min(factor, player.getPersistentData().m_128457_(SPECIAL_KB_FACTOR));
        int bastion = armorLevel(player, GoldArmorEnchantments.BASTIONBORN);
        if (bastion > 0 && player.getPersistentData().m_128471_(BASTION)) factor *= 1.0F - 0.14F * Math.min(4, bastion);
        // Factors within rounding of 1 leave the event untouched.
        if (factor < 0.999F) event.setStrength(event.getStrength() * Math.max(0.25F, factor));
    }

    /**
     * Lowest priority, so it sees the damage after all other listeners have changed it; only a hit
     * at least equal to current health triggers Ransom.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ransom(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() < player.m_21223_()) return;
        int level = armorLevel(player, GoldArmorEnchantments.RANSOM);
        if (level <= 0) return;
        long now = player.m_9236_().m_46467_();
        // RANSOM_READY holds the game time until which Ransom is on cooldown, set 2400 ticks ahead
        // after each use.
        if (player.getPersistentData().m_128454_(RANSOM_READY) > now) return;
        // Ransom cost in nugget value, indexed by rank.
        int[] costs = {0, 162, 108, 72, 54};
        // Higher ranks pay less: rank 1 costs 162 (two blocks' worth) and rank 4 costs 54 (six
        // ingots).
        int cost = costs[Math.min(4, level)];
        // If the player cannot pay in full, nothing is taken and the hit lands unchanged.
        if (!consumeGold(player, cost)) return;
        // Reduces the hit so the player is left on one health point, and plays feedback along with
        // an action-bar message.
        event.setAmount(Math.max(0.0F, player.m_21223_() - 1.0F));
        player.getPersistentData().m_128356_(RANSOM_READY, now + 2400L);
        player.m_284548_().m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20188_() - 0.35, player.m_20189_(), 28, 0.45, 0.55, 0.45, 0.12);
        player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20188_() - 0.30, player.m_20189_(), 20, 0.50, 0.50, 0.50, 0.08);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.9F, 0.55F);
        player.m_5661_(Component.m_237115_("message.enchantaporeum.ransom_paid").m_130940_(ChatFormatting.GOLD), true);
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        int crown = armorLevel(player, GoldArmorEnchantments.CROWNWEIGHT); if (crown <= 0) return;
        double wealthFactor = Math.min(1.0, goldValue(player) / 324.0);
        if (wealthFactor <= 0.0) return;
        double factor = 1.0 - wealthFactor * (0.015 + 0.018 * Math.min(4, crown));
        player.m_20334_(player.m_20184_().f_82479_, player.m_20184_().f_82480_ * Math.max(0.85, factor), player.m_20184_().f_82481_);
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (!isGoldToolOrWeapon(player.m_21205_())) return;
        int giltwork = armorLevel(player, GoldArmorEnchantments.GILTWORK);
        float mult = giltwork > 0 ? 1.0F + 0.06F * Math.min(4, giltwork) : 1.0F;
        if (dataLong(player, STANDARD_UNTIL) >= player.m_9236_().m_46467_()) mult *= 1.0F + 0.04F * Math.min(4, armorLevel(player, GoldArmorEnchantments.GOLDEN_STANDARD));
        event.setNewSpeed(event.getNewSpeed() * mult);
    }

    @SubscribeEvent
    public static void xp(LivingExperienceDropEvent event) {
        if (!(event.getAttackingPlayer() instanceof ServerPlayer player)) return;
        int level = armorLevel(player, GoldArmorEnchantments.HAZARD_PAY);
        if (level <= 0 || player.getPersistentData().m_128451_(HAZARD_TICKS) < 20) return;
        int bonus = Math.max(1, Math.round(event.getDroppedExperience() * (0.10F * Math.min(4, level))));
        event.setDroppedExperience(event.getDroppedExperience() + bonus);
        if (player.m_217043_().m_188501_() < 0.08F * Math.min(4, level)) event.getEntity().m_19983_(new ItemStack(Items.f_42587_, 1 + player.m_217043_().m_188503_(Math.max(1, Math.min(3, level)))));
    }

    @SubscribeEvent
    public static void food(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int level = armorLevel(player, GoldArmorEnchantments.AUREATE_APPETITE);
        if (level <= 0) return;
        ItemStack food = event.getItem();
        if (food.m_150930_(Items.f_42677_)) {
            float sat = player.m_36324_().m_38722_();
            player.m_36324_().m_38717_(Math.min(20.0F, sat + 0.60F * Math.min(4, level)));
        } else if (food.m_150930_(Items.f_42436_) || food.m_150930_(Items.f_42437_)) {
            extendEffect(player, MobEffects.f_19605_, 0.08F * Math.min(4, level));
            extendEffect(player, MobEffects.f_19617_, 0.08F * Math.min(4, level));
            if (food.m_150930_(Items.f_42437_)) {
                extendEffect(player, MobEffects.f_19606_, 0.05F * Math.min(4, level));
                extendEffect(player, MobEffects.f_19607_, 0.05F * Math.min(4, level));
            }
        }
    }

    /**
     * Replaces the effect with a longer copy that keeps its amplifier and flags, adding at least
     * 20 ticks: 2400 ticks with 0.16 extra becomes 2784. Absent effects and ones flagged by
     * m_267577_ are left alone.
     */
    private static void extendEffect(ServerPlayer player, MobEffect effect, float extra) {
        MobEffectInstance current = player.m_21124_(effect);
        if (current == null || current.m_267577_()) return;
        int duration = current.m_19557_() + Math.max(20, Math.round(current.m_19557_() * extra));
        player.m_7292_(new MobEffectInstance(effect, duration, current.m_19564_(), current.m_19571_(), current.m_19572_(), current.m_19575_()));
    }

    @SubscribeEvent
    public static void witherAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getEffectInstance().m_19544_() != MobEffects.f_19615_ || player.getPersistentData().m_128471_(WITHER_TRIM_GUARD)) return;
        int level = armorLevel(player, GoldArmorEnchantments.SKULLGUARD); if (level <= 0) return;
        int duration = event.getEffectInstance().m_19557_(); float factor = Math.max(0.45F, 1.0F - 0.14F * Math.min(4, level));
        player.getPersistentData().m_128405_(WITHER_TRIM, Math.max(1, Math.round(duration * factor)));
        player.getPersistentData().m_128405_(WITHER_TRIM_AMP, event.getEffectInstance().m_19564_());
    }

    @SubscribeEvent
    public static void piglinBarter(PlayerInteractEvent.EntityInteract event) {
        // Needs a non-baby piglin with an empty offhand and a gold ingot in the hand used. Gold
        // Rush triggers even without Gilded Tongue.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof Piglin piglin) || piglin.m_6162_() || !piglin.m_21206_().m_41619_() || !player.m_21120_(event.getHand()).m_150930_(Items.f_42417_)) return;
        int tongue = armorLevel(player, GoldArmorEnchantments.GILDED_TONGUE), rush = armorLevel(player, GoldArmorEnchantments.GOLD_RUSH);
        if (rush > 0) triggerGoldRush(player, rush);
        if (tongue <= 0) return;
        // Bonus barter chance is 0.04 plus 0.08 per rank: 12% at rank 1 and 36% at rank 4.
        float chance = Math.min(0.42F, 0.04F + 0.08F * Math.min(4, tongue));
        if (player.m_217043_().m_188501_() >= chance) return;
        ItemStack loot = premiumBarter(player);
        ItemEntity dropped = new ItemEntity(player.m_284548_(), piglin.m_20185_(), piglin.m_20188_(), piglin.m_20189_(), loot);
        // The extra item is credited to the player as thrower and to the piglin as target, with a
        // short pickup delay and a small random sideways toss.
        dropped.m_266426_(player.m_20148_()); dropped.m_32052_(piglin.m_20148_()); dropped.m_32010_(12);
        dropped.m_20334_((player.m_217043_().m_188500_() - 0.5) * 0.16, 0.24, (player.m_217043_().m_188500_() - 0.5) * 0.16);
        player.m_284548_().m_7967_(dropped);
        player.m_284548_().m_5594_(null, piglin.m_20183_(), SoundEvents.f_12238_, SoundSource.HOSTILE, 0.5F, 1.25F);
    }

    private static ItemStack premiumBarter(ServerPlayer p) {
        // One roll out of 100 picks the bonus item by cumulative threshold; bucket widths are 9,
        // 11, 12, 15, 15, 14, 12 and 12, and each bucket draws its own random stack size.
        int roll = p.m_217043_().m_188503_(100);
        if (roll < 9) return new ItemStack(Items.f_42584_, 2 + p.m_217043_().m_188503_(3));
        if (roll < 20) return new ItemStack(Items.f_42754_, 1 + p.m_217043_().m_188503_(2));
        if (roll < 32) return new ItemStack(Items.f_41999_, 2 + p.m_217043_().m_188503_(3));
        if (roll < 47) return new ItemStack(Items.f_42692_, 6 + p.m_217043_().m_188503_(7));
        if (roll < 62) return new ItemStack(Items.f_42749_, 12 + p.m_217043_().m_188503_(13));
        if (roll < 76) return new ItemStack(Items.f_42454_, 2 + p.m_217043_().m_188503_(4));
        if (roll < 88) return new ItemStack(Items.f_42401_, 5 + p.m_217043_().m_188503_(7));
        return new ItemStack(Items.f_42755_, 8 + p.m_217043_().m_188503_(9));
    }

    /**
     * Marks gold that a player drops with that player's UUID, so picking it back up does not count
     * as a new find.
     */
    @SubscribeEvent public static void toss(ItemTossEvent event) { if (isGoldPickup(event.getEntity().m_32055_())) event.getEntity().getPersistentData().m_128362_(TOSSED_GOLD, event.getPlayer().m_20148_()); }
    @SubscribeEvent
    public static void pickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isGoldPickup(event.getItem().m_32055_())) return;
        CompoundTag tags = event.getItem().getPersistentData();
        if (tags.m_128403_(TOSSED_GOLD) && tags.m_128342_(TOSSED_GOLD).equals(player.m_20148_())) return;
        int level = armorLevel(player, GoldArmorEnchantments.GOLD_RUSH);
        if (level > 0) triggerGoldRush(player, level);
    }

    /**
     * The gold items that count for pickup and toss, in any stack size.
     */
    private static boolean isGoldPickup(ItemStack stack) { return stack.m_150930_(Items.f_42587_) || stack.m_150930_(Items.f_42417_) || stack.m_150930_(Items.f_41912_) || stack.m_150930_(Items.f_151053_) || stack.m_150930_(Items.f_150997_); }
    /**
     * Rank 1 gives 80 ticks at amplifier 0, rank 2 gives 140 ticks at amplifier 0, ranks 3 and 4
     * give 140 ticks at amplifier 1; reapplication is handled by the effect system itself.
     */
    private static void triggerGoldRush(ServerPlayer player, int level) {
        int rank = Math.min(4, level); int duration = rank <= 1 ? 80 : 140; int amplifier = rank >= 3 ? 1 : 0;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, amplifier, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, duration, amplifier, false, true, true));
        player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 7, 0.25, 0.35, 0.25, 0.035);
    }

    /**
     * Lowest priority so the discount applies to the merchant menu as finally opened. The first
     * trader within 8 blocks that is trading with this player has every offer's price adjustment
     * lowered, and the previous values are saved in FINERY first so closing or logging out can
     * restore them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fineryOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getContainer() instanceof MerchantMenu)) return;
        int level = armorLevel(player, GoldArmorEnchantments.FINERY); if (level <= 0) return;
        AbstractVillager villager = nearbyTrader(player); if (villager == null) return;
        int[] baselines = villager.m_6616_().stream().mapToInt(offer -> offer.m_45377_()).toArray();
        FINERY.put(player.m_20148_(), new FinerySession(villager, baselines));
        double rate = 0.02 * Math.min(4, level);
        villager.m_6616_().forEach(offer -> {
            // Discount is the base cost count times 2% per rank, rounded up and at least 1: a
            // 32-count cost at rank 2 gives ceil(1.28) = 2.
            int discount = Math.max(1, Mth.m_14165_(offer.m_45352_().m_41613_() * rate));
            offer.m_45359_(offer.m_45377_() - discount);
        });
        ((MerchantMenu) event.getContainer()).m_40046_(villager.m_6616_());
    }

    /**
     * Closing any container restores the discount, if one is pending for this player.
     */
    @SubscribeEvent public static void fineryClose(PlayerContainerEvent.Close event) { if (event.getEntity() instanceof ServerPlayer player) restoreFinery(player.m_20148_()); }
    private static AbstractVillager nearbyTrader(ServerPlayer player) {
        List<AbstractVillager> candidates = player.m_284548_().m_6443_(AbstractVillager.class, player.m_20191_().m_82400_(8.0), villager -> villager.m_7962_() == player);
        return candidates.isEmpty() ? null : candidates.get(0);
    }
    /**
     * Removing the session first makes a second close or a logout do nothing. A villager that
     * m_213877_ reports true for is skipped; offers beyond the saved array get 0.
     */
    private static void restoreFinery(UUID id) {
        FinerySession session = FINERY.remove(id); if (session == null || session.villager.m_213877_()) return;
        for (int i = 0; i < session.villager.m_6616_().size(); i++) session.villager.m_6616_().get(i).m_45359_(i < session.baselines.length ? session.baselines[i] : 0);
    }

    /**
     * Tier is carried value divided by 162, clamped to 1..4, and the radius is 10 plus 2 per tier:
     * 400 value gives tier 2 and radius 14. Only living hostile mobs with no current target and
     * not allied with the player are retargeted, and only inside the true sphere, not the whole
     * box.
     */
    private static void attractTrouble(ServerPlayer player) {
        int tier = Math.min(4, Math.max(1, goldValue(player) / 162));
        double radius = 10.0 + tier * 2.0;
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(radius), candidate -> candidate instanceof Enemy && candidate.m_6084_() && candidate.m_5448_() == null && !candidate.m_7307_(player))) {
            if (mob.m_20280_(player) <= radius * radius) mob.m_6710_(player);
        }
    }

    /**
     * Asks the level's structure manager whether the player's block position lies in a placed
     * piece of the given structure.
     */
    private static boolean inStructure(ServerPlayer player, ResourceKey<Structure> key) {
        return player.m_284548_().m_215010_().m_220488_(player.m_20183_(), key).m_73603_();
    }

    /**
     * Detection while in Nether sets a memory 200 ticks ahead, so the flag outlasts short
     * stretches outside the area. Leaving Nether erases the memory, and the flag drops on the next
     * refresh. Sound and particles play only when the flag switches on.
     */
    private static void updateAreaFlag(ServerPlayer player, String inside, String memory, boolean detected, float pitch) {
        CompoundTag data = player.getPersistentData(); long now = player.m_284548_().m_46467_();
        boolean nether = player.m_9236_().m_46472_() == Level.f_46429_;
        if (nether && detected) data.m_128356_(memory, now + 200L);
        if (!nether) data.m_128473_(memory);
        boolean active = nether && (detected || data.m_128454_(memory) >= now);
        boolean previous = data.m_128471_(inside); data.m_128379_(inside, active);
        if (!previous && active) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11676_, SoundSource.PLAYERS, 0.42F, pitch);
            player.m_284548_().m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 7, 0.3, 0.4, 0.3, 0.02);
        }
    }

    /**
     * Scans a 21 × 13 × 21 box, 5733 block reads, for any of the listed blocks and stops at the
     * first match; it runs only on the once-a-second refresh.
     */
    private static boolean nearBastionStone(ServerPlayer player) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -6, -10), center.m_7918_(10, 6, 10))) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (state.m_60713_(Blocks.f_50706_) || state.m_60713_(Blocks.f_50735_) || state.m_60713_(Blocks.f_50736_) || state.m_60713_(Blocks.f_50737_) || state.m_60713_(Blocks.f_50730_) || state.m_60713_(Blocks.f_50734_) || state.m_60713_(Blocks.f_50738_) || state.m_60713_(Blocks.f_50739_) || state.m_60713_(Blocks.f_50740_)) return true;
        }
        return false;
    }

    /**
     * Same box and early exit as nearBastionStone, with the block list used for Fortressborn.
     */
    private static boolean nearFortressStone(ServerPlayer player) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -6, -10), center.m_7918_(10, 6, 10))) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (state.m_60713_(Blocks.f_50197_) || state.m_60713_(Blocks.f_50198_) || state.m_60713_(Blocks.f_50199_) || state.m_60713_(Blocks.f_50713_) || state.m_60713_(Blocks.f_50712_) || state.m_60713_(Blocks.f_50412_) || state.m_60713_(Blocks.f_50610_)) return true;
        }
        return false;
    }

    /**
     * Scales horizontal speed up by the given fraction but never past max, keeping direction and
     * vertical motion. Speed 0.1 with add 0.6 becomes 0.16, and near-zero motion is skipped to
     * avoid dividing by a tiny length. The final flag gets the changed motion sent to the client.
     */
    private static void compensateBlockDrag(ServerPlayer player, double add, double max) {
        Vec3 m = player.m_20184_(); double horizontal = Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_); if (horizontal < 0.003) return;
        double target = Math.min(max, horizontal * (1.0 + add));
        player.m_20334_(m.f_82479_ / horizontal * target, m.f_82480_, m.f_82481_ / horizontal * target); player.f_19864_ = true;
    }

    /**
     * Checks the total first, then takes nuggets, then ingots, then blocks, and returns any
     * overpayment as change. Cost 72 with five nuggets and ten ingots takes all five nuggets and
     * eight ingots, exactly 72; cost 72 with only a block takes the block and gives back one
     * ingot.
     */
    private static boolean consumeGold(ServerPlayer player, int needed) {
        if (goldValue(player) < needed) return false;
        int paid = 0;
        paid += removeGold(player, Items.f_42587_, 1, needed - paid);
        if (paid < needed) paid += removeGold(player, Items.f_42417_, 9, needed - paid);
        if (paid < needed) paid += removeGold(player, Items.f_41912_, 81, needed - paid);
        int change = paid - needed;
        if (change > 0) giveGoldChange(player, change);
        return true;
    }

    /**
     * Takes from each matching slot the number of items needed, rounded up, so the last item can
     * overshoot; the overshoot is returned to consumeGold, which gives it back as change.
     */
    private static int removeGold(ServerPlayer player, Item item, int value, int remaining) {
        if (remaining <= 0) return 0; int paid = 0;
        for (int i = 0; i < player.m_150109_().m_6643_() && paid < remaining; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_150930_(item)) continue;
            int count = Math.min(stack.m_41613_(), Math.max(1, Mth.m_14165_((double) (remaining - paid) / value)));
            stack.m_41774_(count); paid += count * value;
        }
        return paid;
    }

    /**
     * Splits change greedily into blocks, ingots and nuggets: 100 gives one block, two ingots and
     * one nugget.
     */
    private static void giveGoldChange(ServerPlayer player, int value) {
        int blocks = value / 81; value %= 81; int ingots = value / 9; int nuggets = value % 9;
        if (blocks > 0) giveOrDrop(player, new ItemStack(Items.f_41912_, blocks));
        if (ingots > 0) giveOrDrop(player, new ItemStack(Items.f_42417_, ingots));
        if (nuggets > 0) giveOrDrop(player, new ItemStack(Items.f_42587_, nuggets));
    }
    /**
     * Adds to the inventory, or drops the stack at the player when it does not fit.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) { if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false); }

    /**
     * A missing attribute is ignored. A value within 0.00001 of zero removes the modifier, and an
     * identical existing modifier is left in place so it is not removed and re-added each tick;
     * anything else replaces it under the same id.
     */
    private static void setModifier(AttributeInstance instance, UUID id, String name, double value, AttributeModifier.Operation operation) {
        if (instance == null) return;
        AttributeModifier old = instance.m_22111_(id);
        if (Math.abs(value) < 0.00001) {
            if (old != null) instance.m_22120_(id);
            return;
        }
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - value) < 0.00001) return;
        if (old != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, name, value, operation));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        restoreFinery(player.m_20148_());
        player.getPersistentData().m_128473_(NETHER_TEMPER_ACTIVE);
        for (UUID id : new UUID[]{NETHER_ARMOR, NETHER_TOUGHNESS, CROWN_KB, HAZARD_LUCK, MAGMA_SPEED, ASH_SPEED, BASTION_SPEED, BASTION_ARMOR, FORTRESS_SPEED, FORTRESS_TOUGHNESS, GOLD_ATTACK_SPEED, AVARICE_DAMAGE, AVARICE_KB, AVARICE_SPEED, AVARICE_ARMOR, AVARICE_LUCK}) {
            remove(player.m_21051_(Attributes.f_22284_), id); remove(player.m_21051_(Attributes.f_22285_), id); remove(player.m_21051_(Attributes.f_22278_), id); remove(player.m_21051_(Attributes.f_22286_), id); remove(player.m_21051_(Attributes.f_22279_), id); remove(player.m_21051_(Attributes.f_22283_), id); remove(player.m_21051_(Attributes.f_22281_), id);
        }
    }
    /**
     * Removes the modifier only if the attribute exists and currently holds that id.
     */
    private static void remove(AttributeInstance instance, UUID id) { if (instance != null && instance.m_22111_(id) != null) instance.m_22120_(id); }
}
