/*
 * Owns the mod's single network channel: register gives each packet type a numeric id and a
 * direction, and the static send helpers build a packet and choose who receives it. register must
 * run once, before any send, and both sides must register the same types in the same order,
 * because ids come from the running counter nextId. Server-side helpers target one player, a
 * player plus everyone tracking that player, or every player within a radius of a point in one
 * level. Helpers that call sendToServer belong on the client.
 */
package com.norlalia.enchantaporeum.network;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both accept predicates compare with equals, so client and server use this channel only when
     * their strings match exactly; any change to a packet's byte layout needs a new string, or
     * peers with different layouts would misread each other.
     */
    private static final String PROTOCOL = "23";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(ResourceLocation.fromNamespaceAndPath("enchantaporeum", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /**
     * Next id to hand out; it starts at 0 and register takes one per message, leaving it at 25.
     */
    private static int nextId;

    private ModNetwork() {
    }

    /**
     * Ids follow line order: RailgunImpactPacket gets 0, MiragePacket 13, LegendaryFightPacket 17
     * and NarratorRequestPacket 24. Inserting a line shifts every id after it, while appending at
     * the end keeps existing ids; a second call would keep counting from 25.
     */
    public static void register() {
        // Twenty of these messages are accepted only on the way to clients; the five marked
        // PLAY_TO_SERVER (tomahawk recall, sword technique, Herobrine hit, carried-entity throw,
        // narrator request) only on the way to the server.
        CHANNEL.registerMessage(nextId++, RailgunImpactPacket.class, RailgunImpactPacket::encode, RailgunImpactPacket::decode, RailgunImpactPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, RailgunFlightPacket.class, RailgunFlightPacket::encode, RailgunFlightPacket::decode, RailgunFlightPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CooldownDisplayPacket.class, CooldownDisplayPacket::encode, CooldownDisplayPacket::decode, CooldownDisplayPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, EntityScalePacket.class, EntityScalePacket::encode, EntityScalePacket::decode, EntityScalePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CapacitorChargePacket.class, CapacitorChargePacket::encode, CapacitorChargePacket::decode, CapacitorChargePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, ElytraMotionPacket.class, ElytraMotionPacket::encode, ElytraMotionPacket::decode, ElytraMotionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CauldronTintPacket.class, CauldronTintPacket::encode, CauldronTintPacket::decode, CauldronTintPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, RecallTomahawkPacket.class, RecallTomahawkPacket::encode, RecallTomahawkPacket::decode, RecallTomahawkPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, DecapitationVisualPacket.class, DecapitationVisualPacket::encode, DecapitationVisualPacket::decode, DecapitationVisualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, RageMeterPacket.class, RageMeterPacket::encode, RageMeterPacket::decode, RageMeterPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, WhirlwindSpinPacket.class, WhirlwindSpinPacket::encode, WhirlwindSpinPacket::decode, WhirlwindSpinPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, TombRaiderHighlightPacket.class, TombRaiderHighlightPacket::encode, TombRaiderHighlightPacket::decode, TombRaiderHighlightPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, SwordGuardPacket.class, SwordGuardPacket::encode, SwordGuardPacket::decode, SwordGuardPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, MiragePacket.class, MiragePacket::encode, MiragePacket::decode, MiragePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, SwordTechniquePacket.class, SwordTechniquePacket::encode, SwordTechniquePacket::decode, SwordTechniquePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, SecondSelfPacket.class, SecondSelfPacket::encode, SecondSelfPacket::decode, SecondSelfPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CurseOfUndyingActivationPacket.class, CurseOfUndyingActivationPacket::encode, CurseOfUndyingActivationPacket::decode, CurseOfUndyingActivationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, LegendaryFightPacket.class, LegendaryFightPacket::encode, LegendaryFightPacket::decode, LegendaryFightPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CurseMorphPacket.class, CurseMorphPacket::encode, CurseMorphPacket::decode, CurseMorphPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, HerobrineHitPacket.class, HerobrineHitPacket::encode, HerobrineHitPacket::decode, HerobrineHitPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, Entity303RitualPacket.class, Entity303RitualPacket::encode, Entity303RitualPacket::decode, Entity303RitualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, ThrowCarriedEntityPacket.class, ThrowCarriedEntityPacket::encode, ThrowCarriedEntityPacket::decode, ThrowCarriedEntityPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, DeadAirSyncPacket.class, DeadAirSyncPacket::encode, DeadAirSyncPacket::decode, DeadAirSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, NarratorBroadcastPacket.class, NarratorBroadcastPacket::encode, NarratorBroadcastPacket::decode, NarratorBroadcastPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, NarratorRequestPacket.class, NarratorRequestPacket::encode, NarratorRequestPacket::decode, NarratorRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void sendRailgunImpact(ServerLevel level, Vec3 position, Vec3 direction, int charges, long seed) {
        // Reaches every player within 128 blocks of the impact point in this level; the seed is
        // passed through unchanged to all of them.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(position.f_82479_, position.f_82480_, position.f_82481_, 128.0, level.m_46472_())), new RailgunImpactPacket(position, direction, charges, seed));
    }

    public static void sendRailgunFlight(ServerLevel level, AbstractArrow arrow, int charges, long seed) {
        // The radius is centred on the arrow's current position, but the packet itself carries
        // only the arrow's id from m_19879_.
        Vec3 position = arrow.m_20182_();
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(position.f_82479_, position.f_82480_, position.f_82481_, 128.0, level.m_46472_())), new RailgunFlightPacket(arrow.m_19879_(), charges, seed));
    }

    public static void sendCooldown(ServerPlayer player, String name, int filled, boolean ready) {
        // PLAYER targets just this one player, unlike the NEAR broadcasts.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CooldownDisplayPacket(name, filled, ready));
    }

    public static void sendDeadAirFields(ServerPlayer player, List<BlockPos> positions) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DeadAirSyncPacket(positions));
    }

    /**
     * This overload reaches everyone within 128 blocks of the entity; the ServerPlayer overload
     * below sends the same packet to one player only.
     */
    public static void sendEntityScale(ServerLevel level, LivingEntity living, float scale) {
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(living.m_20185_(), living.m_20186_(), living.m_20189_(), 128.0, level.m_46472_())), new EntityScalePacket(living.m_19879_(), scale));
    }

    public static void sendEntityScale(ServerPlayer player, LivingEntity living, float scale) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EntityScalePacket(living.m_19879_(), scale));
    }

    public static void sendCapacitorCharge(ServerPlayer player, int charges, int capacity, boolean visible) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CapacitorChargePacket(charges, capacity, visible));
    }

    public static void sendElytraMotion(ServerPlayer player, Vec3 motion) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ElytraMotionPacket(motion.f_82479_, motion.f_82480_, motion.f_82481_));
    }

    public static void sendCauldronTint(ServerLevel level, BlockPos pos, int color, boolean visible) {
        // Adding 0.5 to each block coordinate measures the 64-block radius from the block's
        // centre; the position itself travels as the result of m_121878_, as in the tomb-raider
        // packets.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 64.0, level.m_46472_())), new CauldronTintPacket(pos.m_121878_(), color, visible));
    }

    /**
     * Client-side helper; the packet carries no data.
     */
    public static void sendRecallTomahawk() {
        CHANNEL.sendToServer(new RecallTomahawkPacket());
    }

    public static void sendDecapitationVisual(ServerLevel level, LivingEntity living, int ticks) {
        Vec3 position = living.m_20182_();
        // Uses a 96-block radius, smaller than the railgun's 128.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(position.f_82479_, position.f_82480_, position.f_82481_, 96.0, level.m_46472_())), new DecapitationVisualPacket(living.m_19879_(), ticks));
    }

    public static void sendRage(ServerPlayer player, int filled, int percent, int phase, int ticksRemaining) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RageMeterPacket(filled, percent, phase, ticksRemaining));
    }

    public static void sendTombRaiderHighlight(ServerPlayer player, BlockPos pos, boolean active) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TombRaiderHighlightPacket(pos.m_121878_(), active));
    }

    /**
     * Sends active false to everyone within 64 blocks of the block's centre, whereas
     * sendTombRaiderHighlight reaches only the one player.
     */
    public static void clearTombRaiderHighlight(ServerLevel level, BlockPos pos) {
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 64.0, level.m_46472_())), new TombRaiderHighlightPacket(pos.m_121878_(), false));
    }

    public static void sendWhirlwindStart(ServerPlayer player, int spins, int durationTicks) {
        // TRACKING_ENTITY_AND_SELF reaches the player and every client tracking that player, so
        // others see the spin as well.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new WhirlwindSpinPacket(player.m_19879_(), spins, durationTicks));
    }

    public static void sendSwordGuard(ServerPlayer player, int durationTicks, int hand) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new SwordGuardPacket(player.m_19879_(), durationTicks, hand));
    }

    public static void sendMirage(ServerPlayer player, int level, int durationTicks) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new MiragePacket(player.m_19879_(), level, durationTicks));
    }

    /**
     * Shorthand that passes -1 for both target ids.
     */
    public static void sendSecondSelf(ServerPlayer player, int rank, int clones, int durationTicks) {
        sendSecondSelf(player, rank, clones, durationTicks, -1, -1);
    }

    public static void sendSecondSelf(ServerPlayer player, int rank, int clones, int durationTicks, int primaryTargetId, int secondaryTargetId) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new SecondSelfPacket(player.m_19879_(), rank, clones, durationTicks, primaryTargetId, secondaryTargetId));
    }

    public static void sendCurseOfUndyingActivation(ServerPlayer player, ItemStack stack) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CurseOfUndyingActivationPacket(stack));
    }

    /**
     * Takes an already built packet and sends it to that player only.
     */
    public static void sendLegendaryFight(ServerPlayer player, LegendaryFightPacket packet) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet); }

    public static void sendCurseMorph(ServerPlayer player, float xScale, float yScale, float zScale, int durationTicks) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new CurseMorphPacket(player.m_19879_(), xScale, yScale, zScale, durationTicks)); }

    /**
     * Client-side helper; the single int is the only data the server receives.
     */
    public static void sendSwordTechnique(int action) {
        CHANNEL.sendToServer(new SwordTechniquePacket(action));
    }

    /**
     * This and the next two helpers reuse HerobrineHitPacket and differ only in the int: 0 for the
     * hallucination hit, 1 for Herobrine, 2 for Entity 303, so that number is all the server has
     * to tell them apart.
     */
    public static void sendHerobrineHit() {
        CHANNEL.sendToServer(new HerobrineHitPacket(1));
    }

    public static void sendHallucinationHit() {
        CHANNEL.sendToServer(new HerobrineHitPacket(0));
    }

    public static void sendEntity303Hit() {
        CHANNEL.sendToServer(new HerobrineHitPacket(2));
    }

    /**
     * Reaches players within 96 blocks of the origin, whose three coordinates also travel in the
     * packet.
     */
    public static void sendEntity303Ritual(ServerLevel level, Vec3 origin) {
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(origin.f_82479_, origin.f_82480_, origin.f_82481_, 96.0, level.m_46472_())), new Entity303RitualPacket(origin.f_82479_, origin.f_82480_, origin.f_82481_));
    }

    public static void throwCarriedEntity() {
        CHANNEL.sendToServer(new ThrowCarriedEntityPacket());
    }

    /**
     * Client-side helper; builds the request from the given kind and subject.
     */
    public static void requestNarration(int kind, String subject) {
        CHANNEL.sendToServer(new NarratorRequestPacket(kind, subject));
    }

    /**
     * Reaches the player and everyone tracking them; the packet carries the player's id from
     * m_19879_ together with the line.
     */
    public static void broadcastNarration(ServerPlayer player, String line, int durationTicks) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new NarratorBroadcastPacket(player.m_19879_(), line, durationTicks));
    }
}
