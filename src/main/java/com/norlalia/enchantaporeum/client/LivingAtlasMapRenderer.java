/*
 * Keeps a client-side live map for a held map item enchanted with Living Atlas, and provides
 * render methods that draw it. Each client tick it finds the atlas, checking the main hand before
 * the off hand. When the atlas, map id or dimension changes, it builds a scale-0 MapItemSavedData
 * centred on the player; otherwise it scrolls the existing pixels to follow the player. It then
 * runs the map item's update on that data and copies the colours into a 128×128 dynamic texture.
 * The public render methods draw the texture, plus markers for the player and nearby mobs, only
 * when the map being rendered belongs to a held atlas. All of this state is static and is cleared
 * when no atlas, player or level is present.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.mixin.LivingAtlasMapDataAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LivingAtlasMapRenderer {
    // Map scale of the live map: one block per map pixel.
    private static final byte LIVE_SCALE = 0;
    /**
     * MAP_HALF is the pixel where the player sits, because the map is recentred on them every
     * tick.
     */
    private static final int MAP_SIZE = 128;
    private static final int MAP_HALF = MAP_SIZE / 2;
    /**
     * With one block per pixel, a 48-block limit keeps mobs inside the 64-pixel half-width.
     */
    private static final double MOB_RANGE = 48D;
    private static final double MOB_RANGE_SQR = MOB_RANGE * MOB_RANGE;

    private static final ResourceLocation MAP_ICONS_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/map/map_icons.png");
    /**
     * Render type bound to the vanilla map icon sheet, used for every marker.
     */
    private static final RenderType MAP_ICONS = RenderType.m_110497_(MAP_ICONS_LOCATION);
    private static final float PLAYER_ICON_SCALE = 4.0F;
    private static final float MOB_ICON_SCALE = 1.85F;

    // Marker colours for mobs, chosen by a hash of the entity type id.
    private static final int[] MOB_COLORS = {
            0xEF5350, /* red */
            0x42A5F5, /* blue */
            0x66BB6A, /* green */
            0xFFCA28, /* amber */
            0xAB47BC, /* purple */
            0x26C6DA, /* cyan */
            0xFF7043, /* deep orange */
            0xEC407A, /* pink */
            0x9CCC65, /* light green */
            0x7E57C2, /* deep purple */
            0x78909C, /* blue grey */
            0xFFEE58, /* yellow */
            0x5C6BC0, /* indigo */
            0x26A69A, /* teal */
            0x8D6E63, /* brown */
            0xD4E157  /* lime */
    };

    /**
     * Client-only map data, separate from the stored map; null means there is no live map.
     * Together with activeMapId and activeDimension it decides whether a tick rebuilds the map or
     * just scrolls it.
     */
    private static MapItemSavedData liveData;
    private static Integer activeMapId;
    private static ResourceKey<Level> activeDimension;
    /**
     * Floored block coordinates of the current map centre, used to work out how far to scroll.
     */
    private static int liveCenterX;
    private static int liveCenterZ;
    /**
     * The texture and its render type are created once and kept across resets.
     */
    private static DynamicTexture liveTexture;
    private static RenderType liveTerrainRenderType;

    private LivingAtlasMapRenderer() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            resetLiveMap();
            return;
        }
        ItemStack atlas = heldAtlas(player);
        if (atlas.m_41619_()) {
            resetLiveMap();
            return;
        }

        Integer mapId = MapItem.m_151131_(atlas);
        // With no map id, the current state is left untouched rather than reset.
        if (mapId == null) return;
        boolean changedAtlas = liveData == null || !mapId.equals(activeMapId)
                || activeDimension != minecraft.f_91073_.m_46472_();
        if (changedAtlas) {
            createLiveMap(minecraft, player, mapId);
            // A fresh map runs 16 update passes so the terrain fills in quickly; after that, 4
            // passes per tick keep up with movement.
            updateTerrain(atlas, minecraft, player, 16);
        } else {
            recenterOnPlayer(player);
            updateTerrain(atlas, minecraft, player, 4);
        }
        // The texture is uploaded every tick, whether the map was rebuilt or scrolled.
        uploadLiveTexture(minecraft);
    }

    public static boolean isActiveAtlas(MapItemSavedData renderedData) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || renderedData == null) return false;
        // True only when a held atlas resolves, through the level, to the very same data instance
        // being rendered; the comparison is by identity.
        return matches(player.m_21205_(), renderedData, minecraft)
                || matches(player.m_21206_(), renderedData, minecraft);
    }

    private static ItemStack heldAtlas(LocalPlayer player) {
        ItemStack main = player.m_21205_();
        if (isAtlas(main)) return main;
        ItemStack off = player.m_21206_();
        // The main hand wins when both hands hold an atlas; otherwise the empty stack is returned,
        // which the caller detects with its emptiness check.
        return isAtlas(off) ? off : ItemStack.f_41583_;
    }

    private static boolean isAtlas(ItemStack stack) {
        // An atlas is this map item with a Living Atlas level above zero.
        return stack.m_150930_(Items.f_42573_)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.LIVING_ATLAS.get(), stack) > 0;
    }

    private static boolean matches(ItemStack stack, MapItemSavedData data, Minecraft minecraft) {
        if (!isAtlas(stack)) return false;
        return MapItem.m_42853_(stack, minecraft.f_91073_) == data;
    }

    private static void createLiveMap(Minecraft minecraft, LocalPlayer player, int mapId) {
        activeMapId = mapId;
        activeDimension = minecraft.f_91073_.m_46472_();
        // Scale 0 means one block per pixel, so map pixels line up with block offsets from the
        // player.
        liveData = MapItemSavedData.m_164776_(LIVE_SCALE, false, activeDimension);
        liveCenterX = Mth.m_14107_(player.m_20185_());
        liveCenterZ = Mth.m_14107_(player.m_20189_());
        setLiveCenter(liveCenterX, liveCenterZ);
        // Starts blank; pixels stay at colour 0 until update passes draw terrain.
        Arrays.fill(liveData.f_77891_, (byte) 0);
        ensureLiveTexture(minecraft);
    }

    private static void recenterOnPlayer(LocalPlayer player) {
        if (liveData == null) return;
        int newCenterX = Mth.m_14107_(player.m_20185_());
        int newCenterZ = Mth.m_14107_(player.m_20189_());
        int dx = newCenterX - liveCenterX;
        int dz = newCenterZ - liveCenterZ;
        if (dx == 0 && dz == 0) return;

        // Scrolls before storing the new centre, because shiftColors works from the offset to the
        // old centre.
        shiftColors(dx, dz);
        liveCenterX = newCenterX;
        liveCenterZ = newCenterZ;
        setLiveCenter(liveCenterX, liveCenterZ);
    }

    private static void shiftColors(int dx, int dz) {
        if (liveData == null) return;
        // A jump of 128 or more on either axis leaves no overlap, so the whole map is cleared.
        if (Math.abs(dx) >= MAP_SIZE || Math.abs(dz) >= MAP_SIZE) {
            Arrays.fill(liveData.f_77891_, (byte) 0);
            return;
        }
        // Copies first, because writing in place would overwrite source pixels that are still
        // needed.
        byte[] old = liveData.f_77891_.clone();
        Arrays.fill(liveData.f_77891_, (byte) 0);
        for (int y = 0; y < MAP_SIZE; y++) {
            // Each pixel takes the old pixel offset by the movement. Moving 3 blocks east (dx 3)
            // shifts terrain 3 pixels left and leaves the rightmost 3 columns blank for the update
            // passes. Rows are z and columns are x, at index x + y*128.
            int sourceY = y + dz;
            if (sourceY < 0 || sourceY >= MAP_SIZE) continue;
            for (int x = 0; x < MAP_SIZE; x++) {
                int sourceX = x + dx;
                if (sourceX < 0 || sourceX >= MAP_SIZE) continue;
                liveData.f_77891_[x + y * MAP_SIZE] = old[sourceX + sourceY * MAP_SIZE];
            }
        }
    }

    private static void setLiveCenter(int x, int z) {
        // The setters come from a mixin accessor interface, so the cast goes through Object to get
        // past the compile-time type check.
        LivingAtlasMapDataAccessor accessor = (LivingAtlasMapDataAccessor) (Object) liveData;
        accessor.enchantaporeum$setCenterX(x);
        accessor.enchantaporeum$setCenterZ(z);
    }

    private static void updateTerrain(ItemStack atlas, Minecraft minecraft, LocalPlayer player, int passes) {
        if (liveData == null || minecraft.f_91073_ == null) return;
        if (!(atlas.m_41720_() instanceof MapItem mapItem)) return;
        for (int i = 0; i < passes; i++) {
            // Each pass runs the map item's own update against the live data rather than the
            // stored map.
            mapItem.m_42893_(minecraft.f_91073_, player, liveData);
        }
    }

    private static void ensureLiveTexture(Minecraft minecraft) {
        // Created once; later calls reuse the same texture and render type.
        if (liveTexture != null && liveTerrainRenderType != null) return;
        liveTexture = new DynamicTexture(MAP_SIZE, MAP_SIZE, true);
        // Registers the texture under a generated location and wraps it in a render type for the
        // terrain quad.
        ResourceLocation texture = minecraft.m_91097_().m_118490_("living_atlas/live", liveTexture);
        liveTerrainRenderType = RenderType.m_110497_(texture);
    }

    private static void uploadLiveTexture(Minecraft minecraft) {
        if (liveData == null) return;
        ensureLiveTexture(minecraft);
        if (liveTexture == null || liveTexture.m_117991_() == null) return;
        for (int y = 0; y < MAP_SIZE; y++) {
            for (int x = 0; x < MAP_SIZE; x++) {
                int index = x + y * MAP_SIZE;
                // Converts each map colour byte to a pixel through MapColor; all 16384 pixels are
                // rewritten every tick.
                liveTexture.m_117991_().m_84988_(x, y, MapColor.m_284315_(liveData.f_77891_[index]));
            }
        }
        // Uploads the edited pixel data so the next frame shows it.
        liveTexture.m_117985_();
    }

    /**
     * Clears only the map state; the texture and render type stay for reuse.
     */
    private static void resetLiveMap() {
        liveData = null;
        activeMapId = null;
        activeDimension = null;
        liveCenterX = 0;
        liveCenterZ = 0;
    }

    public static void renderLiveTerrain(PoseStack poseStack, MultiBufferSource buffers,
            MapItemSavedData renderedData, int packedLight) {
        // Draws nothing unless the rendered map is a held atlas and both the live data and the
        // render type exist.
        if (!isActiveAtlas(renderedData) || liveData == null || liveTerrainRenderType == null) return;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(liveTerrainRenderType);
        // Small negative z offsets keep terrain, player marker and mob markers on separate depths.
        float z = -0.015F;
        // The quad covers map units 0–128 with UV 0–1, so texture row 0 sits at y 0; full white
        // leaves the texture colours unchanged.
        consumer.m_252986_(matrix, 0F, MAP_SIZE, z).m_6122_(255, 255, 255, 255)
                .m_7421_(0F, 1F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, MAP_SIZE, MAP_SIZE, z).m_6122_(255, 255, 255, 255)
                .m_7421_(1F, 1F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, MAP_SIZE, 0F, z).m_6122_(255, 255, 255, 255)
                .m_7421_(1F, 0F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, 0F, 0F, z).m_6122_(255, 255, 255, 255)
                .m_7421_(0F, 0F).m_85969_(packedLight).m_5752_();
    }

    public static void renderLiveMarkers(PoseStack poseStack, MultiBufferSource buffers,
            MapItemSavedData renderedData, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || liveData == null
                || !isActiveAtlas(renderedData)) return;

        // The map is centred on the player, so the player marker is always at pixel 64,64, turned
        // by the player's yaw.
        drawVanillaPlayerIcon(poseStack, buffers, MAP_HALF, MAP_HALF, player.m_146908_(),
                PLAYER_ICON_SCALE, 0xFFFFFF, packedLight, -0.040F);

        for (Mob mob : minecraft.f_91073_.m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(MOB_RANGE),
                e -> e.m_6084_() && !e.m_20177_(player) && e.m_20280_(player) <= MOB_RANGE_SQR)) {
            // At one block per pixel, a mob 10 blocks east and 5 north lands at 74,59.
            float mapX = MAP_HALF + (float) (mob.m_20185_() - player.m_20185_());
            float mapZ = MAP_HALF + (float) (mob.m_20189_() - player.m_20189_());
            // Skips mobs that would land within one pixel of the map edge.
            if (mapX < 1F || mapX > MAP_SIZE - 1F || mapZ < 1F || mapZ > MAP_SIZE - 1F) continue;
            drawVanillaPlayerIcon(poseStack, buffers, mapX, mapZ, mob.m_146908_(),
                    MOB_ICON_SCALE, colorFor(mob), packedLight, -0.041F);
        }
    }

    private static int colorFor(Mob mob) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // Hashes the registry id string so each entity type keeps the same colour; falls back to
        // the type object's hash when there is no id.
        int hash = id == null ? mob.m_6095_().hashCode() : id.toString().hashCode();
        // floorMod keeps negative hashes inside the 0–15 range.
        return MOB_COLORS[Math.floorMod(hash, MOB_COLORS.length)];
    }

    /**
     * Draws the vanilla player marker sprite from map_icons.png at the given map position,
     * rotated by the given yaw, scaled and tinted with the given RGB colour.
     */
    private static void drawVanillaPlayerIcon(PoseStack poseStack, MultiBufferSource buffers,
            float x, float y, float rotationDegrees, float scale, int rgb, int packedLight, float z) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // Rotates by the yaw before scaling, so the ±1 quad below becomes a marker 2×scale pixels
        // wide: 8 for the player and 3.7 for mobs.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationDegrees));
        poseStack.m_85841_(scale, scale, 3F);
        poseStack.m_252880_(-0.125F, 0.125F, 0F);

        byte icon = MapDecoration.Type.PLAYER.m_77853_();
        // The icon sheet is a 16×16 grid: the column is the index mod 16, the row is the index
        // divided by 16, and each cell spans 1/16 of the texture.
        float u0 = (icon % 16) / 16F;
        float v0 = (icon / 16) / 16F;
        float u1 = ((icon % 16) + 1) / 16F;
        float v1 = ((icon / 16) + 1) / 16F;
        // Splits the RGB int into bytes, so 0xEF5350 gives 239, 83, 80.
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(MAP_ICONS);
        consumer.m_252986_(matrix, -1F, 1F, 0F).m_6122_(r, g, b, 255).m_7421_(u0, v0)
                .m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, 1F, 1F, 0F).m_6122_(r, g, b, 255).m_7421_(u1, v0)
                .m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, 1F, -1F, 0F).m_6122_(r, g, b, 255).m_7421_(u1, v1)
                .m_85969_(packedLight).m_5752_();
        consumer.m_252986_(matrix, -1F, -1F, 0F).m_6122_(r, g, b, 255).m_7421_(u0, v1)
                .m_85969_(packedLight).m_5752_();
        poseStack.m_85849_();
    }
}
