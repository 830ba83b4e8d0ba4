/*
 * Lets a sword with the apothic blade enchantment soak up a finished potion in a brewing stand,
 * then spend that potion's effects on hits. tickBrewing is public and must be called each tick
 * from outside. It tracks each stand's progress in the static BREWING map, keyed by dimension and
 * packed position. After BREW_TICKS ticks, infuse writes the potion's effects and a charge count
 * under INFUSION_TAG on the sword, and the potion slot is refilled with Items.f_42590_.
 * applyInfusion spends one charge per qualifying player hit and weakens the effects as charges
 * drain; heldInfusionParticles and the public helpers read the same tag. levelUnload drops map
 * entries for the dimension being unloaded.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.mixin.BrewingStandAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ApothicBladeEvents {
    public static final String INFUSION_TAG = "EnchantaporeumApothicInfusion";
    public static final String EFFECTS_TAG = "Effects";
    public static final String REMAINING_TAG = "Remaining";
    public static final String MAX_TAG = "Max";
    public static final String COLOR_TAG = "Color";
    public static final String NAME_TAG = "PotionName";
    private static final int BREW_TICKS = 240;

    private ApothicBladeEvents() {
    }

    /**
     * The position is stored as BlockPos's packed long, and the record supplies value-based equals
     * and hashCode, so lookups match by dimension and position.
     */
    private record BrewKey(ResourceKey<Level> dimension, long pos) {
    }

    /**
     * progress counts down from BREW_TICKS, and 0 means no infusion is running. signature records
     * which sword and potion the progress belongs to.
     */
    private static final class BrewState {
        int progress;
        String signature = "";
    }

    private static final Map<BrewKey, BrewState> BREWING = new HashMap<>();

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Without this, entries for stands in an unloaded dimension would stay in the static
            // map.
            BREWING.keySet().removeIf(key -> key.dimension().equals(level.m_46472_()));
        }
    }

    public static void tickBrewing(Level rawLevel, BlockPos pos, BrewingStandBlockEntity brewing) {
        if (!Config.isEnabled("apothic_blade")) {
            return;
        }
        if (!(rawLevel instanceof ServerLevel level)) {
            return;
        }

        BrewKey key = new BrewKey(level.m_46472_(), pos.m_121878_());
        int swordSlot = findApothicSword(brewing);
        // Slot 3 holds the potion to absorb, and the sword is searched for in slots 0–2.
        ItemStack potion = brewing.m_8020_(3);

        // If either input is missing, the state is discarded. The stand's brew time is reset only
        // if this code had progress running, so other brewing is left untouched.
        if (swordSlot < 0 || !isFinishedPotion(potion)) {
            BrewState old = BREWING.remove(key);
            if (old != null && old.progress > 0) {
                setVanillaBrewTime(brewing, 0);
            }
            return;
        }

        ItemStack sword = brewing.m_8020_(swordSlot);
        // The rank is clamped to 1–3 and only sets the particle count and the charge capacity.
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()), 1, 3);

        // Restart the infusion whenever the sword or potion changes.
        String signature = swordSlot + "|" + sword.m_41720_() + "|" + sword.m_41783_() + "|" + potion.m_41720_() + "|" + potion.m_41783_();
        BrewState state = BREWING.computeIfAbsent(key, ignored -> new BrewState());
        if (!signature.equals(state.signature)) {
            state.signature = signature;
            state.progress = 0;
        }

        if (state.progress == 0) {
            // Each infusion costs one fuel use, charged when it starts. Without fuel the bar is
            // cleared and the next tick tries again.
            if (!consumeFuelUse(brewing)) {
                setVanillaBrewTime(brewing, 0);
                return;
            }
            state.progress = BREW_TICKS;
            level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.6F, 0.78F);
        }

        state.progress--;
        // Kept at 1 or more while running; the completion step below writes 0.
        setVanillaBrewTime(brewing, Math.max(1, state.progress));

        // Progress starts at 240 and is decremented before this check, so particles appear at 220,
        // 200, … and 0.
        if (state.progress % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123771_,
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.85D, pos.m_123343_() + 0.5D,
                    2 + rank, 0.2D, 0.12D, 0.2D, 0.015D);
        }

        if (state.progress > 0) {
            return;
        }

        // Reached after 240 ticks with unchanged inputs. The sword stack is modified in place
        // while the potion slot is replaced.
        infuse(sword, potion, rank);
        brewing.m_6836_(3, new ItemStack(Items.f_42590_));
        setVanillaBrewTime(brewing, 0);
        brewing.m_6596_();
        BREWING.remove(key);

        level.m_8767_(ParticleTypes.f_123771_,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.95D, pos.m_123343_() + 0.5D,
                18, 0.3D, 0.24D, 0.3D, 0.055D);
        level.m_8767_(ParticleTypes.f_123809_,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.75D, pos.m_123343_() + 0.5D,
                24, 0.38D, 0.26D, 0.38D, 0.08D);
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 0.7F, 0.82F);
        level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.9F, 1.18F);
    }

    private static int findApothicSword(BrewingStandBlockEntity brewing) {
        // The lowest qualifying slot wins when several swords qualify.
        for (int slot = 0; slot < 3; slot++) {
            ItemStack stack = brewing.m_8020_(slot);
            if (WeaponCompatibility.isSwordWeapon(stack)
                    && stack.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) > 0) {
                return slot;
            }
        }
        return -1;
    }

    private static boolean isFinishedPotion(ItemStack stack) {
        // Accepts three potion items and requires at least one effect, so a potion with no effects
        // never starts an infusion.
        return (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_) || stack.m_150930_(Items.f_42739_))
                && !PotionUtils.m_43547_(stack).isEmpty();
    }

    private static boolean consumeFuelUse(BrewingStandBlockEntity brewing) {
        BrewingStandAccessor accessor = (BrewingStandAccessor) brewing;
        int fuel = accessor.enchantaporeum$getFuel();
        // With no stored fuel, one item from slot 4 is consumed for 20 uses, and one of them is
        // spent at once, leaving 19.
        if (fuel <= 0 && brewing.m_8020_(4).m_150930_(Items.f_42593_)) {
            brewing.m_8020_(4).m_41774_(1);
            fuel = 20;
        }
        if (fuel <= 0) {
            return false;
        }
        accessor.enchantaporeum$setFuel(fuel - 1);
        brewing.m_6596_();
        return true;
    }

    private static void setVanillaBrewTime(BrewingStandBlockEntity brewing, int time) {
        ((BrewingStandAccessor) brewing).enchantaporeum$setBrewTime(Mth.m_14045_(time, 0, BREW_TICKS));
        brewing.m_6596_();
    }

    private static void infuse(ItemStack sword, ItemStack potion, int rank) {
        List<MobEffectInstance> effects = PotionUtils.m_43547_(potion);
        ListTag encoded = new ListTag();
        for (MobEffectInstance effect : effects) {
            // Each effect is serialized into its own compound tag inside the list.
            encoded.add(effect.m_19555_(new CompoundTag()));
        }

        // Charges by rank are 1→10, 2→16, 3→22. The rank is already clamped, so the default only
        // sees 3.
        int max = switch (rank) {
            case 1 -> 10;
            case 2 -> 16;
            default -> 22;
        };

        CompoundTag infusion = new CompoundTag();
        infusion.m_128365_(EFFECTS_TAG, encoded);
        infusion.m_128405_(REMAINING_TAG, max);
        infusion.m_128405_(MAX_TAG, max);
        // The colour stored here is what heldInfusionParticles later reads to tint its motes.
        infusion.m_128405_(COLOR_TAG, PotionUtils.m_43575_(potion));
        infusion.m_128359_(NAME_TAG, potion.m_41786_().getString());
        sword.m_41784_().m_128365_(INFUSION_TAG, infusion);
    }

    /**
     * Lowest priority means it sees the amount after other listeners adjust it, and damage reduced
     * to 0 or below spends no charge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyInfusion(LivingDamageEvent event) {
        if (!Config.isEnabled("apothic_blade")) {
            return;
        }
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) {
            return;
        }

        // Both source entities must be the player, so only direct hits count, and damage that
        // SwordArcaneEvents marks as special is excluded.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || SwordArcaneEvents.isSpecialDamage(event.getEntity())) {
            return;
        }

        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword) || sword.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) <= 0 || !hasInfusion(sword)) {
            return;
        }

        CompoundTag infusion = sword.m_41784_().m_128469_(INFUSION_TAG);
        int remaining = infusion.m_128451_(REMAINING_TAG);
        // The floor of 1 prevents division by zero in the ratio.
        int max = Math.max(1, infusion.m_128451_(MAX_TAG));
        if (remaining <= 0) {
            clearInfusion(sword);
            return;
        }

        float ratio = Mth.m_14036_(remaining / (float) max, 0.0F, 1.0F);
        // The stage comes from the charges left before this hit. With max 22: 15 remaining is
        // 0.68, stage 0; 10 is 0.45, stage 1; 7 is 0.32, stage 2.
        int degradation = ratio > 0.66F ? 0 : (ratio > 0.33F ? 1 : 2);

        // Type id 10 selects compound entries.
        ListTag effects = infusion.m_128437_(EFFECTS_TAG, 10);
        boolean applied = false;
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance stored = MobEffectInstance.m_19560_(effects.m_128728_(i));
            if (stored == null) {
                continue;
            }

            int amplifier = effectiveAmplifier(stored.m_19564_(), degradation);
            if (amplifier < 0) {
                continue;
            }

            MobEffect effect = stored.m_19544_();
            // Effects for which m_8093_ is true go through m_19461_ once with a transfer factor
            // that falls by stage. Every other effect is added as a timed instance.
            if (effect.m_8093_()) {
                double transfer = ratio > 0.66F ? 0.42D : (ratio > 0.33F ? 0.32D : 0.24D);
                effect.m_19461_(player, player, event.getEntity(), amplifier, transfer);
                applied = true;
            } else {
                float stage = ratio > 0.66F ? 1.0F : (ratio > 0.33F ? 0.72F : 0.46F);
                // Duration is the stored duration × 0.35 × the stage factor, clamped to 20–240
                // ticks. A 3600-tick effect at stage 1 gives 907, which becomes 240.
                int duration = Mth.m_14045_(Math.round(stored.m_19557_() * 0.35F * stage), 20, 240);
                event.getEntity().m_147207_(new MobEffectInstance(effect, duration, amplifier, stored.m_19571_(), stored.m_19572_(), stored.m_19575_()), player);
                applied = true;
            }
        }

        // A charge is spent on every qualifying hit, even when every effect was skipped.
        remaining--;
        infusion.m_128405_(REMAINING_TAG, remaining);
        if (remaining <= 0) {
            clearInfusion(sword);
        } else {
            // Written back explicitly so the update holds whether the compound read above is the
            // stored one or a copy.
            sword.m_41784_().m_128365_(INFUSION_TAG, infusion);
        }

        if (applied) {
            level.m_8767_(ParticleTypes.f_123771_,
                    event.getEntity().m_20185_(), event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.55D, event.getEntity().m_20189_(),
                    7, 0.22D, 0.24D, 0.22D, 0.025D);
            level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11772_, SoundSource.PLAYERS, 0.2F, 1.55F);
        }
    }

    @SubscribeEvent
    public static void heldInfusionParticles(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("apothic_blade")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Runs only on every 4th tick of the player.
        if (!(player.m_9236_() instanceof ServerLevel level) || player.f_19797_ % 4 != 0) {
            return;
        }

        ItemStack sword = player.m_21205_();
        boolean mainHand = true;
        // The main hand is checked first, and the off hand only when the main hand has no active
        // infused blade.
        if (!isActiveInfusedBlade(sword)) {
            sword = player.m_21206_();
            mainHand = false;
            if (!isActiveInfusedBlade(sword)) {
                return;
            }
        }

        CompoundTag infusion = infusion(sword);
        int color = infusion.m_128451_(COLOR_TAG);
        // Unpacks 0xRRGGBB into 0–1 floats: 0xFF8000 gives 1.0, 0.502 and 0.0.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        DustParticleOptions mote = new DustParticleOptions(new Vector3f(red, green, blue), 0.42F);
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 flatForward = forward.m_82542_(1.0D, 0.0D, 1.0D);
        // A view that is nearly vertical flattens to almost zero length, so a fixed direction
        // replaces it before normalizing.
        if (flatForward.m_82556_() < 0.00001D) {
            flatForward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        flatForward = flatForward.m_82541_();
        // The flat forward vector turned a quarter turn in the horizontal plane, used to shift the
        // hilt sideways.
        Vec3 right = new Vec3(-flatForward.f_82481_, 0.0D, flatForward.f_82479_);
        HumanoidArm arm = mainHand ? player.m_5737_() : player.m_5737_().m_20828_();
        // The off hand uses the opposite arm, and the offset is ±0.28 toward the holding arm.
        double side = arm == HumanoidArm.RIGHT ? 0.28D : -0.28D;
        // Approximate position of the held sword's hilt relative to the player.
        Vec3 hilt = player.m_20182_()
                .m_82549_(flatForward.m_82490_(0.18D))
                .m_82549_(right.m_82490_(side))
                .m_82520_(0.0D, 1.08D, 0.0D);
        Vec3 blade = forward.m_82490_(0.34D).m_82520_(0.0D, 0.42D, 0.0D);
        int percent = potencyPercent(infusion);

        // Repeats every 20 game ticks, sliding the mote from 0.28 to 0.78 along the blade vector;
        // phase 0.5 gives 0.53.
        double phase = (level.m_46467_() % 20L) / 20.0D;
        double along = 0.28D + phase * 0.50D;
        Vec3 point = hilt.m_82549_(blade.m_82490_(along));
        level.m_8767_(mote, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.008D, 0.008D, 0.008D, 0.0D);

        // Above 66% potency, a second mote at 0.72 along the blade appears every 8 ticks.
        if (percent > 66 && player.f_19797_ % 8 == 0) {
            Vec3 second = hilt.m_82549_(blade.m_82490_(0.72D));
            level.m_8767_(mote, second.f_82479_, second.f_82480_, second.f_82481_, 1, 0.006D, 0.006D, 0.006D, 0.0D);
        }
    }

    private static boolean isActiveInfusedBlade(ItemStack stack) {
        return WeaponCompatibility.isSwordWeapon(stack)
                && stack.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) > 0
                && hasInfusion(stack);
    }

    public static boolean hasInfusion(ItemStack stack) {
        // A tag with no charges left counts as no infusion.
        return stack.m_41782_()
                && stack.m_41783_().m_128425_(INFUSION_TAG, 10)
                && stack.m_41783_().m_128469_(INFUSION_TAG).m_128451_(REMAINING_TAG) > 0;
    }

    public static CompoundTag infusion(ItemStack stack) {
        // Returns an empty compound when there is no active infusion, so readers get zero values.
        return hasInfusion(stack) ? stack.m_41783_().m_128469_(INFUSION_TAG) : new CompoundTag();
    }

    public static int potencyPercent(CompoundTag infusion) {
        int max = Math.max(1, infusion.m_128451_(MAX_TAG));
        // For example, 7 of 22 charges is 31.8%, which rounds to 32.
        return Mth.m_14045_(Math.round(infusion.m_128451_(REMAINING_TAG) * 100.0F / max), 0, 100);
    }

    public static int degradationStage(CompoundTag infusion) {
        // Uses the same thresholds as applyInfusion.
        int max = Math.max(1, infusion.m_128451_(MAX_TAG));
        float ratio = Mth.m_14036_(infusion.m_128451_(REMAINING_TAG) / (float) max, 0.0F, 1.0F);
        return ratio > 0.66F ? 0 : (ratio > 0.33F ? 1 : 2);
    }

    // Returns -1 when the effect is too weak to apply at this stage.
    public static int effectiveAmplifier(int originalAmplifier, int stage) {
        if (stage <= 0) {
            return originalAmplifier;
        }
        if (stage == 1) {
            // Stage 1 lowers the amplifier by one but stops at 0, so the effect still applies.
            return Math.max(0, originalAmplifier - 1);
        }
        // Stage 2 lowers it by two, so amplifier 3 becomes 1.
        return originalAmplifier >= 2 ? originalAmplifier - 2 : -1;
    }

    private static void clearInfusion(ItemStack sword) {
        // A stack without a tag has nothing to remove.
        if (!sword.m_41782_()) {
            return;
        }
        sword.m_41783_().m_128473_(INFUSION_TAG);
    }
}
