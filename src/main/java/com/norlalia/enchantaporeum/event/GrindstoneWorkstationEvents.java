/*
 * Adds grindstone modes driven by enchantment levels stored for the grindstone block a player is
 * using. Purification strips curses at a durability cost, scribing moves non-curse enchantments
 * onto a book, honing marks an item with a timed bonus, and reclamation raises experience. place
 * builds the shown output and take settles the slots and experience, so both repeat the same
 * purify, scribe and hone tests in the same order. take alone adds reclamation experience. Honing
 * writes an expiry and a level onto the stack, which hurt and breakSpeed read back through
 * activeHone.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.NetheriteArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.PumpkinEnchantment;
import com.norlalia.enchantaporeum.enchantment.TurtleHelmetEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrindstoneWorkstationEvents {

    /**
     * Tag keys on a honed stack, written by place and read only by activeHone.
     */
    private static final String HONED_UNTIL = "EnchantaporeumHonedUntil";
    private static final String HONED_LEVEL = "EnchantaporeumHonedLevel";

    private GrindstoneWorkstationEvents() {
    }

    @SubscribeEvent
    public static void place(GrindstoneEvent.OnPlaceItem event) {
        // Levels come from the grindstone session of the player whose open grindstone holds these
        // inputs; null means there is none and the vanilla behaviour stays.
        Levels levels = levels(event);
        if (levels == null || event.getTopItem().m_41619_()) {
            return;
        }

        ItemStack top = event.getTopItem();
        // Purification is tested first and wins over the other modes; it needs the bottom stack to
        // pass m_41619_ and the top item to pass canPurify.
        if (levels.purification > 0 && event.getBottomItem().m_41619_() && canPurify(top)) {
            event.setOutput(purified(top, levels.purification));
            event.setXp(0);
            return;
        }

        // Scribing needs a bottom stack of Items.f_42517_ whose m_41613_ is exactly 1, and at
        // least one non-curse enchantment on top.
        if (levels.scribing > 0
                && event.getBottomItem().m_150930_(Items.f_42517_)
                && event.getBottomItem().m_41613_() == 1
                && hasRemovableEnchantments(top)) {
            // The item keeps only its curses; the rest goes onto the book when taken
            ItemStack cleaned = top.m_41777_();
            Map<Enchantment, Integer> retained = new LinkedHashMap<>();
            EnchantmentHelper.m_44831_(top).forEach((enchantment, level) -> {
                if (enchantment.m_6589_()) {
                    retained.put(enchantment, level);
                }
            });
            EnchantmentHelper.m_44865_(retained, cleaned);
            cleaned.m_41742_(0);
            event.setOutput(cleaned);
            event.setXp(0);
        } else if (levels.honed > 0 && event.getBottomItem().m_41619_()
                && !EnchantmentHelper.m_44831_(top).isEmpty()) {
            ItemStack honed = top.m_41777_();
            CompoundTag tag = honed.m_41784_();
            // Expiry is 3600 after the game time captured in levels: at time 10000 it stores
            // 13600, and activeHone keeps the bonus through 13600.
            tag.m_128356_(HONED_UNTIL, levels.gameTime + 3600L);
            tag.m_128405_(HONED_LEVEL, levels.honed);
            event.setOutput(honed);
            event.setXp(0);
        }
    }

    /**
     * Mirrors place to settle what taking the output does to the input slots and the experience;
     * it must keep the same tests and order as place, or the slots would not match the output just
     * taken.
     */
    @SubscribeEvent
    public static void take(GrindstoneEvent.OnTakeItem event) {
        Levels levels = levels(event);
        if (levels == null) {
            return;
        }

        ItemStack top = event.getTopItem();
        // Same purify test as place; both inputs become ItemStack.f_41583_ and no experience is
        // given.
        if (levels.purification > 0 && event.getBottomItem().m_41619_() && canPurify(top)) {
            event.setNewTopItem(ItemStack.f_41583_);
            event.setNewBottomItem(ItemStack.f_41583_);
            event.setXp(0);
            return;
        }

        if (levels.scribing > 0
                && event.getBottomItem().m_150930_(Items.f_42517_)
                && event.getBottomItem().m_41613_() == 1
                && hasRemovableEnchantments(top)) {
            // The book receives only the non-curse enchantments, one EnchantmentInstance each,
            // while the curse-only copy built in place is what leaves the output slot.
            ItemStack book = new ItemStack(Items.f_42690_);
            EnchantmentHelper.m_44831_(top).forEach((enchantment, level) -> {
                if (!enchantment.m_6589_()) {
                    EnchantedBookItem.m_41153_(book, new EnchantmentInstance(enchantment, level));
                }
            });
            // leatherOrigin needs leather armour plus at least one LeatherArmorEnchantment
            // reporting canCrossTailor, and it is stored as a flag apart from the bound-origin
            // label.
            boolean leatherOrigin = LeatherArmorEnchantment.isLeatherArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream()
                    .anyMatch(enchantment -> enchantment instanceof LeatherArmorEnchantment leather
                            && leather.canCrossTailor());
            if (leatherOrigin) {
                book.m_41784_().m_128379_("EnchantaporeumLeatherOrigin", true);
            }
            boolean chainmailOrigin = ChainmailArmorEnchantment.isChainmailArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream()
                    .anyMatch(ChainmailArmorEnchantments::isChainmailFamily);
            boolean ironOrigin = IronArmorEnchantment.isIronArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream().anyMatch(IronArmorEnchantments::isIronFamily);
            boolean goldOrigin = GoldArmorEnchantment.isGoldArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream().anyMatch(GoldArmorEnchantments::isGoldFamily);
            boolean diamondOrigin = DiamondArmorEnchantment.isDiamondArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream().anyMatch(DiamondArmorEnchantments::isDiamondFamily);
            boolean netheriteOrigin = NetheriteArmorEnchantment.isNetheriteArmor(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream().anyMatch(NetheriteArmorEnchantments::isNetheriteFamily);
            boolean turtleOrigin = TurtleHelmetEnchantment.isTurtleHelmet(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream()
                    .anyMatch(enchantment -> enchantment instanceof TurtleHelmetEnchantment turtle
                            && turtle.canCrossTailor());
            boolean pumpkinOrigin = PumpkinEnchantment.isPumpkin(top)
                    && EnchantmentHelper.m_44831_(top).keySet().stream()
                    .anyMatch(enchantment -> enchantment instanceof PumpkinEnchantment pumpkin
                            && pumpkin.canCrossTailor());
            // The first family test that holds picks the label in this fixed order; when none
            // holds, the label comes from MaterialBoundEvents.boundOrigin.
            String boundOrigin = chainmailOrigin ? "chain"
                    : ironOrigin ? "iron"
                    : goldOrigin ? "gold"
                    : diamondOrigin ? "diamond"
                    : netheriteOrigin ? "netherite"
                    : turtleOrigin ? "turtle"
                    : pumpkinOrigin ? "pumpkin"
                    : MaterialBoundEvents.boundOrigin(top);
            // An empty label writes no tag, so such books carry no bound origin.
            if (!boundOrigin.isEmpty()) {
                book.m_41784_().m_128359_("EnchantaporeumBoundOrigin", boundOrigin);
            }
            // The top input is cleared and the single bottom item is replaced by the new book.
            event.setNewTopItem(ItemStack.f_41583_);
            event.setNewBottomItem(book);
            event.setXp(0);
        } else if (levels.honed > 0 && event.getBottomItem().m_41619_()
                && !EnchantmentHelper.m_44831_(top).isEmpty()) {
            // Honing uses up the input; the tagged copy built in place is what the player
            // receives.
            event.setNewTopItem(ItemStack.f_41583_);
            event.setNewBottomItem(ItemStack.f_41583_);
            event.setXp(0);
        } else if (levels.reclamation > 0) {
            // For each non-curse enchantment, a quarter of its m_6183_ value at that level, at
            // least 1, summed and floored at 1: values 10 and 3 give 2 + 1 = 3.
            int base = Math.max(1, EnchantmentHelper.m_44831_(top).entrySet().stream()
                    .filter(entry -> !entry.getKey().m_6589_())
                    .mapToInt(entry -> Math.max(1, entry.getKey().m_6183_(entry.getValue()) / 4))
                    .sum());
            // Multiplier is 1 + 0.5 per reclamation level, and the result replaces the event's
            // experience: base 3 at level 2 gives round(3 × 2.0) = 6.
            event.setXp(Math.round(base * (1.0F + levels.reclamation * 0.5F)));
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // Only damage whose source entity from m_7639_ is a ServerPlayer is raised, using that
        // player's m_21205_ stack.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack weapon = player.m_21205_();
        int level = activeHone(weapon, player.m_284548_().m_46467_());
        if (level > 0) {
            // Flat bonus of 0.5 plus 0.5 per hone level: level 2 adds 1.5.
            event.setAmount(event.getAmount() + 0.5F + level * 0.5F);
        }
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        int level = activeHone(player.m_21205_(), player.m_284548_().m_46467_());
        if (level > 0) {
            // Break speed is multiplied by 1 + 0.1 per level: level 3 gives 1.3 times the original
            // speed.
            event.setNewSpeed(event.getOriginalSpeed() * (1.0F + level * 0.1F));
        }
    }

    /**
     * Returns the stored hone level while the expiry has not passed and the "honed" config switch
     * is on, otherwise 0; a stack without a tag returns 0.
     */
    private static int activeHone(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41783_();
        // The comparison is strict, so at exactly the stored tick the hone still counts.
        if (tag == null || tag.m_128454_(HONED_UNTIL) < gameTime) {
            return 0;
        }
        return Config.isEnabled("honed") ? tag.m_128451_(HONED_LEVEL) : 0;
    }

    /**
     * True when at least one enchantment on the stack is not a curse, so there is something for a
     * book to take.
     */
    private static boolean hasRemovableEnchantments(ItemStack stack) {
        return EnchantmentHelper.m_44831_(stack).keySet().stream().anyMatch(enchantment -> !enchantment.m_6589_());
    }

    /**
     * Requires m_41763_ to hold for the stack and at least one curse, since the cost is charged
     * against durability.
     */
    private static boolean canPurify(ItemStack stack) {
        return stack.m_41763_()
                && EnchantmentHelper.m_44831_(stack).keySet().stream().anyMatch(Enchantment::m_6589_);
    }

    /**
     * Works on a copy, keeping non-curse enchantments in their order and counting the curses
     * dropped, then adds damage for them.
     */
    private static ItemStack purified(ItemStack original, int level) {
        ItemStack result = original.m_41777_();
        Map<Enchantment, Integer> retained = new LinkedHashMap<>();
        int curses = 0;
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(original).entrySet()) {
            if (entry.getKey().m_6589_()) {
                curses++;
            } else {
                retained.put(entry.getKey(), entry.getValue());
            }
        }
        EnchantmentHelper.m_44865_(retained, result);
        // Each removed curse costs a share of max durability, smaller at higher levels
        float durabilityPerCurse = switch (level) {
            case 1 -> 0.25F;
            case 2 -> 0.18F;
            default -> 0.12F;
        };
        // Rounded up and at least 1: max durability 250 with two curses at level 2 gives ceil(250
        // × 0.18 × 2) = 90, and one curse at level 1 gives ceil(62.5) = 63.
        int durabilityLoss = Math.max(1, (int) Math.ceil(result.m_41776_() * durabilityPerCurse * curses));
        // The new damage value is capped one below max durability, so purification alone never
        // reaches it.
        result.m_41721_(Math.min(result.m_41776_() - 1, result.m_41773_() + durabilityLoss));
        return result;
    }

    /**
     * Finds the online player whose open GrindstoneMenu holds these very stacks in slots 0 and 1,
     * compared by identity, and takes that player's session; if several match, the last one found
     * wins.
     */
    private static Levels levels(GrindstoneEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        WorkstationPlacementEvents.Session session = null;
        // With no running server there are no players to scan, so the result is null.
        for (ServerPlayer player : server == null ? List.<ServerPlayer>of() : server.m_6846_().m_11314_()) {
            if (player.f_36096_ instanceof GrindstoneMenu menu && menu.m_38853_(0).m_7993_() == event.getTopItem()
                    && menu.m_38853_(1).m_7993_() == event.getBottomItem()) {
                session = WorkstationPlacementEvents.session(player);
            }
        }
        // The session's block must still belong to the GRINDSTONE family at the session position,
        // otherwise every custom mode is off.
        if (session == null || WorkstationEnchantment.familyOf(session.level().m_8055_(session.pos()).m_60734_())
                != WorkstationEnchantment.Family.GRINDSTONE) {
            return null;
        }
        // The four levels are read at the session position together with that level's current game
        // time, which sets the hone expiry.
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(session.level());
        return new Levels(
                data.level(session.pos(), ModEnchantments.SCRIBING.get()),
                data.level(session.pos(), ModEnchantments.HONED.get()),
                data.level(session.pos(), ModEnchantments.RECLAMATION.get()),
                data.level(session.pos(), ModEnchantments.PURIFICATION.get()),
                session.level().m_46467_()
        );
    }

    /**
     * Per-event snapshot of the grindstone's enchantment levels; 0 turns a mode off.
     */
    private record Levels(int scribing, int honed, int reclamation, int purification, long gameTime) {
    }
}
