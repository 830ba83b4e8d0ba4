package net.minecraft.world.item.armortrim;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's TrimMaterials: the ten vanilla trim materials, by id. */
public final class TrimMaterials {
    /**
     * The game keeps trim materials in a datapack registry reached through RegistryAccess; here
     * they are a fixed static table.
     */
    private static final Map<ResourceLocation, Holder<TrimMaterial>> BY_ID = new LinkedHashMap<>();

    static {
        add("quartz", Items.f_42692_, 0.1F); add("iron", Items.f_42416_, 0.2F); add("netherite", Items.f_42418_, 0.3F);
        add("redstone", Items.f_42451_, 0.4F); add("copper", Items.f_151052_, 0.5F); add("gold", Items.f_42417_, 0.6F);
        add("emerald", Items.f_42616_, 0.7F); add("diamond", Items.f_42415_, 0.8F); add("lapis", Items.f_42534_, 0.9F);
        add("amethyst", Items.f_151049_, 1.0F);
    }

    private TrimMaterials() {}

    private static void add(String name, Item ingredient, float index) {
        Holder<Item> item = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256913_, ForgeRegistries.ITEMS.getKey(ingredient)), ingredient);
        BY_ID.put(new ResourceLocation("minecraft", name), Holder.m_205709_(new TrimMaterial(name, item, index)));
    }

    /** Non-game helper: the material with this id, or null. */
    public static Holder<TrimMaterial> get(ResourceLocation id) { return BY_ID.get(id); }
}
