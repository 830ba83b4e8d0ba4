package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BeehiveBlockEntity: the bees inside (up to three) as saved entity data. */
public class BeehiveBlockEntity extends BlockEntity {
    /**
     * Nothing here ticks occupants out, unlike Minecraft's serverTick, which releases bees.
     */
    private ListTag bees = new ListTag();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58949_, pos, state); }

    /** isEmpty: no bees inside. */
    public boolean m_58774_() { return bees.isEmpty(); }

    /** addOccupant: stores the bee's data and takes it out of the level. */
    public void m_58741_(Entity bee, boolean hasNectar) {
        if (bees.size() >= 3) return;
        CompoundTag data = new CompoundTag();
        bee.m_20223_(data);
        CompoundTag entry = new CompoundTag();
        entry.m_128365_("EntityData", data);
        entry.m_128405_("TicksInHive", 0);
        entry.m_128405_("MinOccupationTicks", hasNectar ? 2400 : 600);
        bees.add(entry);
        bee.m_146870_();
        m_6596_();
    }

    public ListTag m_58779_() { return bees.m_6426_(); }

    public static int m_58752_(BlockState state) { return state.m_61143_(BeehiveBlock.f_49564_); }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // No FlowerPos is read or saved, unlike Minecraft's.
        bees = tag.m_128437_("Bees", 10);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Bees", bees.m_6426_());
    }
}
