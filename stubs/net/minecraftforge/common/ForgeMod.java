package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.registries.RegistryObject;

/** Stand-in for Forge's ForgeMod: Forge's own attributes and fluid types, registered under "forge:" when first used. */
public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = register(ForgeRegistries.ATTRIBUTES, "swim_speed", new RangedAttribute("forge.swim_speed", 1.0D, 0.0D, 1024.0D).m_22084_(true));
    public static final RegistryObject<Attribute> BLOCK_REACH = register(ForgeRegistries.ATTRIBUTES, "block_reach", new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D).m_22084_(true));
    public static final RegistryObject<Attribute> ENTITY_REACH = register(ForgeRegistries.ATTRIBUTES, "entity_reach", new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D).m_22084_(true));
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = register(ForgeRegistries.ATTRIBUTES, "step_height_addition", new RangedAttribute("forge.step_height", 0.0D, -512.0D, 512.0D).m_22084_(true));
    public static final RegistryObject<FluidType> WATER_TYPE = register(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES), "water", new FluidType("block.minecraft.water"));
    public static final RegistryObject<FluidType> LAVA_TYPE = register(RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES), "lava", new FluidType("block.minecraft.lava"));

    /**
     * Each value is registered as soon as this class loads, unlike Forge, which registers its
     * attributes and fluid types through a DeferredRegister during registry loading.
     */
    private static <T> RegistryObject<T> register(IForgeRegistry<T> registry, String name, T value) {
        ResourceLocation id = new ResourceLocation("forge", name);
        registry.register(id, value);
        return RegistryObject.create(id, registry);
    }
}
