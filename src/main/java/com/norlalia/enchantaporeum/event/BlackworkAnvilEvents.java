/*
 * Blocks anvil combinations involving this mod's enchantments until the player's Blackwork forge
 * rank is high enough. guardHigherWork works out the highest rank any one of the combinations
 * needs and compares it with forgeLevel, which reads WorkstationPlacementEvents.level for
 * BLACKWORK. The two requireSecret helpers apply fixed thresholds. All three paths reject through
 * deny, which empties the result, zeroes the cost and cancels the event. deny also sends a message
 * at most once per 20-tick window for each player. LAST_NOTICE holds that timing state across
 * calls and is trimmed on logout and cleared on server stop.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackworkAnvilEvents {
    /**
     * Maps player UUID to the m_46467_ time of that player's last notice. Entries stay until the
     * player logs out or the server stops.
     */
    private static final Map<UUID, Long> LAST_NOTICE = new HashMap<>();

    private BlackworkAnvilEvents() {}

    /**
     * Runs at HIGHEST priority, so the required rank is checked and the event cancelled before any
     * lower-priority anvil listener acts.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void guardHigherWork(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.m_41619_() || right.m_41619_()) {
            return;
        }

        Map<Enchantment, Integer> leftEnchantments = EnchantmentHelper.m_44831_(left);
        Map<Enchantment, Integer> rightEnchantments = EnchantmentHelper.m_44831_(right);
        // Takes the union of both stacks' enchantments, so one present on only one side is still
        // checked, with level 0 for the side that lacks it.
        Set<Enchantment> candidates = new HashSet<>(leftEnchantments.keySet());
        candidates.addAll(rightEnchantments.keySet());

        int required = 0;
        for (Enchantment enchantment : candidates) {
            if (!isOurs(enchantment)) {
                continue;
            }

            int leftLevel = leftEnchantments.getOrDefault(enchantment, 0);
            int rightLevel = rightEnchantments.getOrDefault(enchantment, 0);
            // Combining two equal BLACKWORK levels below its maximum needs a rank equal to that
            // level; for example, 2 plus 2 needs rank 2.
            if (enchantment == ModEnchantments.BLACKWORK.get()
                    && leftLevel > 0
                    && leftLevel == rightLevel
                    && leftLevel < enchantment.m_6586_()) {
                required = Math.max(required, leftLevel);
            }
            // Putting a higher BLACKWORK level onto a lower one needs one rank less than the
            // incoming level; for example, right 3 over left 1 needs rank 2.
            if (enchantment == ModEnchantments.BLACKWORK.get()
                    && rightLevel > leftLevel
                    && rightLevel > 1) {
                required = Math.max(required, rightLevel - 1);
            }

            // Merging equal levels needs a rank only when the merged level goes above 3; for
            // example, 4 plus 4 with a maximum of 5 gives 5, which needs rank 2.
            if (leftLevel > 0 && leftLevel == rightLevel) {
                int result = Math.min(enchantment.m_6586_(), leftLevel + 1);
                if (result > leftLevel && result > 3) {
                    required = Math.max(required, forgeRankForEnchantmentLevel(result));
                }
            }
            // Moving a level above 3 onto a lower one needs the rank for that level; for example,
            // right 6 over left 0 needs rank 3.
            if (rightLevel > 3 && rightLevel > leftLevel) {
                required = Math.max(required, forgeRankForEnchantmentLevel(rightLevel));
            }
        }

        // required stays 0 when no enchantment from this mod is involved, so nothing is denied
        // unless forgeLevel is negative.
        if (required > forgeLevel(event.getPlayer())) {
            deny(event, requiredMessage(required));
        }
    }

    /**
     * Lets other handlers gate a recipe on rank 3. It returns false after the event has already
     * been denied, so the caller only needs to stop.
     */
    public static boolean requireSecretAssembly(AnvilUpdateEvent event) {
        if (forgeLevel(event.getPlayer()) >= 3) {
            return true;
        }
        deny(event, "message.enchantaporeum.blackwork.secret_assembly");
        return false;
    }

    public static boolean requireSecretForge(AnvilUpdateEvent event) {
        if (forgeLevel(event.getPlayer()) >= 4) {
            return true;
        }
        deny(event, "message.enchantaporeum.blackwork.secret_forge");
        return false;
    }

    // Enchantment levels above 3 need forge rank (level - 3), capped between 1 and 4.
    private static int forgeRankForEnchantmentLevel(int enchantmentLevel) {
        return Math.min(4, Math.max(1, enchantmentLevel - 3));
    }

    /**
     * The BLACKWORK branches above can yield values over 4, and default sends all of them to the
     * rank-four message.
     */
    private static String requiredMessage(int required) {
        return switch (required) {
            case 1 -> "message.enchantaporeum.blackwork.required_one";
            case 2 -> "message.enchantaporeum.blackwork.required_two";
            case 3 -> "message.enchantaporeum.blackwork.required_three";
            default -> "message.enchantaporeum.blackwork.required_four";
        };
    }

    private static int forgeLevel(Player player) {
        return WorkstationPlacementEvents.level(player, ModEnchantments.BLACKWORK.get());
    }

    private static boolean isOurs(Enchantment enchantment) {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        return id != null && "enchantaporeum".equals(id.m_135827_());
    }

    /**
     * The output and cost are cleared before cancelling, so no result or price is left behind on
     * the event.
     */
    private static void deny(AnvilUpdateEvent event, String message) {
        event.setOutput(ItemStack.f_41583_);
        event.setCost(0);
        event.setCanceled(true);

        Player player = event.getPlayer();
        if (!(player.f_36096_ instanceof AnvilMenu)) {
            return;
        }
        // Show the notice at most once every 20 ticks per player.
        long now = player.m_9236_().m_46467_();
        // A player with no entry falls back to Long.MIN_VALUE. Adding 20 to that does not
        // overflow, so the first notice always passes.
        if (LAST_NOTICE.getOrDefault(player.m_20148_(), Long.MIN_VALUE) + 20L > now) {
            return;
        }

        player.m_5661_(Component.m_237115_(message), true);
        LAST_NOTICE.put(player.m_20148_(), now);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_NOTICE.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LAST_NOTICE.clear();
    }
}
