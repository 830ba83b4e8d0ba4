package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for the host's FMLClientSetupEvent: skeleton, members follow from the mod's calls. */
public class FMLClientSetupEvent {
}
