package net.minecraft.world;

/** Stand-in for Minecraft's InteractionResult: outcome of a use/interact call. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
