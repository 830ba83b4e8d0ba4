/*
 * destroyBlock here skips Minecraft's game-mode, tool-damage and harvest checks; a cancelled
 * BreakEvent makes it return false.
 */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** Stand-in for Minecraft's ServerPlayerGameMode: block breaking for the player (creative = the instabuild ability) (with Forge's BreakEvent). */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public boolean m_9295_() { return f_9245_.m_7500_(); }

    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, f_9245_);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        return level.m_46953_(pos, !m_9295_(), f_9245_);
    }
}
