package net.minecraft.world.entity.schedule;

/** Stand-in for Minecraft's Activity: a named brain activity. */
public class Activity {
    public static final Activity f_219853_ = new Activity("fight");
    private final String name;

    public Activity(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
