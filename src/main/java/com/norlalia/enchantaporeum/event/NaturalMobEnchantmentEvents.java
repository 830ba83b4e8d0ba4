/*
 * Gives already enchanted gear on mobs from listed spawn types a chance to gain one of the mod's
 * enchantments. A spawn-finalize handler marks eligible spawns with a persistent flag, and the
 * living tick handler consumes that flag once on the server and scans six equipment slots. For
 * each qualifying stack it draws an enchantment from a common or a treasure pool using rarity
 * weights, then a level, and writes the merged enchantment map back.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NaturalMobEnchantmentEvents {
    private static final String PENDING = "EnchantaporeumNaturalGearPending";
    /**
     * Compared by enum constant name, so any spawn type whose name is not listed never gets the
     * flag.
     */
    private static final Set<String> ELIGIBLE_SPAWNS = Set.of(
            "NATURAL", "CHUNK_GENERATION", "STRUCTURE", "PATROL", "SPAWNER",
            "REINFORCEMENT", "JOCKEY", "EVENT"
    );
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private NaturalMobEnchantmentEvents() {}

    @SubscribeEvent
    public static void rememberNaturalSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!ELIGIBLE_SPAWNS.contains(event.getSpawnType().name())) return;

        // Equipment is not final yet at spawn time, so the work is deferred to the first tick
        event.getEntity().getPersistentData().m_128379_(PENDING, true);
    }

    @SubscribeEvent
    public static void enchantFinishedEquipment(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_9236_().m_5776_()) return;
        if (!mob.getPersistentData().m_128471_(PENDING)) return;

        // The flag is removed before any work, so each mob is processed at most once, even when no
        // slot ends up changed.
        mob.getPersistentData().m_128473_(PENDING);
        RandomSource random = mob.m_217043_();

        for (EquipmentSlot slot : EQUIPMENT) {
            ItemStack stack = mob.m_6844_(slot);

            // Only stacks that already carry enchantments, none of them from this mod, qualify;
            // each then gets its own 22% roll.
            if (stack.m_41619_() || !stack.m_41793_() || alreadyHasModEnchantment(stack)) continue;
            if (random.m_188501_() >= 0.22F) continue;
            Enchantment chosen = chooseEnchantment(stack, random);
            if (chosen == null) continue;

            // The existing map is copied, the choice is added and the whole map is written back,
            // so the stack's earlier enchantments are kept.
            Map<Enchantment, Integer> enchantments = new HashMap<>(EnchantmentHelper.m_44831_(stack));
            enchantments.put(chosen, chooseLevel(chosen, random));
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
    }

    private static Enchantment chooseEnchantment(ItemStack stack, RandomSource random) {
        Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(stack);
        List<Enchantment> common = new ArrayList<>();
        List<Enchantment> treasure = new ArrayList<>();

        for (RegistryObject<Enchantment> holder : ModEnchantments.ALL) {
            Enchantment enchantment = holder.get();

            if (!Config.isEnabled(enchantment)) continue;
            if (!enchantment.m_6592_()) continue;
            if (!enchantment.m_6081_(stack)) continue;

            // An enchantment is rejected if the stack already has it or if compatibility fails in
            // either direction.
            boolean compatible = existing.keySet().stream().noneMatch(
                    current -> current == enchantment
                            || !enchantment.m_44695_(current)
                            || !current.m_44695_(enchantment)
            );
            if (!compatible) continue;

            if (enchantment.m_6591_()) treasure.add(enchantment);
            else common.add(enchantment);
        }

        // Treasure is used only on a 3.5% roll and only if any exists; otherwise common is used,
        // and an empty common list yields null even when treasure candidates exist.
        List<Enchantment> pool = !treasure.isEmpty() && random.m_188501_() < 0.035F ? treasure : common;
        if (pool.isEmpty()) return null;

        return weightedChoice(pool, random);
    }

    /**
     * Walks the pool subtracting weights from a uniform draw below the total; for a COMMON then a
     * RARE entry the total is 13, so draws 0–9 pick the first and 10–12 the second.
     */
    private static Enchantment weightedChoice(List<Enchantment> pool, RandomSource random) {
        int total = pool.stream()
                .mapToInt(NaturalMobEnchantmentEvents::weight)
                .sum();
        int value = random.m_188503_(Math.max(1, total));

        for (Enchantment enchantment : pool) {
            value -= weight(enchantment);
            if (value < 0) return enchantment;
        }

        return pool.get(0);
    }

    private static int weight(Enchantment enchantment) {
        return switch (enchantment.m_44699_()) {
            case COMMON -> 10;
            case UNCOMMON -> 6;
            case RARE -> 3;
            case VERY_RARE -> 1;
        };
    }

    /**
     * Gives level 1 below a roll of 0.70, 2 below 0.90, 3 below 0.98, and otherwise 4, or 5 on a
     * further 20% roll when max is at least 5, capped at max; for max 3 a roll of 0.99 gives 4,
     * capped to 3, and level 5 occurs 0.02 × 0.20 = 0.4% of the time.
     */
    private static int chooseLevel(Enchantment enchantment, RandomSource random) {
        int max = enchantment.m_6586_();
        if (max <= 1) return 1;

        float roll = random.m_188501_();
        int level = roll < 0.70F ? 1 : roll < 0.90F ? 2 : roll < 0.98F ? 3 : max >= 5 && random.m_188501_() < 0.20F ? 5 : 4;
        return Math.min(max, level);
    }

    /**
     * Matches on the registry namespace "enchantaporeum", so any enchantment registered by this
     * mod counts, while one with a null key does not.
     */
    private static boolean alreadyHasModEnchantment(ItemStack stack) {
        return EnchantmentHelper.m_44831_(stack).keySet().stream().anyMatch(enchantment -> {
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
            return id != null && "enchantaporeum".equals(id.m_135827_());
        });
    }
}
