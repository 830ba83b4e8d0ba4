/*
 * Carries a potion payload from an item's NBT into a placed block's workstation data, and from
 * there onto primed TNT, where it becomes a lingering cloud on detonation. A right-click with a
 * payload-carrying item records the payload per player in a short-lived map. The matching
 * placement event then moves it into WorkstationEnchantmentsData at the placed position. A
 * server-tick handler draws coloured swirls above loaded stations that still hold a payload, and
 * the public helpers copy payloads between tags, draw the same particles and spawn the cloud.
 * Expired map entries are purged on player ticks, and the whole map is cleared when the server
 * stops.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VolatileInfusionEvents {
    /**
     * NBT key under which the potion item's saved tag is stored. It is turned back into an
     * ItemStack with ItemStack's tag loader.
     */
    public static final String POTION_PAYLOAD = "enchantaporeum:volatile_potion";
    /**
     * Holds one entry per player UUID, so a newer right-click overwrites the older pending
     * payload.
     */
    private record Pending(CompoundTag potion, long expiresAt) {}
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private VolatileInfusionEvents() {}

    /**
     * HIGHEST priority records the payload before any other listener handles the click. The entry
     * expires 5 game ticks later: clicked at tick 100, it is still accepted at tick 105 and
     * rejected from tick 106.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rememberPlacement(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = player.m_21120_(event.getHand());
        if (!held.m_150930_(Items.f_41996_) || held.m_41783_() == null || !held.m_41783_().m_128441_(POTION_PAYLOAD)) return;
        // Payload is kept for a few ticks until the matching place event arrives
        PENDING.put(player.m_20148_(), new Pending(held.m_41783_().m_128469_(POTION_PAYLOAD).m_6426_(), player.m_284548_().m_46467_() + 5));
    }

    /**
     * LOWEST priority lets other listeners act on the placement first. The entry is removed before
     * the expiry check, so a stale entry is discarded as well. The payload is added to whatever
     * station tag is already stored for that position, and the tag is written back.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)
                || !event.getPlacedBlock().m_60713_(Blocks.f_50077_)) return;
        Pending pending = PENDING.remove(player.m_20148_());
        if (pending == null || pending.expiresAt() < level.m_46467_()) return;

        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        CompoundTag station = data.encoded(event.getPos());
        station.m_128365_(POTION_PAYLOAD, pending.potion().m_6426_());
        data.put(event.getPos(), station);
    }

    /**
     * Adds two lines to the tooltip of payload items. The stored potion is named by rebuilding an
     * ItemStack from the saved tag.
     */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!Config.isEnabled("volatile_infusion")) return;
        ItemStack stack = event.getItemStack();
        if (!stack.m_150930_(Items.f_41996_) || stack.m_41783_() == null || !stack.m_41783_().m_128441_(POTION_PAYLOAD)) return;
        ItemStack potion = ItemStack.m_41712_(stack.m_41783_().m_128469_(POTION_PAYLOAD));
        event.getToolTip().add(Component.m_237113_("Payload: ").m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(potion.m_41786_().m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE)));
        event.getToolTip().add(Component.m_237113_("Detonation leaves a lingering cloud.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Drops the player's pending entry once its expiry tick has passed, so a right-click that
     * never led to a placement does not linger. Returning null from computeIfPresent removes the
     * key.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

        long now = player.m_284548_().m_46467_();
        PENDING.computeIfPresent(player.m_20148_(), (id, pending) -> pending.expiresAt() < now ? null : pending);
    }

    /**
     * Every 5 server ticks, walks the stored stations of each level and unpacks each position. A
     * station is skipped if it has no payload, if its chunk (block x and z shifted right by 4) is
     * not loaded, or if the block there is no longer the expected type.
     */
    @SubscribeEvent
    public static void stationParticles(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 5 != 0) return;

        for (ServerLevel level : event.getServer().m_129785_()) {
            WorkstationEnchantmentsData.get(level).snapshot().forEach((packedPos, station) -> {
                if (!hasPayload(station)) return;
                BlockPos pos = BlockPos.m_122022_(packedPos);
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                        || !level.m_8055_(pos).m_60713_(Blocks.f_50077_)) return;
                emitPayloadParticles(level, Vec3.m_82512_(pos).m_82520_(0.0, 0.18, 0.0), station);
            });
        }
    }

    /**
     * Copies the station's payload onto the TNT item's tag, creating the tag if needed. Nothing
     * happens when the feature is off or the station holds no payload.
     */
    public static void applyStoredPayload(ItemStack tnt, CompoundTag station) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (station.m_128441_(POTION_PAYLOAD))
            tnt.m_41784_().m_128365_(POTION_PAYLOAD, station.m_128469_(POTION_PAYLOAD).m_6426_());
    }

    /**
     * Does the same copy between two tags, but without the config check. target is left untouched
     * when source has no payload.
     */
    public static void copyPayload(CompoundTag source, CompoundTag target) {
        if (source.m_128441_(POTION_PAYLOAD))
            target.m_128365_(POTION_PAYLOAD, source.m_128469_(POTION_PAYLOAD).m_6426_());
    }

    public static boolean hasPayload(CompoundTag data) {
        return data.m_128441_(POTION_PAYLOAD);
    }

    /**
     * Splits the potion's packed RGB colour into channels from 0 to 1; for example, 0xFF8000 gives
     * 1.0, 0.502 and 0.0. Three particles sit 120 degrees apart on a circle of radius 0.43 that
     * turns 0.19 radians per game tick. They bob 0.08 up and down at twice the angle.
     */
    public static void emitPayloadParticles(ServerLevel level, Vec3 center, CompoundTag data) {
        if (!Config.isEnabled("volatile_infusion")) return;
        if (!hasPayload(data)) return;
        ItemStack potion = ItemStack.m_41712_(data.m_128469_(POTION_PAYLOAD));
        int color = PotionUtils.m_43575_(potion);
        double red = ((color >> 16) & 255) / 255.0;
        double green = ((color >> 8) & 255) / 255.0;
        double blue = (color & 255) / 255.0;
        double phase = level.m_46467_() * 0.19;
        for (int index = 0; index < 3; index++) {
            double angle = phase + index * Math.PI * 2.0 / 3.0;
            // With a count of 0 the offsets are read as the particle colour
            level.m_8767_(ParticleTypes.f_123811_,
                    center.f_82479_ + Math.cos(angle) * 0.43, center.f_82480_ + 0.16 + Math.sin(angle * 2.0) * 0.08,
                    center.f_82481_ + Math.sin(angle) * 0.43, 0, red, green, blue, 1.0);
        }
    }

    /**
     * Does nothing unless the TNT's persistent data holds a payload whose potion yields at least
     * one effect. The child flag selects a smaller, shorter cloud: radius 2.0 for 160 ticks
     * instead of 3.25 for 300.
     */
    public static void releaseCloud(ServerLevel level, PrimedTnt tnt, boolean child) {
        if (!Config.isEnabled("volatile_infusion")) return;
        CompoundTag data = tnt.getPersistentData();
        if (!hasPayload(data)) return;
        ItemStack potion = ItemStack.m_41712_(data.m_128469_(POTION_PAYLOAD));
        if (PotionUtils.m_43547_(potion).isEmpty()) return;

        AreaEffectCloud cloud = new AreaEffectCloud(level, tnt.m_20185_(), tnt.m_20186_() + 0.1, tnt.m_20189_());
        cloud.m_19718_(tnt.m_19749_());
        cloud.m_19722_(PotionUtils.m_43579_(potion));
        PotionUtils.m_43571_(potion).forEach(cloud::m_19716_);
        cloud.m_19714_(PotionUtils.m_43575_(potion));

        float radius = child ? 2.0F : 3.25F;
        int duration = child ? 160 : 300;
        cloud.m_19712_(radius);
        cloud.m_19734_(duration);
        cloud.m_19740_(5);
        cloud.m_19732_(-0.35F);
        // The per-tick change is radius divided by duration, so the shrink reaches zero radius as
        // the duration runs out: 3.25 / 300 ≈ 0.0108 per tick for a full cloud.
        cloud.m_19738_(-radius / duration);
        level.m_7967_(cloud);
    }

    /**
     * PENDING is static, so clearing it here stops entries from one server run carrying over into
     * the next within the same JVM.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        PENDING.clear();
    }
}
