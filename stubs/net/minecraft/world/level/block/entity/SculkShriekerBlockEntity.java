package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SculkShriekerBlockEntity: counts its shrieks; no warden is summoned without AI. */
public class SculkShriekerBlockEntity extends BlockEntity {
    private int warningLevel;

    public SculkShriekerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_222760_, pos, state); }

    /** tryShriek */
    public void m_222841_(ServerLevel level, @Nullable ServerPlayer player) {
        if (player == null) return;
        // The game tracks warnings per player and shrieks. In this stub only this block's counter
        // rises, capped at 4.
        warningLevel = Math.min(4, warningLevel + 1);
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        warningLevel = tag.m_128451_("warning_level");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("warning_level", warningLevel);
    }
}
