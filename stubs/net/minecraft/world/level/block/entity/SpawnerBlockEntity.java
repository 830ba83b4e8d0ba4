package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SpawnerBlockEntity: holds its BaseSpawner and saves it. */
public class SpawnerBlockEntity extends BlockEntity {
    /**
     * The anonymous spawner adds nothing. The game's subclass here sends spawner events and
     * spawn-data changes through the level.
     */
    private final BaseSpawner spawner = new BaseSpawner() {};

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58925_, pos, state); }

    public BaseSpawner m_59801_() { return spawner; }

    /** setEntityId */
    public void m_252803_(EntityType<?> type, RandomSource random) {
        spawner.m_253197_(type, f_58857_, random, f_58858_);
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        spawner.m_151328_(f_58857_, f_58858_, tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        spawner.m_186381_(tag);
    }
}
