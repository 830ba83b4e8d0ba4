package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's BaseSpawner: which entity a spawner makes and its delay, counts and ranges. */
public abstract class BaseSpawner {
    public int f_45442_ = 20;
    @Nullable private ResourceLocation entityId;
    public int f_45444_ = 200;
    public int f_45445_ = 800;
    public int f_45446_ = 4;
    public int f_45449_ = 16;
    public int f_45450_ = 4;

    /** setEntityId */
    public void m_253197_(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        this.entityId = ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public void m_151328_(@Nullable Level level, BlockPos pos, CompoundTag tag) {
        f_45442_ = tag.m_128448_("Delay");
        if (tag.m_128425_("SpawnData", 10)) {
            CompoundTag entity = tag.m_128469_("SpawnData").m_128469_("entity");
            entityId = entity.m_128441_("id") ? new ResourceLocation(entity.m_128461_("id")) : null;
        }
        // Unlike the game, this stub neither reads nor writes MaxNearbyEntities or
        // SpawnPotentials, and from SpawnData it keeps only the entity id.
        if (tag.m_128425_("MinSpawnDelay", 99)) {
            f_45444_ = tag.m_128448_("MinSpawnDelay");
            f_45445_ = tag.m_128448_("MaxSpawnDelay");
            f_45446_ = tag.m_128448_("SpawnCount");
        }
        if (tag.m_128425_("RequiredPlayerRange", 99)) f_45449_ = tag.m_128448_("RequiredPlayerRange");
        if (tag.m_128425_("SpawnRange", 99)) f_45450_ = tag.m_128448_("SpawnRange");
    }

    public CompoundTag m_186381_(CompoundTag tag) {
        tag.m_128376_("Delay", (short) f_45442_);
        tag.m_128376_("MinSpawnDelay", (short) f_45444_);
        tag.m_128376_("MaxSpawnDelay", (short) f_45445_);
        tag.m_128376_("SpawnCount", (short) f_45446_);
        tag.m_128376_("RequiredPlayerRange", (short) f_45449_);
        tag.m_128376_("SpawnRange", (short) f_45450_);
        CompoundTag entity = new CompoundTag();
        if (entityId != null) entity.m_128359_("id", entityId.toString());
        CompoundTag spawnData = new CompoundTag();
        spawnData.m_128365_("entity", entity);
        tag.m_128365_("SpawnData", spawnData);
        return tag;
    }
}
