/*
 * Controls short-lived display entities. mark tags an entity with an expiry game time, locks an
 * armor stand's equipment, and adds the entity to an in-memory list. Each server tick checks that
 * list and discards entities whose time has come. Tagged entities that are loaded again rejoin the
 * list, player interaction with any of them is cancelled, and unloading a level discards its
 * tracked entities.
 */
package com.norlalia.enchantaporeum.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TemporaryVisualEntityManager {
    private static final String TEMPORARY = "enchantaporeum:temporary_visual";
    private static final String EXPIRES_AT = "enchantaporeum:temporary_visual_expires";
    private static final String SECURED = "enchantaporeum:temporary_visual_secured";
    /**
     * Server-side only; a contains check before each add keeps an entity from appearing twice.
     */
    private static final List<Entity> TRACKED = new ArrayList<>();

    private TemporaryVisualEntityManager() {}

    /**
     * Returns the same entity for chaining. expiresAt is an absolute game time, compared by tick
     * against the entity's own level.
     */
    public static <T extends Entity> T mark(T entity, long expiresAt) {
        entity.getPersistentData().m_128379_(TEMPORARY, true);
        entity.getPersistentData().m_128356_(EXPIRES_AT, expiresAt);
        secureEquipment(entity);
        // Client-side copies get the tags but are never tracked.
        if (!entity.m_9236_().f_46443_ && !TRACKED.contains(entity)) TRACKED.add(entity);
        return entity;
    }

    public static boolean isTemporaryVisual(Entity entity) {
        return entity.getPersistentData().m_128471_(TEMPORARY);
    }

    private static void secureEquipment(Entity entity) {
        if (!(entity instanceof ArmorStand stand)) return;
        // The SECURED flag makes the slot lock run only once per stand, including after a reload.
        if (entity.getPersistentData().m_128471_(SECURED)) return;
        entity.getPersistentData().m_128379_(SECURED, true);
        CompoundTag tag = new CompoundTag();
        // Saves the stand into a fresh tag, changes DisabledSlots, and loads the tag back so the
        // stand applies the setting.
        stand.m_20240_(tag);
        // disable every slot so the stand's equipment cannot be changed
        tag.m_128405_("DisabledSlots", 0x00FFFFFF);
        stand.m_20258_(tag);
    }

    @SubscribeEvent
    public static void track(EntityJoinLevelEvent event) {
        // Temporary entities loaded from disk rejoin the list here; an expired one is discarded on
        // the next tick.
        if (event.getLevel().f_46443_ || !isTemporaryVisual(event.getEntity())) return;
        secureEquipment(event.getEntity());
        if (!TRACKED.contains(event.getEntity())) TRACKED.add(event.getEntity());
    }

    /**
     * Both kinds of entity interaction are cancelled at HIGHEST priority, with FAIL as the result.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void denyInteraction(PlayerInteractEvent.EntityInteract event) {
        if (!isTemporaryVisual(event.getTarget())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void denyPreciseInteraction(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!isTemporaryVisual(event.getTarget())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Entity> iterator = TRACKED.iterator();
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            if (entity.m_213877_() || !(entity.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            // An entity without an expiry tag reads 0 and is discarded the first time it is
            // checked.
            if (level.m_46467_() >= entity.getPersistentData().m_128454_(EXPIRES_AT)) {
                entity.m_146870_();
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Unlike expiry, unloading discards every tracked entity in that level whatever its time
        // left, and removes it from the list.
        TRACKED.removeIf(entity -> {
            if (entity.m_9236_() != event.getLevel()) return false;
            if (!entity.m_213877_()) entity.m_146870_();
            return true;
        });
    }
}
