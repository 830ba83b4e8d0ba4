package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for the host's FMLCommonSetupEvent: skeleton, members follow from the mod's calls. */
public class FMLCommonSetupEvent {
}
