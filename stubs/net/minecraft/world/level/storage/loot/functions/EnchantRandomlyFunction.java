package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's EnchantRandomlyFunction: adds one random discoverable enchantment that fits (books become enchanted books). */
public class EnchantRandomlyFunction extends LootItemConditionalFunction {
    final List<Enchantment> f_80414_;

    EnchantRandomlyFunction(LootItemCondition[] conditions, List<Enchantment> enchantments) {
        super(conditions);
        this.f_80414_ = List.copyOf(enchantments);
    }

    /**
     * This stub gives null, whereas the game returns the registered type for this function.
     */
    @Override
    public LootItemFunctionType m_7162_() { return null; }

    @Override
    public ItemStack m_7372_(ItemStack stack, LootContext context) {
        RandomSource random = context.m_230907_();
        List<Enchantment> pool = new ArrayList<>(f_80414_);
        if (pool.isEmpty()) {
            boolean book = stack.m_150930_(Items.f_42517_);
            for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) if (e.m_6592_() && (book || e.m_6081_(stack))) pool.add(e);
        }
        // This stub returns the stack unchanged and logs nothing; the game logs a warning when no
        // enchantment fits.
        if (pool.isEmpty()) return stack;
        return enchantItem(stack, pool.get(random.m_188503_(pool.size())), random);
    }

    private static ItemStack enchantItem(ItemStack stack, Enchantment enchantment, RandomSource random) {
        int level = Mth.m_216271_(random, enchantment.m_44702_(), enchantment.m_6586_());
        if (stack.m_150930_(Items.f_42517_)) {
            stack = new ItemStack(Items.f_42690_);
            EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(enchantment, level));
        } else {
            stack.m_41663_(enchantment, level);
        }
        return stack;
    }
}
