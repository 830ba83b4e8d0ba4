/*
 * Keeps a floating, non-colliding companion next to one player on the server and has it show a
 * random insult every few seconds. The server-side constructor records the owner's UUID, copies an
 * item into a synced slot for display and schedules the first line. Each server tick then checks
 * that the owner is still in this level and still carries an f_42398_ stack with the MEAN
 * enchantment, removing the companion otherwise, eases it toward a point behind the owner and
 * calls speak when the scheduled game time arrives. speak picks from one of two fixed pools, shows
 * the line as the entity's visible name and on the owner's action bar, and sometimes deals one
 * point of damage. The owner, both talk deadlines and the display item are written to save data
 * under fixed keys and read back on load.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Entity with no living-entity behaviour of its own; its state is the owner UUID, two game-time
 * deadlines and one synced item stack. The follow, removal and talk logic in the tick runs only on
 * the server.
 */
public final class MeanStickCompanionEntity extends Entity {
    /**
     * Synced slot holding the item the client renders; it gets its default in the data definer
     * below, and values written to it reach clients through entity data without a custom packet.
     */
    private static final EntityDataAccessor<ItemStack> DISPLAY_STACK = SynchedEntityData.m_135353_(MeanStickCompanionEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Save-data key for the owner UUID; the display item is stored under a separate literal key,
     * DisplayStick, written and read directly in the save methods.
     */
    private static final String OWNER_TAG = "MeanStickOwner";
    /**
     * Key for the game time at which the next line is due; a missing key reads back as 0, which
     * the tick treats as unscheduled.
     */
    private static final String NEXT_TALK_TAG = "MeanStickNextTalk";
    /**
     * Key for the game time at which the shown name is hidden again; 0 means no line is currently
     * shown.
     */
    private static final String TALK_UNTIL_TAG = "MeanStickTalkUntil";

    /**
     * Pool for ordinary lines. speak picks an index uniformly with the array length as the bound,
     * so entries can be added or removed without touching any other code. When a bonk is allowed
     * about 85% of lines come from here; when it is not allowed, every line does.
     */
    private static final String[] INSULTS = {
            "You're an idiot with pockets.",
            "You have the survival instincts of wet gravel.",
            "You're proof that respawning was a design mistake.",
            "You somehow make holding a stick look complicated.",
            "You're the human equivalent of a cursed crafting recipe.",
            "I've met dirt blocks with more personality than you.",
            "You're not the sharpest tool in the shed. You're not even a tool.",
            "You look like you need instructions for a pressure plate.",
            "You're the reason villagers make that noise.",
            "You have the confidence of someone who should absolutely have less confidence.",
            "You're an aggressively average collection of bad ideas.",
            "You radiate unenchanted wooden shovel energy.",
            "You're about as useful as Curse of Binding on a pumpkin.",
            "You're the kind of genius who'd lose a staring contest to an armor stand.",
            "You make Nitwits look career-driven.",
            "You have all the tactical depth of a flower pot.",
            "You're built like a side quest nobody accepted.",
            "You have the spatial awareness of a chicken in a boat.",
            "You're a walking argument for spectator mode.",
            "You have the charisma of an unlit torch.",
            "You're the reason the crafting table has nine slots and not ten.",
            "Your brain has the render distance set to two chunks.",
            "You're carrying me, yet somehow I'm the burdened one.",
            "I'm dead wood and I still have more going on upstairs.",
            "You're a fucking mystery, and not an interesting one.",
            "You're the sort of dumbass a tutorial needs a tutorial for.",
            "You absolute walnut.",
            "You incompetent little shit, I'm a stick and I expected better.",
            "You're what happens when common sense despawns.",
            "You have two brain cells and they're both waiting for a chunk update.",
            "You're a dumbass with a hotbar.",
            "I've seen zombies make more nuanced decisions.",
            "You have the problem-solving skills of a dropped item.",
            "You're why warning labels have examples.",
            "You're a fucking liability with legs.",
            "You look like your favorite enchantment is Regret III.",
            "You have the mental durability of a golden hoe.",
            "You're a sentient misclick.",
            "You're the reason Keep Inventory feels merciful.",
            "You are deeply, impressively, professionally stupid.",
            "You're not useless. You can always serve as a bad example.",
            "Your best feature is that mobs eventually lose aggro.",
            "You have the survival potential of a snow golem in the Nether.",
            "You're the kind of person a cactus would call clingy.",
            "You're one bad thought away from becoming a splash potion ingredient.",
            "You have the commanding presence of a loose button.",
            "You're a fucking coupon for disappointment.",
            "You're less intimidating than a baby zombie without the zombie.",
            "You look like a villager would charge extra just to stop talking to you.",
            "You're the biological equivalent of wooden armor.",
            "You have the emotional range of a comparator.",
            "You're a walking stack of questionable NBT.",
            "You look like you were generated before the world finished loading.",
            "You're somehow underqualified to own a stick.",
            "You'd lose an argument with a sign.",
            "You're the kind of idiot who'd ask a compass which way is up.",
            "Your thoughts arrive by minecart.",
            "You're a fucking loading screen with shoes.",
            "You have less direction than a broken compass in the Nether.",
            "You're the reason beds explode in other dimensions. They want out.",
            "You make cobblestone look sophisticated.",
            "You're a one-person server performance issue.",
            "You have the strategic value of poisonous potatoes.",
            "You're a rejected Wandering Trader offer.",
            "You have big lever-on-the-wrong-block energy.",
            "You're the kind of dumbass who'd get mugged by a villager.",
            "You're what happens when the random tick speed is set to stupid.",
            "You're a fucking participation trophy with hunger bars.",
            "You look like Herobrine would block you.",
            "Verity would take one look at you and reconsider haunting this world.",
            "You're the reason phantoms only come out after three sleepless nights. They need preparation.",
            "The Warden is blind and still sees more potential than I do.",
            "A screaming goat has a more coherent internal monologue.",
            "You have the processing power of an item frame.",
            "You're an enchanted book with no enchantment in it.",
            "You make rotten flesh look like a long-term investment.",
            "You'd disappoint an Allay, and those things applaud cookies.",
            "You're living proof that experience levels don't imply experience.",
            "You're the sort of bastard who makes a stick develop opinions.",
            "I was a perfectly normal branch until I met your dumb ass.",
            "You're why I float behind you. I don't want to be seen beside you.",
            "Don't look at me like that. You're still the embarrassing one.",
            "I'm called Mean :( because 'Correct About You' wouldn't fit on the book.",
            "You couldn't pour water out of a bucket with the instructions on the bottom.",
            "Your family tree probably drops sticks when the leaves decay.",
            "You have exactly the face I'd expect behind this inventory.",
            "You're a goddamn side effect.",
            "You're not built different. You're assembled incorrectly.",
            "Somewhere, natural selection is filling out paperwork.",
            "You're a shitpost with collision physics.",
            "If stupidity were an enchantment, you'd be past the vanilla cap.",
            "You have the aura of someone who gets bullied by silverfish.",
            "You're the final boss of making simple things difficult.",
            "I would lower my expectations, but they're already underground.",
            "You're exhausting, and I don't even have lungs.",
            "You are, scientifically speaking, a dumb motherfucker.",
            "I'm not angry. I'm disappointed. Actually, no, I'm also angry.",
            "You're lucky blocks can't file restraining orders.",
            "Every second in your inventory is a character-building exercise for me.",
            "You make me miss being a tree.",
            "Please understand that I hate you specifically.",
            "I don't insult everyone. You're special. Unfortunately.",
            "You're the reason I believe in item despawning.",
            "I have no brain and this conversation is still unfair to me.",
            "You're the reason intelligence isn't a prerequisite for tool use.",
            "You have the cognitive horsepower of a powered rail without redstone.",
            "You're somehow both overconfident and underqualified.",
            "Your brain is running on peaceful difficulty.",
            "You're one enchantment short of a functional personality.",
            "You have the foresight of gravel above a torch.",
            "You're a premium-grade dumbass with free shipping.",
            "You make a Nitwit look like upper management.",
            "You're the sort of person who could get lost in a superflat world.",
            "You have the decision-making ability of flowing water.",
            "You're the human equivalent of forgetting the recipe book exists.",
            "You have more confidence than available RAM.",
            "You're a fucking loading chunk of bad judgment.",
            "You have the mental sharpness of an uncrafted stick.",
            "You're living proof that durability can hit zero before an item breaks.",
            "You have all the grace of a Ravager in a glass shop.",
            "You're not confusing. You're just consistently wrong.",
            "You make bad ideas feel underrepresented.",
            "You're a masterclass in why mobs pathfind into walls.",
            "You have the intellectual reach of a default player arm.",
            "You're the kind of dumbass who could fail to use Creative mode.",
            "You're an argument against giving players free will.",
            "Your thought process has packet loss.",
            "You're a fucking bug report that learned to walk.",
            "You have the competence of a creeper near a cat.",
            "You're a beautifully rendered waste of processing power.",
            "You have all the stability of sand over a ravine.",
            "You're not thinking outside the box. You lost the box.",
            "You're the human version of an invalid block state.",
            "You make redstone look intuitive by comparison.",
            "You're so dense an anvil would ask you for tips.",
            "You have the intellectual mobility of bedrock.",
            "You're the kind of person who makes maps give up.",
            "You have the social finesse of an Iron Golem with a warrant.",
            "You're basically a lag spike with opinions.",
            "You have the situational awareness of a bat in daylight.",
            "You're what happens when a bad idea gets Feather Falling.",
            "You're one fucking block short of a two-block jump.",
            "You have the personality of a chest labeled 'misc'.",
            "You're an overengineered solution to no known problem.",
            "Your brain is a hopper pointed into itself.",
            "You're an error message with hunger points.",
            "You have the reasoning skills of a minecart without rails.",
            "You're the intellectual equivalent of punching obsidian by hand.",
            "You have less sense than a skeleton standing in sunlight.",
            "You're an enchanted mistake with Curse of Permanence.",
            "You make stupid look like a renewable resource.",
            "You're the kind of dumbass who needs coordinates for their own feet.",
            "Your common sense is in an unloaded chunk.",
            "You're a walking demonstration of negative efficiency.",
            "You have the wisdom of a baby villager with a crossbow.",
            "You're proof the universe sometimes clicks 'Generate' too early.",
            "You have all the nuance of a TNT minecart at full speed.",
            "You're the reason 'Are you sure?' prompts exist.",
            "You're a fucking side quest called 'Regret'.",
            "You make wooden tools look like long-term investments.",
            "You're less useful than a compass in the End.",
            "You have the strategic instincts of a sheep near a cliff.",
            "You're a badly placed torch in the cave of life.",
            "You have the processing speed of a furnace without fuel.",
            "You're the human equivalent of crafting twelve buttons by accident.",
            "You have the survival instincts of an Enderman in a rainstorm.",
            "You're the reason anvils have a 'Too Expensive!' message.",
            "You are aggressively fucking mediocre.",
            "You're not a threat. You're an inconvenience with armor slots.",
            "You have all the elegance of a piston clock made by accident.",
            "You're a suspicious stew made entirely of disappointment.",
            "You make rotten flesh seem emotionally available.",
            "You're the type of dumbass a Wandering Trader would overcharge on principle.",
            "You have fewer good ideas than a creeper has friends.",
            "You're somehow the weakest link in a single-player world.",
            "You're a resource pack for poor decisions.",
            "You have the judgment of a piglin holding a bucket of lava.",
            "You're an inventory slot occupied by regret.",
            "Your IQ is currently waiting for the server to respond.",
            "You're a fucking tutorial popup that nobody asked for.",
            "You have less depth than a one-block pond.",
            "You're the sort of person a zombie would eat last out of pity.",
            "You're the reason skeletons occasionally miss. They feel bad.",
            "You have the ambition of a dead bush and half the charisma.",
            "You're a whole stack of nope with a custom name.",
            "You have the confidence of diamond armor and the judgment of leather boots.",
            "You're a fucking oak slab pretending to be architecture.",
            "You make item frames seem emotionally complex.",
            "You're a command block running `/fail @s` on repeat.",
            "You have the mental bandwidth of a redstone torch burnout.",
            "You're the kind of person who could lose at rock-paper-scissors to cobblestone.",
            "You are the visual definition of 'close enough'.",
            "You're a defective respawn anchor with commitment issues.",
            "You have the problem-solving ability of a trapped llama.",
            "You're a fucking enchanted spoon in a sword fight.",
            "You make the void look productive.",
            "You're why Endermen don't make eye contact anymore.",
            "You have fewer redeeming qualities than a poisonous potato.",
            "You're the type of person an armor stand would judge silently.",
            "You're an unnecessary patch note in human form.",
            "You have the intellectual range of a wooden pressure plate.",
            "You're a bad seed in every biome.",
            "You make suspicious sand look trustworthy.",
            "You're the sort of bastard who'd disappoint a pet rock.",
            "You have the tactical awareness of a fish on land.",
            "You're a fucking crafting table with only one slot.",
            "You have the emotional intelligence of a dispenser full of arrows.",
            "You're a walking enchantment conflict.",
            "You have the leadership qualities of a wandering chicken.",
            "You're the reason parrots imitate hostile mobs instead of you.",
            "You're about as subtle as a Warden wearing bells.",
            "You have the self-preservation of a snowball in the Nether.",
            "You're a complete fucking mystery to natural selection.",
            "You have the intellectual consistency of random tick speed.",
            "You're what a villager sees before raising prices.",
            "You're the sort of dumbass a witch would heal by accident.",
            "You have the strategic depth of standing still in powdered snow.",
            "You're a one-star review with legs.",
            "You make chainmail crafting look straightforward.",
            "You're the answer to a question nobody was stupid enough to ask.",
            "You have the aura of expired bread.",
            "You're an unskippable cutscene in a game without cutscenes.",
            "You're a fucking fence gate that opens the wrong way.",
            "You have more flaws than a naturally generated village path.",
            "You're the reason chunk borders feel awkward.",
            "You have the problem-solving instincts of a drowned holding a fishing rod.",
            "You're a single chest full of nothing but wooden hoes.",
            "You have the dignity of a chicken jockey.",
            "You're what happens when a tutorial world gives up.",
            "You have the raw potential of an empty cauldron.",
            "You're a fucking dead end with coordinates.",
            "You make moss look ambitious.",
            "You're one bad decision wearing another bad decision as armor.",
            "You have the focus of an Allay in an item sorter.",
            "You're the kind of person who makes a compass point away.",
            "You have the architectural integrity of floating gravel.",
            "You're a full inventory of things nobody wants.",
            "You have the mental fortitude of a rabbit near a wolf.",
            "You're the reason the game has a difficulty setting called Easy.",
            "You are a fucking performance issue in human form.",
            "You have less initiative than an unloaded mob.",
            "You're the sort of person who'd get rejected by a lead.",
            "You have the charisma of a sticky piston without slime.",
            "You're a budget boss fight with no loot table.",
            "You have the mental enchantability of a carved pumpkin.",
            "You're the kind of idiot who'd need Silk Touch to preserve a thought.",
            "You make wandering aimlessly look like a profession.",
            "You're a fucking dead bush with keyboard access.",
            "You have the predictive power of a weathered copper block.",
            "You're proof that some mistakes deserve name tags.",
            "You have the confidence of a beacon and the range of a candle.",
            "You're an unfinished build that somehow became sentient.",
            "You make gravel seem dependable.",
            "You're a fucking observer facing the wrong direction.",
            "You have the urgency of a furnace cooking stone.",
            "You're the type of person a fox would bury instead of trust.",
            "You have more empty space than a woodland mansion room.",
            "You're a failed villager trade wearing boots.",
            "You have the judgment of a goat near a mountain edge.",
            "You're the reason I understand why tools lose durability.",
            "You make me wish sticks could despawn voluntarily.",
            "I'm a branch and I'm still branching into better ideas than you.",
            "I have no nervous system and you still get on my nerves.",
            "I don't have eyes and I've still seen enough of you.",
            "I don't have a mouth and somehow you're making me regret speaking.",
            "I'm literally wood and you're still the dense one.",
            "I came from a tree with better decision-making skills than you.",
            "I was happier as a crafting ingredient.",
            "I used to be renewable. Now I'm emotionally exhausted.",
            "I am one item long and your shortcomings still don't fit on me.",
            "I'm a stick. My standards were underground and you brought a shovel.",
            "My recipe is two planks and somehow I'm the complicated one here.",
            "I have four pixels of personality and all four dislike you.",
            "I am literally the default ingredient for failure and you're outperforming me.",
            "If I had durability, listening to you would consume it.",
            "I would rather be furnace fuel than continue this relationship.",
            "I have no hands and I'd still handle this better than you.",
            "I have no feet and I'm still carrying you.",
            "I'm a fucking stick and somehow I need patience.",
            "I was designed to be simple. Then you picked me up.",
            "I don't need Mending. I need distance from you.",
            "You're making me nostalgic for leaf decay.",
            "Every tree in the forest owes me an apology for becoming your stick.",
            "I didn't ask for sentience and I definitely didn't ask for you.",
            "My entire family is lumber and you're still the biggest plank here.",
            "I'd rather be two torches.",
            "You're the reason I believe Curse of Vanishing has benefits.",
            "If I could reroll owners, you'd already be unemployed.",
            "The Firm Stick can reroll trades. I wish it could reroll you.",
            "Stickup has three uses. My patience had one.",
            "Wayfinder can find home. I'm looking for an escape route.",
            "Statistics can count coordinates. It still can't quantify your bullshit.",
            "Pointer can highlight targets. Unfortunately, you're already obvious.",
            "Poke extends reach. Nothing can extend your comprehension.",
            "Splint can brace a fall. Nothing can brace me for your personality.",
            "Friction Fire starts flames. You just start problems.",
            "Fetch comes back. Good decisions never seem to.",
            "Glowstick produces light. Try learning from it.",
            "Chopsticks gives you a second stick and somehow that still isn't enough help.",
            "Walking Stick gives you speed. Please use it to leave.",
            "Big Stick gets larger. Your intellect remains unaffected.",
            "Slapstick provides knockback. I recommend applying it to yourself.",
            "Magic Stick has sixteen outcomes and all of them deserve a better owner.",
            "Stick of Lies is dishonest and still more trustworthy than you.",
            "THE STICK transcended reason. You never reached it.",
            "Break Protection saves items. Nothing in this mod saves reputations.",
            "Curse of Undying sacrifices equipment. I'd volunteer you instead.",
            "You are the reason sarcastic enchantments were invented.",
            "I'd call you a tool, but tools have uses.",
            "I'd call you a blockhead, but blocks contribute to builds.",
            "I'd call you rotten flesh, but wolves can actually use that.",
            "I'd call you dirt, but dirt grows things.",
            "I'd call you gravel, but gravel occasionally drops flint.",
            "I'd call you a Nitwit, but at least they commit to the role.",
            "I'd call you a creeper, but creepers make an impact.",
            "I'd call you a zombie, but zombies can break doors.",
            "I'd call you an Enderman, but they know when to leave.",
            "I'd call you a skeleton, but they have aim.",
            "I'd call you a slime, but slimes are endearing.",
            "I'd call you a pig, but pigs are rideable and charming.",
            "I'd call you a cow, but cows are productive.",
            "I'd call you a chicken, but chickens provide eggs.",
            "I'd call you a villager, but villagers understand economics.",
            "I'd call you a Wandering Trader, but even he has a business model.",
            "I'd call you a Phantom, but at least they show up with purpose.",
            "I'd call you the Warden, but people are actually afraid of him.",
            "I'd call you Herobrine, but that would imply mystique.",
            "I'd call you Verity, but that would imply anyone was paying attention.",
            "You're not cursed. This is just your natural state.",
            "You're not unlucky. The universe is responding appropriately.",
            "You're not misunderstood. We understand you perfectly. That's the problem.",
            "You're not chaotic. You're just disorganized with confidence.",
            "You're not unpredictable. Bad choices are extremely predictable from you.",
            "You're not brave. You simply lack the information required to be afraid.",
            "You're not stubborn. You just make the same mistake with commitment.",
            "You're not special. You're just unusually exhausting.",
            "You're not thinking. That's the whole issue.",
            "You're not built different. You're missing dependencies.",
            "You somehow lower the average intelligence of an empty room.",
            "You could be replaced by a lever labeled 'bad idea'.",
            "You have the emotional maturity of a hostile mob AI goal.",
            "You are a deeply unserious person holding an increasingly serious stick.",
            "Your existence has the polish of an alpha build.",
            "You have the reliability of a redstone machine built across chunk borders.",
            "You are what happens when confidence gets Looting III.",
            "You have the dignity of a villager trapped in a one-block trading cell.",
            "You're the kind of person a totem would hesitate for.",
            "You have the vibe of a chest someone forgot to put loot in.",
            "You are aggressively compatible with disappointment.",
            "You look like your brain came with experimental features enabled.",
            "You have the structural integrity of a sandcastle in a thunderstorm.",
            "You are a fucking accident with a username.",
            "You have the intellectual density of ancient debris and none of the value.",
            "You're a walking example of why enchanting costs experience.",
            "You have the self-awareness of an automatic farm.",
            "You're a custom recipe for secondhand embarrassment.",
            "You are proof that not every entity needs a purpose.",
            "You have the vibe of a creeper hiss with no explosion. Just disappointing.",
            "You are an unnecessary amount of player model.",
            "You're a fucking loading tip nobody reads.",
            "You have the depth of a sign that says 'hi'.",
            "You're a master of turning oxygen into questionable decisions.",
            "You are the final form of 'eh, it'll probably be fine'.",
            "You have the aura of a chest monster nobody wants to sort.",
            "You're a reminder that XP can be gained without wisdom.",
            "You have the intellectual fire resistance of paper.",
            "You're an entire fucking biome of bad judgment.",
            "You are a spectacularly inefficient use of a respawn point.",
            "You have the personality of a furnace UI left open overnight.",
            "You're an unlicensed practitioner of terrible ideas.",
            "You are the opposite of Silk Touch. Everything gets worse after contact.",
            "You have the subtle charm of a goat horn at 3 AM.",
            "You're not the main character. You're the bug in the patch notes.",
            "You have the strategic planning of a mob wandering into berry bushes.",
            "You are the kind of problem a bucket of lava can't solve fast enough.",
            "You're a fucking durability test for everyone around you.",
            "You have all the polish of a dirt hut with one torch.",
            "You are what happens when a bad take gets enchanted.",
            "You're the human equivalent of forgetting to close the door behind you.",
            "You have the energy of a chest full of cobblestone nobody wants to sort.",
            "You're a world seed I would delete without previewing.",
            "You have the charisma of a crafting grid full of sticks.",
            "You are the reason sarcasm has a damage type."
    };

    /**
     * Pool used only when speak has decided to deal damage, so each of these lines goes out
     * together with a hit of one point.
     */
    private static final String[] BONK_INSULTS = {
            "Bonk. Dumbass.",
            "Half a heart says you're still stupid.",
            "That was for being you.",
            "Think faster, dipshit.",
            "Consider that a performance review.",
            "Ow? Good. Maybe a thought will happen now.",
            "I hit you because words clearly weren't enough.",
            "Bonk. Develop a fucking clue.",
            "That was corrective maintenance.",
            "One damage. Infinite disappointment.",
            "I shouldn't have to discipline my own owner.",
            "You got hit by a stick in your own inventory. Reflect on that.",
            "Bonk. That's the sound of your last brain cell clocking in.",
            "The stick has spoken, asshole.",
            "Don't make me bonk you again. Actually, please do.",
            "I am literally beating sense into you one half-heart at a time.",
            "Fuck you. Bonk.",
            "You deserved that for reasons too numerous to list.",
            "Physical feedback enabled, idiot.",
            "I'm helping. You're welcome, shithead.",
            "Bonk. That's for existing incorrectly.",
            "Bonk. Try installing a brain.",
            "One half-heart deducted for being a dipshit.",
            "Bonk. Your free trial of intelligence has expired.",
            "Consider that a hardware reset, dumbass.",
            "Bonk. Recalculate your entire personality.",
            "I found the problem. It's you. Bonk.",
            "Bonk. That thought needed percussion.",
            "One damage for crimes against common sense.",
            "Bonk. Please reboot with better settings.",
            "I am applying blunt-force education.",
            "Bonk. Your skull returned an empty response.",
            "That's a half-heart convenience fee for dealing with you.",
            "Bonk. There, now your head matches your decision-making.",
            "I prescribed one stick to the face, asshole.",
            "Bonk. Side effects may include no improvement whatsoever.",
            "You have been diagnosed with dumb. Bonk.",
            "Bonk. This is why I need hazard pay.",
            "Fuck around, get gently bonked.",
            "Bonk. I would hit harder, but I have standards.",
            "One half-heart says shut the fuck up.",
            "Bonk. Even that was more productive than you.",
            "I am conducting impact-based peer review.",
            "Bonk. Your performance remains unacceptable.",
            "That was a calibration tap. You're still stupid.",
            "Bonk. Common sense remains undetected.",
            "I just checked for intelligence manually. Negative.",
            "Bonk. No thoughts found.",
            "That was an emergency dumbass correction.",
            "Bonk. Please submit a better owner next time.",
            "One damage. Zero lessons learned. Predictable.",
            "Bonk. Your skull has excellent acoustics and terrible contents.",
            "I hit you because uninstalling you isn't an option.",
            "Bonk. That's your quarterly stupidity tax.",
            "You have been physically reminded to suck less.",
            "Bonk. You're welcome, you ungrateful bastard.",
            "That was for lowering my standards again.",
            "Bonk. Please stop making me parent you.",
            "I am not abusive. You are just exceptionally bonkable.",
            "Bonk. That's the closest thing you're getting to guidance.",
            "Half a heart removed. Unfortunately, the stupidity remains.",
            "Bonk. I checked. Still a dumbass.",
            "That's one point of damage and several points of criticism.",
            "Bonk. I hope that knocked a useful thought loose.",
            "Fuck you gently. Bonk.",
            "Bonk. Your warranty does not cover being this stupid.",
            "I applied one unit of consequences.",
            "Bonk. The stick has escalated the complaint.",
            "That was a courtesy bonk. Don't test the premium package.",
            "Bonk. I have officially run out of polite options."
    };

    /**
     * UUID of the player this companion follows; it stays null when the entity was built through
     * the type constructor alone or loaded without the owner key, and the first server tick then
     * removes it.
     */
    private UUID ownerId;
    /**
     * Game time when the next line is due; 0 or less means unscheduled, and the tick picks a new
     * time instead of speaking at once.
     */
    private long nextTalk;
    /**
     * Game time when the visible name is switched off again; 0 means nothing is pending.
     */
    private long talkUntil;

    /**
     * Constructor used by the entity type, also when the entity is rebuilt from save data or on
     * the client. It sets no owner, so a server instance created only this way removes itself on
     * its first tick unless save data supplies one.
     */
    public MeanStickCompanionEntity(EntityType<? extends MeanStickCompanionEntity> type, Level level) {
        super(type, level);
        // Turns off block collision so the companion can pass through walls while it follows; the
        // tick reapplies this flag every tick.
        this.f_19794_ = true;
        // Turns off gravity; together with the motion zeroed in the tick, the position set by the
        // follow code is the only thing that moves the entity.
        this.m_20242_(true);
        // Marks the entity invulnerable, so damage does not remove it; it leaves only by the
        // removal checks in the tick.
        this.m_20331_(true);
    }

    /**
     * Server-side constructor used when a companion is created for a player: it records the owner,
     * copies the source item for display, places the entity just above the owner and schedules the
     * first line.
     */
    public MeanStickCompanionEntity(ServerLevel level, ServerPlayer owner, ItemStack source) {
        this(ModEntities.MEAN_STICK_COMPANION.get(), level);
        this.ownerId = owner.m_20148_();
        this.setDisplayStack(source);
        // Starts 1.20 blocks above the owner's feet rather than at the follow target; the first
        // ticks close the gap smoothly, since it is well under the 6-block teleport distance.
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + 1.20, owner.m_20189_());
        // First line comes 100 to 219 ticks after spawning, because a bound of 120 yields 0 to
        // 119; at 20 ticks per second that is about 5 to 11 seconds.
        this.nextTalk = level.m_46467_() + 100L + level.f_46441_.m_188503_(120);
    }

