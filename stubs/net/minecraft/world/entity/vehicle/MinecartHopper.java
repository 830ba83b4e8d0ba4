package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's MinecartHopper: the hopper minecart (5 slots) with an item-sucking step. */
public class MinecartHopper extends AbstractMinecartContainer {
    public MinecartHopper(EntityType<? extends MinecartHopper> type, Level level) { super(type, level); }

    @Override public int m_6643_() { return 5; }
    /** suckInItems: pulls item entities above the cart into its slots. */
    public boolean m_38592_() {
        // Only takes item entities, never items from a container above, unlike Minecraft, where
        // the hopper cart first pulls from a container above.
        boolean any = false;
        for (net.minecraft.world.entity.item.ItemEntity item : m_9236_().m_6443_(net.minecraft.world.entity.item.ItemEntity.class, m_20191_().m_82377_(0.25D, 0.0D, 0.25D), Entity::m_6084_)) {
            ItemStack left = item.m_32055_();
            for (int i = 0; i < m_6643_() && !left.m_41619_(); i++) {
                ItemStack here = m_8020_(i);
                if (here.m_41619_()) { m_6836_(i, left.m_41777_()); left.m_41764_(0); any = true; }
                else if (ItemStack.m_150942_(here, left) && here.m_41613_() < here.m_41741_()) { int n = Math.min(left.m_41613_(), here.m_41741_() - here.m_41613_()); here.m_41769_(n); left.m_41774_(n); any = true; }
            }
            if (left.m_41619_()) item.m_146870_();
        }
        return any;
    }
}
