/*
 * Loot item function that adds enchantments from the "enchantaporeum" registry namespace to a
 * generated stack. The Serializer reads optional JSON fields with defaults and builds the
 * function, and the constructor adjusts the counts and chances. When the function runs, m_7372_
 * builds one candidate pool and then adds enchantments in three stages: at most one secret
 * combination, then ordinary picks until the target count is met or the candidates run out, then
 * at most one m_6589_ entry. compatibleWithCurrent checks every addition against what the stack
 * already carries, so earlier picks limit later ones.
 */
package com.norlalia.enchantaporeum.loot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModLootFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

public final class RemEnchantRandomlyFunction extends LootItemConditionalFunction {
    private final int minEnchantments;
    private final int maxEnchantments;
    private final float curseChance;
    private final boolean includeSecrets;
    private final float secretChance;

    /**
     * minEnchantments is raised to at least 1 and maxEnchantments to at least that minimum, so the
     * range used in m_7372_ is never below 1. For example, min 0 and max 0 become 1 and 1. Both
     * chances pass through Mth.m_14036_ with bounds 0.0F and 1.0F before they are stored.
     */
    public RemEnchantRandomlyFunction(LootItemCondition[] conditions, int minEnchantments, int maxEnchantments, float curseChance, boolean includeSecrets, float secretChance) {
        super(conditions);
        this.minEnchantments = Math.max(1, minEnchantments);
        this.maxEnchantments = Math.max(this.minEnchantments, maxEnchantments);
        this.curseChance = Mth.m_14036_(curseChance, 0.0F, 1.0F);
        this.includeSecrets = includeSecrets;
        this.secretChance = Mth.m_14036_(secretChance, 0.0F, 1.0F);
    }

    public LootItemFunctionType m_7162_() {
        return ModLootFunctions.REM_ENCHANT_RANDOMLY.get();
    }

    protected ItemStack m_7372_(ItemStack stack, LootContext context) {
        // A candidate must have a registry key in the "enchantaporeum" namespace and pass m_6081_
        // for this stack. A secret combination is admitted only when includeSecrets is set, while
        // any other entry also needs m_6592_.
        List<Enchantment> choices = ForgeRegistries.ENCHANTMENTS.getValues().stream()
                .filter(enchantment -> {
                    ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
                    boolean isSecret = ModEnchantments.isSecretCombination(enchantment);
                    return id != null && id.m_135827_().equals("enchantaporeum") && (enchantment.m_6592_() || includeSecrets && isSecret) && enchantment.m_6081_(stack) && (includeSecrets || !isSecret);
                })
                .toList();
        // With no candidates the stack is returned unchanged and no random draws are made.
        if (choices.isEmpty()) return stack;

        // The ordinary pool leaves out m_6589_ entries and secret combinations, which get their
        // own draws below. It is a mutable copy because picks are removed from it.
        List<Enchantment> useful = new ArrayList<>(choices.stream().filter(enchantment -> !enchantment.m_6589_()).filter(enchantment -> !ModEnchantments.isSecretCombination(enchantment)).toList());
        int range = maxEnchantments - minEnchantments + 1;
        // The target is minEnchantments plus the smaller of two draws over range, which pulls the
        // result toward the minimum. With the defaults 1 and 4, range is 4, and draws of 3 and 1
        // give a target of 2.
        int wanted = minEnchantments + Math.min(context.m_230907_().m_188503_(range), context.m_230907_().m_188503_(range));
        int added = 0;

        // The chance roll happens only when includeSecrets is true, so turning secrets off also
        // shifts every later draw. A secret that is added counts toward wanted, which leaves one
        // fewer ordinary pick.
        if (includeSecrets && context.m_230907_().m_188501_() < secretChance) {
            List<Enchantment> secrets = new ArrayList<>(choices.stream().filter(ModEnchantments::isSecretCombination).filter(enchantment -> compatibleWithCurrent(stack, enchantment)).toList());
            if (!secrets.isEmpty()) {
                Enchantment secret = secrets.get(context.m_230907_().m_188503_(secrets.size()));
                stack.m_41663_(secret, Mth.m_216271_(context.m_230907_(), secret.m_44702_(), secret.m_6586_()));
                added++;
            }
        }

        // Each pick is removed from the pool before its compatibility check, so a rejected
        // candidate is never retried and the loop always ends. When the pool runs dry, the stack
        // can end with fewer than wanted enchantments.
        while (added < wanted && !useful.isEmpty()) {
            Enchantment chosen = useful.remove(context.m_230907_().m_188503_(useful.size()));
            if (!compatibleWithCurrent(stack, chosen)) continue;
            stack.m_41663_(chosen, Mth.m_216271_(context.m_230907_(), chosen.m_44702_(), chosen.m_6586_()));
            added++;
        }

        // The curse roll comes after the ordinary picks and is not counted in added. A stack can
        // therefore carry one more enchantment than maxEnchantments.
        if (context.m_230907_().m_188501_() < curseChance) {
            List<Enchantment> curses = new ArrayList<>(choices.stream().filter(Enchantment::m_6589_).filter(enchantment -> compatibleWithCurrent(stack, enchantment)).toList());
            if (!curses.isEmpty()) {
                Enchantment curse = curses.get(context.m_230907_().m_188503_(curses.size()));
                stack.m_41663_(curse, Mth.m_216271_(context.m_230907_(), curse.m_44702_(), curse.m_6586_()));
            }
        }

        return stack;
    }

    /**
     * Fails for an m_41619_ stack or a candidate that fails m_6081_. Otherwise every enchantment
     * already on the stack must be a different object from the candidate and must accept it
     * through m_44695_ in both directions. If the current map is empty, allMatch returns true.
     */
    private static boolean compatibleWithCurrent(ItemStack stack, Enchantment candidate) {
        if (stack.m_41619_() || !candidate.m_6081_(stack)) return false;
        Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(stack);
        return current.keySet().stream().allMatch(existing -> existing != candidate && candidate.m_44695_(existing) && existing.m_44695_(candidate));
    }

    public static final class Serializer extends LootItemConditionalFunction.Serializer<RemEnchantRandomlyFunction> {
        @Override
        public RemEnchantRandomlyFunction m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) {
            // Missing keys fall back to min 1, max 4, curse chance 0.08, secrets off and secret
            // chance 0. The constructor then adjusts the values, so max 2 with min 3 becomes 3 and
            // 3.
            int min = json.has("min_enchantments") ? json.get("min_enchantments").getAsInt() : 1;
            int max = json.has("max_enchantments") ? json.get("max_enchantments").getAsInt() : 4;
            float curseChance = json.has("curse_chance") ? json.get("curse_chance").getAsFloat() : 0.08F;
            boolean includeSecrets = json.has("include_secrets") && json.get("include_secrets").getAsBoolean();
            float secretChance = json.has("secret_chance") ? json.get("secret_chance").getAsFloat() : 0.0F;
            return new RemEnchantRandomlyFunction(conditions, min, max, curseChance, includeSecrets, secretChance);
        }
    }
}
