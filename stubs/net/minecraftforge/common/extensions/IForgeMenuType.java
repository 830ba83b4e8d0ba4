package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** Stand-in for Forge's IForgeMenuType: menu types whose client menu is built from extra data. */
public interface IForgeMenuType<T> {
    /** A menu type built by the factory; without extra data the factory gets a null buffer. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>((id, inventory) -> factory.create(id, inventory, null), FeatureFlags.f_244377_);
    }

    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}
