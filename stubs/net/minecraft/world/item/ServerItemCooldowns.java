package net.minecraft.world.item;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's ServerItemCooldowns: the cooldowns of a server player. */
public class ServerItemCooldowns extends ItemCooldowns {
    private final ServerPlayer f_43064_;

    /**
     * Sends no cooldown packets to the player, unlike Minecraft.
     */
    public ServerItemCooldowns(ServerPlayer player) { this.f_43064_ = player; }
}
