package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Potion: a named list of effects. */
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) { this(null, effects); }

    public Potion(String name, MobEffectInstance... effects) { this.name = name; this.effects = List.of(effects); }

    public List<MobEffectInstance> m_43488_() { return effects; }

    public String m_43492_(String prefix) {
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(this);
        return prefix + (name != null ? name : id == null ? "empty" : id.m_135815_());
    }

    public boolean m_43491_() {
        for (MobEffectInstance e : effects) if (e.m_19544_().m_8093_()) return true;
        return false;
    }
}
