package net.minecraft.advancements;

import net.minecraft.advancements.critereon.EnchantedItemTrigger;
import net.minecraft.advancements.critereon.ItemDurabilityTrigger;
import net.minecraft.advancements.critereon.UsedTotemTrigger;

/** Stand-in for Minecraft's CriteriaTriggers: the advancement triggers the mod fires. */
public final class CriteriaTriggers {
    /**
     * Only these three exist here; Minecraft defines many more.
     */
    public static final EnchantedItemTrigger f_10575_ = new EnchantedItemTrigger();
    public static final ItemDurabilityTrigger f_10586_ = new ItemDurabilityTrigger();
    public static final UsedTotemTrigger f_10551_ = new UsedTotemTrigger();

    private CriteriaTriggers() {}
}
