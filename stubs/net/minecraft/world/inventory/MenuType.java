package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's MenuType: a registered menu factory; the generic chest types are registered as "minecraft:generic_9xN". */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    public static final MenuType<ChestMenu> f_39957_ = register("generic_9x1", (id, inv) -> new ChestMenu(MenuType.f_39957_, id, inv, new SimpleContainer(9), 1));
    public static final MenuType<ChestMenu> f_39958_ = register("generic_9x2", (id, inv) -> new ChestMenu(MenuType.f_39958_, id, inv, new SimpleContainer(18), 2));
    public static final MenuType<ChestMenu> f_39959_ = register("generic_9x3", (id, inv) -> new ChestMenu(MenuType.f_39959_, id, inv, new SimpleContainer(27), 3));
    public static final MenuType<ChestMenu> f_39960_ = register("generic_9x4", (id, inv) -> new ChestMenu(MenuType.f_39960_, id, inv, new SimpleContainer(36), 4));
    public static final MenuType<ChestMenu> f_39961_ = register("generic_9x5", (id, inv) -> new ChestMenu(MenuType.f_39961_, id, inv, new SimpleContainer(45), 5));
    public static final MenuType<ChestMenu> f_39962_ = register("generic_9x6", (id, inv) -> new ChestMenu(MenuType.f_39962_, id, inv, new SimpleContainer(54), 6));

    private final MenuSupplier<T> constructor;

    /**
     * The required feature set is ignored here, while Minecraft's MenuType keeps it as the type's
     * required features.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> supplier) {
        MenuType<T> type = new MenuType<>(supplier, FeatureFlags.f_244377_);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }

    /** Forge's create with extra data: a factory that reads a buffer gets it. */
    @Override
    public T create(int id, Inventory inventory, FriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<?> factory) {
            @SuppressWarnings("unchecked") T menu = (T) factory.create(id, inventory, extraData);
            return menu;
        }
        return constructor.m_39994_(id, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inventory);
    }
}
