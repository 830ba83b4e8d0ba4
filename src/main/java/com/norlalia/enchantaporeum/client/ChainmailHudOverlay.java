/*
 * Adds a HUD layer above the crosshair that draws two hints while the player is aiming. SIGHTLINE
 * shows a rounded distance to the living entity under the aim. LOOKOUT shows an arrow toward the
 * threat that ChainmailClientEvents chose, and does no search of its own. Nothing draws when
 * f_92062_ is set or when there is no player or level.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ChainmailHudOverlay {
    private ChainmailHudOverlay() {}

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(),
                "chainmail_sightline", ChainmailHudOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91066_.f_92062_
                || !ChainmailCombatEvents.isAiming(player)) return;
        renderSightline(mc, player, graphics, partial, width, height);
        renderLookout(mc, player, graphics, partial, width, height);
    }

    private static void renderSightline(Minecraft mc, LocalPlayer player, GuiGraphics graphics,
                                        float partial, int width, int height) {
        int level = ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.SIGHTLINE);
        if (level <= 0) return;
        // The range grows by 24 blocks per level: 72 at level 1, 120 at level 3.
        double range = 48.0D + level * 24.0D;
        Vec3 start = player.m_20299_(partial);
        Vec3 look = player.m_20252_(partial);
        Vec3 end = start.m_82549_(look.m_82490_(range));
        BlockHitResult blockHit = mc.f_91073_.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The block hit caps the entity search, so entities behind a wall are ignored. Both limits
        // are squared distances, matching what m_37287_ receives.
        double maxDistance = blockHit.m_6662_() == HitResult.Type.MISS
                ? range * range : start.m_82557_(blockHit.m_82450_());
        // The search box sweeps the player's bounds along the whole look ray, grown by 1 block.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, start, end, box,
                entity -> entity instanceof LivingEntity living
                        && living.m_6084_() && entity != player && !entity.m_5833_(),
                maxDistance);
        if (hit == null) return;

        double distance = Math.sqrt(start.m_82557_(hit.m_82450_()));
        double step = switch (level) {
            case 1 -> 10.0D;
            case 2 -> 5.0D;
            default -> 2.0D;
        };
        // The distance is snapped to a multiple of step, with a floor of 1. For 37.4 blocks, level
        // 1 gives round(3.74) × 10 = 40 and level 2 gives round(7.48) × 5 = 35. A distance near
        // zero rounds to 0 and is shown as 1.
        long rounded = Math.max(1L, Math.round(distance / step) * Math.round(step));
        String text = "~" + rounded + "m";
        Font font = mc.f_91062_;
        float scale = 0.72F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // The pose is scaled by 0.72, so the target is divided by the scale. This places the text
        // 10 and 8 screen pixels from the centre.
        int x = Math.round((width * 0.5F + 10.0F) / scale);
        int y = Math.round((height * 0.5F + 8.0F) / scale);
        graphics.m_280056_(font, text, x, y, 0xFFE1E1E1, true);
        // This pop must pair with the push above, or the scale would leak into later HUD drawing.
        graphics.m_280168_().m_85849_();
    }

    private static void renderLookout(Minecraft mc, LocalPlayer player, GuiGraphics graphics,
                                      float partial, int width, int height) {
        if (ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.LOOKOUT) <= 0) return;
        Mob threat = ChainmailClientEvents.lookoutThreat();
        if (threat == null) return;
        Vec3 look = player.m_20252_(partial);
        Vec3 toThreat = threat.m_20299_(partial).m_82546_(player.m_20299_(partial));
        // This is the horizontal cross product of look and toThreat. Its sign picks the side, and
        // zero counts as right.
        double side = (-look.f_82481_) * toThreat.f_82479_ + look.f_82479_ * toThreat.f_82481_;
        boolean right = side >= 0.0D;
        String indicator = right ? "! >" : "< !";
        Font font = mc.f_91062_;
        // The left arrow is shifted back by its own width, so its end sits 46 px left of centre,
        // mirroring the right arrow.
        int x = right ? width / 2 + 46 : width / 2 - 46 - font.m_92895_(indicator);
        int y = height / 2 - 4;
        graphics.m_280056_(font, indicator, x, y, 0xFFE6E6E6, true);
    }
}
