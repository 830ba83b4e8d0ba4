package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Stand-in for Minecraft's LootPool: rolls, conditions, functions and weighted entries; Forge gives it a name. */
public class LootPool {
    @Nullable private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls;

    LootPool(@Nullable String name, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions, NumberProvider rolls) {
        this.name = name;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
    }

    public static Builder m_79043_() { return new Builder(); }

    @Nullable public String getName() { return name; }

    /** addRandomItems: when the pool's conditions pass, makes its number of weighted picks. */
    public void m_79051_(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition condition : conditions) if (!condition.test(context)) return;
        Consumer<ItemStack> decorated = stack -> {
            for (LootItemFunction function : functions) stack = function.apply(stack, context);
            output.accept(stack);
        };
        // Minecraft adds floor(bonus rolls × luck) to this count, and this stub has no bonus
        // rolls.
        int count = rolls.m_142683_(context);
        for (int i = 0; i < count; i++) addRandomItem(decorated, context);
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<LootPoolSingletonContainer> usable = new ArrayList<>();
        int total = 0;
        for (LootPoolEntryContainer entry : entries) {
            // Only singleton entries are drawn, where Minecraft expands composite entries into
            // their children.
            if (entry instanceof LootPoolSingletonContainer single && entry.canRun(context)) {
                int weight = single.m_7067_(context.m_78945_());
                if (weight > 0) { usable.add(single); total += weight; }
            }
        }
        if (usable.isEmpty()) return;
        // With one usable entry Minecraft takes it without using the random; this still draws,
        // which shifts later rolls.
        int pick = context.m_230907_().m_188503_(total);
        for (LootPoolSingletonContainer single : usable) {
            pick -= single.m_7067_(context.m_78945_());
            if (pick < 0) { single.m_6941_(output, context); return; }
        }
    }

    public static class Builder {
        @Nullable private String name;
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        public Builder name(String name) { this.name = name; return this; }

        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }

        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }

        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; }

        public Builder m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return this; }

        public LootPool m_79082_() { return new LootPool(name, entries, conditions, functions, rolls); }
    }
}
