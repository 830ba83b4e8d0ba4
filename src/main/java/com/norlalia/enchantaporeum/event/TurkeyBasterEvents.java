/*
 * Lets an enchanted held item sample a killed mob's type and later turn a killed chicken into that
 * mob's spawn egg. On each death a server player causes, the item's stored DNA decides the branch.
 * A chicken killed while DNA is stored tries incubation. Any other kill, or a chicken with nothing
 * stored, samples the victim if a spawn egg exists for its type.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class TurkeyBasterEvents {
    /**
     * Key for the sampled entity type's registry id, kept in the item's tag; an empty string means
     * nothing is stored.
     */
    public static final String DNA_TAG = "enchantaporeum:mob_dna";
    private static final float INCUBATION_CHANCE = 0.35F;

    private TurkeyBasterEvents() {}

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!Config.isEnabled("turkey_baster")) return;
        // Only kills credited to a server player in a server level count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack stick = player.m_21205_();
        // Both the specific item and a positive enchantment level are needed; anything else leaves
        // the kill alone.
        if (!stick.m_150930_(Items.f_42398_) || stick.getEnchantmentLevel(ModEnchantments.TURKEY_BASTER.get()) <= 0) return;

        // A chicken killed while DNA is stored may yield the sampled mob's spawn egg.
        String stored = stick.m_41784_().m_128461_(DNA_TAG);
        if (event.getEntity() instanceof Chicken && !stored.isEmpty()) {
            // An id that no longer resolves to an entity type makes this do nothing, and the
            // chicken is not sampled either, because of the return.
            EntityType.m_20632_(stored).ifPresent(type -> incubate(level, player, stick, type, event.getEntity().m_20182_()));
            return;
        }

        EntityType<?> type = event.getEntity().m_6095_();
        // Types without a spawn egg are refused here, so every stored id has an egg when first
        // sampled.
        if (ForgeSpawnEggItem.fromEntityType(type) == null) {
            player.m_5661_(Component.m_237115_("message.enchantaporeum.turkey_baster.unsupported").m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id == null) return;
        // A new sample overwrites any stored DNA; there is only one slot.
        stick.m_41784_().m_128359_(DNA_TAG, id.toString());
        // Marks the inventory changed and broadcasts the open menu so the edited tag reaches the
        // client.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.m_5661_(Component.m_237110_("message.enchantaporeum.turkey_baster.sampled", type.m_20676_()).m_130940_(ChatFormatting.AQUA), true);
        level.m_8767_(ParticleTypes.f_235898_, event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.8D, event.getEntity().m_20189_(), 8, 0.25D, 0.35D, 0.25D, 0.03D);
        level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11770_, SoundSource.PLAYERS, 0.55F, 0.72F);
    }

    private static void incubate(ServerLevel level, ServerPlayer player, ItemStack stick, EntityType<?> type, Vec3 pos) {
        SpawnEggItem egg = ForgeSpawnEggItem.fromEntityType(type);
        if (egg == null) return;

        // Succeeds when the random float is below 0.35, roughly 35 percent of kills. A failure
        // keeps the DNA, so the next chicken can try again.
        if (level.f_46441_.m_188501_() >= INCUBATION_CHANCE) {
            player.m_5661_(Component.m_237115_("message.enchantaporeum.turkey_baster.failed").m_130940_(ChatFormatting.YELLOW), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11752_, SoundSource.PLAYERS, 0.65F, 0.7F);
            return;
        }

        ItemEntity drop = new ItemEntity(level, pos.f_82479_, pos.f_82480_ + 0.35D, pos.f_82481_, new ItemStack(egg));
        drop.m_32060_();
        level.m_7967_(drop);
        // Clearing the tag after a success means one sample yields at most one egg.
        stick.m_41784_().m_128473_(DNA_TAG);
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        level.m_8767_(ParticleTypes.f_123767_, pos.f_82479_, pos.f_82480_ + 0.7D, pos.f_82481_, 20, 0.35D, 0.45D, 0.35D, 0.08D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.6F);
    }
}
