/*
 * This stub only initialises the listed classes, silently skipping any that are missing, and makes
 * one ComposterBlock call. Minecraft's bootstrap also builds the registries and dispenser
 * behaviours.
 */
package net.minecraft.server;

/** Stand-in for Minecraft's Bootstrap: loads the classes of vanilla constants once, so they register themselves. */
public final class Bootstrap {
    private static final String[] VANILLA = {
        "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.item.alchemy.Potions",
        "net.minecraft.world.entity.EntityType", "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.inventory.MenuType", "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.world.damagesource.DamageTypes", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.entity.npc.VillagerProfession", "net.minecraft.world.item.crafting.RecipeType"};
    private static volatile boolean done;

    private Bootstrap() {}

    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // a class of constants not in this stand-in
            }
        }
        net.minecraft.world.level.block.ComposterBlock.m_51988_();
    }
}
