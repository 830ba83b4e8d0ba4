/*
 * Handles the ice-trident enchantments, covering both thrown tridents and melee hits. When a
 * trident joins a level, the weapon's six ice enchantment levels are copied into the trident's
 * persistent data. Hurt, impact and drop handlers then read those levels back, or read the
 * attacker's held items for melee hits. Some effects are timed and stored in three static lists
 * that every level shares: glacial prisons around a hit target, black-ice ground fields and
 * whiteout domes. Each server tick advances these effects and drops expired entries, and unloading
 * a level purges its own entries. Every list evicts its oldest entry at index 0 when full.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IceTridentEvents {
    private IceTridentEvents() {}

    /**
     * Shared prefix for every persistent-data key written here, on thrown tridents (enchantment
     * levels and trigger flags) and on hit targets (frost stacks and their expiry).
     */
    private static final String PREFIX = "enchantaporeum:ice_trident_";
    /**
     * Order must match the enchantments array in rememberTrident, because the key for
     * enchantments[i] is built from NAMES[i].
     */
    private static final String[] NAMES = {"permafrost", "glacial_pin", "black_ice", "icebreaker", "ice_fishing", "whiteout"};
    private static final String FROST_STACKS = PREFIX + "frost_stacks";
    private static final String FROST_EXPIRES = PREFIX + "frost_expires";
    private static final String WHITEOUT_TRIGGERED = PREFIX + "whiteout_triggered";
    private static final String BLACK_ICE_TRIGGERED = PREFIX + "black_ice_triggered";
    /**
     * Plain ArrayLists mutated from event handlers and the server tick. Insertion order makes
     * index 0 the oldest entry, which the caps rely on when evicting.
     */
    private static final List<GlacialPrison> GLACIAL_PRISONS = new ArrayList<>();
    private static final List<BlackIceField> BLACK_ICE_FIELDS = new ArrayList<>();
    private static final List<WhiteoutField> WHITEOUTS = new ArrayList<>();

    @SubscribeEvent
    public static void rememberTrident(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)
                || !(trident.m_19749_() instanceof LivingEntity owner)) return;

        // An empty stack means no source weapon was found, so the trident gets no keys and every
        // later lookup reads 0.
        ItemStack weapon = ProjectileSourceData.weapon(
                trident, owner, ProjectileSourceData.Family.TRIDENT);
        if (weapon.m_41619_()) return;

        // Copy the weapon's ice enchantment levels onto the thrown trident
        Enchantment[] enchantments = {
                ModEnchantments.PERMAFROST.get(), ModEnchantments.GLACIAL_PIN.get(),
                ModEnchantments.BLACK_ICE.get(), ModEnchantments.ICEBREAKER.get(),
                ModEnchantments.ICE_FISHING.get(), ModEnchantments.WHITEOUT.get()
        };
        for (int i = 0; i < enchantments.length; i++) {
            int value = EnchantmentLevels.getItemEnchantmentLevel(enchantments[i], weapon);
            // Only positive levels are written. Missing keys read back as 0 through getInt's
            // default, which levelFromAttack treats as "not enchanted".
            if (value > 0) trident.getPersistentData().m_128405_(PREFIX + NAMES[i], value);
        }
    }

    /**
     * LOWEST priority runs this after other hurt listeners, so the Icebreaker bonus is added on
     * top of an amount they may already have changed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void frostCombat(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        LivingEntity target = event.getEntity();
        // Captured before Permafrost or a new prison can raise m_146888_, so Icebreaker only
        // rewards targets that were already frozen before this hit.
        boolean wasFrozen = target.m_146888_() > 0;
        net.minecraft.world.entity.Entity direct = event.getSource().m_7640_();

        int glacialPin = levelFromAttack(direct, attacker, ModEnchantments.GLACIAL_PIN.get(), "glacial_pin");
        // Glacial Pin needs the trident itself as the direct source, so melee hits never build a
        // prison even when the held weapon has the enchantment. tryActivate is only reached when
        // the earlier checks pass, so no cooldown is spent otherwise.
        if (glacialPin > 0 && direct instanceof ThrownTrident trident
                && TridentEffectCooldowns.tryActivate(trident, attacker, level,
                80, "Glacial Pin " + glacialPin)) {
            createGlacialPrison(level, target, glacialPin);
        }

        int permafrost = levelFromAttack(direct, attacker, ModEnchantments.PERMAFROST.get(), "permafrost");
        if (permafrost > 0) {
            CompoundTag data = target.getPersistentData();
            long now = level.m_46467_();
            // Stacks reset once the previous stack window has expired
            int stacks = now <= data.m_128454_(FROST_EXPIRES) ? data.m_128451_(FROST_STACKS) + 1 : 1;
            // With Permafrost 3, 2 stacks are needed: hit one stores 1, and a second hit within
            // 100 ticks reaches 2 and triggers. At level 4 or above, required is 1 or less, so
            // every hit triggers.
            int required = 5 - permafrost;
            // The window is refreshed on every hit, including a triggering one. A hit after a
            // trigger within the window starts again from 1, because the stack key has been
            // removed and reads as 0.
            data.m_128356_(FROST_EXPIRES, now + 100L);
            if (stacks >= required) {
                data.m_128473_(FROST_STACKS);
                // Max keeps a larger existing m_146888_ value instead of shortening it. At level 3
                // the new value is m_146891_ + 105, and the effect below lasts 75 ticks at
                // amplifier 2.
                target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 30 + permafrost * 25));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30 + permafrost * 15, permafrost - 1));
                level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 22 + permafrost * 8, 0.45, 0.55, 0.45, 0.06);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.65F, 1.65F);
            } else {
                data.m_128405_(FROST_STACKS, stacks);
                level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 3 + stacks * 2, 0.22, 0.30, 0.22, 0.025);
            }
        }

        int icebreaker = levelFromAttack(direct, attacker, ModEnchantments.ICEBREAKER.get(), "icebreaker");
        if (icebreaker > 0 && wasFrozen) {
            // Example: Icebreaker 2 adds 2 + 3 = 5 damage to whatever amount earlier listeners
            // left.
            event.setAmount(event.getAmount() + 2.0F + icebreaker * 1.5F);
            // The frozen value is consumed: integer division leaves a third, so 100 becomes 33.
            target.m_146917_(Math.max(0, target.m_146888_() / 3));
            level.m_8767_(ParticleTypes.f_123754_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 18 + icebreaker * 7, 0.5, 0.55, 0.5, 0.16);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.9F, 0.75F);
        }
    }

    @SubscribeEvent
    public static void iceImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)) return;

        int blackIce = EnchantmentEnablement.rank(trident.getPersistentData(),
                PREFIX + "black_ice", "black_ice");
        // Black Ice fires only on block hits and at most once per trident entity. The flag is set
        // only after the cooldown is granted, so a hit refused by the cooldown can still trigger
        // on a later impact.
        if (blackIce > 0 && event.getRayTraceResult() instanceof BlockHitResult
                && !trident.getPersistentData().m_128471_(BLACK_ICE_TRIGGERED)
                && trident.m_19749_() instanceof LivingEntity owner
                && TridentEffectCooldowns.tryActivate(trident, owner, level,
                100, "Black Ice " + blackIce)) {
            trident.getPersistentData().m_128379_(BLACK_ICE_TRIGGERED, true);
            createBlackIceField(level, event.getRayTraceResult().m_82450_(), trident.m_19749_(), blackIce);
        }

        // Whiteout only checks that the rank is nonzero, and it fires on any hit type, block or
        // entity. Its cooldown label and its effects are the same at every rank.
        if (EnchantmentEnablement.rank(trident.getPersistentData(),
                PREFIX + "whiteout", "whiteout") == 0
                || trident.getPersistentData().m_128471_(WHITEOUT_TRIGGERED)) return;
        if (!(trident.m_19749_() instanceof LivingEntity owner)) return;
        if (!TridentEffectCooldowns.tryActivate(trident, owner, level, 160, "Whiteout I")) return;
        trident.getPersistentData().m_128379_(WHITEOUT_TRIGGERED, true);
        Vec3 center = event.getRayTraceResult().m_82450_();
        while (WHITEOUTS.size() >= 4) WHITEOUTS.remove(0);
        long now = level.m_46467_();
        WHITEOUTS.add(new WhiteoutField(level, center, trident.m_19749_(), now, now + 100L));
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_, center.f_82481_, 75, 1.2, 0.8, 1.2, 0.2);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.WEATHER, 0.8F, 1.7F);
    }

    @SubscribeEvent
    public static void iceFishingDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Only water animals, guardians and drowned qualify. Any other kill, and any kill without
        // a living killer, leaves the drops unchanged.
        if (!(dead instanceof WaterAnimal || dead instanceof net.minecraft.world.entity.monster.Guardian
                || dead instanceof net.minecraft.world.entity.monster.Drowned)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity killer)) return;

        int enchantmentLevel = levelFromAttack(
                event.getSource().m_7640_(), killer,
                ModEnchantments.ICE_FISHING.get(), "ice_fishing");
        if (enchantmentLevel == 0) return;

        // Example: at level 3 the chance is 0.54, and m_188503_(3) gives 0 to 2, so 1 to 3 items
        // drop.
        if (dead.m_217043_().m_188501_() < 0.18F * enchantmentLevel) {
            event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                    new ItemStack(Items.f_42201_, 1 + dead.m_217043_().m_188503_(enchantmentLevel))));
        }
        // This extra 8% roll exists only at exactly level 3 and is independent of the first roll,
        // so both drops can happen on one kill.
        if (enchantmentLevel == 3 && dead.m_217043_().m_188501_() < 0.08F) {
            event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                    new ItemStack(Items.f_42363_)));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase. Black ice fields and prisons are advanced before
        // the whiteout loop below.
        if (event.phase != TickEvent.Phase.END) return;
        tickBlackIceFields();
        tickGlacialPrisons();

        Iterator<WhiteoutField> iterator = WHITEOUTS.iterator();
        while (iterator.hasNext()) {
            WhiteoutField field = iterator.next();
            long time = field.level().m_46467_();
            // Expiry is checked against each field's own level time. A field whose level stops
            // ticking stays in the list until unload removes it.
            if (time >= field.endTime()) { iterator.remove(); continue; }
            // The same 5-block radius sizes both the particle dome and the area that is affected.
            double radius = 5.0;
            if (time % 2L == 0L) {
                double age = time - field.startTime();
                // Spiral of particles filling a flattened dome over the impact point
                for (int i = 0; i < 18; i++) {
                    // Adding 0.5 centres each of the 18 samples in its slice. Taking
                    // sqrt(fraction) spreads the samples evenly by area rather than by distance.
                    double fraction = (i + 0.5) / 18.0;
                    double horizontal = radius * Math.sqrt(fraction);
                    // Spacing by 2.399963 rad (the golden angle) keeps successive points from
                    // lining up. The age term slowly rotates the whole spiral.
                    double angle = age * 0.075 + i * 2.399963;
                    // Height follows a sphere of radius 5 squashed to 0.72. For i = 0: horizontal
                    // is about 0.83, so y is about sqrt(25 - 0.69) * 0.72, roughly 3.55.
                    double y = Math.sqrt(Math.max(0.0, radius * radius - horizontal * horizontal)) * 0.72;
                    field.level().m_8767_(i % 5 == 0
                                    ? ParticleTypes.f_123810_
                                    : ParticleTypes.f_175821_,
                            field.center().f_82479_ + Math.cos(angle) * horizontal,
                            field.center().f_82480_ + y,
                            field.center().f_82481_ + Math.sin(angle) * horizontal,
                            1, 0.0, 0.0, 0.0, 0.01);
                }
                for (int i = 0; i < 7; i++) {
                    double angle = age * (0.16 + i * 0.006) + i * 0.9;
                    double ring = 1.15 + i * 0.48;
                    // Each swirl point climbs 0.055 of a cycle per tick, wraps through the modulo
                    // and spans 0.45 to 3.65 blocks above the centre.
                    double y = 0.45 + ((age * 0.055 + i * 0.17) % 1.0) * 3.2;
                    field.level().m_8767_(i % 3 == 0
                                    ? ParticleTypes.f_123810_
                                    : ParticleTypes.f_123790_,
                            field.center().f_82479_ + Math.cos(angle) * ring,
                            field.center().f_82480_ + y,
                            field.center().f_82481_ + Math.sin(angle) * ring,
                            2, 0.12, 0.18, 0.12, 0.025);
                }
            }
            // The area effect pulses every 5 ticks, so a 100-tick dome applies it about 20 times.
            if (time % 5L != 0L) continue;
            for (LivingEntity target : field.level().m_6443_(
                    LivingEntity.class, new AABB(field.center(), field.center()).m_82377_(radius, 3.0, radius),
                    LivingEntity::m_6084_)) {
                if (target == field.owner()) continue;
                // Each pulse adds 14 but is capped at m_146891_ + 120. A target already above that
                // cap is lowered to it.
                target.m_146917_(Math.min(target.m_146891_() + 120, target.m_146888_() + 14));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 1, false, false));
                field.level().m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20188_(),
                        target.m_20189_(), 5, 0.25, 0.35, 0.25, 0.035);
            }
        }
    }

    @SubscribeEvent
    public static void iglooTreasure(LootTableLoadEvent event) {
        // Only the igloo chest table gets the extra pool.
        if (!event.getName().toString().equals("minecraft:chests/igloo_chest")) return;
        CompoundTag tag = new CompoundTag();
        CompoundTag enchantment = new CompoundTag();
        enchantment.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.WHITEOUT.get()).toString());
        enchantment.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(enchantment);
        tag.m_128365_("StoredEnchantments", list);
        // One roll at a 1.5% chance yields a single item whose StoredEnchantments list holds
        // Whiteout at level 1.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_whiteout")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.015F))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(tag)))
                .m_79082_());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Entries belonging to the unloading level are dropped and their display entities
        // discarded. Whiteout fields own no displays, so they are just removed.
        BLACK_ICE_FIELDS.removeIf(field -> {
            if (field.level != event.getLevel()) return false;
            discardDisplays(field.groundIce);
            return true;
        });
        WHITEOUTS.removeIf(field -> field.level() == event.getLevel());
        GLACIAL_PRISONS.removeIf(prison -> {
            if (prison.level != event.getLevel()) return false;
            discardDisplays(prison.displays);
            return true;
        });
    }

    private static void createGlacialPrison(ServerLevel level, LivingEntity target, int level_) {
        // A target holds at most one prison: a new pin replaces the old one and discards its
        // displays first.
        for (Iterator<GlacialPrison> iterator = GLACIAL_PRISONS.iterator();
             iterator.hasNext(); ) {
            GlacialPrison existing = iterator.next();
            if (existing.target != target) continue;
            discardDisplays(existing.displays);
            iterator.remove();
        }
        // Example: a target 0.6 wide and 1.8 tall gives a shell of 1.15 by 2.15, while tiny mobs
        // keep the 1.05 by 2.05 minimum.
        float width = (float) Math.max(1.05, target.m_20205_() + 0.55);
        float height = (float) Math.max(2.05, target.m_20206_() + 0.35);
        List<Display.BlockDisplay> displays = new ArrayList<>();

        Display.BlockDisplay shell = createIceDisplay(level, Blocks.f_50126_, width, height, width);
        // A failed display is skipped. positionPrison then treats whatever sits at index 0 as the
        // shell and the rest as shards.
        if (shell != null) displays.add(shell);

        for (int i = 0; i < 8; i++) {
            float shardWidth = 0.13F + level.f_46441_.m_188501_() * 0.14F;
            float shardHeight = 0.72F + level.f_46441_.m_188501_() * 0.85F;
            Display.BlockDisplay shard = createIceDisplay(
                    level, Blocks.f_50126_, shardWidth, shardHeight, shardWidth);
            if (shard != null) displays.add(shard);
        }
        long now = level.m_46467_();
        // Evicts until fewer than 24 remain, so the list never exceeds 24 after the add.
        while (GLACIAL_PRISONS.size() >= 24) {
            GlacialPrison oldest = GLACIAL_PRISONS.remove(0);
            discardDisplays(oldest.displays);
        }
        // Example: Glacial Pin 2 lasts 40 + 40 = 80 ticks. The displays are marked to expire 5
        // ticks after that as a fallback if the tick loop never removes them.
        long endTime = now + 40L + level_ * 20L;
        displays.forEach(display -> TemporaryVisualEntityManager.mark(display, endTime + 5L));
        GlacialPrison prison = new GlacialPrison(
                level, target, level_, now, endTime, displays);
        GLACIAL_PRISONS.add(prison);
        // Places the displays at once at rise 0, with the shell sunk below the target, before the
        // first tick animates them.
        positionPrison(prison, 0.0);

        target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 80));
        level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 0.25,
                target.m_20189_(), 30 + level_ * 10, 0.5, 0.15, 0.5, 0.08);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_,
                SoundSource.PLAYERS, 0.9F, 0.65F);
    }

    private static void tickGlacialPrisons() {
        for (Iterator<GlacialPrison> iterator = GLACIAL_PRISONS.iterator();
             iterator.hasNext(); ) {
            GlacialPrison prison = iterator.next();
            long now = prison.level.m_46467_();
            // A prison ends when its target dies, is removed or reaches the end time, whichever
            // comes first.
            if (!prison.target.m_6084_() || prison.target.m_213877_() || now >= prison.endTime) {
                // Shatter effect only when the prisoner is still around
                if (prison.target.m_6084_() && !prison.target.m_213877_()) {
                    prison.level.m_8767_(ParticleTypes.f_123754_,
                            prison.target.m_20185_(), prison.target.m_20186_() + prison.target.m_20206_() * 0.55,
                            prison.target.m_20189_(), 30 + prison.enchantmentLevel * 10,
                            0.65, 0.80, 0.65, 0.18);
                    prison.level.m_5594_(null, prison.target.m_20183_(),
                            SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 0.72F);
                }
                discardDisplays(prison.displays);
                iterator.remove();
                continue;
            }
            // Ease-out cubic rise over the first ten ticks
            double rise = Mth.m_14008_((now - prison.startTime) / 10.0, 0.0, 1.0);
            // Example: 5 ticks in, the raw value is 0.5 and eases to 1 - 0.125 = 0.875. From tick
            // 10 onward it stays at 1.
            rise = 1.0 - Math.pow(1.0 - rise, 3.0);
            positionPrison(prison, rise);
            // Pins the target every tick by zeroing velocity and resetting f_19789_. The short
            // 4-tick effect at amplifier 9 is renewed each tick, so it lapses soon after release.
            prison.target.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            prison.target.f_19789_ = 0.0F;
            prison.target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 9, false, false));
            prison.target.m_146917_(Math.max(prison.target.m_146888_(),
                    prison.target.m_146891_() + 20));
            if (now % 5L == 0L) {
                prison.level.m_8767_(ParticleTypes.f_175821_,
                        prison.target.m_20185_(), prison.target.m_20186_() + prison.target.m_20206_() * rise,
                        prison.target.m_20189_(), 7, 0.42, 0.25, 0.42, 0.025);
            }
        }
    }

    private static void positionPrison(GlacialPrison prison, double rise) {
        LivingEntity target = prison.target;
        // The shell centre moves from 0.65 heights below the target's feet at rise 0 to 0.55
        // heights above them at rise 1.
        double centerY = target.m_20186_() - target.m_20206_() * 0.65
                + target.m_20206_() * 1.2 * rise;
        if (!prison.displays.isEmpty()) {
            prison.displays.get(0).m_6034_(target.m_20185_(), centerY, target.m_20189_());
        }
        int shardCount = prison.displays.size() - 1;
        for (int i = 0; i < shardCount; i++) {
            // Shards are spread evenly round a circle, 45 degrees apart for 8 shards, offset by
            // 0.35 rad. Math.max guards the division when there are no shards.
            double angle = 6.2831855F * i / Math.max(1, shardCount) + 0.35;
            double radius = Math.max(0.92, target.m_20205_() * 0.92);
            // Shards start 0.42 below the feet and rise to heights staggered by i % 4, ending 0 to
            // 1.08 above the feet.
            double shardY = target.m_20186_() - 0.42 + rise * (0.42 + (i % 4) * 0.36);
            Display.BlockDisplay shard = prison.displays.get(i + 1);
            shard.m_6034_(target.m_20185_() + Math.cos(angle) * radius, shardY,
                    target.m_20189_() + Math.sin(angle) * radius);
            // Yaw is set to the negative of the placement angle so each shard turns with its
            // position on the ring.
            shard.m_146922_((float) Math.toDegrees(-angle));
        }
    }

    /**
     * Shorthand for an unrotated, fully lit display.
     */
    private static Display.BlockDisplay createIceDisplay(
            ServerLevel level, net.minecraft.world.level.block.Block block,
            float width, float height, float depth) {
        return createIceDisplay(level, block, width, height, depth,
                0.0F, 0.0F, 0.0F, 1.0F, true);
    }

    private static Display.BlockDisplay createIceDisplay(
            ServerLevel level, net.minecraft.world.level.block.Block block,
            float width, float height, float depth, boolean forceBright) {
        return createIceDisplay(level, block, width, height, depth,
                0.0F, 0.0F, 0.0F, 1.0F, forceBright);
    }

    /**
     * Builds a block display from an NBT tag and adds it to the level. Returns null if the entity
     * cannot be created, and every caller skips a null.
     */
    private static Display.BlockDisplay createIceDisplay(
            ServerLevel level, net.minecraft.world.level.block.Block block,
            float width, float height, float depth, float rotationX,
            float rotationY, float rotationZ, float rotationW, boolean forceBright) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) return null;
        CompoundTag tag = new CompoundTag();
        CompoundTag state = NbtUtils.m_129202_(block.m_49966_());
        tag.m_128365_("block_state", state);
        CompoundTag transformation = new CompoundTag();
        // Translating by minus half of each dimension centres the scaled unit block on the entity
        // position, so callers can position displays by their centre.
        transformation.m_128365_("translation", floats(-width * 0.5F, -height * 0.5F, -depth * 0.5F));
        transformation.m_128365_("scale", floats(width, height, depth));
        transformation.m_128365_("left_rotation",
                floats(rotationX, rotationY, rotationZ, rotationW));
        transformation.m_128365_("right_rotation",
                floats(0.0F, 0.0F, 0.0F, 1.0F));
        tag.m_128365_("transformation", transformation);
        if (forceBright) {
            CompoundTag brightness = new CompoundTag();
            // Fixed light (block 12, sky 15) keeps prison ice lit regardless of its surroundings.
            // Black-ice ground passes false and takes the world's light instead.
            brightness.m_128405_("block", 12);
            brightness.m_128405_("sky", 15);
            tag.m_128365_("brightness", brightness);
        }
        tag.m_128350_("shadow_radius", 0.0F);
        tag.m_128350_("shadow_strength", 0.0F);
        // The tag is applied before the entity is added to the level, so it spawns already
        // configured.
        display.m_20258_(tag);
        display.m_20331_(true);
        display.m_20242_(true);
        level.m_7967_(display);
        return display;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) list.add(net.minecraft.nbt.FloatTag.m_128566_(value));
        return list;
    }

    private static void discardDisplays(List<Display.BlockDisplay> displays) {
        for (Display.BlockDisplay display : displays) {
            // Displays that are already removed are skipped, so discarding the same list twice
            // does nothing the second time.
            if (!display.m_213877_()) display.m_146870_();
        }
    }

    private static void createBlackIceField(ServerLevel level, net.minecraft.world.phys.Vec3 center, net.minecraft.world.entity.Entity owner, int enchantmentLevel) {
        // Example: level 1 gives a 3.5-block radius lasting 70 ticks, and level 2 gives 4.25
        // blocks for 90 ticks. tickBlackIceFields recomputes the same radius formula, so the two
        // must change together.
        double radius = 2.75 + enchantmentLevel * 0.75;
        long duration = 50L + enchantmentLevel * 20L;
        // The cap is four fields, and the oldest field's ground ice is discarded when it is
        // evicted.
        while (BLACK_ICE_FIELDS.size() >= 4) {
            BlackIceField oldest = BLACK_ICE_FIELDS.remove(0);
            discardDisplays(oldest.groundIce);
        }
        List<Display.BlockDisplay> groundIce = createBlackIceGround(level, center, radius);
        long endTime = level.m_46467_() + duration;
        groundIce.forEach(display ->
                TemporaryVisualEntityManager.mark(display, endTime + 5L));
        BLACK_ICE_FIELDS.add(new BlackIceField(
                level, center, owner, enchantmentLevel, endTime, groundIce));

        // The initial burst hits living entities within the radius horizontally and 2 blocks
        // vertically, excluding the thrower.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius, 2.0, radius),
                entity -> entity.m_6084_() && entity != owner);
        for (LivingEntity target : targets) {
            // Example: level 1 adds 45 to m_146888_, capped at m_146891_ + 100, and applies the
            // effect at amplifier 0 for 26 ticks.
            target.m_146917_(Math.min(target.m_146891_() + 100, target.m_146888_() + 25 + enchantmentLevel * 20));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 18 + enchantmentLevel * 8, enchantmentLevel - 1, false, true));
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 14 + enchantmentLevel * 6, 0.35, 0.5, 0.35, 0.08);
        }
        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_, 38 + enchantmentLevel * 16, radius * 0.55, 0.16, radius * 0.55, 0.035);
        level.m_8767_(ParticleTypes.f_123754_, center.f_82479_, center.f_82480_ + 0.10, center.f_82481_, 18 + enchantmentLevel * 7, radius * 0.45, 0.08, radius * 0.45, 0.08);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.9F, 0.72F);
    }

    /**
     * Lays one thin ice display per block column inside the circle, resting on the ground near the
     * impact height. Columns with no suitable surface get nothing.
     */
    private static List<Display.BlockDisplay> createBlackIceGround(ServerLevel level, net.minecraft.world.phys.Vec3 center, double radius) {
        List<Display.BlockDisplay> displays = new ArrayList<>();
        int baseX = Mth.m_14107_(center.f_82479_);
        int baseY = Mth.m_14107_(center.f_82480_);
        int baseZ = Mth.m_14107_(center.f_82481_);
        // Example: a radius of 3.5 gives edge 4, and columns are kept where offsetX squared plus
        // offsetZ squared is at most 12.25.
        int edge = Mth.m_14165_(radius);
        for (int offsetX = -edge; offsetX <= edge; offsetX++) {
            for (int offsetZ = -edge; offsetZ <= edge; offsetZ++) {
                if (offsetX * offsetX + offsetZ * offsetZ > radius * radius) continue;
                // Find the topmost sturdy block with free space above it
                BlockPos surface = null;
                // Scans seven heights, from two above to four below the floored impact Y. A
                // candidate needs a sturdy top face and an empty collision shape in the block
                // above it.
                for (int y = baseY + 2; y >= baseY - 4; y--) {
                    BlockPos candidate = new BlockPos(
                            baseX + offsetX, y, baseZ + offsetZ);
                    if (!level.m_8055_(candidate).m_60783_(
                            level, candidate, Direction.UP)
                            || !level.m_8055_(candidate.m_7494_())
                            .m_60812_(level, candidate.m_7494_())
                            .m_83281_()) continue;
                    surface = candidate;
                    break;
                }
                if (surface == null) continue;
                Display.BlockDisplay ice = createIceDisplay(
                        level, Blocks.f_50126_, 1.002F, 0.032F, 1.002F, false);
                if (ice == null) continue;
                // The centre sits 1.035 above the block's base, so the sheet floats about 0.02
                // above the top face.
                ice.m_6034_(surface.m_123341_() + 0.5, surface.m_123342_() + 1.035,
                        surface.m_123343_() + 0.5);
                displays.add(ice);
            }
        }
        return displays;
    }

    private static void tickBlackIceFields() {
        for (Iterator<BlackIceField> iterator = BLACK_ICE_FIELDS.iterator();
             iterator.hasNext(); ) {
            BlackIceField field = iterator.next();
            long now = field.level.m_46467_();
            if (now >= field.endTime) {
                discardDisplays(field.groundIce);
                iterator.remove();
                continue;
            }
            double radius = 2.75 + field.enchantmentLevel * 0.75;
            if (now % 4L == 0L) {
                field.level.m_8767_(ParticleTypes.f_175821_,
                        field.center.f_82479_, field.center.f_82480_ + 0.08, field.center.f_82481_,
                        9 + field.enchantmentLevel * 3,
                        radius * 0.55, 0.035, radius * 0.55, 0.008);
            }
            // The query is shorter vertically (1.5) than the initial burst, and the thrower is
            // never pushed.
            List<LivingEntity> targets = field.level.m_6443_(
                    LivingEntity.class,
                    new AABB(field.center, field.center).m_82377_(radius, 1.5, radius),
                    entity -> entity.m_6084_() && entity != field.owner);
            for (LivingEntity target : targets) {
                net.minecraft.world.phys.Vec3 velocity = target.m_20184_();
                net.minecraft.world.phys.Vec3 horizontal = new net.minecraft.world.phys.Vec3(
                        velocity.f_82479_, 0.0, velocity.f_82481_);
                // A squared horizontal speed under 0.006 (about 0.077 blocks per tick) counts as
                // standing still.
                if (horizontal.m_82556_() < 0.006) {
                    // Nearly still: push along the facing direction, or a random one
                    net.minecraft.world.phys.Vec3 facing = target.m_20154_().m_82542_(1.0, 0.0, 1.0);
                    horizontal = facing.m_82556_() > 0.001
                            ? facing : net.minecraft.world.phys.Vec3.f_82478_;
                    if (horizontal.m_82556_() < 0.001) {
                        double slipAngle = target.m_217043_().m_188500_()
                                * 6.2831855F;
                        horizontal = new net.minecraft.world.phys.Vec3(
                                Math.cos(slipAngle), 0.0, Math.sin(slipAngle));
                    }
                    // Example: at level 2, a still target is nudged by 0.105 each tick.
                    horizontal = horizontal.m_82541_().m_82490_(
                            0.055 + field.enchantmentLevel * 0.025);
                } else {
                    // Moving: slightly turn and speed up the current motion
                    double wobble = (target.m_217043_().m_188500_() - 0.5)
                            * 0.055;
                    double cosine = Math.cos(wobble);
                    double sine = Math.sin(wobble);
                    horizontal = new net.minecraft.world.phys.Vec3(
                            horizontal.f_82479_ * cosine - horizontal.f_82481_ * sine,
                            0.0,
                            horizontal.f_82479_ * sine + horizontal.f_82481_ * cosine)
                            .m_82490_(1.035 + field.enchantmentLevel * 0.012);
                }
                // Speed is clamped to 0.70 + 0.18 per level, so 0.88 at level 1. Vertical velocity
                // is kept as is.
                double maximum = 0.70 + field.enchantmentLevel * 0.18;
                if (horizontal.m_82553_() > maximum) {
                    horizontal = horizontal.m_82541_().m_82490_(maximum);
                }
                target.m_20334_(horizontal.f_82479_, velocity.f_82480_, horizontal.f_82481_);
                // Adds 1 + level per tick while on the ice, capped at m_146891_ + 100.
                target.m_146917_(Math.min(target.m_146891_() + 100, target.m_146888_() + 1 + field.enchantmentLevel));
            }
        }
    }

    /**
     * Returns the level for this hit. A disabled enchantment gives 0, a trident gives its stored
     * level, and a direct melee attacker gives the higher of its two held items. Any other
     * projectile gives 0.
     */
    private static int levelFromAttack(net.minecraft.world.entity.Entity direct,
                                       LivingEntity attacker, Enchantment enchantment, String name) {
        if (!Config.isEnabled(enchantment)) return 0;
        if (direct instanceof ThrownTrident trident) return trident.getPersistentData().m_128451_(PREFIX + name);
        return direct == attacker ? heldLevel(attacker, enchantment) : 0;
    }

    private static int heldLevel(LivingEntity entity, Enchantment enchantment) {
        return Math.max(EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21205_()),
                EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21206_()));
    }

    private static ItemStack heldTrident(LivingEntity entity) {
        if (WeaponCompatibility.isTrident(entity.m_21205_())) return entity.m_21205_();
        if (WeaponCompatibility.isTrident(entity.m_21206_())) return entity.m_21206_();
        return ItemStack.f_41583_;
    }

    /**
     * One active black-ice area. It stores the enchantment level so each tick can rebuild the
     * radius, and it owns the ground displays discarded on expiry, eviction or unload.
     */
    private record BlackIceField(ServerLevel level, net.minecraft.world.phys.Vec3 center,
                                 net.minecraft.world.entity.Entity owner, int enchantmentLevel,
                                 long endTime, List<Display.BlockDisplay> groundIce) {
    }

    /**
     * One pinned target. Index 0 of displays is expected to be the shell and the rest shards.
     * startTime drives the rise animation, and endTime ends the prison.
     */
    private static final class GlacialPrison {
        private final ServerLevel level;
        private final LivingEntity target;
        private final int enchantmentLevel;
        private final long startTime;
        private final long endTime;
        private final List<Display.BlockDisplay> displays;

        private GlacialPrison(ServerLevel level, LivingEntity target,
                              int enchantmentLevel, long startTime, long endTime,
                              List<Display.BlockDisplay> displays) {
            this.level = level;
            this.target = target;
            this.enchantmentLevel = enchantmentLevel;
            this.startTime = startTime;
            this.endTime = endTime;
            this.displays = displays;
        }
    }

    /**
     * One whiteout dome. It owns no entities; the owner is excluded from its pulses, and it lasts
     * from startTime until endTime.
     */
    private record WhiteoutField(ServerLevel level, net.minecraft.world.phys.Vec3 center,
                                 net.minecraft.world.entity.Entity owner,
                                 long startTime, long endTime) {
    }
}
