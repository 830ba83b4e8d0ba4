/*
 * Reads enabled NameTagEnchantment levels from a tag a player uses on a non-player living entity,
 * copies each kind's level into a compound stored under the ROOT key of that entity's persistent
 * data, and then drives every trait from that compound. applyTag writes the compound; tick
 * dispatches trait routines on 1-, 10-, 20- and 40-tick steps of the level clock; hurt, death,
 * drop and baby-spawn handlers read the same keys. Trait reads go through get, which yields 0 for
 * config-disabled kinds, and reconcileConfiguredTraits removes or restores attribute modifiers
 * when that config changes. Boss bars live in the static BOSS_BARS map keyed by entity UUID.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Applies name-tag enchantment traits to entities and runs their behaviour. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NameTagEnchantmentEvents {
    /**
     * Key of the sub-compound in an entity's persistent data; each trait level is stored inside it
     * under its Kind name, next to the bookkeeping keys below. Its presence is what tick and
     * restoreConfiguredNamedTraits test before doing any work.
     */
    private static final String ROOT = "EnchantaporeumNameTag";
    private static final String BASE_NAME = "BaseName", HOME_X = "HomeX", HOME_Y = "HomeY", HOME_Z = "HomeZ";
    /**
     * PET_KILLER is written straight onto the killer's persistent data, outside ROOT, by
     * rememberPetKiller, so an entity that was never tagged can still carry it; applyTag reads it
     * to allow Bounty on a tamed pet that has killed a pet.
     */
    private static final String AGE = "LockedAge", KEEPSAKE = "Keepsake", PET_KILLER = "enchantaporeum:pet_killer";
    /**
     * Party and breadcrumb keys hold level times, a saved yaw and the last trail point; party and
     * breadcrumbs own them.
     */
    private static final String PARTY_CHECK_AT = "PartyCheckAt", PARTY_MUSIC_UNTIL = "PartyMusicUntil";
    private static final String PARTY_BASE_YAW = "PartyBaseYaw", PARTY_DANCING = "PartyDancing";
    private static final String BREADCRUMB_X = "BreadcrumbX", BREADCRUMB_Y = "BreadcrumbY";
    private static final String BREADCRUMB_Z = "BreadcrumbZ", BREADCRUMB_AT = "BreadcrumbAt";
    private static final String BREADCRUMB_READY = "BreadcrumbReady";
    /**
     * StalkerTarget caches the quarry's UUID between ticks and StalkerSearchAt holds the level
     * time before which no new search is made.
     */
    private static final String STALKER_TARGET = "StalkerTarget", STALKER_SEARCH_AT = "StalkerSearchAt";
    /**
     * Live bars keyed by entity UUID, shared by every level on the server. updateBossBar creates
     * entries; deathRewards, removeBossBar and reconcileConfiguredTraits (when final_boss is
     * disabled) remove them and call m_7706_ on the removed bar, so each path that ends a boss
     * goes through one of these.
     */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new HashMap<>();
    /**
     * Modifier ids are name-based UUIDs from uuid(), so the same name gives the same id on every
     * run; that lets addModifier's duplicate check and removal by id find modifiers that were
     * saved with the entity before a restart.
     */
    private static final UUID BOUNTY_HEALTH = uuid("bounty_health");
    private static final UUID BOUNTY_DAMAGE = uuid("bounty_damage");
    private static final UUID BOUNTY_ARMOR = uuid("bounty_armor");
    private static final UUID FINAL_HEALTH = uuid("final_health");
    private static final UUID FINAL_DAMAGE = uuid("final_damage");
    private static final UUID FINAL_ARMOR = uuid("final_armor");
    private static final UUID FINAL_KNOCKBACK = uuid("final_knockback");
    private static final UUID BRITTLE_HEALTH = uuid("brittle_health");
    private static final UUID TANKY_HEALTH = uuid("tanky_health");
    private static final UUID HYDROPHILIC_SWIM = uuid("hydrophilic_swim");
    private static final UUID AGGRO_DAMAGE = uuid("aggro_damage");
    private static final UUID ARMORED_ARMOR = uuid("armored_armor");
    private static final String PASSIVE_BOSS = "PassiveFinalBoss";
    /**
     * Marks that the passive boss's health pool has been brought to PASSIVE_BOSS_HEALTH, either by
     * empower or later by retunePassiveBossHealth, so the 10-tick check in tick runs the retune at
     * most once per entity.
     */
    private static final String PASSIVE_HEALTH_TUNED = "PassiveFinalBossHealth160";
    /**
     * Target max health of a passive-form final boss: the FINAL_HEALTH addition is 160 minus the
     * current max health, floored at 0, so a mob with 10 max health gets +150 and one already
     * above 160 gets nothing.
     */
    private static final double PASSIVE_BOSS_HEALTH = 160.0D;
    /**
     * Set both on the tag's own compound and on the entity data; on the tag it stops a stack that
     * survives use from gaining a second epithet, on the entity it stops applyInheritedTraits from
     * renaming a boss child twice.
     */
    private static final String BOSS_NAMED = "EnchantaporeumBossNamed";
    /**
     * Marker key on a rocket's persistent data; dramaticExit sets it and
     * dramaticFireworksAreHarmless cancels any hurt whose direct source carries it.
     */
    private static final String DRAMATIC_FIREWORK = "enchantaporeum:dramatic_exit_firework";
    /**
     * Palette sampled uniformly, with repeats allowed, by randomFireworkColors for both explosion
     * and fade colours.
     */
    private static final int[] FIREWORK_COLORS = {16335172, 15954476, 16369487, 9485933, 4434571,
            5084927, 10182117, 15817653, 16777215, 6750207};
    /**
     * createBossName picks one entry uniformly when the player's tag has a blank name.
     */
    private static final String[] SILLY_BOSS_NAMES = {"Squibbles", "Frank", "Higglesworth", "Beans", "Kevin",
            "Wompus", "Sir Noodle", "Bungus", "Crumpet", "Gerald", "Puddles", "Gregothy"};
    /**
     * One epithet is appended to every generated final-boss name, after a comma.
     */
    private static final String[] BOSS_EPITHETS = {"the Destroyer", "the Consumer", "the Unreasonably Large",
            "Doom of Pastures", "Devourer of Snacks", "the Calamity", "Breaker of Fences", "the Merciless",
            "End of All Picnics", "the World-Eater", "Scourge of the Overworld", "the Tax Collector"};
    private NameTagEnchantmentEvents() {}

    /**
     * HIGH priority lets this handler cancel the interaction before normal-priority listeners such
     * as gatherMore receive it. Cancelling with SUCCESS or FAIL is what stops the stack from being
     * used in the default way.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyTag(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only non-player living targets qualify; players are returned on unchanged.
        if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player) return;
        // The stack is read from the hand the event reports, so off-hand use works the same as
        // main-hand use.
        ItemStack tag = event.getEntity().m_21120_(event.getHand());
        // Anything other than Items.f_42656_ leaves the event untouched.
        if (!tag.m_150930_(Items.f_42656_)) return;
        // Collects only NameTagEnchantment entries whose Config switch is on, keyed by Kind; if
        // two enchantments report the same kind the one visited last wins. Disabled traits are
        // thus not written onto the entity by this tag.
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(tag);
        EnumMap<NameTagEnchantment.Kind, Integer> found = new EnumMap<>(NameTagEnchantment.Kind.class);
        enchantments.forEach((enchantment, level) -> {
            if (enchantment instanceof NameTagEnchantment candidate
                    && Config.isEnabled(enchantment)) found.put(candidate.kind(), level);
        });
        // A tag carrying no enabled trait returns without cancelling, so the default interaction
        // proceeds.
        if (found.isEmpty()) return;
        boolean finalBoss = found.containsKey(NameTagEnchantment.Kind.FINAL_BOSS);
        boolean bounty = found.containsKey(NameTagEnchantment.Kind.BOUNTY);
        boolean mailman = found.containsKey(NameTagEnchantment.Kind.MAILMAN);
        // Three rejection checks run in this order: Mailman on an ineligible or dangerously
        // traited target, Final Boss on a tamed pet, then Bounty on a tamed pet that has not
        // killed a pet. Each cancels with FAIL, so the tag is kept, and sends its red message only
        // from the branch where m_5776_ on the level is false.
        if (mailman && (!MailmanEvents.canBecomeCourier(target)
                || MailmanEvents.hasDangerousTraits(found))) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            if (!event.getLevel().m_5776_()) event.getEntity().m_5661_(
                    Component.m_237115_("message.enchantaporeum.mailman.passive_only")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (finalBoss && isTamedPet(target)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            if (!event.getLevel().m_5776_()) event.getEntity().m_5661_(
                    Component.m_237115_("enchantment.enchantaporeum.final_boss.pet_rejected")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // PET_KILLER lets Bounty through on a pet; rememberPetKiller sets it when this entity
        // killed a tamed pet.
        if (bounty && isTamedPet(target)
                && !target.getPersistentData().m_128471_(PET_KILLER)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            if (!event.getLevel().m_5776_()) event.getEntity().m_5661_(
                    Component.m_237115_("enchantment.enchantaporeum.bounty.pet_rejected")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Unnamed tags without boss or mailman traits fall through to vanilla; otherwise the tag is applied here.
        if (tag.m_41788_() || finalBoss || mailman) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            // The result is set on both sides so they agree, but only the side where m_5776_ is
            // false changes the tag, the entity and the player's stack.
            if (event.getLevel().m_5776_()) return;
            // Final-boss names are generated only when the tag first becomes an identity.
            if (finalBoss && !tag.m_41784_().m_128471_(BOSS_NAMED)) {
                String supplied = tag.m_41788_() ? tag.m_41786_().getString() : "";
                tag.m_41714_(createBossName(supplied, target.m_217043_()));
                tag.m_41784_().m_128379_(BOSS_NAMED, true);
            }
            // Mailman runs after the boss naming, so when both traits are present the courier name
            // replaces the boss name on the tag and therefore on the entity.
            if (mailman) tag.m_41714_(MailmanEvents.randomCourierName(target));
            // Copy the final tag enchantments onto the saved entity identity.
            CompoundTag data = ensureData(target);
            if (finalBoss) data.m_128379_(BOSS_NAMED, true);
            found.forEach((kind, level) -> data.m_128405_(kind.name(), level));
            if (mailman) MailmanEvents.bindCourier(target, (ServerPlayer) event.getEntity(), data);
            // Store the exact nickname as the living name's identity.
            data.m_128359_(BASE_NAME, Component.Serializer.m_130703_(tag.m_41786_()));
            // The block where the entity stood when tagged becomes its home for returnHome and
            // lifeline; retagging moves it.
            BlockPos home = target.m_20183_();
            data.m_128405_(HOME_X, home.m_123341_());
            data.m_128405_(HOME_Y, home.m_123342_());
            data.m_128405_(HOME_Z, home.m_123343_());
            // Freeze age by storing the starting age and correcting it every tick.
            if (target instanceof AgeableMob ageable
                    && found.containsKey(NameTagEnchantment.Kind.AGELESS)) {
                data.m_128405_(AGE, ageable.m_146764_());
            }
            // Keepsake stores a copy of the tag to drop on death.
            if (found.containsKey(NameTagEnchantment.Kind.KEEPSAKE)) {
                // The copy is reduced to one item so exactly one tag drops back in deathRewards,
                // whatever the held stack size was.
                ItemStack saved = tag.m_41777_();
                saved.m_41764_(1);
                data.m_128365_(KEEPSAKE, saved.m_41739_(new CompoundTag()));
            }
            // Persistent attributes then get one immediate visual/side-effect reconciliation.
            applyHealthTrait(target, data);
            applyAttributeTraits(target, data);
            if (found.containsKey(NameTagEnchantment.Kind.STATUE)) makeStatue(target);
            if (found.containsKey(NameTagEnchantment.Kind.BOUNTY)) {
                // Bounty's level scales its modifiers; empower does nothing on an entity already
                // flagged BountyApplied or FinalApplied for that form.
                empower(target, false, found.get(NameTagEnchantment.Kind.BOUNTY));
            }
            if (found.containsKey(NameTagEnchantment.Kind.FINAL_BOSS)) empower(target, true, 1);
            // Scale calls overwrite each other, so a tag with both Teenie and Big Guy ends at
            // 1.65, and a passive final boss ends at 2.2 regardless of either.
            if (found.containsKey(NameTagEnchantment.Kind.TEENIE)) {
                NameTagScaleEvents.setScale(target, 0.55F);
            }
            if (found.containsKey(NameTagEnchantment.Kind.BIG_GUY)) {
                NameTagScaleEvents.setScale(target, 1.65F);
            }
            if (found.containsKey(NameTagEnchantment.Kind.FINAL_BOSS)
                    && isPassiveBoss(target)) NameTagScaleEvents.setScale(target, 2.2F);
            // The entity takes the tag's final name component as is, including the boss colour and
            // bold styling.
            target.m_6593_(tag.m_41786_());
            // m_20340_ receives false for a Stalker and true otherwise; prepareInheritedIdentity
            // and updateDisplayName apply the same rule so later name refreshes do not undo it.
            target.m_20340_(!found.containsKey(NameTagEnchantment.Kind.STALKER));
            // One tag is consumed unless the player's f_35937_ ability flag is set; in that case
            // the stack keeps its BOSS_NAMED mark and its new name.
            if (!event.getEntity().m_150110_().f_35937_) tag.m_41774_(1);
            return;
        }
    }

    /**
     * Builds "<base>, <epithet>" in dark red bold. A blank supplied name, including the empty
     * string passed for an unnamed tag, is replaced by a random SILLY_BOSS_NAMES entry; two
     * independent draws from the entity's random choose name and epithet.
     */
    private static Component createBossName(String supplied, RandomSource random) {
        String base = supplied.isBlank()
                ? SILLY_BOSS_NAMES[random.m_188503_(SILLY_BOSS_NAMES.length)] : supplied;
        String epithet = BOSS_EPITHETS[random.m_188503_(BOSS_EPITHETS.length)];
        return Component.m_237113_(base + ", " + epithet)
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
    }

    /**
     * A pet is a TamableAnimal for which m_21824_ holds or an AbstractHorse for which m_30614_
     * holds; Final Boss and Bounty rejection, bountyAggression and rememberPetKiller all rely on
     * this one test.
     */
    private static boolean isTamedPet(LivingEntity target) {
        return (target instanceof TamableAnimal pet && pet.m_21824_())
                || (target instanceof AbstractHorse horse && horse.m_30614_());
    }

    // Re-apply authoritative modifiers when chunks reload and reapply attribute changes made by a config reload.
    @SubscribeEvent
    public static void restoreConfiguredNamedTraits(EntityJoinLevelEvent event) {
        // force is true here, so modifiers are reconciled on every join even when the stored
        // disabled-trait mask already matches the config; entities are skipped unless they carry
        // the ROOT compound and the level's m_5776_ check is false.
        if (!(event.getLevel().m_5776_()) && event.getEntity() instanceof LivingEntity living
                && living.getPersistentData().m_128441_(ROOT)) {
            reconcileConfiguredTraits(living, data(living), true);
        }
    }

    /**
     * Per-entity dispatcher for tagged entities in a ServerLevel: per-tick traits first, then
     * blocks gated by the level clock.
     */
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level)
                || !living.getPersistentData().m_128441_(ROOT)) return;
        CompoundTag data = data(living);
        // Config changes are checked every 20 ticks of this entity's own f_19797_ counter; with
        // force false the call returns at once unless the disabled-trait mask changed.
        if (living.f_19797_ % 20 == 0) reconcileConfiguredTraits(living, data, false);
        // Cadences below use the shared level clock, so all tagged entities fire together; Sassy,
        // Headliner and Party instead add m_19879_ to spread entities across ticks.
        long time = level.m_46467_();

        // Statue, Indoor Voice and Neon Sign are reapplied every tick, so anything else that
        // resets those flags is undone within a tick.
        if (has(data, NameTagEnchantment.Kind.STATUE)) makeStatue(living);
        if (has(data, NameTagEnchantment.Kind.INDOOR_VOICE)) living.m_20225_(true);
        if (has(data, NameTagEnchantment.Kind.NEON_SIGN)) living.m_146915_(true);
        // Ageless writes the stored AGE back every tick, so the age stays at the value captured
        // when the trait was applied.
        if (has(data, NameTagEnchantment.Kind.AGELESS) && living instanceof AgeableMob ageable
                && data.m_128441_(AGE)) ageable.m_146762_(data.m_128451_(AGE));
        // Final Boss work runs every 10 ticks: a one-time health retune for passive bosses not yet
        // flagged as tuned, then the bar, then combat.
        if (has(data, NameTagEnchantment.Kind.FINAL_BOSS) && time % 10 == 0) {
            if (data.m_128471_(PASSIVE_BOSS) && !data.m_128471_(PASSIVE_HEALTH_TUNED)) {
                retunePassiveBossHealth(living, data);
            }
            updateBossBar(living, level);
            finalBossTick(living, level, data);
        }
        // Bounty's own aggression is skipped when Final Boss is also present, since finalBossTick
        // already controls targeting and attacks.
        if (has(data, NameTagEnchantment.Kind.BOUNTY)
                && !has(data, NameTagEnchantment.Kind.FINAL_BOSS) && time % 10 == 0) {
            bountyAggression(living, level, data,
                    get(data, NameTagEnchantment.Kind.BOUNTY));
        }

        // Party overrides normal AI briefly, then restores the original heading.
        if (has(data, NameTagEnchantment.Kind.PARTY_ANIMAL)
                && !has(data, NameTagEnchantment.Kind.STATUE)
                && !has(data, NameTagEnchantment.Kind.FINAL_BOSS)) party(living, level, data, time);

        if (has(data, NameTagEnchantment.Kind.BIG_BONED)) bigBoned(living);
        if (has(data, NameTagEnchantment.Kind.HYDROPHILIC)) hydrophilic(living);
        if (has(data, NameTagEnchantment.Kind.OBSIDIAN_SKINNED)) living.m_20095_();
        // Sassy fires when time plus the entity id is a multiple of 40; for id 7 that is times 33,
        // 73, 113 and so on, with sassy itself then rolling 22%.
        if (has(data, NameTagEnchantment.Kind.SASSY)
                && Math.floorMod(time + living.m_19879_(), 40L) == 0L) sassy(living, level);
        if (has(data, NameTagEnchantment.Kind.BREADCRUMBS)) breadcrumbs(living, level, data,
                get(data, NameTagEnchantment.Kind.BREADCRUMBS), time);
        if (has(data, NameTagEnchantment.Kind.STALKER)) stalk(living, level, data, time);
        if (has(data, NameTagEnchantment.Kind.HEADLINER)) headliner(living, level, time);
        // Each stage below returns early, and since 20 and 40 are multiples of 10 and 20 the later
        // stages run only when the earlier gates pass: at time 40 every block runs, at time 30
        // only the 10-tick block, at time 20 the 10- and 20-tick blocks.
        if (time % 10 != 0) return;

        if (has(data, NameTagEnchantment.Kind.VITAL_SIGNS)
                || has(data, NameTagEnchantment.Kind.MOOD_RING)) updateDisplayName(living, data);
        if (has(data, NameTagEnchantment.Kind.PHOTOGENIC)) photogenic(living, level);
        // productiveTick applies its own 200-tick gate, so it acts on one in every 20 of these
        // calls.
        if (has(data, NameTagEnchantment.Kind.PRODUCTIVE)) productiveTick(living, level,
                get(data, NameTagEnchantment.Kind.PRODUCTIVE));

        // Every 20 ticks: movement and targeting traits that set paths or targets.
        if (time % 20 != 0) return;
        if (has(data, NameTagEnchantment.Kind.HOMEBODY)) returnHome(living, data);
        if (has(data, NameTagEnchantment.Kind.LIFELINE)) lifeline(living, data);
        if (has(data, NameTagEnchantment.Kind.LOW_PROFILE)) lowProfile(living);
        if (has(data, NameTagEnchantment.Kind.TROUBLEMAKER)) troublemaker(living,
                get(data, NameTagEnchantment.Kind.TROUBLEMAKER));
        if (has(data, NameTagEnchantment.Kind.WATCHDOG)) watchdog(living, level,
                get(data, NameTagEnchantment.Kind.WATCHDOG));
        if (has(data, NameTagEnchantment.Kind.GUARDIAN)) guardian(living,
                get(data, NameTagEnchantment.Kind.GUARDIAN));
        if (has(data, NameTagEnchantment.Kind.RINGLEADER)) ringleader(living,
                get(data, NameTagEnchantment.Kind.RINGLEADER));
        if (has(data, NameTagEnchantment.Kind.BABYSITTER)) babysitter(living,
                get(data, NameTagEnchantment.Kind.BABYSITTER));
        if (has(data, NameTagEnchantment.Kind.CELEBRITY)) celebrity(living,
                get(data, NameTagEnchantment.Kind.CELEBRITY));
        if (has(data, NameTagEnchantment.Kind.ESCAPE_ARTIST)) escapeArtist(living, data);
        if (has(data, NameTagEnchantment.Kind.LOUDMOUTH)) loudmouth(living, level,
                get(data, NameTagEnchantment.Kind.LOUDMOUTH));

        // Every 40 ticks: random roaming and sound mimicry.
        if (time % 40 != 0) return;
        if (has(data, NameTagEnchantment.Kind.WANDERLUST)) wander(living,
                get(data, NameTagEnchantment.Kind.WANDERLUST));
        if (has(data, NameTagEnchantment.Kind.DOPPELGANGER)) doppelganger(living, level);
    }

    /**
     * HIGHEST priority so the cancellation happens before other hurt listeners in this class
     * adjust the amount. The attacker is the source's m_7639_ entity; only a TamableAnimal with
     * Best Behavior enabled qualifies.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectOwner(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof TamableAnimal pet)
                || !has(data(pet), NameTagEnchantment.Kind.BEST_BEHAVIOR)) return;
        // Damage is cancelled only when the victim is a Player for whom pet.m_21830_ holds; other
        // victims are still hurt.
        if (event.getEntity() instanceof Player player && pet.m_21830_(player)) event.setCanceled(true);
    }

    /**
     * Hurt-time effects on the victim (Obsidian Skinned, Pinata, Armored) and the attacker
     * (Showboat), run only in a ServerLevel.
     */
    @SubscribeEvent
    public static void hurtEffects(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (has(data(event.getEntity()), NameTagEnchantment.Kind.OBSIDIAN_SKINNED)) {
            // Damage in the f_268745_ tag is cancelled outright, with a particle puff and an
            // immediate return, so Showboat, Pinata and Armored cues do not play for it.
            if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
                event.getEntity().m_20095_();
                event.setCanceled(true);
                level.m_8767_(ParticleTypes.f_123755_,
                        event.getEntity().m_20185_(), event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.5D,
                        event.getEntity().m_20189_(), 5, 0.28D, 0.35D, 0.28D, 0.02D);
                return;
            }
            // Any other damage is cut by 15% for the later listeners and the damage itself: 10.0
            // becomes 8.5.
            event.setAmount(event.getAmount() * 0.85F);
        }
        Entity attacker = event.getSource().m_7639_();
        // Showboat belongs to the attacker: a 30% roll on its own random plays particles and a
        // sound at the victim, with no change to damage.
        if (attacker instanceof LivingEntity source
                && has(data(source), NameTagEnchantment.Kind.SHOWBOAT)
                && source.m_217043_().m_188501_() < 0.3F) {
            level.m_8767_(ParticleTypes.f_123797_,
                    event.getEntity().m_20185_(), event.getEntity().m_20186_() + 1.0D,
                    event.getEntity().m_20189_(), 12, 0.35D, 0.45D, 0.35D, 0.12D);
            level.m_5594_(null, event.getEntity().m_20183_(),
                    SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        if (has(data(event.getEntity()), NameTagEnchantment.Kind.PINATA)) {
            level.m_8767_(ParticleTypes.f_123748_,
                    event.getEntity().m_20185_(), event.getEntity().m_20186_() + 1.0D,
                    event.getEntity().m_20189_(), 8, 0.4D, 0.5D, 0.4D, 0.05D);
            level.m_8767_(ParticleTypes.f_123758_,
                    event.getEntity().m_20185_(), event.getEntity().m_20186_() + 1.0D,
                    event.getEntity().m_20189_(), 4, 0.4D, 0.5D, 0.4D, 0.02D);
        }
        CompoundTag victimData = data(event.getEntity());
        // Armored cues are throttled through ArmoredCueAt to at most one per 6 level ticks and
        // skipped for damage in the f_268490_ tag, so rapid hits produce one cue.
        if (has(victimData, NameTagEnchantment.Kind.ARMORED)
                && !event.getSource().m_269533_(DamageTypeTags.f_268490_)
                && victimData.m_128454_("ArmoredCueAt") <= level.m_46467_()) {
            victimData.m_128356_("ArmoredCueAt", level.m_46467_() + 6);
            level.m_8767_(ParticleTypes.f_123797_,
                    event.getEntity().m_20185_(), event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.55D,
                    event.getEntity().m_20189_(), 3, 0.22D, 0.28D, 0.22D, 0.025D);
            level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_12058_,
                    SoundSource.NEUTRAL, 0.28F, 1.35F);
        }
    }

    /**
     * Productive bonus yields from interacting with a sheep or cow. The event is not cancelled
     * here, so the default interaction still happens and this only adds to it.
     */
    @SubscribeEvent
    public static void gatherMore(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof LivingEntity living) || event.getLevel().m_5776_()) return;
        CompoundTag data = data(living);
        int rank = get(data, NameTagEnchantment.Kind.PRODUCTIVE);
        // ProductiveInteract holds the level time of the last bonus, so a second firing of this
        // event in the same tick, such as for the other hand, gives nothing more.
        if (rank <= 0 || data.m_128454_("ProductiveInteract") == living.m_9236_().m_46467_()) return;
        ItemStack held = event.getEntity().m_21120_(event.getHand());
        RandomSource random = living.m_217043_();
        // Multiply the vanilla shearing result, including all of its dyed-wool color outcomes.
        if (living instanceof Sheep sheep && held.m_150930_(Items.f_42574_)
                && !sheep.m_29875_() && !sheep.m_6162_()) {
            // Extra wool is 1 plus a random value below rank, in the sheep's own colour: rank 1
            // gives exactly 1, rank 3 gives 1 to 3. The sheep must have m_29875_ and m_6162_ both
            // false.
            living.m_19983_(new ItemStack(wool(sheep), 1 + random.m_188503_(rank)));
            data.m_128356_("ProductiveInteract", living.m_9236_().m_46467_());
        } else if (living instanceof Cow && held.m_150930_(Items.f_42446_)
                && random.m_188501_() < 0.2F + 0.15F * rank
                && consumeExtraBucket(event.getEntity(), held)) {
            // Cow bonus chance is 0.2 + 0.15 × rank, so 35% at rank 1 and 65% at rank 3, and
            // consumeExtraBucket must also take a second bucket. The bonus goes into the inventory
            // when m_36054_ accepts it; otherwise m_36176_ is called with it.
            ItemStack bonus = new ItemStack(Items.f_42455_);
            if (!event.getEntity().m_150109_().m_36054_(bonus)) event.getEntity().m_36176_(bonus, false);
            data.m_128356_("ProductiveInteract", living.m_9236_().m_46467_());
        }
    }

    /**
     * HIGHEST priority so the cancellation is in place before deathRewards (LOWEST), which checks
     * isCanceled and so gives no rewards for a death that Second Wind prevented.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void secondWind(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag data = data(living);
        // SecondWindReady holds the level time when the trait can fire again; a death while it is
        // still in the future proceeds normally.
        if (!has(data, NameTagEnchantment.Kind.SECOND_WIND)
                || data.m_128454_("SecondWindReady") > living.m_9236_().m_46467_()) return;
        event.setCanceled(true);
        // Health is set to 1 and the next use is 12000 level ticks away.
        living.m_21153_(1.0F);
        data.m_128356_("SecondWindReady", living.m_9236_().m_46467_() + 12000L);
        // A Mob with an attacking entity is pushed 1.2 horizontally directly away from it with
        // 0.35 upward velocity; deaths without a source entity get no push.
        if (living instanceof Mob mob && event.getSource().m_7639_() != null) {
            Vec3 away = mob.m_20182_().m_82546_(event.getSource().m_7639_().m_20182_())
                    .m_82541_().m_82490_(1.2D);
            mob.m_20334_(away.f_82479_, 0.35D, away.f_82481_);
        }
        if (living.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123767_,
                    living.m_20185_(), living.m_20186_() + 1.0D, living.m_20189_(), 30, 0.5D, 0.8D, 0.5D, 0.15D);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_12513_,
                    SoundSource.NEUTRAL, 1.0F, 1.1F);
        }
    }

    /**
     * LOWEST priority and the isCanceled check make rewards wait until every other death listener,
     * including secondWind, has run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void deathRewards(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        LivingEntity living = event.getEntity();
        CompoundTag data = data(living);
        // The saved tag drops back unless the entity is also Butchered.
        if (has(data, NameTagEnchantment.Kind.KEEPSAKE)
                && !has(data, NameTagEnchantment.Kind.BUTCHERED) && data.m_128441_(KEEPSAKE))
            living.m_19983_(ItemStack.m_41712_(data.m_128469_(KEEPSAKE)));
        // Dramatic Exit runs before drops; its rockets are marked so their hurt events are
        // cancelled.
        if (has(data, NameTagEnchantment.Kind.DRAMATIC_EXIT)) {
            dramaticExit(living, level, get(data, NameTagEnchantment.Kind.DRAMATIC_EXIT));
        }
        // Bounty and Final Boss both pay out when both are stored; each uses dropRewards with its
        // own form.
        if (has(data, NameTagEnchantment.Kind.BOUNTY)) dropRewards(living, false,
                get(data, NameTagEnchantment.Kind.BOUNTY));
        if (has(data, NameTagEnchantment.Kind.FINAL_BOSS)) dropRewards(living, true, 1);
        // The boss bar is removed and m_7706_ called on it here, so players stop seeing it at
        // death rather than only when the entity leaves the level.
        ServerBossEvent bar = BOSS_BARS.remove(living.m_20148_());
        if (bar != null) bar.m_7706_();
    }

    /**
     * HIGHEST priority cancels hurt from marked Dramatic Exit rockets before any other hurt
     * listener, including Obsidian Skinned's reduction, runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void dramaticFireworksAreHarmless(LivingHurtEvent event) {
        if (event.getSource().m_7640_() instanceof FireworkRocketEntity rocket
                && rocket.getPersistentData().m_128471_(DRAMATIC_FIREWORK)) event.setCanceled(true);
    }

    /**
     * Flags any living killer of a tamed pet with PET_KILLER on its own persistent data, plus a
     * particle and sound cue; self-inflicted deaths are excluded. applyTag then lets Bounty onto
     * that killer even if it is itself a pet.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void rememberPetKiller(LivingDeathEvent event) {
        if (isTamedPet(event.getEntity())
                && event.getSource().m_7639_() instanceof LivingEntity killer
                && killer != event.getEntity()) {
            killer.getPersistentData().m_128379_(PET_KILLER, true);
            if (killer.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123792_,
                        killer.m_20185_(), killer.m_20186_() + killer.m_20206_(), killer.m_20189_(),
                        8, 0.3D, 0.35D, 0.3D, 0.03D);
                level.m_5594_(null, killer.m_20183_(),
                        SoundEvents.f_12619_,
                        SoundSource.HOSTILE, 0.45F, 1.45F);
            }
        }
    }

    // Adds extra copies of each eligible drop according to the Butchered rank.
    @SubscribeEvent
    public static void butcheredDrops(LivingDropsEvent event) {
        // Entities without a stored Butchered level get rank 0 and return immediately.
        CompoundTag data = data(event.getEntity());
        int rank = get(data, NameTagEnchantment.Kind.BUTCHERED);
        if (rank <= 0 || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Extra items are 25% of each stack per rank, with the fractional part turned into a
        // chance. Example: a stack of 3 at rank 2 gives 1.5, so 1 extra always and a second one
        // 50% of the time.
        double bonusRate = 0.25D * rank;
        ArrayList<ItemEntity> extras = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack original = drop.m_32055_();
            // Skips empty stacks, Items.f_42656_, stacks for which m_41763_ or m_41793_ holds, and
            // armour items, so those drops are not multiplied.
            if (original.m_41619_() || original.m_150930_(Items.f_42656_) || original.m_41763_()
                    || original.m_41793_() || original.m_41720_() instanceof ArmorItem) continue;
            int whole = (int) Math.floor(original.m_41613_() * bonusRate);
            double fraction = original.m_41613_() * bonusRate - whole;
            if (event.getEntity().m_217043_().m_188500_() < fraction) whole++;
            // Extras are split into stacks no larger than the item's m_41741_ size, so a large
            // bonus becomes several entities at the drop's position.
            while (whole > 0) {
                int amount = Math.min(whole, original.m_41741_());
                ItemStack copy = original.m_41777_(); copy.m_41764_(amount);
                extras.add(new ItemEntity(
                        level, drop.m_20185_(), drop.m_20186_(), drop.m_20189_(), copy));
                whole -= amount;
            }
        }
        // Added after the loop because adding to the drop list while iterating it would disturb
        // the iteration.
        event.getDrops().addAll(extras);
    }

    // Children of Genetics or Family Name parents inherit a name and traits.
    @SubscribeEvent
    public static void inheritName(BabyEntitySpawnEvent event) {
        // Genetics wins over Family Name: if either parent is an Animal with Genetics, the child
        // goes through inheritGenetics and Family Name is ignored.
        AgeableMob child = event.getChild();
        if (child == null) return;
        LivingEntity first = event.getParentA(), second = event.getParentB();
        boolean genetics = first instanceof Animal && has(data(first), NameTagEnchantment.Kind.GENETICS)
                || second instanceof Animal && has(data(second), NameTagEnchantment.Kind.GENETICS);
        if (genetics) {
            inheritGenetics(child, first, second);
            return;
        }
        // Otherwise the first parent with Family Name supplies the name, parent A preferred when
        // both have it. Example: parent base name "Bob" gives "Bob Jr." in yellow; a parent
        // already named "Bob Jr." gives "Bob Jr. Jr.".
        LivingEntity parent = first != null && has(data(first), NameTagEnchantment.Kind.FAMILY_NAME) ? first
                : second != null && has(data(second), NameTagEnchantment.Kind.FAMILY_NAME) ? second : null;
        if (parent == null) return;
        CompoundTag inherited = ensureData(child);
        // Only Family Name itself passes on this path, at level 1, so the child can pass the name
        // further.
        inherited.m_128405_(NameTagEnchantment.Kind.FAMILY_NAME.name(), 1);
        Component childName = Component.m_237113_(baseName(data(parent), parent).getString() + " Jr.")
                .m_130940_(ChatFormatting.YELLOW);
        prepareInheritedIdentity(child, inherited, childName);
    }

    // Productive parents sometimes produce a twin that copies the child's traits.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void productiveBirth(BabyEntitySpawnEvent event) {
        // LOW priority runs after inheritName at normal priority, so the child's ROOT compound, if
        // any, already holds its inherited traits and name for the twin to copy.
        AgeableMob child = event.getChild();
        if (child == null || !(child.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity first = event.getParentA(), second = event.getParentB();
        // The higher Productive rank of the two Animal parents is used; a twin appears with chance
        // 0.1 + 0.08 × rank, e.g. 34% at rank 3.
        int rank = Math.max(first instanceof Animal ? get(data(first), NameTagEnchantment.Kind.PRODUCTIVE) : 0,
                second instanceof Animal ? get(data(second), NameTagEnchantment.Kind.PRODUCTIVE) : 0);
        if (rank <= 0 || child.m_217043_().m_188501_() >= 0.1F + 0.08F * rank) return;
        // The twin is a new entity of the child's type from m_20615_; results that are not
        // AgeableMob are discarded.
        Entity created = child.m_6095_().m_20615_(level);
        if (!(created instanceof AgeableMob twin)) return;
        // m_6863_(true) is applied before spawning, and the twin is placed 0.35 blocks off on both
        // horizontal axes with the child's rotation.
        twin.m_6863_(true);
        twin.m_7678_(child.m_20185_() + 0.35D, child.m_20186_(), child.m_20189_() + 0.35D, child.m_146908_(), child.m_146909_());
        if (child.getPersistentData().m_128441_(ROOT)) copyInheritedTraits(child, twin);
        level.m_7967_(twin);
        level.m_8767_(ParticleTypes.f_123748_, child.m_20185_(),
                child.m_20186_() + 0.5D, child.m_20189_(), 7, 0.35D, 0.25D, 0.35D, 0.04D);
    }

    // Drops the boss bar when the entity leaves the level.
    @SubscribeEvent
    public static void removeBossBar(EntityLeaveLevelEvent event) {
        // Runs whenever an entity leaves a level where m_5776_ is false, unloads included, so the
        // map does not keep a bar for an entity no longer in the level.
        if (event.getLevel().m_5776_()) return;
        ServerBossEvent bar = BOSS_BARS.remove(event.getEntity().m_20148_());
        if (bar != null) bar.m_7706_();
    }

    /* ----- Feature implementations ------------------------------------- */

    private static void makeStatue(LivingEntity living) {
        // Applied on tagging and on every tick: m_20225_(true), stop navigation, clear the target
        // and m_21557_(true) on a Mob. reconcileConfiguredTraits passes false to m_21557_ when
        // Statue is later disabled in config.
        living.m_20225_(true);
        if (living instanceof Mob mob) { mob.m_21573_().m_26573_(); mob.m_6710_(null); mob.m_21557_(true); }
    }

    // Genetics picks each trait independently.
    private static void inheritGenetics(AgeableMob child, LivingEntity first, LivingEntity second) {
        // All randomness comes from the child's own random, including the shuffle seed, so the
        // result depends only on that random's state.
        RandomSource random = child.m_217043_();
        EnumMap<NameTagEnchantment.Kind, Integer> inherited = new EnumMap<>(NameTagEnchantment.Kind.class);
        // Candidates are every kind other than Genetics that either parent has enabled at a
        // positive level; config-disabled kinds read as 0 through get and are left out.
        ArrayList<NameTagEnchantment.Kind> candidates = new ArrayList<>();
        for (NameTagEnchantment.Kind kind : NameTagEnchantment.Kind.values()) {
            if (kind == NameTagEnchantment.Kind.GENETICS) continue;
            int firstLevel = first == null ? 0 : get(data(first), kind);
            int secondLevel = second == null ? 0 : get(data(second), kind);
            if (firstLevel > 0 || secondLevel > 0) candidates.add(kind);
        }
        // Occasionally a child inherits every compatible trait.
        boolean inheritEverything = random.m_188501_() < 0.10F;
        // The shuffle sets which candidate is tried first, which matters because canInherit
        // rejects a kind that conflicts with one already accepted: the earlier of two conflicting
        // kinds wins.
        Collections.shuffle(candidates, new Random(random.m_188505_()));
        for (NameTagEnchantment.Kind kind : candidates) {
            // Outside the 10% inherit-everything case each candidate is kept with 52% chance,
            // before the conflict check.
            if (!inheritEverything && random.m_188501_() >= 0.52F) continue;
            int firstLevel = first == null ? 0 : get(data(first), kind);
            int secondLevel = second == null ? 0 : get(data(second), kind);
            // When both parents have the kind, a coin flip picks one parent's level; otherwise the
            // single nonzero level is used.
            int chosen = firstLevel > 0 && secondLevel > 0
                    ? (random.m_188499_() ? firstLevel : secondLevel) : Math.max(firstLevel, secondLevel);
            if (canInherit(inherited, kind)) inherited.put(kind, chosen);
        }
        // If every roll failed or was blocked, one random candidate is inherited anyway at the
        // higher parental level; no conflict check is needed since nothing else is in the map.
        if (inherited.isEmpty() && !candidates.isEmpty()) {
            NameTagEnchantment.Kind guaranteed = candidates.get(random.m_188503_(candidates.size()));
            int chosen = Math.max(first == null ? 0 : get(data(first), guaranteed),
                    second == null ? 0 : get(data(second), guaranteed));
            inherited.put(guaranteed, chosen);
        }
        // Family Name is always set so the child can pass a name onward; Genetics is then added
        // with 40% chance, or whenever the parents had no other traits.
        inherited.put(NameTagEnchantment.Kind.FAMILY_NAME, 1);
        // Genetics itself passes on by chance, or always when the parents had no other traits.
        if (random.m_188501_() < 0.4F || candidates.isEmpty())
            inherited.put(NameTagEnchantment.Kind.GENETICS, 1);
        // Levels are written first so prepareInheritedIdentity's Stalker check and
        // applyInheritedTraits both see the final trait set.
        CompoundTag childData = ensureData(child);
        inherited.forEach((kind, level) -> childData.m_128405_(kind.name(), level));
        Component childName = geneticFamilyName(first, second, random);
        prepareInheritedIdentity(child, childData, childName);
        applyInheritedTraits(child, childData, childName);
    }

    /**
     * Builds a yellow "... Jr." name. With no usable parental name it is "Junior"; with one it is
     * that parent's title and core word; with two, the title is the only one present or a coin
     * flip between both, and the cores are spliced in random order. Example: "Dr. Bob" and "Alice"
     * keep title "Dr." and may give "Dr. Boice Jr.".
     */
    private static Component geneticFamilyName(LivingEntity first, LivingEntity second, RandomSource random) {
        String firstName = inheritableName(first), secondName = inheritableName(second);
        if (firstName.isBlank() && secondName.isBlank())
            return Component.m_237113_("Junior").m_130940_(ChatFormatting.YELLOW);
        // One identifiable parent still keeps a recognisable inherited family identity.
        if (firstName.isBlank() || secondName.isBlank()) {
            NameParts only = splitName(firstName.isBlank() ? secondName : firstName);
            return Component.m_237113_(joinName(only.title(), only.core())).m_130940_(ChatFormatting.YELLOW);
        }
        NameParts left = splitName(firstName), right = splitName(secondName);
        String title = left.title().isBlank() || right.title().isBlank()
                ? (left.title().isBlank() ? right.title() : left.title())
                : (random.m_188499_() ? left.title() : right.title());
        String firstCore = random.m_188499_() ? left.core() : right.core();
        // The second core is whichever the first was not; if both parents share a core word, both
        // picks equal it and spliceName returns it lowercased then capitalised.
        String secondCore = firstCore.equals(left.core()) ? right.core() : left.core();
        String blended = spliceName(firstCore, secondCore, random);
        return Component.m_237113_(joinName(title, blended)).m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * Parents with a ROOT compound contribute their stored base name even if their visible name
     * has changed or been removed; others contribute their custom name only when m_8077_ holds and
     * one exists, else an empty string that geneticFamilyName treats as no name.
     */
    private static String inheritableName(LivingEntity parent) {
        if (parent == null) return "";
        // Tagged parents use their stored name even if their visible name was removed.
        if (parent.getPersistentData().m_128441_(ROOT)) {
            return baseName(data(parent), parent).getString();
        }
        return parent.m_8077_() && parent.m_7770_() != null ? parent.m_7770_().getString() : "";
    }

    /**
     * Splits a name into an optional leading title and the last remaining word. Example: "Sir
     * Fluffy McFluff Jr." loses the trailing "Jr.", keeps "Sir" as title and "McFluff" as core.
     */
    private static NameParts splitName(String original) {
        // Removes one or more trailing generational suffixes, case-insensitively: Jr or Sr with
        // optional dot, and II, III, IV, V. So "Bob Jr. Jr." becomes "Bob", which keeps genetic
        // names from stacking suffixes over generations.
        String cleaned = original.trim().replaceAll("(?i)(\\s+(jr\\.?|sr\\.?|ii|iii|iv|v))+$", "").trim();
        String[] words = cleaned.split("\\s+");
        String title = "";
        int start = 0;
        // A first word counts as a title only when another word follows it, so a single-word name
        // such as "Dr." is used as the core instead.
        if (words.length > 1 && isTitle(words[0])) { title = words[0]; start = 1; }
        // The core is the last word with everything but letters, digits, apostrophes and hyphens
        // stripped; if that leaves nothing, "Junior" is used.
        String core = words[Math.max(start, words.length - 1)].replaceAll("[^\\p{L}\\p{N}'-]", "");
        if (core.isBlank()) core = "Junior";
        return new NameParts(title, core);
    }

    /**
     * True for any word ending in a dot and at most 6 characters long, such as "Capt.", or for one
     * of the listed honorifics with dots removed and case ignored. The && binds before the ||, so
     * the length limit applies only to the dotted form.
     */
    private static boolean isTitle(String word) {
        String normalized = word.replace(".", "").toLowerCase(Locale.ROOT);
        return word.endsWith(".") && word.length() <= 6 || normalized.equals("mr") || normalized.equals("mrs")
                || normalized.equals("ms") || normalized.equals("dr") || normalized.equals("prof")
                || normalized.equals("capt") || normalized.equals("sir") || normalized.equals("lady")
                || normalized.equals("lord") || normalized.equals("dame");
    }

    /**
     * Joins the front of the first name to the back of the second. Each cut is near half the word,
     * shifted by -1, 0 or +1 at random and kept between 1 and length-1. Example: "bob" and "alice"
     * with cuts 2 and 2 give "bo" + "ice" = "Boice".
     */
    private static String spliceName(String first, String second, RandomSource random) {
        String left = first.toLowerCase(Locale.ROOT), right = second.toLowerCase(Locale.ROOT);
        // Identical cores return once rather than a doubled splice; a core under two letters is
        // concatenated whole with the other.
        if (left.equals(right)) return capitalize(left);
        if (left.length() < 2 || right.length() < 2) return capitalize(left + right);
        int leftCut = Math.max(1, Math.min(left.length() - 1, left.length() / 2 + random.m_188503_(3) - 1));
        int rightCut = Math.max(1, Math.min(right.length() - 1, right.length() / 2 + random.m_188503_(3) - 1));
        String prefix = left.substring(0, leftCut), suffix = right.substring(rightCut);
        // A repeated letter at the seam is dropped once: "bel" + "la" becomes "Bela" rather than
        // "Bella".
        if (!prefix.isEmpty() && !suffix.isEmpty() && prefix.charAt(prefix.length() - 1) == suffix.charAt(0)) {
            suffix = suffix.substring(1);
        }
        String result = prefix + suffix;
        // Splices shorter than three letters fall back to the two lowercase cores joined whole.
        return capitalize(result.length() < 3 ? left + right : result);
    }

    private static String capitalize(String value) {
        return value.isEmpty() ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * The result ends with " Jr."; a blank title adds no leading space.
     */
    private static String joinName(String title, String core) {
        return (title.isBlank() ? "" : title + " ") + core + " Jr.";
    }

    /**
     * Title may be empty; splitName always fills core with a non-blank word.
     */
    private record NameParts(String title, String core) {}

    /**
     * Returns false when kind conflicts with any kind already accepted for this child. Pairs are
     * checked both ways, so whichever of two conflicting kinds was accepted first keeps its place.
     * Example: with Tanky accepted, Brittle and Final Boss are refused; with Statue accepted, each
     * movement kind in conflictsWithStatue is refused.
     */
    private static boolean canInherit(EnumMap<NameTagEnchantment.Kind, Integer> inherited,
                                      NameTagEnchantment.Kind kind) {
        if (kind == NameTagEnchantment.Kind.TEENIE && inherited.containsKey(NameTagEnchantment.Kind.BIG_GUY)
                || kind == NameTagEnchantment.Kind.BIG_GUY && inherited.containsKey(NameTagEnchantment.Kind.TEENIE))
            return false;
        if (kind == NameTagEnchantment.Kind.BOUNTY && inherited.containsKey(NameTagEnchantment.Kind.FINAL_BOSS)
                || kind == NameTagEnchantment.Kind.FINAL_BOSS && inherited.containsKey(NameTagEnchantment.Kind.BOUNTY))
            return false;
        if (kind == NameTagEnchantment.Kind.BRITTLE
                && (inherited.containsKey(NameTagEnchantment.Kind.TANKY)
                || inherited.containsKey(NameTagEnchantment.Kind.FINAL_BOSS))
                || kind == NameTagEnchantment.Kind.TANKY
                && (inherited.containsKey(NameTagEnchantment.Kind.BRITTLE)
                || inherited.containsKey(NameTagEnchantment.Kind.FINAL_BOSS))
                || kind == NameTagEnchantment.Kind.FINAL_BOSS
                && (inherited.containsKey(NameTagEnchantment.Kind.BRITTLE)
                || inherited.containsKey(NameTagEnchantment.Kind.TANKY))) return false;
        if (kind == NameTagEnchantment.Kind.BIG_BONED
                && inherited.containsKey(NameTagEnchantment.Kind.HYDROPHILIC)
                || kind == NameTagEnchantment.Kind.HYDROPHILIC
                && inherited.containsKey(NameTagEnchantment.Kind.BIG_BONED)
                || kind == NameTagEnchantment.Kind.SASSY
                && inherited.containsKey(NameTagEnchantment.Kind.BEST_BEHAVIOR)
                || kind == NameTagEnchantment.Kind.BEST_BEHAVIOR
                && inherited.containsKey(NameTagEnchantment.Kind.SASSY)) return false;
        if (kind == NameTagEnchantment.Kind.INDOOR_VOICE
                && inherited.containsKey(NameTagEnchantment.Kind.LOUDMOUTH)
                || kind == NameTagEnchantment.Kind.LOUDMOUTH
                && inherited.containsKey(NameTagEnchantment.Kind.INDOOR_VOICE)) return false;
        if (kind == NameTagEnchantment.Kind.TROUBLEMAKER
                && inherited.containsKey(NameTagEnchantment.Kind.LOW_PROFILE)
                || kind == NameTagEnchantment.Kind.LOW_PROFILE
                && inherited.containsKey(NameTagEnchantment.Kind.TROUBLEMAKER)) return false;
        if (kind == NameTagEnchantment.Kind.BUTCHERED
                && inherited.containsKey(NameTagEnchantment.Kind.KEEPSAKE)
                || kind == NameTagEnchantment.Kind.KEEPSAKE
                && inherited.containsKey(NameTagEnchantment.Kind.BUTCHERED)) return false;
        if ((kind == NameTagEnchantment.Kind.HOMEBODY || kind == NameTagEnchantment.Kind.WANDERLUST
                || kind == NameTagEnchantment.Kind.STALKER)
                && (inherited.containsKey(NameTagEnchantment.Kind.HOMEBODY)
                || inherited.containsKey(NameTagEnchantment.Kind.WANDERLUST)
                || inherited.containsKey(NameTagEnchantment.Kind.STALKER))) return false;
        // Terrorist is accepted only if nothing already chosen is in conflictsWithTerrorist; this
        // returns directly, so the Statue checks below do not run for it, though Statue is in that
        // list.
        if (kind == NameTagEnchantment.Kind.TERRORIST) {
            return inherited.keySet().stream().noneMatch(NameTagEnchantmentEvents::conflictsWithTerrorist);
        }
        // Once Terrorist is in, later kinds from conflictsWithTerrorist are refused in turn.
        if (inherited.containsKey(NameTagEnchantment.Kind.TERRORIST) && conflictsWithTerrorist(kind)) return false;
        // Statue follows the same pattern with conflictsWithStatue.
        if (kind == NameTagEnchantment.Kind.STATUE) {
            return inherited.keySet().stream().noneMatch(NameTagEnchantmentEvents::conflictsWithStatue);
        }
        return !inherited.containsKey(NameTagEnchantment.Kind.STATUE)
                || !conflictsWithStatue(kind);
    }

    // A terminal immobile state conflicts with every behaviour or ability that needs to move.
    private static boolean conflictsWithStatue(NameTagEnchantment.Kind kind) {
        return kind == NameTagEnchantment.Kind.HOMEBODY || kind == NameTagEnchantment.Kind.WANDERLUST
                || kind == NameTagEnchantment.Kind.RINGLEADER || kind == NameTagEnchantment.Kind.LIFELINE
                || kind == NameTagEnchantment.Kind.ESCAPE_ARTIST || kind == NameTagEnchantment.Kind.BABYSITTER
                || kind == NameTagEnchantment.Kind.GUARDIAN || kind == NameTagEnchantment.Kind.STALKER
                || kind == NameTagEnchantment.Kind.TERRORIST;
    }

    /**
     * Kinds that cannot share an entity with Terrorist: the two boss forms, the three roaming
     * kinds and Statue.
     */
    private static boolean conflictsWithTerrorist(NameTagEnchantment.Kind kind) {
        return kind == NameTagEnchantment.Kind.FINAL_BOSS || kind == NameTagEnchantment.Kind.BOUNTY
                || kind == NameTagEnchantment.Kind.HOMEBODY || kind == NameTagEnchantment.Kind.WANDERLUST
                || kind == NameTagEnchantment.Kind.STALKER || kind == NameTagEnchantment.Kind.STATUE;
    }

    /**
     * Writes the child's BASE_NAME and home (its own block at birth), then shows the name with the
     * same Stalker rule as applyTag. Used for Family Name children, genetic children and twins.
     */
    private static void prepareInheritedIdentity(LivingEntity child, CompoundTag childData,
                                                 Component childName) {
        childData.m_128359_(BASE_NAME, Component.Serializer.m_130703_(childName));
        BlockPos home = child.m_20183_();
        childData.m_128405_(HOME_X, home.m_123341_()); childData.m_128405_(HOME_Y, home.m_123342_());
        childData.m_128405_(HOME_Z, home.m_123343_());
        child.m_6593_(childName);
        child.m_20340_(!has(childData, NameTagEnchantment.Kind.STALKER));
    }

    /**
     * Replays the entity-side part of applyTag for a child whose levels are already stored, in the
     * same order: naming, age, health and attributes, statue, empower, scale, voice and glow
     * flags, keepsake.
     */
    private static void applyInheritedTraits(LivingEntity child, CompoundTag childData, Component childName) {
        Component effectiveName = childName;
        // A Final Boss child keeps its inherited name as the base and gains an epithet, e.g.
        // "Boice Jr." becomes "Boice Jr., Doom of Pastures"; BASE_NAME is rewritten so later
        // display updates keep it.
        if (has(childData, NameTagEnchantment.Kind.FINAL_BOSS)
                && !childData.m_128471_(BOSS_NAMED)) {
            effectiveName = createBossName(childName.getString(), child.m_217043_());
            childData.m_128379_(BOSS_NAMED, true);
            childData.m_128359_(BASE_NAME, Component.Serializer.m_130703_(effectiveName));
            child.m_6593_(effectiveName);
        }
        // Ageless freezes the child at its own current age.
        if (has(childData, NameTagEnchantment.Kind.AGELESS) && child instanceof AgeableMob ageable) {
            childData.m_128405_(AGE, ageable.m_146764_());
        }
        // Re-apply traits that alter a persistent attribute or immutable-looking entity state.
        applyHealthTrait(child, childData);
        // Same order as applyTag: attribute traits before empower so threat reflects them.
        applyAttributeTraits(child, childData);
        if (has(childData, NameTagEnchantment.Kind.STATUE)) makeStatue(child);
        if (has(childData, NameTagEnchantment.Kind.BOUNTY)) {
            empower(child, false, get(childData, NameTagEnchantment.Kind.BOUNTY));
        }
        if (has(childData, NameTagEnchantment.Kind.FINAL_BOSS)) empower(child, true, 1);
        if (has(childData, NameTagEnchantment.Kind.TEENIE)) NameTagScaleEvents.setScale(child, 0.55F);
        if (has(childData, NameTagEnchantment.Kind.BIG_GUY)) NameTagScaleEvents.setScale(child, 1.65F);
        if (has(childData, NameTagEnchantment.Kind.FINAL_BOSS)
                && isPassiveBoss(child)) NameTagScaleEvents.setScale(child, 2.2F);
        if (has(childData, NameTagEnchantment.Kind.INDOOR_VOICE)) child.m_20225_(true);
        if (has(childData, NameTagEnchantment.Kind.NEON_SIGN)) child.m_146915_(true);
        // A fresh keepsake tag is built from the child's traits and final name, since there is no
        // used tag to copy.
        if (has(childData, NameTagEnchantment.Kind.KEEPSAKE)) {
            createInheritedKeepsake(childData, effectiveName);
        }
    }

    // Copies a child's traits and identity onto its twin.
    private static void copyInheritedTraits(LivingEntity source, LivingEntity destination) {
        // Copies every positive stored level, read directly with m_128451_ rather than through
        // get, so config-disabled traits are copied too and return if re-enabled. Bookkeeping keys
        // such as timers and the FinalApplied or BountyApplied flags are not copied, so the twin
        // is empowered on its own.
        CompoundTag sourceData = data(source), destinationData = ensureData(destination);
        for (NameTagEnchantment.Kind kind : NameTagEnchantment.Kind.values()) {
            int level = sourceData.m_128451_(kind.name());
            if (level > 0) destinationData.m_128405_(kind.name(), level);
        }
        Component name = baseName(sourceData, source);
        prepareInheritedIdentity(destination, destinationData, name);
        applyInheritedTraits(destination, destinationData, name);
    }

    /**
     * Builds a one-item tag named after the child with one enchantment per stored kind, looked up
     * under the id enchantaporeum:<kind in lower case>; kinds with no enchantment registered under
     * that id are left off. Levels are read raw, so disabled kinds are included.
     */
    private static void createInheritedKeepsake(CompoundTag childData, Component name) {
        ItemStack tag = new ItemStack(Items.f_42656_); tag.m_41714_(name);
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        for (NameTagEnchantment.Kind kind : NameTagEnchantment.Kind.values()) {
            int level = childData.m_128451_(kind.name());
            if (level > 0) {
                Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(
                        ResourceLocation.fromNamespaceAndPath("enchantaporeum", kind.name().toLowerCase(Locale.ROOT)));
                if (enchantment != null) enchantments.put(enchantment, level);
            }
        }
        EnchantmentHelper.m_44865_(enchantments, tag);
        childData.m_128365_(KEEPSAKE, tag.m_41739_(new CompoundTag()));
    }

    // Threat is measured both before and after equipment; empowerment is deliberately idempotent.
    private static void empower(LivingEntity living, boolean finalBoss, int level) {
        // FinalApplied or BountyApplied makes this run once per form per entity; applyTag,
        // applyInheritedTraits and later calls cannot stack modifiers or re-roll gear.
        CompoundTag data = data(living); String applied = finalBoss ? "FinalApplied" : "BountyApplied";
        if (data.m_128471_(applied)) return; data.m_128379_(applied, true);
        // Threat without gear and with current gear are both computed; IntrinsicThreat is saved so
        // dropRewards and reconcileConfiguredTraits can reuse it after equipment changes.
        double intrinsicThreat = intrinsicThreat(living);
        double threat = intrinsicThreat + equipmentThreat(living);
        data.m_128347_("IntrinsicThreat", intrinsicThreat);

        // Non-hostile mobs become passive-form final bosses.
        boolean passiveBoss = finalBoss && isPassiveBoss(living);
        // Passive bosses get a threat floor of 180, which also puts them in the high-threat
        // branches below.
        if (passiveBoss) {
            data.m_128379_(PASSIVE_BOSS, true);
            // A vanilla passive mob's health alone does not reflect its boss threat.
            data.m_128347_("IntrinsicThreat", Math.max(180.0D, intrinsicThreat));
            threat = Math.max(180.0D, threat);
        }
        // EmpowerThreat is what reconcileConfiguredTraits recomputes Final Boss modifiers from
        // after a config re-enable.
        if (finalBoss) data.m_128347_("EmpowerThreat", threat);

        // Health and damage are MULTIPLY_TOTAL fractions via addModifier. Final Boss adds 50%
        // health and 25% damage at threat 80 or more, else 80% and 40%, so weaker mobs gain
        // proportionally more. Bounty adds 15% health and 12% damage per level: level 2 gives +30%
        // and +24%.
        double health = finalBoss ? (threat >= 80 ? 0.50 : 0.80) : 0.15 * level;
        double damage = finalBoss ? (threat >= 80 ? 0.25 : 0.40) : 0.12 * level;
        // Passive bosses instead get a flat FINAL_HEALTH addition up to PASSIVE_BOSS_HEALTH and
        // are marked tuned so tick's retune is skipped.
        if (passiveBoss) {
            // Top max health up to a 160-point pool.
            addSpecificModifier(living, Attributes.f_22276_, FINAL_HEALTH,
                    Math.max(0.0, PASSIVE_BOSS_HEALTH - living.m_21233_()),
                    AttributeModifier.Operation.ADDITION);
            data.m_128379_(PASSIVE_HEALTH_TUNED, true);
        } else addModifier(living, Attributes.f_22276_, finalBoss ? FINAL_HEALTH : BOUNTY_HEALTH, health);
        addModifier(living, Attributes.f_22281_, finalBoss ? FINAL_DAMAGE : BOUNTY_DAMAGE, damage);
        // Armor is flat. A passive boss gets 4; another Final Boss gets 3 + min(5, threat/40), so
        // threat 120 gives 6 and threat 200 or more gives 8; Bounty gets 1.5 per level.
        addModifier(living, Attributes.f_22284_, finalBoss ? FINAL_ARMOR : BOUNTY_ARMOR,
                finalBoss ? (passiveBoss ? 4.0 : 3.0 + Math.min(5.0, threat / 40.0)) : level * 1.5);
        if (finalBoss) {
            // Only the final boss gains knockback resistance.
            addModifier(living, Attributes.f_22278_, FINAL_KNOCKBACK, 0.30);
        }

        // Start at full health after the new modifiers.
        living.m_21153_(living.m_21233_());
        // Gear is handed out after health is filled to the new maximum, and Threat is then
        // recomputed with that gear so dropRewards pays for it; a passive boss keeps the 180
        // floor.
        equipArmor(living, finalBoss, level, threat);
        // Include gear that was present before the tag and store the full equipped threat.
        data.m_128347_("Threat", passiveBoss
                ? Math.max(180.0D, intrinsicThreat + equipmentThreat(living))
                : intrinsicThreat + equipmentThreat(living));
        // A passive boss is also scaled to 2.2 and announced with two sounds at its position.
        if (passiveBoss) {
            NameTagScaleEvents.setScale(living, 2.2F);
            if (living.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, living.m_20183_(), SoundEvents.f_12563_,
                        SoundSource.HOSTILE, 2.0F, 0.8F);
                serverLevel.m_5594_(null, living.m_20183_(),
                        SoundEvents.f_12150_.m_203334_(),
                        SoundSource.MUSIC, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Bit i is set when the kind with ordinal i is disabled in Config; comparing it with the
     * stored mask from the last run shows which traits changed state.
     */
    private static long disabledTraitMask(CompoundTag traits) {
        long mask = 0L;
        for (NameTagEnchantment.Kind kind : NameTagEnchantment.Kind.values()) {
            if (!Config.isEnabled(kind.name().toLowerCase(Locale.ROOT))) mask |= 1L << kind.ordinal();
        }
        return mask;
    }

    // Removes modifiers of config-disabled traits and restores them when the traits are enabled again.
    private static void reconcileConfiguredTraits(LivingEntity living, CompoundTag traits, boolean force) {
        // The mask saved at the end of the previous reconcile.
        long previous = traits.m_128454_("ConfigDisabledTraits");
        long disabled = disabledTraitMask(traits);
        // Unforced calls from tick stop here unless some trait's enabled state changed since the
        // last run.
        if (!force && previous == disabled) return;
        // Health fraction is taken before modifiers change and restored after, so removing a +50%
        // health modifier from a boss at 15 of 30 leaves it at 10 of 20, not 15 of 20.
        float ratio = living.m_21233_() <= 0.0F ? 1.0F : living.m_21223_() / living.m_21233_();
        // Disabled Bounty loses its three modifiers. They are re-added only when Bounty was
        // disabled in the previous mask and is now both enabled and stored, using the same
        // per-rank values as empower.
        if (!Config.isEnabled("bounty")) {
            removeConfiguredModifier(living, Attributes.f_22276_, BOUNTY_HEALTH);
            removeConfiguredModifier(living, Attributes.f_22281_, BOUNTY_DAMAGE);
            removeConfiguredModifier(living, Attributes.f_22284_, BOUNTY_ARMOR);
        } else if ((previous & (1L << NameTagEnchantment.Kind.BOUNTY.ordinal())) != 0
                && has(traits, NameTagEnchantment.Kind.BOUNTY)) {
            int rank = get(traits, NameTagEnchantment.Kind.BOUNTY);
            addModifier(living, Attributes.f_22276_, BOUNTY_HEALTH, 0.15D * rank);
            addModifier(living, Attributes.f_22281_, BOUNTY_DAMAGE, 0.12D * rank);
            addModifier(living, Attributes.f_22284_, BOUNTY_ARMOR, 1.5D * rank);
        }
        // Before Final Boss modifiers are removed, their current amounts are saved under
        // ConfigFinal* keys, so re-enabling restores the exact values rather than recomputing
        // them.
        if (!Config.isEnabled("final_boss")) {
            rememberConfiguredModifier(living, Attributes.f_22276_, FINAL_HEALTH, traits, "ConfigFinalHealth");
            removeConfiguredModifier(living, Attributes.f_22276_, FINAL_HEALTH);
            rememberConfiguredModifier(living, Attributes.f_22281_, FINAL_DAMAGE, traits, "ConfigFinalDamage");
            removeConfiguredModifier(living, Attributes.f_22281_, FINAL_DAMAGE);
            rememberConfiguredModifier(living, Attributes.f_22284_, FINAL_ARMOR, traits, "ConfigFinalArmor");
            removeConfiguredModifier(living, Attributes.f_22284_, FINAL_ARMOR);
            rememberConfiguredModifier(living, Attributes.f_22278_, FINAL_KNOCKBACK, traits, "ConfigFinalKnockback");
            removeConfiguredModifier(living, Attributes.f_22278_, FINAL_KNOCKBACK);
            // The bar is dropped too, so a disabled boss stops showing one.
            ServerBossEvent bar = BOSS_BARS.remove(living.m_20148_());
            if (bar != null) bar.m_7706_();
        } else if ((previous & (1L << NameTagEnchantment.Kind.FINAL_BOSS.ordinal())) != 0
                && has(traits, NameTagEnchantment.Kind.FINAL_BOSS)) {
            // Restores Final Boss modifiers after a re-enable: saved ConfigFinal* amounts win,
            // otherwise the empower formulas are recomputed from EmpowerThreat, or from
            // IntrinsicThreat when EmpowerThreat is not stored.
            double threat = traits.m_128441_("EmpowerThreat") ? traits.m_128459_("EmpowerThreat") : traits.m_128459_("IntrinsicThreat");
            boolean passive = traits.m_128471_(PASSIVE_BOSS);
            // Passive bosses use a flat addition which, without a saved value, is
            // PASSIVE_BOSS_HEALTH minus the current max health.
            if (passive) addSpecificModifier(living, Attributes.f_22276_, FINAL_HEALTH,
                    traits.m_128441_("ConfigFinalHealth") ? traits.m_128459_("ConfigFinalHealth")
                            : Math.max(0.0D, PASSIVE_BOSS_HEALTH - living.m_21233_()),
                    AttributeModifier.Operation.ADDITION);
            else addModifier(living, Attributes.f_22276_, FINAL_HEALTH,
                    traits.m_128441_("ConfigFinalHealth") ? traits.m_128459_("ConfigFinalHealth")
                            : (threat >= 80 ? 0.50D : 0.80D));
            addModifier(living, Attributes.f_22281_, FINAL_DAMAGE,
                    traits.m_128441_("ConfigFinalDamage") ? traits.m_128459_("ConfigFinalDamage")
                            : (threat >= 80 ? 0.25D : 0.40D));
            addModifier(living, Attributes.f_22284_, FINAL_ARMOR,
                    traits.m_128441_("ConfigFinalArmor") ? traits.m_128459_("ConfigFinalArmor")
                            : (passive ? 4.0D : 3.0D + Math.min(5.0D, threat / 40.0D)));
            addModifier(living, Attributes.f_22278_, FINAL_KNOCKBACK,
                    traits.m_128441_("ConfigFinalKnockback") ? traits.m_128459_("ConfigFinalKnockback") : 0.30D);
        }
        // Restores the saved health fraction against the new maximum, then reapplies Brittle,
        // Tanky, Aggro, Hydrophilic and Armored, each of which leaves only its removal when
        // disabled.
        living.m_21153_(living.m_21233_() * ratio);
        applyHealthTrait(living, traits); applyAttributeTraits(living, traits);
        // These branches compare the raw stored level with has(): a positive raw level with has()
        // false means the trait is disabled in config, so the entity flag it set is turned back
        // off; Indoor Voice and Statue share one flag, which stays on while either is enabled.
        if (traits.m_128451_(NameTagEnchantment.Kind.STATUE.name()) > 0
                && !has(traits, NameTagEnchantment.Kind.STATUE)
                && living instanceof Mob mob) mob.m_21557_(false);
        if (traits.m_128451_(NameTagEnchantment.Kind.INDOOR_VOICE.name()) > 0
                || traits.m_128451_(NameTagEnchantment.Kind.STATUE.name()) > 0) {
            living.m_20225_(has(traits, NameTagEnchantment.Kind.INDOOR_VOICE) || has(traits, NameTagEnchantment.Kind.STATUE));
        }
        if (traits.m_128451_(NameTagEnchantment.Kind.NEON_SIGN.name()) > 0) {
            living.m_146915_(has(traits, NameTagEnchantment.Kind.NEON_SIGN));
        }
        // With both Vital Signs and Mood Ring disabled, updateDisplayName shows the plain base
        // name in white.
        if (traits.m_128451_(NameTagEnchantment.Kind.VITAL_SIGNS.name()) > 0
                || traits.m_128451_(NameTagEnchantment.Kind.MOOD_RING.name()) > 0) {
            updateDisplayName(living, traits);
        }
        // The mask is saved only after the changes above, so a change is not marked handled before
        // its effects are applied.
        traits.m_128356_("ConfigDisabledTraits", disabled);
        // m_6210_ is called once at the end, after all attribute and flag changes.
        living.m_6210_();
    }

    /**
     * Saves the current amount of the modifier with this id under key; nothing is written when the
     * attribute or modifier is absent, so an earlier saved value is kept.
     */
    private static void rememberConfiguredModifier(LivingEntity living, Attribute attribute,
                                                   UUID id, CompoundTag traits, String key) {
        AttributeInstance instance = living.m_21051_(attribute);
        AttributeModifier modifier = instance == null ? null : instance.m_22111_(id);
        if (modifier != null) traits.m_128347_(key, modifier.m_22218_());
    }

    private static void removeConfiguredModifier(LivingEntity living, Attribute attribute,
                                                 UUID id) {
        AttributeInstance instance = living.m_21051_(attribute);
        if (instance != null) instance.m_22120_(id);
    }

    /**
     * Keeps at most one of Brittle or Tanky as a MULTIPLY_TOTAL modifier, removing both first so
     * repeat calls do not stack, and preserves the health fraction across the change.
     */
    private static void applyHealthTrait(LivingEntity living, CompoundTag data) {
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health == null) return;
        float ratio = living.m_21233_() <= 0.0F ? 1.0F : living.m_21223_() / living.m_21233_();
        health.m_22120_(BRITTLE_HEALTH); health.m_22120_(TANKY_HEALTH);
        int brittle = get(data, NameTagEnchantment.Kind.BRITTLE);
        int tanky = get(data, NameTagEnchantment.Kind.TANKY);
        // Final Boss is excluded from Brittle and Tanky.
        if (has(data, NameTagEnchantment.Kind.FINAL_BOSS)) {
            // A Final Boss gets neither modifier, only the health fraction restored.
            living.m_21153_(Math.min(living.m_21233_(), living.m_21233_() * ratio)); return;
        }
        // Brittle wins when both are stored. Ranks 1, 2 and 3 or more cut max health by 15%, 25%
        // and 35%.
        if (brittle > 0) {
            double reduction = switch (brittle) { case 1 -> -0.15; case 2 -> -0.25; default -> -0.35; };
            health.m_22125_(new AttributeModifier(
                    BRITTLE_HEALTH, "enchantaporeum_brittle", reduction, AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (tanky > 0) {
            // Tanky raises max health by 20%, 40% or 60%. Example: 20 max at 10 health with Tanky
            // 2 becomes 28 max at 14 health.
            double increase = switch (tanky) { case 1 -> 0.20; case 2 -> 0.40; default -> 0.60; };
            health.m_22125_(new AttributeModifier(
                    TANKY_HEALTH, "enchantaporeum_tanky", increase, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        living.m_21153_(Math.min(living.m_21233_(), living.m_21233_() * ratio));
    }

    /**
     * Same remove-then-add pattern for three traits: Aggro +15% damage per rank and Hydrophilic
     * +20% Forge swim speed per rank, both MULTIPLY_TOTAL, and Armored +3 flat armour per rank.
     * Rank 0, including a disabled trait, leaves only the removal.
     */
    private static void applyAttributeTraits(LivingEntity living, CompoundTag data) {
        AttributeInstance damage = living.m_21051_(Attributes.f_22281_);
        if (damage != null) { damage.m_22120_(AGGRO_DAMAGE); int rank = get(data, NameTagEnchantment.Kind.AGGRO);
            if (rank > 0) damage.m_22125_(new AttributeModifier(
                    AGGRO_DAMAGE, "enchantaporeum_aggro", 0.15D * rank, AttributeModifier.Operation.MULTIPLY_TOTAL)); }
        AttributeInstance swim = living.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (swim != null) { swim.m_22120_(HYDROPHILIC_SWIM); int rank = get(data, NameTagEnchantment.Kind.HYDROPHILIC);
            if (rank > 0) swim.m_22125_(new AttributeModifier(
                    HYDROPHILIC_SWIM, "enchantaporeum_hydrophilic", 0.20D * rank, AttributeModifier.Operation.MULTIPLY_TOTAL)); }
        AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
        if (armor != null) { armor.m_22120_(ARMORED_ARMOR); int rank = get(data, NameTagEnchantment.Kind.ARMORED);
            if (rank > 0) armor.m_22125_(new AttributeModifier(
                    ARMORED_ARMOR, "enchantaporeum_armored", 3.0D * rank, AttributeModifier.Operation.ADDITION)); }
    }

    /**
     * Runs every 10 ticks for a Final Boss Mob. Each call re-asserts m_21561_(true), m_27594_ on
     * animals and m_21839_(false) on tamables, then targets the nearest living entity within 64
     * blocks, chases it, and runs melee, spell, regeneration and music timers stored as level
     * times in the data.
     */
    private static void finalBossTick(LivingEntity living, ServerLevel level, CompoundTag data) {
        if (!(living instanceof Mob mob)) return; mob.m_21561_(true);
        if (living instanceof Animal animal) animal.m_27594_();
        if (living instanceof TamableAnimal tameable) tameable.m_21839_(false);
        // Target the nearest living entity, skipping creative and spectator players.
        LivingEntity target = level.m_6443_(LivingEntity.class,
                living.m_20191_().m_82400_(64.0), candidate -> candidate != living && candidate.m_6084_()
                        && (!(candidate instanceof Player player) || (!player.m_7500_() && !player.m_5833_())))
                .stream().min(Comparator.comparingDouble(living::m_20280_)).orElse(null);
        // With no target, none of the timers below advance on this call.
        if (target == null) return; mob.m_6710_(target);
        mob.m_21563_().m_24960_(target, 35.0F, 35.0F);
        double distance = living.m_20270_(target);
        // Chasing stops inside 3.2 blocks while melee reaches 3.4, so a boss between the two
        // stands and swings. Passive bosses move at 1.30, others at 1.15.
        if (distance > 3.2D) mob.m_21573_().m_5624_(target, data.m_128471_(PASSIVE_BOSS) ? 1.30D : 1.15D);
        long time = level.m_46467_();
        // BossMeleeAt spaces hits 32 to 44 ticks apart; since this runs every 10 ticks, the real
        // gap rounds up to 40 or 50.
        if (distance <= 3.4D && data.m_128454_("BossMeleeAt") <= time) {
            data.m_128356_("BossMeleeAt", time + 32L + living.m_217043_().m_188503_(13));
            // Passive bosses hit for 7 to 11 before variance; others use their damage attribute
            // with a floor of 5. The result is scaled by 0.85 to 1.15, so a base of 8 lands
            // between 6.8 and 9.2.
            float baseDamage = data.m_128471_(PASSIVE_BOSS)
                    ? 7.0F + living.m_217043_().m_188501_() * 4.0F
                    : Math.max(5.0F, (float) attribute(living, Attributes.f_22281_));
            float damage = baseDamage * (0.85F + living.m_217043_().m_188501_() * 0.30F);
            target.m_6469_(level.m_269111_().m_269333_(mob), damage);
            // Knockback of 1.25 horizontally plus 0.45 up is added to the target's velocity,
            // skipped when the two stand at the same spot.
            Vec3 push = target.m_20182_().m_82546_(living.m_20182_());
            if (push.m_82556_() > 0.001D) {
                Vec3 knockback = push.m_82541_().m_82490_(1.25D);
                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.45D, knockback.f_82481_));
            }
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.HOSTILE, 1.2F, 0.7F);
        }
        if (data.m_128454_("BossSpellAt") <= time) {
            // Spell attempts come 160 to 260 ticks apart, and 78% of attempts cast.
            data.m_128356_("BossSpellAt", time + 160L + living.m_217043_().m_188503_(101));
            if (living.m_217043_().m_188501_() < 0.78F) castBossSpell(mob, target, level);
        }
        // Every 100 level ticks a damaged boss heals 2; 100 is a multiple of 10 so the check lines
        // up with this method's cadence.
        if (time % 100L == 0L && living.m_21223_() < living.m_21233_()) living.m_5634_(2.0F);
        if (data.m_128454_("BossMusicAt") <= time) {
            // Music and a roar repeat every 2400 ticks from the first call.
            data.m_128356_("BossMusicAt", time + 2400L);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_12150_.m_203334_(), SoundSource.MUSIC, 1.0F, 0.95F);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 1.4F, 0.75F);
        }
    }

    // Bounty makes non-hostile, untamed mobs hunt nearby players.
    private static void bountyAggression(LivingEntity living, ServerLevel level, CompoundTag data, int rank) {
        // Bounty turns a non-Enemy, untamed, non-Statue Mob aggressive. It keeps its current
        // target while that target is alive and not a creative or spectator player, otherwise it
        // picks the nearest eligible player within 24 blocks.
        if (!(living instanceof Mob mob) || living instanceof Enemy || has(data, NameTagEnchantment.Kind.STATUE)
                || isTamedPet(living)) return;
        mob.m_21561_(true);
        if (living instanceof Animal animal) animal.m_27594_();
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_() || target instanceof Player player
                && (player.m_7500_() || player.m_5833_())) {
            target = level.m_6443_(Player.class, living.m_20191_().m_82400_(24.0),
                            player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_())
                    .stream().min(Comparator.comparingDouble(living::m_20280_)).orElse(null);
        }
        if (target == null) return;
        mob.m_6710_(target); mob.m_21563_().m_24960_(target, 35.0F, 35.0F);
        double distance = living.m_20270_(target);
        // Chase speed is 1.12 plus 0.04 per rank, refreshed on each 10-tick call.
        if (distance > 2.4D) mob.m_21573_().m_5624_(target, 1.12D + rank * 0.04D);
        // Reach grows with body widths: two entities 0.6 wide give 1.75, so the 2.4 floor applies;
        // wide mobs reach further.
        double reach = Math.max(2.4D, living.m_20205_() + target.m_20205_() + 0.55D);
        long time = level.m_46467_();
        if (distance > reach || data.m_128454_("BountyMeleeAt") > time) return;
        // Attack cooldown is 34 − 3 × rank ticks with a floor of 20: 31 at rank 1, 25 at rank 3,
        // 20 from rank 5; the 10-tick call cadence rounds the real gap up to the next multiple of
        // 10.
        data.m_128356_("BountyMeleeAt", time + Math.max(20L, 34L - rank * 3L));
        // Damage is the mob's damage attribute with a floor of 2 + rank; a mob without that
        // attribute reads 0 through attribute() and uses the floor.
        float damage = Math.max(2.0F + rank, (float) attribute(living, Attributes.f_22281_));
        mob.m_6674_(InteractionHand.MAIN_HAND);
        target.m_6469_(level.m_269111_().m_269333_(mob), damage);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_,
                SoundSource.HOSTILE, 0.65F, 0.82F + living.m_217043_().m_188501_() * 0.16F);
        level.m_8767_(ParticleTypes.f_123792_,
                living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.8D, living.m_20189_(),
                2, 0.15D, 0.12D, 0.15D, 0.0D);
    }

    /**
     * Brings an earlier passive boss to the 160-point pool: removes FINAL_HEALTH, adds back 160
     * minus the attribute's m_22135_ value without it, keeps the health fraction and sets the
     * tuned flag. Entities without the attribute are only flagged, so the check stops.
     */
    private static void retunePassiveBossHealth(LivingEntity living, CompoundTag data) {
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health == null) { data.m_128379_(PASSIVE_HEALTH_TUNED, true); return; }
        float ratio = living.m_21233_() <= 0.0F ? 1.0F : living.m_21223_() / living.m_21233_();
        health.m_22120_(FINAL_HEALTH);
        double addition = Math.max(0.0D, PASSIVE_BOSS_HEALTH - health.m_22135_());
        if (addition > 0.0D) health.m_22125_(new AttributeModifier(FINAL_HEALTH,
                "enchantaporeum_name_tag", addition, AttributeModifier.Operation.ADDITION));
        living.m_21153_(Math.min(living.m_21233_(), living.m_21233_() * ratio));
        data.m_128379_(PASSIVE_HEALTH_TUNED, true);
    }

    private static void castBossSpell(Mob boss, LivingEntity target, ServerLevel level) {
        // Eight equally likely outcomes: 0 lightning plus 6 damage (1 in 8), 1 an explosion of
        // power 2.65 at the target with interaction NONE (1 in 8), 2 to 4 a ring of fangs (3 in
        // 8), 5 to 7 a shockwave around the boss (3 in 8).
        int spell = boss.m_217043_().m_188503_(8);
        if (spell == 0) {
            LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
            // The 6 damage to the target is applied separately from the bolt and lands even when
            // no bolt could be created.
            if (lightning != null) { lightning.m_20219_(target.m_20182_()); lightning.m_20874_(true); level.m_7967_(lightning); }
            target.m_6469_(level.m_269111_().m_269548_(), 6.0F);
            level.m_5594_(null, boss.m_20183_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 1.5F, 0.8F);
        } else if (spell == 1) {
            level.m_254849_(boss, target.m_20185_(), target.m_20186_(), target.m_20189_(), 2.65F, Level.ExplosionInteraction.NONE);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12555_, SoundSource.HOSTILE, 1.5F, 0.75F);
        } else if (spell <= 4) {
            // Six fangs 60° apart on a 3-block circle around the target, each given rotation angle
            // + π and delays of 0, 2, 4, 6, 8 and 10 ticks so the ring fires in sequence.
            for (int i = 0; i < 6; i++) {
                double angle = Math.PI * 2.0D * i / 6.0D;
                double x = target.m_20185_() + Math.cos(angle) * 3.0D, z = target.m_20189_() + Math.sin(angle) * 3.0D;
                level.m_7967_(new EvokerFangs(
                        level, x, target.m_20186_(), z, (float) (angle + Math.PI), i * 2, boss));
            }
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11867_, SoundSource.HOSTILE, 1.3F, 0.8F);
        } else {
            level.m_8767_(ParticleTypes.f_235902_,
                    boss.m_20185_(), boss.m_20186_() + boss.m_20206_() * 0.65D, boss.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            // Every other living entity within 7 blocks of the boss, the target included, takes 5
            // damage and 1.15 horizontal plus 0.45 vertical knockback away from the boss.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, boss.m_20191_().m_82400_(7.0D),
                    candidate -> candidate != boss && candidate.m_6084_())) {
                victim.m_6469_(level.m_269111_().m_269333_(boss), 5.0F);
                Vec3 direction = victim.m_20182_().m_82546_(boss.m_20182_());
                if (direction.m_82556_() > 0.001D) {
                    Vec3 away = direction.m_82541_().m_82490_(1.15D);
                    victim.m_20256_(victim.m_20184_().m_82520_(away.f_82479_, 0.45D, away.f_82481_));
                }
            }
            level.m_5594_(null, boss.m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 1.6F, 0.8F);
        }
    }

    /**
     * Passive form is everything except Enemy mobs, players and three specific boss types; those
     * three get extra intrinsic threat instead.
     */
    private static boolean isPassiveBoss(LivingEntity living) {
        return !(living instanceof Enemy) && !(living instanceof Player) && !(living instanceof WitherBoss)
                && !(living instanceof EnderDragon) && !(living instanceof Warden);
    }

    /**
     * Armours a Mob by form and threat. Passive bosses branch to equipPassiveBoss. Otherwise a
     * Final Boss gets the first set with 25% chance at threat 140 or more, the second at 75 or
     * more, the third below that; Bounty level 3 or more gets that third set too, level 2 the
     * fourth and level 1 the fifth.
     */
    private static void equipArmor(LivingEntity living, boolean finalBoss, int level, double threat) {
        if (!(living instanceof Mob mob)) return; RandomSource random = living.m_217043_();
        // Passive-form bosses get their own equipment roll.
        if (finalBoss && data(living).m_128471_(PASSIVE_BOSS)) { equipPassiveBoss(mob, random); return; }
        ItemStack[] gear;
        if (finalBoss && threat >= 140 && random.m_188501_() < 0.25F) gear = armorSet(Items.f_42480_,
                Items.f_42481_, Items.f_42482_, Items.f_42483_);
        else if (finalBoss && threat >= 75) gear = armorSet(Items.f_42472_,
                Items.f_42473_, Items.f_42474_, Items.f_42475_);
        else if (finalBoss) gear = armorSet(Items.f_42468_, Items.f_42469_,
                Items.f_42470_, Items.f_42471_);
        else if (level >= 3) gear = armorSet(Items.f_42468_, Items.f_42469_,
                Items.f_42470_, Items.f_42471_);
        else if (level == 2) gear = armorSet(Items.f_42464_, Items.f_42465_,
                Items.f_42466_, Items.f_42467_);
        else gear = armorSet(Items.f_42407_, Items.f_42408_,
                Items.f_42462_, Items.f_42463_);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < slots.length; i++) {
            // Slots already holding a stack for which m_41619_ is false are left alone. Each free
            // slot is filled with 68% chance for a Final Boss and 0.35 + 0.15 × level for Bounty:
            // 50% at level 1, 80% at level 3, certain from level 5.
            if (!living.m_6844_(slots[i]).m_41619_() || random.m_188501_() > (finalBoss ? 0.68F : 0.35F + 0.15F * level))
                continue;
            ItemStack stack = gear[i];
            // Final Boss pieces are enchanted 60% of the time at level 18 to 24; Bounty pieces are
            // enchanted from level 2 at 8 + 5 × level, e.g. 18 at level 2.
            if (finalBoss && random.m_188501_() < 0.60F) stack = EnchantmentHelper.m_220292_(
                    random, stack, 18 + random.m_188503_(7), true);
            else if (!finalBoss && level >= 2) stack = EnchantmentHelper.m_220292_(
                    random, stack, 8 + level * 5, true);
            living.m_8061_(slots[i], stack);
            // Drop chance per slot is 0.20 for a Final Boss and 0.08 for Bounty.
            mob.m_21409_(slots[i], finalBoss ? 0.20F : 0.08F);
        }
    }

    /**
     * Passive bosses use one material for all four pieces: rolls 0–19, 20–54, 55–89 and 90–99 give
     * 20%, 35%, 35% and 10%. Each slot is filled with 75% chance regardless of what it held, 55%
     * of pieces are enchanted at 15 to 24, and each piece has drop chance 0.20.
     */
    private static void equipPassiveBoss(Mob boss, RandomSource random) {
        int material = random.m_188503_(100);
        ItemStack[] armor = material < 20
                ? armorSet(Items.f_42476_, Items.f_42477_,
                Items.f_42478_, Items.f_42479_)
                : material < 55 ? armorSet(Items.f_42468_, Items.f_42469_,
                Items.f_42470_, Items.f_42471_)
                : material < 90 ? armorSet(Items.f_42472_, Items.f_42473_,
                Items.f_42474_, Items.f_42475_)
                : armorSet(Items.f_42480_, Items.f_42481_,
                Items.f_42482_, Items.f_42483_);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < slots.length; i++) {
            if (random.m_188501_() > 0.75F) continue;
            ItemStack piece = armor[i];
            if (random.m_188501_() < 0.55F) piece = EnchantmentHelper.m_220292_(
                    random, piece, 15 + random.m_188503_(10), true);
            boss.m_8061_(slots[i], piece);
            boss.m_21409_(slots[i], 0.20F);
        }
        // Two entries appear twice, so Items.f_42388_ and Items.f_42391_ are each picked 2 times
        // in 7 and the other three 1 in 7.
        Item[] weapons = {
                Items.f_42383_, Items.f_42388_, Items.f_42386_, Items.f_42391_,
                Items.f_42388_, Items.f_42391_, Items.f_42393_
        };
        // The main hand is set unconditionally, replacing what was there; 65% of weapons are
        // enchanted at 18 to 26 and the drop chance is 0.16.
        ItemStack weapon = new ItemStack(weapons[random.m_188503_(weapons.length)]);
        if (random.m_188501_() < 0.65F) weapon = EnchantmentHelper.m_220292_(
                random, weapon, 18 + random.m_188503_(9), true);
        boss.m_8061_(EquipmentSlot.MAINHAND, weapon);
        boss.m_21409_(EquipmentSlot.MAINHAND, 0.16F);
        // Some bosses also carry a shield in the off hand.
        if (random.m_188501_() < 0.20F) {
            // 20% of passive bosses also get an off-hand Items.f_42740_, enchanted half the time
            // at 15 to 22.
            ItemStack shield = new ItemStack(Items.f_42740_);
            if (random.m_188499_()) shield = EnchantmentHelper.m_220292_(
                    random, shield, 15 + random.m_188503_(8), true);
            boss.m_8061_(EquipmentSlot.OFFHAND, shield);
            boss.m_21409_(EquipmentSlot.OFFHAND, 0.12F);
        }
    }

    /**
     * Pays out by tier from the larger of stored Threat and a fresh intrinsic-plus-current-gear
     * value, so gear picked up after empowerment can only raise the reward.
     */
    private static void dropRewards(LivingEntity living, boolean finalBoss, int level) {
        double storedThreat = data(living).m_128459_("Threat");
        double intrinsic = data(living).m_128441_("IntrinsicThreat")
                ? data(living).m_128459_("IntrinsicThreat") : intrinsicThreat(living);
        double threat = Math.max(storedThreat, intrinsic + equipmentThreat(living));
        RandomSource random = living.m_217043_();
        // Tiers start at threat 45, 90 and 170; threatBonus adds one per full 35 threat up to 10.
        // Example: threat 100 is tier 3 with bonus 2.
        int tier = threat >= 170 ? 4 : threat >= 90 ? 3 : threat >= 45 ? 2 : 1;
        int threatBonus = Math.min(10, Math.max(0, (int) (threat / 35.0)));
        if (!finalBoss) {
            // Bounty drops 1 + bonus/2 + random(level + tier) of Items.f_42616_: threat 100 at
            // level 1 gives 2 to 5. Rarer items need tier 2, 3 or 4 and roll 25%, 10% or 8% per
            // level.
            drop(living, new ItemStack(Items.f_42616_, 1 + threatBonus / 2 + random.m_188503_(level + tier)));
            if (tier >= 2 && random.m_188501_() < 0.25F * level) drop(living,
                    new ItemStack(Items.f_42417_, 1 + random.m_188503_(tier)));
            if (tier >= 3 && random.m_188501_() < 0.10F * level) drop(living,
                    new ItemStack(Items.f_42415_, 1 + threatBonus / 5));
            if (tier == 4 && random.m_188501_() < 0.08F * level) drop(living, new ItemStack(Items.f_42419_));
            return;
        }
        // Final Boss drops are guaranteed: threat 100 (tier 3, bonus 2) gives 11 to 16
        // Items.f_42616_, 5 to 8 Items.f_42415_ and 1 Items.f_42419_; tier 4 adds one
        // Items.f_42437_.
        drop(living, new ItemStack(Items.f_42616_, 3 + tier * 2 + threatBonus + random.m_188503_(3 + tier)));
        drop(living, new ItemStack(tier >= 3 ? Items.f_42415_ : Items.f_42417_,
                1 + tier + threatBonus / 2 + random.m_188503_(tier + 1)));
        if (tier >= 3) drop(living, new ItemStack(Items.f_42419_, tier - 2 + threatBonus / 5));
        if (tier == 4) drop(living, new ItemStack(Items.f_42437_));
    }

    /**
     * Threat from the entity itself: the health attribute value, plus 4 per damage point, plus 2 ×
     * the armour attribute's m_22115_ value, plus 180 for a Warden and 250 for the other two named
     * bosses. Example: 20 health, 3 damage, 2 armour gives 20 + 12 + 4 = 36.
     */
    private static double intrinsicThreat(LivingEntity living) {
        // m_21233_ is the fallback when there is no health attribute.
        double value = living.m_21233_();
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = living.m_21051_(Attributes.f_22281_);
        AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
        if (health != null) value = health.m_22135_();
        if (damage != null) value += damage.m_22135_() * 4.0;
        if (armor != null) value += armor.m_22115_() * 2.0;
        if (living instanceof Warden) value += 180.0;
        if (living instanceof WitherBoss || living instanceof EnderDragon) value += 250.0;
        return value;
    }

    /**
     * Gear threat: per armour piece 2.5 × m_40404_, 4 × m_40405_ and 25 × the material's m_6649_,
     * plus its enchantment threat; the main-hand item counts fully and the off-hand item at 60%.
     */
    private static double equipmentThreat(LivingEntity living) {
        double value = 0.0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = living.m_6844_(slot);
            if (stack.m_41720_() instanceof ArmorItem armor) {
                value += armor.m_40404_() * 2.5;
                value += armor.m_40405_() * 4.0;
                value += armor.m_40401_().m_6649_() * 25.0;
                value += enchantmentThreat(stack);
            }
        }
        value += weaponThreat(living.m_21205_(), EquipmentSlot.MAINHAND);
        value += weaponThreat(living.m_21206_(), EquipmentSlot.OFFHAND) * 0.6;
        return value;
    }

    /**
     * Weapon threat is 4 per positive ADDITION damage modifier the stack grants in that slot, plus
     * 3 × the tier's m_6631_ for tiered items, plus enchantment threat; a stack for which m_41619_
     * holds scores 0.
     */
    private static double weaponThreat(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_()) return 0.0;
        double value = 0.0;
        for (AttributeModifier modifier : stack.m_41638_(slot).get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION && modifier.m_22218_() > 0.0)
                value += modifier.m_22218_() * 4.0;
        }
        if (stack.m_41720_() instanceof TieredItem tiered)
            value += tiered.m_43314_().m_6631_() * 3.0;
        value += enchantmentThreat(stack); return value;
    }

    /**
     * Each enchantment for which m_6589_ is false adds (2 + 2.5 × level) × rarity weight, the
     * weights running 1.0, 1.2, 1.5 and 2.0 from common to very rare. Example: level 3 rare gives
     * 9.5 × 1.5 = 14.25.
     */
    private static double enchantmentThreat(ItemStack stack) {
        double value = 0.0;
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            if (entry.getKey().m_6589_()) continue;
            double rarity = switch (entry.getKey().m_44699_()) {
                case COMMON -> 1.0; case UNCOMMON -> 1.2; case RARE -> 1.5; case VERY_RARE -> 2.0;
            };
            value += (2.0 + entry.getValue() * 2.5) * rarity;
        }
        return value;
    }

    /**
     * Creates the bar on first call and refreshes its name and progress on each 10-tick call;
     * progress is health over max health, floored at 0.
     */
    private static void updateBossBar(LivingEntity living, ServerLevel level) {
        ServerBossEvent bar = BOSS_BARS.computeIfAbsent(living.m_20148_(), id -> new ServerBossEvent(
                living.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
        bar.m_6456_(living.m_5446_());
        bar.m_142711_(Math.max(0.0F, living.m_21223_() / living.m_21233_()));
        // Show the bar to players of this level within 64 blocks.
        for (ServerPlayer player : level.m_6907_()) {
            // Players in this level are added within 64 blocks (4096 squared) and removed beyond
            // it.
            boolean nearby = player.m_20280_(living) <= 64.0D * 64.0D;
            if (nearby && !bar.m_8324_().contains(player)) bar.m_6543_(player);
            else if (!nearby && bar.m_8324_().contains(player)) bar.m_6539_(player);
        }
    }

    /**
     * Called every 20 ticks; once the mob is more than 16 blocks from home (squared distance over
     * 256) it is sent back at speed 1.15 to the centre of the home block. Closer than that it
     * moves freely.
     */
    private static void returnHome(LivingEntity living, CompoundTag data) {
        if (!(living instanceof Mob mob)) return; BlockPos home = home(data);
        if (living.m_20238_(Vec3.m_82512_(home)) > 256.0) {
            mob.m_21573_().m_26519_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D, 1.15D);
        }
    }

    /**
     * At 25% health or less, and at most once per 1200 level ticks, the mob drops its target and
     * runs home at 1.6. Example: a 20-health mob triggers at 5 or less.
     */
    private static void lifeline(LivingEntity living, CompoundTag data) {
        if (!(living instanceof Mob mob) || living.m_21223_() > living.m_21233_() * 0.25F) return;
        if (data.m_128454_("LifelineReady") > living.m_9236_().m_46467_()) return;
        data.m_128356_("LifelineReady", living.m_9236_().m_46467_() + 1200L);
        BlockPos home = home(data); mob.m_6710_(null);
        mob.m_21573_().m_26519_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D, 1.6D);
    }

    /**
     * Every 20 ticks, each Mob within 16 blocks targeting this entity loses its target; mobs may
     * reacquire it between checks.
     */
    private static void lowProfile(LivingEntity living) {
        for (Mob mob : living.m_9236_().m_6443_(Mob.class, living.m_20191_().m_82400_(16.0),
                candidate -> candidate.m_5448_() == living)) mob.m_6710_(null);
    }

    /**
     * Range is 6 + 4 × rank (10 at rank 1, 18 at rank 3); only Enemy mobs with no current target
     * are pointed at this entity, so their existing fights are left alone.
     */
    private static void troublemaker(LivingEntity living, int rank) {
        double range = 6.0 + rank * 4.0;
        for (Mob mob : living.m_9236_().m_6443_(Mob.class, living.m_20191_().m_82400_(range),
                candidate -> candidate instanceof Enemy && candidate != living)) {
            if (mob.m_5448_() == null) mob.m_6710_(living);
        }
    }

    /**
     * Only tamed pets: the nearest living Enemy within 8 + 4 × rank is looked at and marked with a
     * particle line. This does not attack; guardian is what sets a target.
     */
    private static void watchdog(LivingEntity living, ServerLevel level, int rank) {
        if (!(living instanceof TamableAnimal pet) || !pet.m_21824_()) return;
        double range = 8.0 + rank * 4.0;
        Mob danger = level.m_6443_(Mob.class, living.m_20191_().m_82400_(range),
                        mob -> mob instanceof Enemy && mob.m_6084_())
                .stream().min(Comparator.comparingDouble(living::m_20280_)).orElse(null);
        if (danger != null) {
            if (living instanceof Mob petMob) petMob.m_21563_().m_24960_(danger, 40.0F, 40.0F);
            level.m_8767_(ParticleTypes.f_123792_,
                    living.m_20185_(), living.m_20186_() + 1.2D, living.m_20189_(), 3, 0.15D, 0.2D, 0.15D, 0.0D);
            Vec3 origin = new Vec3(living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.75D,
                    living.m_20189_());
            Vec3 destination = new Vec3(
                    danger.m_20185_(), danger.m_20186_() + danger.m_20206_() * 0.55D, danger.m_20189_());
            Vec3 direction = destination.m_82546_(origin);
            // Line points sit at i/(points+1) of the way, so both ends stay clear: rank 1 gives 10
            // points spaced 1/11 apart, and every third point uses a different particle.
            int points = 7 + rank * 3;
            for (int i = 1; i <= points; i++) {
                double progress = (double) i / (points + 1);
                Vec3 point = origin.m_82549_(direction.m_82490_(progress));
                level.m_8767_(i % 3 == 0
                        ? ParticleTypes.f_175830_
                        : ParticleTypes.f_123797_,
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
            level.m_8767_(ParticleTypes.f_123810_,
                    destination.f_82479_, destination.f_82480_, destination.f_82481_, 4 + rank, 0.12D, 0.18D, 0.12D, 0.015D);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_12619_,
                    SoundSource.NEUTRAL, 0.8F, 0.9F);
        }
    }

    /**
     * Tamed pets target the first Enemy the search returns within 7 + 3 × rank, not necessarily
     * the nearest, and retarget every 20 ticks.
     */
    private static void guardian(LivingEntity living, int rank) {
        if (!(living instanceof TamableAnimal pet) || !(living instanceof Mob mob) || !pet.m_21824_()) return;
        double range = 7.0 + rank * 3.0;
        Mob danger = living.m_9236_().m_6443_(Mob.class, living.m_20191_().m_82400_(range),
                candidate -> candidate instanceof Enemy).stream().findFirst().orElse(null);
        if (danger != null) mob.m_6710_(danger);
    }

    /**
     * Every Animal of the leader's exact type within 5 + 3 × rank paths toward the leader at 1.05
     * every 20 ticks.
     */
    private static void ringleader(LivingEntity living, int rank) {
        if (!(living instanceof Mob leader)) return;
        double range = 5.0 + rank * 3.0;
        for (Animal animal : living.m_9236_().m_6443_(Animal.class, living.m_20191_().m_82400_(range),
                candidate -> candidate != living && candidate.m_6095_() == living.m_6095_())) {
            animal.m_21573_().m_5624_(leader, 1.05D);
        }
    }

    /**
     * Babies of any type for which m_6162_ holds within 5 + 3 × rank path to the sitter at 1.05.
     */
    private static void babysitter(LivingEntity living, int rank) {
        if (!(living instanceof Mob sitter)) return;
        double range = 5.0 + rank * 3.0;
        for (AgeableMob baby : living.m_9236_().m_6443_(AgeableMob.class,
                living.m_20191_().m_82400_(range), AgeableMob::m_6162_)) {
            if (baby != living) baby.m_21573_().m_5624_(sitter, 1.05D);
        }
    }

    /**
     * Animals within 4 + 3 × rank look at the celebrity; those more than 3 blocks away (9 squared)
     * also walk toward it at 0.8.
     */
    private static void celebrity(LivingEntity living, int rank) {
        double range = 4.0 + rank * 3.0;
        for (Animal fan : living.m_9236_().m_6443_(Animal.class, living.m_20191_().m_82400_(range),
                candidate -> candidate != living)) {
            fan.m_21563_().m_24960_(living, 20.0F, 20.0F);
            if (fan.m_20280_(living) > 9.0) fan.m_21573_().m_5624_(living, 0.8D);
        }
    }

    /**
     * Counts consecutive 20-tick checks where a PathfinderMob with m_26571_ false has moved at
     * most 1 by m_123331_ from its last recorded block. After 8 such checks, about 160 ticks, it
     * is moved to a random spot up to 8 horizontal and 4 vertical away and the count resets. Other
     * entities, or m_26571_ true, reset the count.
     */
    private static void escapeArtist(LivingEntity living, CompoundTag data) {
        if (!(living instanceof PathfinderMob mob) || mob.m_21573_().m_26571_()) {
            data.m_128405_("Stuck", 0);
            return;
        }
        BlockPos now = living.m_20183_();
        BlockPos last = new BlockPos(data.m_128451_("LastX"), data.m_128451_("LastY"), data.m_128451_("LastZ"));
        int stuck = now.m_123331_(last) <= 1.0 ? data.m_128451_("Stuck") + 1 : 0;
        data.m_128405_("Stuck", stuck); data.m_128405_("LastX", now.m_123341_());
        data.m_128405_("LastY", now.m_123342_()); data.m_128405_("LastZ", now.m_123343_());
        if (stuck < 8) return;
        Vec3 escape = DefaultRandomPos.m_148403_(mob, 8, 4);
        if (escape != null) mob.m_6021_(escape.f_82479_, escape.f_82480_, escape.f_82481_);
        data.m_128405_("Stuck", 0);
    }

    /**
     * Only a PathfinderMob with m_26571_ true roams: with chance 0.15 × rank per 40 ticks it walks
     * to a random spot within 8 + 4 × rank horizontal and 5 vertical. From rank 7 the roll always
     * passes.
     */
    private static void wander(LivingEntity living, int rank) {
        if (!(living instanceof PathfinderMob mob) || !mob.m_21573_().m_26571_()
                || living.m_217043_().m_188501_() > 0.15F * rank) return;
        Vec3 destination = DefaultRandomPos.m_148403_(mob, 8 + rank * 4, 5);
        if (destination != null) mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.0D);
    }

    // Stalker follows whoever carries its own name, keeping its distance and fleeing when they come close.
    private static void stalk(LivingEntity living, ServerLevel level, CompoundTag data, long time) {
        if (!(living instanceof PathfinderMob mob)) return;
        // The quarry is named by the stalker's own base name: a stalker named "Alex" follows a
        // player whose profile name is Alex, ignoring case.
        String quarryName = baseName(data, living).getString();
        if (quarryName.isBlank()) return;
        LivingEntity quarry = null;
        // A cached quarry UUID is reused while that entity is alive, within 128 blocks and still
        // matches the name; otherwise the cache is cleared.
        if (data.m_128403_(STALKER_TARGET)) {
            Entity cached = level.m_8791_(data.m_128342_(STALKER_TARGET));
            if (cached instanceof LivingEntity candidate && candidate.m_6084_()
                    && candidate.m_20280_(living) <= 128.0D * 128.0D
                    && matchesQuarry(candidate, quarryName)) {
                quarry = candidate;
            } else {
                data.m_128473_(STALKER_TARGET);
            }
        }
        // A new search for the nearest match runs at most every 40 ticks, so losing the quarry
        // does not cause a box search on every tick.
        if (quarry == null && time >= data.m_128454_(STALKER_SEARCH_AT)) {
            quarry = level.m_6443_(LivingEntity.class, living.m_20191_().m_82400_(128.0),
                    candidate -> candidate != living && candidate.m_6084_()
                            && matchesQuarry(candidate, quarryName)).stream()
                    .min(Comparator.comparingDouble(living::m_20280_)).orElse(null);
            data.m_128356_(STALKER_SEARCH_AT, time + 40L);
            if (quarry != null) data.m_128362_(STALKER_TARGET, quarry.m_20148_());
        }
        // With no quarry the stalker stops and m_6858_ is set false.
        if (quarry == null) {
            mob.m_6858_(false);
            mob.m_21573_().m_26573_();
            return;
        }

        double distance = living.m_20270_(quarry);
        mob.m_21563_().m_24960_(quarry, 24.0F, 24.0F);
        if (distance <= 8.0D) {
            // Flee when the quarry comes within 8 blocks.
            mob.m_6858_(true);
            // Flight direction is horizontal and away from the quarry; if they overlap it is the
            // reverse of the quarry's look direction, then +Z as a last resort, so the normalise
            // below never sees a zero vector.
            Vec3 away = living.m_20182_().m_82546_(quarry.m_20182_());
            away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
            if (away.m_82556_() < 0.001D) {
                Vec3 look = quarry.m_20154_();
                away = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
            }
            if (away.m_82556_() < 0.001D) away = new Vec3(0.0D, 0.0D, 1.0D);
            away = away.m_82541_();
            Vec3 movement = living.m_20184_();
            // Adds 0.12 per tick toward flight on top of current velocity, so it moves away even
            // before a path is found.
            living.m_20334_(movement.f_82479_ + away.f_82479_ * 0.12D, movement.f_82480_, movement.f_82481_ + away.f_82481_ * 0.12D);
            // A new retreat path is chosen every third tick (offset by entity id) or when m_26571_
            // holds, via a random spot up to 24 horizontal and 8 vertical away from the quarry;
            // without one it heads 20 blocks along the flight direction. Speed is 2.25 either way.
            if (Math.floorMod(time + living.m_19879_(), 3L) == 0L || mob.m_21573_().m_26571_()) {
                Vec3 retreat = DefaultRandomPos.m_148407_(
                        mob, 24, 8, quarry.m_20182_());
                if (retreat != null) {
                    mob.m_21573_().m_26519_(retreat.f_82479_, retreat.f_82480_, retreat.f_82481_, 2.25D);
                } else {
                    mob.m_21573_().m_26519_(living.m_20185_() + away.f_82479_ * 20.0D,
                            living.m_20186_(), living.m_20189_() + away.f_82481_ * 20.0D, 2.25D);
                }
            }
            if (living.f_19797_ % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123796_,
                        living.m_20185_(), living.m_20186_() + 0.18D, living.m_20189_(), 4,
                        0.22D, 0.08D, 0.22D, 0.035D);
            }
        } else {
            mob.m_6858_(false);
            // Beyond 24 blocks it follows at 1.15, repathing every 10 ticks or when idle; between
            // 8 and 24 it stands and watches.
            if (distance > 24.0D && (living.f_19797_ % 10 == 0 || mob.m_21573_().m_26571_())) {
                mob.m_21573_().m_5624_(quarry, 1.15D);
            } else if (distance <= 24.0D) {
                mob.m_21573_().m_26573_();
            }
        }
    }

    // Big Boned makes the entity sink while in water.
    private static void bigBoned(LivingEntity living) {
        // Acts only when m_20069_ holds and neither m_20096_ nor m_20159_ does.
        if (!living.m_20069_() || living.m_20096_() || living.m_20159_()) return;
        Vec3 movement = living.m_20184_();
        // Vertical speed is held between -0.22 and -0.06, pulled down 0.045 each tick: standing
        // still sinks at 0.06 and a fall of 0.3 is slowed to 0.22. Horizontal speed is cut to 92%
        // per tick.
        double sinking = Math.max(-0.22D, Math.min(-0.06D, movement.f_82480_ - 0.045D));
        living.m_20334_(movement.f_82479_ * 0.92D, sinking, movement.f_82481_ * 0.92D);
    }

    /**
     * On each tick m_20072_ holds, the air supply is set to m_6062_.
     */
    private static void hydrophilic(LivingEntity living) {
        if (living.m_20072_()) living.m_20301_(living.m_6062_());
    }

    /**
     * Every 40 ticks (offset by id) a 22% roll lets the mob swat a player for 1 damage.
     */
    private static void sassy(LivingEntity living, ServerLevel level) {
        if (!(living instanceof Mob mob) || living.m_217043_().m_188501_() >= 0.22F) return;
        // Prefers a nearby owner, otherwise the closest player within reach.
        Player target = null;
        // The owner is preferred when within 3 blocks (9 squared) and not creative, spectator or
        // dead; otherwise the nearest such player in a box 3 blocks around the mob.
        if (living instanceof TamableAnimal pet && pet.m_21824_() && pet.m_269323_() instanceof Player owner
                && owner.m_6084_() && !owner.m_7500_() && !owner.m_5833_()
                && living.m_20280_(owner) <= 9.0D) {
            target = owner;
        }
        if (target == null) {
            target = level.m_6443_(Player.class, living.m_20191_().m_82400_(3.0),
                            player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_())
                    .stream().min(Comparator.comparingDouble(living::m_20280_)).orElse(null);
        }
        // Players at 1 health or less are spared.
        if (target == null || target.m_21223_() <= 1.0F) return;

        mob.m_21563_().m_24960_(target, 45.0F, 45.0F);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        target.m_6469_(level.m_269111_().m_269333_(mob), 1.0F); // half heart
        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65D, target.m_20189_(),
                4, 0.16D, 0.22D, 0.16D, 0.04D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12318_,
                SoundSource.NEUTRAL, 0.65F, 1.25F);
    }

    // Every 200 ticks chickens may lay an extra egg and sheared sheep may regrow their wool.
    private static void productiveTick(LivingEntity living, ServerLevel level, int rank) {
        // The level clock gates this, so it lines up with the caller's 10-tick cadence.
        if (level.m_46467_() % 200 != 0) return;
        // Runs on the shared 200-tick boundary. Chickens drop an extra Items.f_42521_ with 2.5%
        // per rank; sheep for which m_29875_ holds get m_29878_(false) with 3% per rank. At rank 2
        // that is 5% or 6% per 200 ticks.
        if (living instanceof Chicken
                && living.m_217043_().m_188501_() < 0.025F * rank) {
            living.m_19998_(Items.f_42521_);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.7F, 1.1F);
        } else if (living instanceof Sheep sheep && sheep.m_29875_()
                && living.m_217043_().m_188501_() < 0.03F * rank) {
            sheep.m_29878_(false);
            level.m_8767_(ParticleTypes.f_123748_,
                    sheep.m_20185_(), sheep.m_20186_() + 0.7D, sheep.m_20189_(), 4, 0.25D, 0.25D, 0.25D, 0.02D);
        }
    }

    /**
     * Maps the sheep's colour to a wool item; WHITE and any unlisted value use the default.
     */
    private static Item wool(Sheep sheep) {
        return switch (sheep.m_29874_()) {
            case ORANGE -> Items.f_41871_; case MAGENTA -> Items.f_41872_;
            case LIGHT_BLUE -> Items.f_41873_; case YELLOW -> Items.f_41874_;
            case LIME -> Items.f_41875_; case PINK -> Items.f_41876_;
            case GRAY -> Items.f_41877_; case LIGHT_GRAY -> Items.f_41878_;
            case CYAN -> Items.f_41932_; case PURPLE -> Items.f_41933_;
            case BLUE -> Items.f_41934_; case BROWN -> Items.f_41935_;
            case GREEN -> Items.f_41936_; case RED -> Items.f_41937_;
            case BLACK -> Items.f_41938_; default -> Items.f_41870_;
        };
    }

    /**
     * Takes one Items.f_42446_ from the player's f_35974_ list. The held stack counts only when it
     * holds two or more, so at least one stays in hand; false when none can be spared, which
     * withholds the cow bonus.
     */
    private static boolean consumeExtraBucket(Player player, ItemStack held) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42446_) && (stack != held || stack.m_41613_() >= 2)) {
                stack.m_41774_(1); return true;
            }
        }
        return false;
    }

    // Players use their profile name; mobs use their current custom name so removing a tag releases the stalker.
    private static boolean matchesQuarry(LivingEntity candidate, String quarryName) {
        // Players match by profile name and other entities by current custom name, both ignoring
        // case.
        if (candidate instanceof Player player) {
            return player.m_36316_().getName().equalsIgnoreCase(quarryName);
        }
        return candidate.m_8077_() && candidate.m_7770_() != null
                && candidate.m_7770_().getString().equalsIgnoreCase(quarryName);
    }

    /**
     * Lays a particle trail from the last stored point to the current one. The first call only
     * records a start point, and calls sooner than the rank's interval (7, 4 or 2 ticks) do
     * nothing.
     */
    private static void breadcrumbs(LivingEntity living, ServerLevel level, CompoundTag data, int rank, long time) {
        // Points sit 0.1 above the feet so the trail shows just above the ground.
        Vec3 current = new Vec3(living.m_20185_(), living.m_20186_() + 0.1D, living.m_20189_());
        if (!data.m_128471_(BREADCRUMB_READY)) {
            storeBreadcrumbPosition(data, current, time);
            data.m_128379_(BREADCRUMB_READY, true);
            return;
        }
        int interval = switch (rank) { case 1 -> 7; case 2 -> 4; default -> 2; };
        if (time < data.m_128454_(BREADCRUMB_AT) + interval) return;

        Vec3 previous = new Vec3(data.m_128459_(BREADCRUMB_X), data.m_128459_(BREADCRUMB_Y),
                data.m_128459_(BREADCRUMB_Z));
        // A jump of more than 16 blocks since the last point restarts the trail instead of drawing
        // a long line.
        double distance = previous.m_82554_(current);
        // A teleport or chunk reload has no valid connecting path; skip drawing and start a fresh trail.
        if (distance > 16.0) {
            storeBreadcrumbPosition(data, current, time);
            return;
        }
        double spacing = switch (rank) { case 1 -> 0.65D; case 2 -> 0.45D; default -> 0.30D; };
        // Point count is distance / spacing rounded up and kept between 1 and 12. Example: 1.0
        // block at rank 1 gives ceil(1.54) = 2 points, at 0.5 and 1.0 along the segment; the start
        // point is not redrawn.
        int points = Mth.m_14045_((int) Math.ceil(distance / spacing), 1, 12);
        for (int i = 1; i <= points; i++) {
            Vec3 point = previous.m_165921_(current, (double) i / points);
            level.m_8767_(ParticleTypes.f_175829_,
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.08D, 0.015D, 0.08D, 0.004D);
        }
        storeBreadcrumbPosition(data, current, time);
    }

    private static void storeBreadcrumbPosition(CompoundTag data, Vec3 position, long time) {
        data.m_128347_(BREADCRUMB_X, position.f_82479_); data.m_128347_(BREADCRUMB_Y, position.f_82480_);
        data.m_128347_(BREADCRUMB_Z, position.f_82481_); data.m_128356_(BREADCRUMB_AT, time);
    }

    // Headliner draws nearby mobs' gaze and surrounds the entity with a ring, a particle column and a sound.
    private static void headliner(LivingEntity living, ServerLevel level, long time) {
        // Every 4 ticks (offset by id) every living Mob within 10 blocks turns to look at the
        // headliner.
        if (Math.floorMod(time + living.m_19879_(), 4L) == 0L) {
            for (Mob mob : level.m_6443_(Mob.class, living.m_20191_().m_82400_(10.0),
                    candidate -> candidate != living && candidate.m_6084_())) {
                mob.m_21563_().m_24960_(living, 45.0F, 45.0F);
            }
        }
        // The visual effects below run every 8 ticks.
        if (Math.floorMod(time + living.m_19879_(), 8L) != 0L) return;
        // The ring turns 0.075 radians per tick, offset by entity id so neighbours are out of
        // step; 16 particles, every fourth different, sit on a 1.15 circle at the feet.
        double phase = time * 0.075D + living.m_19879_();
        double radius = 1.15D;
        for (int i = 0; i < 16; i++) {
            double angle = phase + Math.PI * 2.0D * i / 16.0D;
            level.m_8767_(i % 4 == 0
                            ? ParticleTypes.f_123810_
                            : ParticleTypes.f_123809_,
                    living.m_20185_() + Math.cos(angle) * radius, living.m_20186_() + 0.08D,
                    living.m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // A 7-point spiral rises from 55% of the entity's height to 3.2 blocks above its head,
        // narrowing from 0.28 to 0.126 wide, with a small burst at the top.
        double top = living.m_20186_() + living.m_20206_() + 3.2D;
        for (int i = 0; i < 7; i++) {
            double progress = i / 6.0D;
            double y = living.m_20186_() + living.m_20206_() * 0.55D + (top - living.m_20186_() - living.m_20206_() * 0.55D) * progress;
            double spiral = phase * 1.35D + i * 0.8D;
            double width = 0.28D * (1.0D - progress * 0.55D);
            level.m_8767_(ParticleTypes.f_123810_,
                    living.m_20185_() + Math.cos(spiral) * width, y, living.m_20189_() + Math.sin(spiral) * width,
                    1, 0.015D, 0.025D, 0.015D, 0.002D);
        }
        level.m_8767_(ParticleTypes.f_123815_,
                living.m_20185_(), top, living.m_20189_(), 3, 0.18D, 0.08D, 0.18D, 0.015D);
        // This point is reached only when (time + id) mod 8 is 0, so mod 64 below 8 means exactly
        // 0: the sound plays once every 64 ticks.
        if (Math.floorMod(time + living.m_19879_(), 64L) < 8L) {
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.NEUTRAL, 0.42F, 1.55F);
        }
    }

    /**
     * Called every 10 ticks; acts only if the nearest player within 12 holds a camera item in
     * either hand. A particle appears on calls where the level time is a multiple of 20, so every
     * second call.
     */
    private static void photogenic(LivingEntity living, ServerLevel level) {
        Player player = level.m_45930_(living, 12.0);
        if (player == null || !(isCamera(player.m_21205_()) || isCamera(player.m_21206_()))) return;
        if (living instanceof Mob mob) {
            // Hold a dignified pose only while being observed through a camera/spyglass.
            mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
        }
        if (level.m_46467_() % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123747_,
                    living.m_20185_(), living.m_20186_() + 1.0D, living.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * A camera is Items.f_151059_ or any registered item whose id path contains "camera", so items
     * from other mods can count.
     */
    private static boolean isCamera(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return stack.m_150930_(Items.f_151059_) || id != null && id.m_135815_().contains("camera");
    }

    // Checks jukebox state slower than movement updates so each dancer does not scan the chunk every tick.
    private static void party(LivingEntity living, ServerLevel level, CompoundTag data, long time) {
        // The jukebox scan runs at most every 20 ticks; a hit keeps music on for 25 ticks, 5
        // longer than the scan interval, so steady music does not switch dancing off between
        // scans.
        if (!data.m_128441_(PARTY_CHECK_AT) || time >= data.m_128454_(PARTY_CHECK_AT)) {
            boolean music = hasPlayingJukebox(level, living.m_20183_(), 8);
            data.m_128356_(PARTY_CHECK_AT, time + 20L);
            if (music) data.m_128356_(PARTY_MUSIC_UNTIL, time + 25L);
        }
        // When music has lapsed, a dancer is turned back to the yaw saved when dancing started and
        // the dance keys are cleared.
        if (time >= data.m_128454_(PARTY_MUSIC_UNTIL)) {
            if (data.m_128471_(PARTY_DANCING)) {
                float yaw = data.m_128457_(PARTY_BASE_YAW);
                living.m_146922_(yaw); living.m_5618_(yaw); living.m_5616_(yaw);
                data.m_128473_(PARTY_DANCING); data.m_128473_(PARTY_BASE_YAW);
            }
            return;
        }
        // The heading before the first dance tick becomes the centre of the sway.
        if (!data.m_128471_(PARTY_DANCING)) {
            data.m_128379_(PARTY_DANCING, true); data.m_128350_(PARTY_BASE_YAW, living.m_146908_());
        }
        if (living instanceof Mob mob) mob.m_21573_().m_26573_();
        // Yaw swings ±42° around that heading as a sine at 0.48 radians per tick, a period of
        // about 13 ticks, each entity's phase shifted by 3 × its id.
        double phase = (time + living.m_19879_() * 3L) * 0.48D;
        float yaw = data.m_128457_(PARTY_BASE_YAW) + (float) (Math.sin(phase) * 42.0D);
        living.m_146922_(yaw); living.m_5618_(yaw); living.m_5616_(yaw);
        Vec3 motion = living.m_20184_();
        // Navigation is stopped and horizontal motion cut to 28% each tick so the dancer stays
        // near its spot; every 10 ticks (offset by id), if m_20096_ holds and neither m_20159_ nor
        // m_20069_ does, it gets a 0.22 upward hop.
        living.m_20334_(motion.f_82479_ * 0.28D, motion.f_82480_, motion.f_82481_ * 0.28D);
        if (living.m_20096_() && !living.m_20159_() && !living.m_20069_()
                && Math.floorMod(time + living.m_19879_(), 10L) == 0L) {
            living.m_20256_(living.m_20184_().m_82520_(0.0D, 0.22D, 0.0D));
        }
        // Particles above the head every 4 ticks, shifted sideways in step with the sway.
        if (Math.floorMod(time + living.m_19879_(), 4L) == 0L) {
            double side = Math.sin(phase) * living.m_20205_() * 0.35D;
            level.m_8767_(ParticleTypes.f_123758_,
                    living.m_20185_() + side, living.m_20186_() + living.m_20206_() + 0.15D,
                    living.m_20189_(), 2, 0.18D, 0.12D, 0.18D, 0.02D);
        }
    }

    /**
     * Scans block entities of every chunk overlapping the square radius around center for a
     * jukebox whose m_272025_ holds within radius (squared distance 64 for radius 8). Example: x =
     * 5, radius 8 gives (5 − 8) >> 4 = −1 and 13 >> 4 = 0, so chunks −1 and 0; the arithmetic
     * shift floors negative coordinates.
     */
    private static boolean hasPlayingJukebox(ServerLevel level, BlockPos center, int radius) {
        int minChunkX = center.m_123341_() - radius >> 4, maxChunkX = center.m_123341_() + radius >> 4;
        int minChunkZ = center.m_123343_() - radius >> 4, maxChunkZ = center.m_123343_() + radius >> 4;
        double radiusSqr = radius * radius;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                // Chunks m_7131_ does not return are skipped.
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (blockEntity instanceof JukeboxBlockEntity jukebox && jukebox.m_272025_()
                            && jukebox.m_58899_().m_123331_(center) <= radiusSqr) return true;
                }
            }
        }
        return false;
    }

    // Loudmouth makes the entity call out at random.
    private static void loudmouth(LivingEntity living, ServerLevel level, int rank) {
        // Called every 20 ticks; fires with 35%, 60% or 85% chance for ranks 1, 2 and 3 or more.
        // Mobs use m_8032_; other entities get a generic sound chosen by Enemy or Animal type.
        float chance = switch (rank) { case 1 -> 0.35F; case 2 -> 0.60F; default -> 0.85F; };
        if (living.m_217043_().m_188501_() > chance) return;
        if (living instanceof Mob mob) {
            mob.m_8032_();
        } else {
            SoundEvent sound = living instanceof Enemy ? SoundEvents.f_12598_
                    : living instanceof Animal ? SoundEvents.f_11830_ : SoundEvents.f_12503_;
            level.m_5594_(null, living.m_20183_(), sound, SoundSource.NEUTRAL,
                    1.0F, 0.8F + living.m_217043_().m_188501_() * 0.4F);
        }
        level.m_8767_(ParticleTypes.f_123758_,
                living.m_20185_(), living.m_20186_() + living.m_20206_() + 0.12D, living.m_20189_(),
                1, 0.06D, 0.04D, 0.06D, 0.0D);
    }

    // Doppelganger plays a sound matching a nearby creature.
    private static void doppelganger(LivingEntity living, ServerLevel level) {
        // Picks the first entity the search returns within 8 blocks, not the nearest, and plays
        // one of three generic sounds by its Enemy or Animal type.
        LivingEntity other = level.m_6443_(LivingEntity.class,
                living.m_20191_().m_82400_(8.0), candidate -> candidate != living)
                .stream().findFirst().orElse(null);
        if (other == null) return;
        SoundEvent sound = other instanceof Enemy ? SoundEvents.f_12598_
                : other instanceof Animal ? SoundEvents.f_11830_ : SoundEvents.f_12503_;
        level.m_5594_(null, living.m_20183_(), sound, SoundSource.NEUTRAL, 0.75F, 1.1F);
    }

    // Dramatic Exit launches a burst of harmless fireworks on death.
    private static void dramaticExit(LivingEntity living, ServerLevel level, int rank) {
        // Rocket count is 12 + 8 × rank capped at 36: 20, 28 and 36 for ranks 1 to 3.
        int rockets = Math.min(36, 12 + rank * 8);
        RandomSource random = living.m_217043_();
        for (int i = 0; i < rockets; i++) {
            // Rockets are spread evenly round a circle with up to 0.65 radians of jitter, launched
            // within 1 + 0.35 × rank blocks of the entity and up to 1.35 above its feet.
            double angle = Math.PI * 2.0D * i / rockets + random.m_188500_() * 0.65D;
            double launchRadius = random.m_188500_() * (1.0D + rank * 0.35D);
            double x = living.m_20185_() + Math.cos(angle) * launchRadius;
            double y = living.m_20186_() + 0.15D + random.m_188500_() * 1.35D;
            double z = living.m_20189_() + Math.sin(angle) * launchRadius;

            FireworkRocketEntity rocket = new FireworkRocketEntity(
                    level, x, y, z, dramaticFirework(level, rank));
            double horizontal = 0.035D + random.m_188500_() * (0.17D + rank * 0.045D);
            // Every fifth rocket keeps only 18% of its sideways speed, so some rise nearly
            // straight.
            if (i % 5 == 0) horizontal *= 0.18D;
            double vertical = 0.18D + random.m_188500_() * (0.42D + rank * 0.12D);
            rocket.m_20334_(Math.cos(angle) * horizontal, vertical,
                    Math.sin(angle) * horizontal);
            // The marker makes dramaticFireworksAreHarmless cancel damage from this rocket.
            rocket.getPersistentData().m_128379_(DRAMATIC_FIREWORK, true);
            level.m_7967_(rocket);
        }
        level.m_8767_(ParticleTypes.f_123815_,
                living.m_20185_(), living.m_20186_() + 1.0D, living.m_20189_(),
                28 + rank * 14, 0.8D, 1.1D, 0.8D, 0.24D);
        level.m_8767_(ParticleTypes.f_123796_,
                living.m_20185_(), living.m_20186_() + 0.35D, living.m_20189_(),
                16 + rank * 7, 0.7D, 0.35D, 0.7D, 0.11D);
        level.m_5594_(null, living.m_20183_(), SoundEvents.f_11932_,
                SoundSource.NEUTRAL, 1.4F, 0.72F);
        level.m_5594_(null, living.m_20183_(), SoundEvents.f_11930_,
                SoundSource.NEUTRAL, 1.0F + rank * 0.18F, 0.88F);
    }

    /**
     * Builds a rocket item whose Fireworks compound gives Flight 1 to 3 and 1 to 2 explosions, or
     * 1 to 3 from rank 3. Each explosion has a random shape, 2 to 5 colours, 1 to 3 fade colours,
     * a 75% trail and a 65% flicker, drawn from the level's random rather than the entity's.
     */
    private static ItemStack dramaticFirework(ServerLevel level, int rank) {
        ItemStack firework = new ItemStack(Items.f_42688_);
        CompoundTag fireworks = new CompoundTag();
        fireworks.m_128344_("Flight", (byte) (1 + level.f_46441_.m_188503_(3)));

        ListTag explosions = new ListTag();
        int bursts = 1 + level.f_46441_.m_188503_(rank >= 3 ? 3 : 2);
        for (int i = 0; i < bursts; i++) {
            CompoundTag explosion = new CompoundTag();
            // small ball, large ball, star, creeper and burst shapes.
            explosion.m_128344_("Type", (byte) level.f_46441_.m_188503_(5));
            explosion.m_128385_("Colors", randomFireworkColors(level, 2 + level.f_46441_.m_188503_(4)));
            explosion.m_128385_("FadeColors", randomFireworkColors(level, 1 + level.f_46441_.m_188503_(3)));
            explosion.m_128379_("Trail", level.f_46441_.m_188501_() < 0.75F);
            explosion.m_128379_("Flicker", level.f_46441_.m_188501_() < 0.65F);
            explosions.add(explosion);
        }
        fireworks.m_128365_("Explosions", explosions);
        firework.m_41784_().m_128365_("Fireworks", fireworks);
        return firework;
    }

    private static int[] randomFireworkColors(ServerLevel level, int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) colors[i] = FIREWORK_COLORS[level.f_46441_.m_188503_(FIREWORK_COLORS.length)];
        return colors;
    }

    /**
     * Rebuilds the visible name from the stored base each time so decorations do not pile up. Mood
     * Ring colours it green above 66% health, yellow above 33% and red otherwise; without it the
     * name is white. Vital Signs appends health in that colour, e.g. 15 of 20 gives green "  15/20
     * ❤".
     */
    private static void updateDisplayName(LivingEntity living, CompoundTag data) {
        Component base = baseName(data, living);
        float ratio = living.m_21223_() / living.m_21233_();
        ChatFormatting color = ratio > 0.66F ? ChatFormatting.GREEN
                : ratio > 0.33F ? ChatFormatting.YELLOW : ChatFormatting.RED;
        Component name = base.m_6881_().m_130940_(
                has(data, NameTagEnchantment.Kind.MOOD_RING) ? color : ChatFormatting.WHITE);
        if (has(data, NameTagEnchantment.Kind.VITAL_SIGNS)) name = name.m_6881_().m_7220_(Component.m_237113_(
                String.format("  %.0f/%.0f ❤", living.m_21223_(), living.m_21233_())).m_130940_(color));
        living.m_6593_(name);
        living.m_20340_(!has(data, NameTagEnchantment.Kind.STALKER));
    }

    /**
     * Prefers the stored BASE_NAME; if it is absent or does not parse, the custom name, otherwise
     * m_7755_.
     */
    private static Component baseName(CompoundTag data, LivingEntity living) {
        if (data.m_128441_(BASE_NAME)) {
            Component component = Component.Serializer.m_130701_(data.m_128461_(BASE_NAME));
            if (component != null) return component;
        }
        return living.m_7770_() == null ? living.m_7755_() : living.m_7770_();
    }

    /**
     * Adds the modifier only if the attribute exists and no modifier with this id is present, so
     * repeat calls neither stack nor update the amount. Armor and knockback resistance use
     * ADDITION; others use MULTIPLY_TOTAL, so 0.5 on health turns 20 into 30.
     */
    private static void addModifier(LivingEntity living, Attribute attribute,
                                    UUID id, double amount) {
        AttributeInstance instance = living.m_21051_(attribute);
        if (instance == null || instance.m_22111_(id) != null) return;
        boolean flat = attribute == Attributes.f_22284_ || attribute == Attributes.f_22278_;
        instance.m_22125_(new AttributeModifier(id, "enchantaporeum_name_tag", amount,
                flat ? AttributeModifier.Operation.ADDITION : AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Same guard as addModifier but with a caller-chosen operation, used for the passive boss's
     * flat health top-up.
     */
    private static void addSpecificModifier(LivingEntity living,
                                            Attribute attribute,
                                            UUID id, double amount,
                                            AttributeModifier.Operation operation) {
        AttributeInstance instance = living.m_21051_(attribute);
        if (instance == null || instance.m_22111_(id) != null) return;
        instance.m_22125_(new AttributeModifier(id, "enchantaporeum_name_tag", amount, operation));
    }

    /**
     * Reads the attribute's m_22135_ value, or 0 when the entity lacks it.
     */
    private static double attribute(LivingEntity living, Attribute attribute) {
        AttributeInstance instance = living.m_21051_(attribute); return instance == null ? 0.0 : instance.m_22135_();
    }

    private static ItemStack[] armorSet(Item head, Item chest, Item legs, Item feet) {
        return new ItemStack[]{new ItemStack(head), new ItemStack(chest), new ItemStack(legs), new ItemStack(feet)};
    }

    /**
     * Skips stacks for which m_41619_ holds.
     */
    private static void drop(LivingEntity living, ItemStack stack) {
        if (!stack.m_41619_()) living.m_19983_(stack);
    }

    /**
     * UUID.nameUUIDFromBytes hashes "enchantaporeum:" plus the name into a fixed type 3 UUID, so
     * ids are stable across runs.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("enchantaporeum:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Home is stored as three ints by applyTag and prepareInheritedIdentity.
     */
    private static BlockPos home(CompoundTag data) {
        return new BlockPos(data.m_128451_(HOME_X), data.m_128451_(HOME_Y), data.m_128451_(HOME_Z));
    }

    /**
     * has and get gate almost every trait: a kind disabled in Config reads as 0 and a negative
     * stored level is clamped to 0, while the stored value itself is kept.
     */
    private static boolean has(CompoundTag data, NameTagEnchantment.Kind kind) { return get(data, kind) > 0; }
    private static int get(CompoundTag data, NameTagEnchantment.Kind kind) {
        return Config.isEnabled(kind.name().toLowerCase(Locale.ROOT))
                ? Math.max(0, data.m_128451_(kind.name())) : 0;
    }
    /**
     * Reads the ROOT compound without storing a new one; ensureData is used where a new identity
     * is written.
     */
    private static CompoundTag data(LivingEntity living) { return living.getPersistentData().m_128469_(ROOT); }
    /**
     * Stores an empty ROOT compound on first use, then returns the stored instance so writes reach
     * the entity's persistent data.
     */
    private static CompoundTag ensureData(LivingEntity living) {
        CompoundTag persistent = living.getPersistentData();
        if (!persistent.m_128441_(ROOT)) persistent.m_128365_(ROOT, new CompoundTag());
        return persistent.m_128469_(ROOT);
    }
}
