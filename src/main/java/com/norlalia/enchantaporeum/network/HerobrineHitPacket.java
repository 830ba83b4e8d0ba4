/*
 * Lets the client report an apparition hit while the server decides on damage. The source code
 * picks the curse, CurseUtil.equipped must confirm it, and a per-source cooldown stamp in the
 * player's persistent data must have passed. Only then is the curse marked for the death message
 * and damage applied.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.event.EnchantmentDeathMessages;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Reports that a curse apparition hit the player. The server applies magic damage
 * only if the matching curse is equipped and that source's cooldown has passed.
 */
public record HerobrineHitPacket(int source) {
    /**
     * Source codes sent on the wire; any other value maps to no curse, and the packet is ignored.
     */
    public static final int HALLUCINATION = 0;
    public static final int HEROBRINE = 1;
    public static final int ENTITY_303 = 2;

    private static final String COOLDOWN = "EnchantaporeumApparitionHitCooldown";

    public static void encode(HerobrineHitPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.source);
    }

    public static HerobrineHitPacket decode(FriendlyByteBuf buffer) {
        return new HerobrineHitPacket(buffer.m_130242_());
    }

    public static void handle(HerobrineHitPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_()) {
                return;
            }
            Enchantment curse = switch (packet.source) {
                case HALLUCINATION -> ModEnchantments.CURSE_OF_HALLUCINATION.get();
                case HEROBRINE -> ModEnchantments.CURSE_OF_THE_BRINE.get();
                case ENTITY_303 -> ModEnchantments.CURSE_OF_303.get();
                default -> null;
            };
            if (curse == null || !CurseUtil.equipped(player, curse)) {
                return;
            }
            long now = player.m_284548_().m_46467_();
            // Each source has its own key, COOLDOWN followed by the number, so a hit from one
            // apparition does not delay another.
            String key = COOLDOWN + packet.source;
            long ready = player.getPersistentData().m_128454_(key);
            if (now < ready) {
                return;
            }
            // The stored value is the time when the next hit may land, not the time of the last
            // hit. At now 1000, a HEROBRINE hit stores 1040, so a hit at 1039 is dropped and one
            // at 1040 goes through; HALLUCINATION waits 30 instead of 40.
            player.getPersistentData().m_128356_(key, now + (packet.source == HALLUCINATION ? 30L : 40L));
            // HEROBRINE falls to the default of 2.0; an unknown source has already returned above.
            float damage = switch (packet.source) {
                case HALLUCINATION -> 1.0F;
                case ENTITY_303 -> 2.5F;
                default -> 2.0F;
            };
            // Marked before the damage call, so the record is in place if this hit kills the
            // player.
            EnchantmentDeathMessages.markCurse(player, curse);
            player.m_6469_(player.m_269291_().m_269425_(), damage);
        });
        context.setPacketHandled(true);
    }
}
