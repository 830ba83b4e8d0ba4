/*
 * Adds curse books to the game in two ways: an extra pool on selected vanilla chest loot tables,
 * and a rare wandering trader offer. loot maps each table id to a chance and a themed list of
 * curses. add turns that list into a pool of enchanted books whose NBT comes from bookTag.
 * wandering draws from ALL, the full curse list, instead. Every book produced carries its curse at
 * level 1.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GeneralCurseAcquisitionEvents {
    /**
     * Used only by the wandering trader; the loot tables use the hand-picked lists in loot.
     */
    private static final List<RegistryObject<Enchantment>> ALL = List.of(
            ModEnchantments.CURSE_OF_CONDUCTION, ModEnchantments.ILLITERATE, ModEnchantments.CURSE_OF_DYSMORPHIA,
            ModEnchantments.CURSE_OF_THE_TREES, ModEnchantments.CURSE_OF_SNEEZING, ModEnchantments.CURSE_OF_BUTTERFINGERS,
            ModEnchantments.CURSE_OF_VERTIGO, ModEnchantments.CURSE_OF_ALLERGIES, ModEnchantments.CURSE_OF_BAD_KNEES,
            ModEnchantments.CURSE_OF_BEES, ModEnchantments.CURSE_OF_DISARRAY, ModEnchantments.CURSE_OF_THE_IDIOT,
            ModEnchantments.CURSE_OF_FUMBLING, ModEnchantments.CURSE_OF_THE_MITE, ModEnchantments.CURSE_OF_SILVER,
            ModEnchantments.CURSE_OF_INSOMNIA, ModEnchantments.CURSE_OF_THE_HATED, ModEnchantments.CURSE_OF_REJECTION,
            ModEnchantments.CURSE_OF_THE_STINK, ModEnchantments.CURSE_OF_THE_CHICKEN, ModEnchantments.CURSE_OF_STICKY_FINGERS,
            ModEnchantments.CURSE_OF_THE_DRUNKARD, ModEnchantments.CURSE_OF_THE_INVERTED,
            ModEnchantments.CURSE_OF_THE_DYSFUNCTIONAL, ModEnchantments.CURSE_OF_MYOPIA, ModEnchantments.CURSE_OF_FALSE_FOOTING,
            ModEnchantments.CURSE_OF_REFUSAL, ModEnchantments.CURSE_OF_THE_BRINE, ModEnchantments.CURSE_OF_THE_DAMNED,
            ModEnchantments.CURSE_OF_THE_ASTHMATIC, ModEnchantments.CURSE_OF_THE_CRIPPLE, ModEnchantments.CURSE_OF_INFLATION,
            ModEnchantments.CURSE_OF_THE_PIGLINS, ModEnchantments.CURSE_OF_THE_PEBBLE, ModEnchantments.CURSE_OF_MISPLACEMENT,
            ModEnchantments.CURSE_OF_THE_LEFT_SHOE, ModEnchantments.CURSE_OF_CLUMSINESS, ModEnchantments.CURSE_OF_STAGE_FRIGHT,
            ModEnchantments.CURSE_OF_SEASICKNESS, ModEnchantments.CURSE_OF_FARTING, ModEnchantments.CURSE_OF_DREAD,
            ModEnchantments.CURSE_OF_DARKNESS, ModEnchantments.CURSE_OF_HALLUCINATION, ModEnchantments.CURSE_OF_MISCLICK,
            ModEnchantments.CURSE_OF_THE_MAD_COW, ModEnchantments.CURSE_OF_THE_POSSESSED, ModEnchantments.CURSE_OF_MISFIRE,
            ModEnchantments.CURSE_OF_THE_SINKING, ModEnchantments.CURSE_OF_THE_LIGHT, ModEnchantments.CURSE_OF_THE_NIGHT_SKY,
            ModEnchantments.CURSE_OF_THE_TRICKSTER, ModEnchantments.CURSE_OF_POVERTY, ModEnchantments.CURSE_OF_THE_NARRATOR);

    private GeneralCurseAcquisitionEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        String id = event.getName().toString();
        // Checks run in order and the first match wins, so a table gains at most one extra pool.
        // The substring tests on "bastion", "shipwreck", "underwater_ruin" and "stronghold" catch
        // every table whose id contains them. The village branch covers every table under
        // chests/village/.
        if (id.equals("minecraft:chests/abandoned_mineshaft")) add(event, 0.05F, ModEnchantments.CURSE_OF_SILVER, ModEnchantments.CURSE_OF_THE_PEBBLE, ModEnchantments.CURSE_OF_BAD_KNEES, ModEnchantments.CURSE_OF_THE_LEFT_SHOE, ModEnchantments.CURSE_OF_CLUMSINESS, ModEnchantments.CURSE_OF_THE_SINKING, ModEnchantments.CURSE_OF_DREAD);
        else if (id.equals("minecraft:chests/ancient_city")) add(event, 0.07F, ModEnchantments.CURSE_OF_DARKNESS, ModEnchantments.CURSE_OF_HALLUCINATION, ModEnchantments.CURSE_OF_THE_BRINE, ModEnchantments.CURSE_OF_DYSMORPHIA, ModEnchantments.ILLITERATE, ModEnchantments.CURSE_OF_THE_POSSESSED);
        else if (id.equals("minecraft:chests/woodland_mansion")) add(event, 0.06F, ModEnchantments.CURSE_OF_THE_POSSESSED, ModEnchantments.CURSE_OF_THE_TRICKSTER, ModEnchantments.CURSE_OF_THE_IDIOT, ModEnchantments.CURSE_OF_MISPLACEMENT, ModEnchantments.CURSE_OF_DISARRAY, ModEnchantments.CURSE_OF_REJECTION, ModEnchantments.CURSE_OF_THE_HATED, ModEnchantments.CURSE_OF_THE_NARRATOR);
        else if (id.contains("bastion") || id.equals("minecraft:chests/nether_bridge")) add(event, 0.05F, ModEnchantments.CURSE_OF_THE_PIGLINS, ModEnchantments.CURSE_OF_THE_DRUNKARD, ModEnchantments.CURSE_OF_THE_LIGHT, ModEnchantments.CURSE_OF_THE_ASTHMATIC, ModEnchantments.CURSE_OF_MISFIRE, ModEnchantments.CURSE_OF_BUTTERFINGERS);
        else if (id.equals("minecraft:chests/end_city_treasure")) add(event, 0.06F, ModEnchantments.CURSE_OF_THE_MITE, ModEnchantments.CURSE_OF_THE_INVERTED, ModEnchantments.CURSE_OF_THE_DYSFUNCTIONAL, ModEnchantments.CURSE_OF_MYOPIA, ModEnchantments.CURSE_OF_VERTIGO, ModEnchantments.CURSE_OF_THE_NIGHT_SKY, ModEnchantments.CURSE_OF_MISCLICK);
        else if (id.contains("shipwreck") || id.contains("underwater_ruin")) add(event, 0.045F, ModEnchantments.CURSE_OF_CONDUCTION, ModEnchantments.CURSE_OF_THE_DAMNED, ModEnchantments.CURSE_OF_SEASICKNESS, ModEnchantments.CURSE_OF_THE_ASTHMATIC, ModEnchantments.CURSE_OF_THE_SINKING, ModEnchantments.CURSE_OF_REFUSAL);
        else if (id.equals("minecraft:chests/jungle_temple")) add(event, 0.05F, ModEnchantments.CURSE_OF_THE_TREES, ModEnchantments.CURSE_OF_BEES, ModEnchantments.CURSE_OF_ALLERGIES, ModEnchantments.CURSE_OF_SNEEZING, ModEnchantments.CURSE_OF_THE_CHICKEN);
        else if (id.equals("minecraft:chests/desert_pyramid")) add(event, 0.05F, ModEnchantments.CURSE_OF_FARTING, ModEnchantments.CURSE_OF_THE_DRUNKARD, ModEnchantments.CURSE_OF_MYOPIA, ModEnchantments.CURSE_OF_THE_CRIPPLE, ModEnchantments.CURSE_OF_FALSE_FOOTING);
        else if (id.equals("minecraft:chests/pillager_outpost")) add(event, 0.045F, ModEnchantments.CURSE_OF_MISFIRE, ModEnchantments.CURSE_OF_BUTTERFINGERS, ModEnchantments.CURSE_OF_THE_MAD_COW, ModEnchantments.CURSE_OF_THE_HATED, ModEnchantments.CURSE_OF_STAGE_FRIGHT);
        else if (id.contains("stronghold") || id.equals("minecraft:chests/simple_dungeon")) add(event, 0.045F, ModEnchantments.CURSE_OF_INSOMNIA, ModEnchantments.CURSE_OF_STAGE_FRIGHT, ModEnchantments.CURSE_OF_STICKY_FINGERS, ModEnchantments.CURSE_OF_FUMBLING, ModEnchantments.CURSE_OF_REFUSAL, ModEnchantments.CURSE_OF_THE_NARRATOR);
        else if (id.startsWith("minecraft:chests/village/")) add(event, 0.03F, ModEnchantments.CURSE_OF_REJECTION, ModEnchantments.CURSE_OF_INFLATION, ModEnchantments.CURSE_OF_POVERTY, ModEnchantments.CURSE_OF_THE_STINK, ModEnchantments.CURSE_OF_THE_CHICKEN, ModEnchantments.CURSE_OF_ALLERGIES, ModEnchantments.CURSE_OF_SNEEZING);
    }

    @SafeVarargs
    private static void add(LootTableLoadEvent event, float chance, RegistryObject<Enchantment>... curses) {
        // Builds one pool per matched table with a single roll, and the chance gates the whole
        // pool at once. The name is built from the absolute value of the table id's hash. For the
        // mineshaft, about 5% of chests gain one book. With no weights set, each of its seven
        // curses is equally likely, at roughly 0.71% per chest.
        LootPool.Builder pool = LootPool.m_79043_()
                .name("enchantaporeum_general_curses_" + Math.abs(event.getName().hashCode()))
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));
        for (RegistryObject<Enchantment> curse : curses) {
            // Each entry is an enchanted book whose tag is replaced by the stored-enchantment tag
            // for that curse.
            pool.m_79076_(LootItem.m_79579_(Items.f_42690_)
                    .m_79078_(LootNbtFunctions.setTag(bookTag(curse.get()))));
        }
        event.getTable().addPool(pool.m_79082_());
    }

    @SubscribeEvent
    public static void wandering(WandererTradesEvent event) {
        // The listing runs whenever a trader's rare trades are generated, and 94% of calls produce
        // no offer.
        event.getRareTrades().add((trader, random) -> {
            if (random.m_188501_() >= 0.06F) return null;
            // The curse is picked before the emerald price is rolled.
            ItemStack book = EnchantedBookItem.m_41161_(
                    new EnchantmentInstance(ALL.get(random.m_188503_(ALL.size())).get(), 1));
            // The price is 18 plus a roll of 0–18, so 18 to 36 emeralds. The offer can be used
            // once, gives 15 experience and has a 0.2 price multiplier.
            return new MerchantOffer(new ItemStack(Items.f_42616_, 18 + random.m_188503_(19)), book, 1, 15, 0.2F);
        });
    }

    /**
     * Builds the tag that enchanted books use for stored enchantments: a StoredEnchantments list
     * holding one entry with the enchantment's registry id and a short lvl of 1.
     */
    private static CompoundTag bookTag(Enchantment enchantment) {
        CompoundTag tag = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(stored);
        tag.m_128365_("StoredEnchantments", list);
        return tag;
    }
}
