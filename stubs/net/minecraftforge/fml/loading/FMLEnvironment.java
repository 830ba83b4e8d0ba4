package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge's FMLEnvironment: the dist the loader runs in (set by StandInModLoader). */
public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
