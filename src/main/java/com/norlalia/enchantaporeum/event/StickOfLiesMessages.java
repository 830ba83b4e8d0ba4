/*
 * Replaces a death message with a random false one when the killer used a stack carrying the
 * STICK_OF_LIES enchantment. There are two ways to find such a killer. The first is a damage
 * source or credited entity that is a player still holding such a stack. The second is a
 * short-lived mark that markProjectileVictim writes into the victim's persistent data and
 * markedKiller reads back. fakeDeathMessage then rolls on the level's random source to choose one
 * of three generators: keyed vanilla-style lines, role swaps among real and fake names, or fixed
 * joke lines. Each generator fills its names through the randomVictim, randomKiller, thirdPlayer
 * and randomFakeName helpers, and the only state shared between calls is the two persistent-data
 * keys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class StickOfLiesMessages {
    /**
     * Persistent-data key under which markProjectileVictim stores the shooter's UUID; markedKiller
     * reads the same key, so the writer and the reader must keep using one name.
     */
    private static final String LIAR = "EnchantaporeumStickOfLiesKiller";
    /**
     * Key for the last tick at which the LIAR mark still counts; it is written as the hit tick
     * plus 20 and compared with the current tick in markedKiller.
     */
    private static final String LIAR_UNTIL = "EnchantaporeumStickOfLiesUntil";

    /**
     * Keys used by vanillaLie when the random damage type is a fall variant or when the
     * one-in-seven diversion fires; each key gets the fake victim, the fake killer and the literal
     * [Definitely Not A Stick] as its arguments.
     */
    private static final List<String> VANILLA_FALL_KEYS = List.of(
            "death.fell.accident.generic",
            "death.fell.accident.ladder",
            "death.fell.accident.vines",
            "death.fell.accident.weeping_vines",
            "death.fell.accident.twisting_vines",
            "death.fell.accident.scaffolding",
            "death.fell.accident.other_climbable",
            "death.fell.accident.water",
            "death.fell.killer",
            "death.fell.assist",
            "death.fell.assist.item",
            "death.fell.finish",
            "death.fell.finish.item"
    );

    /**
     * Pool drawn by randomFakeName for fake victims, killers, third parties and the fakeMob slot.
     * Each entry carries its own article, so callers can drop it straight into a sentence such as
     * "X killed a Cow". Entries can be added or removed freely because every draw is bounded by
     * the list size.
     */
    private static final List<String> FAKE_NAMES = List.of(
            "a Cow",
            "a Sheep",
            "a Pig",
            "a Chicken",
            "a Rabbit",
            "a Fox",
            "a Goat",
            "a Panda",
            "a Polar Bear",
            "a Wolf",
            "a Cat",
            "an Ocelot",
            "a Horse",
            "a Donkey",
            "a Mule",
            "a Llama",
            "a Trader Llama",
            "a Camel",
            "a Mooshroom",
            "a Turtle",
            "a Dolphin",
            "an Axolotl",
            "a Frog",
            "a Tadpole",
            "a Bat",
            "a Squid",
            "a Glow Squid",
            "a Cod",
            "a Salmon",
            "a Tropical Fish",
            "a Pufferfish",
            "a Bee",
            "a Villager",
            "a Wandering Trader",
            "an Iron Golem",
            "a Snow Golem",
            "a Zombie",
            "a Drowned",
            "a Husk",
            "a Skeleton",
            "a Stray",
            "a Creeper",
            "a Spider",
            "a Cave Spider",
            "an Enderman",
            "an Endermite",
            "a Silverfish",
            "a Slime",
            "a Magma Cube",
            "a Witch",
            "a Pillager",
            "a Vindicator",
            "an Evoker",
            "a Vex",
            "a Ravager",
            "a Guardian",
            "an Elder Guardian",
            "a Blaze",
            "a Ghast",
            "a Piglin",
            "a Piglin Brute",
            "a Hoglin",
            "a Zoglin",
            "a Wither Skeleton",
            "a Shulker",
            "a Phantom",
            "the Warden",
            "a sonically charged shriek",
            "the Wither",
            "the Ender Dragon",
            "Herobrine",
            "Verity",
            "a passive-aggressive Allay",
            "a suspiciously armed Villager",
            "the Moon",
            "a Crafting Table with tenure",
            "a Torch with a body count",
            "a Furnace running overtime",
            "a Bed with unresolved anger",
            "a Chest Minecart with no brakes",
            "a cactus with intent",
            "a strongly worded sign",
            "a stationary minecart",
            "an unemployed Phantom",
            "a deeply offended Bee",
            "a fish with a grudge",
            "a very convincing painting",
            "a pressure plate",
            "the concept of gravity",
            "a suspicious torch",
            "an overworked furnace",
            "the crafting table",
            "the recipe book",
            "a disgruntled chest",
            "a wet sponge",
            "an unpaid armor stand"
    );

    /**
     * All methods are static, and the private constructor keeps the class from being instantiated.
     */
    private StickOfLiesMessages() {
    }

    /**
     * True when either of the two stacks read here, from m_21205_ and m_21206_, carries the
     * enchantment, so the stick counts in either of those places.
     */
    public static boolean hasLiarStick(Player player) {
        return liar(player.m_21205_()) || liar(player.m_21206_());
    }

    /**
     * Any level above zero counts; the level is read through the EnchantmentLevels helper, not
     * from the stack directly.
     */
    private static boolean liar(ItemStack stack) {
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.STICK_OF_LIES.get(), stack) > 0;
    }

    /**
     * The caller decides whether the projectile came from a liar. When liar is false the method
     * returns without touching any earlier mark. When it is true, both keys are overwritten, so
     * the most recent liar hit replaces any older owner.
     */
    public static void markProjectileVictim(LivingEntity victim, Player owner, boolean liar) {
        if (!liar) {
            return;
        }
        // The mark stays valid for 20 ticks after the hit
        victim.getPersistentData().m_128362_(LIAR, owner.m_20148_());
        // Example: a hit at tick 1000 stores 1020. markedKiller accepts the mark while the stored
        // value is at or above the current tick, so a death at tick 1020 is still credited and a
        // death at 1021 is not.
        victim.getPersistentData().m_128356_(LIAR_UNTIL, victim.m_9236_().m_46467_() + 20L);
    }

    /**
     * The damage source is checked first: the entity from m_7639_ must be a Player who holds the
     * enchanted stack at the moment of death. A null source, a non-player entity or a player
     * without the stick falls through to the projectile mark, so a mark left by a different player
     * can still supply the liar.
     */
    public static Player liarKiller(LivingEntity victim, DamageSource source) {
        if (source != null && source.m_7639_() instanceof Player player && hasLiarStick(player)) {
            return player;
        }

        return markedKiller(victim);
    }

    /**
     * Makes the same decision as the source-based overload, but the first candidate is the entity
     * that m_21232_ returns for the victim rather than the entity from a damage source.
     */
    public static Player liarKiller(LivingEntity victim) {
        LivingEntity credit = victim.m_21232_();
        if (credit instanceof Player player && hasLiarStick(player)) {
            return player;
        }

        return markedKiller(victim);
    }

    /**
     * A player is looked up only when the victim is on a ServerLevel, carries a LIAR entry and its
     * LIAR_UNTIL tick has not passed; the stored UUID is then resolved through the server's player
     * lookup. Any other case returns null. Nothing here removes the mark, so it stops matching
     * only when it expires.
     */
    private static Player markedKiller(LivingEntity victim) {
        if (victim.m_9236_() instanceof ServerLevel level
                && victim.getPersistentData().m_128403_(LIAR)
                && victim.getPersistentData().m_128454_(LIAR_UNTIL) >= level.m_46467_()) {
            UUID id = victim.getPersistentData().m_128342_(LIAR);
            return level.m_7654_().m_6846_().m_11259_(id);
        }

        return null;
    }

    /**
     * Off a ServerLevel the method returns a fixed literal line and makes no random draw. On a
     * server, a roll from m_188503_(100) splits the cases: 0 to 49 (50 in 100) go to vanillaLie,
     * 50 to 71 (22 in 100) to identityLie and 72 to 99 (28 in 100) to absurdLie. killer may be
     * null, and the generators then print Someone in its place or leave it out.
     */
    public static Component fakeDeathMessage(LivingEntity victim, Player killer) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return Component.m_237113_(victim.m_5446_().getString() + " died suspiciously");
        }

        // The player list is fetched once and passed to every helper, so all name choices in one
        // message draw from the same list object.
        List<ServerPlayer> players = level.m_7654_().m_6846_().m_11314_();
        int roll = level.f_46441_.m_188503_(100);

        if (roll < 50) {
            return vanillaLie(level, victim, killer, players);
        }

        if (roll < 72) {
            return identityLie(level, victim, killer, players);
        }

        return absurdLie(level, victim, killer, players);
    }

    /**
     * Builds a keyed message that reads like a real death line: a random damage type from the
     * level's registry picks the key, and the fake victim and fake killer fill it. Both names are
     * drawn before the type, so randomKiller runs and consumes random draws even when the chosen
     * key takes no killer.
     */
    private static Component vanillaLie(ServerLevel level, LivingEntity realVictim, Player realKiller, List<ServerPlayer> players) {
        Component fakeVictim = randomVictim(level, realVictim, realKiller, players);
        Component fakeKiller = randomKiller(level, realVictim, realKiller, players);
        Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
        // m_213642_ returns an Optional. An empty registry leaves holder null, and the generic
        // attack key is then used with only the fake victim as its argument.
        Holder.Reference<DamageType> holder = registry.m_213642_(level.f_46441_).orElse(null);

        if (holder == null) {
            return Component.m_237110_("death.attack.generic", fakeVictim);
        }

        DamageType type = holder.m_203334_();
        // A fall-variant type never uses its own key. Any other type uses its own key unless the
        // seven-way draw lands on 0, so roughly one in seven non-fall picks is also sent to a fall
        // key below.
        if (type.f_268472_() != DeathMessageType.FALL_VARIANTS && level.f_46441_.m_188503_(7) != 0) {
            // The key is death.attack. followed by the type's f_268677_ string; for example, a
            // value of lava would give death.attack.lava.
            String key = "death.attack." + type.f_268677_();
            // INTENTIONAL_GAME_DESIGN types are built from key.message, with a second component
            // made from key.link, instead of the killer and item arguments.
            if (type.f_268472_() == DeathMessageType.INTENTIONAL_GAME_DESIGN) {
                Component fakeLink = Component.m_237115_(key + ".link");
                return Component.m_237110_(key + ".message", fakeVictim, fakeLink);
            }

            // Every other non-fall type gets the fake victim, the fake killer and the literal
            // [Definitely Not A Stick] as its arguments, in that order.
            return Component.m_237110_(key, fakeVictim, fakeKiller, Component.m_237113_("[Definitely Not A Stick]"));
        }

        // Fallback branch: picks one of VANILLA_FALL_KEYS uniformly and fills it with the same
        // three arguments in the same order.
        String key = VANILLA_FALL_KEYS.get(level.f_46441_.m_188503_(VANILLA_FALL_KEYS.size()));
        return Component.m_237110_(key, fakeVictim, fakeKiller, Component.m_237113_("[Definitely Not A Stick]"));
    }

    /**
     * Swaps roles among the real victim, the real killer and a third name. Names are flattened
     * with getString, and every result is a literal component built by string concatenation.
     */
    private static Component identityLie(
            ServerLevel level,
            LivingEntity victim,
            Player killer,
            List<ServerPlayer> players
    ) {
        String victimName = victim.m_5446_().getString();
        String killerName = killer == null ? "Someone" : killer.m_5446_().getString();
        ServerPlayer third = thirdPlayer(level, victim, killer, players);
        // When no other player is online, the third role gets a fake name, so every case still has
        // three distinct slots to fill.
        String thirdName = third == null ? randomFakeName(level) : third.m_5446_().getString();

        // Ten outcomes: cases 0 to 8 are explicit and 9 falls to the default. When killer is null,
        // every case that uses killerName prints Someone.
        return switch (level.f_46441_.m_188503_(10)) {
            case 0 -> Component.m_237113_(thirdName + " killed " + victimName);
            case 1 -> Component.m_237113_(victimName + " killed " + killerName);
            case 2 -> Component.m_237113_(killerName + " killed " + thirdName);
            case 3 -> Component.m_237113_(thirdName + " was slain by " + victimName);
            case 4 -> Component.m_237113_(killerName + " was slain by " + thirdName);
            case 5 -> Component.m_237113_(victimName + " was slain by " + thirdName + " using [Stick of Truth]");
            case 6 -> Component.m_237113_(thirdName + " was shot by " + killerName);
            case 7 -> Component.m_237113_(killerName + " was blown up by " + victimName);
            case 8 -> Component.m_237113_(victimName + " was doomed to fall by " + thirdName);
            default -> Component.m_237113_(thirdName + " discovered the floor was lava while escaping " + killerName);
        };
    }

    /**
     * Mostly fixed joke lines built around victimName, with some that also use killerName, a
     * random online player or a fake mob name. randomName is drawn from every online player,
     * including the victim and the killer, so a line such as case 2 can name the victim as their
     * own killer.
     */
    private static Component absurdLie(
            ServerLevel level,
            LivingEntity victim,
            Player killer,
            List<ServerPlayer> players
    ) {
        String victimName = victim.m_5446_().getString();
        String killerName = killer == null ? "Someone" : killer.m_5446_().getString();
        // An empty player list skips the index draw, which would otherwise have a bound of zero,
        // and uses a fake name instead.
        ServerPlayer randomPlayer = players.isEmpty() ? null : players.get(level.f_46441_.m_188503_(players.size()));
        String randomName = randomPlayer == null ? randomFakeName(level) : randomPlayer.m_5446_().getString();
        // Drawn on every call, but only cases 34, 35, 72 to 76 and 155 read it.
        String fakeMob = randomFakeName(level);

        // Cases 0 to 158 are listed, so the default line appears only when the draw is 159, a
        // chance of one in 160. Adding a case 159 without raising the bound would leave the
        // default unreachable.
        return switch (level.f_46441_.m_188503_(160)) {
            case 0 -> Component.m_237113_(victimName + " was pricked to death by a cactus");
            case 1 -> Component.m_237113_(victimName + " was scorched to death by the Ender Dragon");
            case 2 -> Component.m_237113_(randomName + " killed " + victimName);
            case 3 -> Component.m_237113_(victimName + " tried to swim in lava while escaping a Chicken");
            case 4 -> Component.m_237113_(victimName + " was blown up by a suspicious Sheep");
            case 5 -> Component.m_237113_(victimName + " hit the ground too hard while standing perfectly still");
            case 6 -> Component.m_237113_(victimName + " was slain by a very convincing painting");
            case 7 -> Component.m_237113_(killerName + " was killed by " + victimName);
            case 8 -> Component.m_237113_(victimName + " drowned in approximately no water");
            case 9 -> Component.m_237113_(victimName + " was squashed by a falling feather");
            case 10 -> Component.m_237113_(victimName + " experienced kinetic disagreement with a wall");
            case 11 -> Component.m_237113_(victimName + " was doomed to fall by an unemployed Phantom");
            case 12 -> Component.m_237113_(victimName + " discovered that berries have hands");
            case 13 -> Component.m_237113_(victimName + " was fireballed by an extremely lost Snow Golem");
            case 14 -> Component.m_237113_(randomName + " was slain by " + killerName + " using [Definitely Not A Stick]");
            case 15 -> Component.m_237113_(victimName + " was struck by lightning indoors");
            case 16 -> Component.m_237113_("The Ender Dragon was slain by " + victimName);
            case 17 -> Component.m_237113_(victimName + " died from reasons that are legally none of your business");
            case 18 -> Component.m_237113_(victimName + " was bonked into a different save file by " + killerName);
            case 19 -> Component.m_237113_(victimName + " was slain by [Air]");
            case 20 -> Component.m_237113_(victimName + " forgot to install gravity");
            case 21 -> Component.m_237113_(victimName + " challenged a torch to single combat");
            case 22 -> Component.m_237113_(victimName + " was run over by a stationary minecart");
            case 23 -> Component.m_237113_(victimName + " was vaporized by a strongly worded sign");
            case 24 -> Component.m_237113_(victimName + " was outsmarted by a pressure plate");
            case 25 -> Component.m_237113_(victimName + " was eaten by a chest that was not a mimic");
            case 26 -> Component.m_237113_(victimName + " was slapped by the moon");
            case 27 -> Component.m_237113_(victimName + " was reported missing by their own respawn point");
            case 28 -> Component.m_237113_(victimName + " was slain by " + killerName + "'s tax return");
            case 29 -> Component.m_237113_(victimName + " became a feature instead of a bug");
            case 30 -> Component.m_237113_(victimName + " was defeated by the pause menu");
            case 31 -> Component.m_237113_(victimName + " was bitten by suspicious gravel");
            case 32 -> Component.m_237113_(victimName + " tried to parry a Creeper");
            case 33 -> Component.m_237113_(victimName + " was sent to the title screen by a stick");
            case 34 -> Component.m_237113_(victimName + " lost an argument with " + fakeMob);
            case 35 -> Component.m_237113_(fakeMob + " has been promoted to " + victimName + "'s cause of death");

            // Cases 36 to 71 are item, block and mob jokes that use only victimName.
            case 36 -> Component.m_237113_(victimName + " was burned to death by a torch");
            case 37 -> Component.m_237113_(victimName + " was cooked by a furnace");
            case 38 -> Component.m_237113_(victimName + " was uncrafted in the crafting table");
            case 39 -> Component.m_237113_(victimName + " was smelted into one iron nugget");
            case 40 -> Component.m_237113_(victimName + " was stonecut into a more convenient shape");
            case 41 -> Component.m_237113_(victimName + " was disenchanted by a Grindstone");
            case 42 -> Component.m_237113_(victimName + " was renamed too aggressively by an Anvil");
            case 43 -> Component.m_237113_(victimName + " was upgraded incorrectly at a Smithing Table");
            case 44 -> Component.m_237113_(victimName + " was composted successfully");
            case 45 -> Component.m_237113_(victimName + " was woven into a banner by a Loom");
            case 46 -> Component.m_237113_(victimName + " was sorted into the wrong Hopper");
            case 47 -> Component.m_237113_(victimName + " was dispensed at unsafe velocity");
            case 48 -> Component.m_237113_(victimName + " was observed to death by an Observer");
            case 49 -> Component.m_237113_(victimName + " was redstoned beyond the recommended voltage");
            case 50 -> Component.m_237113_(victimName + " was rung to death by a Bell");
            case 51 -> Component.m_237113_(victimName + " was crafted without a recipe");
            case 52 -> Component.m_237113_(victimName + " was deleted from the recipe book");
            case 53 -> Component.m_237113_(victimName + " was double-chested");
            case 54 -> Component.m_237113_(victimName + " was waterlogged internally");
            case 55 -> Component.m_237113_(victimName + " was waxed and can no longer oxidize");
            case 56 -> Component.m_237113_(victimName + " was sonically charged to death by the Warden's shriek");
            case 57 -> Component.m_237113_(victimName + " was screamed out of existence by the Warden");
            case 58 -> Component.m_237113_(victimName + " was carried away by a Phantom that forgot to carry them");
            case 59 -> Component.m_237113_(victimName + " was pecked to death by a Chicken");
            case 60 -> Component.m_237113_(victimName + " was trampled by an Axolotl");
            case 61 -> Component.m_237113_(victimName + " was mauled by a suspiciously athletic Cow");
            case 62 -> Component.m_237113_(victimName + " was hunted for sport by a Rabbit");
            case 63 -> Component.m_237113_(victimName + " was obliterated by a Bat");
            case 64 -> Component.m_237113_(victimName + " was judged unworthy by a Villager");
            case 65 -> Component.m_237113_(victimName + " was audited by an Iron Golem");
            case 66 -> Component.m_237113_(victimName + " was aggressively moisturized by a Squid");
            case 67 -> Component.m_237113_(victimName + " was headbutted into next week by a Goat");
            case 68 -> Component.m_237113_(victimName + " was emotionally damaged by a Panda");
            case 69 -> Component.m_237113_(victimName + " was slain by a Pufferfish from sixteen blocks away");
            case 70 -> Component.m_237113_(victimName + " was crushed beneath the immense weight of a Silverfish");
            case 71 -> Component.m_237113_(victimName + " was evaporated by a Snow Golem");

// === CONVINCING CONFUSION ===
            case 72 -> Component.m_237113_(randomName + " was slain by " + fakeMob);
            case 73 -> Component.m_237113_(fakeMob + " killed " + victimName + " using [" + killerName + "]");
            case 74 -> Component.m_237113_(victimName + " was slain by " + randomName + " while escaping " + fakeMob);
            case 75 -> Component.m_237113_(killerName + " was doomed to fall by " + fakeMob);
            case 76 -> Component.m_237113_(fakeMob + " was slain by " + victimName + " somehow");

// === NETHER / END SUPREMACY ===
            case 77 -> Component.m_237113_(victimName + " was cut in half when a Nether Portal closed");
            case 78 -> Component.m_237113_(victimName + " left half of themselves in the Overworld");
            case 79 -> Component.m_237113_(victimName + " entered a Nether Portal sideways");
            case 80 -> Component.m_237113_(victimName + " was dimensionally compressed into Obsidian");
            case 81 -> Component.m_237113_(victimName + " was rejected by the End Portal");
            case 82 -> Component.m_237113_(victimName + " slept in the Nether and found out");
            case 83 -> Component.m_237113_(victimName + " mistook an exploding bed for a comfort feature");
            case 84 -> Component.m_237113_(victimName + " was overcharged by a Respawn Anchor");
            case 85 -> Component.m_237113_(victimName + " threw an Ender Pearl that arrived without them");

// === VILLAGER BUSINESS ===
            case 86 -> Component.m_237113_(victimName + " died during a Villager mugging gone wrong");
            case 87 -> Component.m_237113_(victimName + " traded their life for a pair of Leather Boots");
            case 88 -> Component.m_237113_(victimName + " was sold to a Wandering Trader for three Emeralds");
            case 89 -> Component.m_237113_(victimName + " paid 64 Emeralds for a fatal financial decision");
            case 90 -> Component.m_237113_(victimName + " was price-gouged into an early grave");
            case 91 -> Component.m_237113_(victimName + " heard one Hrrm too many");
            case 92 -> Component.m_237113_(victimName + " accepted financial advice from a Nitwit");
            case 93 -> Component.m_237113_(victimName + " attempted to return an Emerald without a receipt");
            case 94 -> Component.m_237113_(victimName + " discovered the Iron Golem was loss prevention");
            case 95 -> Component.m_237113_(victimName + " was permanently trade-locked");

// === EXISTENTIAL ===
            case 96 -> Component.m_237113_(victimName + " shift-clicked their soul into the wrong slot");
            case 97 -> Component.m_237113_(victimName + " had an inventory full of consequences");
            case 98 -> Component.m_237113_(victimName + " dropped themselves and despawned five minutes later");
            case 99 -> Component.m_237113_(victimName + " was enchanted with Unbreaking -3");
            case 100 -> Component.m_237113_(victimName + " was Mended beyond recognition");
            case 101 -> Component.m_237113_(victimName + " put Curse of Binding on something medically important");
            case 102 -> Component.m_237113_(victimName + " lost a hardcore staring contest with an Item Frame");
            case 103 -> Component.m_237113_(victimName + " was stacked past 64 and overflowed");

// === FISHING / BOATING ===
            case 104 -> Component.m_237113_(victimName + " fished up their own obituary");
            case 105 -> Component.m_237113_(victimName + " was reeled in by a Cod");
            case 106 -> Component.m_237113_(victimName + " drove a Boat until it ran out of water");
            case 107 -> Component.m_237113_(victimName + " failed an Elytra pre-flight inspection");
            case 108 -> Component.m_237113_(victimName + " threw a Trident that returned with somebody else");
            case 109 -> Component.m_237113_(victimName + " was accidentally collected in a Bucket");
            case 110 -> Component.m_237113_(victimName + " was sheared despite repeated claims of not being a Sheep");

// === BASIC SKILL FAILURE ===
            case 111 -> Component.m_237113_(victimName + " was declared an intended feature");
            case 112 -> Component.m_237113_(victimName + " died of a severe skill issue");
            case 113 -> Component.m_237113_(victimName + " was advised to consider Peaceful difficulty");
            case 114 -> Component.m_237113_(victimName + " discovered that armor is not merely decorative");
            case 115 -> Component.m_237113_(victimName + " lost to a mob with approximately four thoughts");
            case 116 -> Component.m_237113_(victimName + " was killed by the consequences of their own actions");
            case 117 -> Component.m_237113_(victimName + " blamed lag. There was no lag");
            case 118 -> Component.m_237113_(victimName + " forgot that hearts are a finite resource");
            case 119 -> Component.m_237113_(victimName + " failed the tutorial several years late");
            case 120 -> Component.m_237113_(victimName + " was outplayed by a door");
            case 121 -> Component.m_237113_(victimName + " should probably have looked up");
            case 122 -> Component.m_237113_(victimName + " should definitely have looked down");
            case 123 -> Component.m_237113_(victimName + " mined the block beneath them. Again");
            case 124 -> Component.m_237113_(victimName + " attempted advanced breathing underwater");
            case 125 -> Component.m_237113_(victimName + " took fall damage personally");
            case 126 -> Component.m_237113_(victimName + " discovered that 'one more block' was one block too many");
            case 127 -> Component.m_237113_(victimName + " was defeated by basic pathfinding");
            case 128 -> Component.m_237113_(victimName + " was removed for excessive confidence");
            case 129 -> Component.m_237113_(victimName + " tried turning themselves off and on again");
            case 130 -> Component.m_237113_(victimName + " was slain while checking whether Keep Inventory was on");
            case 131 -> Component.m_237113_(victimName + " learned that sprint-jumping is not a defensive strategy");
            case 132 -> Component.m_237113_(victimName + " was punished for saying 'what could go wrong?'");
            case 133 -> Component.m_237113_(victimName + " was killed moments after saying 'watch this'");
            case 134 -> Component.m_237113_(victimName + " was eliminated by a one-block hole");
            case 135 -> Component.m_237113_(victimName + " was unable to locate the W key in time");
            case 136 -> Component.m_237113_(victimName + " selected the wrong dialogue option with a Creeper");
            case 137 -> Component.m_237113_(victimName + " was slain by common sense arriving too late");
            case 138 -> Component.m_237113_(victimName + " was informed that shields have a right-click function");
            case 139 -> Component.m_237113_(victimName + " was killed by a problem that had been visible for several seconds");

            // Cases 140 to 149 also use only victimName; case 144 prints it twice.
            case 140 -> Component.m_237113_(victimName + " was burned alive by a Torch set to decorative mode");
            case 141 -> Component.m_237113_(victimName + " was baked at 350 degrees by a Furnace");
            case 142 -> Component.m_237113_(victimName + " was uncrafted into their base ingredients");
            case 143 -> Component.m_237113_(victimName + " was compressed into a Block of Player");
            case 144 -> Component.m_237113_(victimName + " was crafted into nine smaller " + victimName + "s");
            case 145 -> Component.m_237113_(victimName + " was put in the output slot and never collected");
            case 146 -> Component.m_237113_(victimName + " was deleted by a Lever that was absolutely not connected to anything");
            case 147 -> Component.m_237113_(victimName + " was crushed by a Button after pressing it too confidently");
            case 148 -> Component.m_237113_(victimName + " was lectured to death by a Lectern");
            case 149 -> Component.m_237113_(victimName + " was jukeboxed beyond medical recovery");

            // Cases 150 to 158 mix in killerName, randomName and fakeMob; case 154 puts the
            // victim's name in the weapon slot.
            case 150 -> Component.m_237113_(victimName + " was removed by Herobrine for administrative reasons");
            case 151 -> Component.m_237113_(victimName + " looked behind them and found Verity");
            case 152 -> Component.m_237113_("Verity killed " + victimName + " while " + killerName + " watched helplessly");
            case 153 -> Component.m_237113_("Herobrine was slain by " + victimName + ". Apparently");
            case 154 -> Component.m_237113_(randomName + " killed " + killerName + " using [" + victimName + "]");
            case 155 -> Component.m_237113_(victimName + " was slain by " + fakeMob + " using [Sarcasm V]");
            case 156 -> Component.m_237113_(victimName + " was sonically boomed by a Cow pretending to be the Warden");
            case 157 -> Component.m_237113_(victimName + " was abducted by a Phantom and immediately returned for store credit");
            case 158 -> Component.m_237113_(victimName + " traded places with " + randomName + " at the worst possible moment");

            default -> Component.m_237113_(victimName + " died. The Stick declines to elaborate");
        };
    }

    /**
     * When players are online and m_188499_ returns true, a random online player's name is used.
     * Otherwise a four-way draw gives a fake name on 0 and keeps the real victim's name on the
     * rest. With nobody online, that works out to 25 in 100 fake and 75 in 100 real.
     */
    private static Component randomVictim(
            ServerLevel level,
            LivingEntity victim,
            Player killer,
            List<ServerPlayer> players
    ) {
        if (!players.isEmpty() && level.f_46441_.m_188499_()) {
            return players.get(level.f_46441_.m_188503_(players.size())).m_5446_();
        }

        if (level.f_46441_.m_188503_(4) == 0) {
            return Component.m_237113_(randomFakeName(level));
        }

        return victim.m_5446_();
    }

    /**
     * Pools every online player, the real killer when there is one, the real victim and one fresh
     * fake name, then picks uniformly by index. Duplicates are not removed, so a killer or victim
     * who is also online appears twice. For example, with three online players that include both,
     * the pool holds 3+1+1+1=6 entries and the killer is picked 2 times in 6.
     */
    private static Component randomKiller(
            ServerLevel level,
            LivingEntity victim,
            Player killer,
            List<ServerPlayer> players
    ) {
        List<Component> candidates = new ArrayList<>();
        for (ServerPlayer player : players) {
            candidates.add(player.m_5446_());
        }

        if (killer != null) {
            candidates.add(killer.m_5446_());
        }

        candidates.add(victim.m_5446_());
        candidates.add(Component.m_237113_(randomFakeName(level)));

        // The pool always contains at least the victim and the fake name, so the bound here is
        // never zero.
        return candidates.get(level.f_46441_.m_188503_(candidates.size()));
    }

    /**
     * Collects the online players other than the victim and the killer, matched by UUID. A victim
     * that is not a player matches no one, and a null killer skips the second check. An empty list
     * returns null instead of drawing with a zero bound.
     */
    private static ServerPlayer thirdPlayer(
            ServerLevel level,
            LivingEntity victim,
            Player killer,
            List<ServerPlayer> players
    ) {
        List<ServerPlayer> candidates = new ArrayList<>();
        UUID victimId = victim.m_20148_();
        UUID killerId = killer == null ? null : killer.m_20148_();

        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(victimId)) {
                continue;
            }

            if (killerId != null && player.m_20148_().equals(killerId)) {
                continue;
            }

            candidates.add(player);
        }

        return candidates.isEmpty() ? null : candidates.get(level.f_46441_.m_188503_(candidates.size()));
    }

    /**
     * Uniform pick from FAKE_NAMES using the level's random source, so it needs a ServerLevel, as
     * every generator in this class does.
     */
    private static String randomFakeName(ServerLevel level) {
        return FAKE_NAMES.get(level.f_46441_.m_188503_(FAKE_NAMES.size()));
    }
}
