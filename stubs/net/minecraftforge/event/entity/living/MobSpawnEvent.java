package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Stand-in for Forge's MobSpawnEvent: a mob spawning at a position. */
public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;
    private final LevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    protected MobSpawnEvent(Mob mob, LevelAccessor level, double x, double y, double z) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() { return mob; }

    public LevelAccessor getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Fired before a spawned mob is finalized; spawner is null unless a spawner made it. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private final BaseSpawner spawner;

        public FinalizeSpawn(Mob mob, LevelAccessor level, double x, double y, double z, MobSpawnType spawnType, BaseSpawner spawner) {
            super(mob, level, x, y, z);
            this.spawnType = spawnType;
            this.spawner = spawner;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public BaseSpawner getSpawner() { return spawner; }
    }
}
