/*
 * Keeps a chopping streak on the held Woodchuck axe's own NBT. onBreak raises the streak up to a
 * rank-based cap when a tagged wood block breaks, stamps an expiry tick, and shows a status line,
 * particles and sounds. Breaking any other block clears the streak. breakSpeed only reads the
 * stored streak to scale dig speed. expire clears it once game time passes the stamp. Each handler
 * that writes the tag calls sync so the changed stack is broadcast.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class WoodchuckEvents {
    /**
     * Both keys live on the axe stack, so the streak belongs to that item. EXPIRES_TAG holds an
     * absolute game-time tick, not a duration.
     */
    private static final String STREAK_TAG = "enchantaporeum:woodchuck_streak";
    private static final String EXPIRES_TAG = "enchantaporeum:woodchuck_expires";
    /**
     * Each qualifying break moves the expiry to now + 50 ticks, so breaks spaced 50 ticks apart or
     * less keep the streak going.
     */
    private static final long WINDOW = 50;

    private WoodchuckEvents() {
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("woodchuck")) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player))
            return;

        ItemStack axe = player.m_21205_();
        int rank = rank(axe);
        if (rank <= 0) return;
        // This tag is the one breakSpeed and expire read back later.
        CompoundTag tag = axe.m_41784_();

        // With a ranked axe, a non-wood break resets the streak. The grey message appears only if
        // a streak was running.
        if (!isWoodchuckBlock(event.getState())) {
            if (tag.m_128451_(STREAK_TAG) > 0) {
                player.m_5661_(Component.m_237113_("WOODCHUCK  rhythm broken").m_130940_(ChatFormatting.DARK_GRAY), true);
            }
            clear(tag);
            sync(player);
            return;
        }

        long now = level.m_46467_();
        int cap = cap(rank);
        // The old streak counts only while now <= expiry, clamped to the cap. Rank 2 with a stored
        // 4 still in the window gives next = 5. The same streak read after the expiry tick gives
        // next = 1.
        int old = now <= tag.m_128454_(EXPIRES_TAG) ? Mth.m_14045_(tag.m_128451_(STREAK_TAG), 0, cap) : 0;
        int next = Math.min(cap, old + 1);
        tag.m_128405_(STREAK_TAG, next);
        tag.m_128356_(EXPIRES_TAG, now + WINDOW);
        sync(player);

        float bonus = bonus(rank, next);
        player.m_5661_(Component.m_237113_("WOODCHUCK  " + bar(next, cap) + "  +" + Math.round(bonus * 100.0F) + "%")
                .m_130940_(next >= cap ? ChatFormatting.GOLD : ChatFormatting.GREEN), true);

        double x = event.getPos().m_123341_() + 0.5;
        double y = event.getPos().m_123342_() + 0.5;
        double z = event.getPos().m_123343_() + 0.5;
        // The particle count grows with the streak: 3 + next.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, event.getState()), x, y, z, 3 + next, 0.25, 0.30, 0.25, 0.035);
        if (next > 1) {
            level.m_8767_(ParticleTypes.f_123797_, x, y, z, Math.min(6, next), 0.22, 0.28, 0.22, 0.025);
        }
        // Volume and pitch rise with the streak. At next = 3 they are 0.275 and 1.025.
        level.m_5594_(null, event.getPos(), SoundEvents.f_11688_, SoundSource.PLAYERS, 0.20F + next * 0.025F, 0.86F + next * 0.055F);
        // These cap effects repeat on every break made while at the cap, not only the first time
        // it is reached.
        if (next == cap) {
            level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 3 + rank, 0.20, 0.25, 0.20, 0.01);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.35F, 1.35F);
        }
    }

    /**
     * LOWEST priority means it multiplies whatever speed higher-priority listeners have already
     * set. It never writes the tag, so digging alone does not extend the window.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        if (!Config.isEnabled("woodchuck")) return;
        Player player = event.getEntity();
        if (!isWoodchuckBlock(event.getState())) return;
        ItemStack axe = player.m_21205_();
        int rank = rank(axe);
        if (rank <= 0 || !axe.m_41782_()) return;
        CompoundTag tag = axe.m_41783_();
        if (tag == null) return;
        // The clamp keeps a stored value above the current cap from giving more than the maximum
        // bonus.
        int stacks = Mth.m_14045_(tag.m_128451_(STREAK_TAG), 0, cap(rank));
        if (stacks <= 0) return;
        // Rank 3 with 7 stacks multiplies speed by 1.70.
        event.setNewSpeed(event.getNewSpeed() * (1.0F + bonus(rank, stacks)));
    }

    @SubscribeEvent
    public static void expire(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("woodchuck")) return;
        // The check runs only in the END phase and only when f_19797_ is a multiple of 5. A streak
        // can therefore linger a few ticks past its expiry.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0)
            return;
        ItemStack axe = player.m_21205_();
        CompoundTag tag = axe.m_41783_();
        if (rank(axe) > 0 && tag != null && tag.m_128451_(STREAK_TAG) > 0 && player.m_284548_().m_46467_() > tag.m_128454_(EXPIRES_TAG)) {
            clear(tag);
            sync(player);
        }
    }

    private static boolean isWoodchuckBlock(BlockState s) {
        return s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13090_) || s.m_204336_(AxeForestryEvents.WOODCHUCK_BLOCKS);
    }

    /**
     * Gives 0 for a stack where m_41619_ is true or for a non-axe. Otherwise it gives the
     * Woodchuck level clamped to 0..3.
     */
    private static int rank(ItemStack stack) {
        return stack.m_41619_() || !WeaponCompatibility.isAxeWeapon(stack)
                ? 0
                : Mth.m_14045_(stack.getEnchantmentLevel(ModEnchantments.WOODCHUCK.get()), 0, 3);
    }

    /**
     * Any rank other than 1 or 2 falls to 7. Callers only pass ranks above 0.
     */
    private static int cap(int rank) {
        return switch (rank) {
            case 1 -> 3;
            case 2 -> 5;
            default -> 7;
        };
    }

    /**
     * The bonus scales linearly with fill. Rank 1 with 2 of 3 stacks gives 0.30 × 2/3 = 0.20,
     * shown as "+20%".
     */
    private static float bonus(int rank, int stacks) {
        float maximum = switch (rank) {
            case 1 -> 0.30F;
            case 2 -> 0.50F;
            default -> 0.70F;
        };
        return maximum * Mth.m_14036_((float) stacks / cap(rank), 0.0F, 1.0F);
    }

    /**
     * filled = 2, max = 3 gives a filled square twice, then one hollow square, inside brackets.
     */
    private static String bar(int filled, int max) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 1; i <= max; i++) out.append(i <= filled ? '\u25A0' : '\u25A1');
        return out.append(']').toString();
    }

    private static void clear(CompoundTag tag) {
        tag.m_128473_(STREAK_TAG);
        tag.m_128473_(EXPIRES_TAG);
    }

    /**
     * Calls m_38946_ on f_36096_, and on f_36095_ only when it is a different menu, so no menu is
     * broadcast twice.
     */
    private static void sync(ServerPlayer player) {
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        if (player.f_36095_ != player.f_36096_) player.f_36095_.m_38946_();
    }
}
