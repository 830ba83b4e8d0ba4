/*
 * Filters enchantments out of the NBT that SetNbtFunction merges into a loot stack. It works on
 * the tag from m_6426_ of the update tag. In its "Enchantments" and "StoredEnchantments" lists it
 * keeps only entries whose "id" is enabled per Config, then merges the result into the stored tag.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.storage.loot.functions.SetNbtFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(SetNbtFunction.class)
public abstract class EnabledLootNbtMixin {

    @Redirect(method = "run", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;merge(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;"))
    private CompoundTag enchantaporeum$enabledLoot(CompoundTag stored, CompoundTag updates) {
        CompoundTag copy = updates.m_6426_();
        for (String key : new String[] { "Enchantments", "StoredEnchantments" }) {
            if (!copy.m_128425_(key, 9)) continue;
            ListTag old = copy.m_128437_(key, 10);
            ListTag now = new ListTag();
            // Example: with two entries, one with a disabled id, the list is rebuilt with one
            // entry. If both are disabled, now stays empty and the first branch below runs instead
            // of storing it.
            for (int i = 0; i < old.size(); i++) {
                CompoundTag entry = old.m_128728_(i);
                if (Config.isEnabled(entry.m_128461_("id"))) now.add(entry.m_6426_());
            }
            if (now.isEmpty()) copy.m_128473_(key);
            else copy.m_128365_(key, now);
        }
        return stored.m_128391_(copy);
    }
}
