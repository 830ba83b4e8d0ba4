/*
 * Registers an operator command, enchantaporeum legendary_sizes, that gives the caller eight
 * container items holding trophy fish across a fixed ladder of 47 visual scales. There are two
 * boxes for each of four species. For each target scale, statsForScale searches for integer weight
 * and length values that LegendaryFishTrophy maps to that scale. trophy then builds the fish data
 * around those values and hands it to createFish. box packs up to 24 of these fish, with numbered
 * slots, into the item's BlockEntityTag.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFishTestCommand {
    /**
     * Each species key is written as the stored Species value and also fed to displaySpecies for
     * the box title.
     */
    private static final String[] SPECIES = {"salmon", "cod", "pufferfish", "tropical_fish"};
    /**
     * The target scales rise in order. With 47 entries, the first box per species holds indices 0
     * to 23, and the second holds 24 to 46, which is 23 fish.
     */
    private static final float[] SCALES = {
            1.05F, 1.25F, 1.475F, 1.75F, 2.05F, 2.35F, 2.65F, 2.95F,
            3.275F, 3.625F, 3.975F, 4.325F, 4.675F, 5.025F, 5.375F,
            5.725F, 6.075F, 6.45F, 6.825F, 7.175F, 7.55F, 7.975F,
            8.5F, 9.15F, 9.85F, 10.55F, 11.25F, 12.3F, 13.75F,
            15.25F, 16.75F, 18.25F, 19.75F, 21.25F, 22.75F, 24.0F,
            25.25F, 26.75F, 28.25F, 29.75F, 31.25F, 32.75F, 34.25F,
            35.75F, 37.25F, 38.75F, 39.75F
    };

    private LegendaryFishTestCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Only sources that pass the level-2 check can run the command, which calls giveSet on the
        // source's player.
        event.getDispatcher().register(Commands.m_82127_("enchantaporeum")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("legendary_sizes")
                        .executes(context -> giveSet(context.getSource().m_81375_()))));
    }

    private static int giveSet(ServerPlayer player) {
        int count = 0;
        for (String species : SPECIES) {
            for (int page = 0; page < 2; page++) {
                ItemStack box = box(player, species, page);
                // A box that the first insertion call rejects is passed to the second call
                // instead.
                if (!player.m_150109_().m_36054_(box)) player.m_36176_(box, false);
                count++;
            }
        }
        player.m_213846_(Component.m_237113_("Given eight legendary size-test boxes.").m_130940_(ChatFormatting.AQUA));
        // Returns 8 as the command result, because every box is counted whichever way it was
        // handed over.
        return count;
    }

    private static ItemStack box(ServerPlayer player, String species, int page) {
        ItemStack box = new ItemStack(Items.f_42275_);
        box.m_41714_(Component.m_237113_(displaySpecies(species) + " Legendary Sizes " + (page + 1) + "/2")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        ListTag items = new ListTag();
        // Page 1 starts at 24 and ends at min(47, 48) = 47. Slot numbers restart from 0 inside
        // each box.
        int start = page * 24;
        int end = Math.min(SCALES.length, start + 24);
        for (int index = start; index < end; index++) {
            ItemStack fish = trophy(player, species, SCALES[index]);
            CompoundTag tag = fish.m_41739_(new CompoundTag());
            tag.m_128344_("Slot", (byte) (index - start));
            items.add(tag);
        }
        CompoundTag blockEntity = new CompoundTag();
        blockEntity.m_128365_("Items", items);
        box.m_41700_("BlockEntityTag", blockEntity);
        return box;
    }

    private static ItemStack trophy(ServerPlayer player, String species, float targetScale) {
        int[] exact = statsForScale(targetScale);
        CompoundTag data = new CompoundTag();
        data.m_128359_("Name", LegendaryFishTrophy.sizeClass(targetScale));
        data.m_128359_("Species", species);
        data.m_128405_("Weight", exact[0]);
        data.m_128405_("Length", exact[1]);
        data.m_128405_("Escapes", 0);
        data.m_128405_("RewardTier", 0);
        data.m_128359_("Medium", "water");
        data.m_128405_("Temperament", 0);
        // VisualScale is recomputed from the rounded stats, so it can differ slightly from
        // targetScale, while Name is derived from the target itself.
        data.m_128350_("VisualScale", LegendaryFishTrophy.visualScaleFromStats(exact[0], exact[1]));
        return LegendaryFishTrophy.createFish(data, player.m_36316_().getName());
    }

    private static int[] statsForScale(float target) {
        float low = 0.0F;
        float high = 30.0F;
        // Bisection over mid in [0, 30]. Both stats grow with mid: mid 0 gives weight 50 and
        // length 150, and mid 1 gives 850 and 650. While the resulting scale is below the target,
        // low moves up; otherwise high moves down. This relies on visualScaleFromStats rising with
        // the stats. A target beyond what mid 30 yields converges to 30.
        for (int index = 0; index < 28; index++) {
            float mid = (low + high) * 0.5F;
            int weight = Math.round((5.0F + mid * 80.0F) * 10.0F);
            int length = Math.round((15.0F + mid * 50.0F) * 10.0F);
            if (LegendaryFishTrophy.visualScaleFromStats(weight, length) < target) low = mid;
            else high = mid;
        }
        float mid = (low + high) * 0.5F;
        return new int[]{Math.round((5.0F + mid * 80.0F) * 10.0F), Math.round((15.0F + mid * 50.0F) * 10.0F)};
    }

    /**
     * Unknown keys fall back to Cod.
     */
    private static String displaySpecies(String species) {
        return switch (species) {
            case "salmon" -> "Salmon";
            case "pufferfish" -> "Pufferfish";
            case "tropical_fish" -> "Tropical Fish";
            default -> "Cod";
        };
    }
}
