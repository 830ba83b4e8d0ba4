package net.minecraft.world.entity.monster.warden;

/** Stand-in for Minecraft's WardenAi: the warden's brain setup; AI does nothing. */
public class WardenAi {
    /**
     * Empty here; Minecraft switches the warden's brain activity.
     */
    public static void m_219512_(Warden warden) { }
}
