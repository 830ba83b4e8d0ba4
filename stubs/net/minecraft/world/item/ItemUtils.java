package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ItemUtils: turning one of a stack of containers into a filled item. */
public final class ItemUtils {
    private ItemUtils() {}

    public static ItemStack m_41817_(ItemStack empty, Player player, ItemStack filled, boolean preventDuplicates) {
        boolean creative = player.m_150110_().f_35937_;
        if (preventDuplicates && creative) {
            // Searches only the main item list; the game also checks the armour and offhand slots.
            if (player.m_150109_().f_35974_.stream().noneMatch(s -> ItemStack.m_150942_(s, filled))) player.m_150109_().m_36054_(filled);
            return empty;
        }
        if (!creative) empty.m_41774_(1);
        if (empty.m_41619_()) return filled;
        if (!player.m_150109_().m_36054_(filled)) player.m_36176_(filled, false);
        return empty;
    }

    public static ItemStack m_41813_(ItemStack empty, Player player, ItemStack filled) { return m_41817_(empty, player, filled, true); }
}
