package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.mixin.ChestBoatInventoryAccessor;
import com.norlalia.enchantaporeum.mixin.MinecartContainerInventoryAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Sizes the item lists of chest boats and chest minecarts from the Holdfast level of the item the
 * vehicle was placed from, and exposes slices of those lists as separate containers.
 */
public final class VehicleStorage {

    private VehicleStorage() {
    }

    /**
     * Only levels 1 to 3 are mapped; a missing saved item, level 0 or any other level falls back
     * to the vanilla 27 slots.
     */
    public static int capacity(Entity entity) {
        if (!entity.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) return 27;
        ItemStack source = ItemStack.m_41712_(entity.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        return switch (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.HOLDFAST.get(), source)) {
            case 1 -> 45;
            case 2 -> 54;
            case 3 -> 81;
            default -> 27;
        };
    }

    /**
     * Expands the backing inventory, keeping existing slots in place, and refreshes the entity's
     * capabilities so they point at the new list.
     */
    public static void resize(Entity entity) {
        // Takes the larger of the two readings so that a level above 3, which capacity maps to 27
        // but rawCapacity maps to 81, still gets 81 slots.
        int capacity = Math.max(capacity(entity), rawCapacity(entity));

        if (entity instanceof ChestBoat boat) {
            var accessor = (ChestBoatInventoryAccessor) boat;
            accessor.enchantaporeum$setItemStacks(resize(accessor.enchantaporeum$getItemStacks(), capacity));
            // Capabilities are invalidated and revived after the list is swapped, so handlers
            // built over the old list are dropped and rebuilt over the new one.
            boat.invalidateCaps();
            boat.reviveCaps();
        } else if (entity instanceof AbstractMinecartContainer cart) {
            var accessor = (MinecartContainerInventoryAccessor) cart;
            accessor.enchantaporeum$setItemStacks(resize(accessor.enchantaporeum$getItemStacks(), capacity));
            cart.invalidateCaps();
            cart.reviveCaps();
        }
    }

    private static NonNullList<ItemStack> resize(NonNullList<ItemStack> existing, int capacity) {
        // Never shrinks: a list already large enough is returned as is, so stacks in high slots
        // are not lost here.
        if (existing.size() >= capacity) return existing;
        NonNullList<ItemStack> resized = NonNullList.m_122780_(capacity, ItemStack.f_41583_);
        // Copies slot by slot so every existing stack keeps its index; the new tail starts filled
        // with empty stacks.
        for (int i = 0; i < Math.min(existing.size(), resized.size()); i++) resized.set(i, existing.get(i));
        return resized;
    }

    private static int rawCapacity(Entity entity) {
        if (!entity.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) return 27;
        ItemStack source = ItemStack.m_41712_(entity.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        // Reads the raw enchantment map, so ranks above 3 still count as 81 slots, unlike
        // capacity.
        int rank = EnchantmentHelper.m_44831_(source).getOrDefault(ModEnchantments.HOLDFAST.get(), 0);
        return rank == 1 ? 45 : rank == 2 ? 54 : rank >= 3 ? 81 : 27;
    }

    private static NonNullList<ItemStack> backing(Container container) {
        if (container instanceof ChestBoat boat) return ((ChestBoatInventoryAccessor) boat).enchantaporeum$getItemStacks();
        if (container instanceof MinecartChest cart) return ((MinecartContainerInventoryAccessor) cart).enchantaporeum$getItemStacks();
        return null;
    }

    /**
     * Enlarges the retained backing and loads the saved cargo into it. The capacity is taken from
     * both Holdfast and the highest saved slot, so no saved stack falls outside the list.
     */
    public static void restoreLoadedItems(Entity entity, CompoundTag original) {
        // Chests that still hold an unrolled loot table are skipped, because their contents have
        // not been generated yet.
        if (!(entity instanceof Container container) || original.m_128425_("LootTable", 8)) return;
        NonNullList<ItemStack> retained = backing(container);
        if (retained == null) return;

        int minimum = Math.max(rawCapacity(entity), capacity(entity));
        var items = original.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++)
            minimum = Math.max(minimum, Math.min(81, (items.m_128728_(i).m_128445_("Slot") & 255) + 1));

        // The list is grown before loading, because loading would skip stacks whose saved slot
        // lies beyond the list.
        retained = resize(retained, minimum);
        if (entity instanceof ChestBoat boat) ((ChestBoatInventoryAccessor) boat).enchantaporeum$setItemStacks(retained);
        else if (entity instanceof MinecartChest cart) ((MinecartContainerInventoryAccessor) cart).enchantaporeum$setItemStacks(retained);
        ContainerHelper.m_18980_(original, retained);
    }

    /**
     * Drops every stack stored beyond the container's reported size at the given position and
     * empties those slots.
     */
    public static void dropOverflow(Level level, double x, double y, double z, Container container) {
        NonNullList<ItemStack> retained = backing(container);
        if (retained == null) return;
        // Slots from the reported size upward are the ones the container no longer exposes; each
        // is cleared even when empty, so the list is left with nothing beyond that size.
        for (int slot = container.m_6643_(); slot < retained.size(); slot++) {
            ItemStack stack = retained.get(slot);
            if (!stack.m_41619_()) Containers.m_18992_(level, x, y, z, stack);
            retained.set(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Exposes a contiguous page of {@code size} slots starting at {@code offset} over a larger
     * backing inventory, delegating reads, writes and validity checks to it.
     */
    public static Container page(Container backing, int offset, int size) {
        return new Container() {
            @Override public int m_6643_() { return size; }
            @Override public boolean m_7983_() {
                // Emptiness is judged only on this page's slots, not on the whole backing
                // container.
                for (int i = 0; i < size; i++) if (!m_8020_(i).m_41619_()) return false;
                return true;
            }
            @Override public ItemStack m_8020_(int slot) { return backing.m_8020_(offset + slot); }
            @Override public ItemStack m_7407_(int slot, int amount) { return backing.m_7407_(offset + slot, amount); }
            @Override public ItemStack m_8016_(int slot) { return backing.m_8016_(offset + slot); }
            @Override public void m_6836_(int slot, ItemStack stack) { backing.m_6836_(offset + slot, stack); }
            @Override public void m_6596_() { backing.m_6596_(); }
            @Override public boolean m_6542_(Player player) { return backing.m_6542_(player); }
            // Clearing affects only this page's range of the backing container.
            @Override public void m_6211_() {
                for (int i = 0; i < size; i++) backing.m_6836_(offset + i, ItemStack.f_41583_);
            }
        };
    }
}
