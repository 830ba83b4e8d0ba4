/*
 * Carries three frame enchantments from a frame item onto the placed frame entity and back onto
 * the item it drops. On a right click with an enchanted frame item, preparePlacement writes flags
 * into the stack's EntityTag. preserveDroppedFrame then reads those flags on the placed frame, or
 * copies them back onto a nearby dropped frame item as level-1 enchantments. Fastened frames are
 * kept out of explosions, together with the block they hang on, and arrows that hit them are
 * turned back. Each behaviour is gated by its config option.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.ItemFrameEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ItemFrameEnchantmentEvents {
    /**
     * Keys for boolean flags kept in a frame entity's Forge persistent data and in the ForgeData
     * compound of a frame item's EntityTag. MARKER sets frames placed from an enchanted item apart
     * from ordinary ones. RESTORED marks a frame whose flags have already been copied onto a
     * dropped item.
     */
    private static final String MARKER = "EnchantaporeumFrame";
    private static final String FRAMELESS = "Frameless";
    private static final String HIGHLIGHT = "Highlight";
    private static final String FASTENED = "Fastened";
    private static final String RESTORED = "FrameDropRestored";

    private ItemFrameEnchantmentEvents() {
    }

    /**
     * Both the config switch and the stored flag must hold, so turning the fastened option off
     * removes blast and arrow protection even from frames already placed with the flag. A null
     * frame yields false.
     */
    public static boolean isFastenedFrame(ItemFrame frame) {
        return Config.isEnabled("fastened") && frame != null && frame.getPersistentData().m_128471_(FASTENED);
    }

    /**
     * Runs at HIGH priority so the EntityTag is written before normal-priority handlers see the
     * same click. Only whether each level is above zero matters, and a disabled option counts as
     * 0; if no enabled option has a level above zero, the stack is left untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void preparePlacement(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!ItemFrameEnchantment.isFrame(stack)) {
            return;
        }

        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        int frameless = Config.isEnabled("frameless")
                ? enchantments.getOrDefault(ModEnchantments.FRAMELESS.get(), 0)
                : 0;
        int highlight = Config.isEnabled("highlight")
                ? enchantments.getOrDefault(ModEnchantments.HIGHLIGHT.get(), 0)
                : 0;
        int fastened = Config.isEnabled("fastened")
                ? enchantments.getOrDefault(ModEnchantments.FASTENED.get(), 0)
                : 0;
        if (frameless <= 0 && highlight <= 0 && fastened <= 0) {
            return;
        }

        writeEntitySettings(stack, frameless > 0, highlight > 0, fastened > 0);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preserveDroppedFrame(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // A frame spawned from a prepared item carries the flags in its persistent data.
        // Visibility and glow are set again from those flags, each still gated by its config
        // option.
        if (event.getEntity() instanceof ItemFrame frame && frame.getPersistentData().m_128471_(MARKER)) {
            boolean frameless = frame.getPersistentData().m_128471_(FRAMELESS);
            boolean highlight = frame.getPersistentData().m_128471_(HIGHLIGHT);
            frame.m_6842_(frameless && Config.isEnabled("frameless"));
            frame.m_146915_(highlight && Config.isEnabled("highlight"));
            return;
        }

        // A dropped frame item is matched to the closest marked frame whose flags have not yet fed
        // a drop, searched within the drop's bounding box grown by 1.25. When there are several
        // candidates, the one with the smallest m_20280_ value against the drop wins.
        if (event.getEntity() instanceof ItemEntity dropped && ItemFrameEnchantment.isFrame(dropped.m_32055_())) {
            ItemFrame source = event.getLevel().m_6443_(ItemFrame.class,
                            dropped.m_20191_().m_82400_(1.25D),
                            candidate -> candidate.getPersistentData().m_128471_(MARKER)
                                    && !candidate.getPersistentData().m_128471_(RESTORED))
                    .stream()
                    .min(Comparator.comparingDouble(dropped::m_20280_))
                    .orElse(null);
            if (source == null) {
                return;
            }

            CompoundTag sourceData = source.getPersistentData();
            boolean frameless = sourceData.m_128471_(FRAMELESS);
            boolean highlight = sourceData.m_128471_(HIGHLIGHT);
            boolean fastened = sourceData.m_128471_(FASTENED);
            // Copied into a HashMap so the puts below never write into the map the helper
            // returned. Each restored enchantment is set to level 1 whatever its level was on the
            // placed item, so a level-3 Highlight item comes back with Highlight at level 1.
            Map<Enchantment, Integer> enchantments = new HashMap<>(EnchantmentHelper.m_44831_(dropped.m_32055_()));
            if (frameless) {
                enchantments.put(ModEnchantments.FRAMELESS.get(), 1);
            }
            if (highlight) {
                enchantments.put(ModEnchantments.HIGHLIGHT.get(), 1);
            }
            if (fastened) {
                enchantments.put(ModEnchantments.FASTENED.get(), 1);
            }

            EnchantmentHelper.m_44865_(enchantments, dropped.m_32055_());
            // The stack's entity settings are rewritten too, so placing the restored item again
            // gives a frame with the same flags.
            writeEntitySettings(dropped.m_32055_(), frameless, highlight, fastened);
            // Marking the source stops a second drop near this frame from also taking its
            // enchantments.
            sourceData.m_128379_(RESTORED, true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectFromBlast(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Only fastened frames are pulled from the explosion's entity list, and the early return
        // skips block filtering when there are none.
        List<ItemFrame> protectedFrames = event.getAffectedEntities().stream()
                .filter(ItemFrame.class::isInstance)
                .map(ItemFrame.class::cast)
                .filter(ItemFrameEnchantmentEvents::isFastenedFrame)
                .toList();
        if (protectedFrames.isEmpty()) {
            return;
        }

        event.getAffectedEntities().removeIf(entity -> entity instanceof ItemFrame candidate && isFastenedFrame(candidate));
        // Also spare the blocks the fastened frames hang on.
        Set<BlockPos> anchors = new HashSet<>();
        for (ItemFrame frame : protectedFrames) {
            // The anchor is one step from the frame's block position along the direction obtained
            // from its facing. Frames sharing one anchor block collapse to a single set entry.
            anchors.add(frame.m_20183_().m_121945_(frame.m_6350_().m_122424_()));
        }
        event.getAffectedBlocks().removeIf(anchors::contains);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectFromArrows(ProjectileImpactEvent event) {
        // Applies only to an arrow that hits a fastened frame directly; other projectiles and
        // block hits pass through untouched.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof ItemFrame frame)
                || !isFastenedFrame(frame)) {
            return;
        }

        // SKIP_ENTITY has Forge ignore the hit on the frame. The arrow's motion is then rebuilt
        // from its current motion using the factor -0.22 and an added 0.055, which sends it back
        // from the frame.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        arrow.m_20256_(arrow.m_20184_().m_82490_(-0.22D).m_82520_(0.0D, 0.055D, 0.0D));
        arrow.f_19812_ = true;
        // Sound and particles are only emitted when the arrow's level is a ServerLevel; the four
        // particles spawn at the hit location.
        if (arrow.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, frame.m_20183_(), SoundEvents.f_12346_, SoundSource.BLOCKS, 0.65F, 1.35F);
            level.m_8767_(ParticleTypes.f_123797_, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_,
                    hit.m_82450_().f_82481_, 4, 0.08D, 0.08D, 0.08D, 0.06D);
        }
    }

    /**
     * Invisible is written on every call, so a false value clears it, while Glowing is only ever
     * set to true. The flags go into ForgeData, the compound Forge loads as an entity's persistent
     * data, which is how the placed frame later carries MARKER. RESTORED is removed so a freshly
     * prepared frame can again feed one drop.
     */
    private static void writeEntitySettings(ItemStack stack, boolean frameless, boolean highlight, boolean fastened) {
        CompoundTag entityTag = stack.m_41698_("EntityTag");
        entityTag.m_128379_("Invisible", frameless);
        if (highlight) {
            entityTag.m_128379_("Glowing", true);
        }
        CompoundTag forgeData = entityTag.m_128469_("ForgeData");
        forgeData.m_128379_(MARKER, true);
        forgeData.m_128379_(FRAMELESS, frameless);
        forgeData.m_128379_(HIGHLIGHT, highlight);
        forgeData.m_128379_(FASTENED, fastened);
        forgeData.m_128473_(RESTORED);
        entityTag.m_128365_("ForgeData", forgeData);
    }
}
