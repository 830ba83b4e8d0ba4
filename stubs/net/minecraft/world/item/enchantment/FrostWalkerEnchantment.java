package net.minecraft.world.item.enchantment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's FrostWalkerEnchantment: freezes still water around a walker. */
public class FrostWalkerEnchantment extends VanillaEnchantment {
    public FrostWalkerEnchantment(Rarity rarity, EquipmentSlot... slots) {
        super(rarity, EnchantmentCategory.ARMOR_FEET, slots, 2, l -> l * 10, l -> l * 10 + 15);
        treasure().except("depth_strider");
    }

    /** Turns water source blocks under and around the entity (radius 2 + level) into frosted ice. */
    public static void m_45018_(LivingEntity entity, Level level, BlockPos pos, int enchantmentLevel) {
        if (!entity.m_20096_()) return;
        int r = Math.min(16, 2 + enchantmentLevel);
        BlockState ice = Blocks.f_50449_.m_49966_();
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-r, -1, -r), pos.m_7918_(r, -1, r))) {
            if (p.m_123331_(new BlockPos(pos.m_123341_(), p.m_123342_(), pos.m_123343_())) > (double) r * r) continue;
            BlockState there = level.m_8055_(p);
            // Unlike the game, this stub schedules no melt tick for the placed frosted ice and
            // skips the game's survival and obstruction checks.
            if (there.m_60713_(Blocks.f_49990_) && there.m_60819_().m_76170_() && level.m_8055_(p.m_7494_()).m_60795_())
                level.m_46597_(p, ice);
        }
    }
}
