package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's LecternBlockEntity: the book it holds and the open page. */
public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;
    private int page;

    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58945_, pos, state); }

    public ItemStack m_59566_() { return book; }

    public boolean m_59567_() { return !book.m_41619_(); }

    public void m_59536_(ItemStack stack) {
        this.book = stack;
        this.page = 0;
        BlockState state = m_58900_();
        if (state.m_61138_(LecternBlock.f_54467_)) {
            m_155250_(state.m_61124_(LecternBlock.f_54467_, !stack.m_41619_()));
            if (f_58857_ != null) f_58857_.m_7731_(f_58858_, m_58900_(), 3);
        }
        m_6596_();
    }

    /**
     * The stub ignores the player, so written-book text is not resolved for them as the game does.
     */
    public void m_59538_(ItemStack stack, @Nullable Player player) { m_59536_(stack); }

    public int m_59568_() { return page; }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        book = tag.m_128425_("Book", 10) ? ItemStack.m_41712_(tag.m_128469_("Book")) : ItemStack.f_41583_;
        page = tag.m_128451_("Page");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!book.m_41619_()) {
            tag.m_128365_("Book", book.m_41739_(new CompoundTag()));
            tag.m_128405_("Page", page);
        }
    }
}
