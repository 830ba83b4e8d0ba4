/*
 * Restyles item and enchanted book tooltips on the client, running at the lowest priority so it
 * sees lines that other handlers have already added. It reads the stack's enchantments and sorts
 * this mod's ids into treasure, secret and curse sets. For non-book items it raises shown armor
 * ranks and appends armor state and stat lines. For books, or items carrying BLACKWORK, it adds or
 * strips description lines. A final pass recolors every title and description line by its
 * translation key. The id sets built at the start feed every later pass, and the key parsing
 * expects keys shaped "enchantment.enchantaporeum.<id>" and "<title key>.description[.<n>]".
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;
import com.norlalia.enchantaporeum.event.DiamondArmorEvents;
import com.norlalia.enchantaporeum.event.GoldArmorEvents;
import com.norlalia.enchantaporeum.event.IronArmorEvents;
import com.norlalia.enchantaporeum.event.LeatherUtilityEvents;
import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;
import com.norlalia.enchantaporeum.event.PumpkinArmorEvents;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UnifiedEnchantmentTooltipStyling {
    /**
     * Shared colors for curse and treasure titles, also used by style for curse and treasure
     * description lines that have no secret color.
     */
    private static final TextColor TREASURE_GOLD = TextColor.m_131266_(0xE7C66A);
    private static final TextColor CURSE_RED = TextColor.m_131266_(0xFF5555);
    private static final Set<String> HIDDEN_CURSE_DESCRIPTIONS = Set.of(
            "curse_of_conduction",
            "curse_of_harming",
            "curse_of_the_monster",
            "curse_of_frameloss",
            "curse_of_the_end"
    );

    /**
     * Curses whose descriptions stay visible; descriptions of the mod's other curses are removed.
     */
    private static final Set<String> DESCRIBED_CURSES = Set.of(
            "iron_maiden",
            "wrath_shield",
            "blood_sacrifice"
    );

    private UnifiedEnchantmentTooltipStyling() {
    }

    /**
     * LOWEST priority makes this run after default-priority handlers, so its duplicate checks see
     * their lines and its final pass restyles them. The steps run in a fixed order: rank
     * replacement keeps the old line's style, and titles are recolored afterwards.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finishDescriptions(ItemTooltipEvent event) {
        // Enchanted books are read from the book's own enchantment list, and any other stack
        // through the stack helper. Everything below works on this one map.
        boolean enchantedBook = event.getItemStack().m_41720_() instanceof EnchantedBookItem;
        Map<Enchantment, Integer> enchantments = enchantedBook
                ? EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(event.getItemStack()))
                : EnchantmentHelper.m_44831_(event.getItemStack());
        List<Component> tooltip = event.getToolTip();
        Set<String> treasureEnchantments = new HashSet<>();
        Set<String> secretEnchantments = new HashSet<>();
        Set<String> curseEnchantments = new HashSet<>();
        // Only ids in the "enchantaporeum" namespace are collected, and an enchantment with no
        // registry id is skipped. The id path is stored because it equals the suffix of the title
        // key that the final pass compares against.
        for (Enchantment enchantment : enchantments.keySet()) {
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
            if (id != null && "enchantaporeum".equals(id.m_135827_())) {
                if (enchantment.m_6591_()) {
                    treasureEnchantments.add(id.m_135815_());
                }
                if (ModEnchantments.isSecretCombination(enchantment)) {
                    secretEnchantments.add(id.m_135815_());
                }
                if (enchantment.m_6589_()) {
                    curseEnchantments.add(id.m_135815_());
                }
            }
        }

        // Ranks are shown for books too, but the worn-armor state and stat lines are only added
        // for non-book stacks.
        showActiveArmorRanks(event, enchantments, tooltip);
        if (!enchantedBook) {
            showSecretArmorState(event, enchantments, tooltip);
            showActiveArmorStats(event, tooltip);
        }
        styleSecretEnchantmentTitles(tooltip, secretEnchantments);
        // The MEAN title is given its color and the m_131136_ flag here, before the early return
        // below, so items without BLACKWORK still get this styling.
        if (enchantments.containsKey(ModEnchantments.MEAN.get())) {
            String meanKey = ModEnchantments.MEAN.get().m_44704_();
            for (int i = 0; i < tooltip.size(); i++) {
                Component line = tooltip.get(i);
                if (meanKey.equals(translationKey(line))) {
                    tooltip.set(i, line.m_6881_().m_6270_(
                            line.m_7383_().m_131148_(TextColor.m_131266_(0xFF5555))
                                    .m_131136_(true)));
                }
            }
        }
        // A non-book item without BLACKWORK stops here, so it gets no description lines and no
        // final restyling pass.
        if (!enchantedBook && !enchantments.containsKey(ModEnchantments.BLACKWORK.get())) {
            return;
        }
        // These flags are set inside the loop so that each hint line is appended at most once,
        // after the loop ends.
        boolean arcaneProgressionHint = false;
        boolean forbiddenIndex = false;
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            Enchantment enchantment = entry.getKey();
            // On non-book items only the BLACKWORK entry is described. On books every entry is.
            if (!enchantedBook && enchantment != ModEnchantments.BLACKWORK.get()) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
            if (id != null && "enchantaporeum".equals(id.m_135827_())) {
                // For this mod's curses not in DESCRIBED_CURSES, the exact description line and
                // every numbered variant ("<key>.description.2" and so on) are removed. The
                // continue then skips adding any replacement.
                if (enchantment.m_6589_() && !DESCRIBED_CURSES.contains(id.m_135815_())) {
                    String curseDescription = enchantment.m_44704_() + ".description";
                    tooltip.removeIf(tooltipLine -> {
                        String lineKey = translationKey(tooltipLine);
                        return lineKey.equals(curseDescription) || lineKey.startsWith(curseDescription + ".");
                    });
                    continue;
                }
                if (enchantment == ModEnchantments.FORBIDDEN_INDEX.get()) {
                    forbiddenIndex = true;
                }
                // The hint needs a level-1 book of a workstation enchantment whose m_6586_ value
                // is above 1 and whose family is in usesArcaneProgression.
                if (enchantedBook && entry.getValue() == 1
                        && enchantment instanceof WorkstationEnchantment workstation
                        && enchantment.m_6586_() > 1 && usesArcaneProgression(workstation.family())) {
                    arcaneProgressionHint = true;
                }
                String descriptionKey = enchantment.m_44704_() + ".description";
                if (enchantment == ModEnchantments.BLACKWORK.get()) {
                    // The BLACKWORK level is clamped to 1..4 to choose a ranked key. Level 6 gives
                    // "<key>.description.4" and level 0 gives "<key>.description.1".
                    descriptionKey = descriptionKey + "." + Math.max(1, Math.min(4, entry.getValue()));
                }
                // The generic and all ranked stick lines are removed first, and that includes the
                // ranked key chosen next. So the noneMatch check below always passes for STICK and
                // exactly one ranked line is appended. Level 20 clamps to ".description.16".
                if (enchantment == ModEnchantments.STICK.get()) {
                    String genericStickDescription = enchantment.m_44704_() + ".description";
                    tooltip.removeIf(tooltipLine -> {
                        String lineKey = translationKey(tooltipLine);
                        return lineKey.equals(genericStickDescription) || lineKey.startsWith(genericStickDescription + ".");
                    });
                    descriptionKey = descriptionKey + "." + Math.max(1, Math.min(16, entry.getValue()));
                }
                String finalDescriptionKey = descriptionKey;
                // An exact-key line already present, for example from another handler, is not
                // duplicated. When the key has no translation, the generic undocumented line is
                // added instead.
                if (tooltip.stream().noneMatch(tooltipLine -> translationKey(tooltipLine).equals(finalDescriptionKey))) {
                    Component description = I18n.m_118936_(finalDescriptionKey)
                            ? Component.m_237115_(finalDescriptionKey)
                            : Component.m_237115_("tooltip.enchantaporeum.undocumented_enchantment");
                    if (enchantment == ModEnchantments.STICK.get()) {
                        tooltip.add(stickRankDescription(description, entry.getValue()));
                    } else {
                        // id is non-null here because of the namespace check above.
                        tooltip.add(style(description, id.m_135815_(), enchantment.m_6591_(), enchantment.m_6589_()));
                    }
                }
            }
        }
        if (arcaneProgressionHint && tooltip.stream().noneMatch(tooltipLine ->
                "tooltip.enchantaporeum.arcane_workstation_progression".equals(translationKey(tooltipLine)))) {
            tooltip.add(Component.m_237115_("tooltip.enchantaporeum.arcane_workstation_progression")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        }
        if (forbiddenIndex && tooltip.stream().noneMatch(tooltipLine ->
                "tooltip.enchantaporeum.forbidden_index_analysis".equals(translationKey(tooltipLine)))) {
            tooltip.add(Component.m_237115_("tooltip.enchantaporeum.forbidden_index_analysis").m_6270_(
                    Style.f_131099_.m_131148_(TextColor.m_131266_(0x58D6D0))
                            .m_131155_(true)));
        }

        // Final pass over every line, including those just added. The FORBIDDEN_INDEX title is
        // handled first. Other title keys (prefix and no ".description") are matched in order:
        // mean, secret, curse, treasure. A title that matches none falls through and is skipped
        // below, because it contains no ".description".
        for (int i = 0; i < tooltip.size(); i++) {
            Component line = tooltip.get(i);
            String key = translationKey(line);
            if (key.equals(ModEnchantments.FORBIDDEN_INDEX.get().m_44704_())) {
                tooltip.set(i, line.m_6881_().m_6270_(
                        line.m_7383_().m_131148_(TextColor.m_131266_(0xA97BFF))
                                .m_131136_(true)));
                continue;
            }
            String titlePrefix = "enchantment.enchantaporeum.";
            if (key.startsWith(titlePrefix) && !key.contains(".description")) {
                String titleId = key.substring(titlePrefix.length());
                if ("mean".equals(titleId)) {
                    tooltip.set(i, line.m_6881_().m_6270_(
                            line.m_7383_().m_131148_(TextColor.m_131266_(0xFF5555))
                                    .m_131136_(true)));
                    continue;
                }
                if (secretEnchantments.contains(titleId)) {
                    tooltip.set(i, secretTitleStyle(line, titleId));
                    continue;
                }
                if (curseEnchantments.contains(titleId)) {
                    tooltip.set(i, line.m_6881_().m_6270_(line.m_7383_().m_131148_(CURSE_RED)));
                    continue;
                }
                if (treasureEnchantments.contains(titleId)) {
                    tooltip.set(i, line.m_6881_().m_6270_(line.m_7383_().m_131148_(TREASURE_GOLD)));
                    continue;
                }
            }
            // The id is the text between the prefix and ".description". For example,
            // "enchantment.enchantaporeum.blackwork.description.3" gives "blackwork". When the
            // prefix is missing, indexOf from -1 searches from the start, and the combined check
            // skips the line.
            String prefix = "enchantment.enchantaporeum.";
            int marker = key.indexOf(prefix);
            int description = key.indexOf(".description", marker);
            if (marker < 0 || description < 0) {
                continue;
            }
            String id = key.substring(marker + prefix.length(), description);
            if ("stick".equals(id)) {
                // A numbered stick line keeps its rank style. The generic stick key gives rank 0
                // and falls through to style.
                int rank = stickDescriptionRank(key);
                if (rank > 0) {
                    tooltip.set(i, stickRankDescription(line, rank));
                    continue;
                }
            }
            // Any other description is restyled with style, so lines appended earlier in this
            // method are styled a second time, from their current style.
            tooltip.set(i, style(line, id, treasureEnchantments.contains(id), curseEnchantments.contains(id)));
        }
    }

    /**
     * Replaces a title with a higher level when the player's current gear raises it. Each family
     * helper computes the shown level from the player; the matched vanilla enchantment is raised
     * by one while manAtArmsActive holds. A tooltip built without a player, or an empty map, is
     * left as is.
     */
    private static void showActiveArmorRanks(ItemTooltipEvent event, Map<Enchantment, Integer> enchantments,
                                             List<Component> tooltip) {
        if (event.getEntity() == null || enchantments.isEmpty()) {
            return;
        }
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            Enchantment enchantment = entry.getKey();
            int shown = entry.getValue();
            if (IronArmorEnchantments.isIronFamily(enchantment)) {
                shown = IronArmorEvents.armorLevel(event.getEntity(), enchantment);
            } else if (enchantment == Enchantments.f_44986_
                    && IronArmorEvents.manAtArmsActive(event.getEntity())) {
                shown++;
            } else if (GoldArmorEnchantments.isGoldFamily(enchantment)) {
                shown = GoldArmorEvents.armorLevel(event.getEntity(), enchantment);
            } else if (DiamondArmorEnchantments.isDiamondFamily(enchantment)) {
                shown = DiamondArmorEvents.armorLevel(event.getEntity(), enchantment);
            } else if (LeatherArmorEnchantments.isLeatherFamily(enchantment)) {
                shown = LeatherUtilityEvents.armorLevel(event.getEntity(), enchantment);
            } else if (ChainmailArmorEnchantments.isChainmailFamily(enchantment)) {
                shown = ChainmailCombatEvents.armorLevel(event.getEntity(), enchantment);
            } else if (NetheriteArmorEnchantments.isNetheriteFamily(enchantment)) {
                shown = NetheriteArmorEvents.armorLevel(event.getEntity(), enchantment);
            } else if (PumpkinEnchantments.isPumpkinFamily(enchantment)) {
                shown = PumpkinArmorEvents.headLevel(event.getEntity(), enchantment);
            }
            // Only increases are shown: with a stored level of 2, the title changes only if the
            // helper returns 3 or more. Lower values leave the stored level visible.
            if (shown <= entry.getValue()) {
                continue;
            }
            String key = enchantment.m_44704_();
            for (int i = 0; i < tooltip.size(); i++) {
                Component line = tooltip.get(i);
                if (!key.equals(translationKey(line))) {
                    continue;
                }
                // The new title text for the shown level is copied and given the old line's style,
                // so later passes see an unchanged key layout.
                Component replacement = enchantment.m_44700_(shown).m_6881_()
                        .m_6270_(line.m_7383_());
                tooltip.set(i, replacement);
                // Only the first line whose key matches is replaced.
                break;
            }
        }
    }

    /**
     * The stack counts as equipped only if it is the very same object as one of the player's
     * m_6168_ stacks, since the test is ==, not equals. DREADNOUGHT brings both the BATTLEWORN and
     * the JUGGERNAUT lines.
     */
    private static void showActiveArmorStats(ItemTooltipEvent event, List<Component> tooltip) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        boolean equipped = false;
        for (ItemStack armor : player.m_6168_()) {
            if (armor == event.getItemStack()) {
                equipped = true;
                break;
            }
        }
        if (equipped) {
            boolean dread = event.getItemStack().getEnchantmentLevel(
                    NetheriteArmorEnchantments.DREADNOUGHT) > 0;
            if (dread || event.getItemStack().getEnchantmentLevel(
                    NetheriteArmorEnchantments.BATTLEWORN) > 0) {
                double toughness = NetheriteArmorEvents.activeBattlewornToughness(player);
                // The toughness line is omitted at zero or below. The momentum line below has no
                // such check.
                if (toughness > 0) {
                    tooltip.add(Component.m_237110_("tooltip.enchantaporeum.battleworn.active",
                            ItemStack.f_41584_.format(toughness)).m_130940_(ChatFormatting.BLUE));
                }
            }
            if (dread || event.getItemStack().getEnchantmentLevel(
                    NetheriteArmorEnchantments.JUGGERNAUT) > 0) {
                tooltip.add(Component.m_237110_("tooltip.enchantaporeum.juggernaut.momentum",
                        NetheriteArmorEvents.activeJuggernautMomentum(player))
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        // The gold lines do not depend on the equipped check above, only on the stack being gold
        // armor. Each active effect adds fixed untranslated text.
        if (!GoldArmorEnchantment.isGoldArmor(event.getItemStack())) {
            return;
        }
        if (GoldArmorEvents.netherTemperActive(player)) {
            tooltip.add(Component.m_237113_("Nether Temper: +2 Armor per Gold piece")
                    .m_130940_(ChatFormatting.BLUE));
            tooltip.add(Component.m_237113_("Nether Temper: +2 Toughness per Gold piece")
                    .m_130940_(ChatFormatting.BLUE));
            tooltip.add(Component.m_237113_("Nether Temper: Durability wear halved")
                    .m_130940_(ChatFormatting.DARK_GREEN));
        }
        if (GoldArmorEvents.avariceActive(player)) {
            tooltip.add(Component.m_237113_("Avarice: Wealth preserves this armor")
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (GoldArmorEvents.hazardPayActive(player)) {
            tooltip.add(Component.m_237113_("Hazard Pay: Danger bonus active")
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (GoldArmorEvents.fortressbornActive(player)) {
            tooltip.add(Component.m_237113_("Fortressborn: Fortress favor active")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
        if (GoldArmorEvents.bastionbornActive(player)) {
            tooltip.add(Component.m_237113_("Bastionborn: Bastion favor active")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Adds a single awakened or dormant line. When the stack holds several secret armor
     * enchantments, the first one in this chain decides, so the chain's order matters.
     */
    private static void showSecretArmorState(ItemTooltipEvent event, Map<Enchantment, Integer> enchantments,
                                             List<Component> tooltip) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        boolean secret = true;
        boolean active;
        if (enchantments.containsKey(LeatherArmorEnchantments.LONG_HAUL)) {
            active = LeatherUtilityEvents.longHaulActive(player);
        } else if (enchantments.containsKey(ChainmailArmorEnchantments.GREYCLOAK)) {
            active = ChainmailCombatEvents.greycloakActive(player);
        } else if (enchantments.containsKey(IronArmorEnchantments.MAN_AT_ARMS)) {
            active = IronArmorEvents.manAtArmsActive(player);
        } else if (enchantments.containsKey(GoldArmorEnchantments.AVARICE)) {
            active = GoldArmorEvents.avariceActive(player);
        } else if (enchantments.containsKey(DiamondArmorEnchantments.FLAWLESS)) {
            active = DiamondArmorEvents.flawlessActive(player);
        } else if (enchantments.containsKey(NetheriteArmorEnchantments.DREADNOUGHT)) {
            active = NetheriteArmorEvents.dreadnoughtActive(player);
        } else if (enchantments.containsKey(PumpkinEnchantments.HOLLOW_KING)) {
            active = PumpkinArmorEvents.hollowKingActive(player);
        } else {
            secret = false;
            active = false;
        }
        if (!secret) {
            return;
        }
        tooltip.add(Component.m_237115_(active
                        ? "tooltip.enchantaporeum.secret_armor.awakened"
                        : "tooltip.enchantaporeum.secret_armor.dormant")
                .m_130944_(active ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY,
                        ChatFormatting.ITALIC));
    }

    /**
     * Returns the key of translatable contents, and an empty string otherwise. The empty string
     * equals none of the keys compared against and fails every prefix check here.
     */
    private static String translationKey(Component component) {
        return component.m_214077_() instanceof TranslatableContents contents
                ? contents.m_237508_() : "";
    }

    /**
     * Replaces the whole style with the rank style from StickEnchantment. It clears the m_131136_
     * flag and sets m_131155_ from rank 8 upward.
     */
    private static MutableComponent stickRankDescription(Component component, int rank) {
        return component.m_6881_().m_6270_(StickEnchantment.stickRankStyle(rank)
                .m_131136_(false)
                .m_131155_(rank >= 8));
    }

    /**
     * Reads the number after the last ".description.". For example, "…stick.description.7" gives
     * 7. A key without that marker, such as the generic "…stick.description", or with a
     * non-numeric tail, gives 0.
     */
    private static int stickDescriptionRank(String key) {
        String marker = ".description.";
        int index = key.lastIndexOf(marker);
        if (index < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(key.substring(index + marker.length()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Colors only secret title lines, before the MEAN and BLACKWORK steps. The final pass repeats
     * this for items that reach it.
     */
    private static void styleSecretEnchantmentTitles(List<Component> tooltip, Set<String> secretEnchantments) {
        if (secretEnchantments.isEmpty()) {
            return;
        }
        String titlePrefix = "enchantment.enchantaporeum.";
        for (int i = 0; i < tooltip.size(); i++) {
            Component line = tooltip.get(i);
            String key = translationKey(line);
            if (!key.startsWith(titlePrefix) || key.contains(".description")) {
                continue;
            }
            String id = key.substring(titlePrefix.length());
            if (secretEnchantments.contains(id)) {
                tooltip.set(i, secretTitleStyle(line, id));
            }
        }
    }

    /**
     * Ids without a secret color come back as an unstyled copy. Otherwise the line's style keeps
     * its other settings and gains the color and the m_131136_ flag.
     */
    private static MutableComponent secretTitleStyle(Component component, String id) {
        TextColor color = secretColor(id);
        if (color == null) {
            return component.m_6881_();
        }
        return component.m_6881_().m_6270_(component.m_7383_()
                .m_131148_(color)
                .m_131136_(true));
    }

    /**
     * Returns null for ids with no entry. Callers treat null as "not a secret enchantment" and
     * fall through to their other styles.
     */
    private static TextColor secretColor(String id) {
        return switch (id) {
            case "worldsplitter" -> TextColor.m_131266_(0x8B5CF6);
            case "earthwright" -> TextColor.m_131266_(0x5FAF68);
            case "demeter" -> TextColor.m_131266_(0x7CCB5A);
            case "leviathan" -> TextColor.m_131266_(0x25D6C8);
            case "iron_serpent" -> TextColor.m_131266_(0xE4863A);
            case "redline" -> TextColor.m_131266_(0xFF3D91);
            case "critical_mass" -> TextColor.m_131266_(0xFF5A36);
            case "scarlet_iai" -> TextColor.m_131266_(0xAA0000);
            case "mooseborn" -> TextColor.m_131266_(0x4FAE68);
            case "behemoth" -> TextColor.m_131266_(0x6EB56B);
            case "gjallar" -> TextColor.m_131266_(0x84D7FF);
            case "the_one_that_got_away" -> TextColor.m_131266_(0x3AAFCF);
            case "long_haul" -> TextColor.m_131266_(0xC89A5B);
            case "greycloak" -> TextColor.m_131266_(0xA7B0B8);
            case "man_at_arms" -> TextColor.m_131266_(0xC7CDD2);
            case "avarice" -> TextColor.m_131266_(0xFFD35A);
            case "flawless" -> TextColor.m_131266_(0x70E8FF);
            case "dreadnought" -> TextColor.m_131266_(0x8B6BB5);
            case "hollow_king" -> TextColor.m_131266_(0xE58A2F);
            case "first_flame" -> TextColor.m_131266_(0xFF8A3D);
            case "railgun", "codaclysm" -> TextColor.m_131266_(0x00AAAA);
            default -> null;
        };
    }

    /**
     * Precedence: secret color, then mean, then forbidden_index, then curse, then treasure, and
     * gray for everything else. Secret lines get the italic flag, except railgun, codaclysm and
     * scarlet_iai. Curse and treasure lines keep the line's existing style and change only the
     * listed settings.
     */
    private static MutableComponent style(Component component, String id, boolean treasure, boolean curse) {
        MutableComponent copy = component.m_6881_();
        TextColor secret = secretColor(id);
        if (secret != null) {
            boolean italic = !"railgun".equals(id) && !"codaclysm".equals(id) && !"scarlet_iai".equals(id);
            return copy.m_6270_(copy.m_7383_().m_131148_(secret).m_131155_(italic));
        }
        if ("mean".equals(id)) {
            return copy.m_6270_(copy.m_7383_().m_131148_(TextColor.m_131266_(0xFF5555))
                    .m_131155_(true));
        }
        if ("forbidden_index".equals(id)) {
            return copy.m_6270_(copy.m_7383_().m_131148_(TextColor.m_131266_(0x58D6D0))
                    .m_131155_(true));
        }
        if (curse) {
            return copy.m_6270_(copy.m_7383_().m_131148_(CURSE_RED).m_131155_(true));
        }
        if (treasure) {
            return copy.m_6270_(copy.m_7383_().m_131148_(TREASURE_GOLD));
        }
        return copy.m_130940_(ChatFormatting.GRAY);
    }

    /**
     * Exactly five workstation families qualify for the progression hint on level-1 books.
     */
    private static boolean usesArcaneProgression(WorkstationEnchantment.Family family) {
        return family == WorkstationEnchantment.Family.CAMPFIRE
                || family == WorkstationEnchantment.Family.HOPPER
                || family == WorkstationEnchantment.Family.JUKEBOX
                || family == WorkstationEnchantment.Family.COMPOSTER
                || family == WorkstationEnchantment.Family.LECTERN;
    }

}
