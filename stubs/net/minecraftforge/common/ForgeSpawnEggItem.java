package net.minecraftforge.common;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;

/** Stand-in for Forge's ForgeSpawnEggItem: only its egg lookup by entity type is used. */
public class ForgeSpawnEggItem {
    /** The spawn egg of the entity type (SpawnEggItem.byId), or null when it has none. */
    public static SpawnEggItem fromEntityType(EntityType<?> type) {
        // Only vanilla eggs are found; Forge checks its own egg map first.
        return SpawnEggItem.m_43213_(type);
    }
}
