package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's LootItemRandomChanceCondition: passes with the given probability. */
public class LootItemRandomChanceCondition implements LootItemCondition {
    final float f_81921_;

    LootItemRandomChanceCondition(float probability) { this.f_81921_ = probability; }

    @Override
    public boolean test(LootContext context) { return context.m_230907_().m_188501_() < f_81921_; }

    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }
}
