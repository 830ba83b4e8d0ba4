/*
 * Holds override colours for one block type, keyed by packed BlockPos longs in a concurrent map.
 * The registered colour handler returns an override when one exists. Otherwise it uses the biome
 * colour, or 0x3F76E4 when there is no level or position. update writes or removes an entry and
 * then notifies the level at that position so the block is drawn again. clear empties every entry.
 */
package com.norlalia.enchantaporeum.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientCauldronTints {
    private static final Map<Long, Integer> COLORS = new ConcurrentHashMap<>();

    private ClientCauldronTints() {}

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        BlockColor color = (state, level, pos, tintIndex) -> {
            if (pos != null) {
                Integer potionColor = COLORS.get(pos.m_121878_());
                if (potionColor != null) return potionColor;
            }
            return level != null && pos != null
                    ? BiomeColors.m_108811_(level, pos) : 0x3F76E4;
        };
        event.register(color, Blocks.f_152476_);
    }

    public static void update(long packedPos, int color, boolean active) {
        // The mask drops the top byte, so only RGB is stored.
        if (active) COLORS.put(packedPos, color & 0xFFFFFF);
        else COLORS.remove(packedPos);
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded the map still changes, and only the notification is skipped.
        if (minecraft.f_91073_ == null) return;
        BlockPos pos = BlockPos.m_122022_(packedPos);
        BlockState state = minecraft.f_91073_.m_8055_(pos);
        // The same state is passed as both old and new, so the block itself is unchanged.
        minecraft.f_91073_.m_7260_(pos, state, state, 8);
    }

    public static void clear() {
        COLORS.clear();
    }
}
