/*
 * Makes the mod's fishing enchantments obtainable through loot chests, the fishing loot table,
 * fished drops and trades. The LootTableLoadEvent handlers match table names and append one extra
 * pool per book through addBook, which builds the book from a StoredEnchantments tag made by
 * bookTag. discoverAbyssal adds a rare book straight to the drops of deep catches in tagged
 * biomes, with the depth measured by waterDepth. The villager and wandering-trader handlers add
 * chance-gated book offers, all built by offer.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishingAcquisitionEvents {
    /**
     * Tables are matched by comparing their names as strings.
     */
    private static final String FISHING_LOOT = "minecraft:gameplay/fishing";
    /**
     * This set decides which chest tables get hellbait; the switch below then picks each table's
     * chance.
     */
    private static final Set<String> NETHER_BAIT_TREASURE = Set.of(
        "minecraft:chests/nether_bridge",
        "minecraft:chests/bastion_treasure",
        "minecraft:chests/bastion_bridge",
        "minecraft:chests/bastion_other",
        "minecraft:chests/bastion_hoglin_stable"
    );

    private FishingAcquisitionEvents() {
    }

    @SubscribeEvent
    public static void snowTreasureBooks(LootTableLoadEvent event) {
        // Only the igloo chest gets frostbait, at a 9% chance each time the table is rolled.
        if (!"minecraft:chests/igloo_chest".equals(event.getName().toString())) {
            return;
        }
        addBook(event, "frostbait", ModEnchantments.FROSTBAIT.get(), 1, 0.090F);
    }

    @SubscribeEvent
    public static void netherTreasureBooks(LootTableLoadEvent event) {
        String name = event.getName().toString();
        if (!NETHER_BAIT_TREASURE.contains(name)) {
            return;
        }
        // bastion_other and bastion_hoglin_stable share the default 5.5%.
        float chance = switch (name) {
            case "minecraft:chests/bastion_treasure" -> 0.100F;
            case "minecraft:chests/bastion_bridge" -> 0.075F;
            case "minecraft:chests/nether_bridge" -> 0.070F;
            default -> 0.055F;
        };
        addBook(event, "hellbait", ModEnchantments.HELLBAIT.get(), 1, chance);
    }

    @SubscribeEvent
    public static void fishingTreasureBooks(LootTableLoadEvent event) {
        if (!FISHING_LOOT.equals(event.getName().toString())) {
            return;
        }
        addBook(event, "deepcast_i", ModEnchantments.DEEPCAST.get(), 1, 0.016F);
        addBook(event, "deepcast_ii", ModEnchantments.DEEPCAST.get(), 2, 0.0045F);
        addBook(event, "deepcast_iii", ModEnchantments.DEEPCAST.get(), 3, 0.0008F);
        addBook(event, "anglers_eye_i", ModEnchantments.ANGLERS_EYE.get(), 1, 0.016F);
        addBook(event, "anglers_eye_ii", ModEnchantments.ANGLERS_EYE.get(), 2, 0.0045F);
        addBook(event, "anglers_eye_iii", ModEnchantments.ANGLERS_EYE.get(), 3, 0.0008F);
        addBook(event, "local_waters_i", ModEnchantments.LOCAL_WATERS.get(), 1, 0.012F);
        addBook(event, "local_waters_ii", ModEnchantments.LOCAL_WATERS.get(), 2, 0.0032F);
        addBook(event, "local_waters_iii", ModEnchantments.LOCAL_WATERS.get(), 3, 0.00055F);
    }

    /**
     * LOWEST priority makes this run after other handlers of the event, so it adds to the drops
     * list they leave.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void discoverAbyssal(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        FishingHook hook = event.getHookEntity();
        BlockPos pos = hook.m_20183_();
        // Depth is counted from the hook's block downward. A depth under 12, or a biome outside
        // the tag, gives no book.
        int depth = waterDepth(level, pos);
        if (depth < 12 || !level.m_204166_(pos).m_203656_(BiomeTags.f_207603_)) {
            return;
        }
        ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
        // With no rod, both enchantment levels count as 0.
        int luck = rod.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44953_, rod);
        int deepcast = rod.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.DEEPCAST.get(), rod);
        // The depth bonus stops growing at 0.010, which depth 22 reaches. For example, depth 20
        // with luck 2 and deepcast 1 gives 0.006 + 0.008 + 0.003 + 0.0015 = 0.0185.
        float chance = 0.006F + Math.min(0.010F, (depth - 12) * 0.001F) + luck * 0.0015F + deepcast * 0.0015F;
        if (player.m_217043_().m_188501_() >= chance) {
            return;
        }
        // The book is added to the catch rather than replacing it.
        event.getDrops().add(EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.ABYSSAL.get(), 1)));
    }

    @SubscribeEvent
    public static void fishermanTrades(VillagerTradesEvent event) {
        // Only one profession is affected; the get(3), get(4) and get(5) lists are the trade
        // levels these offers join.
        if (event.getType() != VillagerProfession.f_35591_) {
            return;
        }
        // Each entry draws against its own chance first and yields null instead of an offer when
        // the draw fails. The emerald price is a base plus a random extra, here 22 + m_188503_(6).
        event.getTrades().get(3).add((entity, random) -> random.m_188501_() < 0.220F ? offer(ModEnchantments.CRATE_FISHING.get(), 1, 22 + random.m_188503_(6), new ItemStack(Items.f_42768_)) : null);
        event.getTrades().get(3).add((entity, random) -> random.m_188501_() < 0.200F ? offer(ModEnchantments.OLD_BOOT.get(), 1, 18 + random.m_188503_(6), new ItemStack(Items.f_42463_)) : null);
        event.getTrades().get(4).add((entity, random) -> random.m_188501_() < 0.180F ? offer(ModEnchantments.CRATE_FISHING.get(), 2, 31 + random.m_188503_(7), new ItemStack(Items.f_42768_, 2)) : null);
        // At this level, GONE_FISHING and PATIENT_LINE also draw a random enchantment level.
        event.getTrades().get(4).add((entity, random) -> random.m_188501_() < 0.200F ? offer(ModEnchantments.GONE_FISHING.get(), 1 + random.m_188503_(2), 27 + random.m_188503_(8), new ItemStack(Items.f_42655_)) : null);
        event.getTrades().get(4).add((entity, random) -> random.m_188501_() < 0.180F ? offer(ModEnchantments.PATIENT_LINE.get(), 1 + random.m_188503_(2), 26 + random.m_188503_(7), new ItemStack(Items.f_42401_, 8)) : null);
        event.getTrades().get(4).add((entity, random) -> random.m_188501_() < 0.160F ? offer(ModEnchantments.OLD_BOOT.get(), 2, 27 + random.m_188503_(7), new ItemStack(Items.f_42463_, 2)) : null);
        event.getTrades().get(5).add((entity, random) -> random.m_188501_() < 0.110F ? offer(ModEnchantments.CRATE_FISHING.get(), 3, 46 + random.m_188503_(9), new ItemStack(Items.f_42716_)) : null);
        event.getTrades().get(5).add((entity, random) -> random.m_188501_() < 0.120F ? offer(ModEnchantments.GONE_FISHING.get(), 3, 43 + random.m_188503_(9), new ItemStack(Items.f_42715_, 2)) : null);
        event.getTrades().get(5).add((entity, random) -> random.m_188501_() < 0.100F ? offer(ModEnchantments.PATIENT_LINE.get(), 3, 41 + random.m_188503_(9), new ItemStack(Items.f_42524_)) : null);
        event.getTrades().get(5).add((entity, random) -> random.m_188501_() < 0.110F ? offer(ModEnchantments.OLD_BOOT.get(), 3, 40 + random.m_188503_(8), new ItemStack(Items.f_42463_, 3)) : null);
        // The level-5 bait offer is the rarest fisherman entry, at 3%.
        event.getTrades().get(5).add((entity, random) -> random.m_188501_() < 0.030F ? baitOffer(random, 44 + random.m_188503_(9)) : null);
    }

    @SubscribeEvent
    public static void wanderingBaitTrades(WandererTradesEvent event) {
        // The bait offer goes into the wandering trader's rare list at 2%.
        event.getRareTrades().add((entity, random) -> random.m_188501_() < 0.020F ? baitOffer(random, 46 + random.m_188503_(11)) : null);
    }

    private static MerchantOffer baitOffer(RandomSource random, int emeralds) {
        // 0 gives hellbait and 1 gives frostbait; any other value gives voidbait.
        int pick = random.m_188503_(3);
        if (pick == 0) {
            return offer(ModEnchantments.HELLBAIT.get(), 1, emeralds, new ItemStack(Items.f_42585_, 4));
        }
        if (pick == 1) {
            return offer(ModEnchantments.FROSTBAIT.get(), 1, emeralds, new ItemStack(Items.f_42201_, 4));
        }
        return offer(ModEnchantments.VOIDBAIT.get(), 1, emeralds, new ItemStack(Items.f_42730_, 4));
    }

    private static MerchantOffer offer(Enchantment enchantment, int level, int emeralds, ItemStack second) {
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level));
        // The buyer pays emeralds plus the second stack. The offer can be used once, gives 30
        // experience and has a 0.20 price multiplier.
        return new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), second, book, 1, 30, 0.20F);
    }

    private static void addBook(LootTableLoadEvent event, String id, Enchantment enchantment, int level, float chance) {
        // Each pool is named from the id, so the ids used for one table must differ from each
        // other. The pool rolls once and yields a book only when its random-chance condition
        // passes.
        event.getTable().addPool(LootPool.m_79043_()
            .name("enchantaporeum_fishing_" + id)
            .m_165133_(ConstantValue.m_165692_(1.0F))
            .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
            .m_79076_(LootItem.m_79579_(Items.f_42690_)
                .m_79078_(LootNbtFunctions.setTag(bookTag(enchantment, level))))
            .m_79082_());
    }

    private static CompoundTag bookTag(Enchantment enchantment, int level) {
        // Builds the tag {StoredEnchantments:[{id, lvl}]}, with the enchantment's registry id as a
        // string and the level stored as a short.
        CompoundTag tag = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(stored);
        tag.m_128365_("StoredEnchantments", list);
        return tag;
    }

    // Counts water blocks straight down from the position, capped at 32.
    private static int waterDepth(ServerLevel level, BlockPos pos) {
        // The hook's own block counts, so a hook whose block holds no water returns 0; the
        // 32-block cap bounds the loop.
        int depth = 0;
        BlockPos test = pos;
        while (depth < 32 && level.m_6425_(test).m_205070_(FluidTags.f_13131_)) {
            depth++;
            test = test.m_7495_();
        }
        return depth;
    }
}
