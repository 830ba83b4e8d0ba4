package net.minecraftforge.event.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

/** Stand-in for Forge's ItemFishedEvent: a fishing hook is reeled in with loot; canceling drops none. */
@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final NonNullList<ItemStack> stacks = NonNullList.m_122779_();
    private final FishingHook hook;
    private int rodDamage;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(hook.m_37168_());
        this.stacks.addAll(stacks);
        this.rodDamage = rodDamage;
        this.hook = hook;
    }

    public int getRodDamage() { return rodDamage; }

    /**
     * A negative damage is stored here as given; Forge instead throws on a negative rod damage.
     */
    public void damageRodBy(int rodDamage) { this.rodDamage = rodDamage; }

    public NonNullList<ItemStack> getDrops() { return stacks; }

    public FishingHook getHookEntity() { return hook; }
}
