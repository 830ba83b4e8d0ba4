/*
 * Applies a curse that, while equipped, makes nearby villagers stare at the player, insult them
 * and throw damaging emeralds at them, and makes emeralds drop out of the player's inventory.
 * playerTick drives all of this per player at the end of each tick. It collects living villagers
 * near the player, spaces out insults, throws and leaks with random timers kept in the player's
 * persistent data, and then advances that player's emerald projectiles. Insult text displays are
 * tracked in a static map keyed by villager UUID, which serverTick walks each tick to keep them
 * above the speaker and remove them when they expire; entityJoin stops saved copies from loading
 * again. Thrown emeralds are item entities that carry their target, thrower, damage and expiry in
 * persistent data, and hits are detected from the target's tick.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Presence-based misfortune:
 *
 * - Villagers near a cursed player turn their heads, show insult text and
 *   occasionally throw emeralds at the player.
 * - Cursed pockets leak emeralds periodically.
 *
 * Player triggers run server-side via PlayerTickEvent with per-player cooldowns stored
 * in persistent data keys.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfPovertyEvents {
    /**
     * Every key this class writes to entity data starts with this prefix, including the due timers
     * such as PREFIX + "Insult".
     */
    private static final String PREFIX = "EnchantaporeumPoverty_";
    private static final String PROJECTILE = PREFIX + "Projectile";
    private static final String TARGET = PREFIX + "Target";
    private static final String THROWER = PREFIX + "Thrower";
    private static final String DAMAGE = PREFIX + "Damage";
    /**
     * Absolute game time after which an emerald projectile is removed.
     */
    private static final String EXPIRES = PREFIX + "Expires";
    private static final String INSULT_DISPLAY = PREFIX + "InsultDisplay";
    /**
     * Looked up in the level's damage type registry when an emerald hits, so this type must exist
     * in that registry.
     */
    private static final ResourceKey<DamageType> POVERTY_EMERALD = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "poverty_emerald")
    );
    /**
     * One entry per speaking villager, shared by all players; it lives only in memory and is not
     * saved.
     */
    private static final java.util.Map<java.util.UUID, InsultDisplay> INSULT_DISPLAYS = new java.util.HashMap<>();
    /**
     * One line is picked uniformly at random each time an insult fires.
     */
    private static final String[] INSULTS = {
            "Couldn't afford iron?",
            "I've seen zombies dressed better.",
            "Your pockets sound empty.",
            "Even the nitwits have more emeralds than you.",
            "Is that armor, or a bankruptcy filing?",
            "Come back when your net worth has a pulse.",
            "Poor thing. Literally.",
            "You look one trade away from bankruptcy.",
            "I can hear the holes in your pockets from here.",
            "No emeralds? That's fucking tragic.",
            "Your wallet died before you did.",
            "Did a creeper blow up your savings?",
            "That outfit screams 'insufficient funds.'",
            "Your credit score is lower than bedrock.",
            "Even wandering traders pity you.",
            "Emeralds run away when they see you coming.",
            "Your pockets are so empty they echo.",
            "You're not broke. You're historically broke.",
            "Get a fucking job, hero.",
            "Bro is mining debt.",
            "Your net worth is three seeds and a rotten potato.",
            "You're dressed like rent is due.",
            "Your bank account has Curse of Vanishing.",
            "You're one bad trade from living in a dirt hole.",
            "Did the zombies repossess your chestplate?",
            "You couldn't afford chainmail if we gave you the chains.",
            "That's not poverty. That's a fucking achievement.",
            "Even the iron golem has better assets.",
            "Your financial strategy is 'find emerald on ground.'",
            "You're so broke the tax collector gives you food.",
            "Your wallet has more air than the Nether.",
            "Don't touch the emeralds. You'll lower their value.",
            "Stay away from my trades, broke bastard.",
            "I'd raise my prices, but you can't afford the old ones.",
            "Your economy is in fucking spectator mode.",
            "You look like you owe the entire village money.",
            "Your savings got despawned.",
            "Imagine being too poor for a dirt hut.",
            "Your pockets have more holes than your financial plan.",
            "That armor says 'payment declined.'",
            "You're the reason we ask for emeralds up front.",
            "Even zombies carry more valuable loot.",
            "At least the pillagers have a budget.",
            "Here, catch an emerald. It's the closest you'll get to wealth.",
            "Try not to spend it all in one place\u2014oh, right.",

            "Broke-ass adventurer detected.",
            "Your balance is a fucking rounding error.",
            "I have compost bins worth more than you.",
            "Your retirement plan is apparently dying near your bed.",
            "You couldn't finance a wooden shovel.",

            "Your wallet is just decorative at this point.",
            "Holy shit, you're poor.",
            "I wouldn't rob you. It'd be charity.",
            "The economy saw you and filed a restraining order.",
            "You look like you trade sticks because you have to.",

            "Even a baby villager has more liquid assets.",
            "Your emergency fund is one baked potato.",
            "Broke bitch, get away from my emeralds.",
            "The fuck happened to your finances?",
            "Your portfolio is dirt, cobble, and regret."

    };

    private CurseOfPovertyEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("curse_of_poverty")) {
            return;
        }

        // Acts only in the END phase, and only for server players who are alive and not
        // spectating.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_()) {
            return;
        }

        if (!CurseUtil.equipped(player, ModEnchantments.CURSE_OF_POVERTY.get())) {
            return;
        }

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The villager list is fetched once per tick and shared by the looking, insult and throw
        // steps below.
        List<Villager> villagers = level.m_6443_(Villager.class,
                player.m_20191_().m_82400_(14.0D),
                villager -> villager.m_6084_() && !villager.m_6162_());

        // Every 10 game ticks, villagers that can see the player turn toward them, at most 35
        // degrees per step.
        if (now % 10L == 0L) {
            for (Villager villager : villagers) {
                if (villager.m_142582_(player)) {
                    villager.m_21563_().m_24960_(player, 35.0F, 35.0F);
                }
            }
        }

        // The timer is only checked when villagers are near. If it ran out while none were near,
        // the insult fires as soon as one appears. A due timer with no visible speaker still
        // reschedules.
        if (!villagers.isEmpty() && due(player, "Insult", 140, 300)) {
            Villager speaker = visibleVillager(player, villagers);
            if (speaker != null) {
                showInsult(level, speaker, INSULTS[player.m_217043_().m_188503_(INSULTS.length)]);
                // The pitch is randomized between 0.75 and 1.0.
                level.m_5594_(null, speaker.m_20183_(), SoundEvents.f_12507_,
                        SoundSource.NEUTRAL, 0.85F, 0.75F + player.m_217043_().m_188501_() * 0.25F);
            }
        }

        if (!villagers.isEmpty() && due(player, "Throw", 100, 210)) {
            Villager thrower = visibleVillager(player, villagers);
            if (thrower != null) {
                throwEmerald(level, player, thrower);
            }
        }

        // The pocket leak runs every 360 to 760 ticks, whether or not villagers are nearby.
        if (due(player, "Pocket", 360, 760)) {
            leakEmeralds(player);
        }

        // Runs every tick so that hits are checked against the emerald's current position.
        updateEmeraldProjectiles(level, player, now);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("curse_of_poverty")) {
            return;
        }

        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickInsultDisplays();
    }

    private static void showInsult(ServerLevel level, Villager speaker, String line) {
        // Removing the villager's old display first means each villager has at most one insult on
        // screen and in the map.
        InsultDisplay previous = INSULT_DISPLAYS.remove(speaker.m_20148_());
        if (previous != null) {
            Entity old = level.m_8791_(previous.displayId());
            if (old != null) {
                old.m_146870_();
            }
        }

        // Creating the entity can return null; in that case no insult is shown.
        Display.TextDisplay display = EntityType.f_268607_.m_20615_(level);
        if (display == null) {
            return;
        }

        display.m_20242_(true);
        display.m_20331_(true);
        display.m_6034_(speaker.m_20185_(), speaker.m_20186_() + speaker.m_20206_() + 0.48D,
                speaker.m_20189_());
        // The display's text options are applied by saving the entity to a tag, editing these
        // fields, and loading the tag back before spawning.
        CompoundTag displayData = display.m_20240_(new CompoundTag());
        displayData.m_128359_("billboard", "center");
        displayData.m_128359_("text", Component.Serializer.m_130703_(Component.m_237113_(line)
                .m_130940_(ChatFormatting.RED)));
        displayData.m_128405_("line_width", 300);
        displayData.m_128405_("background", 0x00000000);
        displayData.m_128379_("shadow", true);
        displayData.m_128379_("see_through", false);
        displayData.m_128350_("width", 4.5F);
        displayData.m_128350_("height", 1.0F);
        displayData.m_128350_("view_range", 1.5F);
        displayData.m_128405_("interpolation_duration", 0);
        display.m_20258_(displayData);
        level.m_7967_(display);
        // Tagged after spawning so a copy later loaded back from a saved chunk can be dropped.
        display.getPersistentData().m_128379_(INSULT_DISPLAY, true);
        // The dimension is kept as a string so tickInsultDisplays can find the level again. The
        // text expires 70 ticks after it appears.
        INSULT_DISPLAYS.put(speaker.m_20148_(), new InsultDisplay(
                level.m_46472_().m_135782_().toString(),
                display.m_20148_(),
                level.m_46467_() + 70L
        ));
    }

    @SubscribeEvent
    public static void entityJoin(EntityJoinLevelEvent event) {
        // Insult texts are short-lived; any that were saved with their chunk are not loaded again.
        if (event.getEntity().getPersistentData().m_128471_(INSULT_DISPLAY)) {
            // Canceling the join stops the entity from being added to the level.
            event.setCanceled(true);
        }
    }

    private static void tickInsultDisplays() {
        // Returns early when there is nothing to track, which avoids looking up the server.
        if (INSULT_DISPLAYS.isEmpty()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // An explicit iterator lets entries be removed while the map is being walked.
        Iterator<java.util.Map.Entry<java.util.UUID, InsultDisplay>> iterator = INSULT_DISPLAYS.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<java.util.UUID, InsultDisplay> entry = iterator.next();
            InsultDisplay state = entry.getValue();

            ServerLevel foundLevel = null;
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_46472_().m_135782_().toString().equals(state.dimension())) {
                    foundLevel = level;
                    break;
                }
            }
            // If the dimension is no longer loaded, only the map entry is dropped, since the
            // display cannot be reached.
            if (foundLevel == null) {
                iterator.remove();
                continue;
            }

            Entity display = foundLevel.m_8791_(state.displayId());
            Entity speaker = foundLevel.m_8791_(entry.getKey());
            // The text is removed when its time is up, the speaker is gone, no longer a Villager
            // or dead, or the display is missing or of another type.
            if (foundLevel.m_46467_() >= state.expiresAt()
                    || !(speaker instanceof Villager villager)
                    || !villager.m_6084_()
                    || !(display instanceof Display.TextDisplay)) {
                if (display != null) {
                    display.m_146870_();
                }
                iterator.remove();
                continue;
            }

            // Keep the text floating above the speaker while it moves
            display.m_6034_(villager.m_20185_(), villager.m_20186_() + villager.m_20206_() + 0.48D,
                    villager.m_20189_());
        }
    }

    /**
     * Chooses uniformly among the villagers that have line of sight to the player, or returns null
     * if none do.
     */
    private static Villager visibleVillager(ServerPlayer player, List<Villager> villagers) {
        List<Villager> visible = new ArrayList<>();
        for (Villager villager : villagers) {
            if (villager.m_142582_(player)) {
                visible.add(villager);
            }
        }
        return visible.isEmpty() ? null : visible.get(player.m_217043_().m_188503_(visible.size()));
    }

    private static void throwEmerald(ServerLevel level, ServerPlayer target, Villager villager) {
        // The throw starts 0.28 below the villager's eyes and aims at 58% of the target's height.
        Vec3 origin = villager.m_146892_().m_82520_(0.0D, -0.28D, 0.0D);
        Vec3 destination = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.58D, 0.0D);
        Vec3 aim = destination.m_82546_(origin);
        // Skips targets closer than 0.1 blocks, where the squared length is under 0.01, so a
        // near-zero vector is never normalized.
        if (aim.m_82556_() < 0.01D) {
            return;
        }

        ItemEntity emerald = new ItemEntity(level, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                new ItemStack(Items.f_42616_));
        CompoundTag data = emerald.getPersistentData();
        data.m_128379_(PROJECTILE, true);
        data.m_128362_(TARGET, target.m_20148_());
        data.m_128362_(THROWER, villager.m_20148_());
        // Damage is stored per emerald between 4.0 and 6.0; for example, a roll of 0.5 gives 5.0.
        data.m_128350_(DAMAGE, 4.0F + target.m_217043_().m_188501_() * 2.0F);
        data.m_128356_(EXPIRES, level.m_46467_() + 80L);
        // 32767 is the item entity's infinite pickup delay, so no one can pick up the thrown
        // emerald.
        emerald.m_32010_(32767);
        // Matches the 80-tick EXPIRES time, so the item despawns on its own even if no player tick
        // removes it.
        emerald.lifespan = 80;
        // Launch speed is 0.72 blocks per tick along the aim, with 0.08 added upward to make an
        // arc.
        emerald.m_20256_(aim.m_82541_().m_82490_(0.72D).m_82520_(0.0D, 0.08D, 0.0D));
        level.m_7967_(emerald);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12473_,
                SoundSource.NEUTRAL, 0.80F, 0.55F + target.m_217043_().m_188501_() * 0.15F);
    }

    private static void updateEmeraldProjectiles(ServerLevel level, ServerPlayer target, long now) {
        // Scans the target's box grown by 18 blocks, keeping only items tagged as poverty
        // projectiles.
        for (ItemEntity emerald : level.m_6443_(ItemEntity.class,
                target.m_20191_().m_82400_(18.0D), CurseOfPovertyEvents::isPovertyProjectile)) {
            CompoundTag data = emerald.getPersistentData();
            // Emeralds aimed at other players are left for those players' own ticks.
            if (!data.m_128403_(TARGET) || !target.m_20148_().equals(data.m_128342_(TARGET))) {
                continue;
            }
            // An emerald is removed once it expires, or when it rests on the ground after more
            // than 8 ticks alive.
            if (data.m_128454_(EXPIRES) <= now || (emerald.m_20096_() && emerald.f_19797_ > 8)) {
                emerald.m_146870_();
                continue;
            }

            // Hits are ignored on the first ticks of flight, then count when the emerald's box,
            // grown by 0.32, overlaps the target.
            if (emerald.f_19797_ > 1 && emerald.m_20191_().m_82400_(0.32D)
                    .m_82381_(target.m_20191_())) {
                // If the thrower is unloaded or the tag is missing, the damage source names only
                // the emerald.
                Entity thrower = data.m_128403_(THROWER) ? level.m_8791_(data.m_128342_(THROWER)) : null;
                Holder<DamageType> type = level.m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(POVERTY_EMERALD);
                DamageSource source = thrower == null
                        ? new DamageSource(type, emerald)
                        : new DamageSource(type, emerald, thrower);
                // The stored damage is clamped to 4 to 6; a missing DAMAGE value reads as 0 and
                // becomes 4.
                target.m_6469_(source, Mth.m_14036_(data.m_128457_(DAMAGE), 4.0F, 6.0F));
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_144245_,
                        SoundSource.PLAYERS, 1.0F, 0.65F + target.m_217043_().m_188501_() * 0.2F);
                // Discarding the emerald after the hit means it can deal damage only once.
                emerald.m_146870_();
            }
        }
    }

    private static boolean isPovertyProjectile(ItemEntity entity) {
        return entity.getPersistentData().m_128471_(PROJECTILE);
    }

    private static void leakEmeralds(ServerPlayer player) {
        List<ItemStack> emeraldStacks = new ArrayList<>();
        // Emerald stacks are gathered from the main inventory and then the offhand list.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42616_)) {
                emeraldStacks.add(stack);
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(Items.f_42616_)) {
                emeraldStacks.add(stack);
            }
        }
        if (emeraldStacks.isEmpty()) {
            return;
        }

        ItemStack source = emeraldStacks.get(player.m_217043_().m_188503_(emeraldStacks.size()));
        // Drops between 1 and min(4, stack count) emeralds; a stack of 2, for example, loses 1 or
        // 2.
        int amount = 1 + player.m_217043_().m_188503_(Math.min(4, source.m_41613_()));
        // Splitting takes the emeralds out of the inventory stack itself.
        ItemStack fallen = source.m_41620_(amount);
        ServerLevel level = player.m_284548_();
        ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.25D, player.m_20189_(), fallen);
        // A 20-tick pickup delay keeps the leaked emeralds from being picked straight back up; the
        // player is set as the thrower.
        drop.m_32010_(20);
        drop.m_32052_(player.m_20148_());
        drop.m_20334_(Mth.m_216263_(player.m_217043_(), -0.18D, 0.18D), 0.10D,
                Mth.m_216263_(player.m_217043_(), -0.18D, 0.18D));
        level.m_7967_(drop);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12016_,
                SoundSource.PLAYERS, 0.55F, 1.65F);
        // Marks the inventory as changed and sends the updated menu contents to the client.
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
    }

    /**
     * Returns true when the per-player timer for the key has run out, then schedules the
     * next trigger a random number of ticks between minTicks and maxTicks later.
     * The first call only schedules the timer.
     */
    private static boolean due(ServerPlayer player, String key, int minTicks, int maxTicks) {
        CompoundTag data = player.getPersistentData();
        String tag = PREFIX + key;
        long now = player.m_284548_().m_46467_();
        // A missing timer reads as 0, which is treated as not yet scheduled.
        long next = data.m_128454_(tag);
        if (next == 0L) {
            // With min 140 and max 300, the bound is 161, so the next trigger lands 140 to 300
            // ticks from now. Math.max keeps the bound at least 1 if max is below min.
            data.m_128356_(tag, now + minTicks + player.m_217043_().m_188503_(Math.max(1, maxTicks - minTicks + 1)));
            return false;
        }
        if (now < next) {
            return false;
        }

        data.m_128356_(tag, now + minTicks + player.m_217043_().m_188503_(Math.max(1, maxTicks - minTicks + 1)));
        return true;
    }

    /**
     * dimension holds the level's key as a string, and expiresAt is the game time in that level
     * when the text is removed.
     */
    private record InsultDisplay(String dimension, UUID displayId, long expiresAt) {
    }

}
