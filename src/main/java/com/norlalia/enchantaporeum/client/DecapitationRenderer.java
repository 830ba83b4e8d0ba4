/*
 * Hides the head parts of marked entities for a number of game ticks by switching those parts off
 * just before a render and back on just after. mark stores an expiry per entity id; before finds
 * the model's head parts, saves their visibility and hides them; after restores the saved flags.
 * Saved state is keyed by model instance, which a renderer reuses for the entities it draws, so
 * each hide has to be undone before that model draws another entity.
 */
package com.norlalia.enchantaporeum.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DecapitationRenderer {
    /**
     * Entity id mapped to the world game time after which the head shows again.
     */
    private static final Map<Integer, Long> HEADLESS_UNTIL = new HashMap<>();
    private static final Map<EntityModel<?>, List<PartState>> RESTORE = new HashMap<>();
    private static final Set<String> ANIMAL_HEAD_FIELDS = Set.of("head", "headparts", "realhead", "beak", "redthing", "rightear", "leftear", "nose");

    private DecapitationRenderer() {
    }

    public static void mark(int entityId, int ticks) {
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }

        // At least one tick is added, so a zero or negative duration still hides the head; e.g.
        // ticks 0 at time 100 stores 101.
        long until = Minecraft.m_91087_().f_91073_.m_46467_() + Math.max(1, ticks);

        HEADLESS_UNTIL.put(entityId, until);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }

        EntityModel<?> model = event.getRenderer().m_7200_();
        // A save left behind by a Pre that was cancelled before its Post is restored first.
        List<PartState> pending = RESTORE.remove(model);
        if (pending != null) {
            for (PartState state : pending) {
                state.part().f_104207_ = state.visible();
            }
        }

        Long until = HEADLESS_UNTIL.get(entity.m_19879_());
        if (until == null) {
            return;
        }
        // The expiry tick itself still hides the head, since only times strictly after it count;
        // the entry is removed on the first render past it.
        if (Minecraft.m_91087_().f_91073_.m_46467_() > until) {
            HEADLESS_UNTIL.remove(entity.m_19879_());
            return;
        }

        List<ModelPart> hidden = headParts(model);
        // With no head parts found nothing is saved, so after finds no entry and leaves the model
        // alone.
        if (hidden.isEmpty()) {
            return;
        }

        List<PartState> restore = new ArrayList<>(hidden.size());
        for (ModelPart part : hidden) {
            // Saving the prior flag instead of assuming true keeps parts that were already hidden
            // hidden after the restore.
            restore.add(new PartState(part, part.f_104207_));
            part.f_104207_ = false;
        }
        RESTORE.put(model, restore);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        EntityModel<?> model = event.getRenderer().m_7200_();
        List<PartState> restore = RESTORE.remove(model);
        if (restore == null) {
            return;
        }

        for (PartState state : restore) {
            state.part().f_104207_ = state.visible();
        }
    }

    // Models without a known head field layout are searched by field name.
    private static List<ModelPart> headParts(EntityModel<?> model) {
        // An identity-based set, so a part reached through two fields is added only once.
        Set<ModelPart> parts = Collections.newSetFromMap(new IdentityHashMap<>());

        if (model instanceof HumanoidModel<?> humanoid) {
            // Humanoid models contribute two fixed fields and skip the name search.
            parts.add(humanoid.f_102808_);
            parts.add(humanoid.f_102809_);
            return new ArrayList<>(parts);
        }

        if (model instanceof CreeperModel<?> creeper) {
            // Creepers look up a child part named head instead of using a field.
            parts.add(creeper.m_142109_().m_171324_("head"));
            return new ArrayList<>(parts);
        }

        // Walks up to Object, so head fields declared on parent model classes are found too; names
        // are lowercased, so realHead matches realhead.
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType()) || !ANIMAL_HEAD_FIELDS.contains(field.getName().toLowerCase())) {
                    continue;
                }

                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof ModelPart part) {
                        parts.add(part);
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }

        return new ArrayList<>(parts);
    }

    private record PartState(ModelPart part, boolean visible) {
    }
}
