/*
 * Marinates food in enchanted cauldrons on the server and later applies that marinade when the
 * food is eaten. On server ticks it walks the cauldron positions recorded in
 * WorkstationEnchantmentsData in small windows and picks out those with a positive MARINATION
 * level and at least one stored potion dose. For each such cauldron, marinateOne takes one dropped
 * food item above it, spends a dose, and writes scaled potion effects into the item's tag under
 * EFFECTS, SOURCE and ENHANCED. The eat and tooltip handlers read back those same keys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarinatedFoodEvents {
    private static final String EFFECTS = "enchantaporeum:marinated_effects";
    private static final String SOURCE = "enchantaporeum:marinated_source";
    private static final String ENHANCED = "enchantaporeum:marinated_enhanced";
    private static final String INSTANT_SCALE = "MarinationInstantScale";
    private static final int MAX_CAULDRONS_PER_LEVEL = 64;

    private MarinatedFoodEvents() {}

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Levels are only processed when this counter is a multiple of 5; start is derived
            // from the same counter, so the window advances once per processed pass.
            if (level.m_46467_() % 5L != 0L) continue;
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            var snapshot = data.snapshot();
            int total = snapshot.size();
            long start = level.m_46467_() / 5L * MAX_CAULDRONS_PER_LEVEL;
            int checked = 0;
            // At most 64 recorded positions are visited per level on each pass. The window of
            // visited entries moves forward each pass, so every entry is reached in turn.
            for (long packed : snapshot.keySet()) {
                // Entry i is kept when (i - start) mod total is below 64. For example, with total
                // 100 and start 128, indexes 28 to 91 pass. An empty snapshot never enters the
                // loop, so total is never zero here.
                if (Math.floorMod(checked++ - start, (long) total) >= MAX_CAULDRONS_PER_LEVEL) continue;
                BlockPos pos = BlockPos.m_122022_(packed);
                // Shifting block x and z right by 4 gives the 16-block column coordinates that
                // this level check takes.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                // A recorded position can outlive its cauldron, so the block there must still map
                // to the CAULDRON family.
                if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != WorkstationEnchantment.Family.CAULDRON) continue;
                int rank = data.level(pos, ModEnchantments.MARINATION.get());
                if (rank <= 0) continue;
                if (data.encoded(pos).m_128451_("CauldronPotionDoses") <= 0) continue;
                marinateOne(level, pos, rank);
            }
        }
    }

    private static void marinateOne(ServerLevel level, BlockPos pos, int rank) {
        // The capture box is the block's box with a 0.12 margin and a 0.55 extension on the y
        // axis.
        AABB capture = new AABB(pos).m_82400_(0.12D).m_82363_(0.0D, 0.55D, 0.0D);
        // Only the first matching item is marinated per cauldron per pass. isPlainFood keeps
        // already-marinated items out.
        ItemEntity food = level.m_6443_(ItemEntity.class, capture,
                item -> item.m_6084_() && isPlainFood(item.m_32055_())).stream().findFirst().orElse(null);
        if (food == null) return;
        ItemStack brew = ItemStack.m_41712_(WorkstationEnchantmentsData.get(level).encoded(pos)
                .m_128469_("CauldronPotionTemplate"));
        // The stored template is checked for effects before any dose is spent, so a brew with no
        // effects costs nothing.
        if (PotionUtils.m_43547_(brew).isEmpty()) return;
        ItemStack consumedPotion = CauldronWorkstationEvents.consumePotionDose(level, pos);
        // An empty result from consumePotionDose leaves the food untouched.
        if (consumedPotion.m_41619_()) return;

        ItemStack out = food.m_32055_();
        // The floor of 1 keeps the division below from dividing by zero.
        int originalCount = Math.max(1, out.m_41613_());
        // One dose is shared across the whole stack, so bigger stacks get weaker portions.
        double budgetPerStack = rank == 1 ? 2.5D : rank == 2 ? 3.0D : 3.5D;
        // For example, rank 2 gives a budget of 3.0. With 12 items the scale is 0.25; with 2 items
        // it is 1.5, which is capped at 1.0. Any rank above 2 gets 3.5.
        double effectScale = Math.min(1.0D, budgetPerStack / originalCount);
        ListTag list = new ListTag();
        for (MobEffectInstance effect : PotionUtils.m_43547_(consumedPotion)) {
            CompoundTag tag = new CompoundTag();
            // Instant effects have no duration to shrink, so the full instance is stored and the
            // scale is kept beside it for eat to pass on.
            if (effect.m_19544_().m_8093_()) {
                new MobEffectInstance(effect).m_19555_(tag);
                tag.m_128347_(INSTANT_SCALE, effectScale);
            } else {
                // Durations shrink by the scale but never drop below 10 ticks. For example, 3600
                // at scale 0.25 becomes 900.
                int duration = Math.max(10, (int) Math.round(effect.m_19557_() * effectScale));
                new MobEffectInstance(effect.m_19544_(), duration, effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_()).m_19555_(tag);
            }
            list.add(tag);
        }
        String sourceName = consumedPotion.m_41786_().getString();
        out.m_41784_().m_128365_(EFFECTS, list);
        out.m_41784_().m_128359_(SOURCE, sourceName);
        // The flag is true when the potion's display name starts with either prefix, or when its
        // tag holds a positive EnchantaporeumEnhancedPotion value.
        out.m_41784_().m_128379_(ENHANCED, sourceName.startsWith("Matured Enhanced") || sourceName.startsWith("Enhanced ")
                || (consumedPotion.m_41782_() && consumedPotion.m_41783_().m_128451_("EnchantaporeumEnhancedPotion") > 0));
        // The changed stack is set back on the entity. Its motion is then scaled by 0.35
        // horizontally and 0.2 vertically, with 0.18 added upward.
        food.m_32045_(out);
        food.m_32010_(20);
        food.m_20256_(food.m_20184_().m_82542_(0.35D, 0.2D, 0.35D).m_82520_(0.0D, 0.18D, 0.0D));
        level.m_8767_(ParticleTypes.f_123806_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.72D, pos.m_123343_() + 0.5D, 18, 0.34D, 0.16D, 0.34D, 0.055D);
        level.m_8767_(ParticleTypes.f_123772_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.68D, pos.m_123343_() + 0.5D, 10, 0.28D, 0.08D, 0.28D, 0.025D);
        level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.72F, 0.88F);
    }

    @SubscribeEvent
    public static void eat(LivingEntityUseItemEvent.Finish event) {
        ItemStack food = event.getItem();
        // Only stacks carrying EFFECTS, in the same form isMarinated tests, get any extra effects.
        if (!food.m_41782_() || !food.m_41783_().m_128425_(EFFECTS, 9)) return;
        ListTag list = food.m_41783_().m_128437_(EFFECTS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
            // Entries that fail to decode are skipped rather than ending the loop.
            if (effect == null) continue;
            if (effect.m_19544_().m_8093_()) {
                // The eater is passed in all three entity slots, along with the amplifier and the
                // scale stored by marinateOne.
                effect.m_19544_().m_19461_(event.getEntity(), event.getEntity(), event.getEntity(), effect.m_19564_(), tag.m_128459_(INSTANT_SCALE));
            } else {
                // A fresh copy is added, so the instance decoded from the tag is not the one
                // handed to the entity.
                event.getEntity().m_7292_(new MobEffectInstance(effect));
            }
        }
        // The particles and sound need a ServerLevel, so they only play on the server side.
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123806_, event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.55D,
                    event.getEntity().m_20189_(), 8, 0.25D, 0.30D, 0.25D, 0.035D);
            level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11911_, SoundSource.PLAYERS, 0.4F, 1.32F);
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_41782_() || !stack.m_41783_().m_128425_(EFFECTS, 9)) return;
        // The header line appears only when SOURCE exists. It is light purple for enhanced
        // marinades and dark purple otherwise.
        if (stack.m_41783_().m_128441_(SOURCE)) {
            boolean enhanced = stack.m_41783_().m_128471_(ENHANCED);
            event.getToolTip().add(Component.m_237113_((enhanced ? "Enhanced marination: " : "Marinated in ") + stack.m_41783_().m_128461_(SOURCE))
                    .m_130940_(enhanced ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_PURPLE));
        }
        ListTag list = stack.m_41783_().m_128437_(EFFECTS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
            if (effect == null) continue;
            Component line = Component.m_237113_("  ")
                    .m_7220_(effect.m_19544_().m_19482_().m_6881_())
                    .m_130940_(ChatFormatting.LIGHT_PURPLE);
            // Amplifiers are zero-based. Amplifier 1 shows as " II", and amplifier 0 shows no
            // numeral.
            if (effect.m_19564_() > 0) {
                line = line.m_6881_().m_7220_(Component.m_237113_(" " + roman(effect.m_19564_() + 1)).m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
            if (!effect.m_19544_().m_8093_()) {
                // Ticks are divided by 20 to give seconds, with a minimum of 1. For example, 900
                // ticks shows "45s". Instant effects show no time.
                line = line.m_6881_().m_7220_(Component.m_237113_(" " + Math.max(1, effect.m_19557_() / 20) + "s").m_130940_(ChatFormatting.GRAY));
            }
            event.getToolTip().add(line);
        }
    }

    private static boolean isPlainFood(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_().m_41472_()
                && !(stack.m_41782_() && stack.m_41783_().m_128441_(EFFECTS));
    }

    public static boolean isMarinated(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128425_(EFFECTS, 9);
    }

    /**
     * The input is clamped to 1 through 10, so 0 or a negative value gives "I" and 15 gives "X".
     */
    private static String roman(int n) {
        return switch (Math.max(1, Math.min(10, n))) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> "I";
        };
    }
}
