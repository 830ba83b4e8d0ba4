package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SignBlockEntity: the front and back texts. */
public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText();
    private SignText back = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58924_, pos, state); }

    public SignText m_277142_(boolean isFront) { return isFront ? front : back; }

    /** setText */
    public boolean m_276956_(SignText text, boolean isFront) {
        if (isFront) front = text; else back = text;
        m_6596_();
        // This stub always returns true. The game returns false, with no update, when the same
        // text object is set again.
        return true;
    }
}
