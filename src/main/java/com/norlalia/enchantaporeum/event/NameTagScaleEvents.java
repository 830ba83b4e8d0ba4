/*
 * Stores a per-entity base scale and a separate modifier in the entity's persistent data, combines
 * them in effectiveScale, and applies the product to the size and eye height whenever the size
 * event fires. Each setter writes its value, refreshes the entity and, on a server level,
 * broadcasts the combined scale through ModNetwork. startTracking repeats that send to a single
 * player who begins tracking an entity with either key, so viewers who arrive later get the same
 * value.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NameTagScaleEvents {
    public static final String SCALE_KEY = "EnchantaporeumNameTagScale";
    public static final String SCALE_MODIFIER_KEY = "EnchantaporeumScaleModifier";

    private NameTagScaleEvents() {}

    /**
     * Unlike setScaleModifier, the base is stored even when it equals 1, so a stored 1.0 still
     * counts as scaled in resize and startTracking.
     */
    public static void setScale(LivingEntity entity, float scale) {
        entity.getPersistentData().m_128350_(SCALE_KEY, scale);
        entity.m_6210_();
        if (entity.m_9236_() instanceof ServerLevel level) ModNetwork.sendEntityScale(level, entity, effectiveScale(entity));
    }

    /**
     * The tolerance means 1.0005 removes the key, while 1.01 is stored.
     */
    public static void setScaleModifier(LivingEntity entity, float modifier) {
        // A modifier of (almost) exactly 1 means no change, so the key is dropped
        if (Math.abs(modifier - 1.0F) < 0.001F) {
            entity.getPersistentData().m_128473_(SCALE_MODIFIER_KEY);
        } else {
            entity.getPersistentData().m_128350_(SCALE_MODIFIER_KEY, modifier);
        }

        entity.m_6210_();

        if (entity.m_9236_() instanceof ServerLevel level) {
            ModNetwork.sendEntityScale(level, entity, effectiveScale(entity));
        }
    }

    /**
     * Missing keys default to 1, so base 2 with no modifier gives 2, and base 2 with modifier 0.5
     * gives 1.
     */
    private static float effectiveScale(LivingEntity entity) {
        float base = entity.getPersistentData().m_128441_(SCALE_KEY)
                ? entity.getPersistentData().m_128457_(SCALE_KEY) : 1.0F;

        float modifier = entity.getPersistentData().m_128441_(SCALE_MODIFIER_KEY)
                ? entity.getPersistentData().m_128457_(SCALE_MODIFIER_KEY) : 1.0F;

        CompoundTag tag = entity.getPersistentData().m_128469_("EnchantaporeumNameTag");

        // Size-changing traits whose enchantment is disabled fall back to normal size
        if (tag.m_128451_("TEENIE") > 0 && !Config.isEnabled("teenie")
                || tag.m_128451_("BIG_GUY") > 0 && !Config.isEnabled("big_guy")
                || tag.m_128451_("FINAL_BOSS") > 0 && !Config.isEnabled("final_boss")) {
            base = 1.0F;
        }

        // Only the base is reset by disabled traits: with BIG_GUY present and big_guy disabled,
        // base 2 and modifier 0.5 yield 0.5, because the modifier still applies.
        return base * modifier;
    }

    @SubscribeEvent
    public static void resize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;

        // Entities with neither key keep the size the event already computed, so unscaled mobs are
        // left untouched.
        if (!living.getPersistentData().m_128441_(SCALE_KEY)
                && !living.getPersistentData().m_128441_(SCALE_MODIFIER_KEY)) {
            return;
        }

        float scale = effectiveScale(living);
        // The false flag keeps the size update from recalculating eye height, which the next line
        // scales by the same factor, so 0.5 halves both the box and the eye height.
        event.setNewSize(event.getNewSize().m_20388_(scale), false);
        event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof LivingEntity living)) return;

        if (!living.getPersistentData().m_128441_(SCALE_KEY)
                && !living.getPersistentData().m_128441_(SCALE_MODIFIER_KEY)) {
            return;
        }

        ModNetwork.sendEntityScale(player, living, effectiveScale(living));
    }
}
