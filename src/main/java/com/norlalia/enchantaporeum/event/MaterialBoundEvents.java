/*
 * Adds material-bound behaviour through Forge event handlers. One handler adds a tooltip line to
 * enchanted books naming the material they were scribed from or are bound to. Another records
 * where players place deposit blocks in PlayerPlacedBlocksData, and oreBreak reads those marks for
 * the f_50722_ block. Kill drops and qualifying block breaks roll extra items, with odds scaled by
 * the highest level of a bound enchantment across the player's m_6168_ stacks. boundOrigin is a
 * public helper that resolves a single material key for any stack.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.MaterialBoundEnchantment;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.MaterialBoundEnchantments;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;
import com.norlalia.enchantaporeum.registry.TurtleHelmetEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class MaterialBoundEvents {
    /**
     * Item tag marking which drops the leatherbound handler may duplicate.
     */
    private static final TagKey<Item> LEATHER_DROPS = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "bound/leather_drops"));
    /**
     * NBT string key that the tooltip reads first; a non-empty value names the material a book was
     * scribed from, and it is public so other code can write it.
     */
    public static final String SCRIBED_ORIGIN = "EnchantaporeumBoundOrigin";

    private MaterialBoundEvents() {
    }

    @SubscribeEvent
    public static void provenance(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Only enchanted books get a provenance line; every other item leaves the tooltip as it
        // is.
        if (!(stack.m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        String origin = "";
        boolean scribed = false;
        // Precedence is the explicit origin string, then the boolean "EnchantaporeumLeatherOrigin"
        // flag mapped to "leather", then a binding derived from the enchantments; only the first
        // two count as scribed.
        if (stack.m_41782_()) {
            origin = stack.m_41783_().m_128461_(SCRIBED_ORIGIN);
            scribed = !origin.isEmpty();
            if (!scribed && stack.m_41783_().m_128471_("EnchantaporeumLeatherOrigin")) {
                origin = "leather";
                scribed = true;
            }
        }
        if (!scribed) {
            origin = bookBinding(stack);
        }
        // An empty origin means no NBT mark and either no material enchantments or mixed ones, so
        // nothing is shown.
        if (origin.isEmpty()) {
            return;
        }

        // The material name is a translation key built from the origin, and the wrapping key
        // switches between the scribed and bound wording, coloured by materialColor(origin) plus
        // italic.
        Component material = Component.m_237115_("material.enchantaporeum." + origin);
        Component line = Component.m_237110_(scribed
                ? "tooltip.enchantaporeum.scribed_from_material"
                : "tooltip.enchantaporeum.bound_by_material", material)
                .m_130944_(materialColor(origin), ChatFormatting.ITALIC);
        event.getToolTip().add(line);
    }

    // A book is bound to a material only if all its material enchantments agree on one.
    private static String bookBinding(ItemStack book) {
        // Non-material enchantments are skipped, so a book with an iron-family enchantment and an
        // unrelated one yields "iron", while an iron-family plus a gold-family enchantment yields
        // "". The specific family checks run before the generic MaterialBoundEnchantment case, so
        // an enchantment that matches both is classed by the earlier check.
        String binding = "";
        for (Enchantment enchantment : EnchantmentHelper.m_44831_(book).keySet()) {
            String family = "";
            if (enchantment instanceof LeatherArmorEnchantment) {
                family = "leather";
            } else if (ChainmailArmorEnchantments.isChainmailFamily(enchantment)) {
                family = "chain";
            } else if (IronArmorEnchantments.isIronFamily(enchantment)) {
                family = "iron";
            } else if (GoldArmorEnchantments.isGoldFamily(enchantment)) {
                family = "gold";
            } else if (DiamondArmorEnchantments.isDiamondFamily(enchantment)) {
                family = "diamond";
            } else if (NetheriteArmorEnchantments.isNetheriteFamily(enchantment)) {
                family = "netherite";
            } else if (TurtleHelmetEnchantments.isTurtleFamily(enchantment)) {
                family = "turtle";
            } else if (PumpkinEnchantments.isPumpkinFamily(enchantment)) {
                family = "pumpkin";
            } else if (enchantment instanceof MaterialBoundEnchantment bound) {
                family = bound.materialKey();
            }
            if (family.isEmpty()) {
                continue;
            }
            if (binding.isEmpty()) {
                binding = family;
            } else if (!binding.equals(family)) {
                return "";
            }
        }
        return binding;
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Marks a position only when a player places one of the isBoundDeposit blocks on the
        // server, which feeds the debris check in oreBreak.
        if (event.getEntity() instanceof Player && event.getLevel() instanceof ServerLevel level
                && isBoundDeposit(event.getPlacedBlock())) {
            PlayerPlacedBlocksData.get(level).add(event.getPos());
        }
    }

    /**
     * Lowest priority means drops added by higher-priority handlers are already in the list when
     * it is scanned.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mobDrops(LivingDropsEvent event) {
        // Only deaths whose source m_7639_ is a server player get bonuses.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        // The duplicate chance per tagged drop is min(0.82, 0.25 + 0.18 × level): 0.43 at level 1,
        // 0.61 at 2, 0.79 at 3, and capped at 0.82 from level 4 up.
        int leatherbound = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LEATHERBOUND);
        if (leatherbound > 0) {
            // Copies are gathered here and added after the loop, because adding inside it would
            // modify the collection being iterated.
            List<ItemEntity> extra = new ArrayList<>();
            for (ItemEntity dropped : event.getDrops()) {
                ItemStack stack = dropped.m_32055_();
                if (stack.m_204117_(LEATHER_DROPS)
                        && player.m_217043_().m_188501_() < Math.min(0.82F, 0.25F + leatherbound * 0.18F)) {
                    ItemStack copy = stack.m_41777_();
                    // The copy keeps the source stack's data but gets a fresh count of 1 plus
                    // m_188503_(leatherbound + 1).
                    copy.m_41764_(1 + player.m_217043_().m_188503_(leatherbound + 1));
                    extra.add(new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(),
                            event.getEntity().m_20186_(), event.getEntity().m_20189_(), copy));
                }
            }
            event.getDrops().addAll(extra);
        }

        // Chain salvage needs chainbound armor and a victim that implements Enemy.
        int chainbound = armorRank(player, MaterialBoundEnchantments.CHAINBOUND);
        if (chainbound > 0 && event.getEntity() instanceof Enemy) {
            int wornGear = wornArmorPieces(event.getEntity());
            int wornChain = wornChainPieces(event.getEntity());
            // Worked example: chainbound 2 against a mob wearing four armor pieces, all chain,
            // gives 0.15 + 0.24 + 0.28 + 0.20 = 0.87, and the sum never exceeds 0.95.
            float bonus = Math.min(0.95F, 0.15F + chainbound * 0.12F + wornGear * 0.07F + wornChain * 0.05F);
            if (player.m_217043_().m_188501_() < bonus) {
                // A single second roll picks the tier, and the tests run top-down. With chainbound
                // 3 and two worn pieces, a roll under 0.14 gives f_42416_. Otherwise a roll under
                // 0.30 + 0.04 × wornChain gives one or two f_42026_. Anything else gives f_42749_
                // with a count of at least chainbound.
                float roll = player.m_217043_().m_188501_();
                ItemStack salvage;
                if (chainbound >= 3 && roll < 0.08F + wornGear * 0.03F) {
                    salvage = new ItemStack(Items.f_42416_);
                } else if (chainbound >= 2 && roll < 0.10F * chainbound + 0.04F * wornChain) {
                    salvage = new ItemStack(Items.f_42026_, 1 + (chainbound >= 3 && player.m_217043_().m_188499_() ? 1 : 0));
                } else {
                    salvage = new ItemStack(Items.f_42749_, chainbound + player.m_217043_().m_188503_(chainbound + wornGear + 1));
                }
                event.getDrops().add(new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(),
                        event.getEntity().m_20186_(), event.getEntity().m_20189_(), salvage));
            }
        }
    }

    /**
     * This runs at low priority and returns if the break is already cancelled, so a break denied
     * at normal or higher priority never gets a bonus. It still runs before the lowest-priority
     * handler that clears the player-placed mark read by the debris check below.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void oreBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        ItemStack tool = player.m_21205_();
        // No bonus when the tool fails m_41735_ for this state or carries any level of f_44985_.
        if (!tool.m_41735_(state) || tool.getEnchantmentLevel(Enchantments.f_44985_) > 0) {
            return;
        }

        // Player-placed debris only yields bonuses for players with instant build.
        boolean placed = state.m_60713_(Blocks.f_50722_) && PlayerPlacedBlocksData.get(level).contains(pos);
        if (placed && !player.m_150110_().f_35937_) {
            return;
        }

        // Bonus starts empty and only the first matching branch applies, so a block in several
        // tags is rewarded by the earliest one.
        ItemStack bonus = ItemStack.f_41583_;
        ParticleOptions particle = ParticleTypes.f_123797_;
        // Fortune only adds to the chance and never to the count, except through
        // netherDepositChance.
        int fortune = tool.getEnchantmentLevel(Enchantments.f_44987_);
        if (state.m_204336_(BlockTags.f_144258_)) {
            int rank = armorRank(player, MaterialBoundEnchantments.IRONBOUND);
            // Example: ironbound 2 with fortune 3 succeeds under 0.24 + 0.09 = 0.33.
            if (roll(player, rank, 0.12F, fortune * 0.03F)) {
                bonus = new ItemStack(Items.f_151050_);
            }
        } else if (state.m_60713_(Blocks.f_49998_)) {
            int gold = armorRank(player, MaterialBoundEnchantments.GOLDBOUND);
            int nether = armorRank(player, MaterialBoundEnchantments.NETHERBOUND);
            int rank = Math.max(gold, nether);
            // Any netherbound level switches to the nether table even when goldbound is higher.
            // Goldbound 3 with netherbound 1 uses netherDepositChance(3, …) = 1.0 and drops rank
            // plus a draw below rank + 1. Goldbound alone drops 1 + rank items at 0.12 × rank +
            // 0.025 × fortune.
            float chance = nether > 0 ? netherDepositChance(rank, fortune) : 0.12F * rank + fortune * 0.025F;
            if (rank > 0 && player.m_217043_().m_188501_() < Math.min(1.0F, chance)) {
                bonus = new ItemStack(Items.f_42587_, nether > 0 ? rank + player.m_217043_().m_188503_(rank + 1) : 1 + rank);
            }
            // Ties, including both ranks being zero, take the gold particle.
            particle = nether > gold ? ParticleTypes.f_123745_ : ParticleTypes.f_175828_;
        } else if (state.m_204336_(BlockTags.f_13043_)) {
            int rank = armorRank(player, MaterialBoundEnchantments.GOLDBOUND);
            if (roll(player, rank, 0.12F, fortune * 0.03F)) {
                bonus = new ItemStack(Items.f_151053_);
            }
            particle = ParticleTypes.f_175828_;
        } else if (state.m_204336_(BlockTags.f_144259_)) {
            int rank = armorRank(player, MaterialBoundEnchantments.DIAMONDBOUND);
            if (roll(player, rank, 0.12F, fortune * 0.03F)) {
                bonus = new ItemStack(Items.f_42415_);
            }
            particle = ParticleTypes.f_175830_;
        } else if (state.m_60713_(Blocks.f_50331_) || state.m_60713_(Blocks.f_50722_)) {
            int rank = armorRank(player, MaterialBoundEnchantments.NETHERBOUND);
            if (state.m_60713_(Blocks.f_50722_)) {
                // f_50722_ uses a flat chance that ignores fortune, with ranks above 3 treated as
                // 3. Rank 0 gives 0, so the roll always fails.
                float drop = switch (Math.min(3, rank)) {
                    case 1 -> 0.10F;
                    case 2 -> 0.20F;
                    case 3 -> 0.35F;
                    default -> 0.0F;
                };
                if (player.m_217043_().m_188501_() < drop) {
                    bonus = new ItemStack(Items.f_42792_);
                }
            } else if (rank > 0 && player.m_217043_().m_188501_() < netherDepositChance(rank, fortune)) {
                // The count is 1 plus a draw below max(1, rank); max keeps the bound positive.
                bonus = new ItemStack(Items.f_42692_, 1 + player.m_217043_().m_188503_(Math.max(1, rank)));
            }
            particle = ParticleTypes.f_123745_;
        }

        // An empty bonus means no drop, particles or sound, so failed rolls leave no trace.
        if (bonus.m_41619_()) {
            return;
        }

        // The bonus is popped at the broken block, with four particles just above its centre and a
        // quiet, high-pitched sound.
        Block.m_49840_(level, pos, bonus);
        level.m_8767_(particle, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5,
                4, 0.18, 0.18, 0.18, 0.025);
        level.m_5594_(null, pos, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.25F, 1.45F);
    }

    private static boolean roll(ServerPlayer player, int rank, float baseChance, float fortuneBonus) {
        // Rank 0 never succeeds even with fortune, and the chance is capped at 0.65; for example,
        // rank 5 with base 0.12 reaches 0.60.
        return rank > 0 && player.m_217043_().m_188501_() < Math.min(0.65F, baseChance * rank + fortuneBonus);
    }

    private static float netherDepositChance(int rank, int fortune) {
        // Rank 0 still returns fortune × 0.04, so callers guard rank > 0 themselves. Rank 2 with
        // fortune 3 gives 0.82, and rank 3 or more saturates at 1.0.
        float chance = switch (Math.min(3, rank)) {
            case 1 -> 0.40F;
            case 2 -> 0.70F;
            case 3 -> 1.00F;
            default -> 0.0F;
        };
        return Math.min(1.0F, chance + fortune * 0.04F);
    }

    /**
     * Leather wins when leatherbound sits on leather armor. Otherwise the first config-enabled
     * MaterialBoundEnchantment with a positive level whose kind matches the stack decides, in the
     * map's iteration order. Unlike bookBinding, mixed enchantments are not rejected.
     */
    public static String boundOrigin(ItemStack stack) {
        if (stack.getEnchantmentLevel(LeatherArmorEnchantments.LEATHERBOUND) > 0
                && LeatherArmorEnchantment.isLeatherArmor(stack)) {
            return "leather";
        }
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            if (Config.isEnabled(entry.getKey()) && entry.getValue() > 0
                    && entry.getKey() instanceof MaterialBoundEnchantment bound
                    && MaterialBoundEnchantment.matches(stack, bound.kind())) {
                return bound.materialKey();
            }
        }
        return "";
    }

    private static ChatFormatting materialColor(String material) {
        // Leather and pumpkin share gold, and unknown keys fall back to gray like chain.
        return switch (material) {
            case "leather" -> ChatFormatting.GOLD;
            case "chain" -> ChatFormatting.GRAY;
            case "iron" -> ChatFormatting.WHITE;
            case "gold" -> ChatFormatting.YELLOW;
            case "diamond" -> ChatFormatting.AQUA;
            case "netherite" -> ChatFormatting.DARK_PURPLE;
            case "turtle" -> ChatFormatting.DARK_GREEN;
            case "pumpkin" -> ChatFormatting.GOLD;
            default -> ChatFormatting.GRAY;
        };
    }

    private static boolean isBoundDeposit(BlockState state) {
        // These are the categories oreBreak rewards, but only positions of f_50722_ are consulted
        // later.
        return state.m_204336_(BlockTags.f_144258_) || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144259_)
                || state.m_60713_(Blocks.f_50331_) || state.m_60713_(Blocks.f_50722_);
    }

    private static int armorRank(Player player, Enchantment enchantment) {
        // This takes the highest level on any single piece, not a sum, and returns 0 when none has
        // it.
        int rank = 0;
        for (ItemStack stack : player.m_6168_()) {
            rank = Math.max(rank, stack.getEnchantmentLevel(enchantment));
        }
        return rank;
    }

    private static int wornArmorPieces(LivingEntity entity) {
        // This counts ArmorItem pieces in the four armor slots, from 0 to 4, for the chainbound
        // chance and the f_42416_ threshold.
        int worn = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            if (entity.m_6844_(slot).m_41720_() instanceof ArmorItem) {
                worn++;
            }
        }
        return worn;
    }

    private static int wornChainPieces(LivingEntity entity) {
        // This counts armor-slot stacks that MaterialBoundEnchantment matches as CHAIN, from 0 to
        // 4.
        int worn = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            if (MaterialBoundEnchantment.matches(entity.m_6844_(slot), MaterialBoundEnchantment.Kind.CHAIN)) {
                worn++;
            }
        }
        return worn;
    }
}
