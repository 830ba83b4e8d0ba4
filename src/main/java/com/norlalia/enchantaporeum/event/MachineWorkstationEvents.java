/*
 * Adds enchantment effects to furnaces and brewing stands once per server tick, for every position
 * recorded in each level's WorkstationEnchantmentsData. tickLevel walks those positions and sends
 * each block entity to tickFurnace or tickBrewing, which read and write the block entity's saved
 * tag to speed up, extend or enrich vanilla processing. Per-position memory of the previous tick
 * (output count, brew time, slot signatures, fractional progress) is kept in two static maps keyed
 * by dimension and packed position. That memory is dropped when the block stops being a
 * workstation, and is swept every 1200 ticks once a position no longer holds any enchantment.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MachineWorkstationEvents {
    /**
     * Integer tag written into enhanced potions; it keeps the highest enhancement level the potion
     * has received.
     */
    public static final String ENHANCED_POTION = "EnchantaporeumEnhancedPotion";
    /**
     * Map key made of the dimension and the block position packed into a long, so identical
     * coordinates in different dimensions get separate state.
     */
    private record Key(ResourceKey<Level> dimension, long pos) {}
    /**
     * outputItem and outputCount hold the output slot as seen at the end of the previous tick,
     * which lets the next tick spot a finished smelt. speedProgress carries fractional bonus cook
     * ticks. The last*Cue fields hold the game times used to throttle effects.
     */
    private static final class FurnaceState { int outputCount; Item outputItem; float speedProgress; long lastBellowsCue; long lastEconomyCue; long lastAbundanceCue; }
    private static final class BrewState {
        /**
         * brewTime and potionSignature are the values seen on the previous tick. ingredient is a
         * copy taken while brewing, because the stand consumes it when the brew finishes.
         */
        int brewTime; String potionSignature = ""; ItemStack ingredient = ItemStack.f_41583_; float speedProgress;
        /**
         * infusionTime counts down from 400 during a TNT infusion. infusionSignature is the setup
         * the countdown belongs to, and completedInfusionSignature is the setup that was last
         * infused, which blocks repeating it.
         */
        int infusionTime; String infusionSignature = ""; String completedInfusionSignature = "";
    }
    private static final Map<Key, FurnaceState> FURNACES = new HashMap<>();
    private static final Map<Key, BrewState> BREWERS = new HashMap<>();

    private MachineWorkstationEvents() {}

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Work only in the END phase, so each tick is handled once instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        for (ServerLevel level : server.m_129785_()) tickLevel(level);
    }

    private static void tickLevel(ServerLevel level) {
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        long now = level.m_46467_();
        // Loops over a snapshot, so data.remove inside the loop does not disturb the iteration.
        for (Map.Entry<Long, CompoundTag> entry : data.snapshot().entrySet()) {
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            // Shifting right by 4 turns block coordinates into chunk coordinates. Positions in
            // unloaded chunks are skipped but keep their data.
            if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
            WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
            // The block is no longer a furnace or brewing stand, so its enchantment data and both
            // cached states are discarded.
            if (family == null) {
                data.remove(pos);
                FURNACES.remove(new Key(level.m_46472_(), entry.getKey()));
                BREWERS.remove(new Key(level.m_46472_(), entry.getKey()));
                continue;
            }
            BlockEntity blockEntity = level.m_7702_(pos);
            Map<Enchantment, Integer> enchantments = data.enchantments(pos);
            if (blockEntity instanceof AbstractFurnaceBlockEntity furnace) tickFurnace(level, furnace, enchantments, new Key(level.m_46472_(), entry.getKey()));
            else if (blockEntity instanceof BrewingStandBlockEntity brewing) tickBrewing(level, brewing, enchantments, new Key(level.m_46472_(), entry.getKey()));
        }
        // Periodically drop cached state for positions that no longer carry enchantments
        if (now % 1200L == 0L) {
            // Every 1200 game ticks, entries from this dimension whose position now has an empty
            // encoded tag are removed.
            FURNACES.keySet().removeIf(key -> key.dimension == level.m_46472_() && data.encoded(BlockPos.m_122022_(key.pos)).m_128456_());
            BREWERS.keySet().removeIf(key -> key.dimension == level.m_46472_() && data.encoded(BlockPos.m_122022_(key.pos)).m_128456_());
        }
    }

    private static void tickFurnace(ServerLevel level, AbstractFurnaceBlockEntity furnace, Map<Enchantment, Integer> enchantments, Key key) {
        int bellows = enchantments.getOrDefault(ModEnchantments.BELLOWS.get(), 0);
        int abundance = enchantments.getOrDefault(ModEnchantments.ABUNDANCE.get(), 0);
        int economy = enchantments.getOrDefault(ModEnchantments.FUEL_ECONOMY.get(), 0);
        // State is created on first sight. Because it starts with a null outputItem, no abundance
        // bonus can fire on that first tick.
        FurnaceState state = FURNACES.computeIfAbsent(key, ignored -> new FurnaceState());
        ItemStack output = furnace.m_8020_(2);
        // A bonus needs the same item as last tick and a larger count, which means a smelt just
        // landed. It also needs the count below the stack limit so growing the stack by one cannot
        // overflow it.
        if (abundance > 0 && !output.m_41619_() && state.outputItem == output.m_41720_() && output.m_41613_() > state.outputCount && output.m_41613_() < output.m_41741_()) {
            // For example, abundance 2 gives 0.02 + 0.12 = 0.14, a 14% chance per finished smelt.
            float chance = 0.02F + abundance * 0.06F;
            if (level.f_46441_.m_188501_() < chance) {
                output.m_41769_(1); furnace.m_6596_();
                // Sound and particles play at most once every 10 game ticks, even if bonuses
                // happen more often.
                if (level.m_46467_() - state.lastAbundanceCue >= 10L) {
                    furnaceCue(level, key, ParticleTypes.f_123756_, SoundEvents.f_12032_, 5, 0.34F, 1.45F);
                    state.lastAbundanceCue = level.m_46467_();
                }
            }
        }
        // The furnace's saved tag is edited and loaded back only if something changed, so cook
        // time and burn time are changed through its own data.
        CompoundTag saved = furnace.m_187480_();
        boolean changed = false;
        int cookTime = saved.m_128451_("CookTime"), total = saved.m_128451_("CookTimeTotal");
        if (bellows > 0 && cookTime > 0 && cookTime < total) {
            // Bellows 1 adds 0.35 per tick, giving one extra cook tick about every third tick. The
            // fractional part carries over in speedProgress.
            state.speedProgress += 0.15F + bellows * 0.2F;
            int extra = (int) state.speedProgress;
            if (extra > 0) {
                // CookTime is capped at total - 1 so the furnace finishes the item on its own
                // normal tick rather than skipping the finish.
                saved.m_128405_("CookTime", Math.min(total - 1, cookTime + extra)); state.speedProgress -= extra; changed = true;
                if (level.m_46467_() - state.lastBellowsCue >= 20L) {
                    furnaceCue(level, key, ParticleTypes.f_175834_, SoundEvents.f_11874_, 6, 0.24F, 1.55F);
                    state.lastBellowsCue = level.m_46467_();
                }
            }
        }
        int burnTime = saved.m_128451_("BurnTime");
        // Economy 2 gives a 0.26 chance per tick to add one BurnTime, which slows down how fast
        // fuel runs out.
        if (economy > 0 && burnTime > 0 && level.f_46441_.m_188501_() < (0.08F + economy * 0.09F)) {
            saved.m_128405_("BurnTime", burnTime + 1); changed = true;
            if (level.m_46467_() - state.lastEconomyCue >= 30L) {
                furnaceCue(level, key, ParticleTypes.f_123762_, SoundEvents.f_11907_, 3, 0.28F, 1.25F);
                state.lastEconomyCue = level.m_46467_();
            }
        }
        if (changed) { furnace.m_142466_(saved); furnace.m_6596_(); }
        // Recorded after every change this tick, so the next comparison is against the final
        // count, including any abundance bonus.
        state.outputItem = output.m_41619_() ? null : output.m_41720_(); state.outputCount = output.m_41613_();
    }

    private static void furnaceCue(ServerLevel level, Key key, ParticleOptions particle, SoundEvent sound, int count, float volume, float pitch) {
        BlockPos pos = BlockPos.m_122022_(key.pos);
        // The point is chosen at random on a circle of radius 0.535 around the block centre, just
        // outside its half-width of 0.5, and at a height of 0.28 to 0.80 above the base.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D, radius = 0.535D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        double y = pos.m_123342_() + 0.28D + level.f_46441_.m_188500_() * 0.52D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        level.m_8767_(particle, x, y, z, count, 0.07D, 0.12D, 0.07D, 0.012D);
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    private static void tickBrewing(ServerLevel level, BrewingStandBlockEntity brewing, Map<Enchantment, Integer> enchantments, Key key) {
        int potency = enchantments.getOrDefault(ModEnchantments.POTENT_BREWING.get(), 0), accelerant = enchantments.getOrDefault(ModEnchantments.ACCELERANT.get(), 0),
                conservation = enchantments.getOrDefault(ModEnchantments.CONSERVATION.get(), 0),
                volatileInfusion = enchantments.getOrDefault(ModEnchantments.VOLATILE_INFUSION.get(), 0);
        BrewState state = BREWERS.computeIfAbsent(key, ignored -> new BrewState());
        // While an infusion setup is present, normal brewing logic is skipped entirely.
        if (volatileInfusion > 0 && isInfusionSetup(brewing)) {
            String current = infusionSignature(brewing);
            // If this exact setup was already infused, nothing more happens and BrewTime is held
            // at 0 until any slot changes.
            if (!current.equals(state.completedInfusionSignature))
                tickVolatileInfusion(level, brewing, key, state, potency, accelerant, conservation);
            else {
                CompoundTag idle = brewing.m_187480_();
                idle.m_128376_("BrewTime", (short) 0);
                brewing.m_142466_(idle);
            }
            return;
        }
        // Leaving infusion mode clears the infusion countdown and BrewTime, so the stand does not
        // keep a leftover infusion timer.
        if (state.infusionTime > 0) {
            state.infusionTime = 0;
            state.infusionSignature = "";
            CompoundTag reset = brewing.m_187480_();
            reset.m_128376_("BrewTime", (short) 0);
            brewing.m_142466_(reset);
            brewing.m_6596_();
        }
        CompoundTag saved = brewing.m_187480_();
        int brewTime = saved.m_128448_("BrewTime"); String signature = potionSignature(brewing);
        // The ingredient is copied while a brew is running, because after completion it is gone
        // and conservation needs it.
        if (brewTime > 0 && !brewing.m_8020_(3).m_41619_()) state.ingredient = brewing.m_8020_(3).m_41777_();
        // A brew counts as finished only when the cached time was 1, the block's BrewTime is now
        // zero and the three potion slots changed; vanilla brews only on its step from 1 to 0, so a
        // brew that was interrupted earlier does not count.
        boolean completed = state.brewTime == 1 && brewTime == 0 && !signature.equals(state.potionSignature);
        if (completed) {
            if (potency > 0) { for (int slot = 0; slot < 3; slot++) enhancePotion(brewing.m_8020_(slot), potency); brewing.m_6596_(); }
            // Ingredients that leave a crafting remainder are never restored. With conservation 1
            // the restore chance is 0.15.
            if (conservation > 0 && !state.ingredient.m_41619_() && !state.ingredient.hasCraftingRemainingItem() && level.f_46441_.m_188501_() < 0.05F + conservation * 0.1F) {
                ItemStack current = brewing.m_8020_(3);
                // An empty slot gets one copy of the ingredient back. Otherwise the slot grows by
                // one, only if it holds the same item and tags and has room.
                if (current.m_41619_()) { ItemStack restored = state.ingredient.m_41777_(); restored.m_41764_(1); brewing.m_6836_(3, restored); }
                else if (ItemStack.m_150942_(current, state.ingredient) && current.m_41613_() < current.m_41741_()) current.m_41769_(1);
                brewing.m_6596_();
            }
            state.ingredient = ItemStack.f_41583_;
        }
        if (accelerant > 0 && brewTime > 1) {
            state.speedProgress += 0.1F + accelerant * 0.18F; int extra = (int) state.speedProgress;
            // BrewTime never drops below 1, so vanilla still performs the 1-to-0 step that the
            // completion check relies on. With accelerant 2, 0.46 is added per tick.
            if (extra > 0) { saved.m_128376_("BrewTime", (short) Math.max(1, brewTime - extra)); brewing.m_142466_(saved); brewing.m_6596_(); state.speedProgress -= extra; brewTime = Math.max(1, brewTime - extra); }
        }
        // The signature is taken again after any enhancement or restore, so the next tick compares
        // against the final slot contents.
        state.brewTime = brewTime; state.potionSignature = potionSignature(brewing);
    }

    private static boolean isInfusionSetup(BrewingStandBlockEntity brewing) {
        ItemStack ingredient = brewing.m_8020_(3);
        // The ingredient slot must hold one of three potion items that carry at least one effect,
        // and at least one bottle slot must hold TNT.
        boolean potion = ingredient.m_150930_(Items.f_42589_) || ingredient.m_150930_(Items.f_42736_) || ingredient.m_150930_(Items.f_42739_);
        if (!potion || PotionUtils.m_43547_(ingredient).isEmpty()) return false;
        return brewing.m_8020_(0).m_150930_(Items.f_41996_) || brewing.m_8020_(1).m_150930_(Items.f_41996_) || brewing.m_8020_(2).m_150930_(Items.f_41996_);
    }

    private static void tickVolatileInfusion(ServerLevel level, BrewingStandBlockEntity brewing, Key key, BrewState state, int potency, int accelerant, int conservation) {
        String signature = infusionSignature(brewing);
        // If any of the four slots changed during an infusion, the countdown restarts.
        if (state.infusionTime > 0 && !signature.equals(state.infusionSignature)) state.infusionTime = 0;
        CompoundTag saved = brewing.m_187480_();
        // Fuel is read as an unsigned byte. When it is empty, one item from slot 4 is used up to
        // give 20 charges.
        int fuel = saved.m_128445_("Fuel") & 255;
        if (fuel <= 0 && brewing.m_8020_(4).m_150930_(Items.f_42593_)) { brewing.m_8020_(4).m_41774_(1); fuel = 20; }
        if (state.infusionTime <= 0) {
            // With no fuel and no infusion running, the stand stays idle with BrewTime 0.
            if (fuel <= 0) { saved = brewing.m_187480_(); saved.m_128376_("BrewTime", (short) 0); brewing.m_142466_(saved); return; }
            // Each infusion that starts costs one fuel charge and runs for 400 units.
            fuel--; state.infusionTime = 400; state.infusionSignature = signature;
            level.m_5594_(null, BlockPos.m_122022_(key.pos), SoundEvents.f_11772_, SoundSource.BLOCKS, 0.45F, 0.62F);
        }
        // The countdown goes down by 1 + accelerant per tick, so accelerant 2 finishes in 134
        // ticks instead of 400.
        state.infusionTime = Math.max(0, state.infusionTime - (1 + accelerant));
        if (state.infusionTime <= 0) {
            // A single potion is encoded, enhanced first when potency is present, and copied into
            // the tag of every TNT stack in the bottle slots.
            ItemStack payload = brewing.m_8020_(3).m_41777_(); payload.m_41764_(1);
            if (potency > 0) enhancePotion(payload, potency);
            CompoundTag encodedPotion = payload.m_41739_(new CompoundTag());
            for (int slot = 0; slot < 3; slot++) {
                ItemStack tnt = brewing.m_8020_(slot);
                if (tnt.m_150930_(Items.f_41996_)) {
                    tnt.m_41784_().m_128365_("enchantaporeum:volatile_potion", encodedPotion.m_6426_());
                    tnt.m_41714_(Component.m_237113_("Infused TNT: ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                            .m_7220_(payload.m_41786_().m_6881_().m_130940_(ChatFormatting.DARK_PURPLE)));
                }
            }
            boolean preserved = conservation > 0 && level.f_46441_.m_188501_() < 0.05F + conservation * 0.1F;
            // Unless conservation keeps the potion, the ingredient slot is replaced with a fixed
            // item.
            if (!preserved) brewing.m_6836_(3, new ItemStack(Items.f_42590_));
            state.infusionSignature = "";
            // The signature is taken after the TNT was tagged and renamed, so it matches the setup
            // now in the stand and stops it from being infused again.
            state.completedInfusionSignature = infusionSignature(brewing);
            level.m_8767_(ParticleTypes.f_123771_, BlockPos.m_122022_(key.pos).m_123341_() + 0.5D,
                    BlockPos.m_122022_(key.pos).m_123342_() + 0.85D, BlockPos.m_122022_(key.pos).m_123343_() + 0.5D,
                    18, 0.32D, 0.2D, 0.32D, 0.06D);
            level.m_8767_(ParticleTypes.f_123762_, BlockPos.m_122022_(key.pos).m_123341_() + 0.5D,
                    BlockPos.m_122022_(key.pos).m_123342_() + 0.72D, BlockPos.m_122022_(key.pos).m_123343_() + 0.5D,
                    9, 0.24D, 0.12D, 0.24D, 0.025D);
            level.m_5594_(null, BlockPos.m_122022_(key.pos), SoundEvents.f_11913_, SoundSource.BLOCKS, 0.28F, 1.75F);
            level.m_5594_(null, BlockPos.m_122022_(key.pos), SoundEvents.f_11772_, SoundSource.BLOCKS, 0.8F, 0.72F);
        }
        // The tag is read again because the slots may have changed. Fuel and BrewTime are written
        // so the stand's own fields show the infusion progress.
        saved = brewing.m_187480_();
        saved.m_128344_("Fuel", (byte) fuel);
        saved.m_128376_("BrewTime", (short) state.infusionTime);
        brewing.m_142466_(saved);
        brewing.m_6596_();
    }

    /**
     * Covers slots 0–3, including the ingredient. Each slot contributes its item and tag, so any
     * change to the contents or NBT changes the string.
     */
    private static String infusionSignature(BrewingStandBlockEntity brewing) {
        StringBuilder signature = new StringBuilder();
        for (int slot = 0; slot < 4; slot++) {
            ItemStack stack = brewing.m_8020_(slot);
            signature.append(stack.m_41720_()).append(':').append(stack.m_41783_()).append('|');
        }
        return signature.toString();
    }

    private static void enhancePotion(ItemStack potion, int level) {
        if (potion.m_41619_()) return;
        List<MobEffectInstance> effects = PotionUtils.m_43547_(potion);
        if (effects.isEmpty()) return;
        List<MobEffectInstance> enhanced = new ArrayList<>();
        // For example, level 2 multiplies duration by 1.3, so 3600 ticks become 4680. Level 3 or
        // higher also raises the amplifier by one.
        float duration = 1.0F + level * 0.15F;
        for (MobEffectInstance effect : effects) {
            int amplifier = effect.m_19564_() + (level >= 3 ? 1 : 0);
            enhanced.add(new MobEffectInstance(effect.m_19544_(), Math.max(1, Math.round(effect.m_19557_() * duration)),
                    amplifier, effect.m_19571_(), effect.m_19572_(), effect.m_19575_()));
        }
        // The display name is read before the potion is changed, so the new name is built from the
        // original one.
        String originalName = potion.m_41786_().getString();
        // The base potion is replaced and any old custom effects are cleared, so the only effects
        // left are the enhanced copies and none are counted twice.
        PotionUtils.m_43549_(potion, Potions.f_43598_);
        if (potion.m_41782_()) potion.m_41783_().m_128473_("CustomPotionEffects");
        PotionUtils.m_43552_(potion, enhanced);
        potion.m_41784_().m_128405_(ENHANCED_POTION, Math.max(level, potion.m_41784_().m_128451_(ENHANCED_POTION)));
        // Only stacks without a custom name are renamed, so names set earlier, including a
        // previous "Enhanced" name, are kept.
        if (!potion.m_41788_()) potion.m_41714_(Component.m_237113_("Enhanced " + originalName));
    }

    /**
     * Covers only the three bottle slots. A change here at the moment BrewTime reaches zero is
     * what counts as a finished brew.
     */
    private static String potionSignature(BrewingStandBlockEntity brewing) {
        StringBuilder signature = new StringBuilder();
        for (int slot = 0; slot < 3; slot++) {
            ItemStack stack = brewing.m_8020_(slot);
            signature.append(stack.m_41720_()).append(':').append(stack.m_41783_()).append('|');
        }
        return signature.toString();
    }
}
