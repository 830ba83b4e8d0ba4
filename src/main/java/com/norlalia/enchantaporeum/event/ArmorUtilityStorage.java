/*
 * Keeps two kinds of item storage in armor NBT: a toolbelt enchantment on leggings that swaps the
 * nine hotbar slots between a primary and a secondary bank, and a backpack enchantment on
 * chestplates whose items live in a slot-indexed list opened as a chest menu. A toolbelt switch
 * saves the hotbar into the bank being left, loads the other bank, removes the loaded bank's key
 * so those items exist only in the hotbar, flips the active flag and bumps a revision counter.
 * Each toolbelt gets a random UUID so copies of the same leggings can be recognised. The UUID
 * keeps the leggings out of their own banks, and with the revision it lets death-drop handling
 * keep one copy per UUID. Equipment changes and death force the primary bank back, and breaking
 * armor hands stored items back to the player.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "enchantaporeum",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorUtilityStorage {
    /**
     * Random UUID that identifies one toolbelt across every copy of its stack; stacks without it
     * never match anything in sameToolbeltIdentity.
     */
    private static final String TOOLBELT_ID = "EnchantaporeumToolbeltId";
    /**
     * Only the bank that is not currently in the hotbar is kept under its key; switching and
     * sanitizeToolbeltState remove the other one.
     */
    private static final String TOOLBELT_PRIMARY = "EnchantaporeumToolbeltPrimaryItems";
    private static final String TOOLBELT_SECONDARY = "EnchantaporeumToolbeltSecondaryItems";
    private static final String TOOLBELT_SECONDARY_ACTIVE =
            "EnchantaporeumToolbeltSecondaryActive";
    /**
     * Incremented on every switch and on death; dedupeToolbeltDeathDrops keeps the copy with the
     * highest value.
     */
    private static final String TOOLBELT_REVISION = "EnchantaporeumToolbeltRevision";
    private static final String BACKPACK_ITEMS = "EnchantaporeumBackpackItems";
    /**
     * Byte slot index per stored entry; entries without it are placed in list order.
     */
    private static final String SLOT_TAG = "Slot";
    /**
     * Hotbar slots 0 to 8 form one bank.
     */
    private static final int TOOLBELT_SIZE = 9;

    private ArmorUtilityStorage() {}

    public static boolean hasToolbelt(ItemStack stack) {
        return !stack.m_41619_()
                && stack.getEnchantmentLevel(ArmorUtilityEnchantments.TOOLBELT) > 0;
    }

    public static boolean hasBackpack(ItemStack stack) {
        return !stack.m_41619_()
                && stack.getEnchantmentLevel(ArmorUtilityEnchantments.BACKPACK) > 0;
    }

    /**
     * Clamped to 1..5, and 0 without the enchantment; for example a level of 7 gives 5.
     */
    public static int backpackLevel(ItemStack stack) {
        if (!hasBackpack(stack)) return 0;
        return Math.max(1, Math.min(
                5,
                stack.getEnchantmentLevel(ArmorUtilityEnchantments.BACKPACK)));
    }

    /**
     * Uses effective rows, so stored data can raise it: level 1 normally gives 2 rows (18 slots),
     * but a stored entry in slot 30 gives 4 rows, so 36 slots.
     */
    public static int backpackSlots(ItemStack stack) {
        return effectiveBackpackRows(stack) * 9;
    }

    /**
     * The flag alone does not count once the enchantment is gone.
     */
    public static boolean toolbeltSecondaryActive(ItemStack stack) {
        return hasToolbelt(stack)
                && stack.m_41782_()
                && stack.m_41783_().m_128471_(TOOLBELT_SECONDARY_ACTIVE);
    }

    /**
     * Does nothing when the requested bank is already active. The ID is ensured first, because
     * saveHotbar and loadHotbar only filter out the leggings' own copies when both stacks carry an
     * ID.
     */
    public static void selectToolbelt(ServerPlayer player, boolean secondary) {
        ItemStack leggings = player.m_6844_(EquipmentSlot.LEGS);
        if (!hasToolbelt(leggings)) return;
        ensureToolbeltId(leggings);
        CompoundTag tag = leggings.m_41784_();
        boolean activeSecondary = tag.m_128471_(TOOLBELT_SECONDARY_ACTIVE);
        if (activeSecondary == secondary) return;
        // Strips self-references and any stale key for the active bank before the banks are
        // overwritten.
        sanitizeToolbeltState(leggings);
        if (secondary) {
            // The hotbar must be saved before loading, because loadHotbar empties all nine slots
            // first.
            tag.m_128365_(
                    TOOLBELT_PRIMARY,
                    saveHotbar(player, leggings));
            loadHotbar(
                    player,
                    tag.m_128437_(TOOLBELT_SECONDARY, Tag.TAG_COMPOUND),
                    leggings);
            // The loaded bank now lives only in the hotbar, so its stored copy is removed to keep
            // each item in one place.
            tag.m_128473_(TOOLBELT_SECONDARY);
            tag.m_128379_(TOOLBELT_SECONDARY_ACTIVE, true);
            player.m_5661_(
                    Component.m_237113_("Toolbelt: Secondary"),
                    true);
        } else {
            tag.m_128365_(
                    TOOLBELT_SECONDARY,
                    saveHotbar(player, leggings));
            loadHotbar(
                    player,
                    tag.m_128437_(TOOLBELT_PRIMARY, Tag.TAG_COMPOUND),
                    leggings);
            tag.m_128473_(TOOLBELT_PRIMARY);
            tag.m_128379_(TOOLBELT_SECONDARY_ACTIVE, false);
            player.m_5661_(
                    Component.m_237113_("Toolbelt: Primary"),
                    true);
        }
        // Only a real switch reaches here, so each switch raises the revision by one.
        bumpToolbeltRevision(tag);
        syncInventory(player);
    }

    /**
     * A single BackpackContainer reads the chestplate's list when it is built, and the menu
     * factory reuses that instance.
     */
    public static void openBackpack(ServerPlayer player) {
        ItemStack chestplate = player.m_6844_(EquipmentSlot.CHEST);
        if (!hasBackpack(chestplate)) return;
        int rows = effectiveBackpackRows(chestplate);
        BackpackContainer backpack =
                new BackpackContainer(player, chestplate, rows);
        // The title uses the clamped enchantment level, while the rows come from
        // effectiveBackpackRows, so the two can disagree.
        int enchantLevel = backpackLevel(chestplate);
        Component title = Component.m_237113_("Backpack " + roman(enchantLevel));
        player.m_5893_(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> backpackMenu(rows, containerId, inventory, backpack),
                title));
    }

    /**
     * When leggings whose secondary bank is active leave the legs slot for a different toolbelt,
     * the secondary hotbar is saved back into the old leggings and the primary bank is restored,
     * so the secondary items travel with the leggings.
     */
    @SubscribeEvent
    public static void equipmentChanged(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.LEGS) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack oldLeggings = event.getFrom();
        if (!toolbeltSecondaryActive(oldLeggings)) return;
        // The same leggings are still worn (for example after durability damage), so nothing changes.
        if (sameToolbeltIdentity(oldLeggings, event.getTo())) return;

        // If the removed leggings are sitting in the hotbar, saveHotbar would empty that slot as a
        // self-reference and lose them, so they are moved out first.
        preserveMovedToolbelt(player, oldLeggings);
        sanitizeToolbeltState(oldLeggings);
        CompoundTag tag = oldLeggings.m_41784_();
        tag.m_128365_(
                TOOLBELT_SECONDARY,
                saveHotbar(player, oldLeggings));
        loadHotbar(
                player,
                tag.m_128437_(TOOLBELT_PRIMARY, Tag.TAG_COMPOUND),
                oldLeggings);
        tag.m_128473_(TOOLBELT_PRIMARY);
        tag.m_128379_(TOOLBELT_SECONDARY_ACTIVE, false);
        bumpToolbeltRevision(tag);
        // Spreads the new tag to every inventory or carried stack with the same UUID, so the
        // leggings wherever they now sit carry the saved bank.
        updateToolbeltCopies(player, oldLeggings);
        syncInventory(player);
    }

    /**
     * An open backpack is saved first so its contents reach the chestplate tag before drops are
     * built. The toolbelt is then returned to its primary bank, so the hotbar holds primary items
     * and the secondary bank stays inside the leggings.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.f_36096_ instanceof ChestMenu chestMenu
                && chestMenu.m_39261_() instanceof BackpackContainer backpack) {
            backpack.save();
        }
        ItemStack leggings = player.m_6844_(EquipmentSlot.LEGS);
        if (!hasToolbelt(leggings)) return;
        ensureToolbeltId(leggings);
        sanitizeToolbeltState(leggings);
        CompoundTag tag = leggings.m_41784_();
        if (tag.m_128471_(TOOLBELT_SECONDARY_ACTIVE)) {
            tag.m_128365_(
                    TOOLBELT_SECONDARY,
                    saveHotbar(player, leggings));
            loadHotbar(
                    player,
                    tag.m_128437_(TOOLBELT_PRIMARY, Tag.TAG_COMPOUND),
                    leggings);
            tag.m_128473_(TOOLBELT_PRIMARY);
            tag.m_128379_(TOOLBELT_SECONDARY_ACTIVE, false);
            // Only this branch changes the hotbar, so only it resyncs.
            syncInventory(player);
        } else {
            tag.m_128473_(TOOLBELT_PRIMARY);
        }
        // Bumped even without a swap, so the worn leggings outrank any older copy of the same
        // toolbelt among the drops.
        bumpToolbeltRevision(tag);
    }

    /**
     * Groups toolbelt drops by UUID and keeps only the highest revision. Because the comparison is
     * strict, the first drop seen wins a tie. For example, drops with revisions 3 and 5 for one
     * UUID leave only the revision 5 drop.
     */
    @SubscribeEvent
    public static void dedupeToolbeltDeathDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        Map<UUID, ItemEntity> newest = new HashMap<>();
        Map<UUID, Long> newestRevision = new HashMap<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.m_32055_();
            if (!hasToolbelt(stack) || !stack.m_41782_()) continue;
            CompoundTag tag = stack.m_41783_();
            // Drops without an ID are never grouped and are never removed below.
            if (tag == null || !tag.m_128403_(TOOLBELT_ID)) continue;
            UUID id = tag.m_128342_(TOOLBELT_ID);
            long revision = tag.m_128454_(TOOLBELT_REVISION);
            if (!newest.containsKey(id)
                    || revision > newestRevision.get(id)) {
                newest.put(id, drop);
                newestRevision.put(id, revision);
            }
        }
        if (newest.isEmpty()) return;
        // Keep only the highest-revision copy of each toolbelt.
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.m_32055_();
            if (!hasToolbelt(stack) || !stack.m_41782_()) return false;
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128403_(TOOLBELT_ID)) return false;
            ItemEntity keeper =
                    newest.get(tag.m_128342_(TOOLBELT_ID));
            // Compares by reference, so the kept entity itself survives.
            return keeper != null && keeper != drop;
        });
    }

    /**
     * Also runs for stacks that lost the enchantment but still carry storage keys, so leftover
     * items are still returned.
     */
    public static void spillStorageOnBreak(ServerPlayer player, ItemStack breakingStack) {
        if (breakingStack.m_41619_()) return;
        CompoundTag storedInventory = breakingStack.m_41783_();
        // The && binds tighter than ||: an enchanted stack, or any stack with a backpack list.
        if (hasBackpack(breakingStack)
                || storedInventory != null
                && storedInventory.m_128441_(BACKPACK_ITEMS)) {
            // If this exact stack's backpack menu is open, its live contents are saved and the
            // menu is closed before the list is read.
            if (player.f_36096_ instanceof ChestMenu chestMenu
                    && chestMenu.m_39261_() instanceof BackpackContainer backpack
                    && backpack.chestplate == breakingStack) {
                backpack.save();
                player.m_6915_();
            }
            CompoundTag tag = breakingStack.m_41783_();
            if (tag != null && tag.m_128425_(BACKPACK_ITEMS, Tag.TAG_LIST)) {
                recoverStoredItems(
                        player,
                        tag.m_128437_(BACKPACK_ITEMS, Tag.TAG_COMPOUND));
                tag.m_128473_(BACKPACK_ITEMS);
            }
        }
        if (hasToolbelt(breakingStack)
                || storedInventory != null
                && (storedInventory.m_128441_(TOOLBELT_PRIMARY)
                || storedInventory.m_128441_(TOOLBELT_SECONDARY))) {
            CompoundTag tag = breakingStack.m_41783_();
            if (tag != null) {
                boolean secondaryActive = tag.m_128471_(TOOLBELT_SECONDARY_ACTIVE);
                // The active bank is already in the hotbar; only the stored one is returned.
                String hiddenBank =
                        secondaryActive ? TOOLBELT_PRIMARY : TOOLBELT_SECONDARY;
                if (tag.m_128425_(hiddenBank, Tag.TAG_LIST)) {
                    recoverStoredItems(
                            player,
                            tag.m_128437_(hiddenBank, Tag.TAG_COMPOUND));
                }
                // All three keys go, so the broken stack carries no toolbelt state afterwards.
                tag.m_128473_(TOOLBELT_PRIMARY);
                tag.m_128473_(TOOLBELT_SECONDARY);
                tag.m_128473_(TOOLBELT_SECONDARY_ACTIVE);
            }
        }
        syncInventory(player);
    }

    /**
     * Each entry for which m_41619_ does not hold is handed to the player inventory's m_150079_;
     * any leftover is not handled here.
     */
    private static void recoverStoredItems(ServerPlayer player, ListTag stored) {
        for (int index = 0; index < stored.size(); index++) {
            ItemStack recovered =
                    ItemStack.m_41712_(stored.m_128728_(index));
            if (!recovered.m_41619_()) {
                player.m_150109_().m_150079_(recovered);
            }
        }
    }

    /**
     * Records each hotbar stack with its slot byte. A stack sharing the owner's UUID is cleared
     * from the hotbar and not saved, so a toolbelt never stores itself.
     */
    private static ListTag saveHotbar(ServerPlayer player, ItemStack ownerToolbelt) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < TOOLBELT_SIZE; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_()) continue;
            if (sameToolbeltIdentity(ownerToolbelt, stack)) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
                continue;
            }
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128344_(SLOT_TAG, (byte) slot);
            list.add(item);
        }
        return list;
    }

    /**
     * Empties all nine hotbar slots before restoring, so anything there that was not saved
     * beforehand is lost; callers save first.
     */
    private static void loadHotbar(
            ServerPlayer player,
            ListTag stored,
            ItemStack ownerToolbelt) {
        for (int slot = 0; slot < TOOLBELT_SIZE; slot++) {
            player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        }
        int legacySlot = 0;
        for (int index = 0; index < stored.size(); index++) {
            CompoundTag itemTag = stored.m_128728_(index);
            ItemStack restored = ItemStack.m_41712_(itemTag);
            if (restored.m_41619_()
                    || sameToolbeltIdentity(ownerToolbelt, restored)) {
                continue;
            }
            int slot;
            if (itemTag.m_128425_(SLOT_TAG, Tag.TAG_ANY_NUMERIC)) {
                // The & 255 maps a signed byte into 0..255, so a stored -1 becomes 255 and is
                // skipped by the range check.
                slot = itemTag.m_128445_(SLOT_TAG) & 255;
            } else {
                // Entries without a slot fill 0, 1, 2 and so on in list order; a later entry can
                // overwrite a slot already used.
                slot = legacySlot++;
            }
            if (slot < 0 || slot >= TOOLBELT_SIZE) continue;
            player.m_150109_().m_6836_(slot, restored);
        }
    }

    /**
     * Removes self-references from both banks. It then deletes the key of the active bank, whose
     * items are already in the hotbar.
     */
    private static void sanitizeToolbeltState(ItemStack leggings) {
        if (!hasToolbelt(leggings) || !leggings.m_41782_()) return;
        CompoundTag tag = leggings.m_41783_();
        if (tag == null) return;
        if (tag.m_128425_(TOOLBELT_PRIMARY, Tag.TAG_LIST)) {
            tag.m_128365_(
                    TOOLBELT_PRIMARY,
                    filterSelfReferences(
                            tag.m_128437_(TOOLBELT_PRIMARY, Tag.TAG_COMPOUND),
                            leggings));
        }
        if (tag.m_128425_(TOOLBELT_SECONDARY, Tag.TAG_LIST)) {
            tag.m_128365_(
                    TOOLBELT_SECONDARY,
                    filterSelfReferences(
                            tag.m_128437_(TOOLBELT_SECONDARY, Tag.TAG_COMPOUND),
                            leggings));
        }
        if (tag.m_128471_(TOOLBELT_SECONDARY_ACTIVE)) {
            tag.m_128473_(TOOLBELT_SECONDARY);
        } else {
            tag.m_128473_(TOOLBELT_PRIMARY);
        }
    }

    private static ListTag filterSelfReferences(
            ListTag stored,
            ItemStack ownerToolbelt) {
        ListTag cleaned = new ListTag();
        for (int i = 0; i < stored.size(); i++) {
            CompoundTag entry = stored.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(entry);
            if (!sameToolbeltIdentity(ownerToolbelt, stack)) {
                // Kept entries are copied into the new list.
                cleaned.add(entry.m_6426_());
            }
        }
        return cleaned;
    }

    /**
     * True only when both stacks have tags carrying the ID and the UUIDs are equal; two stacks
     * without an ID never match, even the same object.
     */
    private static boolean sameToolbeltIdentity(ItemStack first, ItemStack second) {
        if (first.m_41619_() || second.m_41619_() || !first.m_41782_() || !second.m_41782_()) {
            return false;
        }
        CompoundTag firstTag = first.m_41783_();
        CompoundTag secondTag = second.m_41783_();
        if (firstTag == null || secondTag == null) return false;
        if (firstTag.m_128403_(TOOLBELT_ID) && secondTag.m_128403_(TOOLBELT_ID)) {
            return firstTag.m_128342_(TOOLBELT_ID).equals(secondTag.m_128342_(TOOLBELT_ID));
        }
        return false;
    }

    private static void bumpToolbeltRevision(CompoundTag tag) {
        tag.m_128356_(TOOLBELT_REVISION, tag.m_128454_(TOOLBELT_REVISION) + 1L);
    }

    /**
     * Calls m_38946_ on the inventory menu and, when a different menu is open, on that menu too,
     * so no menu is called twice.
     */
    private static void syncInventory(ServerPlayer player) {
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        if (player.f_36096_ != player.f_36095_) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Each matching stack gets its own copy of the tag, so no two stacks share one mutable tag.
     */
    private static void updateToolbeltCopies(ServerPlayer player, ItemStack updated) {
        CompoundTag tag = updated.m_41783_();
        if (tag == null) return;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack candidate = player.m_150109_().m_8020_(slot);
            if (sameToolbeltIdentity(updated, candidate)) candidate.m_41751_(tag.m_6426_());
        }
        ItemStack carried = player.f_36096_.m_142621_();
        if (sameToolbeltIdentity(updated, carried)) carried.m_41751_(tag.m_6426_());
    }

    /**
     * An ID is assigned once; an existing one is never replaced.
     */
    private static void ensureToolbeltId(ItemStack leggings) {
        CompoundTag tag = leggings.m_41784_();
        if (!tag.m_128403_(TOOLBELT_ID)) {
            tag.m_128362_(TOOLBELT_ID, UUID.randomUUID());
        }
    }

    /**
     * Looks for the first inventory slot holding the same UUID and acts only when it is in the
     * hotbar, since those slots are about to be overwritten. It moves the stack to the first empty
     * slot from 9 to 35, or clears the slot and passes the stack to m_36176_ when none is free.
     */
    private static void preserveMovedToolbelt(ServerPlayer player, ItemStack oldLeggings) {
        if (!oldLeggings.m_41782_() || !oldLeggings.m_41783_().m_128403_(TOOLBELT_ID)) return;
        UUID id = oldLeggings.m_41783_().m_128342_(TOOLBELT_ID);
        int found = -1;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack candidate = player.m_150109_().m_8020_(slot);
            if (candidate.m_41782_()
                    && candidate.m_41783_().m_128403_(TOOLBELT_ID)
                    && id.equals(candidate.m_41783_().m_128342_(TOOLBELT_ID))) {
                found = slot;
                break;
            }
        }
        if (found < 0 || found >= TOOLBELT_SIZE) return;
        ItemStack moved = player.m_150109_().m_8020_(found);
        for (int slot = 9; slot < 36; slot++) {
            if (!player.m_150109_().m_8020_(slot).m_41619_()) continue;
            player.m_150109_().m_6836_(slot, moved);
            player.m_150109_().m_6836_(found, ItemStack.f_41583_);
            return;
        }
        player.m_150109_().m_6836_(found, ItemStack.f_41583_);
        player.m_36176_(moved, false);
    }

    /**
     * Rows 1 to 5 pick matching menu types; any other value, including 6, uses the default type.
     */
    private static ChestMenu backpackMenu(
            int rows,
            int containerId,
            Inventory inventory,
            Container backpack) {
        MenuType<?> type = switch (rows) {
            case 1 -> MenuType.f_39957_;
            case 2 -> MenuType.f_39958_;
            case 3 -> MenuType.f_39959_;
            case 4 -> MenuType.f_39960_;
            case 5 -> MenuType.f_39961_;
            default -> MenuType.f_39962_;
        };
        return new ChestMenu(
                type,
                containerId,
                inventory,
                backpack,
                rows) {
            @Override
            protected Slot m_38897_(Slot slot) {
                // The chest's plain slots take any item; these ask the container, so the backpack
                // can refuse what it does not hold.
                return super.m_38897_(new Slot(slot.f_40218_, slot.getSlotIndex(), slot.f_40220_, slot.f_40221_) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return this.f_40218_.m_7013_(getSlotIndex(), stack);
                    }
                });
            }
        };
    }

    /**
     * Levels 1..5 give 2..6 rows; level 0 gives 1 row.
     */
    private static int baseBackpackRows(ItemStack chestplate) {
        return switch (backpackLevel(chestplate)) {
            case 1 -> 2;
            case 2 -> 3;
            case 3 -> 4;
            case 4 -> 5;
            case 5 -> 6;
            default -> 1;
        };
    }

    /**
     * Rows never fall below what the stored list needs, so loadIndexed never skips items after the
     * level drops. For example, a highest slot of 30 gives 30 / 9 + 1 = 4 rows, and 10 entries
     * without slots give (10 + 8) / 9 = 2 rows.
     */
    private static int effectiveBackpackRows(ItemStack chestplate) {
        int rows = baseBackpackRows(chestplate);
        if (chestplate.m_41782_()
                && chestplate.m_41783_().m_128425_(BACKPACK_ITEMS, Tag.TAG_LIST)) {
            ListTag stored =
                    chestplate.m_41783_().m_128437_(BACKPACK_ITEMS, Tag.TAG_COMPOUND);
            int legacyCount = 0;
            int highestSlot = -1;
            for (int index = 0; index < stored.size(); index++) {
                CompoundTag item = stored.m_128728_(index);
                if (item.m_128425_(SLOT_TAG, Tag.TAG_ANY_NUMERIC)) {
                    highestSlot = Math.max(highestSlot, item.m_128445_(SLOT_TAG) & 255);
                } else {
                    legacyCount++;
                }
            }
            int storedRows;
            if (highestSlot >= 0) {
                storedRows = highestSlot / 9 + 1;
            } else {
                storedRows = (legacyCount + 8) / 9;
            }
            // The clamp keeps rows within 1..6; an empty list yields storedRows 0, which becomes
            // 1, so the base rows decide.
            return Math.max(rows, Math.max(1, Math.min(6, storedRows)));
        }
        return rows;
    }

    /**
     * Levels 2 to 5 get their numeral; every other value shows "I".
     */
    private static String roman(int level) {
        return switch (level) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> "I";
        };
    }

    /**
     * Empty slots are left out; each saved entry carries its slot as a byte.
     */
    private static ListTag saveIndexed(Container container) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128344_(SLOT_TAG, (byte) slot);
            list.add(item);
        }
        return list;
    }

    /**
     * Entries whose slot lies outside the container are skipped, so a list saved from a larger
     * backpack loses its overflow here.
     */
    private static void loadIndexed(
            Container container,
            ListTag stored) {
        int legacySlot = 0;
        for (int index = 0; index < stored.size(); index++) {
            CompoundTag itemTag = stored.m_128728_(index);
            int slot;
            if (itemTag.m_128425_(SLOT_TAG, Tag.TAG_ANY_NUMERIC)) {
                slot = itemTag.m_128445_(SLOT_TAG) & 255;
            } else {
                slot = legacySlot++;
            }
            if (slot < 0 || slot >= container.m_6643_()) continue;
            container.m_6836_(slot, ItemStack.m_41712_(itemTag));
        }
    }

    /**
     * The container keeps a reference to the chestplate stack and writes its contents there on
     * every change and on close. The loading flag stays true while the constructor fills slots, so
     * m_6596_ does not write back half-loaded contents.
     */
    private static final class BackpackContainer extends SimpleContainer {
        private final ServerPlayer owner;
        private final ItemStack chestplate;
        private boolean loading;

        private BackpackContainer(ServerPlayer owner, ItemStack chestplate, int rows) {
            super(rows * 9);
            this.owner = owner;
            this.chestplate = chestplate;
            loading = true;
            if (chestplate.m_41782_() && chestplate.m_41783_().m_128425_(BACKPACK_ITEMS, Tag.TAG_LIST)) {
                loadIndexed(this, chestplate.m_41783_().m_128437_(BACKPACK_ITEMS, Tag.TAG_COMPOUND));
            }
            loading = false;
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            // Writes through to the chestplate immediately, so closing or dying with the menu open
            // does not depend on a later save.
            if (!loading) save();
        }

        @Override
        public boolean m_6542_(Player player) {
            return player == owner
                    && player.m_6844_(EquipmentSlot.CHEST) == chestplate
                    && ArmorUtilityStorage.hasBackpack(chestplate);
        }

        @Override
        public void m_5785_(Player player) {
            save();
            super.m_5785_(player);
        }

        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return !stack.m_41782_() || !stack.m_41783_().m_128425_(BACKPACK_ITEMS, Tag.TAG_LIST);
        }

        private void save() {
            // Replaces the whole stored list each time.
            chestplate.m_41784_().m_128365_(BACKPACK_ITEMS, saveIndexed(this));
        }
    }
}
