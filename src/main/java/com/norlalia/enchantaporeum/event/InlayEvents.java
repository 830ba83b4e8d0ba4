/*
 * Applies armor-trim bonuses to players whose worn armor has the Inlay enchantment, keyed by which
 * Effect tags contain the trim material's ingredient item. Every piece is checked through
 * hasEffect, and countEffect or countEffects add up matching pieces, so wearing more matching
 * pieces scales each bonus. Five bonuses are attribute modifiers that playerTick refreshes every
 * ten ticks and logout strips. The rest act per event: damage reduction, extra orb experience, and
 * the public durabilityDamage, hasGoldInlay and trimEffect helpers for callers outside this class.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Runtime hooks for trimmed armor carrying the Inlay enchantment. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InlayEvents {
    /**
     * Each constant resolves to the item tag enchantaporeum:trim_effects/<path>; an ingredient may
     * sit in several tags and then grants every matching effect.
     */
    public enum Effect {
        QUARTZ_DAMAGE("quartz_damage"), IRON_TOUGHNESS("iron_toughness"), NETHERITE_STABILITY("netherite_stability"),
        REDSTONE_SPEED("redstone_speed"), COPPER_CONDUCTION("copper_conduction"), GOLD_PIGLIN("gold_piglin"),
        EMERALD_LUCK("emerald_luck"), DIAMOND_DURABILITY("diamond_durability"), LAPIS_EXPERIENCE("lapis_experience"),
        AMETHYST_WARD("amethyst_ward");
        private final TagKey<Item> ingredientTag;
        Effect(String path) { ingredientTag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "trim_effects/"+path)); }
        /**
         * Built from the constant name, not the path string, so QUARTZ_DAMAGE gives
         * tooltip.enchantaporeum.inlay.quartz_damage.
         */
        public String tooltipKey() { return "tooltip.enchantaporeum.inlay."+name().toLowerCase(Locale.ROOT); }
    }
    public record TrimEffect(ItemStack ingredient, Effect effect) {}
    /**
     * Fixed modifier ids let playerTick find and replace its own modifier on each refresh and let
     * logout remove it.
     */
    private static final UUID QUARTZ_DAMAGE = UUID.fromString("e6060372-2d6d-4d09-a59e-030580d71ca8");
    private static final UUID IRON_TOUGHNESS = UUID.fromString("70840bd4-931e-4f10-af42-a1d75b86afcf");
    private static final UUID NETHERITE_STABILITY = UUID.fromString("26b68a25-4900-4911-98df-bd9df2eb7bd1");
    private static final UUID REDSTONE_SPEED = UUID.fromString("728633da-092d-4ce9-ae66-90b3913f40ba");
    private static final UUID EMERALD_LUCK = UUID.fromString("95044e17-70ee-4800-b6f6-9624f92f08e2");
    private InlayEvents() {}

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("inlay")) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Staggers the work by entity id so players refresh on different ticks, e.g. id 3 runs
        // when the tick count is 7, 17, 27 and so on.
        if (Math.floorMod(player.f_19797_ + player.m_19879_(), 10) != 0) return;
        Map<Effect,Integer> counts = countEffects(player);
        // Bonus is count times the per-piece rate, e.g. four quartz pieces give 0.05 under
        // MULTIPLY_TOTAL; a count of zero makes setModifier drop the modifier.
        setModifier(player.m_21051_(Attributes.f_22281_), QUARTZ_DAMAGE, "Inlaid Quartz", counts.getOrDefault(Effect.QUARTZ_DAMAGE,0)*0.0125, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22285_), IRON_TOUGHNESS, "Inlaid Iron", counts.getOrDefault(Effect.IRON_TOUGHNESS,0)*0.375, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22278_), NETHERITE_STABILITY, "Inlaid Netherite", counts.getOrDefault(Effect.NETHERITE_STABILITY,0)*0.025, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22279_), REDSTONE_SPEED, "Inlaid Redstone", counts.getOrDefault(Effect.REDSTONE_SPEED,0)*0.0125, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22286_), EMERALD_LUCK, "Inlaid Emerald", counts.getOrDefault(Effect.EMERALD_LUCK,0)*0.25, AttributeModifier.Operation.ADDITION);
    }

    @SubscribeEvent
    public static void reduceDamage(LivingHurtEvent event) {
        if (!Config.isEnabled("inlay")) return;
        LivingEntity wearer = event.getEntity();
        // The first branch wins, so a source matching both checks gets only the copper reduction.
        if (event.getSource().m_276093_(DamageTypes.f_268450_)) {
            int copper = countEffect(wearer, Effect.COPPER_CONDUCTION);
            // Floor is reached at four pieces: two pieces scale damage by 0.8, four by 0.6.
            if (copper > 0) event.setAmount(event.getAmount()*Math.max(0.6F, 1F-0.1F*copper));
        } else if (event.getSource().m_269533_(DamageTypeTags.f_268731_)) {
            int amethyst = countEffect(wearer, Effect.AMETHYST_WARD);
            // Four pieces give 1 - 0.32 = 0.68, which is exactly the floor.
            if (amethyst > 0) event.setAmount(event.getAmount()*Math.max(0.68F, 1F-0.08F*amethyst));
        }
    }

    @SubscribeEvent
    public static void experience(PlayerXpEvent.PickupXp event) {
        if (!Config.isEnabled("inlay")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int lapis = countEffect(player, Effect.LAPIS_EXPERIENCE);
        if (lapis <= 0 || event.getOrb().f_20770_ <= 0) return;
        // The fractional part becomes a chance of one more point, e.g. orb value 10 with two
        // pieces gives 0.8, so bonus is 0 plus 1 with 80% probability.
        float exact = event.getOrb().f_20770_ * lapis * 0.04F;
        int bonus = (int)exact; if (player.m_217043_().m_188501_() < exact-bonus) bonus++;
        // Writes into the orb's own value field, so the increase applies to whatever pickup
        // handling reads it afterward.
        event.getOrb().f_20770_ += bonus;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Strips all five modifiers by id; playerTick adds them back on its next run after the
        // player returns.
        remove(player.m_21051_(Attributes.f_22281_), QUARTZ_DAMAGE); remove(player.m_21051_(Attributes.f_22285_), IRON_TOUGHNESS);
        remove(player.m_21051_(Attributes.f_22278_), NETHERITE_STABILITY); remove(player.m_21051_(Attributes.f_22279_), REDSTONE_SPEED);
        remove(player.m_21051_(Attributes.f_22286_), EMERALD_LUCK);
    }

    /**
     * Each damage point is dropped with 6% chance, so ten points yield about 9.4 on average;
     * non-positive amounts and armor without the diamond effect pass through unchanged.
     */
    public static int durabilityDamage(ItemStack armor, int amount, RandomSource random, RegistryAccess registries) {
        if (amount <= 0 || !hasEffect(armor, Effect.DIAMOND_DURABILITY, registries)) return amount;
        int kept = 0; for (int i=0;i<amount;i++) if (random.m_188501_() >= 0.06F) kept++;
        return kept;
    }
    public static boolean hasGoldInlay(LivingEntity wearer) { return countEffect(wearer, Effect.GOLD_PIGLIN) > 0; }

    public static Optional<TrimEffect> trimEffect(ItemStack armor, RegistryAccess registries) {
        if (armor.m_41619_() || armor.getEnchantmentLevel(ArmorUtilityEnchantments.INLAY) <= 0) return Optional.empty();
        // Returns only the first Effect in declaration order whose tag holds the ingredient, with
        // a copy of that ingredient's default stack.
        return ArmorTrim.m_266285_(registries, armor).flatMap(trim -> {
            ItemStack ingredient = trim.m_266210_().m_203334_().f_265970_().m_203334_().m_7968_();
            for (Effect effect : Effect.values()) if (ingredient.m_204117_(effect.ingredientTag)) return Optional.of(new TrimEffect(ingredient.m_41777_(), effect));
            return Optional.empty();
        });
    }

    private static Map<Effect,Integer> countEffects(LivingEntity wearer) {
        Map<Effect,Integer> counts = new EnumMap<>(Effect.class);
        // EnumMap holds only effects with at least one piece; callers use getOrDefault for the
        // rest.
        for (ItemStack armor : wearer.m_6168_()) for (Effect effect : Effect.values()) if (hasEffect(armor, effect, wearer.m_9236_().m_9598_())) counts.merge(effect,1,Integer::sum);
        return counts;
    }
    private static int countEffect(LivingEntity wearer, Effect effect) {
        int count=0; var registries = wearer.m_9236_().m_9598_();
        for (ItemStack armor : wearer.m_6168_()) if (hasEffect(armor,effect,registries)) count++;
        return count;
    }
    private static boolean hasEffect(ItemStack armor, Effect effect, RegistryAccess registries) {
        if (armor.m_41619_() || armor.getEnchantmentLevel(ArmorUtilityEnchantments.INLAY) <= 0) return false;
        // A piece without a trim reads as false.
        return ArmorTrim.m_266285_(registries, armor).map(trim -> trim.m_266210_().m_203334_().f_265970_().m_203656_(effect.ingredientTag)).orElse(false);
    }
    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier old = attribute.m_22111_(id);
        // A near-zero amount means no bonus, so any existing modifier is removed and nothing new
        // is added.
        if (Math.abs(amount) < 0.00001) { if (old != null) attribute.m_22120_(id); return; }
        // Skips rewriting when the operation and amount are unchanged, so a steady loadout does
        // not re-add its modifiers every ten ticks.
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_()-amount) < 0.00001) return;
        // The old modifier is removed first so the same id is never added twice.
        if (old != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }
    private static void remove(AttributeInstance attribute, UUID id) { if (attribute != null && attribute.m_22111_(id) != null) attribute.m_22120_(id); }
}
