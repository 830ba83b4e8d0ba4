package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's EntityEvent: an event about one entity. */
public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }

    /** Fired when an entity's size is computed; listeners may change the new size and eye height. */
    public static class Size extends EntityEvent {
        private final Pose pose;
        private final EntityDimensions oldSize;
        private final EntityDimensions originalSize;
        private final float oldEyeHeight;
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, Pose pose, EntityDimensions oldSize, EntityDimensions newSize, float oldEyeHeight, float newEyeHeight) {
            super(entity);
            this.pose = pose;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.originalSize = newSize;
            this.oldEyeHeight = oldEyeHeight;
            this.newEyeHeight = newEyeHeight;
        }

        public Pose getPose() { return pose; }

        public EntityDimensions getOldSize() { return oldSize; }

        /** The size computed for the pose, before any listener changed it. */
        public EntityDimensions getOriginalSize() { return originalSize; }

        public EntityDimensions getNewSize() { return newSize; }

        public float getOldEyeHeight() { return oldEyeHeight; }

        public float getNewEyeHeight() { return newEyeHeight; }

        public void setNewEyeHeight(float eyeHeight) { newEyeHeight = eyeHeight; }

        /** With updateEyeHeight the eye height goes to 85% of the new height, as for a plain entity. */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            newSize = size;
            // Forge asks the entity for its eye height at this pose, so entity types with their
            // own eye height get a different value there.
            if (updateEyeHeight) newEyeHeight = size.f_20378_ * 0.85F;
        }

        public void setNewSize(EntityDimensions size) { setNewSize(size, false); }
    }
}
