/*
 * Records on a damaged player which of this mod's enchantments or curses last hurt them and which
 * entity gets the credit, then turns that record into a translatable death message. Projectiles
 * are tagged with their best enchantment and owner when they join a server level. rememberDamage
 * either copies those tags onto the victim, scans the causing living entity's held stacks, or
 * infers a curse from the damage type. The public mark methods write the same record directly. All
 * state lives in entity persistent NBT under the keys below, and messageFor only honours a record
 * until its EXPIRES time.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.entity.BankshotShieldEntity;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnchantmentDeathMessages {

    /**
     * Keys written on the victim; ENCHANTMENT is the presence marker that messageFor and clear key
     * off.
     */
    private static final String ENCHANTMENT = "enchantaporeum:death_enchantment";
    private static final String ATTACKER = "enchantaporeum:death_attacker";
    private static final String ATTACKER_NAME = "enchantaporeum:death_attacker_name";
    private static final String EXPIRES = "enchantaporeum:death_expires";
    private static final String IS_CURSE = "enchantaporeum:death_is_curse";
    /**
     * Keys written on a projectile by rememberProjectile and read back by
     * copyProjectileAttribution.
     */
    private static final String PROJECTILE_ENCHANTMENT = "enchantaporeum:projectile_death_enchantment";
    private static final String PROJECTILE_ATTACKER = "enchantaporeum:projectile_death_attacker";
    private static final String PROJECTILE_ATTACKER_NAME = "enchantaporeum:projectile_death_attacker_name";
    /**
     * A record written at level time T stays usable until T + 200; after that messageFor returns
     * null even though the keys remain.
     */
    private static final int MEMORY_TICKS = 200;

    /**
     * Base score used by bestEnchantment to pick one enchantment per stack; the level is added on
     * top, so a stack with railgun II (1000 + 2) and bankshot V (860 + 5) records railgun.
     */
    private static final Map<String, Integer> PRIORITY = Map.ofEntries(
            Map.entry("railgun", 1000), Map.entry("codaclysm", 990), Map.entry("endburst", 985),
            Map.entry("withershot", 982), Map.entry("thunderous_retort", 980), Map.entry("sonic_rupture", 970),
            Map.entry("wardens_presence", 960), Map.entry("crackleshot", 950), Map.entry("liquid_lung", 940),
            Map.entry("apotasis", 930), Map.entry("polymorph", 920), Map.entry("repulsion", 910),
            Map.entry("clownfish", 900), Map.entry("evokers_will", 890), Map.entry("vex_spray", 880),
            Map.entry("giant_door", 870), Map.entry("emperors_divide", 868), Map.entry("chargeback", 866),
            Map.entry("quasar", 864), Map.entry("bankshot", 860), Map.entry("backlash", 855),
            Map.entry("critical_mass", 850), Map.entry("worldsplitter", 840), Map.entry("blast_mining", 830),
            Map.entry("dragonfang", 829), Map.entry("ghastcall", 828), Map.entry("cinderhew", 827),
            Map.entry("riftstep", 826), Map.entry("voidfell", 825), Map.entry("voidtine", 824),
            Map.entry("seismic_fart", 825), Map.entry("chorus_veil", 824), Map.entry("broodmark", 823),
            Map.entry("blazeblood", 822), Map.entry("wild_hunt", 820), Map.entry("pale_bastion", 810),
            Map.entry("ghost_charge", 800), Map.entry("spectral_hurl", 790), Map.entry("tomahawk", 780),
            Map.entry("embedded", 770), Map.entry("depth_charge", 760), Map.entry("seismic_cast", 750),
            Map.entry("trifurcation", 740), Map.entry("puffer_spine", 730), Map.entry("bubbly", 720),
            Map.entry("parting_shot", 710), Map.entry("blood_price", 700), Map.entry("spellthief", 690),
            Map.entry("groundskeeper", 680));

    /**
     * Only enchantments whose path is listed here are ever picked from an item, and only these
     * produce a non-curse message.
     */
    private static final Set<String> SPECIAL = Set.of(
            "railgun", "codaclysm", "endburst", "withershot", "thunderous_retort", "sonic_rupture",
            "wardens_presence", "crackleshot", "liquid_lung", "apotasis", "polymorph", "repulsion",
            "clownfish", "evokers_will", "vex_spray", "giant_door", "emperors_divide", "chargeback",
            "quasar", "bankshot", "backlash", "critical_mass", "worldsplitter", "blast_mining",
            "dragonfang", "ghastcall", "cinderhew", "riftstep", "voidfell", "voidtine",
            "seismic_fart", "chorus_veil", "broodmark",
            "blazeblood", "wild_hunt", "pale_bastion", "ghost_charge", "spectral_hurl", "tomahawk", "embedded",
            "depth_charge", "seismic_cast", "trifurcation", "puffer_spine", "bubbly", "parting_shot",
            "blood_price", "spellthief", "groundskeeper");

    private EnchantmentDeathMessages() {
    }

    /**
     * Runs last among handlers so it tags the projectile after other handlers have acted on its
     * spawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberProjectile(EntityJoinLevelEvent event) {
        // Skips when the level's flag is set, and skips anything that is not a Projectile or whose
        // owner is not a LivingEntity.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Projectile projectile)
                || !(projectile.m_19749_() instanceof LivingEntity owner)) return;
        // A null result means no special enchantment on the resolved stack, so the projectile
        // carries no tags.
        ItemStack source = projectileStack(projectile, owner);
        ResourceLocation enchantment = bestEnchantment(source);
        if (enchantment == null) return;
        // Stores the owner's name as plain text so a message can still name them if the owner can
        // no longer be found by UUID.
        CompoundTag data = projectile.getPersistentData();
        data.putString(PROJECTILE_ENCHANTMENT, enchantment.toString());
        data.putUUID(PROJECTILE_ATTACKER, owner.m_20148_());
        data.putString(PROJECTILE_ATTACKER_NAME, owner.m_5446_().getString());
    }

    /**
     * Only players get a death record; cancelled or non-positive damage leaves any existing record
     * untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberDamage(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F
                || event.getEntity().m_9236_().f_46443_
                || !(event.getEntity() instanceof Player victim)) return;
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        // Tagged or enchanted projectiles take precedence; when one is found, held items of the
        // shooter are not consulted.
        if (direct != null && copyProjectileAttribution(victim, direct)) return;
        if (attacker instanceof LivingEntity living) {
            ResourceLocation enchantment = bestHeldEnchantment(living);
            // With no special enchantment held, a direct hit from the causing entity wipes any
            // older record so a stale enchantment is not credited. When the hit came through a
            // separate entity, the record is kept instead.
            if (enchantment != null) mark(victim, enchantment, living, false);
            else if (direct == attacker) clear(victim);
            return;
        }
        // Reached only when the causing entity is absent or not living, such as environmental
        // damage.
        inferEnvironmentalCurse(victim, event);
    }

    /**
     * Curse records never credit an entity, so attackerName falls back to the saved or default
     * name.
     */
    public static void markCurse(LivingEntity victim, Enchantment curse) {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(curse);
        if (id != null) mark(victim, id, null, true);
    }

    /**
     * Skips silently when the enchantment has no registry key.
     */
    public static void markEnchantment(LivingEntity victim, Enchantment enchantment, @Nullable Entity attacker) {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (id != null) mark(victim, id, attacker, false);
    }

    /**
     * Does nothing if the stack has no special enchantment, leaving any previous record in place.
     */
    public static void markFromStack(LivingEntity victim, ItemStack stack, @Nullable Entity attacker) {
        ResourceLocation enchantment = bestEnchantment(stack);
        if (enchantment != null) mark(victim, enchantment, attacker, false);
    }

    /**
     * Returns null when there is no record, the record has expired, the id is outside this mod's
     * namespace, or a non-curse path is not in SPECIAL; callers then keep their own message.
     */
    @Nullable
    public static Component messageFor(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        if (!data.contains(ENCHANTMENT) || victim.m_9236_().m_46467_() > data.getLong(EXPIRES)) return null;
        ResourceLocation id = ResourceLocation.tryParse(data.getString(ENCHANTMENT));
        if (id == null || !"enchantaporeum".equals(id.getNamespace())) return null;
        Component victimName = victim.m_5446_();
        // Curse keys take only the victim's name, e.g. "death.attack.enchantaporeum.curse.<path>".
        if (data.getBoolean(IS_CURSE)) return Component.translatable(
                "death.attack.enchantaporeum.curse." + id.getPath(), victimName);
        Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
        Component enchantmentName = enchantment == null
                ? Component.literal(pretty(id.getPath()))
                : Component.translatable(enchantment.getDescriptionId());
        Component attackerName = attackerName(victim, data);
        String path = id.getPath();
        // Enchantment keys take the victim's name then the credited entity's name as arguments.
        if (SPECIAL.contains(path)) return Component.translatable("death.attack.enchantaporeum." + path, victimName, attackerName);
        return null;
    }

    /**
     * Returns true only when it wrote a record. That stops rememberDamage from falling through to
     * held-item or curse checks.
     */
    private static boolean copyProjectileAttribution(LivingEntity victim, Entity direct) {
        CompoundTag projectileData = direct.getPersistentData();
        ResourceLocation id = projectileData.contains(PROJECTILE_ENCHANTMENT)
                ? ResourceLocation.tryParse(projectileData.getString(PROJECTILE_ENCHANTMENT)) : null;
        // Fallback for arrows that joined before tagging or lost their tag: resolves the weapon
        // again, choosing the trident family for ThrownTrident.
        if (id == null && direct instanceof AbstractArrow arrow && arrow.m_19749_() instanceof LivingEntity owner) {
            id = bestEnchantment(ProjectileSourceData.weapon(arrow, owner,
                    arrow instanceof ThrownTrident ? ProjectileSourceData.Family.TRIDENT
                            : ProjectileSourceData.Family.BOW_LIKE));
        }
        if (id == null) return false;
        CompoundTag data = victim.getPersistentData();
        data.putString(ENCHANTMENT, id.toString());
        // The tagged owner wins; without a saved name, the projectile's current owner supplies
        // both the UUID and the name.
        if (projectileData.hasUUID(PROJECTILE_ATTACKER)) {
            data.putUUID(ATTACKER, projectileData.getUUID(PROJECTILE_ATTACKER));
        }
        if (projectileData.contains(PROJECTILE_ATTACKER_NAME)) {
            data.putString(ATTACKER_NAME, projectileData.getString(PROJECTILE_ATTACKER_NAME));
        } else if (direct instanceof Projectile shot && shot.m_19749_() != null) {
            data.putUUID(ATTACKER, shot.m_19749_().m_20148_());
            data.putString(ATTACKER_NAME, shot.m_19749_().m_5446_().getString());
        }
        // Unlike mark, old credited-entity keys are only overwritten, not removed first.
        data.m_128356_(EXPIRES, victim.m_9236_().m_46467_() + MEMORY_TICKS);
        data.putBoolean(IS_CURSE, false);
        return true;
    }

    /**
     * Overwrites the whole record and restarts the expiry window.
     */
    private static void mark(LivingEntity victim, ResourceLocation id, @Nullable Entity attacker, boolean curse) {
        CompoundTag data = victim.getPersistentData();
        data.putString(ENCHANTMENT, id.toString());
        data.m_128356_(EXPIRES, victim.m_9236_().m_46467_() + MEMORY_TICKS);
        data.putBoolean(IS_CURSE, curse);
        // Cleared before writing so a null credited entity never inherits the previous hit's name.
        data.remove(ATTACKER);
        data.remove(ATTACKER_NAME);
        if (attacker != null) {
            data.putUUID(ATTACKER, attacker.m_20148_());
            data.putString(ATTACKER_NAME, attacker.m_5446_().getString());
        }
    }

    /**
     * Removes every victim key, so messageFor returns null until the next mark.
     */
    private static void clear(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        data.remove(ENCHANTMENT); data.remove(ATTACKER); data.remove(ATTACKER_NAME);
        data.remove(EXPIRES); data.remove(IS_CURSE);
    }

    /**
     * At most one curse is marked per hit. Branches are tested in order lightning, fire, drowning,
     * fall, and within a branch the first equipped curse wins. If no listed curse is equipped, the
     * record is left as it was.
     */
    private static void inferEnvironmentalCurse(Player victim, LivingHurtEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.IS_LIGHTNING)
                && CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_CONDUCTION.get())) {
            markCurse(victim, ModEnchantments.CURSE_OF_CONDUCTION.get());
        } else if (event.getSource().m_269533_(DamageTypeTags.IS_FIRE)
                && CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_THE_MONSTER.get())) {
            markCurse(victim, ModEnchantments.CURSE_OF_THE_MONSTER.get());
        } else if (event.getSource().m_269533_(DamageTypeTags.IS_DROWNING)) {
            if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_THE_DAMNED.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_THE_DAMNED.get());
            } else if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_THE_MONSTER.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_THE_MONSTER.get());
            } else if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_THE_SINKING.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_THE_SINKING.get());
            } else if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_THE_ASTHMATIC.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_THE_ASTHMATIC.get());
            }
        } else if (event.getSource().m_269533_(DamageTypeTags.IS_FALL)) {
            if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_FALSE_FOOTING.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_FALSE_FOOTING.get());
            } else if (CurseUtil.equipped(victim, ModEnchantments.CURSE_OF_BAD_KNEES.get())) {
                markCurse(victim, ModEnchantments.CURSE_OF_BAD_KNEES.get());
            }
        }
    }

    /**
     * The first matching type wins. Arrows, including tridents, resolve through
     * ProjectileSourceData. The axe and shield entities return the stack they carry, and
     * ItemSuppliers return their item. Any other projectile uses the owner's held stacks.
     */
    private static ItemStack projectileStack(Projectile projectile, LivingEntity owner) {
        if (projectile instanceof AbstractArrow arrow) return ProjectileSourceData.weapon(
                arrow, owner, arrow instanceof ThrownTrident ? ProjectileSourceData.Family.TRIDENT
                        : ProjectileSourceData.Family.BOW_LIKE);
        if (projectile instanceof ThrownAxeEntity axe) return axe.getAxe();
        if (projectile instanceof ReboundAxeEntity reboundAxe) return reboundAxe.getAxe();
        if (projectile instanceof BankshotShieldEntity shield) return shield.getShield();
        if (projectile instanceof ItemSupplier supplier) return supplier.m_7846_();
        return bestHeld(owner);
    }

    /**
     * Checks three stacks in a fixed order and returns the first that yields an enchantment, even
     * when a later stack would score higher.
     */
    @Nullable
    private static ResourceLocation bestHeldEnchantment(LivingEntity entity) {
        ResourceLocation using = bestEnchantment(entity.m_21211_());
        if (using != null) return using;
        ResourceLocation main = bestEnchantment(entity.m_21205_());
        if (main != null) return main;
        return bestEnchantment(entity.m_21206_());
    }

    /**
     * Returns the first of two held stacks with a special enchantment, or ItemStack.EMPTY, which
     * bestEnchantment turns into null.
     */
    private static ItemStack bestHeld(LivingEntity entity) {
        if (bestEnchantment(entity.m_21205_()) != null) return entity.m_21205_();
        if (bestEnchantment(entity.m_21206_()) != null) return entity.m_21206_();
        return ItemStack.EMPTY;
    }

    /**
     * Keeps the highest-scoring enchantment on the stack. Starting from Integer.MIN_VALUE means
     * any qualifying entry beats the initial state; an empty stack returns null.
     */
    @Nullable
    private static ResourceLocation bestEnchantment(ItemStack stack) {
        ResourceLocation best = null;
        int bestScore = Integer.MIN_VALUE;
        for (var entry : EnchantmentHelper.getEnchantments(stack).entrySet()) {
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey());
            // Skips foreign namespaces, curses, and paths outside SPECIAL, so curses reach a
            // record only through markCurse.
            if (id == null || !"enchantaporeum".equals(id.getNamespace())
                    || entry.getKey().isCurse() || !SPECIAL.contains(id.getPath())) continue;
            // Negative levels add nothing, so the base priority is the floor.
            int score = score(id) + Math.max(0, entry.getValue());
            // Strict comparison keeps the earlier entry on equal scores.
            if (score > bestScore) { best = id; bestScore = score; }
        }
        return best;
    }

    /**
     * Paths missing from PRIORITY score 100, below every listed entry.
     */
    private static int score(ResourceLocation id) {
        return PRIORITY.getOrDefault(id.getPath(), 100);
    }

    /**
     * Prefers a live name: first an entity found in the victim's level by the saved UUID, then a
     * ServerPlayer found by the same UUID. Failing both, it uses the saved name, or the literal
     * "the enchantment" when that is blank or missing.
     */
    private static Component attackerName(LivingEntity victim, CompoundTag data) {
        if (data.hasUUID(ATTACKER) && victim.m_9236_() instanceof ServerLevel level) {
            UUID id = data.getUUID(ATTACKER);
            Entity entity = level.m_8791_(id);
            if (entity != null) return entity.m_5446_();
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) return player.m_5446_();
        }
        String saved = data.getString(ATTACKER_NAME);
        return Component.literal(saved.isBlank() ? "the enchantment" : saved);
    }

    /**
     * Turns a path into title case, e.g. "thunderous_retort" becomes "Thunderous Retort".
     */
    private static String pretty(String path) {
        String[] words = path.split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
