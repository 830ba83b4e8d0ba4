/*
 * Boat with 27 slots kept in a list that the accessor methods can read or replace.
 */
package net.minecraft.world.entity.vehicle;

import com.norlalia.enchantaporeum.mixin.ChestBoatInventoryAccessor;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ChestBoat: a boat with a 27-slot container. */
public class ChestBoat extends Boat implements Container, ChestBoatInventoryAccessor {
    private NonNullList<ItemStack> itemStacks = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public ChestBoat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public int m_6643_() { return 27; }
    public boolean m_7983_() { return itemStacks.stream().allMatch(ItemStack::m_41619_); }
    /**
     * Slot access never unpacks a loot table, unlike Minecraft's chest boat.
     */
    public ItemStack m_8020_(int slot) { return itemStacks.get(slot); }
    public ItemStack m_7407_(int slot, int count) { ItemStack s = itemStacks.get(slot); return s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(count); }
    public ItemStack m_8016_(int slot) { ItemStack s = itemStacks.get(slot); itemStacks.set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { itemStacks.set(slot, stack); }
    public void m_6596_() { }
    public boolean m_6542_(Player player) { return m_6084_() && player.m_20280_(this) <= 64.0D; }
    public void m_6211_() { for (int i = 0; i < itemStacks.size(); i++) itemStacks.set(i, ItemStack.f_41583_); }

    public NonNullList<ItemStack> enchantaporeum$getItemStacks() { return itemStacks; }
    public void enchantaporeum$setItemStacks(NonNullList<ItemStack> itemStacks) { this.itemStacks = itemStacks; }
}
