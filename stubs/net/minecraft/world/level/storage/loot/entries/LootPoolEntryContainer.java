package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's LootPoolEntryContainer: a pool entry with the conditions it needs. */
public abstract class LootPoolEntryContainer {
    protected final LootItemCondition[] f_79636_;

    protected LootPoolEntryContainer(LootItemCondition[] conditions) { this.f_79636_ = conditions; }

    public boolean canRun(LootContext context) {
        for (LootItemCondition condition : f_79636_) if (!condition.test(context)) return false;
        return true;
    }

    public abstract static class Builder<T extends Builder<T>> {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        protected abstract T m_6897_();

        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6897_(); }

        protected LootItemCondition[] m_79652_() { return conditions.toArray(new LootItemCondition[0]); }

        public abstract LootPoolEntryContainer m_7512_();
    }
}
