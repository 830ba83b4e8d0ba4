/*
 * Runs an enchanted armor stand as a damage meter: hurt decides whether a hit is handled here, and
 * on the server either breaks the stand with its items or records the hit. Recorded hits sit in a
 * static per-UUID queue shared by hurt and tick, pruned to a 100-tick window. The stand's name
 * shows the last hit and the window's DPS. tick refreshes that label as old hits expire and drops
 * the queue once it empties.
 */
package com.norlalia.enchantaporeum.event;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Training Dummy: an armor stand carrying the enchantment is a damage meter. It never dies on hit. We record every
 * hit, show last-hit damage + rolling DPS, and drop the stand's items on shift-hit.
 */
public final class TrainingDummyLogic {
    private TrainingDummyLogic() {}

    /**
     * One recorded hit: the game time it landed and the reduced damage it counted for.
     */
    private record Hit(long tick, float damage) {}

    /**
     * Hits per stand UUID, oldest first; entries are removed when a stand breaks or its window
     * empties in tick.
     */
    private static final Map<UUID, ArrayDeque<Hit>> HITS = new HashMap<>();
    /**
     * Window length in ticks; a hit stays while now minus its tick is at most 100.
     */
    private static final long WINDOW = 100;

    /** Returns true if the hit was handled here. */
    public static boolean hurt(ArmorStand stand, DamageSource source, float amount) {
        // Only dummy-tagged stands measure; poser and armed stands are claimed too, but only so
        // they can be broken here.
        boolean tagged = ArmorStandEnchantments.isDummy(stand);
        boolean claimed = tagged || ArmorStandEnchantments.isPoser(stand) || ArmorStandEnchantments.isArmed(stand);
        if (!claimed) return false; // not an enchanted stand at all: leave it to vanilla
        if (stand.m_9236_().f_46443_) return tagged; // client side: only dummies report the hit as handled

        // Sneaking is checked before the dummy tag, so a shift-hit breaks a Training Dummy as
        // well.
        Entity attacker = source.m_7639_();

        // Shift-hit breaks any enchanted stand and drops its contents.
        if (attacker instanceof Player p && p.m_6144_()) {
            breakAndDrop(stand);
            return true;
        }

        // Untagged enchanted stand (poser/armed): breaks and drops its contents.
        if (!tagged) {
            breakAndDrop(stand);
            return true;
        }

        // Tagged Training Dummy: take no real damage; just measure.
        float dealt = protectedDamage(stand, source, Math.max(0f, amount));
        long now = stand.m_9236_().m_46467_();
        // Append, then trim, then compute DPS, so the new hit always counts and expired ones never
        // do.
        ArrayDeque<Hit> hits = HITS.computeIfAbsent(stand.m_20148_(), u -> new ArrayDeque<>());
        hits.addLast(new Hit(now, dealt));
        trim(hits, now);
        float dps = dps(hits, now);

        // The label goes into the custom name, and the name is made visible so it floats above the
        // stand.
        stand.m_6593_(label(dealt, dps));
        stand.m_20340_(true);
        stand.m_9236_().m_7605_(stand, (byte) 32); // armor stand hit animation as visible feedback
        stand.m_9236_().m_5594_(null, stand.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.45f, 1.15f);

        if (attacker instanceof ServerPlayer sp) {
            sp.m_5661_(Component
                    .m_237113_(String.format(Locale.ROOT, "%.1f damage  |  %.1f DPS", dealt, dps))
                    .m_130940_(ChatFormatting.RED), true);
        }
        return true;
    }

    /**
     * Reduces damage as if the stand wore its gear: armor and the attribute value apply unless the
     * source has the checked damage-type tag, then the enchantment protection total from the
     * stand's equipment applies when above 0.
     */
    private static float protectedDamage(ArmorStand stand, DamageSource source, float amount) {
        float result = amount;
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            result = CombatRules.m_19272_(result, stand.m_21230_(),
                    (float) stand.m_21133_(Attributes.f_22285_));
        }

