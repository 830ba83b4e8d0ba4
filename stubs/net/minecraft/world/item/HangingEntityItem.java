package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

/** Stand-in for Minecraft's HangingEntityItem: places a hanging entity (painting, item frame). */
public class HangingEntityItem extends Item {
    private final EntityType<?> type;

    public HangingEntityItem(EntityType<?> type, Properties properties) { super(properties); this.type = type; }

    public EntityType<?> entityType() { return type; }
}
