package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type and player skin, made on first use from the registered providers. */
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityModelSet entityModels = new EntityModelSet();
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<String, EntityRenderer<? extends Player>> playerRenderers;

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft, minecraft.m_91291_());
    }

    private void createRenderers() {
        if (renderers != null) return;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, entityModels, new ModelManager(), minecraft.f_91062_);
        renderers = EntityRenderers.m_174049_(context);
        playerRenderers = EntityRenderers.m_174051_(context);
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        createRenderers();
        return renderers;
    }

    public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
        createRenderers();
        return playerRenderers;
    }

    public EntityModelSet getEntityModels() { return entityModels; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        createRenderers();
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Light at the entity: block light (full while burning) and sky light, packed the game's way. */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        // This stub samples light at the block position and ignores partialTick. Minecraft asks
        // the entity's renderer, which samples at the light-probe position for that tick and may
        // override the levels.
        BlockPos pos = entity.m_20183_();
        int block = entity.m_6060_() ? 15 : entity.m_9236_().m_45517_(LightLayer.BLOCK, pos);
        int sky = entity.m_9236_().m_45517_(LightLayer.SKY, pos);
        return block << 4 | sky << 20;
    }

    /** Has the entity's renderer render it at the offset (nothing is drawn). */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
                                             MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        // This stub only translates. Minecraft also adds the renderer's render offset and draws
        // fire, shadow and hitboxes here.
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.m_85849_();
    }

    /** The main camera's rotation. */
    public Quaternionf m_253208_() { return minecraft.f_91063_.m_109153_().m_253121_(); }

    public ItemInHandRenderer m_234586_() { return itemInHandRenderer; }
}
