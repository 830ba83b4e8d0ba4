package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

/** Stand-in for Minecraft's OwnableEntity: an entity with an owner UUID. */
public interface OwnableEntity {
    @Nullable UUID m_21805_();

    @Nullable default LivingEntity m_269323_() { return null; }
}
