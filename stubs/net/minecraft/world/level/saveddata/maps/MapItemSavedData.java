package net.minecraft.world.level.saveddata.maps;

import com.norlalia.enchantaporeum.mixin.LivingAtlasMapDataAccessor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Stand-in for Minecraft's MapItemSavedData: a map's centre, scale, dimension, lock and 128x128 colour bytes. */
public class MapItemSavedData extends SavedData implements LivingAtlasMapDataAccessor {
    public int f_256718_;
    public int f_256789_;
    public final ResourceKey<Level> f_77887_;
    public final byte f_77890_;
    public final boolean f_77892_;
    public byte[] f_77891_ = new byte[16384];

    private MapItemSavedData(int x, int z, byte scale, boolean locked, ResourceKey<Level> dimension) {
        this.f_256718_ = x;
        this.f_256789_ = z;
        this.f_77890_ = scale;
        this.f_77892_ = locked;
        this.f_77887_ = dimension;
    }

    public void enchantaporeum$setCenterX(int value) { f_256718_ = value; }
    public void enchantaporeum$setCenterZ(int value) { f_256789_ = value; }

    /** createForClient */
    public static MapItemSavedData m_164776_(byte scale, boolean locked, ResourceKey<Level> dimension) {
        return new MapItemSavedData(0, 0, scale, locked, dimension);
    }

    /** createFresh: centred on the map grid cell holding the point. */
    public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean tracking, boolean unlimited, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = Math.floorDiv((int) Math.floor(x + 64.0D), size) * size + size / 2 - 64;
        int cz = Math.floorDiv((int) Math.floor(z + 64.0D), size) * size + size / 2 - 64;
        // The tracking and unlimited arguments are ignored, where Minecraft keeps both flags.
        return new MapItemSavedData(cx, cz, scale, false, dimension);
    }

    /**
     * Writes no colours, tracking flags, banners or frames, all of which Minecraft also saves.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("dimension", f_77887_.m_135782_().toString());
        tag.m_128405_("xCenter", f_256718_);
        tag.m_128405_("zCenter", f_256789_);
        tag.m_128344_("scale", f_77890_);
        tag.m_128379_("locked", f_77892_);
        return tag;
    }
}
