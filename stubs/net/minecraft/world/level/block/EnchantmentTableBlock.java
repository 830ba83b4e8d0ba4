package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's EnchantmentTableBlock: the table and the bookshelf spots around it. */
public class EnchantmentTableBlock extends Block {
    public static final List<BlockPos> f_207902_ = offsets();

    public EnchantmentTableBlock(BlockBehaviour.Properties properties) { super(properties); }

    private static List<BlockPos> offsets() {
        List<BlockPos> list = new ArrayList<>();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = 0; y <= 1; y++) {
            if (Math.abs(x) == 2 || Math.abs(z) == 2) list.add(new BlockPos(x, y, z));
        }
        return List.copyOf(list);
    }

    /** isValidBookShelf: a power-giving block with air between it and the table. */
    public static boolean m_207909_(Level level, BlockPos table, BlockPos offset) {
        BlockPos shelf = table.m_121955_(offset);
        return level.m_8055_(shelf).getEnchantPowerBonus(level, shelf) != 0.0F
                && level.m_46859_(table.m_7918_(offset.m_123341_() / 2, offset.m_123342_(), offset.m_123343_() / 2));
    }
}
