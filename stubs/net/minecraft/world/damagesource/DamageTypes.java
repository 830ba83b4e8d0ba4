/*
 * Builds each vanilla damage type key and, as a side effect of loading this class, registers a
 * DamageType for it in the active Forge registry under the damage_type registry key. Minecraft's
 * own DamageTypes only holds the keys, and the values come from data packs.
 */
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

/** Stand-in for Minecraft's DamageTypes: the vanilla damage type keys; their DamageType values go into the damage_type registry. */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268468_ = register("in_fire", "inFire", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268450_ = register("lightning_bolt", "lightningBolt", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268631_ = register("on_fire", "onFire", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268546_ = register("lava", "lava", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268434_ = register("hot_floor", "hotFloor", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268612_ = register("in_wall", "inWall", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268613_ = register("sweet_berry_bush", "sweetBerryBush", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268722_ = register("drown", "drown", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268469_ = register("cactus", "cactus", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268671_ = register("fall", "fall", 0.0F, DeathMessageType.FALL_VARIANTS);
    public static final ResourceKey<DamageType> f_268576_ = register("fly_into_wall", "flyIntoWall", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268724_ = register("out_of_world", "outOfWorld", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268515_ = register("magic", "magic", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268679_ = register("wither", "wither", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268482_ = register("dragon_breath", "dragonBreath", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268585_ = register("freeze", "freeze", 0.0F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268526_ = register("stalagmite", "stalagmite", 0.0F, DeathMessageType.FALL_VARIANTS);
    public static final ResourceKey<DamageType> f_268659_ = register("falling_block", "fallingBlock", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268669_ = register("falling_anvil", "anvil", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268513_ = register("falling_stalactite", "fallingStalactite", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268714_ = register("trident", "trident", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268739_ = register("arrow", "arrow", 0.1F, DeathMessageType.DEFAULT);
    public static final ResourceKey<DamageType> f_268530_ = register("indirect_magic", "indirectMagic", 0.0F, DeathMessageType.DEFAULT);
    /**
     * These keys are package-private here, unlike Minecraft's public constants, so only classes in
     * this package can reach them.
     */
    static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> THORNS = register("thorns", "thorns", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> CRAMMING = register("cramming", "cramming", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> BAD_RESPAWN_POINT = register("bad_respawn_point", "badRespawnPoint", 0.1F, DeathMessageType.INTENTIONAL_GAME_DESIGN);
    static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> STING = register("sting", "sting", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> FIREWORKS = register("fireworks", "fireworks", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> FIREBALL = register("fireball", "fireball", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> WITHER_SKULL = register("wither_skull", "witherSkull", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout", 0.1F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> OUTSIDE_BORDER = register("outside_border", "outsideBorder", 0.0F, DeathMessageType.DEFAULT);
    static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F, DeathMessageType.DEFAULT);

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion, DeathMessageType death) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
        RegistryManager.ACTIVE.getRegistry(Registries.f_268580_).register(key.m_135782_(), new DamageType(msgId, exhaustion, death));
        return key;
    }
}
