/*
 * Client-only Forge handlers that, for every player in the client level wearing the LAMPLIGHTER
 * enchantment, draw a spinning block model that circles the player and place temporary client-side
 * light blocks near them. `level(...)` turns a player's equipment into a rank from 0 to 3.
 * `render` uses that rank to size and speed the orbit, and `tick` uses it for brightness. `LIGHTS`
 * records each placed light together with the state it overwrote. An entry is written back when no
 * wearer wants that position any more, or when the client level changes or disappears.
 * `ownedLevel` remembers which level those entries belong to.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LeatherLanternClientEvents {
    /**
     * Level that the entries in `LIGHTS` refer to; `restoreAll` writes back into this level, so it
     * must run before this field is reassigned.
     */
    private static ClientLevel ownedLevel;
    // Client-side light blocks placed by this class, mapped to the state they replaced.
    private static final Map<BlockPos, BlockState> LIGHTS = new HashMap<>();

    private LeatherLanternClientEvents() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing only at the AFTER_ENTITIES stage keeps each orbiting block to a single draw per
        // frame, since the event fires once for every stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();

        for (Player player : minecraft.f_91073_.m_6907_()) {
            int rank = level(player);
            if (rank <= 0) {
                continue;
            }

            // Adding the partial tick to game time makes the orbit and spin move smoothly between
            // ticks rather than stepping once per tick.
            Vec3 point = orbit(player, minecraft.f_91073_.m_46467_() + partial, rank, partial);
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // The translation is the orbit point minus the camera position, so the offset is
            // camera-relative.
            pose.m_85837_(point.f_82479_ - camera.f_82479_, point.f_82480_ - camera.f_82480_, point.f_82481_ - camera.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_((minecraft.f_91073_.m_46467_() + partial) * 3.0F));
            pose.m_85841_(0.72F, 0.72F, 0.72F);
            // Scaling by 0.72 and then shifting by -0.5 on every axis centres the unit-cube block
            // model on the orbit point instead of on its corner.
            pose.m_85837_(-0.5D, -0.5D, -0.5D);

            MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
            minecraft.m_91289_().renderSingleBlock(Blocks.f_50681_.m_49966_(), pose, buffers, 15728880, OverlayTexture.f_118083_, ModelData.EMPTY, null);
            buffers.m_109911_();
            pose.m_85849_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        Player player = minecraft.f_91074_;
        // On a level switch, lights are restored into the old `ownedLevel` first and only then is
        // the new level adopted. Reversing these steps would write the saved states into the wrong
        // level.
        if (level != ownedLevel) {
            restoreAll();
            ownedLevel = level;
        }
        // With `ownedLevel` now null, `restoreAll` can only clear the map.
        if (level == null || player == null) {
            restoreAll();
            return;
        }
        // Light updates run only when the local player's `f_19797_` is a multiple of 4. Particles
        // additionally need a multiple of 12, so they appear on every third update.
        if (player.f_19797_ % 4 != 0) {
            return;
        }

        Map<BlockPos, Integer> desiredLights = new HashMap<>();

        for (Player wearer : level.m_6907_()) {
            int rank = level(wearer);
            if (rank <= 0) {
                continue;
            }
            BlockPos desired = lightPosition(level, wearer);
            if (desired != null) {
                // Brightness is 11 + rank, giving 12 to 14. When two wearers pick the same
                // position, merge keeps the higher value, so ranks 1 and 3 give 14.
                desiredLights.merge(desired, 11 + rank, Math::max);
            }
        }

        // The first pass restores and forgets lights that no wearer wants any more; the second
        // pass places or updates the wanted ones.
        Iterator<Map.Entry<BlockPos, BlockState>> iterator = LIGHTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockState> entry = iterator.next();
            if (!desiredLights.containsKey(entry.getKey())) {
                restore(level, entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }

        for (Map.Entry<BlockPos, Integer> entry : desiredLights.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState current = level.m_8055_(pos);
            // A tracked position that no longer holds a light block was changed by something else.
            // Its entry is dropped so the old saved state is not written over the new block.
            if (LIGHTS.containsKey(pos) && !current.m_60713_(Blocks.f_152480_)) {
                LIGHTS.remove(pos);
            }
            if (!LIGHTS.containsKey(pos)) {
                // A new light goes only where the current state passes `m_60795_`, the same test
                // `lightPosition` uses.
                if (!current.m_60795_()) {
                    continue;
                }
                // The replaced state is saved before anything is written, because `restore` relies
                // on it.
                LIGHTS.put(pos, current);
            }

            int brightness = entry.getValue();
            // Writes happen only when the block is not already a light of the wanted brightness.
            // For example, a wearer going from rank 1 to 2 changes 12 to 13 and triggers one
            // rewrite.
            if (!current.m_60713_(Blocks.f_152480_) || current.m_61143_(LightBlock.f_153657_) != brightness) {
                // Flags 18: notify clients and skip neighbour shape updates.
                level.m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, brightness), 18);
                level.m_5518_().m_7174_(pos);
            }
        }

        if (player.f_19797_ % 12 == 0) {
            for (BlockPos pos : desiredLights.keySet()) {
                level.m_7106_(ParticleTypes.f_175828_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 0.0D, 0.005D, 0.0D);
            }
        }
    }

    /**
     * Tries head height (feet plus 1), then the feet position, then above head, and returns the
     * first that passes `m_60795_` or already holds a light tracked here. Returns null if none
     * qualifies, in which case that wearer gets no light. Accepting a tracked light stops the
     * wearer's own light from making its position look occupied.
     */
    private static BlockPos lightPosition(ClientLevel level, Player player) {
        BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
        BlockPos[] candidates = {head, player.m_20183_(), head.m_7494_()};
        for (BlockPos candidate : candidates) {
            BlockState state = level.m_8055_(candidate);
            if (state.m_60795_() || LIGHTS.containsKey(candidate) && state.m_60713_(Blocks.f_152480_)) {
                return candidate.m_7949_();
            }
        }
        return null;
    }

    private static void restore(ClientLevel level, BlockPos pos, BlockState replaced) {
        // A position that no longer holds a light block is left alone, so whatever replaced it is
        // kept.
        if (!level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            return;
        }
        level.m_7731_(pos, replaced, 18);
        level.m_5518_().m_7174_(pos);
    }

    /**
     * The map is cleared even when `ownedLevel` is null and nothing can be written back.
     */
    private static void restoreAll() {
        if (ownedLevel != null) {
            for (Map.Entry<BlockPos, BlockState> entry : LIGHTS.entrySet()) {
                restore(ownedLevel, entry.getKey(), entry.getValue());
            }
        }
        LIGHTS.clear();
    }

    /**
     * The angle advances 0.055 + 0.004 × rank per tick and is offset by `m_19879_`, so players do
     * not orbit in step. The radius is 1.15 + 0.18 × rank, for example 1.69 at rank 3. Height is
     * 1.25 above the player, plus a bob of up to ±0.14.
     */
    private static Vec3 orbit(Player player, double time, int rank, float partialTick) {
        double angle = time * (0.055D + rank * 0.004D) + player.m_19879_();
        double radius = 1.15D + rank * 0.18D;
        Vec3 wearer = player.m_20318_(partialTick);
        double bob = Math.sin(time * 0.085D + player.m_19879_() * 0.61D) * 0.14D;
        return wearer.m_82520_(Math.cos(angle) * radius, 1.25D + bob, Math.sin(angle) * radius);
    }

    /**
     * Takes the highest enchantment level across `m_6168_` and caps it at 3. A result of 0 makes
     * both handlers skip the player.
     */
    private static int level(Player player) {
        int rank = 0;
        for (ItemStack stack : player.m_6168_()) {
            rank = Math.max(rank, stack.getEnchantmentLevel(LeatherArmorEnchantments.LAMPLIGHTER));
        }
        return Math.min(3, rank);
    }
}
