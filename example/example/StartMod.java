package example;

import com.norlalia.enchantaporeum.Enchantaporeum;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * Does Forge's part and no more: the loader stand-in constructs the mod, registers its subscribers,
 * fills its registries and runs common setup (whose work logs the mod's table check). Then this
 * prints what the mod registered and exits.
 */
public final class StartMod {
    /**
     * With no arguments, or with any first argument other than "client" in any letter case, the
     * mod loads as a dedicated server.
     */
    public static void main(String[] args) {
        Dist dist = args.length > 0 && args[0].equalsIgnoreCase("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        StandInModLoader loader = StandInModLoader.load(Enchantaporeum.class, dist);
        System.out.println("Started " + loader.modId() + " (" + dist + "), " + loader.subscribers().size() + " event subscribers");
        System.out.println("enchantments:   " + count(ForgeRegistries.ENCHANTMENTS));
        System.out.println("entities:       " + count(ForgeRegistries.ENTITY_TYPES));
        System.out.println("items:          " + count(ForgeRegistries.ITEMS));
        System.out.println("menus:          " + count(ForgeRegistries.MENU_TYPES));
        System.out.println("sounds:         " + count(ForgeRegistries.SOUND_EVENTS));
        System.out.println("loot functions: " + count(RegistryManager.ACTIVE.getRegistry(Registries.f_257015_)));
        // Exits with 0 as soon as the counts are printed, even if the load left other threads
        // running.
        System.exit(0);
    }

    /**
     * Only keys that match Enchantaporeum.MODID are counted, so a registry the mod adds nothing to
     * prints 0.
     */
    private static long count(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(Enchantaporeum.MODID)).count();
    }
}
