package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's LootTable: its pools, rolled in order; Forge's named pool add/get/remove. */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable();
    private final List<LootPool> pools = new ArrayList<>();
    @Nullable private ResourceLocation lootTableId;

    public LootTable() {}

    /**
     * A second id is silently ignored here, whereas Forge's LootTable throws an
     * IllegalStateException once an id is already set.
     */
    public void setLootTableId(ResourceLocation id) { if (lootTableId == null) lootTableId = id; }

    @Nullable public ResourceLocation getLootTableId() { return lootTableId; }

    public void addPool(LootPool pool) {
        if (this == f_79105_) throw new IllegalStateException("The empty loot table cannot be changed");
        for (LootPool p : pools) if (p.getName() != null && p.getName().equals(pool.getName())) throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    @Nullable public LootPool getPool(String name) {
        for (LootPool p : pools) if (name.equals(p.getName())) return p;
        return null;
    }

    @Nullable public LootPool removePool(String name) {
        LootPool pool = getPool(name);
        if (pool != null) pools.remove(pool);
        return pool;
    }

    /** getRandomItems(params, consumer): rolls every pool with the level's random. */
    public void m_287228_(LootParams params, Consumer<ItemStack> output) {
        // Stacks above their maximum size go to the consumer whole here, whereas the game splits
        // them into stacks of legal size first.
        m_79131_(new LootContext(params, params.m_287258_().m_213780_()), output);
    }

    public void m_79131_(LootContext context, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.m_79051_(output, context);
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        m_287228_(params, items::add);
        return items;
    }

    /** fill: rolls the table with a seeded random and puts each stack in a random empty slot. */
    public void m_287188_(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.m_287258_().m_213780_() : RandomSource.m_216335_(seed);
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        m_79131_(new LootContext(params, random), items::add);
        List<Integer> empty = new ArrayList<>();
        // Each rolled stack fills exactly one random empty slot here, whereas the game's fill also
        // spreads larger stacks over spare empty slots.
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) empty.add(i);
        for (ItemStack stack : items) {
            if (empty.isEmpty()) break;
            container.m_6836_(empty.remove(random.m_188503_(empty.size())), stack);
        }
    }
}
