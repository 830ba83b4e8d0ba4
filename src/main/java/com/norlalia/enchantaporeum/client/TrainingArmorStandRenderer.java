/*
 * Draws armor stands that carry this mod's markers in other forms, and leaves every other stand to
 * the ordinary armor stand rendering. render picks one path per frame. A mini figure draws a
 * scaled-down client-side entity of a named type, or a small player model with a looked-up skin. A
 * scarecrow draws a fixed skin with tinted leather armor and a head item. A dummy draws a mob
 * disguise, or a full-size player model with armor and hands. Fake entities are created on demand
 * and kept in a map keyed by the stand's UUID, so the same instance is reused across frames. The
 * shared player model is posed from the stand's rotations before each draw, and some paths hide
 * its head parts and then show them again.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.event.ArmorStandEnchantments;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.Rotations;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Extending the vanilla armor stand renderer lets stands without any marker go to super, and lets
 * every path reuse the inherited name label drawing.
 */
public final class TrainingArmorStandRenderer extends ArmorStandRenderer {
   private static final ResourceLocation TRAINING_DUMMY_DEFAULT_SKIN = ResourceLocation.fromNamespaceAndPath("enchantaporeum", "textures/entity/training_dummy_default.png");
   private static final ResourceLocation SCARECROW_SKIN = ResourceLocation.fromNamespaceAndPath("enchantaporeum", "textures/entity/scarecrow.png");
   private static final ResourceLocation LEATHER_ARMOR_LAYER_1 = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/models/armor/leather_layer_1.png");
   private static final ResourceLocation LEATHER_ARMOR_LAYER_1_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/models/armor/leather_layer_1_overlay.png");
   private static final ResourceLocation LEATHER_ARMOR_LAYER_2 = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/models/armor/leather_layer_2.png");
   private static final ResourceLocation LEATHER_ARMOR_LAYER_2_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/models/armor/leather_layer_2_overlay.png");
   private static final int DEFAULT_LEATHER_COLOR = 10511680;
   /**
    * This field holds the wide-arm model and the next one the slim-arm model. renderMiniPlayer
    * picks between them, and every other humanoid path uses this one. Because the paths share it,
    * its part visibility is mutable state that each path must leave visible.
    */
   private final PlayerModel<ArmorStand> playerModel;
   private final PlayerModel<ArmorStand> slimPlayerModel;
   /**
    * The scarecrow's leather passes and the dummy armor layer both draw with these two models, so
    * their visibility flags are reset before each use.
    */
   private final HumanoidModel<ArmorStand> scarecrowInnerArmor;
   private final HumanoidModel<ArmorStand> scarecrowOuterArmor;
   private final HumanoidArmorLayer<ArmorStand, PlayerModel<ArmorStand>, HumanoidModel<ArmorStand>> dummyArmorLayer;
   /**
    * Entries are keyed by armor stand UUID. They are overwritten when the level or type changes,
    * and this class never removes them.
    */
   private final Map<UUID, TrainingArmorStandRenderer.CachedMini> miniEntities = new HashMap<>();

