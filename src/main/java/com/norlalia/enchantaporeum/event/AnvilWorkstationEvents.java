/*
 * Adjusts anvil results and costs from the enchantment levels that
 * WorkstationPlacementEvents.level reports for a player's Blackwork, Unbounded, Frugality and
 * Reinforced. The update handler tries eight cross-tailoring handlers and a vanilla-conflict merge
 * in fixed order, all gated on Blackwork level 4 or more, then an Unbounded book merge; the first
 * handler that returns true decides the result. Each cost these handlers produce goes through
 * recordDiscount, which applies the Frugality discount and stores the undiscounted cost in MENUS
 * under the player's UUID. The player tick handler reads MENUS to discount costs it has not seen
 * yet and leave recorded ones alone, and logout and server stop drop those entries. A separate
 * repair handler scales the anvil break chance by Reinforced.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.NetheriteArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.PumpkinEnchantment;
import com.norlalia.enchantaporeum.enchantment.TurtleHelmetEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnvilWorkstationEvents {
    /**
     * Snapshot of the last cost this class measured for a player's anvil: the menu's f_38840_ id,
     * the combined stackHash of the two inputs, and the cost before the Frugality discount.
     * playerTick compares all three against the live menu to decide whether the menu's current
     * cost is already discounted.
     */
    private record MenuState(int containerId, int inputHash, int originalCost) {}

    /**
     * Holds one MenuState per player UUID, and each put replaces the previous entry, so only the
     * most recently measured anvil is remembered. recordDiscount and playerTick write entries;
     * logout and server stop remove them.
     */
    private static final Map<UUID, MenuState> MENUS = new HashMap<>();

    private AnvilWorkstationEvents() {
    }

    /**
     * LOWEST priority means listeners at higher priorities have already run, so getOutput() may
     * already hold their result. mergeVanillaContradictions builds on that output, and the
     * Unbounded path below acts only when it reports m_41619_().
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void update(AnvilUpdateEvent event) {
        // Blackwork level 4 or more unlocks every handler in the chain below. A handler returns
        // true only after it has set output, cost and material cost, and the early return stops
        // later handlers from overwriting that result. Order matters: inputs that qualify for two
        // handlers are handled by the earlier one.
        int esoteric = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.BLACKWORK.get());
        if (esoteric >= 4 && crossTailorLeather(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorChainmail(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorIron(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorGold(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorDiamond(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorNetherite(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorTurtle(event)) {
            return;
        }
        if (esoteric >= 4 && crossTailorPumpkin(event)) {
            return;
        }
        if (esoteric >= 4 && mergeVanillaContradictions(event)) {
            return;
        }

        // If nothing in the chain produced a result but an output is already set, whether by
        // another listener or by vanilla, it is kept unchanged and Unbounded does not act.
        if (!event.getOutput().m_41619_()) {
            return;
        }
        // Unbounded only merges an enchanted book on the right onto a left item. A level of 0 or
        // less, either slot reporting m_41619_(), or any other right-hand item leaves the event
        // untouched.
        int unbounded = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.UNBOUNDED.get());
        if (unbounded <= 0 || event.getLeft().m_41619_() || event.getRight().m_41619_() || !isEnchantedBook(event.getRight())) {
            return;
        }
        // Works on a copy of the left stack so the input stays unaltered. The LinkedHashMap keeps
        // the left item's enchantments in their original order, and book enchantments are appended
        // as they pass the checks.
        ItemStack output = event.getLeft().m_41777_();
        Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(output));
        Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(event.getRight());
        boolean applied = false; int addedCost = 0;
        for (Map.Entry<Enchantment, Integer> entry : offered.entrySet()) {
            Enchantment enchantment = entry.getKey(); int oldLevel = merged.getOrDefault(enchantment, 0);
            // Every merge in this class uses this level rule: equal levels combine to one higher,
            // otherwise the higher level wins, and enchantment.m_6586_() caps the result. For
            // example, 2 and 2 give 3, and 1 and 3 give 3. A book at 3 against an existing 3 with
            // a cap of 3 yields 3, which is not above oldLevel, so the newLevel <= oldLevel check
            // skips it.
            int newLevel = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue());
            newLevel = Math.min(newLevel, enchantment.m_6586_());
            boolean compatible = event.getPlayer().m_150110_().f_35937_ || enchantment.m_6081_(output) || isEnchantedBook(output); // Keep compatibility manual so incompatible enchantments remain outside Unbounded's reach.
            // The check runs against merged as it grows. If two book enchantments conflict with
            // each other, the one iterated first is added and the second is rejected. Unlike the
            // Blackwork handlers, this path does not excuse a conflict between two vanilla
            // enchantments.
            for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing)) compatible = false;
            if (!compatible || newLevel <= oldLevel) continue; merged.put(enchantment, newLevel);
            // Each added enchantment costs max(1, rarity / 2) times its new level, so COMMON and
            // UNCOMMON weigh 1, RARE 2 and VERY_RARE 4; a RARE enchantment raised to level 3 adds
            // 6. If no enchantment qualified, applied stays false and the handler returns without
            // setting an output.
            int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * newLevel; applied = true;
        } if (!applied) return;
        EnchantmentHelper.m_44865_(merged, output);
        // Every handler repeats this name rule: a null name leaves the copy's name alone, a blank
        // name takes the m_41787_() branch, and any other text is set through m_41714_ as
        // Component.m_237113_ of that text.
        if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); }
        // The output's m_41742_ value comes from AnvilMenu.m_39025_ applied to the larger of the
        // two inputs' m_41610_ values, not their sum.
        output.m_41742_(AnvilMenu.m_39025_(Math.max(event.getLeft().m_41610_(), event.getRight().m_41610_())));
        // The cost adds both inputs' m_41610_ values to the weighted enchantment cost, then caps
        // it at 40 plus 25 per Unbounded level, so level 1 allows 65 and level 2 allows 90. For
        // inputs of 3 and 0 with one RARE enchantment raised to 3, the cost is 3 + 0 + 6 = 9, well
        // under the cap.
        int cost = event.getLeft().m_41610_() + event.getRight().m_41610_() + addedCost; int maximum = 40 + unbounded * 25; cost = Math.min(cost, maximum);
        // recordDiscount must receive the undiscounted cost: it stores that value for playerTick
        // and returns the Frugality-reduced one.
        int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get()); cost = recordDiscount(event, cost, frugality);
        // Math.max keeps the charged cost at least 1 even if the discounted value were lower.
        event.setOutput(output); event.setCost(Math.max(1, cost)); event.setMaterialCost(1);
    }

    /**
     * Moves leather-only enchantments from a book tagged with a leather origin onto non-leather armor.
     *
     * <p>Leather enchantments transfer only to armor of their own slot; other enchantments on the book
     * are added when they can normally enchant the item. At least one leather enchantment must transfer.</p>
     */
    private static boolean crossTailorLeather(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // The guards are ordered so that the pattern variable armor exists only for ArmorItem
        // stacks, and the boolean EnchantaporeumLeatherOrigin tag is read only after
        // right.m_41782_() passes. Leather armor itself is rejected as a target, so those inputs
        // fall through to later handlers.
        if (!(left.m_41720_() instanceof ArmorItem armor) || LeatherArmorEnchantment.isLeatherArmor(left)
                || !isEnchantedBook(right) || !right.m_41782_()
                || !right.m_41783_().m_128471_("EnchantaporeumLeatherOrigin")) {
            return false;
        }

        // output is the copy that receives the merge; merged starts from the left item's own
        // enchantments so that transfers are checked against what the armor already has.
        ItemStack output = left.m_41777_();
        Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left));
        Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right);
        boolean tailored = false;
        // Every cross-tailor starts from a flat surcharge of 8 levels, and the per-enchantment
        // weights are added to it.
        int addedCost = 8;

        for (Map.Entry<Enchantment, Integer> entry : offered.entrySet()) {
            Enchantment enchantment = entry.getKey();
            // A leather enchantment transfers only when its canCrossTailor() allows it and its
            // slot() equals the armor's m_40402_() slot. For example, a book holding a chest-slot
            // leather enchantment skips a helmet.
            boolean leatherTransfer = enchantment instanceof LeatherArmorEnchantment leather
                    && leather.canCrossTailor() && leather.slot() == armor.m_40402_();
            boolean ordinary = !(enchantment instanceof LeatherArmorEnchantment)
                    && enchantment.m_6081_(output); // Other enchantments still obey their normal item target.
            if (!leatherTransfer && !ordinary) continue;

            boolean compatible = true;
            for (Enchantment existing : merged.keySet()) {
                // A conflict is excused only when isVanilla holds for both enchantments. Any pair
                // involving a modded enchantment, or one without a registry key, still blocks the
                // addition.
                if (existing != enchantment && !enchantment.m_44695_(existing)
                        && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false;
            }
            if (!compatible) continue;

            int oldLevel = merged.getOrDefault(enchantment, 0);
            int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue());
            target = Math.min(target, enchantment.m_6586_());
            if (target <= oldLevel) continue;
            // Only a leather transfer sets tailored. If only ordinary book enchantments were
            // added, the method returns false, the merged copy is discarded, and the next handler
            // in update sees the same inputs.
            merged.put(enchantment, target); tailored |= leatherTransfer;
            int rarity = switch (enchantment.m_44699_()) {
                case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8;
            };
            // With the surcharge, an UNCOMMON leather enchantment raised to level 2 makes
            // addedCost 8 + 1 × 2 = 10; both inputs' m_41610_ values are added to that below.
            addedCost += Math.max(1, rarity / 2) * target;
        }
        if (!tailored) return false;

        EnchantmentHelper.m_44865_(merged, output);
        if (event.getName() != null) {
            if (event.getName().isBlank()) output.m_41787_();
            else output.m_41714_(Component.m_237113_(event.getName()));
        }
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_())));
        int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get());
        event.setOutput(output);
        // The cost is floored at 1 before recordDiscount, and unlike the Unbounded path it has no
        // upper cap.
        event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality));
        event.setMaterialCost(1); // Tailor books are consumed, like ordinary enchanted sacrifices.
        return true;
    }

    /**
     * Follows the same flow as crossTailorLeather, but the book is recognised by the string tag
     * EnchantaporeumBoundOrigin equal to "chain" rather than by a boolean tag, and chainmail armor
     * is the excluded target type.
     */
    private static boolean crossTailorChainmail(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof ArmorItem armor) || ChainmailArmorEnchantment.isChainmailArmor(left)
                || !isEnchantedBook(right) || !right.m_41782_() || !"chain".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left));
        Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        for (var entry : offered.entrySet()) {
            Enchantment enchantment = entry.getKey();
            // As in the leather handler, a transfer requires slot() to equal the target armor's
            // slot exactly.
            boolean chainmailTransfer = enchantment instanceof ChainmailArmorEnchantment chain && chain.canCrossTailor() && chain.slot() == armor.m_40402_();
            boolean ordinary = !(enchantment instanceof ChainmailArmorEnchantment) && enchantment.m_6081_(output); // Preserve normal enchantment limits for unrelated enchantments.
            if (!chainmailTransfer && !ordinary) continue;
            boolean compatible = true;
            for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false;
            if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue());
            // tailored becomes true only through a chainmail enchantment that actually raised a
            // level; ordinary additions alone do not count.
            target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= chainmailTransfer;
            int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target;
        }
        if (!tailored) return false;
        EnchantmentHelper.m_44865_(merged, output); if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); }
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_())));
        int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get());
        // This is the same output and cost tail as the leather handler, written inline.
        // finishTailored holds a separate identical copy, so an edit to one copy does not reach
        // the others.
        event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality)); event.setMaterialCost(1); return true;
    }

    /**
     * The iron, gold, diamond and netherite handlers differ from the chainmail one in their origin
     * string and excluded-armor check. They also test the slot with supports(...) instead of
     * slot() equality, which leaves the choice of accepted slots to the enchantment class.
     */
    private static boolean crossTailorIron(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof ArmorItem armor) || IronArmorEnchantment.isIronArmor(left) || !isEnchantedBook(right) || !right.m_41782_() || !"iron".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        // The filter, compatibility test and level rule here match crossTailorLeather. Only
        // IronArmorEnchantment instances that pass canCrossTailor() and supports the armor's
        // m_40402_() slot count as transfers.
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean ironTransfer = enchantment instanceof IronArmorEnchantment iron && iron.canCrossTailor() && iron.supports(armor.m_40402_()); boolean ordinary = !(enchantment instanceof IronArmorEnchantment) && enchantment.m_6081_(output); if (!ironTransfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= ironTransfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        // When no iron enchantment transferred, the method returns false without touching the
        // event, so the gold handler and later ones still see the original inputs.
        if (!tailored) return false; EnchantmentHelper.m_44865_(merged, output); if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); } output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_()))); int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get()); event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality)); event.setMaterialCost(1); return true;
    }

    /**
     * Accepts books whose EnchantaporeumBoundOrigin tag is "gold" and skips items that
     * GoldArmorEnchantment.isGoldArmor accepts; the rest mirrors crossTailorIron.
     */
    private static boolean crossTailorGold(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof ArmorItem armor) || GoldArmorEnchantment.isGoldArmor(left) || !isEnchantedBook(right) || !right.m_41782_() || !"gold".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        // As with iron, gold transfers use supports(...) on the armor's slot.
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean goldTransfer = enchantment instanceof GoldArmorEnchantment gold && gold.canCrossTailor() && gold.supports(armor.m_40402_()); boolean ordinary = !(enchantment instanceof GoldArmorEnchantment) && enchantment.m_6081_(output); if (!goldTransfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= goldTransfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        if (!tailored) return false; EnchantmentHelper.m_44865_(merged, output); if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); } output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_()))); int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get()); event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality)); event.setMaterialCost(1); return true;
    }

    /**
     * Same as crossTailorIron, with the origin string "diamond" and DiamondArmorEnchantment
     * serving as both the excluded-armor test and the transferring type.
     */
    private static boolean crossTailorDiamond(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof ArmorItem armor) || DiamondArmorEnchantment.isDiamondArmor(left) || !isEnchantedBook(right) || !right.m_41782_() || !"diamond".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean diamondTransfer = enchantment instanceof DiamondArmorEnchantment diamond && diamond.canCrossTailor() && diamond.supports(armor.m_40402_()); boolean ordinary = !(enchantment instanceof DiamondArmorEnchantment) && enchantment.m_6081_(output); if (!diamondTransfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= diamondTransfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        if (!tailored) return false; EnchantmentHelper.m_44865_(merged, output); if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); } output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_()))); int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get()); event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality)); event.setMaterialCost(1); return true;
    }

    /**
     * Same as crossTailorIron, with the origin string "netherite" and NetheriteArmorEnchantment in
     * both roles.
     */
    private static boolean crossTailorNetherite(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!(left.m_41720_() instanceof ArmorItem armor) || NetheriteArmorEnchantment.isNetheriteArmor(left) || !isEnchantedBook(right) || !right.m_41782_() || !"netherite".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean netheriteTransfer = enchantment instanceof NetheriteArmorEnchantment netherite && netherite.canCrossTailor() && netherite.supports(armor.m_40402_()); boolean ordinary = !(enchantment instanceof NetheriteArmorEnchantment) && enchantment.m_6081_(output); if (!netheriteTransfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= netheriteTransfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        if (!tailored) return false; EnchantmentHelper.m_44865_(merged, output); if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); } output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_()))); int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get()); event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality)); event.setMaterialCost(1); return true;
    }

    /**
     * Head-slot variant: the target only has to pass isHeadWearable rather than be an ArmorItem,
     * and a turtle enchantment transfers on canCrossTailor() alone with no slot test.
     * finishTailored handles the tail.
     */
    private static boolean crossTailorTurtle(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!isHeadWearable(left) || TurtleHelmetEnchantment.isTurtleHelmet(left) || !isEnchantedBook(right) || !right.m_41782_() || !"turtle".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean transfer = enchantment instanceof TurtleHelmetEnchantment turtle && turtle.canCrossTailor(); boolean ordinary = !(enchantment instanceof TurtleHelmetEnchantment) && enchantment.m_6081_(output); if (!transfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= transfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        if (!tailored) return false; finishTailored(event, left, right, output, merged, addedCost); return true;
    }

    /**
     * Same shape as crossTailorTurtle, keyed on the origin string "pumpkin" and
     * PumpkinEnchantment; items that PumpkinEnchantment.isPumpkin accepts are excluded as targets.
     */
    private static boolean crossTailorPumpkin(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (!isHeadWearable(left) || PumpkinEnchantment.isPumpkin(left) || !isEnchantedBook(right) || !right.m_41782_() || !"pumpkin".equals(right.m_41783_().m_128461_("EnchantaporeumBoundOrigin"))) return false;
        ItemStack output = left.m_41777_(); Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left)); Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right); boolean tailored = false; int addedCost = 8;
        for (var entry : offered.entrySet()) { Enchantment enchantment = entry.getKey(); boolean transfer = enchantment instanceof PumpkinEnchantment pumpkin && pumpkin.canCrossTailor(); boolean ordinary = !(enchantment instanceof PumpkinEnchantment) && enchantment.m_6081_(output); if (!transfer && !ordinary) continue; boolean compatible = true; for (Enchantment existing : merged.keySet()) if (existing != enchantment && !enchantment.m_44695_(existing) && (!isVanilla(enchantment) || !isVanilla(existing))) compatible = false; if (!compatible) continue;
            int oldLevel = merged.getOrDefault(enchantment, 0); int target = oldLevel == entry.getValue() ? oldLevel + 1 : Math.max(oldLevel, entry.getValue()); target = Math.min(target, enchantment.m_6586_()); if (target <= oldLevel) continue; merged.put(enchantment, target); tailored |= transfer; int rarity = switch (enchantment.m_44699_()) { case COMMON -> 1; case UNCOMMON -> 2; case RARE -> 4; case VERY_RARE -> 8; }; addedCost += Math.max(1, rarity / 2) * target; }
        if (!tailored) return false; finishTailored(event, left, right, output, merged, addedCost); return true;
    }

    /**
     * True for a stack matching Items.f_42047_ or for any ArmorItem whose m_40402_() slot is
     * EquipmentSlot.HEAD. The turtle and pumpkin handlers use it in place of an ArmorItem check.
     */
    private static boolean isHeadWearable(ItemStack stack) { return stack.m_150930_(Items.f_42047_) || stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.HEAD; }

    /**
     * Shared tail for the turtle and pumpkin handlers. It writes merged onto output, applies the
     * name rule, sets m_41742_ from the larger input value, and sets the event's output, its
     * recorded discounted cost and a material cost of 1. It always overwrites the event result, so
     * callers reach it only after confirming a transfer.
     */
    private static void finishTailored(AnvilUpdateEvent event, ItemStack left, ItemStack right, ItemStack output,
                                       Map<Enchantment, Integer> merged, int addedCost) {
        EnchantmentHelper.m_44865_(merged, output);
        if (event.getName() != null) { if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName())); }
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_())));
        int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get());
        event.setOutput(output);
        event.setCost(recordDiscount(event, Math.max(1, left.m_41610_() + right.m_41610_() + addedCost), frugality));
        event.setMaterialCost(1);
    }

    /**
     * Allows Blackwork to combine vanilla enchantments that the anvil normally rejects as conflicting.
     *
     * <p>Starting from the existing output, or a copy of the left item, vanilla enchantments from the book
     * are added when they conflict only with other vanilla enchantments. Conflicts with modded enchantments
     * still block the merge. The result costs four extra levels.</p>
     */
    private static boolean mergeVanillaContradictions(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        // Unlike the tailor handlers, any left item qualifies here; only an enchanted book on the
        // right is required.
        if (left.m_41619_() || !isEnchantedBook(right)) return false;
        // When another listener has already set an output, the merge builds on that result so its
        // changes are kept; otherwise it starts from a copy of the left stack.
        ItemStack output = event.getOutput().m_41619_() ? left.m_41777_() : event.getOutput().m_41777_();
        Map<Enchantment, Integer> leftEnchantments = EnchantmentHelper.m_44831_(left);
        Map<Enchantment, Integer> merged = new LinkedHashMap<>(EnchantmentHelper.m_44831_(output));
        Map<Enchantment, Integer> offered = EnchantmentHelper.m_44831_(right);
        boolean changed = false; boolean liftedConflict = false; int addedCost = 0;

        for (var entry : offered.entrySet()) {
            Enchantment enchantment = entry.getKey();
            if (!isVanilla(enchantment)) continue;
            // Target levels come from the left item's levels, not the output's, so the merge
            // overrides an output already raised by another listener only when the target exceeds
            // it. For example, left at 2 and book at 2 give 3, and an output already holding 3 is
            // skipped.
            int leftLevel = leftEnchantments.getOrDefault(enchantment, 0);
            int targetLevel = leftLevel == entry.getValue() ? leftLevel + 1 : Math.max(leftLevel, entry.getValue());
            targetLevel = Math.min(targetLevel, enchantment.m_6586_());
            // An enchantment must exceed its current level in merged, and it must either pass
            // m_6081_ for the output or land on an enchanted book.
            if (targetLevel <= merged.getOrDefault(enchantment, 0) || (!enchantment.m_6081_(output) && !isEnchantedBook(output))) continue;

            boolean compatible = true; boolean thisConflictWasLifted = false;
            for (Enchantment existing : merged.keySet()) {
                // For each pair that m_44695_ rejects, a vanilla partner counts as a lifted
                // conflict and a modded partner vetoes the enchantment.
                if (existing == enchantment || enchantment.m_44695_(existing)) continue;
                if (isVanilla(existing)) thisConflictWasLifted = true;
                else compatible = false; // Never let Blackwork merge this book behind unrelated modded exclusivity.
            }
            // The merge happens only when at least one enchantment clashed with a vanilla enchantment.
            // Book enchantments with no conflict are carried along, since the whole book is consumed.
            if (!compatible) continue;

            // liftedConflict accumulates across the loop, so a single lifted clash is enough to
            // keep every other entry that was added.
            merged.put(enchantment, targetLevel); changed = true; liftedConflict |= thisConflictWasLifted;
            int rarity = switch (enchantment.m_44699_()) {
                case COMMON -> 1;
                case UNCOMMON -> 2;
                case RARE -> 4;
                case VERY_RARE -> 8;
            };
            addedCost += Math.max(1, rarity / 2) * targetLevel;
        }
        // When no vanilla conflict was lifted, returning false leaves the event untouched.
        // Ordinary book merges then fall through to the output check and the Unbounded path in
        // update.
        if (!changed || !liftedConflict) return false;

        EnchantmentHelper.m_44865_(merged, output);
        if (event.getName() != null) {
            if (event.getName().isBlank()) output.m_41787_(); else output.m_41714_(Component.m_237113_(event.getName()));
        }
        output.m_41742_(AnvilMenu.m_39025_(Math.max(left.m_41610_(), right.m_41610_())));
        // Four levels are charged on top of both inputs' m_41610_ values and the weighted cost.
        // One VERY_RARE enchantment at level 1 with inputs of 0 gives 0 + 0 + 4 + 4 = 8 before the
        // discount.
        int cost = left.m_41610_() + right.m_41610_() + addedCost + 4;
        int frugality = WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.FRUGALITY.get());
        event.setOutput(output); event.setCost(recordDiscount(event, Math.max(1, cost), frugality)); event.setMaterialCost(1);
        return true;
    }

    /**
     * Returns true only when m_135827_() of the enchantment's registry key equals "minecraft". An
     * enchantment with no registry key counts as non-vanilla, so it blocks merges in the conflict
     * checks.
     */
    private static boolean isVanilla(Enchantment enchantment) {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        return id != null && "minecraft".equals(id.m_135827_());
    }

    /**
     * The match is by item class, so any subclass of EnchantedBookItem counts as well.
     */
    private static boolean isEnchantedBook(ItemStack stack) {
        return stack.m_41720_() instanceof EnchantedBookItem;
    }

    /**
     * A returning player has no recorded cost, so the first tick with a result in slot 2 treats
     * the menu's cost as fresh and discounts it.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { MENUS.remove(event.getEntity().m_20148_()); }

    /**
     * MENUS is static, so clearing it on server stop keeps entries from one server run out of the
     * next run in the same process.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { MENUS.clear(); }

    @SubscribeEvent
    public static void repaired(AnvilRepairEvent event) {
        // Reinforced multiplies the break chance by 1 − 0.22 × level, so level 1 keeps 78% of it,
        // level 2 keeps 56% and level 4 keeps 12%. A level of 0 or less leaves the chance
        // unchanged.
        int reinforced = WorkstationPlacementEvents.level(event.getEntity(), ModEnchantments.REINFORCED.get());
        if (reinforced > 0) event.setBreakChance(event.getBreakChance() * (1F - reinforced * 0.22F));
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, only for a ServerPlayer, and only while player.f_36096_ is
        // an AnvilMenu.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.f_36096_ instanceof AnvilMenu menu)) return;
        int frugality = WorkstationPlacementEvents.level(player, ModEnchantments.FRUGALITY.get());
        // There is nothing to discount without Frugality, or while slot 2's stack reports
        // m_41619_().
        if (frugality <= 0 || menu.m_38853_(2).m_7993_().m_41619_()) return;
        // Combines the three slot stacks into one key so that a change to either input re-measures
        // the cost. stackHash uses the item's identity hash, the count and the tag hash. Two
        // different inputs can still share a key, and then a new cost equal to the stored
        // discounted cost is not discounted.
        int inputHash = stackHash(menu.m_38853_(0).m_7993_()) * 31 + stackHash(menu.m_38853_(1).m_7993_());
        // An entry written by recordDiscount during the update event matches here when the slot
        // stacks hash like the event's left and right stacks. stackHash depends on the item, count
        // and tag rather than on the stack object, which is how a cost already discounted in
        // update is recognised.
        MenuState previous = MENUS.get(player.m_20148_());
        // The discount is applied only once per menu, input pair and measured cost. Without this
        // guard, every tick would shrink the already reduced cost again until it reached 1.
        if (previous != null && previous.containerId == menu.f_38840_ && previous.inputHash == inputHash
                && menu.m_39028_() == discounted(previous.originalCost, frugality)) return;
        // Any cost that did not match is treated as fresh and undiscounted: it is stored as
        // originalCost and replaced through Forge's setMaximumCost with its discounted form. For
        // example, a cost of 20 at Frugality 1 becomes 16, and the entry stores 20.
        int original = menu.m_39028_(); menu.setMaximumCost(discounted(original, frugality));
        menu.m_38946_(); // Push the reduced cost to the client.
        MENUS.put(player.m_20148_(), new MenuState(menu.f_38840_, inputHash, original)); // Storing the menu that was just measured prevents the next tick from discounting its already discounted cost.
    }

    /**
     * Maps the Frugality level to a multiplier: 0 keeps the cost, 1 gives 0.8, 2 gives 0.65, and
     * any other level, including 3 and above, gives 0.5. The float product goes through
     * Mth.m_14167_ and is floored at 1. A cost of 20 yields products of 20, 16 and 10 at levels 0,
     * 1 and 3.
     */
    private static int discounted(int cost, int level) {
        float multiplier = switch (level) { case 0 -> 1F; case 1 -> 0.8F; case 2 -> 0.65F; default -> 0.5F; };
        return Math.max(1, Mth.m_14167_(cost * multiplier));
    }

    /**
     * Discounts a cost set by the update handler and records it, so the tick handler leaves it as it is.
     */
    private static int recordDiscount(AnvilUpdateEvent event, int cost, int frugality) {
        // Only a server player with an open AnvilMenu gets an entry; otherwise the discounted cost
        // is still returned but nothing is stored. The stored hash uses the same formula that
        // playerTick builds from slots 0 and 1.
        if (event.getPlayer() instanceof ServerPlayer player && player.f_36096_ instanceof AnvilMenu menu) {
            MENUS.put(player.m_20148_(), new MenuState(menu.f_38840_,
                    stackHash(event.getLeft()) * 31 + stackHash(event.getRight()), cost));
        }
        // The discount also runs at Frugality 0, where the multiplier is 1 and only the floor of 1
        // can change the value.
        return discounted(cost, frugality);
    }

    /**
     * Different stack objects with the same item, count and tag give equal values, which lets
     * playerTick match the entry recordDiscount wrote. The sum wraps silently on int overflow.
     */
    private static int stackHash(ItemStack stack) { return 31 * System.identityHashCode(stack.m_41720_()) + 17 * stack.m_41613_() + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode()); }
}
