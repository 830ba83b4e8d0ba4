package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Item (with Forge's IForgeItem hooks the mod calls): the kind of an item stack. */
public class Item implements ItemLike {
    /** The id the game gives a weapon's or tool's own main-hand attack damage modifier. */
    static final UUID BASE_ATTACK_DAMAGE_ID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    private final int maxStackSize, maxDamage;
    private final Rarity rarity;
    private final Item craftingRemainingItem;
    private final FoodProperties foodProperties;
    private final boolean fireResistant;
    private String descriptionId;

    public Item(Properties p) {
        this.maxStackSize = p.maxStackSize; this.maxDamage = p.maxDamage; this.rarity = p.rarity;
        this.craftingRemainingItem = p.craftingRemainingItem; this.foodProperties = p.foodProperties; this.fireResistant = p.fireResistant;
    }

    public static Item m_41439_(Block block) { return block.m_5456_(); }

    @Override
    public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }

    public int m_41462_() { return maxDamage; }

    public boolean m_41465_() { return maxDamage > 0; }

    public int m_6473_() { return 0; }

    public boolean m_8120_(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }

    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }

    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        return switch (rarity) { case COMMON, UNCOMMON -> Rarity.RARE; case RARE -> Rarity.EPIC; default -> rarity; };
    }

    public UseAnim m_6164_(ItemStack stack) { return foodProperties != null ? UseAnim.EAT : UseAnim.NONE; }

    public int m_8105_(ItemStack stack) { return foodProperties == null ? 0 : foodProperties.m_38748_() ? 16 : 32; }

    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            // The game returns item.unregistered_sadface for an unregistered item; this stub
            // returns item.unregistered.
            if (id == null) return "item.unregistered";
            descriptionId = "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String m_5671_(ItemStack stack) { return m_5524_(); }

    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public boolean m_41472_() { return foodProperties != null; }

    public FoodProperties m_41473_() { return foodProperties; }

    public Item m_41470_() { return craftingRemainingItem; }

    public boolean m_41469_() { return craftingRemainingItem != null; }

    public boolean m_41475_() { return fireResistant; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public boolean m_8096_(BlockState state) { return false; }

    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    // Forge's IForgeItem hooks
    public int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) { return EnchantmentHelper.getTagEnchantmentLevel(enchantment, stack); }

    public Map<Enchantment, Integer> getAllEnchantments(ItemStack stack) { return EnchantmentHelper.m_44882_(stack.m_41785_()); }

    public int getEnchantmentValue(ItemStack stack) { return m_6473_(); }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return enchantment.f_44672_.m_7454_(stack.m_41720_()); }

    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }

    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }

    public boolean hasCraftingRemainingItem(ItemStack stack) { return m_41469_(); }

    public ItemStack getCraftingRemainingItem(ItemStack stack) { return m_41469_() ? new ItemStack(m_41470_()) : ItemStack.f_41583_; }

    public int getMaxDamage(ItemStack stack) { return m_41462_(); }

    public boolean isDamageable(ItemStack stack) { return m_41465_(); }

    public int getMaxStackSize(ItemStack stack) { return m_41459_(); }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }

    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return false; }

    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) { return false; }

    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    /** Stand-in for Minecraft's Item.Properties: stack size, durability, rarity, food. */
    public static class Properties {
        int maxStackSize = 64, maxDamage;
        Rarity rarity = Rarity.COMMON;
        Item craftingRemainingItem;
        FoodProperties foodProperties;
        boolean fireResistant;

        /**
         * Unlike the game, which throws when durability is already set, this accepts any size, so
         * a damageable item can become stackable.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }

        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }

        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }

        public Properties m_41495_(Item remainder) { craftingRemainingItem = remainder; return this; }

        public Properties m_41497_(Rarity r) { rarity = r; return this; }

        public Properties m_41486_() { fireResistant = true; return this; }

        public Properties m_41489_(FoodProperties food) { foodProperties = food; return this; }
    }
}
