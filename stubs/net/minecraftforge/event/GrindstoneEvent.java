package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's GrindstoneEvent: the grindstone's two inputs and the experience it gives (-1: vanilla amount). */
public class GrindstoneEvent extends Event {
    private final ItemStack top;
    private final ItemStack bottom;
    private int xp;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom, int xp) {
        this.top = top;
        this.bottom = bottom;
        this.xp = xp;
    }

    public ItemStack getTopItem() { return top; }

    public ItemStack getBottomItem() { return bottom; }

    public int getXp() { return xp; }

    public void setXp(int xp) { this.xp = xp; }

    /** The inputs were placed; a set output replaces the vanilla result, canceling leaves none. */
    @Cancelable
    public static class OnPlaceItem extends GrindstoneEvent {
        private ItemStack output = ItemStack.f_41583_;

        public OnPlaceItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }

        public ItemStack getOutput() { return output; }

        public void setOutput(ItemStack output) { this.output = output; }
    }

    /** The result is taken; the inputs left behind may be set, canceling keeps the result in place. */
    @Cancelable
    public static class OnTakeItem extends GrindstoneEvent {
        private ItemStack newTop = ItemStack.f_41583_;
        private ItemStack newBottom = ItemStack.f_41583_;

        public OnTakeItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }

        public ItemStack getNewTopItem() { return newTop; }

        public ItemStack getNewBottomItem() { return newBottom; }

        public void setNewTopItem(ItemStack newTop) { this.newTop = newTop; }

        public void setNewBottomItem(ItemStack newBottom) { this.newBottom = newBottom; }
    }
}
