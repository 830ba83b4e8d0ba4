/*
 * Adds server-side behaviour for custom shears enchantments on Forge events, with each effect
 * gated by its enchantment level read from the held stack. A right-click on an animal either snips
 * it (tagging its persistent data, dropping meat and showing a floating retort) or applies
 * sheep-shearing extras: bonus wool, delayed regrowth, a fleece reward roll and herd panic. A
 * right-click on leaves flood-clears connected leaves of the same block. A baby-spawn listener
 * cancels births involving a snipped parent. The server tick end drives two static maps keyed by
 * entity UUID: pending regrowths and live retort text displays, which follow their animal and
 * expire.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Registered on the Forge event bus, so every public static method annotated with SubscribeEvent
 * below is picked up without being registered by hand.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShearsEnchantmentEvents {
    /**
     * Persistent-data key holding the snipped flag; it stays on the entity itself, so the snipped
     * state outlives the static maps below.
     */
    private static final String SNIPPED = "EnchantaporeumSnipSnip";
    /**
     * Pending regrowth per sheep UUID, filled by the moult enchantment and drained by tick. It is
     * held only in memory, so entries are lost when the server stops, and a second shearing
     * replaces the earlier entry.
     */
    private static final Map<UUID, Regrow> REGROW = new HashMap<>();
    /**
     * Live retort display per speaking animal UUID; showSnipRetort keeps at most one per animal
     * and tickRetorts moves or removes them.
     */
    private static final Map<UUID, RetortDisplay> RETORTS = new HashMap<>();
    /**
     * Lines chosen at random when an animal is first snipped.
     */
    private static final String[] SNIP_RETORTS = {
            "Dude... I have no balls.",
            "Read the room.",
            "Buddy. They took the equipment.",
            "That's not happening anymore.",
            "The factory is closed.",
            "Bro, I got snip-snipped.",
            "You are asking a lot from what remains.",
            "No can do. Medical reasons.",
            "That ship has sailed.",
            "Please stop making this awkward.",
            "The bloodline ends here.",
            "Check the paperwork. I'm retired.",
            "I am no longer accepting applications.",
            "Do I LOOK reproductively available?",
            "Management removed that feature.",
            "I literally cannot.",
            "Take it up with the shears.",
            "Ask the person with the enchanted shears.",
            "The feature was permanently disabled.",
            "Wrong animal. Wrong equipment.",
            "The spirit is willing. The hardware is gone.",
            "We need to have a very uncomfortable talk.",
            "You may want to lower your expectations.",
            "I have been medically disqualified from this conversation.",
            "WHAT THE FUCK?! MY BALLS!",
            "OH GOD, WHERE THE FUCK ARE MY BALLS?!",
            "YOU CUT MY FUCKING BALLS OFF!",
            "AAAAAAAAAA! MY BALLS!",
            "WHY WOULD YOU DO THAT TO MY BALLS?!",
            "THOSE WERE FUCKING ATTACHED!",
            "MY BLOODLINE! YOU BASTARD!",
            "SON OF A BITCH, I NEEDED THOSE!",
            "WHAT KIND OF SICK FUCK ENCHANTS SHEARS LIKE THAT?!",
            "I CAN FEEL THE FUCKING BREEZE NOW.",
            "MY BALLS HAVE LEFT THE CHAT.",
            "THE FAMILY JEWELS ARE NOW FAMILY LORE.",
            "I HAD PLANS FOR THOSE, ASSHOLE.",
            "Congratulations. You deleted my descendants.",
            "Cool. Cool cool cool. WHERE ARE MY BALLS?",
            "I'M GOING TO REMEMBER THIS, STEVE.",
            "This is why animals don't trust players.",
            "I hope those shears get Curse of Vanishing.",
            "You absolute fucking monster.",
            "Put them back.",
            "PUT. THEM. BACK.",
            "Can I get a refund on my anatomy?",
            "My reproductive system has encountered a fatal error.",
            "Error 404: balls not found.",
            "Achievement unlocked: Ended a bloodline.",
            "The server has disabled breeding for this user.",
            "Well, there goes the family tree.",
            "I'm telling the iron golem.",
            "You better sleep with one eye open.",
            "I hope a creeper finds your storage room.",
            "I hope your next diamond pick has Bane of Arthropods.",
            "You couldn't just feed me wheat like a normal person?",
            "I was having a perfectly good day until the enchanted scissors showed up."
    };
    /**
     * Lines chosen when a snipped animal is re-snipped or takes part in a breeding attempt.
     */
    private static final String[] BREEDING_RETORTS = {
            "Dude... I have no balls.",
            "The factory is still closed.",
            "The bloodline still ends here.",
            "We went over this. The hardware is gone.",
            "No amount of wheat is fixing this.",
            "Please stop making this awkward.",
            "I am medically unavailable for this activity.",
            "The spirit is willing. The equipment is missing.",
            "WHAT PART OF 'NO FUCKING BALLS' WAS UNCLEAR?!",
            "I'M FUCKING NEUTERED, GENIUS!",
            "THE BALLS ARE GONE. GONE!",
            "YOU WANT A BABY? GO FIND MY FUCKING BALLS!",
            "I CAN'T BREED, YOU TOOK THE DAMN PARTS!",
            "STOP WAVING FOOD AT ME, MY BALLS ARE MISSING!",
            "I WOULD LOVE TO, BUT SOME ASSHOLE HAD ENCHANTED SHEARS.",
            "THE FUCK DO YOU EXPECT ME TO DO, GROW THEM BACK?!",
            "WE CAN TRY ALL NIGHT. THE HARDWARE IS STILL GONE.",
            "MY REPRODUCTIVE LICENSE WAS REVOKED WITH EXTREME PREJUDICE.",
            "Error 404: offspring hardware not found.",
            "Breeding request denied: catastrophic equipment loss.",
            "Sir, this animal has been permanently patched out of the gene pool.",
            "The family tree has been converted into a stump.",
            "I'M NOT SHY. I'M MISSING COMPONENTS.",
            "READ MY LIPS: NO. FUCKING. BALLS.",
            "Ask the one holding the shears why this isn't working.",
            "The romantic mood is being undermined by the surgical history.",
            "You brought carrots. I need a miracle.",
            "You brought wheat. I need replacement organs.",
            "This date is going terribly.",
            "I appreciate the confidence you have in what remains of me.",
            "Buddy, the baby-making DLC was uninstalled.",
            "This feature is no longer supported on my hardware.",
            "I am running the castrated edition.",
            "Try turning my balls off and on again. Oh wait.",
            "I swear to God, if you show me one more piece of wheat...",
            "My ancestors are screaming and my descendants don't exist."
    };

    private ShearsEnchantmentEvents() {
    }

    /**
     * HIGH priority lets this run before normal-priority listeners, so a cancellation here can
     * pre-empt other interaction handling.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useOnAnimal(PlayerInteractEvent.EntityInteract event) {
        // Only server players in server levels are handled, so client-side copies of the event do
        // nothing.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack shears = event.getItemStack();
        // The held stack must match Items.f_42574_ and the target must be an Animal; anything else
        // falls through to normal interaction.
        if (!shears.m_150930_(Items.f_42574_) || !(event.getTarget() instanceof Animal animal)) return;

        // Snipping needs both the SNIP_SNIP level and m_6047_ on the player; when either fails,
        // control moves on to the sheep enchantments, even if the stack carries SNIP_SNIP.
        int snip = shears.getEnchantmentLevel(ModEnchantments.SNIP_SNIP.get());
        if (snip > 0 && player.m_6047_()) {
            // The persistent flag makes snipping one-time: a first snip sets it and charges
            // durability, while a repeat only shows a breeding-pool retort and costs nothing.
            if (!animal.getPersistentData().m_128471_(SNIPPED)) {
                animal.getPersistentData().m_128379_(SNIPPED, true);
                animal.m_27594_();
                ItemStack meat = snipMeat(animal);
                // Only types listed in snipMeat give a drop; the others yield a stack that this
                // m_41619_ check skips.
                if (!meat.m_41619_()) animal.m_5552_(meat, 0.35F);
                level.m_8767_(ParticleTypes.f_123792_, animal.m_20185_(), animal.m_20186_() + animal.m_20206_() * 0.7, animal.m_20189_(), 7, 0.25, 0.18, 0.25, 0.02);
                level.m_5594_(null, animal.m_20183_(), SoundEvents.f_12344_, SoundSource.PLAYERS, 0.8F, 0.72F);
                showSnipRetort(level, animal, false);
                player.m_5661_(Component.m_237113_("Snip snip. Family planning complete."), true);
                damageShears(player, shears, event.getHand());
            } else {
                showSnipRetort(level, animal, true);
                player.m_5661_(Component.m_237113_("Already snip-snipped. There is nothing left to cut."), true);
            }
            // Cancelling with SUCCESS on both snip branches stops vanilla shearing or other
            // interaction from also happening on the same click.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // The sheep path requires m_6220_ to hold, and it is skipped entirely when none of the
        // four sheep enchantments is present, leaving vanilla shearing to run.
        if (!(animal instanceof Sheep sheep) || !sheep.m_6220_()) return;
        int clean = shears.getEnchantmentLevel(ModEnchantments.CLEAN_CUT.get());
        int moult = shears.getEnchantmentLevel(ModEnchantments.MOULT.get());
        int golden = shears.getEnchantmentLevel(ModEnchantments.GOLDEN_FLEECE.get());
        int panic = shears.getEnchantmentLevel(ModEnchantments.SHEAR_PANIC.get());
        if (clean <= 0 && moult <= 0 && golden <= 0 && panic <= 0) return;

        // Shearing and one point of wear happen once, whatever number of sheep enchantments is
        // present.
        sheep.m_5851_(SoundSource.PLAYERS);
        damageShears(player, shears, event.getHand());
        if (clean > 0) {
            // Extra wool is uniform in 0..clean inclusive. For example, CLEAN_CUT 3 gives 0, 1, 2
            // or 3 extra blocks of the sheep's colour, each dropped as a separate copy.
            int extra = level.f_46441_.m_188503_(clean + 1);
            ItemStack colored = new ItemStack(woolItem(sheep));
            for (int i = 0; i < extra; i++) sheep.m_5552_(colored.m_41777_(), 0.4F);
        }
        if (moult > 0) {
            // The delay is in game ticks and drops as the rank rises: rank 1 waits 900, rank 2
            // waits 600, and any higher rank waits 360.
            long delay = switch (moult) { case 1 -> 900L; case 2 -> 600L; default -> 360L; };
            // The dimension id string and the absolute game time are stored so tick can find the
            // right level later. For example, at game time 10000 with rank 2, readyAt is 10600.
            REGROW.put(sheep.m_20148_(), new Regrow(level.m_46472_().m_135782_().toString(), level.m_46467_() + delay));
        }
        if (golden > 0) rollGoldenFleece(level, sheep);
        if (panic > 0) panic(level, sheep, 7.0D);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Maps the entity type's registry path string to a meat stack; types not listed get
     * ItemStack.f_41583_.
     */
    private static ItemStack snipMeat(Animal animal) {
        return switch (EntityType.m_20613_(animal.m_6095_()).m_135815_()) {
            case "cow", "mooshroom" -> new ItemStack(Items.f_42579_);
            case "pig" -> new ItemStack(Items.f_42485_);
            case "sheep" -> new ItemStack(Items.f_42658_);
            case "chicken" -> new ItemStack(Items.f_42581_);
            case "rabbit" -> new ItemStack(Items.f_42697_);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Same priority as useOnAnimal so leaf clearing can cancel the default block interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void topiary(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack shears = event.getItemStack();
        int rank = shears.getEnchantmentLevel(ModEnchantments.TOPIARY.get());
        // Requires a TOPIARY level, a stack matching Items.f_42574_ and m_6047_ on the player.
        if (rank <= 0 || !shears.m_150930_(Items.f_42574_) || !player.m_6047_()) return;
        BlockState origin = level.m_8055_(event.getPos());
        // Only a LeavesBlock origin starts the fill, and its exact Block becomes the type the
        // whole fill must match.
        if (!(origin.m_60734_() instanceof LeavesBlock)) return;
        // Caps the number of leaf blocks removed: 8 at rank 1, 20 at rank 2, and 36 at any higher
        // rank.
        int limit = switch (rank) { case 1 -> 8; case 2 -> 20; default -> 36; };
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(event.getPos());
        Block leafType = origin.m_60734_();
        int cut = 0;
        // Breadth-first fill from the clicked block that stops on an empty queue or once the cap
        // is reached.
        while (!queue.isEmpty() && cut < limit) {
            BlockPos pos = queue.removeFirst();
            // Neighbours are queued from several cut blocks, so the seen set stops a position from
            // being processed twice.
            if (!seen.add(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // A different block ends the spread in that direction, so a fill never crosses into
            // another leaf type, air or logs.
            if (state.m_60734_() != leafType) continue;
            // LeavesBlock.m_49881_ is called while the leaf state is still in place, before the
            // block is replaced.
            LeavesBlock.m_49881_(state, level, pos, level.m_7702_(pos), player, shears);
            // Sets air with flag 3; the removed block then queues all six neighbours.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            cut++;
            for (var direction : Direction.values()) queue.add(pos.m_121945_(direction));
        }
        if (cut > 0) {
            // Wear is one point per started group of eight blocks: cutting 20 costs (20+7)/8 = 3,
            // and cutting 1 costs 1.
            int wear = Math.max(1, (cut + 7) / 8);
            // When the shears break, the m_21190_ callback is given the hand the event came from.
            shears.m_41622_(wear, player, p -> p.m_21190_(event.getHand()));
            level.m_5594_(null, event.getPos(), SoundEvents.f_12344_, SoundSource.BLOCKS, 1.0F, 1.2F);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Runs whenever the event fires and relies only on the persistent snipped flag set by
     * useOnAnimal.
     */
    @SubscribeEvent
    public static void blockBreeding(BabyEntitySpawnEvent event) {
        boolean aSnipped = event.getParentA().getPersistentData().m_128471_(SNIPPED);
        boolean bSnipped = event.getParentB().getPersistentData().m_128471_(SNIPPED);
        // Breeding between two unsnipped parents is left untouched.
        if (!aSnipped && !bSnipped) return;
        // Parents that are not Animal become null, so the speaker choice and the calls below are
        // guarded.
        Animal first = event.getParentA() instanceof Animal animalA ? animalA : null;
        Animal second = event.getParentB() instanceof Animal animalB ? animalB : null;
        // When both parents are snipped, a coin flip from parent A's random source picks who
        // speaks; otherwise the snipped parent speaks.
        Animal speaker = aSnipped && bSnipped ? (event.getParentA().m_217043_().m_188499_() ? first : second) : (aSnipped ? first : second);
        if (speaker != null && speaker.m_9236_() instanceof ServerLevel level) showSnipRetort(level, speaker, true);
        if (first != null) first.m_27594_();
        if (second != null) second.m_27594_();
        // Cancelling stops the baby from spawning; m_27594_ is still called on each Animal parent,
        // just as after a snip.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        tickRetorts();
        if (REGROW.isEmpty()) return;
        var iterator = REGROW.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Regrow state = entry.getValue();
            // Each entry scans the levels for its dimension; reaching a level that is not yet at
            // readyAt breaks out and keeps the entry for a later tick.
            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                if (!level.m_46472_().m_135782_().toString().equals(state.dimension)) continue;
                // Compared against the level's own game time, the same clock used when readyAt was
                // computed.
                if (level.m_46467_() < state.readyAt) break;
                Entity entity = level.m_8791_(entry.getKey());
                // The sheep is updated only when it is found alive and m_29875_ holds;
                // m_29878_(false) then resets it with particles.
                if (entity instanceof Sheep sheep && sheep.m_6084_() && sheep.m_29875_()) {
                    sheep.m_29878_(false);
                    level.m_8767_(ParticleTypes.f_123748_, sheep.m_20185_(), sheep.m_20186_() + 0.8, sheep.m_20189_(), 7, 0.25, 0.2, 0.25, 0.02);
                }
                // Once due, the entry is dropped even when the entity is missing or no longer
                // matches, so a regrowth is attempted once.
                iterator.remove();
                break;
            }
        }
    }

    /**
     * The breedingAttempt flag selects the line pool; the display is spawned and registered in
     * RETORTS, then a type-specific sound plays.
     */
    private static void showSnipRetort(ServerLevel level, Animal speaker, boolean breedingAttempt) {
        // Removing and discarding the old display first keeps a single bubble per animal, even if
        // spawning the new one fails below.
        RetortDisplay previous = RETORTS.remove(speaker.m_20148_());
        if (previous != null) {
            Entity oldDisplay = level.m_8791_(previous.displayId());
            if (oldDisplay != null) oldDisplay.m_146870_();
        }

        Display.TextDisplay display = EntityType.f_268607_.m_20615_(level);
        if (display == null) return;

        String[] pool = breedingAttempt ? BREEDING_RETORTS : SNIP_RETORTS;
        // Uniform pick over the chosen pool, with an index from 0 to length-1.
        String line = pool[level.f_46441_.m_188503_(pool.length)];
        display.m_20242_(true);
        display.m_20331_(true);
        // Placed 0.55 blocks above the animal's height; tickRetorts keeps that same offset as the
        // animal moves.
        display.m_6034_(speaker.m_20185_(), speaker.m_20186_() + speaker.m_20206_() + 0.55, speaker.m_20189_());

        // The entity's tag is written out, the named keys overwritten, then read back by m_20258_,
        // so every display property is set by tag key.
        CompoundTag data = display.m_20240_(new CompoundTag());
        data.m_128359_("billboard", "center");
        // Backslashes are escaped before quotes; reversing the order would double the backslash
        // added for each quote. For example, a"b becomes a\"b inside the JSON text component.
        String escaped = line.replace("\\", "\\\\").replace("\"", "\\\"");
        data.m_128359_("text", "{\"text\":\"" + escaped + "\",\"color\":\"red\"}");
        data.m_128405_("line_width", 240);
        data.m_128405_("background", 0x50000000);
        data.m_128379_("shadow", true);
        data.m_128379_("see_through", false);
        data.m_128350_("width", 3.4F);
        data.m_128350_("height", 1.0F);
        data.m_128350_("view_range", 1.5F);
        data.m_128405_("interpolation_duration", 0);
        display.m_20258_(data);
        level.m_7967_(display);
        // The display expires 70 ticks after creation, keyed by the speaker's UUID.
        RETORTS.put(speaker.m_20148_(), new RetortDisplay(level.m_46472_().m_135782_().toString(), display.m_20148_(), level.m_46467_() + 70L));
        playDistressedAnimalSound(level, speaker);
    }

    /**
     * Picks a sound by the speaker's registry path string; unlisted types stay silent.
     */
    private static void playDistressedAnimalSound(ServerLevel level, Animal speaker) {
        SoundEvent sound = switch (EntityType.m_20613_(speaker.m_6095_()).m_135815_()) {
            case "axolotl" -> SoundEvents.f_144063_;
            case "bee" -> SoundEvents.f_11741_;
            case "camel" -> SoundEvents.f_243775_;
            case "cat" -> SoundEvents.f_11791_;
            case "chicken" -> SoundEvents.f_11753_;
            case "cow", "mooshroom" -> SoundEvents.f_11832_;
            case "donkey" -> SoundEvents.f_11814_;
            case "fox" -> SoundEvents.f_11948_;
            case "frog" -> SoundEvents.f_215693_;
            // Goats choose between two sounds depending on an IsScreamingGoat boolean in their
            // persistent data.
            case "goat" -> speaker.getPersistentData().m_128471_("IsScreamingGoat") ? SoundEvents.f_144146_ : SoundEvents.f_144166_;
            case "hoglin" -> SoundEvents.f_11961_;
            case "horse" -> SoundEvents.f_11978_;
            case "llama", "trader_llama" -> SoundEvents.f_12097_;
            case "mule" -> SoundEvents.f_12081_;
            case "ocelot" -> SoundEvents.f_12172_;
            case "panda" -> SoundEvents.f_12186_;
            case "pig" -> SoundEvents.f_12235_;
            case "polar_bear" -> SoundEvents.f_12283_;
            case "rabbit" -> SoundEvents.f_12353_;
            case "sheep" -> SoundEvents.f_12343_;
            case "sniffer" -> SoundEvents.f_271520_;
            case "strider" -> SoundEvents.f_12462_;
            case "turtle" -> SoundEvents.f_12536_;
            case "wolf" -> SoundEvents.f_12621_;
            default -> null;
        };
        if (sound == null) return;
        // The pitch is low and varied: 0.48 plus up to 0.14, giving values from 0.48 up to, but
        // not including, 0.62.
        float pitch = 0.48F + level.f_46441_.m_188501_() * 0.14F;
        level.m_5594_(null, speaker.m_20183_(), sound, SoundSource.NEUTRAL, 0.85F, pitch);
    }

    /**
     * Called on each END server tick before the regrowth work; it moves live displays and removes
     * finished ones.
     */
    private static void tickRetorts() {
        if (RETORTS.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        var iterator = RETORTS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            RetortDisplay state = entry.getValue();
            ServerLevel foundLevel = null;
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_46472_().m_135782_().toString().equals(state.dimension())) {
                    foundLevel = level;
                    break;
                }
            }
            // An entry whose dimension string matches no loaded level is dropped without touching
            // its display.
            if (foundLevel == null) {
                iterator.remove();
                continue;
            }

            Entity display = foundLevel.m_8791_(state.displayId());
            // The speaker is looked up in the display's level, so an animal that has left that
            // level counts as gone.
            Entity speaker = foundLevel.m_8791_(entry.getKey());
            // An entry ends when it expires, when the speaker is gone or dead, or when the display
            // is missing or not a text display; any display still found is discarded.
            if (foundLevel.m_46467_() >= state.expiresAt() || !(speaker instanceof Animal animal) || !animal.m_6084_() || !(display instanceof Display.TextDisplay)) {
                if (display != null) display.m_146870_();
                iterator.remove();
                continue;
            }

            // The display follows the speaker each tick with the same 0.55 offset above its
            // height.
            display.m_6034_(animal.m_20185_(), animal.m_20186_() + animal.m_20206_() + 0.55, animal.m_20189_());
        }
    }

    private static void rollGoldenFleece(ServerLevel level, Sheep sheep) {
        // Yellow sheep halve the roll, which doubles every chance.
        float multiplier = sheep.m_29874_() == DyeColor.YELLOW ? 2.0F : 1.0F;
        // For a non-yellow sheep, the rolls below give 0.5%, 3%, 12% and 35% for the four rewards,
        // leaving 49.5% for nothing. A yellow roll is always below 0.5, so a yellow sheep always
        // gets one of the four rewards.
        float roll = level.f_46441_.m_188501_() / multiplier;
        boolean appleTier = false;
        ItemStack reward;
        // The first two bands set appleTier, which switches to the larger particle bursts and the
        // other sound.
        if (roll < 0.005F) {
            reward = new ItemStack(Items.f_42437_);
            appleTier = true;
        } else if (roll < 0.035F) {
            reward = new ItemStack(Items.f_42436_);
            appleTier = true;
        } else if (roll < 0.155F) {
            // A count of 1 or 2.
            reward = new ItemStack(Items.f_42417_, 1 + level.f_46441_.m_188503_(2));
        } else if (roll < 0.505F) {
            // A count of 2 to 6.
            reward = new ItemStack(Items.f_42587_, 2 + level.f_46441_.m_188503_(5));
        } else {
            // A roll of 0.505 or more gives no reward, no particles and no sound.
            return;
        }

        sheep.m_5552_(reward, 0.45F);

        int particles = appleTier ? 32 : 14;
        level.m_8767_(
                net.minecraft.core.particles.ParticleTypes.f_175828_,
                sheep.m_20185_(),
                sheep.m_20186_() + 0.85,
                sheep.m_20189_(),
                particles,
                appleTier ? 0.45 : 0.25,
                appleTier ? 0.45 : 0.25,
                appleTier ? 0.45 : 0.25,
                0.04
        );

        if (appleTier) {
            level.m_8767_(
                    net.minecraft.core.particles.ParticleTypes.f_123767_,
                    sheep.m_20185_(),
                    sheep.m_20186_() + 0.95,
                    sheep.m_20189_(),
                    20,
                    0.4,
                    0.4,
                    0.4,
                    0.08
            );
            level.m_8767_(
                    net.minecraft.core.particles.ParticleTypes.f_123810_,
                    sheep.m_20185_(),
                    sheep.m_20186_() + 0.95,
                    sheep.m_20189_(),
                    10,
                    0.3,
                    0.3,
                    0.3,
                    0.035
            );
            level.m_5594_(null, sheep.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 0.9F, 1.15F);
        } else {
            level.m_5594_(null, sheep.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.45F, 1.45F);
        }
    }

    /**
     * Scatters the other sheep near the source: each gets a path away and a small knockback, then
     * particles burst at the source.
     */
    private static void panic(ServerLevel level, Sheep source, double radius) {
        AABB area = source.m_20191_().m_82400_(radius);
        // The search box is the source's bounding box grown by radius, excluding the source itself
        // and any dead sheep.
        for (Sheep sheep : level.m_6443_(Sheep.class, area, s -> s != source && s.m_6084_())) {
            // When m_148407_ finds no position it returns null, and that sheep gets only the push
            // below.
            Vec3 away = DefaultRandomPos.m_148407_(sheep, 10, 5, source.m_20182_());
            if (away != null) sheep.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.45D);
            Vec3 push = sheep.m_20182_().m_82546_(source.m_20182_());
            // The push is skipped for a sheep standing almost on the source, where the offset is
            // too small to normalise; otherwise it adds 0.2 horizontally away plus 0.08 upward.
            if (push.m_82556_() > 0.01D) sheep.m_5997_(push.m_82541_().f_82479_ * 0.2D, 0.08D, push.m_82541_().f_82481_ * 0.2D);
        }
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_, source.m_20185_(), source.m_20186_() + 0.7, source.m_20189_(), 14, 0.7, 0.25, 0.7, 0.04);
    }

    /**
     * The switch covers all sixteen DyeColor cases, so it needs no default branch.
     */
    private static Item woolItem(Sheep sheep) {
        return switch (sheep.m_29874_()) {
            case WHITE -> Items.f_41870_;
            case ORANGE -> Items.f_41871_;
            case MAGENTA -> Items.f_41872_;
            case LIGHT_BLUE -> Items.f_41873_;
            case YELLOW -> Items.f_41874_;
            case LIME -> Items.f_41875_;
            case PINK -> Items.f_41876_;
            case GRAY -> Items.f_41877_;
            case LIGHT_GRAY -> Items.f_41878_;
            case CYAN -> Items.f_41932_;
            case PURPLE -> Items.f_41933_;
            case BLUE -> Items.f_41934_;
            case BROWN -> Items.f_41935_;
            case GREEN -> Items.f_41936_;
            case RED -> Items.f_41937_;
            case BLACK -> Items.f_41938_;
        };
    }

    /**
     * Uses one point of wear, with breakage reported to the given hand through m_21190_.
     */
    private static void damageShears(ServerPlayer player, ItemStack shears, InteractionHand hand) {
        shears.m_41622_(1, player, p -> p.m_21190_(hand));
    }

    /**
     * dimension is the level id as a string and readyAt an absolute level game time.
     */
    private record Regrow(String dimension, long readyAt) { }
    /**
     * Links a speaker to its display entity in one dimension until the game time expiresAt.
     */
    private record RetortDisplay(String dimension, UUID displayId, long expiresAt) { }
}
