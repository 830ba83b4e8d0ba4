package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/** Stand-in for Minecraft's DamageSources: makes DamageSources of the vanilla damage types. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources() { this(RegistryAccess.INSTANCE); }
    public DamageSources(RegistryAccess access) { this.damageTypes = access.m_175515_(Registries.f_268580_); }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) { return damageTypes.m_246971_(key); }
    private DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(holder(key), entity); }
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(holder(key), direct, causing); }

    /**
     * Each call builds a new DamageSource, whereas Minecraft's DamageSources makes fixed sources
     * such as generic once and hands back that same object, so == between two calls is false here.
     */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }
    public DamageSource m_269549_() { return source(DamageTypes.GENERIC); }
    public DamageSource m_269425_() { return source(DamageTypes.f_268515_); }
    public DamageSource m_269251_() { return source(DamageTypes.f_268679_); }
    public DamageSource m_269548_() { return source(DamageTypes.f_268450_); }
    public DamageSource m_269063_() { return source(DamageTypes.f_268722_); }
    public DamageSource m_269233_() { return source(DamageTypes.f_268546_); }
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource m_269285_(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }
    public DamageSource m_269374_(Entity entity) { return source(DamageTypes.THORNS, entity); }
    public DamageSource m_269564_(Entity entity) { return source(DamageTypes.f_268659_, entity); }
    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) { return source(DamageTypes.f_268739_, arrow, owner); }
    public DamageSource m_269525_(Entity trident, @Nullable Entity owner) { return source(DamageTypes.f_268714_, trident, owner); }
    public DamageSource m_269299_(Entity projectile, @Nullable LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource m_269390_(Entity projectile, @Nullable Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource m_269104_(Entity direct, @Nullable Entity owner) { return source(DamageTypes.f_268530_, direct, owner); }
    /**
     * Picks player_explosion only for a Player owner, where Minecraft picks it whenever both
     * entities are non-null.
     */
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity owner) {
        return source(owner instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, owner);
    }
}
