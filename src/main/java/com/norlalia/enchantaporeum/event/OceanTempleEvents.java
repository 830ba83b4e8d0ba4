/*
 * Adds eight trident and weapon enchantments with an ocean theme, plus their loot sources, as
 * static Forge event handlers. When a trident joins a level it snapshots its weapon's enchantment
 * levels into its persistent data, and later handlers read only that snapshot. Impacts queue timed
 * effects into three static lists (beams, hunting pufferfish, reef fields), which the server tick
 * handler advances and prunes, and the level unload handler clears. Drop, fishing, archaeology and
 * anvil handlers add enchanted books or extra items, or block some anvil merges. Per-owner caps
 * keep each list bounded, and the oldest entry is dropped first.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OceanTempleEvents {
    private OceanTempleEvents() {}

    /**
     * Shared prefix for the persistent-data keys that rememberTrident writes and that impact and
     * levelFromAttack read back.
     */
    private static final String PREFIX = "enchantaporeum:ocean_";
    /**
     * Boolean key that marks pufferfish spawned by Puffer Spine, so the drop, experience and
     * bucket handlers can tell them apart from natural ones.
     */
    private static final String PUFFER_TAG = PREFIX + "temporary_puffer";
    /**
     * Order must match the enchantments array in rememberTrident index for index, because NAMES[i]
     * becomes the storage key for enchantments[i].
     */
    private static final String[] NAMES = {
            "monumental", "beamlock", "elder_mark", "spongebound",
            "puffer_spine", "reefbound", "call_of_the_nautilus", "guardian_slayer"
    };
    /**
     * Pending beams, each firing once its fireAt value is reached; entries are appended, so the
     * front of the list holds each owner's oldest beam.
     */
    private static final List<BeamLock> BEAMS = new ArrayList<>();
    /**
     * Live summoned pufferfish with their chase state; an entry is removed when its fish dies,
     * expires or loses its target or owner.
     */
    private static final List<HuntingPuffer> PUFFERS = new ArrayList<>();
    /**
     * Active reef fields; they stay until endTime, or until the owner stops passing the m_6084_
     * check or leaves the field's level.
     */
    private static final List<ReefField> REEFS = new ArrayList<>();

    /**
     * Cap on pending beams per owner; trimBeams drops the oldest before a new one is added, so one
     * owner never holds more than 4.
     */
    private static final int MAX_BEAMS_PER_OWNER = 4;
    private static final int MAX_PUFFERS_PER_OWNER = 9;
    private static final int MAX_REEFS_PER_OWNER = 3;

    /**
     * Runs when an entity joins a level and returns early when the level's f_46443_ flag is set,
     * or when the entity is not a ThrownTrident with a LivingEntity as m_19749_.
     */
    @SubscribeEvent
    public static void rememberTrident(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)
                || !(trident.m_19749_() instanceof LivingEntity owner)) return;
        // Looks up the stack the trident came from, so enchantment levels come from the weapon
        // rather than from the projectile entity.
        ItemStack source = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        Enchantment[] enchantments = {
                ModEnchantments.MONUMENTAL.get(), ModEnchantments.BEAMLOCK.get(), ModEnchantments.ELDER_MARK.get(),
                ModEnchantments.SPONGEBOUND.get(), ModEnchantments.PUFFER_SPINE.get(), ModEnchantments.REEFBOUND.get(),
                ModEnchantments.CALL_OF_THE_NAUTILUS.get(), ModEnchantments.GUARDIAN_SLAYER.get()
        };
        // Writes only levels above zero, so a missing key means the trident lacked that
        // enchantment when thrown.
        for (int i = 0; i < enchantments.length; i++) {
            int level = EnchantmentLevels.getItemEnchantmentLevel(enchantments[i], source);
            if (level > 0) trident.getPersistentData().m_128405_(PREFIX + NAMES[i], level);
        }
    }

    /**
     * Resolves each trident hit once: an entity hit can trigger Elder Mark, Beamlock and Puffer
     * Spine, each on its own, while a block hit can only start a Reefbound field.
     */
    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)) return;
        // Impact position, used as the puffer spawn centre and the reef field centre.
        Vec3 at = event.getRayTraceResult().m_82450_();
        // Tridents whose m_19749_ is not a LivingEntity do nothing, since every effect below is
        // tied to an owner.
        LivingEntity owner = trident.m_19749_() instanceof LivingEntity living ? living : null;
        if (owner == null) return;
        if (event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity target) {
            // Elder Mark has no cooldown gate, so it fires on every entity hit: two
            // MobEffectInstances, 160 ticks at amplifier 2 and 120 ticks at amplifier 1.
            int elder = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "elder_mark", "elder_mark");
            if (elder > 0) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 160, 2, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, true));
                level.m_8767_(ParticleTypes.f_123807_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 1, 0, 0, 0, 0);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11880_, SoundSource.HOSTILE, .65f, 1.15f);
            }
            int beamlock = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "beamlock", "beamlock");
            // Beamlock needs EnchantmentEnablement.rank above zero and
            // TridentEffectCooldowns.tryActivate to accept a cooldown argument of 60 under a label
            // that includes the rank.
            if (beamlock > 0 && TridentEffectCooldowns.tryActivate(trident, owner, level, 60, "Beamlock " + beamlock)) {
                // A target holds at most one pending beam, whoever owns it; a new hit replaces any
                // earlier beam on the same entity before the owner cap is applied.
                BEAMS.removeIf(beam -> beam.target() == target);
                trimBeams(owner);
                // The beam fires when the level's m_46467_ value reaches the impact value plus 35;
                // tickBeams draws it until then.
                BEAMS.add(new BeamLock(level, owner, target, level.m_46467_() + 35L));
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12001_, SoundSource.HOSTILE, .9f, .85f);
            }
            int puffer = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "puffer_spine", "puffer_spine");
            // Puffer Spine uses a cooldown argument of 120, and its rank is both the number of
            // fish spawned and their strength.
            if (puffer > 0 && TridentEffectCooldowns.tryActivate(trident, owner, level, 120, "Puffer Spine " + puffer)) {
                // Effect length grows with rank: 40 + puffer * 20 ticks, so rank 3 gives 100
                // ticks.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 40 + puffer * 20, 0, false, true));
                spawnPuffers(level, at, owner, target, puffer);
            }
        } else if (event.getRayTraceResult() instanceof BlockHitResult) {
            int reef = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "reefbound", "reefbound");
            // Reefbound uses a cooldown argument of 100 and only triggers on block hits.
            if (reef > 0 && TridentEffectCooldowns.tryActivate(trident, owner, level, 100, "Reefbound " + reef)) {
                trimReefs(owner);
                // Duration grows with rank: 80 + reef * 40, so rank 2 ends 160 after the current
                // m_46467_ value.
                REEFS.add(new ReefField(level, at, owner, reef, level.m_46467_() + 80L + reef * 40L));
            }
        }
    }

    /**
     * LOWEST priority means the multiplier scales the amount left after listeners at higher
     * priority have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void guardianDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Guardian) || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        int slayer = levelFromAttack(event.getSource().m_7640_(), attacker, ModEnchantments.GUARDIAN_SLAYER.get(), "guardian_slayer");
        // Damage scales by 1 + 0.25 per level, so at level 3 an 8-point hit becomes 8 * 1.75 = 14.
        if (slayer > 0) event.setAmount(event.getAmount() * (1f + slayer * .25f));
    }

    /**
     * Each death gets at most one of the branches below, chosen by the dead entity's type;
     * enchantment levels come from levelFromAttack, so tridents use their stored snapshot.
     */
    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Summoned pufferfish lose all drops and stop here, so none of the extra-loot rules below
        // can apply to them.
        if (dead.getPersistentData().m_128471_(PUFFER_TAG)) {
            event.getDrops().clear();
            return;
        }
        // Deaths without a LivingEntity behind the damage source add nothing, not even the elder
        // guardian books.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        Entity direct = event.getSource().m_7640_();
        if (dead instanceof Drowned) {
            int nautilus = levelFromAttack(direct, attacker, ModEnchantments.CALL_OF_THE_NAUTILUS.get(), "call_of_the_nautilus");
            // Chance is 0.12 per level against a float roll from the attacker's m_217043_, so
            // level 3 gives 0.36.
            if (nautilus > 0 && attacker.m_217043_().m_188501_() < .12f * nautilus) event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), new ItemStack(Items.f_42715_)));
        }
        if (dead instanceof Guardian) {
            int spongebound = levelFromAttack(direct, attacker, ModEnchantments.SPONGEBOUND.get(), "spongebound");
            // Fixed 0.005 chance whatever the level; the monument scan is the last operand, so its
            // 75 structure lookups run only after the roll passes.
            if (spongebound > 0 && dead.m_9236_() instanceof ServerLevel server && attacker.m_217043_().m_188501_() < .005f && isNearOceanMonument(server, dead.m_20183_())) event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), new ItemStack(Items.f_41903_)));
            int slayer = levelFromAttack(direct, attacker, ModEnchantments.GUARDIAN_SLAYER.get(), "guardian_slayer");
            if (slayer > 0) {
                if (dead.m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123775_, dead.m_20185_(), dead.m_20188_(), dead.m_20189_(), 8 + slayer * 4, .35, .35, .35, .08);
                    server.m_5594_(null, dead.m_20183_(), SoundEvents.f_12005_, SoundSource.HOSTILE, .6f, 1.35f);
                }
                // Stack size is 1 plus attacker.m_217043_().m_188503_(slayer + 1).
                event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), new ItemStack(Items.f_42695_, 1 + attacker.m_217043_().m_188503_(slayer + 1))));
                // Extra item chance is 0.22 per level, so level 3 gives 0.66; at level 5 or above,
                // 0.22 * 5 = 1.1, so every roll passes.
                if (attacker.m_217043_().m_188501_() < .22f * slayer) event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), new ItemStack(Items.f_42696_)));
            }
            // ElderGuardian extends Guardian, so elders also go through the Spongebound and
            // Guardian Slayer branches above and then roll five separate books, each with its own
            // chance.
            if (dead instanceof ElderGuardian elder) {
                maybeAddBook(event, elder, ModEnchantments.MONUMENTAL.get(), 1, .025f);
                maybeAddBook(event, elder, ModEnchantments.SPONGEBOUND.get(), 1, .02f);
                maybeAddBook(event, elder, ModEnchantments.SPONGEWAKE.get(), 1, .03f);
                maybeAddBook(event, elder, ModEnchantments.GUARDIAN_SLAYER.get(), 3, .04f);
                maybeAddBook(event, elder, ModEnchantments.REEFBOUND.get(), 3, .05f);
            } else maybeAddBook(event, dead, ModEnchantments.GUARDIAN_SLAYER.get(), 2, .015f);
        }
    }

    /**
     * Summoned pufferfish drop no experience, in line with the drop clearing above.
     */
    @SubscribeEvent
    public static void preventPufferExperience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(PUFFER_TAG)) event.setDroppedExperience(0);
    }

    /**
     * Interacting with a summoned pufferfish while holding Items.f_42447_ is cancelled with a FAIL
     * result, so no player can take one away.
     */
    @SubscribeEvent
    public static void preventPufferBucket(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget().getPersistentData().m_128471_(PUFFER_TAG) && event.getItemStack().m_150930_(Items.f_42447_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * One roll picks at most one book, with nested bands: below 0.007 gives Reefbound II, 0.007 to
     * 0.017 Call of the Nautilus II, and 0.017 to 0.032 Puffer Spine II, so 3.2% of catches add a
     * book.
     */
    @SubscribeEvent
    public static void fishingBooks(ItemFishedEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        float roll = event.getEntity().m_217043_().m_188501_();
        if (roll < .007f) event.getDrops().add(book(ModEnchantments.REEFBOUND.get(), 2));
        else if (roll < .017f) event.getDrops().add(book(ModEnchantments.CALL_OF_THE_NAUTILUS.get(), 2));
        else if (roll < .032f) event.getDrops().add(book(ModEnchantments.PUFFER_SPINE.get(), 2));
    }

    /**
     * Changes only the warm and cold ocean ruin archaeology tables, adding four independent
     * single-roll pools to each.
     */
    @SubscribeEvent
    public static void archaeologyBooks(LootTableLoadEvent event) {
        String name = event.getName().toString();
        if (!name.equals("minecraft:archaeology/ocean_ruin_warm") && !name.equals("minecraft:archaeology/ocean_ruin_cold")) return;
        addArchaeologyPool(event, "puffer_spine", ModEnchantments.PUFFER_SPINE.get(), 3, .025f);
        addArchaeologyPool(event, "reefbound", ModEnchantments.REEFBOUND.get(), 3, .02f);
        addArchaeologyPool(event, "nautilus", ModEnchantments.CALL_OF_THE_NAUTILUS.get(), 3, .02f);
        addArchaeologyPool(event, "spongewake", ModEnchantments.SPONGEWAKE.get(), 1, .015f);
    }

    /**
     * Blocks anvil merges in which both sides carry the same level 1 or 2 of one of the four
     * listed enchantments, so two level II items cannot combine into level III.
     */
    @SubscribeEvent
    public static void stopLowTierCombining(AnvilUpdateEvent event) {
        for (Enchantment enchantment : List.of(ModEnchantments.PUFFER_SPINE.get(), ModEnchantments.REEFBOUND.get(),
                ModEnchantments.CALL_OF_THE_NAUTILUS.get(), ModEnchantments.GUARDIAN_SLAYER.get())) {
            int left = EnchantmentLevels.getItemEnchantmentLevel(enchantment, event.getLeft());
            int right = EnchantmentLevels.getItemEnchantmentLevel(enchantment, event.getRight());
            // Unequal levels and a level 3 + level 3 pair pass, and so do items that lack the
            // enchantment, because left must be above zero.
            if (left == right && left > 0 && left < 3) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Runs once per server tick, in the END phase only, so the three lists advance exactly once
     * each tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tickBeams();
        tickPuffers();
        tickReefs();
    }

    /**
     * Drops every queued effect tied to the unloading level, so the lists hold no entries for it
     * afterwards.
     */
    @SubscribeEvent
    public static void unloadLevel(LevelEvent.Unload event) {
        BEAMS.removeIf(beam -> beam.level() == event.getLevel());
        PUFFERS.removeIf(puffer -> {
            if (puffer.level() != event.getLevel()) return false;
            // Unlike beams and reefs, puffer entries own a live entity, so the fish gets m_146870_
            // unless m_213877_ already reports true.
            if (!puffer.fish().m_213877_()) puffer.fish().m_146870_();
            return true;
        });
        REEFS.removeIf(reef -> reef.level() == event.getLevel());
    }

    /**
     * Every 20th player tick, on the server side, a player holding Monumental in either hand gets
     * a 50-tick effect while m_20072_ is true.
     */
    @SubscribeEvent
    public static void monumentalConduit(TickEvent.PlayerTickEvent event) {
        // f_19797_ % 20 limits the work to one tick in twenty; the 50-tick duration outlasts that
        // gap, so the effect stays on without a break.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || event.player.f_19797_ % 20 != 0) return;
        if (heldLevel(event.player, ModEnchantments.MONUMENTAL.get()) > 0 && event.player.m_20072_()) {
            event.player.m_7292_(new MobEffectInstance(MobEffects.f_19592_, 50, 0, false, false));
            event.player.m_9236_().m_5594_(null, event.player.m_20183_(), SoundEvents.f_11822_, SoundSource.PLAYERS, .28f, 1.1f);
            if (event.player.m_9236_() instanceof ServerLevel server) server.m_8767_(ParticleTypes.f_123775_, event.player.m_20185_(), event.player.m_20186_() + 1, event.player.m_20189_(), 8, .55, .75, .55, .035);
        }
    }

    /**
     * Each beam is dropped without firing if owner or target fails m_6084_ or the owner has left
     * the beam's level; otherwise it draws, and then fires once.
     */
    private static void tickBeams() {
        var iterator = BEAMS.iterator();
        while (iterator.hasNext()) {
            BeamLock beam = iterator.next();
            long now = beam.level().m_46467_();
            if (!beam.owner().m_6084_() || !beam.target().m_6084_() || beam.owner().m_9236_() != beam.level()) iterator.remove();
            else {
                // The beam is drawn only on even m_46467_ values, which halves the particle
                // traffic.
                if ((now & 1L) == 0L) drawBeam(beam.level(), beam.owner().m_146892_(), beam.target().m_146892_());
                if (now >= beam.fireAt()) {
                    // f_19802_ is set to 0 right before the 7-point hit, and the beam is removed
                    // in the same step, so each BeamLock fires only once.
                    beam.target().f_19802_ = 0;
                    beam.target().m_6469_(beam.level().m_269111_().m_269104_(beam.owner(), beam.owner()), 7f);
                    beam.level().m_8767_(ParticleTypes.f_123813_, beam.target().m_20185_(), beam.target().m_20188_(), beam.target().m_20189_(), 3, .15, .15, .15, 0);
                    beam.level().m_5594_(null, beam.target().m_20183_(), SoundEvents.f_12001_, SoundSource.HOSTILE, 1f, 1.25f);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Advances every summoned pufferfish: it swims or hops toward its target, then bites when
     * close and its bite cooldown has passed.
     */
    private static void tickPuffers() {
        var iterator = PUFFERS.iterator();
        while (iterator.hasNext()) {
            HuntingPuffer puffer = iterator.next();
            Pufferfish fish = puffer.fish();
            long now = puffer.level().m_46467_();
            // A fish that already fails m_6084_ or reports m_213877_ is only unlisted, since it is
            // already gone.
            if (!fish.m_6084_() || fish.m_213877_()) {
                iterator.remove();
                continue;
            }
            // On expiry, or when the target or owner is lost, the fish is removed from the world
            // as well as from the list.
            if (now >= puffer.endTime() || !puffer.target().m_6084_() || !puffer.owner().m_6084_() || puffer.owner().m_9236_() != puffer.level()) {
                fish.m_146870_();
                iterator.remove();
                continue;
            }
            Vec3 toward = puffer.target().m_20182_().m_82546_(fish.m_20182_());
            Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
            if (fish.m_20072_()) {
                // Swim speed is 0.11 + 0.025 per level (level 3 gives 0.185); motion is zero when
                // toward.m_82556_() is 0.25 or less, so the fish stops near the target.
                Vec3 motion = toward.m_82556_() > .25 ? toward.m_82541_().m_82490_(.11 + puffer.enchantmentLevel() * .025) : Vec3.f_82478_;
                fish.m_20256_(motion);
                fish.f_19864_ = true;
            } else if (fish.m_20096_() && now >= puffer.nextHop() && flat.m_82556_() > .04) {
                // On the ground the fish hops on the horizontal part of the offset, with a
                // horizontal scale of 0.17 + 0.025 * level and a vertical value of 0.24 + 0.025 *
                // level.
                Vec3 hop = flat.m_82541_().m_82490_(.17 + puffer.enchantmentLevel() * .025);
                fish.m_20334_(hop.f_82479_, .24 + puffer.enchantmentLevel() * .025, hop.f_82481_);
                fish.f_19864_ = true;
                // nextHop starts at 0, so the first hop comes at once; later hops wait 8 plus
                // m_188503_(5) more.
                puffer.setNextHop(now + 8L + fish.m_217043_().m_188503_(5));
                puffer.level().m_8767_(ParticleTypes.f_123759_, fish.m_20185_(), fish.m_20186_() + .1, fish.m_20189_(), 3, .12, .04, .12, .025);
            }
            // Bites need toward.m_82556_() at most 1.6 and nextAttack passed; damage is 0.4 + 0.3
            // per level (level 2 gives 1.0), followed by an effect of 25 + 10 * level ticks.
            if (toward.m_82556_() <= 1.6 && now >= puffer.nextAttack()) {
                puffer.target().m_6469_(puffer.level().m_269111_().m_269333_(fish), .4f + puffer.enchantmentLevel() * .3f);
                puffer.target().m_7292_(new MobEffectInstance(MobEffects.f_19614_, 25 + puffer.enchantmentLevel() * 10, 0));
                puffer.setNextAttack(now + 28L);
                puffer.level().m_5594_(null, fish.m_20183_(), SoundEvents.f_12295_, SoundSource.HOSTILE, .7f, 1f);
            }
        }
    }

    /**
     * Keeps each reef field until its end, drawing a rotating ring and applying effects around its
     * centre.
     */
    private static void tickReefs() {
        var iterator = REEFS.iterator();
        while (iterator.hasNext()) {
            ReefField reef = iterator.next();
            long now = reef.level().m_46467_();
            if (now >= reef.endTime() || !reef.owner().m_6084_() || reef.owner().m_9236_() != reef.level()) {
                iterator.remove();
                continue;
            }
            // Radius grows with level: 2.5 + level, so level 3 reaches 5.5 blocks.
            double radius = 2.5 + reef.enchantmentLevel();
            // Every 4th m_46467_ value, one particle puff is placed on the ring at angle now *
            // 0.22, so the puff circles the centre over time.
            if (now % 4L == 0L) {
                double angle = now * .22;
                reef.level().m_8767_(ParticleTypes.f_123775_, reef.position().f_82479_ + Math.cos(angle) * radius, reef.position().f_82480_ + .3, reef.position().f_82481_ + Math.sin(angle) * radius, 4, .15, .25, .15, .02);
            }
            // The owner is buffed, everyone else inside the field gets the field's effect
            if (now % 5L == 0L) for (LivingEntity living : reef.level().m_6443_(LivingEntity.class, new AABB(reef.position(), reef.position()).m_82400_(radius), LivingEntity::m_6084_)) {
                if (living == reef.owner()) {
                    // Owner effects last 30 ticks, longer than the 5-step refresh, so they stay on
                    // while the owner is inside; amplifier level - 1 makes level 1 the base
                    // amplifier 0.
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 30, 0, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 30, reef.enchantmentLevel() - 1, false, false));
                } else living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, reef.enchantmentLevel(), false, false));
            }
        }
    }

    /**
     * count is the Puffer Spine rank: it sets how many fish spawn and each fish's stored level,
     * and it picks the lifetime (1 gives 60, 2 gives 100, and 3 or more gives 140).
     */
    private static void spawnPuffers(ServerLevel level, Vec3 at, LivingEntity owner, LivingEntity target, int count) {
        long lifetime = switch (count) {
            case 1 -> 60L;
            case 2 -> 100L;
            default -> 140L;
        };
        for (int i = 0; i < count; i++) {
            // The cap is enforced before each spawn, so a rank-3 hit on an owner who already has 9
            // fish removes the 3 oldest one at a time.
            trimPuffers(owner);
            Pufferfish fish = EntityType.f_20516_.m_20615_(level);
            if (fish != null) {
                // Fish are spread evenly on a ring of radius 0.7 around the impact: for count 3
                // the angles are 0, 2π/3 and 4π/3.
                double angle = Math.PI * 2 * i / count;
                fish.m_7678_(at.f_82479_ + Math.cos(angle) * .7, at.f_82480_ + .35, at.f_82481_ + Math.sin(angle) * .7, level.f_46441_.m_188501_() * 360, 0);
                fish.getPersistentData().m_128379_(PUFFER_TAG, true);
                level.m_7967_(fish);
                // Tracked only when m_20615_ returns a fish, so a null result just gives fewer
                // puffers.
                PUFFERS.add(new HuntingPuffer(level, fish, owner, target, count, level.m_46467_() + lifetime));
            }
        }
        level.m_8767_(ParticleTypes.f_123772_, at.f_82479_, at.f_82480_, at.f_82481_, 22 + count * 8, .6, .45, .6, .16);
    }

    /**
     * Places 15 particles at fractions i/14 from 0 to 1 along the line, so both eye-level
     * endpoints are included.
     */
    private static void drawBeam(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        for (int i = 0; i <= 14; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_(i / 14.0));
            level.m_8767_(ParticleTypes.f_123772_, point.f_82479_, point.f_82480_, point.f_82481_, 1, .015, .015, .015, 0);
        }
    }

    /**
     * Samples a 5 by 3 by 5 grid, 8 blocks apart, within ±16 horizontally and ±8 vertically (75
     * points), and returns true at the first point where the lookup for
     * BuiltinStructures.f_209856_ matches.
     */
    private static boolean isNearOceanMonument(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = -16; x <= 16; x += 8) for (int y = -8; y <= 8; y += 8) for (int z = -16; z <= 16; z += 8) {
            mutable.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
            if (level.m_215010_().m_220488_(mutable, BuiltinStructures.f_209856_).m_73603_()) return true;
        }
        return false;
    }

    /**
     * Removes the owner's oldest beam (first in list order) until fewer than the cap remain, so
     * the add that follows brings the count to at most 4.
     */
    private static void trimBeams(LivingEntity owner) {
        while (BEAMS.stream().filter(beam -> beam.owner() == owner).count() >= MAX_BEAMS_PER_OWNER) {
            var iterator = BEAMS.iterator(); while (iterator.hasNext()) if (iterator.next().owner() == owner) { iterator.remove(); break; }
        }
    }

    private static void trimReefs(LivingEntity owner) {
        while (REEFS.stream().filter(reef -> reef.owner() == owner).count() >= MAX_REEFS_PER_OWNER) {
            var iterator = REEFS.iterator(); while (iterator.hasNext()) if (iterator.next().owner() == owner) { iterator.remove(); break; }
        }
    }

    /**
     * Works like trimBeams, but also removes the dropped entry's fish from the world unless
     * m_213877_ already reports true.
     */
    private static void trimPuffers(LivingEntity owner) {
        while (PUFFERS.stream().filter(puffer -> puffer.owner() == owner).count() >= MAX_PUFFERS_PER_OWNER) {
            var iterator = PUFFERS.iterator();
            while (iterator.hasNext()) {
                HuntingPuffer puffer = iterator.next();
                if (puffer.owner() == owner) {
                    if (!puffer.fish().m_213877_()) puffer.fish().m_146870_();
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns the higher level between the m_21205_ and m_21206_ stacks.
     */
    private static int heldLevel(LivingEntity entity, Enchantment enchantment) {
        return Math.max(EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21205_()), EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21206_()));
    }

    // Tridents carry the level stored when thrown; melee hits use the attacker's held items
    private static int levelFromAttack(Entity direct, LivingEntity attacker, Enchantment enchantment, String tag) {
        // A disabled enchantment yields 0 for both melee and tridents, even when a trident stored
        // a level before it was disabled.
        if (!Config.isEnabled(enchantment)) return 0;
        // A missing key gives the stored int's default; rememberTrident writes only positive
        // levels.
        if (direct instanceof ThrownTrident trident) return trident.getPersistentData().m_128451_(PREFIX + tag);
        // Any other direct entity, such as a non-trident projectile, counts as level 0.
        return direct == attacker ? heldLevel(attacker, enchantment) : 0;
    }

    /**
     * Builds a stack of Items.f_42690_ and passes the single-entry map to
     * EnchantmentHelper.m_44865_.
     */
    private static ItemStack book(Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(enchantment, level), stack);
        return stack;
    }

    /**
     * Rolls against the source entity's own m_217043_ random and drops the book at its position.
     */
    private static void maybeAddBook(LivingDropsEvent event, LivingEntity source, Enchantment enchantment, int level, float chance) {
        if (source.m_217043_().m_188501_() < chance) event.getDrops().add(new ItemEntity(source.m_9236_(), source.m_20185_(), source.m_20186_(), source.m_20189_(), book(enchantment, level)));
    }

    /**
     * Adds one pool per enchantment with a single constant roll, gated by
     * LootItemRandomChanceCondition at the given chance.
     */
    private static void addArchaeologyPool(LootTableLoadEvent event, String name, Enchantment enchantment, int level, float chance) {
        // The NBT holds a StoredEnchantments list with one compound, whose id is the enchantment's
        // registry key as a string and whose lvl is a short.
        CompoundTag tag = new CompoundTag(); CompoundTag stored = new CompoundTag(); stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString()); stored.m_128376_("lvl", (short) level);
        ListTag list = new ListTag(); list.add(stored); tag.m_128365_("StoredEnchantments", list);
        // Pool names take the given suffix, so each pool added to one table has a distinct name.
        event.getTable().addPool(LootPool.m_79043_().name("enchantaporeum_" + name).m_165133_(ConstantValue.m_165692_(1.0F)).m_79080_(LootItemRandomChanceCondition.m_81927_(chance)).m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(tag))).m_79082_());
    }

    /**
     * Pending beam; fireAt is compared with the level's m_46467_ value in tickBeams.
     */
    private record BeamLock(ServerLevel level, LivingEntity owner, LivingEntity target, long fireAt) {}

    /**
     * A plain class rather than a record, because nextAttack and nextHop change while the fish
     * hunts; both start at 0, so the first hop and bite can happen at once.
     */
    private static final class HuntingPuffer {
        private final ServerLevel level;
        private final Pufferfish fish;
        private final LivingEntity owner;
        private final LivingEntity target;
        private final int enchantmentLevel;
        private final long endTime;
        private long nextAttack;
        private long nextHop;

        private HuntingPuffer(ServerLevel level, Pufferfish fish, LivingEntity owner, LivingEntity target, int enchantmentLevel, long endTime) {
            this.level = level;
            this.fish = fish;
            this.owner = owner;
            this.target = target;
            this.enchantmentLevel = enchantmentLevel;
            this.endTime = endTime;
        }

        private ServerLevel level() { return level; }
        private Pufferfish fish() { return fish; }
        private LivingEntity owner() { return owner; }
        private LivingEntity target() { return target; }
        private int enchantmentLevel() { return enchantmentLevel; }
        private long endTime() { return endTime; }
        private long nextAttack() { return nextAttack; }
        private void setNextAttack(long value) { nextAttack = value; }
        private long nextHop() { return nextHop; }
        private void setNextHop(long value) { nextHop = value; }
    }

    /**
     * Static reef field centred on the impact point; the level scales radius, effect amplifiers
     * and duration.
     */
    private record ReefField(ServerLevel level, Vec3 position, LivingEntity owner, int enchantmentLevel, long endTime) {}
}
