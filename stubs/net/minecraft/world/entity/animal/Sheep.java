package net.minecraft.world.entity.animal;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Sheep: the woolly animal; keeps colour and sheared flag. */
public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    public DyeColor m_29874_() { return color; }
    public void m_29855_(DyeColor color) { this.color = color; }
    public boolean m_29875_() { return sheared; }
    public void m_29878_(boolean v) { sheared = v; }
    /** shear: marks the sheep sheared and drops 1-3 wool of its colour. */
    public void m_5851_(SoundSource source) {
        // No sound plays here, and the source is ignored; Minecraft plays the shear sound and
        // throws the wool with random motion.
        sheared = true;
        Item wool = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", color.name().toLowerCase(Locale.ROOT) + "_wool"));
        int count = 1 + m_217043_().m_188503_(3);
        for (int i = 0; i < count && wool != null; i++) m_5552_(new ItemStack(wool), 1.0F);
    }
    public boolean m_6220_() { return m_6084_() && !sheared && !m_6162_(); }
}
