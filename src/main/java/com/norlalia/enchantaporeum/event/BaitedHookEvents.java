/*
 * Turns a fishing rod with Baited Hook into a baited rod when a fish and the rod are right-clicked
 * onto each other in an inventory. The bait's name, remaining casts, strength, legendary flag and
 * scale are stored under five keys in the rod's tag. The static getters read those keys back,
 * return neutral values once casts reach zero, and derive the lure, quality, luck and
 * legendary-odds boosts that callers apply when fishing. useCast counts a cast down and strips
 * every bait key on the last one. The tooltip shows the bait only while casts remain.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BaitedHookEvents {
    /**
     * Tag keys on the rod; useCast removes all five together, so a rod carries either the whole
     * bait set or none of it.
     */
    public static final String BAIT_NAME = "enchantaporeum:bait_name";
    public static final String BAIT_CASTS = "enchantaporeum:bait_casts";
    public static final String BAIT_STRENGTH = "enchantaporeum:bait_strength";
    public static final String BAIT_LEGENDARY = "enchantaporeum:bait_legendary";
    public static final String BAIT_SCALE = "enchantaporeum:bait_scale";

    private BaitedHookEvents() {
    }

    @SubscribeEvent
    public static void attachFromInventory(ItemStackedOnOtherEvent event) {
        if (!Config.isEnabled("baited_hook")) return;
        // Only the secondary-button stack action baits a rod; other clicks fall through to normal
        // inventory handling.
        if (event.getClickAction() != ClickAction.SECONDARY) return;

        ItemStack carried = event.getCarriedItem();
        ItemStack slotted = event.getStackedOnItem();
        // If the cursor holds the rod and the slot holds a fish, the rod is the carried stack. In
        // every other case the slot is taken as the rod and the cursor as the fish, and the check
        // below rejects pairs that don't fit.
        boolean fishCarried = FishingCompat.isFishingRod(carried) && FishingCompat.isFish(slotted);
        ItemStack rod = fishCarried ? carried : slotted;
        ItemStack fish = fishCarried ? slotted : carried;

        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BAITED_HOOK.get(), rod);
        if (level <= 0 || !FishingCompat.isFishingRod(rod) || !FishingCompat.isFish(fish)) {
            return;
        }

        // Cancelling stops the normal stack-on-stack handling, since this handler writes both
        // stacks itself.
        event.setCanceled(true);
        boolean legendary = LegendaryFishTrophy.isLegendaryFish(fish);
        int quality = FishQualityEvents.quality(fish);
        float scale = legendary ? LegendaryFishTrophy.visualScale(fish) : 1.0F;
        // Example for ordinary bait: a quality 4 fish on a level 2 rod gives strength 1 + 4 = 5
        // and casts 2 + 2 + 1 + 0 = 5. For a legendary fish of scale 10, strength is 8 +
        // round(2.5) = 11.
        int strength = legendary ? 8 + Math.min(8, Math.round(scale / 4.0F)) : 1 + quality;
        int casts = legendary
                ? 8 + level + Math.min(6, Mth.m_14143_(scale / 6.0F))
                : 2 + level + (quality >= 3 ? 1 : 0) + (quality >= 5 ? 1 : 0);

        // The keys go on baited, not on rod, and they replace any earlier bait instead of adding
        // to its casts.
        ItemStack baited = rod.m_41777_();
        CompoundTag tag = baited.m_41784_();
        tag.m_128359_(BAIT_NAME, fish.m_41786_().getString());
        tag.m_128405_(BAIT_CASTS, casts);
        tag.m_128405_(BAIT_STRENGTH, strength);
        tag.m_128379_(BAIT_LEGENDARY, legendary);
        tag.m_128350_(BAIT_SCALE, scale);

        // One fish is taken from a separate stack, and what is left goes back to the side the fish
        // came from.
        ItemStack consumed = fish.m_41777_();
        consumed.m_41774_(1);
        ItemStack remainingFish = consumed;
        ItemStack remainingRod = baited;
        // The baited rod goes back wherever the rod came from: cursor or slot.
        ItemStack resultCarried = remainingFish;
        if (fishCarried) {
            event.getSlot().m_5852_(remainingFish);
            resultCarried = remainingRod;
        } else {
            event.getSlot().m_5852_(remainingRod);
        }
        // The slot, cursor, player menu and inventory are each updated so the new stacks hold.
        event.getSlot().m_6654_();
        event.getCarriedSlotAccess().m_142104_(resultCarried);
        event.getPlayer().f_36096_.m_142503_(resultCarried);
        event.getPlayer().m_150109_().m_6596_();
        // The extra menu call and the bait message run only on the server side, so each happens
        // once.
        if (!event.getPlayer().m_9236_().f_46443_) {
            event.getPlayer().f_36096_.m_38946_();
        }
        if (!event.getPlayer().m_9236_().f_46443_) {
            event.getPlayer().m_5661_(Component.m_237113_("Baited with " + baitName(baited) + " for " + casts + " casts.")
                    .m_130940_(legendary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA), true);
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!Config.isEnabled("baited_hook")) return;
        ItemStack rod = event.getItemStack();
        // Rods without bait get no extra lines, and both lines switch wording and colour on the
        // legendary flag.
        if (!FishingCompat.isFishingRod(rod) || casts(rod) <= 0) return;
        ChatFormatting color = isLegendary(rod) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA;
        event.getToolTip().add(Component.m_237113_("Bait: " + baitName(rod) + " • " + casts(rod) + " casts").m_130940_(color));
        event.getToolTip().add(Component.m_237113_(isLegendary(rod)
                ? "Its legend draws rarer bites; anything legendary answers larger."
                : "Better bait improves bites and catch quality.").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    /**
     * A missing tag reads as zero casts, and negative stored values are clamped to zero. The other
     * getters check casts first, so none of them reads bait values off an unbaited rod.
     */
    public static int casts(ItemStack rod) {
        if (!rod.m_41782_()) return 0;
        return Math.max(0, rod.m_41783_().m_128451_(BAIT_CASTS));
    }

    public static String baitName(ItemStack rod) {
        if (!rod.m_41782_()) return "";
        return rod.m_41783_().m_128461_(BAIT_NAME);
    }

    public static boolean isLegendary(ItemStack rod) {
        return casts(rod) > 0 && rod.m_41783_().m_128471_(BAIT_LEGENDARY);
    }

    /**
     * Returns 0 for an unbaited rod and at least 1 for a baited one, even when the stored strength
     * is zero or missing.
     */
    public static int strength(ItemStack rod) {
        return casts(rod) > 0 ? Math.max(1, rod.m_41783_().m_128451_(BAIT_STRENGTH)) : 0;
    }

    /**
     * Strength 5 gives a lure boost of 1 + 5 / 3 = 2, a quality boost of 1 (capped at 3) and a
     * luck boost of 6 / 3 = 2 (capped at 4). An unbaited rod gets 0 from all three.
     */
    public static int lureBoost(ItemStack rod) {
        return strength(rod) <= 0 ? 0 : 1 + strength(rod) / 3;
    }

    public static int qualityBoost(ItemStack rod) {
        return Math.min(3, strength(rod) / 3);
    }

    public static int luckBoost(ItemStack rod) {
        return Math.min(4, (strength(rod) + 1) / 3);
    }

    /**
     * Legendary bait of strength 11 adds 0.055 + 0.033 = 0.088, while ordinary bait of strength 5
     * adds only 0.004.
     */
    public static float legendaryChanceBonus(ItemStack rod) {
        int strength = strength(rod);
        if (strength <= 0) return 0.0F;
        return isLegendary(rod) ? 0.055F + strength * 0.003F : strength * 0.0008F;
    }

    /**
     * With legendary bait, the pair whose first two entries give the larger visual scale wins, and
     * ties go to normal. Without it, normal is returned unchanged.
     */
    public static int[] preferLargerLegendary(ItemStack rod, int[] normal, int[] rare) {
        if (!isLegendary(rod)) return normal;
        float normalScale = LegendaryFishTrophy.visualScaleFromStats(normal[0], normal[1]);
        float rareScale = LegendaryFishTrophy.visualScaleFromStats(rare[0], rare[1]);
        return rareScale > normalScale ? rare : normal;
    }

    /**
     * Legendary bait scales both stats by one factor. With strength 11 and stored scale 10, the
     * fixed part is 1.18 + 0.242 + 0.08 = 1.502, and 0.12 times a random draw is added. When a
     * second draw is below 0.20, the factor is multiplied again by 1.12 plus a further random
     * term. A stored scale below 1 counts as 1, and the scale term stops at 0.22.
     */
    public static int[] growLegendary(ItemStack rod, RandomSource random, int[] stats) {
        if (!isLegendary(rod)) return stats;
        int strength = strength(rod);
        float baitScale = rod.m_41782_() ? Math.max(1.0F, rod.m_41783_().m_128457_(BAIT_SCALE)) : 1.0F;
        float growth = 1.18F + strength * 0.022F + Math.min(0.22F, baitScale * 0.008F) + random.m_188501_() * 0.12F;
        if (random.m_188501_() < 0.20F) growth *= 1.12F + random.m_188501_() * 0.12F;
        return new int[] {Math.round(stats[0] * growth), Math.round(stats[1] * growth)};
    }

    /**
     * Each call spends one cast, and an unbaited rod is left untouched. On the last cast all five
     * keys are removed, so the rod reads as unbaited again.
     */
    public static void useCast(ItemStack rod) {
        int casts = casts(rod);
        if (casts <= 0 || !rod.m_41782_()) return;
        casts--;
        if (casts <= 0) {
            rod.m_41783_().m_128473_(BAIT_NAME);
            rod.m_41783_().m_128473_(BAIT_CASTS);
            rod.m_41783_().m_128473_(BAIT_STRENGTH);
            rod.m_41783_().m_128473_(BAIT_LEGENDARY);
            rod.m_41783_().m_128473_(BAIT_SCALE);
        } else {
            rod.m_41783_().m_128405_(BAIT_CASTS, casts);
        }
    }
}
