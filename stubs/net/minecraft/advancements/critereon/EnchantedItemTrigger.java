package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's EnchantedItemTrigger: records each firing (the stand-in has no advancements to grant). */
public class EnchantedItemTrigger {
    private final List<String> fired = new ArrayList<>();

    public void m_27668_(ServerPlayer player, ItemStack stack, int levels) { fired.add(player + " " + stack + " " + levels); }

    /** Non-game helper: the firings so far. */
    public List<String> fired() { return fired; }
}
