package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's BlockEntityType: a factory and the blocks it is valid for, registered as "minecraft:<name>". */
public class BlockEntityType<T extends BlockEntity> {
    /**
     * Unlike the game, which registers these types through its own registry setup, this stub
     * registers each one directly with the Forge block entity registry when the class loads.
     */
    public static final BlockEntityType<FurnaceBlockEntity> f_58917_ = register("furnace", FurnaceBlockEntity::new, Blocks.f_50094_);
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest", ChestBlockEntity::new, Blocks.f_50087_);
    public static final BlockEntityType<JukeboxBlockEntity> f_58921_ = register("jukebox", JukeboxBlockEntity::new, Blocks.f_50131_);
    public static final BlockEntityType<SignBlockEntity> f_58924_ = register("sign", SignBlockEntity::new, Blocks.f_50095_);
    public static final BlockEntityType<SpawnerBlockEntity> f_58925_ = register("mob_spawner", SpawnerBlockEntity::new, Blocks.f_50085_);
    public static final BlockEntityType<BrewingStandBlockEntity> f_58927_ = register("brewing_stand", BrewingStandBlockEntity::new, Blocks.f_50255_);
    public static final BlockEntityType<HopperBlockEntity> f_58933_ = register("hopper", HopperBlockEntity::new, Blocks.f_50332_);
    public static final BlockEntityType<LecternBlockEntity> f_58945_ = register("lectern", LecternBlockEntity::new, Blocks.f_50624_);
    public static final BlockEntityType<CampfireBlockEntity> f_58948_ = register("campfire", CampfireBlockEntity::new, Blocks.f_50683_, Blocks.f_50684_);
    public static final BlockEntityType<BeehiveBlockEntity> f_58949_ = register("beehive", BeehiveBlockEntity::new, Blocks.f_50717_, Blocks.f_50718_);
    public static final BlockEntityType<SculkShriekerBlockEntity> f_222760_ = register("sculk_shrieker", SculkShriekerBlockEntity::new, Blocks.f_220858_);
    public static final BlockEntityType<BrushableBlockEntity> f_271323_ = register("brushable_block", BrushableBlockEntity::new, Blocks.f_271439_, Blocks.f_276445_);

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * The stub drops dataType. The game's constructor keeps it as the type's data-fixer type.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Object dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<T> factory, Block... blocks) {
        BlockEntityType<T> type = new BlockEntityType<>(factory, Set.of(blocks), null);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @Nullable public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }
}
