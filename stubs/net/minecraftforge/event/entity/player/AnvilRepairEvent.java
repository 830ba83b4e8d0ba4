package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Forge's AnvilRepairEvent: a player takes an anvil result; the anvil break chance may change. */
public class AnvilRepairEvent extends PlayerEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final ItemStack output;
    private float breakChance = 0.12F;

    public AnvilRepairEvent(Player player, ItemStack left, ItemStack right, ItemStack output) {
        super(player);
        this.left = left;
        this.right = right;
        this.output = output;
    }

    public ItemStack getOutput() { return output; }

    public ItemStack getLeft() { return left; }

    public ItemStack getRight() { return right; }

    public float getBreakChance() { return breakChance; }

    public void setBreakChance(float breakChance) { this.breakChance = breakChance; }
}
