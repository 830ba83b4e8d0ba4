package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's LootItem: an entry giving one of an item. */
public class LootItem extends LootPoolSingletonContainer {
    final Item f_79564_;

    LootItem(Item item, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
        super(weight, quality, conditions, functions);
        this.f_79564_ = item;
    }

    @Override
    protected void m_6948_(Consumer<ItemStack> output, LootContext context) { output.accept(new ItemStack(f_79564_)); }

    public static LootPoolSingletonContainer.Builder<?> m_79579_(ItemLike item) { return new ItemBuilder(item.m_5456_()); }

    static final class ItemBuilder extends LootPoolSingletonContainer.Builder<ItemBuilder> {
        private final Item item;

        ItemBuilder(Item item) { this.item = item; }

        @Override
        protected ItemBuilder m_6897_() { return this; }

        @Override
        public LootPoolEntryContainer m_7512_() { return new LootItem(item, f_79755_, f_79756_, m_79652_(), m_79757_()); }
    }
}
