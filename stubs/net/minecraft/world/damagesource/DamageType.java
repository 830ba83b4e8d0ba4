package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's DamageType: message id, exhaustion and death message kind. */
public record DamageType(String f_268677_, float exhaustion, DeathMessageType f_268472_) {
    /**
     * This record has no scaling or effects, unlike Minecraft's.
     */
    public DamageType(String msgId, float exhaustion) { this(msgId, exhaustion, DeathMessageType.DEFAULT); }
}
