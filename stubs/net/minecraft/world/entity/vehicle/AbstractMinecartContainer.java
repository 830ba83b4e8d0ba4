package net.minecraft.world.entity.vehicle;

import com.norlalia.enchantaporeum.mixin.MinecartContainerInventoryAccessor;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractMinecartContainer: a minecart holding item slots (size from the subclass). */
public abstract class AbstractMinecartContainer extends AbstractMinecart implements Container, MinecartContainerInventoryAccessor {
    private NonNullList<ItemStack> itemStacks;

    protected AbstractMinecartContainer(EntityType<?> type, Level level) { super(type, level); }

    /**
     * Builds the list of m_6643_ empty slots on first use; no loot table is ever unpacked, unlike
     * Minecraft's container minecarts, which unpack one before slot access.
     */
    private NonNullList<ItemStack> items() { if (itemStacks == null) itemStacks = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_); return itemStacks; }
    public abstract int m_6643_();
    public boolean m_7983_() { return items().stream().allMatch(ItemStack::m_41619_); }
    public ItemStack m_8020_(int slot) { return items().get(slot); }
    public ItemStack m_7407_(int slot, int count) { ItemStack s = items().get(slot); return s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(count); }
    public ItemStack m_8016_(int slot) { ItemStack s = items().get(slot); items().set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { items().set(slot, stack); }
    public void m_6596_() { }
    public boolean m_6542_(Player player) { return m_6084_() && player.m_20280_(this) <= 64.0D; }
    public void m_6211_() { for (int i = 0; i < items().size(); i++) items().set(i, ItemStack.f_41583_); }

    public NonNullList<ItemStack> enchantaporeum$getItemStacks() { return items(); }
    public void enchantaporeum$setItemStacks(NonNullList<ItemStack> items) { itemStacks = items; }
}
