package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's BlockState: a block with property values; states are interned per block, so equal states are the same object. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return owner; }

    public boolean m_60713_(Block block) { return owner == block; }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(ForgeRegistries.BLOCKS.getKey(owner));
    }

    public boolean m_60795_() { return owner.isAir(); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.stateFor(changed);
    }

    public FluidState m_60819_() { return owner.m_5888_(this); }

    public boolean m_155947_() { return owner instanceof EntityBlock; }

    public boolean m_247087_() { return owner.properties().replaceable(); }

    public net.minecraft.world.level.block.SoundType m_60827_() { return owner.properties().soundType(); }

    public int m_60791_() { return owner.properties().lightEmission(this); }

    public RenderShape m_60799_() { return owner.m_7514_(this); }

    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime(); }

    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }

    /** A block with collision counts as a full cube; everything else is empty. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // The game asks the block for its own collision shape, so slabs, fences and similar blocks
        // get partial shapes there, not a cube.
        return owner.hasCollision() && !m_60795_() ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /**
     * The game instead checks whether the block's occlusion shape is a full cube. This stub uses
     * collision, not being air and having an empty fluid state.
     */
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return owner.hasCollision() && !m_60795_() && m_60819_().m_76178_(); }

    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60838_(level, pos); }

    /** isFaceSturdy: full cubes are sturdy on every face. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return m_60838_(level, pos); }

    public boolean m_60834_() { return owner.properties().requiresTool(); }

    public boolean isFlammable(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return owner.properties().flammable(); }

    public float getExplosionResistance(BlockGetter level, BlockPos pos, @Nullable Explosion explosion) { return owner.m_7325_(); }

    public ItemStack getCloneItemStack(HitResult target, BlockGetter level, BlockPos pos, Player player) { return new ItemStack(owner.m_5456_()); }

    public float getEnchantPowerBonus(LevelReader level, BlockPos pos) { return m_60713_(Blocks.f_50078_) ? 1.0F : 0.0F; }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Block{" + ForgeRegistries.BLOCKS.getKey(owner) + "}");
        if (!values.isEmpty()) {
            s.append('[');
            List<String> parts = values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + e.getValue()).toList();
            s.append(String.join(",", parts)).append(']');
        }
        return s.toString();
    }
}
