package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BrushableBlockEntity: the item buried in suspicious sand or gravel; ten brush strokes dig it out. */
public class BrushableBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.f_41583_;
    private int brushCount;
    private long coolDownEndsAtTick;

    public BrushableBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_271323_, pos, state); }

    public ItemStack m_277075_() { return item; }

    /** brush: one stroke every 10 ticks; the tenth drops the item and leaves plain sand or gravel. */
    public boolean m_276923_(long gameTime, Player player, @Nullable Direction face) {
        if (gameTime < coolDownEndsAtTick || f_58857_ == null) return false;
        coolDownEndsAtTick = gameTime + 10L;
        if (++brushCount < 10) {
            m_6596_();
            return false;
        }
        if (!item.m_41619_()) {
            // The stub ignores face and always drops the item above the block's centre. The game
            // spawns it on the brushed side.
            f_58857_.m_7967_(new ItemEntity(f_58857_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.0D, f_58858_.m_123343_() + 0.5D, item));
            item = ItemStack.f_41583_;
        }
        boolean gravel = m_58900_().m_60713_(Blocks.f_276445_);
        f_58857_.m_7731_(f_58858_, (gravel ? Blocks.f_49994_ : Blocks.f_49992_).m_49966_(), 3);
        return true;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        item = tag.m_128425_("item", 10) ? ItemStack.m_41712_(tag.m_128469_("item")) : ItemStack.f_41583_;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!item.m_41619_()) tag.m_128365_("item", item.m_41739_(new CompoundTag()));
    }
}
