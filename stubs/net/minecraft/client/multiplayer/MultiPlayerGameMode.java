package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server; with no server link, menu button clicks go straight to the player's open menu and the rest do nothing. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
    }

    /**
     * Runs the click here; Minecraft sends it to the server instead.
     */
    public void m_105208_(int containerId, int buttonId) {
        Player player = minecraft.f_91074_;
        if (player != null && player.f_36096_ != null && player.f_36096_.f_38840_ == containerId) {
            player.f_36096_.m_6366_(player, buttonId);
        }
    }

    public void m_105223_(Player player, Entity target) { }

    public InteractionResult m_233721_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult m_233732_(Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
}
