package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's SetNbtFunction: merges a tag into the stack's tag. */
public class SetNbtFunction extends LootItemConditionalFunction {
    final CompoundTag f_81173_;

    SetNbtFunction(LootItemCondition[] conditions, CompoundTag tag) {
        super(conditions);
        this.f_81173_ = tag;
    }

    /**
     * This stub gives null, whereas the game returns the registered type for this function.
     */
    @Override
    public LootItemFunctionType m_7162_() { return null; }

    @Override
    public ItemStack m_7372_(ItemStack stack, LootContext context) {
        stack.m_41784_().m_128391_(f_81173_);
        return stack;
    }

    public static LootItemConditionalFunction.Builder<?> m_81187_(CompoundTag tag) {
        return m_80683_(conditions -> new SetNbtFunction(conditions, tag));
    }
}
