package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** Stand-in for Minecraft's BlockRenderDispatcher: draws block states (draws nothing here). */
public class BlockRenderDispatcher {
    /**
     * The body is empty here, while Minecraft draws the state's model.
     */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay,
                                  ModelData modelData, @Nullable RenderType renderType) { }
}
