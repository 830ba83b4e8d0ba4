package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's EnchantmentHelper: enchantment NBT reads/writes and the enchanting-table maths. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128376_("lvl", (short) level);
        return tag;
    }

    public static void m_182440_(CompoundTag tag, int level) { tag.m_128376_("lvl", (short) level); }

    public static int m_182438_(CompoundTag tag) { return Mth.m_14045_(tag.m_128451_("lvl"), 0, 255); }

    public static ResourceLocation m_182446_(CompoundTag tag) {
        String id = tag.m_128461_("id");
        try { return id.isEmpty() ? null : new ResourceLocation(id); } catch (RuntimeException e) { return null; }
    }

    public static ResourceLocation m_182432_(Enchantment enchantment) { return ForgeRegistries.ENCHANTMENTS.getKey(enchantment); }

    /** Forge: the level stored in the stack's "Enchantments" list. */
    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(enchantment);
        for (Tag t : stack.m_41785_()) {
            // Each entry is cast straight to CompoundTag, so a non-compound entry throws
            // ClassCastException here; Minecraft reads entries through getCompound, which turns
            // such an entry into an empty tag and so skips it.
            CompoundTag entry = (CompoundTag) t;
            ResourceLocation entryId = m_182446_(entry);
            if (entryId != null && entryId.equals(id)) return m_182438_(entry);
        }
        return 0;
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) { return stack.m_41619_() ? 0 : stack.getEnchantmentLevel(enchantment); }

    public static int m_44836_(Enchantment enchantment, LivingEntity entity) {
        int best = 0;
        for (ItemStack stack : enchantment.m_44684_(entity).values()) best = Math.max(best, m_44843_(enchantment, stack));
        return best;
    }

    public static boolean m_44934_(LivingEntity entity) { return m_44836_(Enchantments.f_44971_, entity) > 0; }

    public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
        int total = 0;
        for (ItemStack stack : stacks)
            for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) total += e.getKey().m_7205_(e.getValue(), source);
        return total;
    }

    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (Tag t : list) {
            if (!(t instanceof CompoundTag entry)) continue;
            ResourceLocation id = m_182446_(entry);
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) out.put(enchantment, m_182438_(entry));
        }
        return out;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return m_44882_(stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_());
    }

    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) { return m_44831_(stack); }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        boolean book = stack.m_150930_(Items.f_42690_);
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            if (e.getKey() == null) continue;
            list.add(m_182443_(m_182432_(e.getKey()), e.getValue()));
            if (book) EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(e.getKey(), e.getValue()));
        }
        if (list.isEmpty()) stack.m_41749_("Enchantments");
        else if (!book) stack.m_41700_("Enchantments", list);
    }

    /** The level of one table row: 0 for stacks with no enchantment value. */
    public static int m_220287_(RandomSource random, int slot, int bookshelves, ItemStack stack) {
        if (stack.getEnchantmentValue() <= 0) return 0;
        bookshelves = Math.min(bookshelves, 15);
        int base = random.m_188503_(8) + 1 + (bookshelves >> 1) + random.m_188503_(bookshelves + 1);
        if (slot == 0) return Math.max(base / 3, 1);
        return slot == 1 ? base * 2 / 3 + 1 : Math.max(base, bookshelves * 2);
    }

    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<EnchantmentInstance> picked = m_220297_(random, stack, level, treasure);
        boolean book = stack.m_150930_(Items.f_42517_);
        if (book) stack = new ItemStack(Items.f_42690_);
        for (EnchantmentInstance e : picked) {
            if (book) EnchantedBookItem.m_41153_(stack, e);
            else stack.m_41663_(e.f_44947_, e.f_44948_);
        }
        return stack;
    }

    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<EnchantmentInstance> picked = new ArrayList<>();
        int value = stack.getEnchantmentValue();
        if (value <= 0) return picked;
        level += 1 + random.m_188503_(value / 4 + 1) + random.m_188503_(value / 4 + 1);
        float spread = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        level = Mth.m_14045_(Math.round(level + level * spread), 1, Integer.MAX_VALUE);
        List<EnchantmentInstance> available = m_44817_(level, stack, treasure);
        if (!available.isEmpty()) {
            WeightedRandom.m_216822_(random, available).ifPresent(picked::add);
            while (random.m_188503_(50) <= level) {
                if (!picked.isEmpty()) m_44862_(available, Util.m_137509_(picked));
                if (available.isEmpty()) break;
                WeightedRandom.m_216822_(random, available).ifPresent(picked::add);
                level /= 2;
            }
        }
        return picked;
    }

    public static void m_44862_(List<EnchantmentInstance> list, EnchantmentInstance chosen) {
        list.removeIf(e -> !chosen.f_44947_.m_44695_(e.f_44947_));
    }

    public static boolean m_44859_(java.util.Collection<Enchantment> existing, Enchantment candidate) {
        for (Enchantment e : existing) if (!e.m_44695_(candidate)) return false;
        return true;
    }

    /** Every registered enchantment the table may offer at this level, at the highest level whose cost range holds it. */
    public static List<EnchantmentInstance> m_44817_(int level, ItemStack stack, boolean treasure) {
        List<EnchantmentInstance> out = new ArrayList<>();
        boolean book = stack.m_150930_(Items.f_42517_);
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if ((e.m_6591_() && !treasure) || !e.m_6592_()) continue;
            if (!(e.canApplyAtEnchantingTable(stack) || book && e.isAllowedOnBooks())) continue;
            for (int l = e.m_6586_(); l > e.m_44702_() - 1; l--) {
                if (level >= e.m_6183_(l) && level <= e.m_6175_(l)) {
                    out.add(new EnchantmentInstance(e, l));
                    break;
                }
            }
        }
        return out;
    }
}