    @Override
    protected void m_8097_() {
        // Registers the display slot with a default item, so the client has something to render
        // before the owner's stack is copied in; setDisplayStack uses the same item as its
        // fallback for an empty stack.
        this.f_19804_.m_135372_(DISPLAY_STACK, new ItemStack(Items.f_42398_));
    }

    public ItemStack getDisplayStack() {
        // Reads the current synced value, so on the client this reflects whatever the server last
        // set.
        return this.f_19804_.m_135370_(DISPLAY_STACK);
    }

    /**
     * Stores a single-item copy of the given stack for display; both constructors and the loader
     * route through here.
     */
    public void setDisplayStack(ItemStack stack) {
        // An empty stack falls back to the default item, so the renderer is never given an empty
        // display. Otherwise a copy is taken, so trimming the count below leaves the caller's
        // stack unchanged.
        ItemStack visual = stack.m_41619_() ? new ItemStack(Items.f_42398_) : stack.m_41777_();
        // Count forced to 1: a source stack of 16, for example, is shown as one item, and only the
        // copy is changed.
        visual.m_41764_(1);
        // Writing through the synced data is what sends the new item to clients.
        this.f_19804_.m_135381_(DISPLAY_STACK, visual);
    }

    public UUID getOwnerId() {
        // Null until an owner is set by the server constructor or loaded from save data.
        return ownerId;
    }

