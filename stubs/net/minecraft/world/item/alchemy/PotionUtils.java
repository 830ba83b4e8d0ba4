package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's PotionUtils: potion id and custom effects kept in the stack tag. */
public final class PotionUtils {
    private PotionUtils() {}

    public static Potion m_43579_(ItemStack stack) { return m_43577_(stack.m_41783_()); }

    public static Potion m_43577_(CompoundTag tag) {
        if (tag == null || !tag.m_128425_("Potion", Tag.TAG_STRING)) return Potions.f_43598_;
        Potion potion = ForgeRegistries.POTIONS.getValue(new ResourceLocation(tag.m_128461_("Potion")));
        return potion == null ? Potions.f_43598_ : potion;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(potion);
        if (potion == Potions.f_43598_) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", String.valueOf(id));
        return stack;
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("CustomPotionEffects", Tag.TAG_LIST)) {
            for (Tag t : tag.m_128437_("CustomPotionEffects", Tag.TAG_COMPOUND)) {
                MobEffectInstance e = MobEffectInstance.m_19560_((CompoundTag) t);
                if (e != null) out.add(e);
            }
        }
        return out;
    }

    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>(m_43579_(stack).m_43488_());
        out.addAll(m_43571_(stack));
        return out;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_("CustomPotionEffects", Tag.TAG_COMPOUND);
        for (MobEffectInstance e : effects) list.add(e.m_19555_(new CompoundTag()));
        tag.m_128365_("CustomPotionEffects", list);
        return stack;
    }

    public static int m_43575_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("CustomPotionColor", Tag.TAG_ANY_NUMERIC)) return tag.m_128451_("CustomPotionColor");
        // The game gives this colour whenever the potion is empty, even with custom effects; here
        // custom effects alone are blended.
        return m_43579_(stack) == Potions.f_43598_ && m_43571_(stack).isEmpty() ? 16253176 : m_43564_(m_43547_(stack));
    }

    /** Blends the effect colours, weighted by amplifier + 1; 3694022 for none. */
    public static int m_43564_(Collection<MobEffectInstance> effects) {
        float r = 0, g = 0, b = 0;
        int n = 0;
        for (MobEffectInstance e : effects) {
            if (!e.m_19572_()) continue;
            int c = e.m_19544_().m_19484_(), w = e.m_19564_() + 1;
            r += w * ((c >> 16) & 255) / 255.0F; g += w * ((c >> 8) & 255) / 255.0F; b += w * (c & 255) / 255.0F;
            n += w;
        }
        // The game returns 0 when effects exist but none is visible; this stub returns the default
        // colour for that case too.
        if (n == 0) return 3694022;
        return (int) (r / n * 255.0F) << 16 | (int) (g / n * 255.0F) << 8 | (int) (b / n * 255.0F);
    }
}
