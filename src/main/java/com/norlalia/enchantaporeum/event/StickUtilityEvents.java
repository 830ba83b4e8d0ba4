/*
 * Server-side Forge event handlers that give enchanted sticks their effects: villager actions
 * (trade reroll, mugging), a status effect on a clicked creature, surveying and fire-lighting on
 * clicked blocks, chat readouts (statistics, wayfinder), hurt reduction, reach bonuses and a
 * point-and-laugh stare. Every effect reads its strength through level(), which yields 0 for items
 * that are not sticks. Limited-use enchantments count uses in the stick's tag through wear(),
 * which breaks the stick at the maximum. Cooldown-gated ones go through activate(), which stores a
 * ready tick in the player's persistent data. pointAndLaugh fills the shared LAUGHING list, and
 * the server tick handler refreshes and prunes it.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StickUtilityEvents {
    /**
     * Prefix for persistent-data keys that hold the game tick at which an ability may fire again;
     * activate appends the ability key, for example "surveyor".
     */
    private static final String READY_PREFIX = "EnchantaporeumStickUtilityReady_";
    /**
     * This and the next two keys count uses so far in the stick stack's tag; wear increments them
     * and strips all three when one item is split off a larger stack.
     */
    private static final String STICKUP_USES = "EnchantaporeumStickupUses";
    private static final String FIRM_STICK_USES = "EnchantaporeumFirmStickUses";
    private static final String FRICTION_USES = "EnchantaporeumFrictionFireUses";
    /**
     * Fixed UUIDs let updateReach and logout find and remove exactly the Poke modifiers, without
     * touching other reach modifiers.
     */
    private static final UUID POKE_ENTITY_REACH = UUID.fromString("828e8f09-b560-4a6b-8487-42d385276af8");
    private static final UUID POKE_BLOCK_REACH = UUID.fromString("42f777d4-a0c7-4f2e-9b93-305ecfa6279d");
    /**
     * Targets being stared at, paired with the game tick when that ends; pointAndLaugh adds
     * entries and tick removes them, with at most one entry per target because pointAndLaugh drops
     * any older one first.
     */
    private static final List<LaughState> LAUGHING = new ArrayList<>();

    private StickUtilityEvents() {
    }

    /**
     * HIGHEST priority lets the Firm Stick claim a villager click before later handlers, but only
     * when player.m_6144_() is true. Over the three allowed uses the player sees "2 uses remain",
     * then "1 use remain", and the third successful reroll breaks the stick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void firmStick(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (!player.m_6144_() || !(event.getTarget() instanceof Villager villager)) {
            return;
        }

        ItemStack stick = event.getItemStack();
        int firmStick = level(stick, ModEnchantments.FIRM_STICK.get());
        if (firmStick <= 0) {
            return;
        }

        // Cancelling before the side check makes the client report SUCCESS as well, while only the
        // server goes on to reroll.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // A refused reroll returns before wear, so no use is spent on a dead villager, an m_6162_
        // villager, an excluded profession or an empty trade list.
        if (!rerollTrades(level, serverPlayer, villager)) {
            return;
        }

        int maximum = 3;
        // wear returns 0 when this use broke the stick, so the message is skipped both then and
        // when the stack has become empty.
        int uses = wear(stick, FIRM_STICK_USES, maximum, player, event.getHand());
        if (!stick.m_41619_() && uses > 0) {
            int remaining = maximum - uses;
            player.m_5661_(Component.m_237113_("THE FIRM STICK  " + remaining + " use"
                    + (remaining == 1 ? "" : "s") + " remain").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Shares HIGHEST priority with firmStick and needs the same m_6144_() and Villager conditions;
     * the Firm Stick check below keeps the two from both acting on one click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void stickup(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (!player.m_6144_() || !(event.getTarget() instanceof Villager villager)) {
            return;
        }

        ItemStack stick = event.getItemStack();
        // The Firm Stick takes precedence over Stickup on the same stick.
        if (level(stick, ModEnchantments.FIRM_STICK.get()) > 0) {
            return;
        }

        int level = level(stick, ModEnchantments.STICKUP.get());
        if (level <= 0) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        int maximum = 3;
        // MuggingEvents.mugWithStick decides whether anything happened; a false result leaves the
        // event cancelled but counts no use.
        if (!MuggingEvents.mugWithStick(serverPlayer, villager, level)) {
            return;
        }

        // The counter reads 1/3 in gold, then 2/3 in red; the third use breaks the stick, wear
        // returns 0 and nothing is shown.
        int uses = wear(stick, STICKUP_USES, maximum, player, event.getHand());
        if (!stick.m_41619_() && uses > 0) {
            player.m_5661_(Component.m_237113_("STICKUP  " + uses + "/3")
                    .m_130940_(uses >= 2 ? ChatFormatting.RED : ChatFormatting.GOLD), true);
        }
    }

    /**
     * Runs only when m_6144_() is false, the opposite of the villager handlers, and does not
     * cancel the interaction. Effect length is 60 + 80 × level ticks: level 1 gives 140 and level
     * 3 gives 300, at amplifier 0 with both flags false.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void pointer(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.m_6144_() || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        ItemStack stick = event.getItemStack();
        int level = level(stick, ModEnchantments.POINTER.get());
        if (level <= 0) {
            return;
        }

        // The client side returns here without cancelling, so the effect and the message come only
        // from the server.
        if (player.m_9236_().f_46443_) {
            return;
        }

        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19619_, 60 + level * 80, 0, false, false));
        player.m_5661_(Component.m_237113_("POINTER  ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(target.m_5446_().m_6881_().m_130940_(ChatFormatting.WHITE)), true);
        if (player.m_9236_() instanceof ServerLevel level2) {
            // Particle count grows with level: 7 at level 1 and 11 at level 3.
            level2.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20188_(),
                    target.m_20189_(), 5 + level * 2, 0.18D, 0.22D, 0.18D, 0.02D);
        }
    }

    /**
     * With m_6144_() true only Surveyor is tried, and with it false only Friction Fire, so one
     * click triggers at most one of them. The event is cancelled only by the stick actions below.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stick = event.getItemStack();
        if (!StickEnchantment.isStick(stick)) {
            return;
        }

        int surveyor = level(stick, ModEnchantments.SURVEYOR.get());
        if (surveyor > 0 && player.m_6144_()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The event stays cancelled even on the client or while on cooldown. The cooldown is
            // 80 − 10 × level ticks, for example 60 ticks at level 2.
            if (!(player.m_9236_() instanceof ServerLevel level2)
                    || !activate(player, "surveyor", "Surveyor", surveyor, 80 - surveyor * 10L)) {
                return;
            }

            survey(level2, event.getPos(), surveyor, player);
            return;
        }

        int friction = level(stick, ModEnchantments.FRICTION_FIRE.get());
        if (friction <= 0 || player.m_6144_()) {
            return;
        }

        // The client cannot run ignite, so it cancels unconditionally and leaves the real outcome
        // to the server.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // When nothing could be lit the click falls through uncancelled and no use is spent.
        if (!ignite(level, event.getPos(), event.getFace())) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The pitch varies randomly between 0.88 and 1.10.
        level.m_5594_(null, event.getPos(), SoundEvents.f_11942_, SoundSource.PLAYERS,
                1.0F, 0.88F + level.f_46441_.m_188501_() * 0.22F);
        // Uses scale with level: level 1 allows 6, so five lightings report 5 down to 1 remaining
        // and the sixth breaks the stick.
        int maximum = 2 + friction * 4;
        int uses = wear(stick, FRICTION_USES, maximum, player, event.getHand());
        if (!stick.m_41619_() && uses > 0) {
            player.m_5661_(Component.m_237113_("FRICTION FIRE  "
                    + (maximum - uses) + " uses remain").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * LOWEST priority lets every other right-click handler run first. The readout grows by level:
     * 1 gives position and facing, 2 adds biome and block light, and 3 adds day, time of day and
     * dimension.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void statistics(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_6144_()) {
            return;
        }

        ItemStack stick = event.getItemStack();
        int level = level(stick, ModEnchantments.STATISTICS.get());
        if (level <= 0 || player.m_9236_().f_46443_) {
            return;
        }

        BlockPos position = player.m_20183_();
        StringBuilder message = new StringBuilder("STATISTICS  XYZ ")
                .append(position.m_123341_()).append(" / ").append(position.m_123342_())
                .append(" / ").append(position.m_123343_()).append("  •  ")
                .append(player.m_6350_().m_122433_().toUpperCase());

        if (level >= 2) {
            // Falls back to "unknown" when m_203543_() yields no key.
            String biome = player.m_9236_().m_204166_(position).m_203543_()
                    .map(ResourceKey::m_135782_).map(Object::toString).orElse("unknown");
            int blockLight = player.m_9236_().m_45517_(LightLayer.BLOCK, position);
            message.append("  •  ").append(biome).append("  •  Light ").append(blockLight);
        }

        if (level >= 3) {
            // Whole days are 24000 ticks: a game time of 50000 shows Day 3 and Time 2000.
            long time = player.m_9236_().m_46468_();
            message.append("  •  Day ").append((time / 24000L) + 1)
                    .append("  •  Time ").append(time % 24000L)
                    .append("  •  ").append(player.m_9236_().m_46472_().m_135782_());
        }

        // Unlike the other readouts this message is sent with false rather than true.
        player.m_5661_(Component.m_237113_(message.toString()).m_130940_(ChatFormatting.AQUA), false);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * HIGHEST priority applies the reduction before lower-priority hurt handlers read the amount.
     * Only server-side hits of at least 4 whose source carries the f_268549_ tag qualify, and the
     * stronger Splint of the two hands counts.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void splint(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_
                || !event.getSource().m_269533_(DamageTypeTags.f_268549_)
                || event.getAmount() < 4.0F) {
            return;
        }

        int level = Math.max(level(player.m_21205_(), ModEnchantments.SPLINT.get()),
                level(player.m_21206_(), ModEnchantments.SPLINT.get()));
        if (level <= 0) {
            return;
        }

        // The cooldown shortens with level: 700 ticks at level 1 and 500 at level 3.
        long cooldown = 800L - level * 100L;
        if (!activate(player, "splint", "Splint", level, cooldown)) {
            return;
        }

        // Damage is multiplied by 0.8 − 0.1 × level, so 10 damage at level 2 becomes 6. The added
        // effect lasts 45 + 15 × level ticks.
        float multiplier = 0.8F - level * 0.1F;
        event.setAmount(event.getAmount() * multiplier);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45 + level * 15,
                0, false, false));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_244240_,
                SoundSource.PLAYERS, 0.75F, 0.72F + level * 0.08F);
    }

    /**
     * Not an event handler: it is called with an attacker and target and reads only the attacker's
     * m_21205_() stack. It starts a 45-tick stare window.
     */
    public static void pointAndLaugh(Player attacker, LivingEntity target) {
        ItemStack stick = attacker.m_21205_();
        if (level(stick, ModEnchantments.POINT_AND_LAUGH.get()) <= 0
                || !(attacker.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        long until = level.m_46467_() + 45L;
        // Replacing any existing entry means a repeated hit restarts the 45 ticks instead of
        // adding a second entry.
        LAUGHING.removeIf(state -> state.target == target);
        LAUGHING.add(new LaughState(target, until));
        // An immediate stare avoids waiting up to four ticks for the first refresh from tick.
        stareAt(target);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12503_,
                SoundSource.NEUTRAL, 0.35F, 1.55F);
    }

    /**
     * Runs at the END phase of each server tick. It drops entries whose target fails m_6084_(),
     * passes m_213877_(), or whose own level's game time has reached until. Surviving targets
     * refresh nearby stares every fourth f_19797_ tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Removing through the iterator is what allows deletion while walking LAUGHING.
        Iterator<LaughState> iterator = LAUGHING.iterator();
        while (iterator.hasNext()) {
            LaughState state = iterator.next();
            LivingEntity target = state.target;
            if (!target.m_6084_() || target.m_213877_() || target.m_9236_().m_46467_() >= state.until) {
                iterator.remove();
                continue;
            }

            if (target.f_19797_ % 4 == 0) {
                stareAt(target);
            }
        }
    }

    /**
     * Recomputes both Poke reach bonuses on the server at the END of every player tick, from the
     * stronger Poke in either hand. Level 1 adds 0.25 entity and 0.5 block reach, level 2 adds
     * 0.45 and 0.9, and level 3 or above adds 0.65 and 1.3. A level of 0 means removal.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;
        int level = Math.max(level(player.m_21205_(), ModEnchantments.POKE.get()),
                level(player.m_21206_(), ModEnchantments.POKE.get()));
        double wanted = level <= 0 ? 0.0D : switch (level) {
            case 1 -> 0.25D;
            case 2 -> 0.45D;
            default -> 0.65D;
        };
        double blockWanted = level <= 0 ? 0.0D : switch (level) {
            case 1 -> 0.5D;
            case 2 -> 0.9D;
            default -> 1.3D;
        };

        updateReach(player.m_21051_(ForgeMod.ENTITY_REACH.get()), POKE_ENTITY_REACH,
                "Enchantaporeum Poke entity reach", wanted);
        updateReach(player.m_21051_(ForgeMod.BLOCK_REACH.get()), POKE_BLOCK_REACH,
                "Enchantaporeum Poke block reach", blockWanted);
    }

    /**
     * Removes both Poke modifiers by UUID when the player logs out; playerTick adds them back if a
     * Poke stick is still held.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        AttributeInstance attribute = event.getEntity().m_21051_(ForgeMod.ENTITY_REACH.get());
        if (attribute != null) {
            attribute.m_22120_(POKE_ENTITY_REACH);
        }

        AttributeInstance blockAttribute = event.getEntity().m_21051_(ForgeMod.BLOCK_REACH.get());
        if (blockAttribute != null) {
            blockAttribute.m_22120_(POKE_BLOCK_REACH);
        }
    }

    /**
     * Does nothing if the attribute is absent, or if a modifier with this UUID already has the
     * wanted amount within 0.0001; that check prevents a remove-and-add on every tick. Otherwise
     * the old modifier goes first, and a new ADDITION modifier is added only for a positive
     * amount, so 0 just clears it.
     */
    private static void updateReach(AttributeInstance attribute, UUID id, String name, double wanted) {
        if (attribute == null) {
            return;
        }

        AttributeModifier old = attribute.m_22111_(id);
        if (old != null && Math.abs(old.m_22218_() - wanted) < 0.0001D) {
            return;
        }

        if (old != null) {
            attribute.m_22120_(id);
        }

        if (wanted > 0.0D) {
            attribute.m_22118_(new AttributeModifier(
                    id, name, wanted, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Returns whether the click was consumed, so the caller can stop. It needs Wayfinder on the
     * stick plus both m_6144_() and m_20142_() true; it cancels on both sides, but only the server
     * shows the readout.
     */
    public static boolean tryWayfinder(PlayerInteractEvent.RightClickItem event, ItemStack stick) {
        Player player = event.getEntity();
        int level = level(stick, ModEnchantments.WAYFINDER.get());
        if (level <= 0 || !player.m_6144_() || !player.m_20142_()) {
            return false;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player instanceof ServerPlayer serverPlayer) {
            showWayfinder(serverPlayer, level);
        }

        return true;
    }

    private static void showWayfinder(ServerPlayer player, int level) {
        BlockPos respawn = player.m_8961_();
        ResourceKey<Level> dimension = player.m_8963_();
        // Without a personal respawn point, fall back to the world spawn.
        if (respawn == null) {
            ServerLevel overworld = player.f_8924_.m_129783_();
            respawn = overworld.m_220360_();
            dimension = overworld.m_46472_();
        }

        // When home is in another dimension no direction or distance is computed; only the
        // dimension name is shown, with coordinates added at level 3.
        if (!dimension.equals(player.m_9236_().m_46472_())) {
            String message = "WAYFINDER  Home lies in " + dimension.m_135782_();
            if (level >= 3) {
                message += " at " + respawn.m_123341_() + " / " + respawn.m_123342_() + " / " + respawn.m_123343_();
            }

            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        // Offsets point from the player to the centre of the respawn block; only the horizontal
        // distance is used, so dx 3 and dz 4 show 5 blocks.
        double dx = respawn.m_123341_() + 0.5D - player.m_20185_();
        double dz = respawn.m_123343_() + 0.5D - player.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        StringBuilder message = new StringBuilder("WAYFINDER  Home: ").append(cardinal(dx, dz));
        if (level >= 2) {
            message.append("  •  ").append(Math.round(distance)).append(" blocks");
        }

        if (level >= 3) {
            message.append("  •  ").append(respawn.m_123341_()).append(" / ")
                    .append(respawn.m_123342_()).append(" / ").append(respawn.m_123343_());
        }

        player.m_5661_(Component.m_237113_(message.toString()).m_130940_(ChatFormatting.GOLD), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12107_,
                SoundSource.PLAYERS, 0.45F, 1.25F);
    }

    /**
     * Returns true only when a non-empty new trade list was installed. It refuses villagers that
     * fail m_6084_() or pass m_6162_(), the two professions f_35585_ and f_35596_, and villagers
     * that currently have no offers.
     */
    private static boolean rerollTrades(ServerLevel level, ServerPlayer player, Villager villager) {
        if (!villager.m_6084_() || villager.m_6162_()) {
            return false;
        }

        VillagerProfession profession = villager.m_7141_().m_35571_();
        if (profession == VillagerProfession.f_35585_ || profession == VillagerProfession.f_35596_) {
            player.m_5661_(Component.m_237113_("THE FIRM STICK  No business to restructure.")
                    .m_130940_(ChatFormatting.GRAY), true);
            level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12507_, SoundSource.NEUTRAL,
                    0.75F, 1.15F);
            return false;
        }

        // The old offers are kept so they can be put back if regeneration yields nothing.
        MerchantOffers previous = villager.m_6616_();
        if (previous.isEmpty()) {
            return false;
        }

        // Clearing the offers makes the villager generate a fresh set on the next lookup.
        villager.m_7189_(null);
        VillagerData data = villager.m_7141_();
        MerchantOffers rerolled = new MerchantOffers();
        // Offers are rebuilt one tier at a time from 1 up to data.m_35576_(). Each pass sets the
        // villager's data to that tier, resets its offers and appends whatever m_6616_() then
        // produces.
        for (int tier = 1; tier <= data.m_35576_(); tier++) {
            villager.m_34375_(data.m_35561_(tier));
            villager.m_35476_(null);
            rerolled.addAll(villager.m_6616_());
        }

        // The original data must be restored after the loop, or the villager would be left on the
        // last tier's data.
        villager.m_34375_(data);
        villager.m_35476_(rerolled);
        if (rerolled.isEmpty()) {
            villager.m_35476_(previous);
            return false;
        }

        level.m_8767_(ParticleTypes.f_123748_, villager.m_20185_(), villager.m_20188_() + 0.15D, villager.m_20189_(),
                10, 0.3D, 0.25D, 0.3D, 0.03D);
        level.m_8767_(ParticleTypes.f_123809_, villager.m_20185_(), villager.m_20186_() + 1.0D, villager.m_20189_(),
                12, 0.35D, 0.4D, 0.35D, 0.08D);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12509_,
                SoundSource.NEUTRAL, 0.9F, 0.92F + level.f_46441_.m_188501_() * 0.16F);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_11713_,
                SoundSource.PLAYERS, 0.55F, 1.15F);
        return true;
    }

    /**
     * Scans a cube around the clicked block for blocks of the same kind, the clicked block
     * included, marking each with particles. Radius is 2 + 2 × level, so level 1 covers a 5×5×5
     * cube of 125 positions. The count stops at 24 + 16 × level, which is 40 at level 1, so the
     * reported number never exceeds that cap.
     */
    private static void survey(ServerLevel level, BlockPos origin, int stickLevel, Player player) {
        BlockState source = level.m_8055_(origin);
        int radius = 2 + stickLevel * 2;
        int found = 0;
        int cap = 24 + stickLevel * 16;
        for (BlockPos position : BlockPos.m_121940_(origin.m_7918_(-radius, -radius, -radius),
                origin.m_7918_(radius, radius, radius))) {
            if (found >= cap) {
                break;
            }

            if (level.m_8055_(position).m_60713_(source.m_60734_())) {
                found++;
                level.m_8767_(ParticleTypes.f_123810_, position.m_123341_() + 0.5D, position.m_123342_() + 0.55D,
                        position.m_123343_() + 0.5D, 2, 0.18D, 0.18D, 0.18D, 0.01D);
            }
        }

        player.m_5661_(Component.m_237113_("SURVEYOR  " + found + " matching blocks")
                .m_130940_(ChatFormatting.AQUA), true);
        level.m_5594_(null, origin, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.55F, 1.35F);
    }

    /**
     * Returns whether anything was lit; callers spend a use and play a sound only on true.
     */
    private static boolean ignite(ServerLevel level, BlockPos clicked, Direction face) {
        BlockState state = level.m_8055_(clicked);
        // Unlit, dry campfires and candles are lit in place; anything else gets fire on the clicked face.
        if ((state.m_60734_() instanceof CampfireBlock || state.m_60734_() instanceof CandleBlock
                || state.m_60734_() instanceof CandleCakeBlock)
                && state.m_61138_(BlockStateProperties.f_61443_)
                && !state.m_61143_(BlockStateProperties.f_61443_)
                && (!state.m_61138_(BlockStateProperties.f_61362_)
                || !state.m_61143_(BlockStateProperties.f_61362_))) {
            level.m_7731_(clicked, state.m_61124_(BlockStateProperties.f_61443_, true), 11);
            return true;
        }

        // Otherwise fire is placed in the neighbouring block on the clicked face; it is refused
        // unless that position passes m_247087_() and the state from BaseFireBlock.m_49245_ passes
        // m_60710_ there.
        BlockPos firePosition = clicked.m_121945_(face);
        if (!level.m_8055_(firePosition).m_247087_()) {
            return false;
        }

        BlockState fire = BaseFireBlock.m_49245_(level, firePosition);
        if (!fire.m_60710_(level, firePosition)) {
            return false;
        }

        level.m_7731_(firePosition, fire, 11);
        return true;
    }

    /**
     * Returns the new use count, or 0 when this use broke the stick. With maximum 3 and a stored
     * count of 2 the count reaches 3, so the stick breaks instead of storing 3.
     */
    private static int wear(ItemStack stick, String key, int maximum, Player player, InteractionHand hand) {
        int uses = stick.m_41784_().m_128451_(key) + 1;
        // The stick breaks on the use that reaches the maximum.
        if (uses >= maximum) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 0.9F, 0.85F + player.m_217043_().m_188501_() * 0.25F);
            // With more than one item only one is removed, and all three counters are stripped
            // from the rest of the stack; a single stick is replaced in that hand by
            // ItemStack.f_41583_.
            if (stick.m_41613_() > 1) {
                stick.m_41774_(1);
                if (stick.m_41782_()) {
                    stick.m_41783_().m_128473_(STICKUP_USES);
                    stick.m_41783_().m_128473_(FIRM_STICK_USES);
                    stick.m_41783_().m_128473_(FRICTION_USES);
                }
            } else {
                player.m_21008_(hand, ItemStack.f_41583_);
            }

            return 0;
        }

        // The count is written back only on a non-breaking use.
        stick.m_41784_().m_128405_(key, uses);
        return uses;
    }

    /**
     * Turns nearby creatures toward the target: every living PathfinderMob within a box grown 7
     * blocks horizontally and 3 vertically. The target itself, Enemy mobs and mobs whose m_5448_()
     * is set are skipped.
     */
    private static void stareAt(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        AABB area = target.m_20191_().m_82377_(7.0D, 3.0D, 7.0D);
        for (PathfinderMob mob : level.m_6443_(PathfinderMob.class, area, LivingEntity::m_6084_)) {
            if (mob == target || mob instanceof Enemy || mob.m_5448_() != null) {
                continue;
            }

            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
    }

    /**
     * Returns false while the stored ready tick is still ahead of the player's level game time.
     * Otherwise it stores the new ready tick and starts a cooldown display named "stick_" plus the
     * key. For example, with now 1000 and an interval of 60, calls fail until tick 1060.
     */
    private static boolean activate(Player player, String key, String name, int level, long intervalTicks) {
        long now = player.m_9236_().m_46467_();
        String readyKey = READY_PREFIX + key;
        if (now < player.getPersistentData().m_128454_(readyKey)) {
            return false;
        }

        long ready = now + intervalTicks;
        player.getPersistentData().m_128356_(readyKey, ready);
        CooldownDisplayManager.start(player, "stick_" + key, name + " " + level, now, ready);
        return true;
    }

    /**
     * Gives an eight-point direction from the offset toward home, or HERE when within one block on
     * both axes. The angle atan2(−dx, dz) is 0 for pure +z, which maps to "S". Pure −x gives 90°,
     * "W", and pure +x gives −90°, which becomes 270° and "E"; angles from 337.5° round to 8 and
     * wrap to "S".
     */
    private static String cardinal(double dx, double dz) {
        if (Math.abs(dx) < 1.0D && Math.abs(dz) < 1.0D) {
            return "HERE";
        }

        double degrees = Math.atan2(-dx, dz) * 180.0D / Math.PI;
        if (degrees < 0.0D) {
            degrees += 360.0D;
        }

        String[] names = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        return names[Math.floorMod((int) Math.round(degrees / 45.0D), 8)];
    }

    /**
     * Yields 0 for anything that is not a stick, else the enchantment level clamped to 0 up to
     * max(1, m_6586_()), so a stack carrying level 5 of a three-level enchantment counts as 3.
     */
    private static int level(ItemStack stack, Enchantment enchantment) {
        return StickEnchantment.isStick(stack)
                ? Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack),
                0, Math.max(1, enchantment.m_6586_())) : 0;
    }

    /**
     * One stare entry: the target and the absolute game tick until which nearby creatures keep
     * looking at it.
     */
    private record LaughState(LivingEntity target, long until) {
    }
}
