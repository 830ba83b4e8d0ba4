package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's BucketItem: a bucket holding a fluid that it can pour out. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) { super(properties); this.content = content; }

    public Fluid getFluid() { return content; }

    /** Places the fluid's block at pos when that spot is air, replaceable or fluid. */
    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hit, ItemStack stack) {
        if (content == Fluids.f_76191_) return false;
        BlockState there = level.m_8055_(pos);
        if (!there.m_60795_() && !there.m_247087_() && there.m_60819_().m_76178_()) return false;
        // Unlike Minecraft, no sound, waterlogging or nether evaporation; player, hit, stack are
        // ignored.
        return level.m_7731_(pos, content.m_76145_().m_76188_(), 11);
    }

    public boolean m_142073_(Player player, Level level, BlockPos pos, BlockHitResult hit) { return emptyContents(player, level, pos, hit, null); }

    /** checkExtraContent: nothing beyond the fluid for a plain bucket. */
    public void m_142131_(Player player, Level level, ItemStack stack, BlockPos pos) {}
}