        int protection = EnchantmentHelper.m_44856_(stand.m_6168_(), source);
        if (protection > 0) {
            result = CombatRules.m_19269_(result, protection);
        }
        return Math.max(0f, result);
    }

    public static void tick(ArmorStand stand) {
        if (stand.m_9236_().f_46443_) return;
        if (!ArmorStandEnchantments.isDummy(stand)) return;
        // Refreshes only on every fifth value of the stand's own tick counter, to limit
        // relabelling.
        if (stand.f_19797_ % 5 != 0) return;
        ArrayDeque<Hit> hits = HITS.get(stand.m_20148_());
        if (hits == null) return;
        long now = stand.m_9236_().m_46467_();
        trim(hits, now);
        // Once every hit has aged out, the entry is dropped and the label resets to 0.0 DMG and
        // 0.0 DPS, so idle dummies keep no state.
        if (hits.isEmpty()) {
            HITS.remove(stand.m_20148_());
            stand.m_6593_(label(0, 0));
            stand.m_20340_(true);
            return;
        }
        // The queue is oldest first, so the last element is the newest hit.
        float last = hits.peekLast().damage;
        stand.m_6593_(label(last, dps(hits, now)));
        stand.m_20340_(true);
    }

    private static void trim(ArrayDeque<Hit> hits, long now) {
        while (!hits.isEmpty() && now - hits.peekFirst().tick > WINDOW) hits.removeFirst();
    }

    private static float dps(ArrayDeque<Hit> hits, long now) {
        if (hits.isEmpty()) return 0f;
        float sum = 0f;
        for (Hit h : hits) sum += h.damage;
        // Span from the oldest hit plus one second, clamped to 1 to 5 seconds. Example: 4.0 at
        // tick 1000 and 6.0 at 1040, now 1040: (40+20)/20 = 3 s, so 10/3 ≈ 3.3 DPS. A single hit
        // divides by 1, and a 100-tick span gives 6 s, clamped to 5.
        float seconds = Math.max(1f, Math.min(5f, (now - hits.peekFirst().tick + 20f) / 20f));
        return sum / seconds;
    }

    private static Component label(float last, float dps) {
        return Component.m_237113_(String.format(Locale.ROOT, "%.1f DMG  •  %.1f DPS", last, dps))
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
    }

    /**
     * Spawns the appearance item highest, equipment next and the stand item lowest. It empties
     * each source after copying it, so the stand no longer holds what was dropped.
     */
    private static void breakAndDrop(ArmorStand stand) {
        ItemStack appearance = ArmorStandEnchantments.dummyAppearance(stand);
        if (!appearance.m_41619_()) {
            stand.m_9236_().m_7967_(new ItemEntity(stand.m_9236_(), stand.m_20185_(), stand.m_20186_() + 0.9D, stand.m_20189_(), appearance.m_41777_()));
            ArmorStandEnchantments.setDummyAppearance(stand, ItemStack.f_41583_);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack equipped = stand.m_6844_(slot);
            if (equipped.m_41619_()) continue;
            ItemEntity gear = new ItemEntity(stand.m_9236_(), stand.m_20185_(), stand.m_20186_() + 0.65D, stand.m_20189_(), equipped.m_41777_());
            stand.m_9236_().m_7967_(gear);
            stand.m_8061_(slot, ItemStack.f_41583_);
        }
        ItemStack drop = ArmorStandEnchantments.asItem(stand);
        ItemEntity item = new ItemEntity(stand.m_9236_(), stand.m_20185_(), stand.m_20186_() + 0.35D, stand.m_20189_(), drop);
        stand.m_9236_().m_7967_(item);
        stand.m_9236_().m_5594_(null, stand.m_20183_(), SoundEvents.f_11681_, SoundSource.BLOCKS, 0.8f, 1.0f);
        stand.m_146870_();
        // Clears the meter state so a removed stand leaves no queue behind.
        HITS.remove(stand.m_20148_());
    }
}
