package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;

/** Stand-in for Minecraft's EnchantmentMenu: item and lapis slots, the three offers worked out from bookshelf power the game's way, and enchanting on a button click. */
public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container f_39449_ = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            EnchantmentMenu.this.m_6199_(this);
        }
    };
    private final ContainerLevelAccess f_39450_;
    private final RandomSource f_39451_ = RandomSource.m_216335_(new java.util.Random().nextLong());
    private final DataSlot f_39452_ = DataSlot.m_39401_();
    public final int[] f_39446_ = new int[3];
    public final int[] f_39447_ = new int[] {-1, -1, -1};
    public final int[] f_39448_ = new int[] {-1, -1, -1};

    public EnchantmentMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.f_39287_); }

    /**
     * Minecraft's constructor passes MenuType.ENCHANTMENT instead of null and seeds from the
     * player's enchantment seed instead of a random long. It also registers the three costs and
     * both clue arrays as data slots; this stub registers only the seed.
     */
    public EnchantmentMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(null, id);
        this.f_39450_ = access;
        m_38897_(new Slot(f_39449_, 0, 15, 47) {
            @Override public int m_6641_() { return 1; }
        });
        m_38897_(new Slot(f_39449_, 1, 35, 47) {
            @Override public boolean m_5857_(ItemStack stack) { return stack.m_150930_(Items.f_42534_); }
        });
        addPlayerSlots(inventory, 8, 84);
        f_39452_.m_6422_(f_39451_.m_188502_());
        m_38895_(f_39452_);
    }

    /** slotsChanged: recomputes the three offers from the bookshelves round the table. */
    @Override
    public void m_6199_(Container container) {
        if (container != f_39449_) return;
        ItemStack stack = container.m_8020_(0);
        if (stack.m_41619_() || !stack.m_41792_()) {
            for (int i = 0; i < 3; i++) { f_39446_[i] = 0; f_39447_[i] = -1; f_39448_[i] = -1; }
            return;
        }
        f_39450_.m_39292_((level, pos) -> {
            float power = 0;
            for (BlockPos offset : EnchantmentTableBlock.f_207902_) {
                if (EnchantmentTableBlock.m_207909_(level, pos, offset)) power += level.m_8055_(pos.m_121955_(offset)).getEnchantPowerBonus(level, pos.m_121955_(offset));
            }
            RandomSource random = RandomSource.m_216335_(f_39452_.m_6501_());
            for (int row = 0; row < 3; row++) {
                f_39446_[row] = EnchantmentHelper.m_220287_(random, row, (int) power, stack);
                f_39447_[row] = -1;
                f_39448_[row] = -1;
                if (f_39446_[row] < row + 1) f_39446_[row] = 0;
                EnchantmentLevelSetEvent event = new EnchantmentLevelSetEvent(level, pos, row, Math.round(power), stack, f_39446_[row]);
                MinecraftForge.EVENT_BUS.post(event);
                f_39446_[row] = event.getEnchantLevel();
            }
            for (int row = 0; row < 3; row++) {
                if (f_39446_[row] <= 0) continue;
                List<EnchantmentInstance> list = m_39471_(stack, row, f_39446_[row]);
                if (list.isEmpty()) continue;
                EnchantmentInstance shown = list.get(random.m_188503_(list.size()));
                f_39447_[row] = level.m_9598_().m_175515_(Registries.f_256762_).m_7447_(shown.f_44947_);
                f_39448_[row] = shown.f_44948_;
            }
            m_38946_();
        });
    }

    /** clickMenuButton: enchants with the chosen offer when the player has the levels and lapis. */
    @Override
    public boolean m_6366_(Player player, int id) {
        // Minecraft enchants inside the level access, so without a level nothing happens, and it
        // also awards a stat, fires the enchanted-item trigger and plays a sound; this stub
        // enchants outright with none of those.
        if (id < 0 || id >= f_39446_.length) return false;
        ItemStack stack = f_39449_.m_8020_(0);
        ItemStack lapis = f_39449_.m_8020_(1);
        int needed = id + 1;
        boolean creative = player.m_150110_().f_35937_;
        if ((lapis.m_41619_() || lapis.m_41613_() < needed) && !creative) return false;
        if (f_39446_[id] <= 0 || stack.m_41619_() || (player.f_36078_ < needed || player.f_36078_ < f_39446_[id]) && !creative) return false;
        List<EnchantmentInstance> list = m_39471_(stack, id, f_39446_[id]);
        if (list.isEmpty()) return false;
        player.m_7408_(stack, needed);
        ItemStack result = stack;
        if (stack.m_150930_(Items.f_42517_)) {
            // Minecraft copies the original book's tag onto the new enchanted book; here the new
            // book starts without it.
            result = new ItemStack(Items.f_42690_);
            f_39449_.m_6836_(0, result);
        }
        for (EnchantmentInstance instance : list) {
            if (result.m_150930_(Items.f_42690_)) EnchantedBookItem.m_41153_(result, instance);
            else result.m_41663_(instance.f_44947_, instance.f_44948_);
        }
        if (!creative) {
            lapis.m_41774_(needed);
            if (lapis.m_41619_()) f_39449_.m_6836_(1, ItemStack.f_41583_);
        }
        f_39449_.m_6596_();
        f_39452_.m_6422_(f_39451_.m_188502_());
        m_6199_(f_39449_);
        return true;
    }

    /** getEnchantmentList */
    private List<EnchantmentInstance> m_39471_(ItemStack stack, int row, int cost) {
        RandomSource random = RandomSource.m_216335_(f_39452_.m_6501_() + row);
        List<EnchantmentInstance> list = EnchantmentHelper.m_220297_(random, stack, cost, false);
        if (stack.m_150930_(Items.f_42517_) && list.size() > 1) list.remove(random.m_188503_(list.size()));
        return list;
    }

    /**
     * Always true in this stub; Minecraft's checks that the enchanting table is still there and
     * the player is near it.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack moving = slot.m_7993_();
        ItemStack result = moving.m_41777_();
        if (index < 2) {
            if (!m_38903_(moving, 2, 38, true)) return ItemStack.f_41583_;
        } else if (moving.m_150930_(Items.f_42534_)) {
            if (!m_38903_(moving, 1, 2, true)) return ItemStack.f_41583_;
        } else {
            if (f_38839_.get(0).m_6657_() || !f_38839_.get(0).m_5857_(moving)) return ItemStack.f_41583_;
            f_38839_.get(0).m_269060_(moving.m_41620_(1));
        }
        if (moving.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 2; i++) {
            ItemStack stack = f_39449_.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
