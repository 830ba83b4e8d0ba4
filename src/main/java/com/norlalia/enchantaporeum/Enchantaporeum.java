/*
 * Bootstraps the mod and runs a startup self-check. The constructor hands the mod event bus to
 * each registry helper, registers a server config and networking, and then subscribes commonSetup.
 * commonSetup enqueues work that builds several stacks and asks EnchantmentHelper for enchanting
 * results from fixed seeds. It logs the counts, and logs an error if any required check fails.
 * usableRows is the per-stack helper: it counts how many of three slots would yield at least one
 * enchantment.
 */
package com.norlalia.enchantaporeum;

import com.mojang.logging.LogUtils;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModCreativeTabs;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;
import com.norlalia.enchantaporeum.registry.ModItems;
import com.norlalia.enchantaporeum.registry.ModLootFunctions;
import com.norlalia.enchantaporeum.registry.ModMenus;
import com.norlalia.enchantaporeum.registry.ModSounds;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Enchantaporeum.MODID)
public class Enchantaporeum {
    public static final String MODID = "enchantaporeum";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Forge builds the mod through this constructor and passes the loading context. All
     * registration happens here, before any lifecycle event fires.
     */
    public Enchantaporeum(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        ModEnchantments.register(modEventBus);
        // Registers the server-side config spec under its own file name,
        // enchantaporeum-server.toml, instead of a default name.
        context.registerConfig(ModConfig.Type.SERVER, Config.SPEC, "enchantaporeum-server.toml");
        ModCreativeTabs.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModItems.register(modEventBus);
        ModLootFunctions.register(modEventBus);
        // Unlike the registries above, networking takes no bus argument.
        ModNetwork.register();

        // commonSetup runs only because of this listener; without it the startup check never
        // happens.
        modEventBus.addListener(this::commonSetup);
    }

    /**
     * Startup validation only: it reports through the log and never throws, so a failed check does
     * not stop loading.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda so the EnchantmentHelper calls run on the main thread
        // after parallel setup.
        event.enqueueWork(() -> {
            ItemStack disenchantedAnvil = new ItemStack(Items.f_42146_);
            // These two values are the second and third arguments to m_220287_. The seed literal
            // passed to RandomSource makes each startup repeat the same check.
            int level30OfferSeed = 2, level30Cost = 15;
            // offerCount feeds both later calls as their count argument. A result of zero or less
            // fails the final check.
            int offerCount = EnchantmentHelper.m_220287_(
                    RandomSource.m_216335_(236045479L), level30OfferSeed, level30Cost, disenchantedAnvil);
            // Counts only results whose enchantment is a WorkstationEnchantment of family ANVIL,
            // so other enchantments in the list do not satisfy the check.
            long eligibleAnvilEnchantments = EnchantmentHelper.m_44817_(
                            offerCount, disenchantedAnvil, false).stream()
                    .filter(instance -> instance.f_44947_ instanceof WorkstationEnchantment workstation
                            && workstation.family() == WorkstationEnchantment.Family.ANVIL)
                    .count();
            // This uses a different seed from the offerCount call above; only the size of the
            // returned list is kept.
            int actualAnvilOffers = EnchantmentHelper.m_220297_(
                    RandomSource.m_216335_(335559L), disenchantedAnvil, offerCount, false).size();

            ItemStack enchantingTable = new ItemStack(Items.f_42100_);
            // Each of these four stacks must score 3 of 3 in usableRows, using its own seed
            // literal.
            int enchantingTableThreeRowSlots = usableRows(enchantingTable, 10668702L);
            ItemStack nametag = new ItemStack(Items.f_42656_);
            ItemStack itemFrame = new ItemStack(Items.f_42617_);
            ItemStack glowFrame = new ItemStack(Items.f_151063_);
            int nametagThreeRowSlots = usableRows(nametag, 1312902469L);
            int itemFrameThreeRowSlots = usableRows(itemFrame, 1179795789L);
            int glowFrameThreeRowSlots = usableRows(glowFrame, 1196183383L);
            // Every checked value is logged before the pass/fail test, so a failure can be traced
            // to the specific number. The /3 suffix marks the maximum row count.
            LOGGER.info("Enchantaporeum table check: anvilEnchantable={}, level30Offer={}, eligibleAnvilEnchantments={}, selected={}, arcaneReachRows={}/3, nameTagRows={}/3, itemFrameRows={}/3, glowFrameRows={}/3",
                    disenchantedAnvil.m_41792_(), offerCount, eligibleAnvilEnchantments, actualAnvilOffers, enchantingTableThreeRowSlots, nametagThreeRowSlots, itemFrameThreeRowSlots, glowFrameThreeRowSlots);
            // Any one condition fails the whole check. The anvil, name tag, item frame and glow
            // frame stacks must also each return true from m_41792_.
            if (!disenchantedAnvil.m_41792_() || offerCount <= 0 || eligibleAnvilEnchantments <= 0 || actualAnvilOffers <= 0
                    || enchantingTableThreeRowSlots != 3 || !nametag.m_41792_() || nametagThreeRowSlots != 3
                    || !itemFrame.m_41792_() || itemFrameThreeRowSlots != 3 || !glowFrame.m_41792_() || glowFrameThreeRowSlots != 3) {
                LOGGER.error("Enchantaporeum workstation enchanting failed its startup validation.");
            }
        });
    }

    /**
     * Returns 0 to 3, the number of slots whose seeded calls produce a positive offer and a
     * non-empty selection.
     */
    private static int usableRows(ItemStack stack, long seed) {
        int rows = 0;
        for (int slot = 0; slot < 3; slot++) {
            // For each slot, both calls get a fresh RandomSource with the same seed plus the slot
            // index, so they do not share random state. Example: seed 10668702 uses 10668702,
            // 10668703 and 10668704 for slots 0, 1 and 2.
            int offer = EnchantmentHelper.m_220287_(
                    RandomSource.m_216335_(seed + slot), slot, 15, stack);
            // A slot counts only when the offer is positive and the selection list is non-empty;
            // the && skips the second call when the offer is zero or less.
            if (offer > 0 && !EnchantmentHelper.m_220297_(
                    RandomSource.m_216335_(seed + slot), stack, offer, false).isEmpty()) {
                rows++;
            }
        }
        return rows;
    }
}
