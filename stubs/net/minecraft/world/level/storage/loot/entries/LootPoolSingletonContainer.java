package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's LootPoolSingletonContainer: one weighted entry whose stacks pass through its functions. */
public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int f_79675_;
    protected final int f_79676_;
    protected final LootItemFunction[] f_79677_;

    protected LootPoolSingletonContainer(int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
        super(conditions);
        this.f_79675_ = weight;
        this.f_79676_ = quality;
        this.f_79677_ = functions;
    }

    /** getWeight: weight raised by quality times luck. */
    public int m_7067_(float luck) { return Math.max(Mth.m_14143_(f_79675_ + f_79676_ * luck), 0); }

    /** createItemStack through the functions. */
    public void m_6941_(Consumer<ItemStack> output, LootContext context) {
        m_6948_(stack -> {
            for (LootItemFunction function : f_79677_) stack = function.apply(stack, context);
            output.accept(stack);
        }, context);
    }

    protected abstract void m_6948_(Consumer<ItemStack> output, LootContext context);

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        /**
         * The stub builder has no setter for the quality field, so built entries keep quality 0,
         * unlike the game's builder, which has one.
         */
        protected int f_79755_ = 1;
        protected int f_79756_;
        private final List<LootItemFunction> functions = new ArrayList<>();

        public T m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return m_6897_(); }

        protected LootItemFunction[] m_79757_() { return functions.toArray(new LootItemFunction[0]); }

        public T m_79707_(int weight) { f_79755_ = weight; return m_6897_(); }

    }
}
