package net.minecraft.client.renderer.blockentity;

/** Stand-in for Minecraft's LecternRenderer: the lectern's book renderer; draws nothing. */
public class LecternRenderer {
}
