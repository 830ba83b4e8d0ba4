/*
 * Server-side Forge event handlers that give shovels their enchantment effects, and give
 * Tidecutter its effect on pickaxes as well. They react to block breaks, item entities joining a
 * level, right-clicks on blocks, damage to living entities and break-speed queries. Each handler
 * reads the enchantment level from the player's stack and passes that level to private helpers.
 * The helpers scan box-shaped areas around the clicked block or the player, break, remove or place
 * blocks, and charge durability through damage(). Two pieces of state are shared: the static
 * auxiliaryBreak flag, which stops helper-driven breaks from starting Snowplow again, and a
 * per-player persistent-data entry that holds the Earthwright cooldown.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.NativeBlockDropContext;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class ShovelEnchantmentEvents {
    /**
     * Key in the player's persistent data holding the game time (from m_46467_) at which
     * Earthwright may run again. earthwright() writes it and rightClick compares it to the current
     * time.
     */
    private static final String EARTHWRIGHT_READY_AT = "enchantaporeum:earthwright_ready_at";
    /**
     * Set to true only while clearSnow, grade or trench are breaking blocks through m_9280_, and
     * reset in their finally blocks even if a break throws. While it is set, breakBlock skips
     * Snowplow, so a break arriving during one of those loops cannot start a nested snow clearing.
     * Preservation, Sifter and Mudlark are not gated by it.
     */
    private static boolean auxiliaryBreak;

    private ShovelEnchantmentEvents() {
    }

    /**
     * HIGHEST priority lets Preservation cancel the break before listeners of lower priority
     * handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakBlock(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack shovel = player.m_21205_();
        if (!MiningEnchantment.isShovel(shovel)) {
            return;
        }

        var state = event.getState();
        var pos = event.getPos();
        // Preservation handles only the two listed blocks. It cancels the event and removes the
        // block itself, so Sifter, Mudlark and Snowplow never run for that break.
        if (shovel.getEnchantmentLevel(ModEnchantments.PRESERVATION.get()) > 0
                && (state.m_60713_(Blocks.f_271439_) || state.m_60713_(Blocks.f_276445_))) {
            event.setCanceled(true);
            // The drop is built from the block's own item. When a block entity exists, its data is
            // written onto the stack through m_186338_, so the contents travel with the item.
            ItemStack preserved = new ItemStack(state.m_60734_().m_5456_());
            var entity = level.m_7702_(pos);
            if (entity != null) {
                BlockItem.m_186338_(preserved, entity.m_58903_(), entity.m_187482_());
            }
            // The block is removed with m_7471_ rather than broken normally, so the block's usual
            // drops are not produced; the only drop is the preserved stack below.
            level.m_7471_(pos, false);
            Block.m_49840_(level, pos, preserved);
            // Preservation costs a flat 8 durability per block, which damage() skips when the
            // player's f_35937_ ability flag is set.
            damage(shovel, player, 8);
            level.m_8767_(ParticleTypes.f_175828_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.02);
            level.m_5594_(null, pos, SoundEvents.f_276624_, SoundSource.BLOCKS, 0.7F, 1.2F);
            return;
        }

        int sifter = shovel.getEnchantmentLevel(ModEnchantments.SIFTER.get());
        // The chance is 0.09 per level, so level 1 gives 9% and level 3 gives 27%. The find is an
        // extra drop on top of the block's normal break.
        if (sifter > 0 && (state.m_204336_(Tags.Blocks.SAND) || state.m_204336_(Tags.Blocks.GRAVEL))
                && level.f_46441_.m_188501_() < 0.09F * sifter) {
            // m_188503_(10) yields 0 to 9. Each of the first three items therefore has a 1 in 10
            // chance, and the default item has 7 in 10.
            ItemStack find = switch (level.f_46441_.m_188503_(10)) {
                case 0 -> new ItemStack(Items.f_42587_);
                case 1 -> new ItemStack(Items.f_42749_);
                case 2 -> new ItemStack(Items.f_42695_);
                default -> new ItemStack(Items.f_42484_);
            };
            Block.m_49840_(level, pos, find);
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0);
        }

        int mudlark = shovel.getEnchantmentLevel(ModEnchantments.MUDLARK.get());
        // Mudlark triggers at 10% per level on any of the three blocks. The first block drops 1 +
        // m_188503_(mudlark) items; at level 3 that is 1 to 3. The other two blocks drop a single
        // item, chosen between two items by a coin flip from m_188499_.
        if (mudlark > 0 && (state.m_60713_(Blocks.f_50129_) || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_220834_))
                && level.f_46441_.m_188501_() < 0.1F * mudlark) {
            ItemStack bonus = state.m_60713_(Blocks.f_50129_)
                    ? new ItemStack(Items.f_42461_, 1 + level.f_46441_.m_188503_(mudlark))
                    : new ItemStack(level.f_46441_.m_188499_() ? Items.f_220175_ : Items.f_42461_);
            Block.m_49840_(level, pos, bonus);
        }

        int snowplow = shovel.getEnchantmentLevel(ModEnchantments.SNOWPLOW.get());
        // The auxiliaryBreak check keeps snow broken by clearSnow itself from starting another
        // clearSnow.
        if (!auxiliaryBreak && snowplow > 0 && isSnow(state)) {
            clearSnow(level, player, pos, snowplow);
        }
    }

    /**
     * HIGHEST priority lets the stack be swapped before other listeners see the item entity.
     * NativeBlockDropContext.forItem links the spawned item to the block break that produced it,
     * and returns null when it cannot.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void transformFiredDrop(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        var drop = NativeBlockDropContext.forItem(level, item);
        // The change happens only if the breaking tool was a shovel with Fired Earth and the
        // broken block passes firedMaterial.
        if (drop == null || !MiningEnchantment.isShovel(drop.tool) || !firedMaterial(drop.state)
                || drop.tool.getEnchantmentLevel(ModEnchantments.FIRED_EARTH.get()) <= 0) {
            return;
        }
        ItemStack source = item.m_32055_();
        ItemStack result = firedResult(source);
        // An empty result means the dropped item has no fired form, so the entity is left
        // unchanged.
        if (result.m_41619_()) {
            return;
        }
        // The count carries over from the source but is capped at the result's maximum stack size.
        // A source of 5 gives 5 results; a source of 20 with a result capped at 16 gives 16.
        result.m_41764_(Math.min(result.m_41741_(), source.m_41613_()));
        item.m_32045_(result);
        level.m_8767_(ParticleTypes.f_175834_, item.m_20185_(), item.m_20186_(), item.m_20189_(),
                4, 0.12, 0.12, 0.12, 0.01);
    }

    /**
     * The abilities are tried in a fixed order, and the first one whose conditions match claims
     * the click and ends the handler. For that reason the order of the branches decides which
     * enchantment wins when a shovel has several.
     */
    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        ItemStack shovel = player.m_21120_(event.getHand());
        if (!MiningEnchantment.isShovel(shovel)) {
            return;
        }
        BlockPos clicked = event.getPos();
        BlockState state = level.m_8055_(clicked);

        int buriedBounty = shovel.getEnchantmentLevel(ModEnchantments.BURIED_BOUNTY.get());
        // Buried Bounty fires only on a container whose saved LootTable string names buried
        // treasure and whose persistent flag is not yet set. Setting the flag afterwards limits
        // each chest to one payout through this path.
        if (buriedBounty > 0
                && level.m_7702_(clicked) instanceof RandomizableContainerBlockEntity chest
                && !chest.getPersistentData().m_128471_("EnchantaporeumBuriedBountyClaimed")
                && "minecraft:chests/buried_treasure".equals(chest.m_187482_().m_128461_("LootTable"))) {
            // m_59640_ is called with the player before the bonus items are inserted, so both its
            // result and the extra rewards end up in the same inventory.
            chest.m_59640_(player);
            addBuriedRewards(level, chest, buriedBounty);
            chest.getPersistentData().m_128379_("EnchantaporeumBuriedBountyClaimed", true);
            chest.m_6596_();
            level.m_8767_(ParticleTypes.f_123748_, clicked.m_123341_() + 0.5,
                    clicked.m_123342_() + 1.0, clicked.m_123343_() + 0.5, 12, 0.4, 0.25, 0.4, 0.03);
            level.m_5594_(null, clicked, SoundEvents.f_12275_, SoundSource.BLOCKS,
                    0.45F, 1.65F);
            return;
        }

        // Sneak-clicking a top face with Earthwright, when the player may build, always takes the
        // click, even while on cooldown, so the later sneak abilities never run for this shovel.
        if (player.m_6144_() && event.getFace() == Direction.UP && player.m_150110_().f_35938_
                && shovel.getEnchantmentLevel(ModEnchantments.EARTHWRIGHT.get()) > 0) {
            // While the stored time is still in the future, the click is consumed without effect,
            // as the comment above describes.
            if (level.m_46467_() >= player.getPersistentData().m_128454_(EARTHWRIGHT_READY_AT)) {
                earthwright(level, player, shovel);
            }
            succeed(event);
            return;
        }

        int pathfinder = shovel.getEnchantmentLevel(ModEnchantments.PATHFINDER.get());
        // Pathfinder needs no sneak, a click on the top face and a pathable block. Brushcutter,
        // below, accepts any face.
        if (!player.m_6144_() && pathfinder > 0 && event.getFace() == Direction.UP
                && pathable(state) && player.m_150110_().f_35938_) {
            makePaths(level, player, shovel, clicked, pathfinder);
            succeed(event);
            return;
        }

        int brush = shovel.getEnchantmentLevel(ModEnchantments.BRUSHCUTTER.get());
        if (!player.m_6144_() && brush > 0 && isBrush(state) && player.m_150110_().f_35938_) {
            clearBrush(level, player, shovel, clicked, brush);
            succeed(event);
            return;
        }
        if (!player.m_6144_()) {
            // The remaining abilities only apply while sneaking.
            return;
        }

        int foundation = shovel.getEnchantmentLevel(ModEnchantments.FOUNDATION.get());
        // Foundation and Landscaper both need a top-face click. Landscaper does not test f_35938_.
        if (foundation > 0 && event.getFace() == Direction.UP && player.m_150110_().f_35938_) {
            foundation(level, player, shovel, foundation);
            succeed(event);
            return;
        }

        int landscaper = shovel.getEnchantmentLevel(ModEnchantments.LANDSCAPER.get());
        if (landscaper > 0 && event.getFace() == Direction.UP) {
            grade(level, player, shovel, landscaper);
            succeed(event);
            return;
        }

        int trencher = shovel.getEnchantmentLevel(ModEnchantments.TRENCHER.get());
        // Trencher applies only to faces whose axis passes m_122479_. It digs toward m_122424_ of
        // the clicked face, starting at the clicked block.
        if (trencher > 0 && event.getFace().m_122434_().m_122479_()) {
            trench(level, player, shovel, clicked, event.getFace().m_122424_(), trencher);
            succeed(event);
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // The bonus applies only when the damage source's m_7639_ is a server player and the
        // victim's mob type is f_21641_.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getEntity().m_6336_() != MobType.f_21641_) {
            return;
        }
        ItemStack shovel = player.m_21205_();
        int level = shovel.getEnchantmentLevel(ModEnchantments.GRAVEDIGGER.get());
        if (level > 0 && MiningEnchantment.isShovel(shovel)) {
            // The bonus is 0.5 + 0.5 per level, so level 1 adds 1.0 damage and level 3 adds 2.0.
            event.setAmount(event.getAmount() + 0.5F + 0.5F * level);
        }
    }

    @SubscribeEvent
    public static void underwaterSpeed(PlayerEvent.BreakSpeed event) {
        var player = event.getEntity();
        if (!player.isEyeInFluidType(ForgeMod.WATER_TYPE.get())) {
            return;
        }
        ItemStack tool = player.m_21205_();
        int level = tool.getEnchantmentLevel(ModEnchantments.TIDECUTTER.get());
        // Tidecutter applies to both pickaxes and shovels, and only while the player's eyes are in
        // water.
        if (level <= 0 || (!MiningEnchantment.isPickaxe(tool) && !MiningEnchantment.isShovel(tool))) {
            return;
        }
        boolean aquaAffinity = EnchantmentHelper.m_44934_(player);
        // Without the m_44934_ enchantment the speed is multiplied by 5, and with it by 1. It is
        // then multiplied by 1 + 0.03 per level, so level 2 without m_44934_ gives 5 × 1.06 = 5.3
        // times the speed.
        float waterCorrection = aquaAffinity ? 1F : 5F;
        float modestBonus = 1F + 0.03F * level;
        event.setNewSpeed(event.getNewSpeed() * waterCorrection * modestBonus);
    }

    private static void makePaths(ServerLevel level, ServerPlayer player, ItemStack shovel,
                                  BlockPos center, int rank) {
        // Ranks 1 and 2 give lengths 3 and 5; any other rank gives 7.
        int length = rank == 1 ? 3 : rank == 2 ? 5 : 7;
        // The yaw is split into eight 45° sectors, with sector 0 centred on yaw 0. floorMod keeps
        // negative yaws in 0..7: yaw 0 gives octant 0 and forward (0, +1), yaw 90 gives floor(2.5)
        // = 2 and forward (-1, 0), and yaw -45 gives floor(-0.5) = -1, which becomes 7, and
        // forward (+1, +1).
        int octant = Math.floorMod((int) Math.floor((player.m_146908_() + 22.5F) / 45F), 8);
        int forwardX = switch (octant) {
            case 1, 2, 3 -> -1;
            case 5, 6, 7 -> 1;
            default -> 0;
        };
        int forwardZ = switch (octant) {
            case 0, 1, 7 -> 1;
            case 3, 4, 5 -> -1;
            default -> 0;
        };
        boolean diagonal = forwardX != 0 && forwardZ != 0;
        // The side step is perpendicular to the forward step for straight directions: forward (0,
        // +1) gives side (-1, 0), and forward (-1, 0) gives side (0, -1). For a diagonal, sideZ is
        // forced to 0, so forward (+1, +1) gets side (-1, 0). Each row therefore covers the
        // forward cell plus one side cell.
        int sideX = -forwardZ;
        int sideZ = diagonal ? 0 : forwardX;
        int changed = 0;
        for (int distance = 0; distance < length; distance++) {
            for (int width = 0; width < 2; width++) {
                BlockPos pos = center.m_7918_(
                        forwardX * distance + sideX * width,
                        0,
                        forwardZ * distance + sideZ * width);
                BlockState state = level.m_8055_(pos);
                // A block is converted only if it is pathable and the block above it passes
                // m_60795_.
                if (pathable(state) && level.m_8055_(pos.m_7494_()).m_60795_()) {
                    level.m_7731_(pos, Blocks.f_152481_.m_49966_(), 3);
                    changed++;
                }
            }
        }
        if (changed > 0) {
            // Durability costs one per two converted blocks, with a minimum of one: 5 changes cost
            // 2 and 1 change costs 1. Nothing is charged, and no sound plays, when nothing
            // changed.
            damage(shovel, player, Math.max(1, changed / 2));
            level.m_5594_(null, center, SoundEvents.f_12406_,
                    SoundSource.BLOCKS, 0.65F, 1F);
        }
    }

    private static void clearSnow(ServerLevel level, ServerPlayer player, BlockPos center, int rank) {
        auxiliaryBreak = true;
        // The box spans radius rank+1 horizontally and one layer above and below the centre. Rank
        // 1 checks 5 × 3 × 5 = 75 positions.
        int radius = rank + 1;
        try {
            for (int x = -radius; x <= radius; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        if (isSnow(level.m_8055_(pos))) {
                            // Blocks go through m_9280_ on the player's f_8941_, not through
                            // direct removal. Any BreakEvent this produces meets auxiliaryBreak
                            // already set.
                            player.f_8941_.m_9280_(pos);
                        }
                    }
                }
            }
        } finally {
            auxiliaryBreak = false;
        }
    }

    private static void clearBrush(ServerLevel level, ServerPlayer player, ItemStack shovel,
                                   BlockPos center, int rank) {
        int radius = rank + 1;
        int cleared = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (!isBrush(level.m_8055_(pos))) {
                        continue;
                    }
                    // Brush is removed directly with m_7471_, so these removals do not go through
                    // the m_9280_ path used by clearSnow, grade and trench.
                    level.m_7471_(pos, false);
                    cleared++;
                    // The seed chance per cleared block is 0.10 + 0.06 per rank, so rank 1 gives
                    // 16% and rank 3 gives 28%.
                    if (level.f_46441_.m_188501_() < 0.10F + 0.06F * rank) {
                        Block.m_49840_(level, pos, randomSeed(level));
                    }
                }
            }
        }
        if (cleared > 0) {
            // Durability costs one per six cleared blocks, with a minimum of one, and only when
            // something was cleared.
            damage(shovel, player, Math.max(1, cleared / 6));
        }
        // The particle count is capped at 24 and is 0 when nothing was cleared. The spread grows
        // with the radius.
        level.m_8767_(ParticleTypes.f_123749_, center.m_123341_() + 0.5, center.m_123342_() + 0.5,
                center.m_123343_() + 0.5, Math.min(24, cleared), radius * 0.35, 0.3,
                radius * 0.35, 0.02);
    }

    private static void foundation(ServerLevel level, ServerPlayer player, ItemStack shovel,
                                  int rank) {
        // targetY is the layer just below the player's block position. Each column of the
        // (2·rank+1)-wide square is filled at that layer and downward.
        int targetY = player.m_20183_().m_7495_().m_123342_();
        int radius = rank;
        int placed = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos pos = new BlockPos(player.m_146903_() + x, targetY,
                        player.m_146907_() + z);
                int depth = fillDepth(level, pos, rank);
                // The fill runs from depth-1 down to 0, so it starts at the lowest gap just above
                // the support and works up to targetY. When dirt runs out, the blocks already
                // placed in that column rest on the support.
                for (int down = depth - 1; down >= 0; down--) {
                    if (!takeDirt(player)) {
                        break;
                    }
                    level.m_7731_(pos.m_6625_(down), Blocks.f_50493_.m_49966_(), 3);
                    placed++;
                }
            }
        }
        if (placed > 0) {
            // Durability costs one per four placed blocks, with a minimum of one, and only when
            // something was placed.
            damage(shovel, player, Math.max(1, placed / 4));
        }
        ring(level, player.m_20183_().m_175288_(targetY), radius, ParticleTypes.f_123748_);
    }

    private static void grade(ServerLevel level, ServerPlayer player, ItemStack shovel,
                              int rank) {
        int targetY = player.m_20183_().m_7495_().m_123342_();
        int radius = rank + 1;
        int removed = 0;
        auxiliaryBreak = true;
        try {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Each column is scanned from targetY+4 down to targetY+1. Blocks passing
                    // m_60795_ are skipped, and the column stops at the first block that is not
                    // terraformable, so nothing below it is touched.
                    for (int y = targetY + 4; y > targetY; y--) {
                        BlockPos pos = new BlockPos(player.m_146903_() + x, y,
                                player.m_146907_() + z);
                        BlockState state = level.m_8055_(pos);
                        if (state.m_60795_()) {
                            continue;
                        }
                        if (!terraformable(state)) {
                            break;
                        }
                        if (player.f_8941_.m_9280_(pos)) {
                            removed++;
                        }
                    }
                }
            }
        } finally {
            auxiliaryBreak = false;
        }
        ring(level, player.m_20183_().m_175288_(targetY), radius, ParticleTypes.f_123797_);
    }

    private static void trench(ServerLevel level, ServerPlayer player, ItemStack shovel,
                               BlockPos start, Direction into, int rank) {
        // Ranks 1 and 2 give lengths 3 and 5, and any other rank gives 7. Only rank 3 widens the
        // trench to three blocks along into.m_122427_(); every other rank digs one block wide.
        // Every rank digs two blocks high from the start block.
        int length = rank == 1 ? 3 : rank == 2 ? 5 : 7;
        Direction side = into.m_122427_();
        int halfWidth = rank == 3 ? 1 : 0;
        auxiliaryBreak = true;
        try {
            for (int depth = 0; depth < length; depth++) {
                for (int width = -halfWidth; width <= halfWidth; width++) {
                    for (int height = 0; height < 2; height++) {
                        // At depth 0 the position is the clicked block itself, so rank 2 covers 5
                        // × 1 × 2 = 10 positions.
                        BlockPos pos = start.m_5484_(into, depth)
                                .m_5484_(side, width)
                                .m_6630_(height);
                        if (terraformable(level.m_8055_(pos))) {
                            player.f_8941_.m_9280_(pos);
                        }
                    }
                }
            }
        } finally {
            auxiliaryBreak = false;
        }
    }

    private static void earthwright(ServerLevel level, ServerPlayer player, ItemStack shovel) {
        int targetY = player.m_20183_().m_7495_().m_123342_();
        // The fixed radius of 8 covers a 17 × 17 square of columns around the player.
        int radius = 8;
        int stockpile = 0;
        int changed = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // First pass: the six layers above targetY are cut from the top down in each
                // column. The column stops at the first non-terraformable block, and each removed
                // block adds one to stockpile.
                for (int y = targetY + 6; y > targetY; y--) {
                    BlockPos pos = new BlockPos(player.m_146903_() + x, y,
                            player.m_146907_() + z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    if (!terraformable(state)) {
                        break;
                    }
                    level.m_7471_(pos, false);
                    stockpile++;
                    changed++;
                }
            }
        }
        // Second pass: the gaps at and below targetY, up to 6 deep, are filled bottom-up. Each
        // placement uses stockpile first and then takeDirt, and the column stops when both are
        // exhausted.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos pos = new BlockPos(player.m_146903_() + x, targetY,
                        player.m_146907_() + z);
                int depth = fillDepth(level, pos, 6);
                for (int down = depth - 1; down >= 0; down--) {
                    if (stockpile > 0) {
                        stockpile--;
                    } else if (!takeDirt(player)) {
                        break;
                    }
                    level.m_7731_(pos.m_6625_(down), Blocks.f_50493_.m_49966_(), 3);
                    changed++;
                }
            }
        }
        // Leftover stockpile is dropped at the player's position in stacks of at most 64, so 150
        // becomes 64, 64 and 22. Every removed block becomes one f_42329_ item here, whatever the
        // block was.
        while (stockpile > 0) {
            int count = Math.min(64, stockpile);
            Block.m_49840_(level, player.m_20183_(), new ItemStack(Items.f_42329_, count));
            stockpile -= count;
        }
        // Unlike the other helpers, this charge always applies, at one per three changes with a
        // minimum of one, even when nothing changed.
        damage(shovel, player, Math.max(1, changed / 3));
        long now = level.m_46467_();
        // The cooldown is 200 ticks of game time. It is stored for the check in rightClick and
        // handed to CooldownDisplayManager with the same start and end.
        long readyAt = now + 200L;
        player.getPersistentData().m_128356_(EARTHWRIGHT_READY_AT, readyAt);
        CooldownDisplayManager.start(player, "earthwright", "Earthwright", now, readyAt);
        ring(level, player.m_20183_().m_175288_(targetY), radius, ParticleTypes.f_123810_);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 0.55F, 0.55F);
    }

    private static boolean takeDirt(ServerPlayer player) {
        // With the f_35937_ ability flag set, every placement is free and the inventory is not
        // touched.
        if (player.m_150110_().f_35937_) {
            return true;
        }
        // The first stack in the f_35974_ list that matches any of the three items gives up one
        // item. The method returns false only when no such stack exists.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42329_) || stack.m_150930_(Items.f_42382_)
                    || stack.m_150930_(Items.f_151064_)) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /**
     * A column fills only if the surface cell passes m_60795_. The method returns the distance to
     * the first block below that does not pass m_60795_, and only when that block passes m_60838_;
     * otherwise it returns 0. With three empty cells above a solid block, it returns 3, and the
     * caller fills offsets 2, 1 and 0. Gaps deeper than maximum return 0 and stay unfilled.
     */
    private static int fillDepth(ServerLevel level, BlockPos surface, int maximum) {
        if (!level.m_8055_(surface).m_60795_()) {
            return 0;
        }
        for (int depth = 1; depth <= maximum; depth++) {
            BlockPos support = surface.m_6625_(depth);
            BlockState state = level.m_8055_(support);
            if (!state.m_60795_()) {
                return state.m_60838_(level, support) ? depth : 0;
            }
        }
        return 0;
    }

    private static void damage(ItemStack shovel, ServerPlayer player, int amount) {
        if (!player.m_150110_().f_35937_ && amount > 0) {
            // The callback passes EquipmentSlot.MAINHAND to m_21166_ whatever hand the shovel is
            // in, including the hand taken from the right-click event.
            shovel.m_41622_(amount, player,
                    p -> p.m_21166_(EquipmentSlot.MAINHAND));
        }
    }

    private static void succeed(PlayerInteractEvent.RightClickBlock event) {
        // Cancelling alone would leave the result unset. SUCCESS marks the click as handled, so
        // later listeners and the block's own interaction do not act on it.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void ring(ServerLevel level, BlockPos center, int radius, ParticleOptions particle) {
        // 32 particles are spaced 11.25° apart on a circle of the given radius, just above the
        // centre block's layer.
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2D * i / 32D;
            level.m_8767_(particle, center.m_123341_() + 0.5 + Math.cos(angle) * radius,
                    center.m_123342_() + 1.05, center.m_123343_() + 0.5 + Math.sin(angle) * radius,
                    1, 0, 0, 0, 0);
        }
    }

    private static ItemStack randomSeed(ServerLevel level) {
        // m_188503_(5) gives each of the first three seeds a 1 in 5 chance and the default seed 2
        // in 5.
        Item seed = switch (level.f_46441_.m_188503_(5)) {
            case 0 -> Items.f_42577_;
            case 1 -> Items.f_42578_;
            case 2 -> Items.f_42733_;
            default -> Items.f_42404_;
        };
        return new ItemStack(seed);
    }

    private static void addBuriedRewards(ServerLevel level, RandomizableContainerBlockEntity chest,
                                         int rank) {
        // Each claim inserts rank+1 rolled rewards, so rank 2 adds three.
        for (int i = 0; i < rank + 1; i++) {
            insert(chest, buriedReward(level, rank));
        }
    }

    private static ItemStack buriedReward(ServerLevel level, int rank) {
        // The thresholds are cumulative over a roll of 0 to 99. At rank 1, rolls 0–4 give the
        // first item (5%), 5–14 the second (10%), 15–29 the third (15%), 30–54 the fourth (25%),
        // 55–74 the fifth (20%) and 75–99 the last (25%). Higher ranks widen the first two bands
        // and narrow the third.
        int roll = level.f_46441_.m_188503_(100);
        if (roll < 4 + rank) {
            return new ItemStack(Items.f_42415_);
        }
        if (roll < 13 + rank * 2) {
            return new ItemStack(Items.f_42715_);
        }
        if (roll < 30) {
            // m_188503_(n) yields 0 to n-1, so the counts are 1..rank+1 here, 1..rank+2 for the
            // next item, 2..rank+3 for the fifth and 2..rank+4 for the last.
            return new ItemStack(Items.f_42616_, 1 + level.f_46441_.m_188503_(rank + 1));
        }
        if (roll < 55) {
            return new ItemStack(Items.f_42417_, 1 + level.f_46441_.m_188503_(rank + 2));
        }
        if (roll < 75) {
            return new ItemStack(Items.f_42696_, 2 + level.f_46441_.m_188503_(2 + rank));
        }
        return new ItemStack(Items.f_42416_, 2 + level.f_46441_.m_188503_(3 + rank));
    }

    private static void insert(RandomizableContainerBlockEntity chest, ItemStack incoming) {
        // Slots are tried in order, and the first slot that is empty or can absorb the whole stack
        // wins. An earlier empty slot is therefore used before a later partial stack. If no slot
        // qualifies, the stack is not placed anywhere.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack existing = chest.m_8020_(slot);
            if (existing.m_41619_()) {
                chest.m_6836_(slot, incoming);
                return;
            }
            // Merging requires m_150942_ to match and the combined count to fit within the
            // existing stack's maximum. A stack that would overflow is never split.
            if (ItemStack.m_150942_(existing, incoming)
                    && existing.m_41613_() + incoming.m_41613_() <= existing.m_41741_()) {
                existing.m_41769_(incoming.m_41613_());
                chest.m_6596_();
                return;
            }
        }
    }

    /**
     * The four blocks Pathfinder may convert. rightClick uses this for the clicked block and
     * makePaths for each cell in the strip.
     */
    private static boolean pathable(BlockState state) {
        return state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50440_)
                || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_152549_);
    }

    /**
     * The blocks that grade, trench and earthwright may remove, made up of one block tag, the sand
     * and gravel tags, two single blocks and everything isSnow accepts.
     */
    private static boolean terraformable(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(Tags.Blocks.SAND)
                || state.m_204336_(Tags.Blocks.GRAVEL) || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_) || isSnow(state);
    }

    /**
     * Used both by Snowplow's trigger and by its area scan, and included in terraformable.
     */
    private static boolean isSnow(BlockState state) {
        return state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_152499_);
    }

    /**
     * The five blocks Brushcutter clears. The same set decides whether a click starts clearBrush
     * at all.
     */
    private static boolean isBrush(BlockState state) {
        return state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_)
                || state.m_60713_(Blocks.f_50036_);
    }

    /**
     * Fired Earth checks the broken block's state with this, while firedResult separately checks
     * the dropped item.
     */
    private static boolean firedMaterial(BlockState state) {
        return state.m_204336_(Tags.Blocks.SAND) || state.m_60713_(Blocks.f_50129_);
    }

    private static ItemStack firedResult(ItemStack source) {
        // Two source items map to the same result. Any unmapped item falls through to f_41583_,
        // which transformFiredDrop rejects through m_41619_.
        if (source.m_150930_(Items.f_41830_) || source.m_150930_(Items.f_41831_)) {
            return new ItemStack(Items.f_41904_);
        }
        if (source.m_150930_(Items.f_42461_)) {
            return new ItemStack(Items.f_42460_);
        }
        if (source.m_150930_(Items.f_41983_)) {
            return new ItemStack(Items.f_42199_);
        }
        return ItemStack.f_41583_;
    }
}
