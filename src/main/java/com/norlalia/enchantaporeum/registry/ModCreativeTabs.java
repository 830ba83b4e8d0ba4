/*
 * Declares the mod's single creative tab through a DeferredRegister, which only reaches the game
 * once register(eventBus) is called. The tab's icon is a level-1 KINETIC_REBOUND book. Its
 * built-in contents are books for every enabled, non-secret entry in ModEnchantments.ALL, followed
 * by ModItems.ANIMAL_HEADS. The armor registries append their own books to this same tab through
 * their event listeners.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.Config;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs
{
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "enchantaporeum");

    public static final RegistryObject<CreativeModeTab> ENCHANTAPOREUM = CREATIVE_TABS.register(
            "enchantaporeum",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("creativetab.enchantaporeum.enchantaporeum"))
                    .m_257737_(() -> {
                        ItemStack icon = EnchantedBookItem.m_41161_(new EnchantmentInstance(
                                ModEnchantments.KINETIC_REBOUND.get(),
                                1
                        ));
                        // Falls back to a stack of Items.f_42517_ when m_41619_() reports true for
                        // the built book.
                        if (icon.m_41619_())
                        {
                            return new ItemStack(Items.f_42517_);
                        }
                        return icon;
                    })
                    .m_257501_((params, output) -> {
                        for (RegistryObject<Enchantment> enchantment : ModEnchantments.ALL)
                        {
                            Enchantment value = enchantment.get();
                            // Disabled enchantments, and those that ModEnchantments flags as
                            // secret combinations, get no books. The check runs when the contents
                            // are built.
                            if (!Config.isEnabled(value) || ModEnchantments.isSecretCombination(value))
                            {
                                continue;
                            }
                            // KINETIC_REBOUND always shows exactly four books, levels 1 to 4,
                            // whatever its m_6586_() returns. Every other enchantment uses
                            // m_6586_(), so a value of 5 gives five books.
                            int creativeMaximum = value == ModEnchantments.KINETIC_REBOUND.get() ? 4 : value.m_6586_();
                            for (int level = 1; level <= creativeMaximum; level++)
                            {
                                output.m_246342_(EnchantedBookItem
                                        .m_41161_(new EnchantmentInstance(value, level)));
                            }
                        }
                        // Heads are added after all the books, one stack per registered item.
                        for (RegistryObject<Item> head : ModItems.ANIMAL_HEADS)
                        {
                            output.m_246326_((ItemLike) head.get());
                        }
                    })
                    .m_257652_()
    );

    private ModCreativeTabs()
    {
    }

    /**
     * Must be called with the mod event bus before the tab exists; until then,
     * ENCHANTAPOREUM.get() in the armor registries' tab listeners has no value.
     */
    public static void register(IEventBus eventBus)
    {
        CREATIVE_TABS.register(eventBus);
    }
}