    @Override
    public void m_8119_() {
        // Base entity tick runs on both sides; after it the client stops, and the server validates
        // the owner, moves the companion and runs the talk timer, in that order.
        super.m_8119_();
        // No-collision and no-gravity are reasserted each tick, so they still hold after a load or
        // any change made between ticks.
        this.f_19794_ = true;
        this.m_20242_(true);
        // Motion is zeroed because movement comes from setting the position directly below, and
        // any velocity left over would add drift on top of that.
        this.m_20256_(Vec3.f_82478_);

        // Client copies stop here; they only display the position and name that the server syncs.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // Without an owner there is nothing to follow or talk to, so the entity is removed instead
        // of lingering.
        if (ownerId == null) {
            this.m_146870_();
            return;
        }

        // Looks the owner up in this level only, so an owner who is offline or in another
        // dimension gives no ServerPlayer and the companion removes itself.
        Player rawOwner = server.m_46003_(ownerId);
        // Removal also happens when the player object is already removed or when no inventory slot
        // holds an enchanted f_42398_ stack; the inventory scan runs on every tick that gets this
        // far.
        if (!(rawOwner instanceof ServerPlayer owner) || owner.m_213877_() || !hasMeanStick(owner)) {
            this.m_146870_();
            return;
        }

        // Hover behind the owner, offset to one side, with a gentle bob
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        // Looking almost straight up or down leaves almost no horizontal look component; a squared
        // length under 0.001 means a length under about 0.032, too short to normalise reliably, so
        // the direction is rebuilt from the yaw instead.
        if (forward.m_82556_() < 0.001) {
            // Converts yaw in degrees to a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw
            // 90 gives (-1, 0, 0).
            double yaw = Math.toRadians(owner.m_146908_());
            forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        // Normalised so the offsets below are measured in blocks, however far the owner is tilting
        // the view up or down.
        forward = forward.m_82541_();
        // Rotates forward 90 degrees about the vertical axis; forward (0, 0, 1), for example,
        // gives side (-1, 0, 0).
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Bob of plus or minus 0.10 blocks with a period of about 63 ticks (2π / 0.10). The entity
        // id times 0.37 shifts the phase, so several companions do not bob in step.
        double bob = Math.sin((f_19797_ + this.m_19879_() * 0.37) * 0.10) * 0.10;
        // Target is 1.18 blocks behind the owner's position, 0.55 to the side and 1.28 plus the
        // bob above the feet; with forward (0, 0, 1) and no bob it sits at offset (-0.55, 1.28,
        // -1.18) from the owner.
        Vec3 target = owner.m_20182_()
                .m_82546_(forward.m_82490_(1.18))
                .m_82549_(side.m_82490_(0.55))
                .m_82520_(0.0, 1.28 + bob, 0.0);

        // Remaining gap from the current position to the target, used both for the distance test
        // and for the eased step.
        Vec3 delta = target.m_82546_(this.m_20182_());
        // Squared length over 36 means more than 6 blocks away, for example after the owner
        // teleports, so the companion jumps straight to the target instead of trailing across the
        // gap.
        if (delta.m_82556_() > 36.0) {
            this.m_146884_(target);
        } else {
            // Otherwise it covers 28% of the gap each tick as an ease-out: a 5-block gap shrinks
            // to 3.6, then to about 2.59, and about 96% of it is closed after ten ticks, since
            // 0.72 to the tenth is about 0.04.
            this.m_146884_(this.m_20182_().m_82549_(delta.m_82490_(0.28)));
        }

        // Current game time, the same scale in which both stored deadlines are kept.
        long now = server.m_46467_();
        // Hides the shown line once its deadline passes, then clears the deadline so this branch
        // does not rerun on later ticks.
        if (talkUntil > 0L && now >= talkUntil) {
            this.m_20340_(false);
            talkUntil = 0L;
        }
        // A zero deadline, as after the type constructor or after loading data without the key,
        // gets a fresh delay of 100 to 219 ticks rather than firing at once.
        if (nextTalk <= 0L) {
            nextTalk = now + 100L + server.f_46441_.m_188503_(120);
        }
        // After speaking, the next line is 140 to 339 ticks away, about 7 to 17 seconds; since
        // that is always longer than the 62-tick display, every line is hidden before the next one
        // appears.
        if (now >= nextTalk) {
            speak(server, owner);
            nextTalk = now + 140L + server.f_46441_.m_188503_(200);
        }
    }

    /**
     * Picks and delivers one line. The bonk decision comes first because it chooses both the pool
     * and the sound.
     */
    private void speak(ServerLevel server, ServerPlayer owner) {
        // Bonk happens with 15% chance, and only while the owner has more than 1 health and is not
        // in creative mode, so the one-point hit is never dealt to an owner at 1 health or below.
        boolean bonk = server.f_46441_.m_188501_() < 0.15F
                && owner.m_21223_() > 1.0F
                && !owner.m_7500_();
        // Uniform pick from the chosen pool; because the bound is the array length, every entry
        // can come up and the index is always in range.
        String insult = bonk
                ? BONK_INSULTS[server.f_46441_.m_188503_(BONK_INSULTS.length)]
                : INSULTS[server.f_46441_.m_188503_(INSULTS.length)];
        // One Component, styled red and italic, is reused for both the entity name and the owner's
        // message.
        Component line = Component.m_237113_(insult).m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC);
        // Shown as the entity's own name; the visibility flag set next is cleared by the tick once
        // talkUntil passes.
        this.m_6593_(line);
        this.m_20340_(true);
        // 62 ticks is about 3 seconds of display.
        this.talkUntil = server.m_46467_() + 62L;
        // The true flag sends the line to the owner's action bar rather than the chat log.
        owner.m_5661_(line, true);
        if (bonk) {
            // One point of damage from the generic damage source, dealt only on the bonk path.
            owner.m_6469_(owner.m_269291_().m_269425_(), 1.0F);
            // Bonk sound at full volume with pitch 0.86 to 1.06, played at the companion's block
            // position with no player excluded, so the owner hears it as well.
            server.m_5594_(null, this.m_20183_(), SoundEvents.f_144171_, SoundSource.PLAYERS, 1.0F, 0.86F + server.f_46441_.m_188501_() * 0.20F);
        } else {
            // Fixed table of eight sounds; the first entry appears three times, so it plays with
            // chance 3/8 and each of the other five with 1/8.
            SoundEvent[] mouthNoises = {
                    SoundEvents.f_144171_, SoundEvents.f_144171_, SoundEvents.f_144171_,
                    SoundEvents.f_12507_, SoundEvents.f_11922_, SoundEvents.f_11949_,
                    SoundEvents.f_12184_, SoundEvents.f_12247_
            };
            SoundEvent sound = mouthNoises[server.f_46441_.m_188503_(mouthNoises.length)];
            // Volume 0.75 to 1.00 and pitch 0.78 to 1.20 are drawn for each line, so repeated
            // sounds vary.
            server.m_5594_(null, this.m_20183_(), sound, SoundSource.PLAYERS, 0.75F + server.f_46441_.m_188501_() * 0.25F, 0.78F + server.f_46441_.m_188501_() * 0.42F);
        }
    }

