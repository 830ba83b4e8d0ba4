/*
 * The member lists of ten vanilla damage type tags are fixed in code here, where Minecraft loads
 * them from data. The four upper-case names are aliases for the same keys, so either name can be
 * used.
 */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod names, with plain member lists. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ = bind("is_explosion").plain("explosion", "player_explosion", "fireworks", "bad_respawn_point");
    public static final TagKey<DamageType> f_268490_ = bind("bypasses_armor").plain("on_fire", "in_wall", "cramming", "drown", "fly_into_wall",
        "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world",
        "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> f_268524_ = bind("is_projectile").plain("arrow", "trident", "mob_projectile", "unattributed_fireball",
        "fireball", "wither_skull", "thrown");
    public static final TagKey<DamageType> f_268549_ = bind("is_fall").plain("fall", "stalagmite");
    public static final TagKey<DamageType> f_268745_ = bind("is_fire").plain("in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    public static final TagKey<DamageType> f_268738_ = bind("bypasses_invulnerability").plain("out_of_world", "generic_kill");
    public static final TagKey<DamageType> f_268725_ = bind("is_lightning").plain("lightning_bolt");
    public static final TagKey<DamageType> f_268731_ = bind("witch_resistant_to").plain("magic", "indirect_magic", "sonic_boom", "thorns");
    public static final TagKey<DamageType> f_276146_ = bind("bypasses_shield").plain("#minecraft:bypasses_armor", "falling_anvil", "falling_stalactite");
    public static final TagKey<DamageType> f_268419_ = bind("is_drowning").plain("drown");
    public static final TagKey<DamageType> IS_FIRE = f_268745_, IS_FALL = f_268549_, IS_LIGHTNING = f_268725_, IS_DROWNING = f_268419_;

    private DamageTypeTags() {}

    private static TagKey<DamageType> bind(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name)); }
}
