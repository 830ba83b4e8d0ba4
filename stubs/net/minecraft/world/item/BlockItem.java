package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's BlockItem: the item form of a block (block found by the same id when not given). */
public class BlockItem extends Item {
    private Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; }

    public Block m_40614_() {
        // Unlike Minecraft, a null block is looked up by the item's own id.
        if (block == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            if (id != null) block = ForgeRegistries.BLOCKS.getValue(id);
        }
        return block;
    }

    public Block getBlock() { return m_40614_(); }

    /** Writes (or with null removes) the stack's "BlockEntityTag", without position and with the type id. */
    public static void m_186338_(ItemStack stack, BlockEntityType<?> type, CompoundTag data) {
        if (data == null) { stack.m_41749_("BlockEntityTag"); return; }
        CompoundTag copy = data.m_6426_();
        copy.m_128473_("x"); copy.m_128473_("y"); copy.m_128473_("z");
        copy.m_128359_("id", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type)));
        stack.m_41700_("BlockEntityTag", copy);
    }

    @Override
    public String m_5524_() { return m_40614_() != null ? m_40614_().m_7705_() : super.m_5524_(); }
}