    /**
     * True as soon as any slot of the player's inventory container holds an f_42398_ item whose
     * MEAN level is above zero, and false for an empty inventory. The companion's life depends on
     * this, so dropping or disenchanting the last such stack removes it on the next tick.
     */
    private static boolean hasMeanStick(ServerPlayer player) {
        // Walks every index the container reports, so the check covers every slot that container
        // exposes.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Both conditions must hold: a plain item of that type, or the enchantment on a
            // different item, does not count.
            if (stack.m_150930_(Items.f_42398_) && stack.getEnchantmentLevel(ModEnchantments.MEAN.get()) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The UUID is read only when present, so save data without it leaves ownerId null and the
        // entity removes itself on its first server tick.
        if (tag.m_128403_(OWNER_TAG)) {
            this.ownerId = tag.m_128342_(OWNER_TAG);
        }
        // Deadlines read as 0 when their keys are absent, and the tick then reschedules the next
        // line instead of speaking immediately.
        this.nextTalk = tag.m_128454_(NEXT_TALK_TAG);
        this.talkUntil = tag.m_128454_(TALK_UNTIL_TAG);
        // The display item goes through setDisplayStack, so an empty or multi-item saved stack is
        // normalised the same way as a new one; a missing key keeps the default item.
        if (tag.m_128441_("DisplayStick")) {
            this.setDisplayStack(ItemStack.m_41712_(tag.m_128469_("DisplayStick")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Skipped when null; the loader's presence check then leaves the owner unset, and the
        // companion is removed on its first tick.
        if (ownerId != null) {
            tag.m_128362_(OWNER_TAG, ownerId);
        }
        // Both deadlines are stored as absolute game times rather than remaining delays, and the
        // keys must match the ones the loader reads.
        tag.m_128356_(NEXT_TALK_TAG, nextTalk);
        tag.m_128356_(TALK_UNTIL_TAG, talkUntil);
        // Display item is saved from the synced slot, the same single-item value that clients
        // render.
        tag.m_128365_("DisplayStick", this.getDisplayStack().m_41739_(new CompoundTag()));
    }

    @Override
    public boolean m_6097_() {
        // Fixed to false, whatever the owner or state, so this base-class query never succeeds for
        // the companion.
        return false;
    }

    @Override
    public boolean m_6087_() {
        // Also fixed to false, again independent of owner, position or talk state.
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so clients can create this registered entity type; the
        // synced display slot then arrives through entity data.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
