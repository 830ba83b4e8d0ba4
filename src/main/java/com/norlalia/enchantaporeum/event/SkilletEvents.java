/*
 * Gives axes with the skillet enchantment two effects when a server player deals damage directly:
 * extra hit damage with a sound, and smelting of raw meat dropped by the victim. Both handlers
 * require the player to be both source entities of the damage and to hold an axe with the
 * enchantment.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModSounds;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkilletEvents {
    /**
     * Three meat tags from different naming conventions are checked, so meats from other mods can
     * match under any of them.
     */
    private static final TagKey<Item> FORGE_RAW_MEATS = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("forge", "raw_meats")
    );
    private static final TagKey<Item> COMMON_RAW_MEAT = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("c", "foods/raw_meat")
    );
    private static final TagKey<Item> COMMON_RAW_MEATS = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("c", "raw_meats")
    );

    private SkilletEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hit(LivingHurtEvent event) {
        if (!Config.isEnabled("skillet")) {
            return;
        }
        // Requiring both source entities to be the same player excludes damage the player is only
        // credited for, such as from a projectile; zero or negative amounts are skipped.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F) {
            return;
        }

        ItemStack axe = player.m_21205_();
        if (!isAxe(axe)) {
            return;
        }
        int enchantmentLevel = axe.getEnchantmentLevel(ModEnchantments.SKILLET.get());
        if (enchantmentLevel <= 0) {
            return;
        }

        int rank = Mth.m_14045_(enchantmentLevel, 1, 3);
        event.setAmount(event.getAmount() + (0.5F + rank * 0.5F));
        level.m_5594_(null, event.getEntity().m_20183_(), ModSounds.SKILLET_HIT.get(), SoundSource.PLAYERS,
                0.16F, 0.96F + level.f_46441_.m_188501_() * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cookDrops(LivingDropsEvent event) {
        if (!Config.isEnabled("skillet")) {
            return;
        }
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player) {
            return;
        }

        ItemStack axe = player.m_21205_();
        if (!isAxe(axe) || axe.getEnchantmentLevel(ModEnchantments.SKILLET.get()) <= 0) {
            return;
        }

        for (ItemEntity drop : event.getDrops()) {
            ItemStack raw = drop.m_32055_();
            if (raw.m_41619_() || !isRawMeat(raw)) {
                continue;
            }

            SimpleContainer inventory = new SimpleContainer(raw.m_255036_(1));
            Optional<SmeltingRecipe> recipe = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, inventory, level);
            if (recipe.isEmpty()) {
                continue;
            }

            ItemStack cooked = recipe.get().m_8043_(level.m_9598_()).m_41777_();
            if (cooked.m_41619_()) {
                continue;
            }
            // The recipe output is per single input: a raw stack of 3 with a 1-item result becomes
            // 3 cooked items.
            cooked.m_41764_(cooked.m_41613_() * raw.m_41613_());
            drop.m_32045_(cooked);
        }
    }

    /**
     * Membership in any of the three tags, or matching one of seven listed items, is enough.
     */
    private static boolean isRawMeat(ItemStack stack) {
        return stack.m_204117_(FORGE_RAW_MEATS)
                || stack.m_204117_(COMMON_RAW_MEAT)
                || stack.m_204117_(COMMON_RAW_MEATS)
                || stack.m_150930_(Items.f_42579_)
                || stack.m_150930_(Items.f_42485_)
                || stack.m_150930_(Items.f_42581_)
                || stack.m_150930_(Items.f_42658_)
                || stack.m_150930_(Items.f_42697_)
                || stack.m_150930_(Items.f_42526_)
                || stack.m_150930_(Items.f_42527_);
    }

    private static boolean isAxe(ItemStack stack) {
        // Empty stacks are rejected before WeaponCompatibility is consulted.
        return !stack.m_41619_() && WeaponCompatibility.isAxeWeapon(stack);
    }
}
