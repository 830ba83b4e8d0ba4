package net.minecraft.world.item.armortrim;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ArmorTrim: the trim kept in a stack's "Trim" tag (material and pattern ids). */
public class ArmorTrim {
    private final Holder<TrimMaterial> material;
    private final ResourceLocation pattern;

    public ArmorTrim(Holder<TrimMaterial> material, ResourceLocation pattern) { this.material = material; this.pattern = pattern; }

    public Holder<TrimMaterial> m_266210_() { return material; }

    public ResourceLocation pattern() { return pattern; }

    public static Optional<ArmorTrim> m_266285_(RegistryAccess access, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("Trim", 10)) return Optional.empty();
        CompoundTag trim = tag.m_128469_("Trim");
        Holder<TrimMaterial> material = TrimMaterials.get(new ResourceLocation(trim.m_128461_("material")));
        if (material == null) return Optional.empty();
        // Unlike the game, which gives no trim without a registered pattern, a blank pattern here
        // becomes minecraft:coast, and the access is unused.
        return Optional.of(new ArmorTrim(material, new ResourceLocation(trim.m_128461_("pattern").isEmpty() ? "minecraft:coast" : trim.m_128461_("pattern"))));
    }
}