   public TrainingArmorStandRenderer(EntityRendererProvider.Context context) {
      super(context);
      this.playerModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
      this.slimPlayerModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
      this.scarecrowInnerArmor = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_));
      this.scarecrowOuterArmor = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_));
      // This minimal parent returns playerModel and a fixed texture, so the armor layer can work
      // without a player renderer. The armor then follows whatever pose applyPose last set on
      // playerModel.
      RenderLayerParent<ArmorStand, PlayerModel<ArmorStand>> dummyParent = new RenderLayerParent<ArmorStand, PlayerModel<ArmorStand>>() {
         @Override
         public PlayerModel<ArmorStand> m_7200_() {
            return TrainingArmorStandRenderer.this.playerModel;
         }

         @Override
         public ResourceLocation m_5478_(ArmorStand armorStand) {
            return TrainingArmorStandRenderer.TRAINING_DUMMY_DEFAULT_SKIN;
         }
      };
      this.dummyArmorLayer = new HumanoidArmorLayer<>(dummyParent, this.scarecrowInnerArmor, this.scarecrowOuterArmor, context.m_266367_());
   }

   // Entry point used by the entity render dispatcher
   @Override
   public void m_7392_(ArmorStand entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      // The dispatcher's entry point goes through the branching render, so every stand takes the
      // same path selection.
      this.render(entity, yaw, partialTick, pose, buffers, packedLight);
   }

   /**
    * The checks run in order: mini figure first, then scarecrow, then dummy. A stand marked as
    * both mini and scarecrow therefore renders as a mini figure, and one that is neither scarecrow
    * nor dummy gets vanilla rendering.
    */
   public void render(ArmorStand entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      if (ArmorStandEnchantments.isMiniFig(entity)) {
         this.renderMiniFig(entity, yaw, partialTick, pose, buffers, packedLight);
      } else if (isScarecrowVisual(entity)) {
         this.renderScarecrow(entity, yaw, pose, buffers, packedLight);
      } else if (!ArmorStandEnchantments.isDummy(entity)) {
         super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
      } else {
         // The dummy's appearance item picks the look: one item id means a player skin, five
         // others map to mob disguises, and any other item (or none) means the default dummy skin.
         ItemStack appearance = ArmorStandEnchantments.dummyAppearance(entity);
         boolean playerSkin = appearance.m_150930_(Items.f_42680_);
         EntityType<?> disguise = disguiseType(appearance);
         // A disguise falls through to the humanoid path when renderMobDisguise returns false,
         // which happens when the type yields no living entity.
         if (disguise != null && this.renderMobDisguise(entity, disguise, yaw, partialTick, pose, buffers, packedLight)) {
            // The label is drawn outside any pose push, in the stand's own frame.
            if (entity.m_8077_() && entity.m_20151_()) {
               this.m_7649_(entity, entity.m_7770_(), pose, buffers, packedLight);
            }
         } else {
            // The model is turned by 180 minus yaw, its X and Y are flipped to match the model's
            // downward Y, and it is lowered by 1.501 so the feet sit at the stand's origin. For
            // example, a yaw of 90 gives a 90 degree turn.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            pose.m_85841_(-1.0F, -1.0F, 1.0F);
            pose.m_85837_(0.0, -1.501, 0.0);
            if (playerSkin) {
               this.renderPlayerSkin(entity, appearance, pose, buffers, packedLight);
            } else {
               this.renderDefaultDummySkin(entity, appearance, pose, buffers, packedLight);
            }

            // The pose is popped before the label so the label is not drawn flipped.
            pose.m_85849_();
            if (entity.m_8077_() && entity.m_20151_()) {
               this.m_7649_(entity, entity.m_7770_(), pose, buffers, packedLight);
            }
         }
      }
   }

   /**
    * A pumpkin-type head item only counts when its SCARECROW level is above zero. A stand whose
    * name is exactly "Effigy" counts regardless of its head; the match is case-sensitive and
    * untrimmed.
    */
   private static boolean isScarecrowVisual(ArmorStand entity) {
      ItemStack head = entity.m_6844_(EquipmentSlot.HEAD);
      if (head.m_150930_(Items.f_42047_) && head.getEnchantmentLevel(PumpkinEnchantments.SCARECROW) > 0) {
         return true;
      } else {
         return entity.m_8077_() && "Effigy".equals(entity.m_7770_().getString());
      }
   }

   private void renderScarecrow(ArmorStand entity, float yaw, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      applyPose(this.playerModel, entity);
      this.playerModel.f_102808_.f_104207_ = false;
      this.playerModel.f_102809_.f_104207_ = false;
      pose.m_85836_();
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
      pose.m_85841_(-1.0F, -1.0F, 1.0F);
      pose.m_85837_(0.0, -1.501, 0.0);
      VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(SCARECROW_SKIN));
      this.playerModel.m_7695_(pose, consumer, packedLight, LivingEntityRenderer.m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
      // The armor is drawn inside the same pushed pose, so it lines up with the body.
      this.renderScarecrowLeatherArmor(entity, pose, buffers, packedLight);
      // Any non-empty head-slot item is drawn, not only pumpkins.
      ItemStack pumpkin = entity.m_6844_(EquipmentSlot.HEAD);
      if (!pumpkin.m_41619_()) {
         ItemStack renderedHead = pumpkin;
         // A lit pumpkin is shown as a jack o'lantern, keeping its tag
         if (pumpkin.m_150930_(Items.f_42047_) && pumpkin.getEnchantmentLevel(PumpkinEnchantments.JACKLIGHT) > 0) {
            // Only a pumpkin-type item with a JACKLIGHT level above zero is swapped. The
            // replacement gets the original's whole tag, so its enchantments still render.
            renderedHead = new ItemStack(Items.f_42055_);
            if (pumpkin.m_41782_()) {
               renderedHead.m_41751_(pumpkin.m_41783_().m_6426_());
            }
         }

         this.renderHeadItem(entity, renderedHead, this.playerModel, pose, buffers, packedLight);
      }

      // The scarecrow holds items only when ArmorStandEnchantments marks it armed, unlike
      // renderHands, which also accepts the stand's own m_31671_ flag.
      if (ArmorStandEnchantments.isArmed(entity)) {
         this.renderHand(entity, entity.m_21205_(), HumanoidArm.RIGHT, this.playerModel, pose, buffers, packedLight);
         this.renderHand(entity, entity.m_21206_(), HumanoidArm.LEFT, this.playerModel, pose, buffers, packedLight);
      }

      pose.m_85849_();
      this.playerModel.f_102808_.f_104207_ = true;
      this.playerModel.f_102809_.f_104207_ = true;
      if (entity.m_8077_() && entity.m_20151_()) {
         this.m_7649_(entity, entity.m_7770_(), pose, buffers, packedLight);
      }
   }

   /**
    * There are three passes: the outer model shows body and arms, the inner model shows body and
    * legs, and the outer model then shows legs only. The outer model always uses the layer 1
    * textures and the inner model the layer 2 textures. Both models are posed first, because
    * setArmorVisibility only changes visibility.
    */
   private void renderScarecrowLeatherArmor(ArmorStand entity, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      applyPose(this.scarecrowOuterArmor, entity);
      applyPose(this.scarecrowInnerArmor, entity);
      setArmorVisibility(this.scarecrowOuterArmor, true, true, false);
      renderLeatherLayer(this.scarecrowOuterArmor, LEATHER_ARMOR_LAYER_1, LEATHER_ARMOR_LAYER_1_OVERLAY, pose, buffers, packedLight, entity);
      setArmorVisibility(this.scarecrowInnerArmor, true, false, true);
      renderLeatherLayer(this.scarecrowInnerArmor, LEATHER_ARMOR_LAYER_2, LEATHER_ARMOR_LAYER_2_OVERLAY, pose, buffers, packedLight, entity);
      setArmorVisibility(this.scarecrowOuterArmor, false, false, true);
      renderLeatherLayer(this.scarecrowOuterArmor, LEATHER_ARMOR_LAYER_1, LEATHER_ARMOR_LAYER_1_OVERLAY, pose, buffers, packedLight, entity);
   }

   private static void setArmorVisibility(HumanoidModel<ArmorStand> model, boolean body, boolean arms, boolean legs) {
      // Everything is hidden first, so the head and hat stay hidden in every pass and only the
      // requested groups draw. f_102812_ and f_102811_ are the two arm parts toggled together, and
      // f_102814_ and f_102813_ the two leg parts.
      model.m_8009_(false);
      model.f_102810_.f_104207_ = body;
      model.f_102812_.f_104207_ = arms;
      model.f_102811_.f_104207_ = arms;
      model.f_102814_.f_104207_ = legs;
      model.f_102813_.f_104207_ = legs;
   }

   /**
    * Each layer is drawn twice: the base texture with a constant tint, then the overlay texture
    * untinted on top. The tint does not depend on the stand's items, so every scarecrow's armor
    * shows the same colour.
    */
   private static void renderLeatherLayer(
      HumanoidModel<ArmorStand> model,
      ResourceLocation base,
      ResourceLocation overlay,
      PoseStack pose,
      MultiBufferSource buffers,
      int packedLight,
      ArmorStand entity
   ) {
      float red = 0.627451F;
      float green = 0.39607844F;
      float blue = 0.2509804F;
      int overlayColor = LivingEntityRenderer.m_115338_(entity, 0.0F);
      VertexConsumer tinted = buffers.m_6299_(RenderType.m_110431_(base));
      model.m_7695_(pose, tinted, packedLight, overlayColor, red, green, blue, 1.0F);
      VertexConsumer vanillaOverlay = buffers.m_6299_(RenderType.m_110431_(overlay));
      model.m_7695_(pose, vanillaOverlay, packedLight, overlayColor, 1.0F, 1.0F, 1.0F, 1.0F);
   }

   private void renderMiniFig(ArmorStand entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      String target = ArmorStandEnchantments.miniFigTarget(entity);
      // An empty result sends the stand to the mini player, as do a type the next line excludes
      // and a non-living entity.
      Optional<EntityType<?>> type = resolveEntity(target);
      // This check is needed because resolveEntity's exact-id lookup excludes only f_20529_, so an
      // exact match on f_20532_ would otherwise get through.
      if (type.isPresent() && type.get() != EntityType.f_20532_ && type.get() != EntityType.f_20529_) {
         Entity fake = this.miniEntity(entity, type.get());
         if (fake instanceof LivingEntity living) {
            // The body, head and previous-frame angles are all set to the stand's yaw so the mob
            // faces the same way with no turning between frames.
            living.f_20883_ = yaw;
            living.f_20884_ = yaw;
            living.f_20885_ = yaw;
            living.f_20886_ = yaw;
            fake.m_146922_(yaw);
            fake.m_5616_(yaw);
            fake.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            fake.m_6593_(null);
            fake.m_20340_(false);
            // Shrink large mobs so they fit roughly within the armor stand's bounds
            float h = Math.max(0.25F, type.get().m_20679_());
            float w = Math.max(0.25F, type.get().m_20678_());
            float miniScale = Math.min(1.0F, Math.min(0.94F / h, 0.9F / w));
            pose.m_85836_();
            pose.m_85841_(miniScale, miniScale, miniScale);
            // The scale is pushed around the whole draw so the stand's own pose stays unscaled for
            // later rendering.
            renderRaw(fake, yaw, partialTick, pose, buffers, packedLight);
            pose.m_85849_();
            return;
         }
      }

      // A blank target is drawn as "Steve". The names player, steve and alex reach here as
      // written, because resolveEntity rejects them.
      this.renderMiniPlayer(entity, target.isBlank() ? "Steve" : target, yaw, pose, buffers, packedLight);
   }

   // Returns a cached client-side entity of the given type per armor stand, or null if none can be created
   private Entity miniEntity(ArmorStand entity, EntityType<?> type) {
      ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
      TrainingArmorStandRenderer.CachedMini cached = this.miniEntities.get(entity.m_20148_());
      // A hit needs the same level instance (by identity) and the same registry id. Otherwise a
      // new entity is created and replaces the stand's entry, so switching a stand's type or level
      // rebuilds it.
      if (cached != null && cached.level == entity.m_9236_() && cached.typeId.equals(id)) {
         return cached.entity;
      } else {
         // If the type cannot create an entity, null is returned and nothing is cached. Callers
         // then fail their LivingEntity check, so the stand renders as the fallback.
         Entity created = type.m_20615_(entity.m_9236_());
         if (created == null) {
            return null;
         } else {
            this.miniEntities.put(entity.m_20148_(), new TrainingArmorStandRenderer.CachedMini(id, entity.m_9236_(), created));
            return created;
         }
      }
   }

   private boolean renderMobDisguise(
      ArmorStand entity,
      EntityType<?> type,
      float yaw,
      float partialTick,
      PoseStack pose,
      MultiBufferSource buffers,
      int packedLight
   ) {
      // This shares the cache with renderMiniFig, so the dummy reuses one fake entity per stand
      // across frames.
      Entity fake = this.miniEntity(entity, type);
      if (fake instanceof LivingEntity living) {
         // The stand's f_19797_ is copied each frame, along with the yaw angles and position,
         // before drawing.
         living.f_19797_ = entity.f_19797_;
         living.f_20883_ = yaw;
         living.f_20884_ = yaw;
         living.f_20885_ = yaw;
         living.f_20886_ = yaw;
         living.m_146922_(yaw);
         living.m_5616_(yaw);
         living.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
         living.m_6593_(null);
         living.m_20340_(false);

         // Every equipment slot is overwritten each frame with the stand's item in that slot, so
         // the disguise shows the stand's current gear. Slots the stand leaves empty are set empty
         // too.
         for (EquipmentSlot slot : EquipmentSlot.values()) {
            living.m_8061_(slot, entity.m_6844_(slot).m_41777_());
         }

         renderRaw(living, yaw, partialTick, pose, buffers, packedLight);
         // Returning true tells render the disguise was drawn, so it only adds the name label.
         return true;
      } else {
         return false;
      }
   }

   /**
    * Exactly five appearance items map to types. Anything else, including an empty stack, gives
    * null, meaning the dummy is drawn as a humanoid.
    */
   private static EntityType<?> disguiseType(ItemStack appearance) {
      if (appearance.m_150930_(Items.f_42681_)) {
         return EntityType.f_20501_;
      } else if (appearance.m_150930_(Items.f_42678_)) {
         return EntityType.f_20524_;
      } else if (appearance.m_150930_(Items.f_42679_)) {
         return EntityType.f_20497_;
      } else if (appearance.m_150930_(Items.f_42682_)) {
         return EntityType.f_20558_;
      } else {
         return appearance.m_150930_(Items.f_260451_) ? EntityType.f_20511_ : null;
      }
   }

   /**
    * The renderer the dispatcher holds for this entity is called directly, without the
    * dispatcher's own positioning. The entity is therefore drawn at the origin of the caller's
    * current pose, which is why the callers push their scale around this call.
    */
   private static void renderRaw(Entity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      EntityRenderer<? super Entity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
      renderer.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
   }

   /**
    * The 0.52 scale gives a player a little over half the full dummy's size, with the same flip
    * and lowering as the full path. Hands are drawn inside the scaled pose, so held items shrink
    * with the body.
    */
   private void renderMiniPlayer(ArmorStand stand, String playerName, float yaw, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      TrainingArmorStandRenderer.PlayerAppearance appearance = playerAppearance(playerName);
      PlayerModel<ArmorStand> model = appearance.slim ? this.slimPlayerModel : this.playerModel;
      applyPose(model, stand);
      pose.m_85836_();
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
      pose.m_85841_(-0.52F, -0.52F, 0.52F);
      pose.m_85837_(0.0, -1.501, 0.0);
      VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(appearance.skin));
      model.m_7695_(pose, consumer, packedLight, LivingEntityRenderer.m_115338_(stand, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
      this.renderHands(stand, model, pose, buffers, packedLight);
      pose.m_85849_();
   }

   /**
    * The skin is looked up again on every call.
    */
   private static TrainingArmorStandRenderer.PlayerAppearance playerAppearance(String name) {
      Minecraft mc = Minecraft.m_91087_();
      // The connection's player list is tried first. A listed player's own skin is used, and the
      // slim flag is set only when its model name is exactly "slim".
      if (mc.m_91403_() != null) {
         PlayerInfo info = mc.m_91403_().m_104938_(name);
         if (info != null) {
            return new TrainingArmorStandRenderer.PlayerAppearance(info.m_105337_(), "slim".equals(info.m_105336_()));
         }
      }

      // A name-based UUID from "OfflinePlayer:" plus the name means the same name always gives the
      // same UUID, so the default skin chosen for an unlisted name stays stable between frames.
      UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
      GameProfile profile = new GameProfile(offline, name);
      ResourceLocation skin = mc.m_91109_().m_240306_(profile);
      if (skin == null) {
         skin = DefaultPlayerSkin.m_118627_(offline);
      }

      return new TrainingArmorStandRenderer.PlayerAppearance(skin, "slim".equals(DefaultPlayerSkin.m_118629_(offline)));
   }

   /**
    * A null or blank target gives empty, as does any target that normalizes to player, steve or
    * alex. Otherwise an exact registry id is tried first, and then the whole registry is scanned.
    */
   private static Optional<EntityType<?>> resolveEntity(String target) {
      if (target != null && !target.isBlank()) {
         String normalized = normalize(target);
         if (!normalized.equals("player") && !normalized.equals("steve") && !normalized.equals("alex")) {
            // The direct id is built by trimming, lowercasing and turning spaces into underscores,
            // with "minecraft:" added when there is no colon. For example, " Iron Golem " becomes
            // minecraft:iron_golem.
            String candidate = target.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
            ResourceLocation direct = ResourceLocation.m_135820_(candidate.contains(":") ? candidate : "minecraft:" + candidate);
            // A null from the parse is treated as no direct match, and the scan below runs.
            if (direct != null && ForgeRegistries.ENTITY_TYPES.containsKey(direct)) {
               EntityType<?> exact = ForgeRegistries.ENTITY_TYPES.getValue(direct);
               if (exact != null && exact != EntityType.f_20529_) {
                  return Optional.of(exact);
               }
            }

            // The scan returns the first type, in registry order, whose normalized path, full id
            // or display name equals the normalized target. For example, "iron-golem" normalizes
            // to "iron golem", which matches the path iron_golem.
            for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
               EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
               if (type != null
                  && type != EntityType.f_20529_
                  && type != EntityType.f_20532_
                  && (
                     normalize(id.m_135815_()).equals(normalized)
                        || normalize(id.toString()).equals(normalized)
                        || normalize(type.m_20676_().getString()).equals(normalized)
                  )) {
                  return Optional.of(type);
               }
            }

            return Optional.empty();
         } else {
            return Optional.empty();
         }
      } else {
         return Optional.empty();
      }
   }

   /**
    * A null value becomes "". Otherwise the value is lowercased, underscores and hyphens become
    * spaces, whitespace runs collapse and the ends are trimmed, so "  Iron__Golem " becomes "iron
    * golem".
    */
   private static String normalize(String value) {
      return value == null
         ? ""
         : value.toLowerCase(Locale.ROOT).replace('_', ' ').replace('-', ' ').replaceAll("\\s+", " ").trim();
   }

   private void renderDefaultDummySkin(ArmorStand entity, ItemStack appearance, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      applyPose(this.playerModel, entity);
      // Any non-empty appearance item counts as a custom head. It hides the base head and hat and
      // is drawn on the head instead.
      boolean customHead = !appearance.m_41619_();
      this.playerModel.f_102808_.f_104207_ = !customHead;
      this.playerModel.f_102809_.f_104207_ = !customHead;
      VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TRAINING_DUMMY_DEFAULT_SKIN));
      this.playerModel.m_7695_(pose, consumer, packedLight, LivingEntityRenderer.m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
      if (customHead) {
         this.renderHeadItem(entity, appearance, this.playerModel, pose, buffers, packedLight);
      }

      // The armor runs after playerModel is posed, because the armor layer takes its pose from
      // playerModel through its parent.
      this.renderDummyArmor(entity, pose, buffers, packedLight);
      this.renderHands(entity, this.playerModel, pose, buffers, packedLight);
      // Both parts are set visible again because playerModel is shared with the other paths.
      this.playerModel.f_102808_.f_104207_ = true;
      this.playerModel.f_102809_.f_104207_ = true;
   }

   /**
    * The head is left visible here, since the skin's own face serves as the head. The skin comes
    * from the appearance item's owner tag.
    */
   private void renderPlayerSkin(ArmorStand entity, ItemStack head, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      applyPose(this.playerModel, entity);
      ResourceLocation skin = playerSkin(head);
      VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(skin));
      this.playerModel.m_7695_(pose, consumer, packedLight, LivingEntityRenderer.m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
      this.renderDummyArmor(entity, pose, buffers, packedLight);
      this.renderHands(entity, this.playerModel, pose, buffers, packedLight);
   }

   private void renderDummyArmor(ArmorStand entity, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      // The animation arguments are all zero, so the armor follows only the static pose copied
      // from playerModel.
      this.dummyArmorLayer.m_6494_(pose, buffers, packedLight, entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
   }

   private void renderHands(ArmorStand entity, HumanoidModel<ArmorStand> model, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      // Items are held when the enchantment marks the stand armed, or when the stand's own
      // m_31671_ flag is set.
      if (ArmorStandEnchantments.isArmed(entity) || entity.m_31671_()) {
         this.renderHand(entity, entity.m_21205_(), HumanoidArm.RIGHT, model, pose, buffers, packedLight);
         this.renderHand(entity, entity.m_21206_(), HumanoidArm.LEFT, model, pose, buffers, packedLight);
      }
   }

   private void renderHand(ArmorStand entity, ItemStack stack, HumanoidArm arm, HumanoidModel<ArmorStand> model, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      // An empty stack draws nothing, so an empty hand costs no pose push.
      if (!stack.m_41619_()) {
         pose.m_85836_();
         // The item follows the arm part's transform, so a raised arm carries the item with it. It
         // is then offset 0.06 outward to the arm's side, 0.58 along the arm and -0.06 in depth,
         // and turned -90 degrees.
         ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
         part.m_104299_(pose);
         pose.m_85837_(arm == HumanoidArm.RIGHT ? -0.06 : 0.06, 0.58, -0.06);
         pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
         Minecraft.m_91087_()
            .m_91291_()
            .m_269491_(
               entity,
               stack,
               arm == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
               arm == HumanoidArm.LEFT,
               pose,
               buffers,
               entity.m_9236_(),
               packedLight,
               LivingEntityRenderer.m_115338_(entity, 0.0F),
               entity.m_19879_()
            );
         pose.m_85849_();
      }
   }

   private void renderHeadItem(ArmorStand entity, ItemStack head, HumanoidModel<ArmorStand> model, PoseStack pose, MultiBufferSource buffers, int packedLight) {
      // The item is placed in the head part's transform, raised 0.25, turned 180 degrees, and
      // scaled by 0.625 with Y and Z negated.
      pose.m_85836_();
      model.f_102808_.m_104299_(pose);
      pose.m_85837_(0.0, -0.25, 0.0);
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
      pose.m_85841_(0.625F, -0.625F, -0.625F);
      Minecraft.m_91087_()
         .m_91291_()
         .m_269491_(entity, head, ItemDisplayContext.HEAD, false, pose, buffers, entity.m_9236_(), packedLight, LivingEntityRenderer.m_115338_(entity, 0.0F), entity.m_19879_());
      pose.m_85849_();
   }

   private static ResourceLocation playerSkin(ItemStack head) {
      // The default skin is used when there is no owner profile, and also when the skin lookup
      // returns null.
      GameProfile profile = profile(head);
      if (profile == null) {
         return DefaultPlayerSkin.m_118626_();
      } else {
         ResourceLocation skin = Minecraft.m_91087_().m_91109_().m_240306_(profile);
         return skin != null ? skin : DefaultPlayerSkin.m_118626_();
      }
   }

   // Reads the skull owner either as a compound profile or as a plain name
   private static GameProfile profile(ItemStack head) {
      // In the NBT standard, tag type 10 is a compound and 8 is a string. A compound is read as a
      // full profile, while a string name gets a profile with a null UUID, and a blank name counts
      // as no owner.
      if (!head.m_41782_()) {
         return null;
      } else if (head.m_41783_().m_128425_("SkullOwner", 10)) {
         return NbtUtils.m_129228_(head.m_41783_().m_128469_("SkullOwner"));
      } else if (head.m_41783_().m_128425_("SkullOwner", 8)) {
         String name = head.m_41783_().m_128461_("SkullOwner");
         return name.isBlank() ? null : new GameProfile(null, name);
      } else {
         return null;
      }
   }

   /**
    * The stand's six rotation sets are copied onto head, body, both arms and both legs. The hat
    * copies the head, and every part is made visible again. For player models, the outer overlay
    * parts copy their base parts so sleeves and trousers follow the limbs.
    */
   private static void applyPose(HumanoidModel<ArmorStand> model, ArmorStand entity) {
      model.f_102610_ = false;
      rot(model.f_102808_, entity.m_31680_());
      model.f_102809_.m_104315_(model.f_102808_);
      rot(model.f_102810_, entity.m_31685_());
      rot(model.f_102812_, entity.m_31688_());
      rot(model.f_102811_, entity.m_31689_());
      rot(model.f_102814_, entity.m_31691_());
      rot(model.f_102813_, entity.m_31694_());
      model.m_8009_(true);
      if (model instanceof PlayerModel<ArmorStand> player) {
         player.f_103378_.m_104315_(player.f_102810_);
         player.f_103374_.m_104315_(player.f_102812_);
         player.f_103375_.m_104315_(player.f_102811_);
         player.f_103376_.m_104315_(player.f_102814_);
         player.f_103377_.m_104315_(player.f_102813_);
      }
   }

   private static void rot(ModelPart part, Rotations rotation) {
      // Each axis is converted from the degrees the stand stores to radians, so 90 becomes about
      // 1.5708.
      part.f_104203_ = (float)Math.toRadians(rotation.m_123156_());
      part.f_104204_ = (float)Math.toRadians(rotation.m_123157_());
      part.f_104205_ = (float)Math.toRadians(rotation.m_123158_());
   }

   /**
    * The type id and level are stored with the entity so miniEntity can tell a reusable entry from
    * one that needs rebuilding.
    */
   private record CachedMini(ResourceLocation typeId, Level level, Entity entity) {
   }

   /**
    * The skin texture and the slim-arm flag choose the model and texture for renderMiniPlayer.
    */
   private record PlayerAppearance(ResourceLocation skin, boolean slim) {
   }
}
