package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's CampfireBlockEntity: four cooking slots with progress; done food pops out. */
public class CampfireBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private final int[] cookingProgress = new int[4];
    private final int[] cookingTime = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58948_, pos, state); }

    public NonNullList<ItemStack> m_59065_() { return items; }

    /** placeFood: puts the food in the first free slot with its cooking time. */
    public boolean m_238284_(Entity cook, ItemStack stack, int time) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                cookingTime[i] = time;
                cookingProgress[i] = 0;
                items.set(i, stack.m_41620_(1));
                // This only marks the entity changed. The game also raises a block-change game
                // event and sends a block update to clients, here and when cooked food is dropped
                // in cookTick.
                m_6596_();
                return true;
            }
        }
        return false;
    }

    /** cookTick: advances each slot; a finished item is replaced by its campfire recipe result, dropped at the fire. */
    public static void m_155306_(Level level, BlockPos pos, BlockState state, CampfireBlockEntity campfire) {
        if (!CampfireBlock.m_51321_(state)) return;
        boolean changed = false;
        for (int i = 0; i < campfire.items.size(); i++) {
            ItemStack stack = campfire.items.get(i);
            if (stack.m_41619_()) continue;
            changed = true;
            if (++campfire.cookingProgress[i] < campfire.cookingTime[i]) continue;
            SimpleContainer input = new SimpleContainer(stack);
            ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44111_, input, level)
                    .map(r -> r.m_5874_(input, level.m_9598_())).orElse(stack);
            Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), result);
            campfire.items.set(i, ItemStack.f_41583_);
        }
        if (changed) campfire.m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        int[] progress = tag.m_128465_("CookingTimes");
        int[] total = tag.m_128465_("CookingTotalTimes");
        System.arraycopy(progress, 0, cookingProgress, 0, Math.min(4, progress.length));
        System.arraycopy(total, 0, cookingTime, 0, Math.min(4, total.length));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128385_("CookingTimes", cookingProgress);
        tag.m_128385_("CookingTotalTimes", cookingTime);
    }
}
