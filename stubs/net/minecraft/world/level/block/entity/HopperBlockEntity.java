package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's HopperBlockEntity: five slots, and the game's plain insert of stacks and item entities. */
public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58933_, pos, state, 5); }

    @Override
    protected Component m_6820_() { return Component.m_237115_("container.hopper"); }

    /** addItem(Container, ItemEntity): takes what fits from the item entity, discarding it when all went in. */
    public static boolean m_59331_(Container container, ItemEntity item) {
        ItemStack original = item.m_32055_().m_41777_();
        ItemStack rest = m_59326_(null, container, original, null);
        if (rest.m_41619_()) {
            item.m_32045_(ItemStack.f_41583_);
            item.m_146870_();
            return true;
        }
        item.m_32045_(rest);
        // On a partial insert this returns true if any items moved. The game returns true only
        // when the whole item entity was taken in.
        return rest.m_41613_() != original.m_41613_();
    }

    /** addItem(source, destination, stack, face): merges into matching stacks, then fills empty slots; returns the rest. */
    public static ItemStack m_59326_(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction face) {
        boolean changed = false;
        for (int slot = 0; slot < destination.m_6643_() && !stack.m_41619_(); slot++) {
            ItemStack there = destination.m_8020_(slot);
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack) && destination.m_7013_(slot, stack)) {
                int room = Math.min(there.m_41741_(), destination.m_6893_()) - there.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) { there.m_41769_(moved); stack.m_41774_(moved); changed = true; }
            }
        }
        for (int slot = 0; slot < destination.m_6643_() && !stack.m_41619_(); slot++) {
            if (destination.m_8020_(slot).m_41619_() && destination.m_7013_(slot, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), destination.m_6893_()));
                destination.m_6836_(slot, stack.m_41620_(moved));
                changed = true;
            }
        }
        if (changed) destination.m_6596_();
        return stack;
    }
}
