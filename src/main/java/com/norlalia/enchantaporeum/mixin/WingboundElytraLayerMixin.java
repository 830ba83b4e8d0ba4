/*
 * Draws elytra-style wings for chestplates that WingboundData marks as wingbound, and replaces the
 * vanilla elytra layer's drawing for them. shouldRender is forced true so that render is reached.
 * Render then pushes its own pose, and poses the layer's shared wing model from the parent model
 * and the entity's animation state. It draws the wings in the armour's colour, adds root plates
 * for real armour items and a faint trim tint, then cancels the vanilla draw. The helpers are
 * static, and the plate models are built once when the class loads.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norlalia.enchantaporeum.compat.WingboundData;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ElytraLayer.class)
public abstract class WingboundElytraLayerMixin<T extends LivingEntity, M extends EntityModel<T>> {
    /**
     * Fallback wing texture for non-players, and for players with neither a custom elytra texture
     * nor a visible cape.
     */
    private static final ResourceLocation ENCHANTAPOREUM$ELYTRA =
            ResourceLocation.withDefaultNamespace("textures/entity/elytra.png");
    /**
     * Plain texture for the root plates, so the vertex colour alone decides their tint.
     */
    private static final ResourceLocation ENCHANTAPOREUM$WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /**
     * Built once and reused every frame; the boolean picks which side's x offsets rootPlate uses.
     */
    private static final ModelPart ENCHANTAPOREUM$LEFT_ROOT_PLATE = rootPlate(false);
    private static final ModelPart ENCHANTAPOREUM$RIGHT_ROOT_PLATE = rootPlate(true);

    /**
     * The layer's own wing model; render poses and draws it in place of the vanilla path.
     */
    @Shadow @Final private ElytraModel<T> f_116935_;

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, remap = false)
    private void enchantaporeum$renderWingboundArmor(ItemStack stack, T entity, CallbackInfoReturnable<Boolean> callback) {
        // Only forces rendering on; for other stacks the vanilla check still decides.
        if (WingboundData.isWingbound(stack)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$renderInheritedWings(
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            T entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float headYaw,
            float headPitch,
            CallbackInfo callback
    ) {
        ItemStack armor = entity.m_6844_(EquipmentSlot.CHEST);
        // Non-wingbound chest items fall through to the vanilla render, because the callback is
        // not cancelled.
        if (!WingboundData.isWingbound(armor)) {
            return;
        }

        ItemStack remembered = WingboundData.rememberedElytra(armor);
        ResourceLocation texture = wingTexture(entity, remembered.m_41619_() ? armor : remembered);
        int color = armorColor(armor);
        // Unpacks 0xRRGGBB into 0..1 channels, e.g. 0x70E1D4 gives red 0x70 = 112/255 ≈ 0.44.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        // Everything from here to the matching pop at the end runs inside one pose entry, so the z
        // offset and wing transforms do not leak into later layers.
        pose.m_85836_();
        pose.m_252880_(0.0F, 0.0F, 0.125F);
        ElytraLayer<T, M> layer = (ElytraLayer<T, M>) (Object) this;
        // Copies the parent model's properties into the wing model before setupAnim, so the wings
        // follow the body pose.
        layer.m_117386_().m_102624_(this.f_116935_);
        this.f_116935_.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
        VertexConsumer base = ItemRenderer.m_115184_(
                buffers,
                RenderType.m_110431_(texture),
                false,
                armor.m_41790_()
        );
        this.f_116935_.m_7695_(pose, base, light, OverlayTexture.f_118083_, red, green, blue, 1.0F);

        // Plates are drawn only for ArmorItem chestplates; other wingbound items get bare wings.
        if (armor.m_41720_() instanceof ArmorItem) {
            VertexConsumer plate = ItemRenderer.m_115184_(
                    buffers,
                    RenderType.m_110458_(ENCHANTAPOREUM$WHITE),
                    false,
                    armor.m_41790_()
            );
            ElytraModelAccessor wings = (ElytraModelAccessor) this.f_116935_;
            renderRootPlate(pose, plate, light, wings.enchantaporeum$getLeftWing(), ENCHANTAPOREUM$LEFT_ROOT_PLATE, red, green, blue);
            renderRootPlate(pose, plate, light, wings.enchantaporeum$getRightWing(), ENCHANTAPOREUM$RIGHT_ROOT_PLATE, red, green, blue);
        }

        // The trim pass redraws the same wings over the base with the wing texture at alpha 0.18,
        // tinted by the trim material's colour.
        ArmorTrim.m_266285_(entity.m_9236_().m_9598_(), armor).ifPresent(trim -> {
            int trimColor = trimColor(trim.m_266210_().m_203334_().f_265933_());
            float trimRed = ((trimColor >> 16) & 0xFF) / 255.0F;
            float trimGreen = ((trimColor >> 8) & 0xFF) / 255.0F;
            float trimBlue = (trimColor & 0xFF) / 255.0F;
            VertexConsumer trimmed = buffers.m_6299_(RenderType.m_110473_(texture));
            this.f_116935_.m_7695_(pose, trimmed, light, OverlayTexture.f_118083_, trimRed, trimGreen, trimBlue, 0.18F);
        });

        pose.m_85849_();
        // Cancelling stops the vanilla render, which would otherwise draw the wings a second time.
        callback.cancel();
    }

    /**
     * Checks in order: a loaded custom elytra texture, then a loaded cape only while the cape
     * model part is shown, then the default elytra.
     */
    private static <T extends LivingEntity> ResourceLocation wingTexture(T entity, ItemStack remembered) {
        if (entity instanceof AbstractClientPlayer player) {
            if (player.m_108562_() && player.m_108563_() != null) {
                return player.m_108563_();
            }
            if (player.m_108555_() && player.m_108561_() != null && player.m_36170_(PlayerModelPart.CAPE)) {
                return player.m_108561_();
            }
        }
        return ENCHANTAPOREUM$ELYTRA;
    }

    /**
     * Dyeable items use their dye colour first. Otherwise the first keyword found in the
     * lower-cased material name wins, so a name with several keywords takes the earliest one. Any
     * other item gets the pale default.
     */
    private static int armorColor(ItemStack stack) {
        if (stack.m_41720_() instanceof DyeableLeatherItem dyeable) {
            return dyeable.m_41121_(stack);
        }
        if (stack.m_41720_() instanceof ArmorItem armor) {
            String material = armor.m_40401_().m_6082_().toLowerCase(Locale.ROOT);
            if (material.contains("netherite")) return 0x665B65;
            if (material.contains("diamond")) return 0x70E1D4;
            if (material.contains("gold")) return 0xFFD45A;
            if (material.contains("chain")) return 0xC3CCD4;
            if (material.contains("turtle")) return 0x56C878;
            if (material.contains("iron")) return 0xE1E5E8;
        }
        return 0xC9D5E3;
    }

    // Two small plates (shoulder and brace) drawn where the wing meets the armor.
    private static ModelPart rootPlate(boolean right) {
        // Left plates start at minus their own width (5.6 and 4.1), so they span back to x = 0 and
        // mirror the right plates, which start at 0.
        float shoulderX = right ? 0.0F : -5.6F;
        float braceX = right ? 0.0F : -4.1F;
        EnumSet<Direction> faces = EnumSet.allOf(Direction.class);
        List<ModelPart.Cube> cubes = List.of(
                new ModelPart.Cube(0, 0, shoulderX, -1.0F, 2.72F, 5.6F, 7.0F, 0.82F, 0.1F, 0.08F, 0.06F, right, 16.0F, 16.0F, faces),
                new ModelPart.Cube(0, 0, braceX, 6.1F, 2.76F, 4.1F, 5.0F, 0.72F, 0.08F, 0.05F, 0.05F, right, 16.0F, 16.0F, faces)
        );
        return new ModelPart(cubes, Map.of());
    }

    private static void renderRootPlate(
            PoseStack pose,
            VertexConsumer consumer,
            int light,
            ModelPart wing,
            ModelPart plate,
            float red,
            float green,
            float blue
    ) {
        pose.m_85836_();
        // Applies the wing part's transform first, so each plate follows its wing's rotation; the
        // push and pop keep that from reaching the other wing.
        wing.m_104299_(pose);
        plate.m_104306_(pose, consumer, light, OverlayTexture.f_118083_, red, green, blue, 1.0F);
        pose.m_85849_();
    }

    // Maps a trim material's item model index to a tint colour.
    private static int trimColor(float modelIndex) {
        // Bands of width 0.1 centred on multiples of 0.1; for example an index of 0.3 falls below
        // 0.35 and gets the third colour. Anything at or above 0.95 gets the last colour.
        if (modelIndex < 0.15F) return 0xEEE7D5;
        if (modelIndex < 0.25F) return 0xECECEC;
        if (modelIndex < 0.35F) return 0x62545F;
        if (modelIndex < 0.45F) return 0xB52A36;
        if (modelIndex < 0.55F) return 0xD27646;
        if (modelIndex < 0.65F) return 0xF5CE46;
        if (modelIndex < 0.75F) return 0x39D783;
        if (modelIndex < 0.85F) return 0x66E7E5;
        if (modelIndex < 0.95F) return 0x4169D8;
        return 0xB56CF0;
    }
}
