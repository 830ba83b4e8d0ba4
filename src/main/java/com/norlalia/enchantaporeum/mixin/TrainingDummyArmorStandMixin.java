/*
 * Extends ArmorStand with a synched ItemStack slot for a training dummy's appearance and hooks
 * damage, ticking and breaking into the mod's dummy logic. The getter and setter implement
 * TrainingDummyAppearanceAccess on top of that slot. A hit may be cut short by TrainingDummyLogic,
 * and each tick also runs PumpkinArmorEvents. When the stand breaks, the dropped stand item may be
 * swapped for one carrying stored traits, while any appearance item is dropped separately.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ArmorStandEnchantments;
import com.norlalia.enchantaporeum.event.PumpkinArmorEvents;
import com.norlalia.enchantaporeum.event.TrainingDummyAppearanceAccess;
import com.norlalia.enchantaporeum.event.TrainingDummyLogic;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ArmorStand.class)
public abstract class TrainingDummyArmorStandMixin implements TrainingDummyAppearanceAccess {
    /**
     * Created once for ArmorStand.class when the class loads; each stand must define it in
     * defineSynchedData before the getter or setter touches it.
     */
    @Unique
    private static final EntityDataAccessor<ItemStack> ENCHANTAPOREUM_DUMMY_APPEARANCE =
            SynchedEntityData.m_135353_(ArmorStand.class, EntityDataSerializers.f_135033_);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void enchantaporeum$defineDummyAppearance(CallbackInfo ci) {
        ((ArmorStand) (Object) this).m_20088_().m_135372_(ENCHANTAPOREUM_DUMMY_APPEARANCE, ItemStack.f_41583_);
    }

    @Override
    public ItemStack enchantaporeum$getDummyAppearance() {
        return ((ArmorStand) (Object) this).m_20088_().m_135370_(ENCHANTAPOREUM_DUMMY_APPEARANCE);
    }

    @Override
    public void enchantaporeum$setDummyAppearance(ItemStack stack) {
        ((ArmorStand) (Object) this).m_20088_().m_135381_(ENCHANTAPOREUM_DUMMY_APPEARANCE, stack.m_41777_());
    }

    /**
     * Returning true cancels the vanilla hurt outright, so none of its normal damage handling
     * runs; when TrainingDummyLogic.hurt returns false, vanilla proceeds as usual.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$trainingDummy(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        ArmorStand stand = (ArmorStand) (Object) this;
        if (TrainingDummyLogic.hurt(stand, source, amount)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs after the vanilla tick body on every tick, dummy logic first and then pumpkin armor.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void enchantaporeum$trainingDummyTick(CallbackInfo ci) {
        ArmorStand stand = (ArmorStand) (Object) this;
        TrainingDummyLogic.tick(stand);
        PumpkinArmorEvents.tickArmorStand(stand);
    }

    /**
     * Swaps the third argument of the popResource call inside brokenByPlayer, so a stand with
     * stored traits drops the item from ArmorStandEnchantments.asItem instead of the vanilla one.
     */
    @ModifyArg(
            method = "brokenByPlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/Block;popResource(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/item/ItemStack;)V"
            ),
            index = 2
    )
    private ItemStack enchantaporeum$preserveDormantStand(ItemStack original) {
        ArmorStand stand = (ArmorStand) (Object) this;
        return ArmorStandEnchantments.hasStoredTraits(stand) ? ArmorStandEnchantments.asItem(stand) : original;
    }

    /**
     * Injected at HEAD, so the appearance item drops before the vanilla breaking code runs.
     */
    @Inject(method = "brokenByAnything", at = @At("HEAD"))
    private void enchantaporeum$returnDormantAppearance(DamageSource source, CallbackInfo ci) {
        ArmorStand stand = (ArmorStand) (Object) this;
        ItemStack appearance = ArmorStandEnchantments.dummyAppearance(stand);
        // Nothing drops when the appearance stack reports m_41619_() or the level reports
        // m_5776_().
        if (appearance.m_41619_() || stand.m_9236_().m_5776_()) return;

        // Drops at m_7494_() of the stand's block position, and only after that is the slot reset.
        Block.m_49840_(stand.m_9236_(), stand.m_20183_().m_7494_(), appearance.m_41777_());
        ArmorStandEnchantments.setDummyAppearance(stand, ItemStack.f_41583_);
    }
}
