package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

/** Stand-in for Minecraft's AnvilMenu: two inputs, a result and a cost; the result comes from Forge's AnvilUpdateEvent, the way Forge hooks the anvil. */
public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot f_39002_ = DataSlot.m_39401_();
    public int f_39000_;
    @Nullable private String f_39001_;

    public AnvilMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.f_39287_); }

    public AnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(null, id, inventory, access);
        m_38895_(f_39002_);
    }

    /** calculateIncreasedRepairCost */
    public static int m_39025_(int cost) { return cost * 2 + 1; }

    public int m_39028_() { return f_39002_.m_6501_(); }

    public void setMaximumCost(int value) { f_39002_.m_6422_(value); }

    /** setItemName */
    public boolean m_39020_(String name) {
        f_39001_ = name;
        m_6640_();
        return true;
    }

    @Override
    public void m_6640_() {
        ItemStack left = f_39769_.m_8020_(0);
        ItemStack right = f_39769_.m_8020_(1);
        f_39000_ = 0;
        f_39002_.m_6422_(0);
        if (left.m_41619_()) { f_39768_.m_6836_(0, ItemStack.f_41583_); return; }
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, f_39001_, left.m_41610_() + right.m_41610_(), f_39771_);
        // An event with no output leaves the result empty; under Forge the anvil then falls back
        // to the game's own repair and enchant merge, which this stub lacks.
        if (MinecraftForge.EVENT_BUS.post(event) || event.getOutput().m_41619_()) {
            f_39768_.m_6836_(0, ItemStack.f_41583_);
            return;
        }
        f_39768_.m_6836_(0, event.getOutput());
        f_39002_.m_6422_(event.getCost());
        f_39000_ = event.getMaterialCost();
    }

    @Override
    protected boolean m_6560_(Player player, boolean hasStack) {
        return (player.m_150110_().f_35937_ || player.f_36078_ >= m_39028_()) && m_39028_() > 0;
    }

    /** onTake: pays the cost and uses up the inputs. */
    @Override
    protected void m_142365_(Player player, ItemStack stack) {
        // The anvil is never damaged here, unlike Minecraft's, which may damage or break it on
        // each use.
        int cost = m_39028_();
        int material = f_39000_;
        if (!player.m_150110_().f_35937_) player.f_36078_ = Math.max(0, player.f_36078_ - cost);
        ItemStack right = f_39769_.m_8020_(1);
        ItemStack rest = material > 0 && !right.m_41619_() && right.m_41613_() > material ? right.m_41620_(right.m_41613_() - material) : ItemStack.f_41583_;
        f_39769_.m_6836_(0, ItemStack.f_41583_);
        f_39769_.m_6836_(1, rest);
        f_39002_.m_6422_(0);
        f_39768_.m_6836_(0, ItemStack.f_41583_);
    }
}
