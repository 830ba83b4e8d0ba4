package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds, registered as minecraft:<name>. */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame");
    public static final SimpleParticleType f_123746_ = simple("soul");
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    public static final SimpleParticleType f_123749_ = simple("composter");
    public static final SimpleParticleType f_123750_ = simple("heart");
    public static final SimpleParticleType f_123751_ = simple("instant_effect");
    public static final SimpleParticleType f_123753_ = simple("item_slime");
    public static final SimpleParticleType f_123754_ = simple("item_snowball");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123756_ = simple("lava");
    public static final SimpleParticleType f_123757_ = simple("mycelium");
    public static final SimpleParticleType f_123758_ = simple("note");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123760_ = simple("portal");
    public static final SimpleParticleType f_123761_ = simple("rain");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123763_ = simple("sneeze");
    public static final SimpleParticleType f_123764_ = simple("spit");
    public static final SimpleParticleType f_123765_ = simple("squid_ink");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_123767_ = simple("totem_of_undying");
    public static final SimpleParticleType f_123768_ = simple("underwater");
    public static final SimpleParticleType f_123769_ = simple("splash");
    public static final SimpleParticleType f_123771_ = simple("witch");
    public static final SimpleParticleType f_123772_ = simple("bubble_pop");
    public static final SimpleParticleType f_123773_ = simple("current_down");
    public static final SimpleParticleType f_123774_ = simple("bubble_column_up");
    public static final SimpleParticleType f_123775_ = simple("nautilus");
    public static final SimpleParticleType f_123776_ = simple("dolphin");
    public static final SimpleParticleType f_123777_ = simple("campfire_cosy_smoke");
    public static final SimpleParticleType f_123778_ = simple("campfire_signal_smoke");
    public static final SimpleParticleType f_123779_ = simple("dripping_honey");
    public static final SimpleParticleType f_123780_ = simple("falling_honey");
    public static final SimpleParticleType f_123781_ = simple("landing_honey");
    public static final SimpleParticleType f_123782_ = simple("falling_nectar");
    public static final SimpleParticleType f_123783_ = simple("ash");
    public static final SimpleParticleType f_123784_ = simple("crimson_spore");
    public static final SimpleParticleType f_123785_ = simple("warped_spore");
    public static final SimpleParticleType f_123786_ = simple("dripping_obsidian_tear");
    public static final SimpleParticleType f_123787_ = simple("falling_obsidian_tear");
    public static final SimpleParticleType f_123788_ = simple("landing_obsidian_tear");
    public static final SimpleParticleType f_123789_ = simple("reverse_portal");
    public static final SimpleParticleType f_123790_ = simple("white_ash");
    public static final SimpleParticleType f_123791_ = simple("ambient_entity_effect");
    public static final SimpleParticleType f_123792_ = simple("angry_villager");
    public static final SimpleParticleType f_123795_ = simple("bubble");
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123798_ = simple("damage_indicator");
    public static final SimpleParticleType f_123799_ = simple("dragon_breath");
    public static final SimpleParticleType f_123800_ = simple("dripping_lava");
    public static final SimpleParticleType f_123801_ = simple("falling_lava");
    public static final SimpleParticleType f_123802_ = simple("landing_lava");
    public static final SimpleParticleType f_123803_ = simple("dripping_water");
    public static final SimpleParticleType f_123804_ = simple("falling_water");
    public static final SimpleParticleType f_123806_ = simple("effect");
    public static final SimpleParticleType f_123807_ = simple("elder_guardian");
    public static final SimpleParticleType f_123808_ = simple("enchanted_hit");
    public static final SimpleParticleType f_123809_ = simple("enchant");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_123811_ = simple("entity_effect");
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123813_ = simple("explosion");
    public static final SimpleParticleType f_123815_ = simple("firework");
    public static final SimpleParticleType f_123816_ = simple("fishing");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_175822_ = simple("dripping_dripstone_lava");
    public static final SimpleParticleType f_175823_ = simple("falling_dripstone_lava");
    public static final SimpleParticleType f_175824_ = simple("dripping_dripstone_water");
    public static final SimpleParticleType f_175825_ = simple("falling_dripstone_water");
    public static final SimpleParticleType f_175826_ = simple("glow_squid_ink");
    public static final SimpleParticleType f_175827_ = simple("glow");
    public static final SimpleParticleType f_175828_ = simple("wax_on");
    public static final SimpleParticleType f_175829_ = simple("wax_off");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    public static final SimpleParticleType f_175831_ = simple("scrape");
    public static final SimpleParticleType f_175832_ = simple("falling_spore_blossom");
    public static final SimpleParticleType f_175833_ = simple("spore_blossom_air");
    public static final SimpleParticleType f_175834_ = simple("small_flame");
    public static final SimpleParticleType f_235898_ = simple("sculk_soul");
    public static final SimpleParticleType f_235900_ = simple("sculk_charge_pop");
    public static final SimpleParticleType f_235902_ = simple("sonic_boom");
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("block", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> f_123814_ = reg("falling_dust", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> f_123805_ = reg("dust", new ParticleType<>(false));
    /**
     * Minecraft also defines item, dust_color_transition, sculk_charge, shriek and block_marker,
     * which this stub leaves out.
     */
    public static final ParticleType<VibrationParticleOption> f_235905_ = reg("vibration", new ParticleType<>(true));
    public static final SimpleParticleType NOTE = f_123758_;

    private ParticleTypes() {}

    /**
     * Every simple type here gets overrideLimiter false, while Minecraft sets it true for some,
     * such as explosion, explosion_emitter, poof, sweep_attack and damage_indicator.
     */
    private static SimpleParticleType simple(String name) { return reg(name, new SimpleParticleType(false)); }

    private static <T extends ParticleType<?>> T reg(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
