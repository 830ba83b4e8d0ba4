package net.minecraftforge.fml.javafmlmod;

/** Stand-in for the host's FMLJavaModLoadingContext: skeleton, members follow from the mod's calls. */
public class FMLJavaModLoadingContext {
}
