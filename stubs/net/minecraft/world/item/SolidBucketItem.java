package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's SolidBucketItem: a bucket that places a block (powder snow). */
public class SolidBucketItem extends BlockItem {
    public SolidBucketItem(Block block, Properties properties) { super(block, properties); }

    public boolean m_142073_(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        BlockState there = level.m_8055_(pos);
        // The game needs empty air inside world bounds; this also accepts replaceable blocks and
        // does no bounds check.
        if (m_40614_() == null || !there.m_60795_() && !there.m_247087_()) return false;
        return level.m_7731_(pos, m_40614_().m_49966_(), 3);
    }

    @Override
    public String m_5524_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
}
