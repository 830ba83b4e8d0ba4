package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (and the workstations and trees it works with), registered as "minecraft:<name>" with the game's hardness. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_60996_()));
    public static final Block f_50069_ = register("stone", new Block(p(1.5F, 6F).m_60999_()));
    /**
     * A plain Block with no states, unlike Minecraft's grass block, which has a snowy property and
     * spreads onto dirt.
     */
    public static final Block f_50440_ = register("grass_block", new Block(p(0.6F, 0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = register("dirt", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = register("podzol", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50195_ = register("mycelium", new Block(p(0.6F, 0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50652_ = register("cobblestone", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50752_ = register("bedrock", new Block(p(-1F, 3600000F).m_60999_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, p(100F, 100F).m_60910_().m_280170_()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, p(100F, 100F).m_60910_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_49992_ = register("sand", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56746_)));
    public static final Block f_49993_ = register("red_sand", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56746_)));
    public static final Block f_49994_ = register("gravel", new Block(p(0.6F, 0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_49995_ = register("gold_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152467_ = register("deepslate_gold_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_49996_ = register("iron_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152468_ = register("deepslate_iron_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_49997_ = register("coal_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152469_ = register("deepslate_coal_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_49998_ = register("nether_gold_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_50059_ = register("lapis_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152472_ = register("deepslate_lapis_ore", new Block(p(4.5F, 3F).m_60999_()));
    /**
     * A plain Block with no lit state or light, unlike Minecraft's redstone ore, which glows at
     * light 9 after it is touched or stepped on.
     */
    public static final Block f_50173_ = register("redstone_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152473_ = register("deepslate_redstone_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_50089_ = register("diamond_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_50264_ = register("emerald_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152479_ = register("deepslate_emerald_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_152505_ = register("copper_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_152506_ = register("deepslate_copper_ore", new Block(p(4.5F, 3F).m_60999_()));
    public static final Block f_50331_ = register("nether_quartz_ore", new Block(p(3F, 3F).m_60999_()));
    public static final Block f_50722_ = register("ancient_debris", new Block(p(30F, 1200F).m_60999_()));
    public static final Block f_152550_ = register("deepslate", new Block(p(3F, 6F).m_60999_()));
    public static final Block f_152596_ = register("infested_deepslate", new Block(p(1.5F, 0.75F)));
    public static final Block f_50226_ = register("infested_stone", new Block(p(0.75F, 0.75F)));
    public static final Block f_50227_ = register("infested_cobblestone", new Block(p(1F, 0.75F)));
    public static final Block f_50176_ = register("infested_stone_bricks", new Block(p(0.75F, 0.75F)));
    public static final Block f_50177_ = register("infested_mossy_stone_bricks", new Block(p(0.75F, 0.75F)));
    public static final Block f_50178_ = register("infested_cracked_stone_bricks", new Block(p(0.75F, 0.75F)));
    public static final Block f_50179_ = register("infested_chiseled_stone_bricks", new Block(p(0.75F, 0.75F)));
    public static final Block f_50222_ = register("stone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(p(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_278183_()));
    public static final Block f_50055_ = register("dark_oak_leaves", new LeavesBlock(p(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_278183_()));
    public static final Block f_50030_ = register("powered_rail", new PoweredRailBlock(p(0.7F, 0.7F).m_60910_()));
    public static final Block f_50285_ = register("activator_rail", new PoweredRailBlock(p(0.7F, 0.7F).m_60910_()));
    public static final Block f_50033_ = register("cobweb", new Block(p(4F, 4F).m_60999_().m_60910_()));
    public static final Block f_50034_ = register("grass", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50035_ = register("fern", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50036_ = register("dead_bush", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50359_ = register("tall_grass", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50360_ = register("large_fern", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50041_ = register("white_wool", new Block(p(0.8F, 0.8F).m_60918_(SoundType.f_56745_).m_278183_()));
    public static final Block f_50108_ = register("red_wool", new Block(p(0.8F, 0.8F).m_60918_(SoundType.f_56745_).m_278183_()));
    public static final Block f_50072_ = register("brown_mushroom", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_().m_60953_(s -> 1)));
    public static final Block f_50073_ = register("red_mushroom", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50074_ = register("gold_block", new Block(p(3F, 6F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_50077_ = register("tnt", new TntBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_278183_()));
    public static final Block f_50078_ = register("bookshelf", new Block(p(1.5F, 1.5F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final Block f_244299_ = register("chiseled_bookshelf", new Block(p(1.5F, 1.5F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50080_ = register("obsidian", new Block(p(50F, 1200F).m_60999_()));
    public static final Block f_50723_ = register("crying_obsidian", new Block(p(50F, 1200F).m_60999_().m_60953_(s -> 10)));
    public static final Block f_50081_ = register("torch", new TorchBlock(p(0F, 0F).m_60910_().m_60953_(s -> 14)));
    public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(p(0F, 0F).m_60910_().m_60953_(s -> 14)));
    /**
     * Always gives light 7 here, while Minecraft's redstone torch gives 7 only when lit and 0 when
     * it is switched off.
     */
    public static final Block f_50174_ = register("redstone_torch", new TorchBlock(p(0F, 0F).m_60910_().m_60953_(s -> 7)));
    public static final Block f_50123_ = register("redstone_wall_torch", new WallTorchBlock(p(0F, 0F).m_60910_().m_60953_(s -> 7)));
    public static final Block f_50083_ = register("fire", new BaseFireBlock(p(0F, 0F).m_60910_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_50084_ = register("soul_fire", new SoulFireBlock(p(0F, 0F).m_60910_().m_280170_().m_60953_(s -> 10)));
    public static final Block f_50085_ = register("spawner", new SpawnerBlock(p(5F, 5F).m_60999_()));
    public static final Block f_50087_ = register("chest", new ChestBlock(p(2.5F, 2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50092_ = register("wheat", new CropBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50249_ = register("carrots", new CropBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50250_ = register("potatoes", new CropBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50444_ = register("beetroots", new BeetrootBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50093_ = register("farmland", new FarmBlock(p(0.6F, 0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50095_ = register("oak_sign", new StandingSignBlock(p(1F, 1F).m_60918_(SoundType.f_56736_).m_60910_()));
    /**
     * A plain Block, so it has no layers property, while Minecraft's snow layer holds 1 to 8
     * layers.
     */
    public static final Block f_50125_ = register("snow", new Block(p(0.1F, 0.1F).m_280170_()));
    public static final Block f_50126_ = register("ice", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50127_ = register("snow_block", new Block(p(0.2F, 0.2F)));
    /**
     * A plain Block, so it has no age state, unlike Minecraft's cactus, which grows with an age
     * from 0 to 15; the sugar cane and bamboo fields are likewise stateless here.
     */
    public static final Block f_50128_ = register("cactus", new Block(p(0.4F, 0.4F)));
    public static final Block f_50129_ = register("clay", new Block(p(0.6F, 0.6F)));
    public static final Block f_50130_ = register("sugar_cane", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50134_ = register("netherrack", new Block(p(0.4F, 0.4F).m_60999_()));
    public static final Block f_50135_ = register("soul_sand", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56746_)));
    public static final Block f_50136_ = register("soul_soil", new Block(p(0.5F, 0.5F)));
    public static final Block f_50137_ = register("basalt", new Block(p(1.25F, 4.2F).m_60999_()));
    public static final Block f_152597_ = register("smooth_basalt", new Block(p(1.25F, 4.2F).m_60999_()));
    public static final Block f_50144_ = register("jack_o_lantern", new CarvedPumpkinBlock(p(1F, 1F).m_60953_(s -> 15)));
    public static final Block f_50166_ = register("iron_door", new DoorBlock(p(5F, 5F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_50186_ = register("melon", new Block(p(1F, 1F)));
    public static final Block f_50191_ = register("vine", new Block(p(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_278183_().m_60910_().m_280170_()));
    public static final Block f_50197_ = register("nether_bricks", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50198_ = register("nether_brick_fence", new Block(p(2F, 6F).m_60999_()));
    /**
     * Stairs, slabs, fences and walls are plain Blocks here, with no facing, half, shape,
     * connection or waterlogged states, unlike Minecraft's stair, slab, fence and wall classes.
     */
    public static final Block f_50199_ = register("nether_brick_stairs", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50412_ = register("nether_brick_slab", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50610_ = register("nether_brick_wall", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50712_ = register("chiseled_nether_bricks", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50713_ = register("cracked_nether_bricks", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50200_ = register("nether_wart", new NetherWartBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50203_ = register("white_stained_glass", new AbstractGlassBlock(p(0.3F, 0.3F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50256_ = register("cauldron", new AbstractCauldronBlock(p(2F, 2F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_152476_ = register("water_cauldron", new LayeredCauldronBlock(p(2F, 2F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_152477_ = register("lava_cauldron", new AbstractCauldronBlock(p(2F, 2F).m_60918_(SoundType.f_56743_).m_60999_().m_60953_(s -> 15)));
    public static final Block f_152478_ = register("powder_snow_cauldron", new LayeredCauldronBlock(p(2F, 2F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_50262_ = register("cocoa", new CocoaBlock(p(0.2F, 3F)));
    public static final Block f_50322_ = register("anvil", new AnvilBlock(p(5F, 1200F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_50335_ = register("hay_block", new Block(p(0.5F, 0.5F).m_278183_()));
    public static final Block f_50354_ = register("packed_ice", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50568_ = register("blue_ice", new Block(p(2.8F, 2.8F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50449_ = register("frosted_ice", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50386_ = register("sea_lantern", new Block(p(0.3F, 0.3F).m_60918_(SoundType.f_56744_).m_60953_(s -> 15)));
    public static final Block f_50413_ = register("quartz_slab", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50450_ = register("magma_block", new Block(p(0.5F, 0.5F).m_60999_().m_60953_(s -> 3)));
    public static final Block f_50454_ = register("structure_void", new Block(p(0F, 0F).m_60910_().m_280170_()));
    public static final Block f_50490_ = register("chorus_plant", new Block(p(0.4F, 0.4F)));
    public static final Block f_50491_ = register("chorus_flower", new Block(p(0.4F, 0.4F)));
    public static final Block f_50571_ = register("bamboo", new Block(p(1F, 1F)));
    public static final Block f_50628_ = register("bubble_column", new Block(p(0F, 0F).m_60910_().m_280170_()) {
        @Override public FluidState m_5888_(BlockState state) { return Fluids.f_76193_.m_76068_(false); }
    });
    public static final Block f_50681_ = register("lantern", new LanternBlock(p(3.5F, 3.5F).m_60918_(SoundType.f_56743_).m_60999_().m_60953_(s -> 15)));
    public static final Block f_50683_ = register("campfire", new CampfireBlock(true, 1, p(2F, 2F).m_60918_(SoundType.f_56736_).m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0)));
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(false, 2, p(2F, 2F).m_60918_(SoundType.f_56736_).m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 10 : 0)));
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_50706_ = register("gilded_blackstone", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50730_ = register("blackstone", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50734_ = register("polished_blackstone", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50737_ = register("chiseled_polished_blackstone", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50738_ = register("polished_blackstone_brick_slab", new Block(p(2F, 6F).m_60999_()));
    public static final Block f_50739_ = register("polished_blackstone_brick_stairs", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50740_ = register("polished_blackstone_brick_wall", new Block(p(1.5F, 6F).m_60999_()));
    public static final Block f_50715_ = register("composter", new ComposterBlock(p(0.6F, 0.6F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final Block f_50719_ = register("honey_block", new Block(p(0F, 0F)));
    public static final Block f_50729_ = register("lodestone", new Block(p(3.5F, 3.5F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_60953_(s -> s.m_61143_(LightBlock.f_153657_))));
    public static final Block f_152481_ = register("dirt_path", new Block(p(0.65F, 0.65F).m_60918_(SoundType.f_56739_)));
    public static final Block f_152490_ = register("amethyst_block", new Block(p(1.5F, 1.5F).m_60999_()));
    public static final Block f_152491_ = register("budding_amethyst", new Block(p(1.5F, 1.5F).m_60999_()));
    public static final Block f_152499_ = register("powder_snow", new Block(p(0.25F, 0.25F).m_60910_()));
    public static final Block f_152500_ = register("sculk_sensor", new Block(p(1.5F, 1.5F).m_60953_(s -> 1)));
    public static final Block f_152538_ = register("cave_vines", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_152539_ = register("cave_vines_plant", new Block(p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_()));
    public static final Block f_152544_ = register("moss_block", new Block(p(0.1F, 0.1F).m_60918_(SoundType.f_56740_)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(p(0.5F, 0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_152587_ = register("lightning_rod", new Block(p(3F, 6F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_152588_ = register("pointed_dripstone", new Block(p(1.5F, 3F).m_60999_()));
    public static final Block f_220834_ = register("muddy_mangrove_roots", new Block(p(0.7F, 0.7F)));
    public static final Block f_220855_ = register("sculk", new Block(p(0.2F, 0.2F)));
    public static final Block f_220857_ = register("sculk_catalyst", new Block(p(3F, 3F).m_60953_(s -> 6)));
    public static final Block f_220858_ = register("sculk_shrieker", new Block(p(3F, 3F)));
    public static final Block f_220864_ = register("mud", new Block(p(0.5F, 0.5F)));
    public static final Block f_271439_ = register("suspicious_sand", new BrushableBlock(p(0.25F, 0.25F).m_60918_(SoundType.f_56746_)));
    public static final Block f_276445_ = register("suspicious_gravel", new BrushableBlock(p(0.25F, 0.25F)));
    public static final Block f_50624_ = register("lectern", new LecternBlock(p(2.5F, 2.5F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final Block f_50332_ = register("hopper", new HopperBlock(p(3F, 4.8F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final Block f_50131_ = register("jukebox", new JukeboxBlock(p(2F, 6F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50255_ = register("brewing_stand", new BrewingStandBlock(p(0.5F, 0.5F).m_60999_().m_60953_(s -> 1)));
    public static final Block f_50201_ = register("enchanting_table", new EnchantmentTableBlock(p(5F, 1200F).m_60999_().m_60953_(s -> 7)));
    public static final Block f_50623_ = register("grindstone", new GrindstoneBlock(p(2F, 6F).m_60999_()));
    /**
     * Gives no light, unlike Minecraft's furnace, which gives light 13 while lit.
     */
    public static final Block f_50094_ = register("furnace", new FurnaceBlock(p(3.5F, 3.5F).m_60999_()));
    public static final Block f_50718_ = register("beehive", new BeehiveBlock(p(0.6F, 0.6F).m_60918_(SoundType.f_56736_).m_278183_()));
    public static final Block f_50717_ = register("bee_nest", new BeehiveBlock(p(0.3F, 0.3F).m_60918_(SoundType.f_56736_).m_278183_()));

    static { // the other vanilla blocks whose items the stand-in registers; the mod names no field of these
        // Each name becomes a plain Block with no block states or behaviour of its own. In
        // Minecraft, saplings have a growth stage, logs and chains an axis, and bells a facing,
        // while barrels, dispensers and shulker boxes carry a block entity.
        plain(() -> p(0F, 0F).m_60918_(SoundType.f_56740_).m_60910_(), "oak_sapling", "spruce_sapling", "acacia_sapling", "mangrove_propagule",
            "dandelion", "poppy", "crimson_fungus", "warped_fungus", "crimson_roots", "warped_roots", "nether_sprouts", "kelp", "brain_coral");
        plain(() -> p(0F, 0F).m_60918_(SoundType.f_56740_), "sea_pickle", "lily_pad", "flowering_azalea", "slime_block");
        plain(() -> p(0.8F, 0.8F).m_60918_(SoundType.f_56745_).m_278183_(), "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool", "lime_wool",
            "pink_wool", "gray_wool", "light_gray_wool", "cyan_wool", "purple_wool", "blue_wool", "brown_wool", "green_wool", "black_wool");
        plain(() -> p(5F, 6F).m_60918_(SoundType.f_56743_).m_60999_(), "iron_block", "diamond_block", "emerald_block", "redstone_block", "chain", "bell");
        plain(() -> p(5F, 6F).m_60999_(), "coal_block", "raw_gold_block");
        plain(() -> p(3F, 6F).m_60918_(SoundType.f_56743_).m_60999_(), "copper_block");
        plain(() -> p(3F, 3F).m_60999_(), "lapis_block");
        plain(() -> p(3.5F, 3.5F).m_60999_(), "dispenser", "blast_furnace");
        plain(() -> p(3.5F, 6F).m_60999_(), "cobbled_deepslate");
        plain(() -> p(0.8F, 0.8F).m_60999_(), "cut_sandstone", "red_sandstone");
        plain(() -> p(1.5F, 6F).m_60999_(), "purpur_block");
        plain(() -> p(3F, 9F).m_60999_(), "end_stone");
        plain(() -> p(1.25F, 4.2F).m_60999_(), "terracotta");
        plain(() -> p(2F, 2F).m_60999_(), "bone_block");
        plain(() -> p(0.2F, 0.2F).m_60918_(SoundType.f_56736_), "brown_mushroom_block", "red_mushroom_block");
        plain(() -> p(2.5F, 2.5F).m_60918_(SoundType.f_56736_), "barrel");
        plain(() -> p(0F, 0F).m_60918_(SoundType.f_56736_).m_60910_(), "tripwire_hook");
        plain(() -> p(0.6F, 0.6F).m_60918_(SoundType.f_56740_), "sponge");
        plain(() -> p(2F, 2F), "shulker_box");
        plain(() -> p(0.5F, 0.5F), "sniffer_egg");
        plain(() -> p(-1F, 3600000F), "barrier");
        plain(() -> p(3F, 9F).m_60953_(s -> 1), "dragon_egg");
        plain(() -> p(0F, 0F).m_60918_(SoundType.f_56736_).m_60953_(s -> 14), "end_rod");
        plain(() -> p(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_60910_().m_280170_().m_60953_(s -> 7), "glow_lichen");
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            plain(() -> p(2F, 2F).m_60918_(SoundType.f_56736_).m_278183_(), wood + "_log", "stripped_" + wood + "_log");
            plain(() -> p(2F, 3F).m_60918_(SoundType.f_56736_).m_278183_(), wood + "_planks");
            if (!wood.equals("oak") && !wood.equals("dark_oak"))
                register(wood + "_leaves", new LeavesBlock(p(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_278183_()));
        }
        plain(() -> p(2F, 2F).m_60918_(SoundType.f_56736_).m_278183_(), "bamboo_block", "stripped_bamboo_block", "bamboo_mosaic");
        plain(() -> p(0.2F, 0.2F).m_60918_(SoundType.f_56736_).m_278183_(), "mushroom_stem");
        register("glass", new AbstractGlassBlock(p(0.3F, 0.3F).m_60918_(SoundType.f_56744_)));
        register("soul_lantern", new LanternBlock(p(3.5F, 3.5F).m_60918_(SoundType.f_56743_).m_60999_().m_60953_(s -> 10)));
        register("carved_pumpkin", new CarvedPumpkinBlock(p(1F, 1F).m_60918_(SoundType.f_56736_)));
        // No wall heads are registered here, while Minecraft also has a wall variant of each head,
        // such as skeleton_wall_skull.
        for (SkullBlock.Types type : SkullBlock.Types.values()) {
            String kind = type.name().toLowerCase(java.util.Locale.ROOT);
            register(kind + (kind.contains("skeleton") ? "_skull" : "_head"), new SkullBlock(type, p(1F, 1F)));
        }
    }

    private static void plain(java.util.function.Supplier<BlockBehaviour.Properties> properties, String... names) {
        for (String name : names) register(name, new Block(properties.get()));
    }

    private static BlockBehaviour.Properties p(float hardness, float resistance) {
        return BlockBehaviour.Properties.m_284310_().m_60913_(hardness, resistance);
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
