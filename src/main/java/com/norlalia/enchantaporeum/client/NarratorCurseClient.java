/*
 * Turns Narrator Curse activity into requests and captions on the client. The curse wearer's tick
 * and tooltip handlers send narration requests through ModNetwork: type 0 for a block, 1 for an
 * entity, 2 for an item. Both request paths share one 120-tick cooldown in nextObservation. Lines
 * that come back arrive in receive(), which keeps one caption per speaking player, and
 * renderCaption draws that caption above the player until it expires.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.text2speech.Narrator;
import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.network.NarratorBroadcastPacket;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-side captioning and local TTS for Narrator Curse observations. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NarratorCurseClient {
    /**
     * Keyed by the speaking player's entity id. A new line replaces the old one.
     */
    private static final Map<Integer, Caption> CAPTIONS = new HashMap<>();
    /**
     * Identifies the current crosshair target; empty means none.
     */
    private static String gazeKey = "";
    private static int gazeTicks;
    /**
     * World time before which no new request is sent, shared by gaze and tooltip.
     */
    private static long nextObservation;
    /**
     * Fingerprint of the last tooltip that triggered a request.
     */
    private static String lastTooltip = "";

    private record Caption(String line, long expires) { }
    private NarratorCurseClient() { }

    /** Stores the caption, shows it on the action bar and speaks it if the narrator is active. */
    public static void receive(NarratorBroadcastPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        // Captions last at least 40 ticks: a duration of 10 becomes 40, while 100 stays 100.
        long expires = minecraft.f_91073_.m_46467_() + Math.max(40, packet.durationTicks());
        CAPTIONS.put(packet.playerId(), new Caption(packet.line(), expires));
        Component sticky = Component.m_237113_(packet.line()).m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(sticky, true);
        Narrator narrator = Narrator.getNarrator();
        if (narrator.active()) narrator.say(packet.line(), false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Leaving a world clears the gaze, tooltip and caption state, so nothing carries into the
        // next one.
        if (player == null || minecraft.f_91073_ == null) { lastTooltip = ""; gazeKey = ""; gazeTicks = 0; CAPTIONS.clear(); return; }
        long now = minecraft.f_91073_.m_46467_();
        CAPTIONS.values().removeIf(caption -> now > caption.expires);
        // Without the curse equipped only gaze tracking stops. Captions are still pruned, and they
        // are still received and drawn.
        if (!CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_NARRATOR.get())) { gazeKey = ""; gazeTicks = 0; return; }

        // Narration is requested once the same target has been looked at for 32 ticks.
        HitResult result = minecraft.f_91077_;
        String key = ""; String subject = ""; int type = 0;
        if (result instanceof BlockHitResult block && result.m_6662_() == HitResult.Type.BLOCK) {
            BlockState state = minecraft.f_91073_.m_8055_(block.m_82425_());
            // The key holds the packed block position and the block, so a different block placed
            // at the same spot counts as a new target.
            key = "b:" + block.m_82425_().m_121878_() + ":" + state.m_60734_();
            subject = state.m_60734_().m_49954_().getString();
        } else if (result instanceof EntityHitResult entityHit) {
            Entity target = entityHit.m_82443_();
            key = "e:" + target.m_19879_(); subject = target.m_5446_().getString(); type = 1;
        }
        if (key.isEmpty()) { gazeKey = ""; gazeTicks = 0; return; }
        // A new target restarts the count at 1 and does nothing else on that tick.
        if (!key.equals(gazeKey)) { gazeKey = key; gazeTicks = 1; return; }
        gazeTicks++;
        // Equality, not ≥, allows at most one request per continuous stare. If the cooldown is
        // still running at tick 32, that stare sends nothing. A request at time 1000 blocks the
        // next one until 1120.
        if (gazeTicks == 32 && now >= nextObservation) {
            ModNetwork.requestNarration(type, subject);
            nextObservation = now + 120;
        }
    }

    /** Requests narration of a newly inspected item tooltip. */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_NARRATOR.get())) return;
        ItemStack stack = event.getItemStack();
        // Joins the item, its hover name and m_41783_() into one string, so stacks that differ in
        // any of these count as new.
        String fingerprint = String.valueOf(stack.m_41720_()) + "|" + stack.m_41786_().getString() + "|" + stack.m_41783_();
        long now = minecraft.f_91073_.m_46467_();
        // During the cooldown the fingerprint isn't stored, so a later tooltip event for the same
        // stack can still request once the cooldown ends.
        if (!fingerprint.equals(lastTooltip) && now >= nextObservation) {
            lastTooltip = fingerprint; nextObservation = now + 120; ModNetwork.requestNarration(2, stack.m_41786_().getString());
        }
    }

    /** Draws active captions above the speaking player. */
    @SubscribeEvent
    public static void renderCaption(RenderPlayerEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        Caption caption = CAPTIONS.get(event.getEntity().m_19879_());
        // Also skips captions that have expired but haven't yet been pruned by tick().
        if (caption == null || minecraft.f_91073_.m_46467_() > caption.expires) return;
        Font font = minecraft.f_91062_;
        // Wraps the caption to a width of 190.
        var lines = font.m_92923_(Component.m_237113_(caption.line).m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC), 190);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Each wrapped line lifts the block by 0.12, so three lines sit 1.08 above the m_20206_()
        // + 0.72 base.
        pose.m_85837_(0, event.getEntity().m_20206_() + 0.72D + lines.size() * 0.12D, 0);
        pose.m_252781_(minecraft.m_91290_().m_253208_());
        // The negative X and Y factors mirror those axes, and 0.025 turns font pixels into world
        // units.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Lines are centred vertically: three lines start at -10 and step 10, giving -10, 0 and
        // 10.
        float y = -(lines.size() - 1) * 5F;
        for (var line : lines) {
            float x = -font.m_92724_(line) / 2F;
            font.m_272191_(line, x, y, 0xFFFFD36A, false, matrix, event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0x65000000, event.getPackedLight());
            y += 10F;
        }
        pose.m_85849_();
    }
}
