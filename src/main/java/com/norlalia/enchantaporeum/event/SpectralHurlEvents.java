package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.SpectralAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpectralHurlEvents {
    private SpectralHurlEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cast(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("spectral_hurl")) return;
        ItemStack weapon = event.getItemStack();
        if (event.getEntity().m_6144_()) return;
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SPECTRAL_HURL.get(), weapon);
        if (rank <= 0 || !WeaponCompatibility.isAxeWeapon(weapon)) return;
        // Cancelling before the server-side check means the client also consumes the click, so the
        // item's default use never runs on either side.
        event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel server)) return;
        // This runs after cancellation, so a click during cooldown still blocks the normal use but
        // launches nothing.
        if (player.m_36335_().m_41519_(weapon.m_41720_())) return;
        double weaponDamage = calculateAxeDamage(weapon);
        // Worked example: rank 2 with weapon damage 9 gives 4.05 damage per axe, range 18.0 and
        // speed 1.51.
        float spectralDamage = (float) (weaponDamage * 0.45);
        double range = 12.0 + rank * 3.0;
        double speed = 1.35 + rank * 0.08;
        Vec3 look = player.m_20154_().m_82541_();
        // One spectral axe per rank, fanned out slightly around the look direction
        for (int index = 0; index < rank; index++) {
            // Rank 1 fires straight ahead, rank 2 at -1.8 and 1.8 degrees, and rank 3 at -2.7, 0
            // and 2.7. Any higher rank keeps adding 2.7 degrees per index from -2.7.
            double degrees = rank == 1 ? 0.0 : rank == 2 ? (index == 0 ? -1.8 : 1.8) : (index - 1) * 2.7;
            Vec3 direction = look.m_82524_((float) Math.toRadians(degrees)).m_82541_();
            SpectralAxeEntity axe = new SpectralAxeEntity(server, player, spectralDamage, range); axe.m_20256_(direction.m_82490_(speed)); server.m_7967_(axe);
        }
        if (!player.m_150110_().f_35937_) weapon.m_41622_(1, player, wielder -> wielder.m_21190_(event.getHand()));
        // The display window is given in game time, from now to now + 60, to match the item
        // cooldown set here.
        long now = server.m_46467_(); int cooldown = 60; player.m_36335_().m_41524_(weapon.m_41720_(), cooldown);
        CooldownDisplayManager.start(player, "spectral_hurl", "Spectral Hurl " + rank, now, now + cooldown);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.62F, 1.42F);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.55F, 1.58F);
    }

    private static double calculateAxeDamage(ItemStack axe) {
        // Starts from 1.0 and adds only ADDITION attack modifiers for the main hand, then clamps
        // to 4..16. For example, a +8 modifier gives 9, no modifiers give 1 clamped to 4, and +20
        // gives 21 clamped to 16.
        double damage = 1.0;
        for (AttributeModifier modifier : axe.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_))
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) damage += modifier.m_22218_();
        return Math.max(4.0, Math.min(16.0, damage));
    }
}
