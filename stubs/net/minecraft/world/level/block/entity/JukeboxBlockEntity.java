package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's JukeboxBlockEntity: the one record it holds and whether it is playing. */
public class JukeboxBlockEntity extends BlockEntity implements Container {
    private ItemStack record = ItemStack.f_41583_;
    private boolean playing;
    private long recordStartedTick;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58921_, pos, state); }

    /** isRecordPlaying */
    public boolean m_272025_() { return !record.m_41619_() && playing; }

    /** startPlaying */
    public void m_271687_() {
        playing = true;
        recordStartedTick = f_58857_ == null ? 0L : f_58857_.m_46467_();
        m_6596_();
    }

    /** setRecordWithoutPlaying */
    public void m_272139_(ItemStack stack) {
        record = stack;
        playing = false;
        setHasRecord(!stack.m_41619_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        record = tag.m_128425_("RecordItem", 10) ? ItemStack.m_41712_(tag.m_128469_("RecordItem")) : ItemStack.f_41583_;
        playing = tag.m_128471_("IsPlaying");
        recordStartedTick = tag.m_128454_("RecordStartTick");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!record.m_41619_()) tag.m_128365_("RecordItem", record.m_41739_(new CompoundTag()));
        tag.m_128379_("IsPlaying", playing);
        tag.m_128356_("RecordStartTick", recordStartedTick);
    }

    public int m_6643_() { return 1; }

    public boolean m_7983_() { return record.m_41619_(); }

    public ItemStack m_8020_(int slot) { return slot == 0 ? record : ItemStack.f_41583_; }

    public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = record;
        record = ItemStack.f_41583_;
        playing = false;
        if (!taken.m_41619_()) setHasRecord(false);
        return taken;
    }

    public ItemStack m_8016_(int slot) { return m_7407_(slot, 1); }

    /**
     * The stub stores any stack, and an empty one clears the record. The game's jukebox accepts
     * only music discs, and only while it has a level.
     */
    public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0) return;
        record = stack;
        playing = false;
        setHasRecord(!stack.m_41619_());
        if (!stack.m_41619_()) m_271687_();
    }

    private void setHasRecord(boolean has) {
        BlockState state = m_58900_();
        if (state.m_61138_(JukeboxBlock.f_54254_)) {
            m_155250_(state.m_61124_(JukeboxBlock.f_54254_, has));
            if (f_58857_ != null) f_58857_.m_7731_(f_58858_, m_58900_(), 2);
        }
        m_6596_();
    }

    public int m_6893_() { return 1; }

    public boolean m_6542_(Player player) { return Container.m_272074_(this, player); }

    public void m_6211_() { m_7407_(0, 1); }
}
