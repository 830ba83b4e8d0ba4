/*
 * Turns a player's actions into spoken commentary and, on a timer, stages scripted mishaps around
 * them while CurseUtil.equipped reports CURSE_OF_THE_NARRATOR for that player. Forge event
 * handlers and clientObservation map each action to a kind number and a subject text and hand both
 * to narrate. narrate enforces the per-player READY_AT cooldown, picks a line from LINES without
 * repeating the previous pick for that kind, and passes it to speak, which broadcasts through
 * ModNetwork. The player tick handler delivers queued follow-up lines, samples movement on every
 * tenth counter value, and fires triggerMishap when MISHAP_AT arrives. Per-player state lives in
 * persistent data under the string keys below, while spawned sheep and chickens carry their own
 * keys and are driven by separate living-tick handlers that resolve their owner by UUID.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class CurseOfTheNarratorEvents {
    /**
     * Kind numbers are the keys of LINES. clientObservation accepts only LOOK_BLOCK through
     * HOVER_ITEM, so these three must stay the lowest and contiguous; the event handlers pass the
     * literal kinds 3 to 18 instead, and movementKind returns 0 or 10 to 15.
     */
    public static final int LOOK_BLOCK = 0;
    public static final int LOOK_ENTITY = 1;
    public static final int HOVER_ITEM = 2;

    /**
     * Counter value before which narrate refuses to speak. speak writes it on every spoken line,
     * including scene lines and mishap lines whose own paths never read it.
     */
    private static final String READY_AT = "EnchantaporeumNarratorReadyAt";
    /**
     * Joined with the kind number to give one key per kind, for example
     * "EnchantaporeumNarratorLast7" for the attack kind 7; repeat avoidance in one pool never
     * touches another pool's key.
     */
    private static final String LAST_PREFIX = "EnchantaporeumNarratorLast";
    /**
     * Earliest counter value for the next movement line; a missing key reads as 0, so the first
     * movement after equipping is eligible at once.
     */
    private static final String MOVE_READY_AT =
            "EnchantaporeumNarratorMoveReadyAt";
    /**
     * Kind of the last narrated movement; set to 0 while no movement kind matches and removed when
     * the curse is not equipped.
     */
    private static final String LAST_MOVEMENT =
            "EnchantaporeumNarratorMovement";
    /**
     * Counter value of the next scheduled mishap; 0 or missing means nothing is scheduled, and the
     * tick handler then schedules one without firing.
     */
    private static final String MISHAP_AT =
            "EnchantaporeumNarratorMishapAt";
    /**
     * Boolean marker that makes incidentSheepTick act on a sheep; sheep without it are ignored by
     * that handler.
     */
    private static final String INCIDENT_SHEEP =
            "EnchantaporeumNarratorSheep";
    /**
     * Counter value when an incident mob was spawned; both incident tick handlers subtract it from
     * the current counter to get the age that drives every threshold. Chickens reuse this key.
     */
    private static final String INCIDENT_BORN =
            "EnchantaporeumNarratorSheepBorn";
    /**
     * UUID of the player an incident mob follows, resolved through the server's player list on
     * each of the mob's ticks.
     */
    private static final String INCIDENT_OWNER =
            "EnchantaporeumNarratorSheepOwner";
    /**
     * Announcement progress for an incident mob, 0 then 1 then 2, so each staged line is spoken
     * once even though its age test stays true on later ticks.
     */
    private static final String INCIDENT_STAGE =
            "EnchantaporeumNarratorIncidentStage";
    /**
     * Marker that makes incidentChickenTick act on a chicken spawned by spawnChickenCommittee.
     */
    private static final String INCIDENT_CHICKEN =
            "EnchantaporeumNarratorChicken";
    /**
     * True only on the first chicken of a committee; only that chicken advances INCIDENT_STAGE and
     * speaks, so four chickens do not each announce the verdict.
     */
    private static final String INCIDENT_LEADER =
            "EnchantaporeumNarratorChickenLeader";
    /**
     * Counter value at which the single pending follow-up line is due; queueSceneLine writes it
     * and deliverSceneLine removes it.
     */
    private static final String SCENE_LINE_AT =
            "EnchantaporeumNarratorSceneLineAt";
    /**
     * Text of that pending follow-up; one string per player means a newer queueSceneLine
     * overwrites a line still waiting.
     */
    private static final String SCENE_LINE =
            "EnchantaporeumNarratorSceneLine";

    /**
     * Remarks narrate appends after formatting when an m_188501_ draw falls below 0.46F; they hold
     * no format specifiers and are concatenated rather than passed through String.format.
     */
    private static final String[] ASIDES = {
            "One assumes this was intentional.",
            "No expert was consulted.",
            "The local wildlife remains unimpressed.",
            "Future scholars may call this avoidable.",
            "At least, that appears to be the plan.",
            "We have elected not to intervene.",
            "The biome offers no applause.",
            "Documentation remains unavailable.",
            "This will matter later. Probably.",
            "Remarkably, morale survives.",
            "Nature watches in administrative silence.",
            "The consequences are still loading.",
            "Several witnesses have already left.",
            "Confidence remains inexplicably high.",
            "Nothing about this has improved the situation.",
            "A nearby chicken disapproves on principle.",
            "The narrator has been advised to remain neutral.",
            "This behavior has not been peer reviewed."
    };

    /**
     * Line pools keyed by kind, each holding six entries. narrate formats an entry with two
     * arguments, the player's m_5446_ text first and the cleaned subject second, so the player
     * fills the first %s whatever the sentence reads like. Entries with a single %s drop the
     * subject, which is why the movement pools 10 to 15 never print "the landscape" or "the air".
     * Map.ofEntries builds an unmodifiable map and throws on duplicate keys when the class
     * initializes.
     */
    private static final Map<Integer, String[]> LINES = Map.ofEntries(
            Map.entry(LOOK_BLOCK, new String[] {
                    "%s stares sorrowfully at %s. It does not return the sentiment.",
                    "Here we find %s studying %s, apparently awaiting intellectual surrender.",
                    "%s has discovered %s. Civilization may now proceed.",
                    "The gaze of %s settles upon %s. Neither party knows why.",
                    "With great concentration, %s examines %s and learns absolutely nothing.",
                    "%s regards %s as an equal. This is generous to one of them."
            }),
            Map.entry(LOOK_ENTITY, new String[] {
                    "%s observes %s from what they believe is a tactically meaningful distance.",
                    "A wild %s has noticed %s. Regrettably, the feeling may be mutual.",
                    "%s studies %s, searching for wisdom in a deeply unpromising location.",
                    "Before %s stands %s. Nature offers no explanation.",
                    "%s and %s share a moment of profound mutual concern.",
                    "Our subject, %s, has selected %s as today's problem."
            }),
            Map.entry(HOVER_ITEM, new String[] {
                    "%s considers %s. Ownership remains an optimistic term.",
                    "Within the inventory of %s lies %s, moments away from being misplaced.",
                    "%s has found %s. Whether they deserve it is outside our remit.",
                    "The cursor of %s circles %s with all the confidence of a confused moth.",
                    "%s inspects %s, perhaps hoping the tooltip will make the decision for them.",
                    "Behold, %s possesses %s. For now."
            }),
            Map.entry(3, new String[] {
                    "%s dismantles %s with the quiet dignity of a raccoon in a pantry.",
                    "And so %s removes %s from the ecosystem. Progress, allegedly.",
                    "%s has mined %s. The landscape files a complaint.",
                    "With one final blow, %s liberates %s from the burden of existing.",
                    "%s breaks %s, having exhausted every diplomatic alternative.",
                    "The ancient structure of %s proves no match for %s and their complete lack of restraint."
            }),
            Map.entry(4, new String[] {
                    "%s crafts %s. Against all precedent, the pieces fit.",
                    "From assorted debris, %s produces %s and calls it workmanship.",
                    "%s has created %s. Quality control was not consulted.",
                    "Observe as %s transforms several useful objects into %s.",
                    "%s completes %s, wearing the expression of one who definitely remembered the recipe.",
                    "A new %s enters the world through the questionable hands of %s."
            }),
            Map.entry(5, new String[] {
                    "%s consumes %s. The local food chain adjusts its expectations.",
                    "Here, %s demonstrates that %s was technically edible.",
                    "%s eats %s with the urgency of a creature pursued by consequences.",
                    "The %s disappears into %s. Its journey ends without applause.",
                    "%s samples %s and survives the initial review.",
                    "Nutrition reaches %s in the approximate shape of %s."
            }),
            Map.entry(6, new String[] {
                    "%s is struck by %s and briefly reconsiders the entire expedition.",
                    "Pain arrives for %s, courteously delivered by %s.",
                    "%s discovers that %s is considerably less decorative than anticipated.",
                    "A firm rebuttal from %s reaches %s.",
                    "%s takes damage from %s. Nature remains unsympathetic.",
                    "The confidence of %s encounters %s at considerable speed."
            }),
            Map.entry(7, new String[] {
                    "%s attacks %s, beginning negotiations at the traditional volume.",
                    "With admirable enthusiasm and uncertain judgment, %s engages %s.",
                    "%s has chosen violence. %s has been selected to receive it.",
                    "The natural predator %s lunges toward %s, largely without a plan.",
                    "%s strikes %s. Subtlety quietly leaves the biome.",
                    "Our hero %s challenges %s, having mistaken confidence for preparation."
            }),
            Map.entry(8, new String[] {
                    "%s opens %s, hopeful that someone else has organized it.",
                    "The hand of %s reaches toward %s. Privacy was never considered.",
                    "%s investigates %s with the delicate touch of a falling anvil.",
                    "Once again, %s consults %s for material guidance.",
                    "%s interacts with %s. The consequences begin filling out paperwork.",
                    "There are many ways to approach %s. %s has selected this one."
            }),
            Map.entry(9, new String[] {
                    "%s acquires %s and immediately begins forgetting where it came from.",
                    "A loose %s joins the inventory of %s. Space becomes theoretical.",
                    "%s picks up %s. The hoard grows, but wisdom does not.",
                    "Another %s vanishes into the pockets of %s.",
                    "%s collects %s with the practiced reflex of a compulsive magpie.",
                    "The expedition yields %s. %s claims this was always the plan."
            }),
            Map.entry(10, new String[] {
                    "%s walks onward, boldly placing one foot after the other.",
                    "Observe %s walking. It is their most reliable form of transportation.",
                    "%s continues on foot, having once again misplaced the horse.",
                    "The migration of %s begins at a breathtakingly moderate pace.",
                    "%s advances across the landscape with no visible itinerary.",
                    "And now, %s walks over there. Riveting."
            }),
            Map.entry(11, new String[] {
                    "%s begins sprinting, suggesting either purpose or consequences.",
                    "Suddenly, %s achieves urgency.",
                    "%s runs as though the previous biome has discovered what happened.",
                    "The legs of %s accelerate beyond their usual administrative pace.",
                    "%s sprints onward. Direction has been deemed optional.",
                    "A remarkable burst of speed from %s, who may even know why."
            }),
            Map.entry(12, new String[] {
                    "%s leaps magnificently over almost nothing.",
                    "Gravity briefly misplaces %s, but remains confident of their return.",
                    "%s jumps. The ground prepares to receive its apology.",
                    "For one glorious moment, %s is somebody else's problem.",
                    "%s abandons the floor and immediately begins reconsidering.",
                    "Airborne at last, %s achieves the altitude of a determined cupboard."
            }),
            Map.entry(13, new String[] {
                    "%s sneaks with all the subtlety of furniture being moved upstairs.",
                    "Lowering their profile, %s becomes approximately no less suspicious.",
                    "%s crouches. Experts remain divided on whether this is stealth.",
                    "Our subject %s attempts invisibility by becoming slightly shorter.",
                    "%s creeps forward, pursued only by the noise of their own decisions.",
                    "The stealthy %s is now difficult to see, provided one closes both eyes."
            }),
            Map.entry(14, new String[] {
                    "%s climbs upward, declining to explain what awaits them there.",
                    "With grim persistence, %s negotiates a ladder.",
                    "%s ascends, rung by rung, toward an increasingly avoidable problem.",
                    "The vertical migration of %s is now underway.",
                    "%s clings to the wall like an ambitious decorative plate.",
                    "Up goes %s. Down remains available."
            }),
            Map.entry(15, new String[] {
                    "%s enters the water and adopts the technique known as not drowning.",
                    "Here we see %s swimming, to the surprise of several nearby fish.",
                    "%s paddles onward with the elegance of a damp wheelbarrow.",
                    "The aquatic phase of %s begins without adequate paperwork.",
                    "%s moves through the water, wetter but not noticeably wiser.",
                    "Against the current and common sense, %s swims."
            }),
            Map.entry(16, new String[] {
                    "%s opens %s, revealing that the other side remains present.",
                    "A door yields before %s. Diplomacy triumphs at last.",
                    "%s operates %s with the confidence of its inventor.",
                    "The passage opens for %s, who had not prepared for success.",
                    "%s has defeated %s using its one documented weakness.",
                    "With a wooden complaint, %s permits %s to continue."
            }),
            Map.entry(17, new String[] {
                    "%s opens %s and briefly improves the floor.",
                    "The trapdoor obeys %s, despite knowing better.",
                    "%s manipulates %s. Somewhere, a basement becomes nervous.",
                    "A tiny door swings for %s. The occasion remains tiny.",
                    "%s opens %s, inviting gravity into the conversation.",
                    "The hinged floor responds to %s with professional indifference."
            }),
            Map.entry(18, new String[] {
                    "%s trades with %s, each convinced the other has been fooled.",
                    "Commerce occurs between %s and %s. The emeralds refuse comment.",
                    "%s concludes negotiations with %s through vigorous nodding.",
                    "A bargain is struck by %s and %s. Historians will ignore it.",
                    "%s exchanges valuables with %s under the supervision of capitalism.",
                    "The market rewards %s, while %s makes that noise again."
            })
    );

    /**
     * The class holds only static handlers and helpers; the private constructor keeps it from
     * being instantiated.
     */
    private CurseOfTheNarratorEvents() {
    }

    /**
     * Entry for observations of kinds LOOK_BLOCK to HOVER_ITEM that arrive outside the event bus.
     * The report is dropped if m_6084_ is false, m_5833_ is true, or kind is outside 0 to 2, so
     * callers cannot reach the action or movement pools; narrate then applies the curse and
     * cooldown checks. Unlike the event handlers, this path does not consult Config.isEnabled, and
     * narrate's boolean result is ignored.
     */
    public static void clientObservation(
            ServerPlayer player,
            int kind,
            String subject
    ) {
        if (!player.m_6084_() ||
                player.m_5833_() ||
                kind < LOOK_BLOCK ||
                kind > HOVER_ITEM) {
            return;
        }

        narrate(player, kind, subject);
    }

    /**
     * Narrates a block break with kind 3. Events already cancelled when this handler runs, and
     * breaks by anything other than a ServerPlayer, produce no line.
     */
    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (event.isCanceled() ||
                !(event.getPlayer()
                        instanceof ServerPlayer player)) {
            return;
        }

        // The subject is the getString of m_49954_ on the block taken from the event's state, so
        // it names the block that was there before the break.
        narrate(
                player,
                3,
                event.getState().m_60734_()
                        .m_49954_()
                        .getString()
        );
    }

    /**
     * Narrates a craft with kind 4, naming the crafted stack by the getString of its m_41786_; any
     * entity that is not a ServerPlayer is ignored.
     */
    @SubscribeEvent
    public static void crafted(
            PlayerEvent.ItemCraftedEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        narrate(
                player,
                4,
                event.getCrafting()
                        .m_41786_()
                        .getString()
        );
    }

    /**
     * Narrates kind 5 when a ServerPlayer finishes using a stack whose m_41614_ check passes;
     * every other finished use is ignored. The subject comes from the same stack that was tested.
     */
    @SubscribeEvent
    public static void finishedUsing(
            LivingEntityUseItemEvent.Finish event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player) ||
                !event.getItem().m_41614_()) {
            return;
        }

        narrate(
                player,
                5,
                event.getItem()
                        .m_41786_()
                        .getString()
        );
    }

    /**
     * Narrates damage to a ServerPlayer with kind 6, skipping amounts below 2.0F so small hits do
     * not spend the shared READY_AT cooldown: a 1.5F hit is skipped, while a 2.0F hit is narrated
     * if the cooldown has passed.
     */
    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player) ||
                event.getAmount() < 2.0F) {
            return;
        }

        // When m_7639_ on the source is null, the subject is the f_268677_ string of m_269415_
        // with each underscore turned into a space; otherwise it is the getString of m_5446_ on
        // whatever m_7639_ returned.
        String source = event.getSource().m_7639_() == null
                ? event.getSource()
                .m_269415_()
                .f_268677_()
                .replace('_', ' ')
                : event.getSource()
                .m_7639_()
                .m_5446_()
                .getString();

        narrate(player, 6, source);
    }

    /**
     * Narrates kind 7 whenever a ServerPlayer raises this event, naming the target by the
     * getString of its m_5446_; unlike broken, the cancelled state is not checked here.
     */
    @SubscribeEvent
    public static void attack(
            AttackEntityEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        narrate(
                player,
                7,
                event.getTarget()
                        .m_5446_()
                        .getString()
        );
    }

    /**
     * Narrates a right-click on a block: DoorBlock instances use kind 16, TrapDoorBlock instances
     * 17, and every other block the general kind 8. If the event fires more than once for one
     * click, the READY_AT set by the first narration makes the later calls return without
     * speaking.
     */
    @SubscribeEvent
    public static void interact(
            PlayerInteractEvent
                    .RightClickBlock event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        // The block is read from the level at the clicked position with m_8055_, so the subject is
        // whatever block stands there when the handler runs.
        Block block = event.getLevel()
                .m_8055_(event.getPos())
                .m_60734_();

        int kind = block instanceof DoorBlock
                ? 16
                : block instanceof TrapDoorBlock
                ? 17
                : 8;

        narrate(
                player,
                kind,
                block.m_49954_().getString()
        );
    }

    /**
     * Narrates kind 9 with the name of the picked-up item entity's stack, read through m_32055_
     * and then m_41786_; the event's cancelled state is not checked.
     */
    @SubscribeEvent
    public static void pickup(
            EntityItemPickupEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        narrate(
                player,
                9,
                event.getItem()
                        .m_32055_()
                        .m_41786_()
                        .getString()
        );
    }

    /**
     * Narrates kind 12 on every jump by a ServerPlayer with the fixed subject "the air", which
     * none of the kind 12 lines print; READY_AT is what keeps a run of jumps from producing a line
     * each.
     */
    @SubscribeEvent
    public static void jump(
            LivingEvent.LivingJumpEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        narrate(player, 12, "the air");
    }

    /**
     * Narrates kind 18 after a trade, naming the trader by the getString of m_5446_ on the event's
     * abstract villager.
     */
    @SubscribeEvent
    public static void traded(
            TradeWithVillagerEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof ServerPlayer player)) {
            return;
        }

        narrate(
                player,
                18,
                event.getAbstractVillager()
                        .m_5446_()
                        .getString()
        );
    }

    /**
     * Per-player driver. While the curse is not equipped it clears the movement and scene-line
     * keys and stops. While it is equipped it checks for a due scene line on every call, then
     * handles movement narration and the mishap schedule only on counter values that are multiples
     * of 10.
     */
    @SubscribeEvent
    public static void tick(
            TickEvent.PlayerTickEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        // PlayerTickEvent fires in both phases and on both logical sides; restricting to END and
        // ServerPlayer makes the body run once per player tick on the server.
        if (event.phase != TickEvent.Phase.END ||
                !(event.player
                        instanceof ServerPlayer player)) {
            return;
        }

        if (!CurseUtil.equipped(
                player,
                ModEnchantments
                        .CURSE_OF_THE_NARRATOR
                        .get()
        )) {
            // Unequipping drops the last movement and any pending scene line, so a follow-up
            // queued by a mishap is never spoken if the curse comes off first. READY_AT,
            // MOVE_READY_AT and MISHAP_AT stay, so an overdue mishap fires on the first sampled
            // call after re-equipping.
            player.getPersistentData()
                    .m_128473_(LAST_MOVEMENT);
            player.getPersistentData()
                    .m_128473_(SCENE_LINE_AT);
            player.getPersistentData()
                    .m_128473_(SCENE_LINE);
            return;
        }

        // now comes from the level's m_46467_ counter, the same counter every stored time in this
        // class is written from, so all comparisons share one scale.
        long now =
                player.m_284548_().m_46467_();
        // Scene lines are checked before the modulo gate so they are spoken on the first call at
        // or after their due value rather than up to nine values late.
        deliverSceneLine(player, now);

        // Movement and mishaps are sampled only when now is a multiple of 10, for example at 1230
        // and 1240 but not at 1235.
        if (now % 10L != 0L) {
            return;
        }

        // movementKind yields 0 or one of 10 to 15; previous and movementReady read 0 when their
        // keys are missing, so the first movement after equipping counts as a change and passes
        // the cooldown.
        int movement = movementKind(player);
        int previous =
                player.getPersistentData().m_128451_(
                        LAST_MOVEMENT
                );
        long movementReady =
                player.getPersistentData().m_128454_(
                        MOVE_READY_AT
                );

        // A result of 0 stores 0, so resuming the same kind later differs from previous and is
        // narrated again once MOVE_READY_AT allows.
        if (movement == 0) {
            player.getPersistentData()
                    .m_128405_(LAST_MOVEMENT, 0);
        } else if (
                now >= movementReady &&
                        (
                                movement != previous ||
                                        player.m_217043_()
                                                .m_188501_() < 0.12F
                        ) &&
                        narrate(
                                player,
                                movement,
                                "the landscape"
                        )
        ) {
            // This branch runs only when all three parts of the condition hold, tested left to
            // right: MOVE_READY_AT has passed, the kind differs from previous or an m_188501_ draw
            // fell below 0.12F, and narrate spoke. narrate is last so it is only called when the
            // first two hold; a false return, from READY_AT or a missing curse, leaves
            // LAST_MOVEMENT alone and the same change is tried again on the next sample.
            player.getPersistentData()
                    .m_128405_(
                            LAST_MOVEMENT,
                            movement
                    );
            // The next movement line waits 180 plus m_188503_(181): if that call yields 0 the gap
            // is 180, and if it yields 180 the gap is 360. This gap is separate from READY_AT,
            // which only covers the last spoken line.
            player.getPersistentData()
                    .m_128356_(
                            MOVE_READY_AT,
                            now + 180L +
                                    player.m_217043_()
                                            .m_188503_(181)
                    );
        }

        // mishapAt reads 0 when no mishap has been scheduled for this player.
        long mishapAt =
                player.getPersistentData().m_128454_(
                        MISHAP_AT
                );

        // With nothing scheduled, this call only sets a time and fires nothing, so a player with
        // no stored MISHAP_AT waits a full nextMishap delay before the first mishap.
        if (mishapAt == 0L) {
            player.getPersistentData()
                    .m_128356_(
                            MISHAP_AT,
                            nextMishap(player, now)
                    );
        } else if (now >= mishapAt) {
            // Once due, the mishap runs and the next one is scheduled from the current now, so a
            // late sample after re-equipping does not shorten the following interval.
            triggerMishap(player);
            player.getPersistentData()
                    .m_128356_(
                            MISHAP_AT,
                            nextMishap(player, now)
                    );
        }
    }

    /**
     * Classifies movement in a fixed priority. 15 when m_6069_ holds, or when m_20069_ holds and
     * m_165925_ of the m_20184_ vector exceeds 0.0025. Then 14 when m_6147_ holds and the absolute
     * f_82480_ component exceeds 0.02. Then 13 whenever m_6144_ holds, with no motion test. Then
     * 11 when m_20142_ holds and the measure exceeds 0.01. Then 10 when m_20096_ holds and the
     * measure exceeds 0.0025. Otherwise 0.
     */
    private static int movementKind(
            ServerPlayer player
    ) {
        Vec3 movement = player.m_20184_();

        if (player.m_6069_() ||
                (
                        player.m_20069_() &&
                                movement
                                        .m_165925_() >
                                0.0025
                )
        ) {
            return 15;
        }

        if (player.m_6147_() &&
                Math.abs(movement.f_82480_) > 0.02
        ) {
            return 14;
        }

        // Because this test precedes 11 and 10 and has no motion threshold, a player for whom
        // m_6144_ holds reports 13 even while standing, unless 15 or 14 matched first.
        if (player.m_6144_()) {
            return 13;
        }

        // The 11 case needs a measure above 0.01, four times the 0.0025 used for 10, so slower
        // motion while m_20142_ holds falls through to 10 when m_20096_ holds.
        if (player.m_20142_() &&
                movement.m_165925_() >
                        0.01
        ) {
            return 11;
        }

        if (player.m_20096_() &&
                movement.m_165925_() >
                        0.0025
        ) {
            return 10;
        }

        // 0 covers no motion and any state the cases above do not match, such as motion while
        // m_20096_ is false and no other test passed; the tick handler treats 0 as a reset, not a
        // kind to narrate.
        return 0;
    }

    /**
     * Returns now plus 20 times (420 plus m_188503_(481)): a result of 0 from that call schedules
     * now + 8400, and 480 schedules now + 18000. It is only called when now is a multiple of 10,
     * and 20 times any integer is one too, so the result is a multiple of 10 that a later sample
     * hits exactly.
     */
    private static long nextMishap(
            ServerPlayer player,
            long now
    ) {
        return now +
                20L * (420L +
                        player.m_217043_()
                                .m_188503_(481));
    }

    /**
     * Picks one routine from m_188503_(30). Cases 0 to 28 are listed, and default takes any other
     * value the call returns, such as 29. Each routine that gets past its own checks speaks an
     * opening line through speakChoice, which skips READY_AT. All except the sheep and chicken
     * routines then call queueSceneLine, replacing any follow-up still pending.
     */
    private static void triggerMishap(
            ServerPlayer player
    ) {
        switch (player.m_217043_().m_188503_(30)) {
            case 0 -> dropAnvil(player);
            case 1 -> spawnIncidentSheep(player);
            case 2 -> phantomPothole(player);
            case 3 -> lightningInterview(player);
            case 4 -> gravityAudit(player);
            case 5 -> spawnChickenCommittee(player);
            case 6 -> falseCreeper(player);
            case 7 -> snowballAudit(player);
            case 8 -> personalRainCloud(player);
            case 9 -> ominousBell(player);
            case 10 -> unwantedCelebration(player);
            case 11 -> phantomFootsteps(player);
            case 12 -> cowChoir(player);
            case 13 -> beeDrill(player);
            case 14 -> slimeInspection(player);
            case 15 -> fakeFuse(player);
            case 16 -> endermanCritique(player);
            case 17 -> villagerBoardMeeting(player);
            case 18 -> wardenSurvey(player);
            case 19 -> floorIsLavaDrill(player);
            case 20 -> emergencyBubbleBath(player);
            case 21 -> invisibleBanquet(player);
            case 22 -> goatAudition(player);
            case 23 -> cosmicSneeze(player);
            case 24 -> emeraldAudit(player);
            case 25 -> invisibleHorseRace(player);
            case 26 -> incorrectBirthday(player);
            case 27 -> phantomFlyby(player);
            case 28 -> skeletonApplause(player);
            default -> narrativeReboot(player);
        }
    }

    /**
     * Writes the m_49966_ state of Blocks.f_50322_ at m_20183_().m_6630_(8) and creates a
     * FallingBlockEntity there with m_201971_. It goes ahead only when the chunk check on the
     * m_7726_ object passes and the existing state there passes m_247087_. Otherwise it returns
     * with nothing spoken or queued.
     */
    private static void dropAnvil(
            ServerPlayer player
    ) {
        BlockPos origin = player.m_20183_()
                .m_6630_(8);

        // The >> 4 shifts turn block x and z into the 16-block chunk coordinates given to m_5563_;
        // x = -20 gives -2, because an arithmetic shift rounds toward negative infinity.
        if (!(
                player.m_284548_()
                        .m_7726_()
                        .m_5563_(
                                origin.m_123341_() >> 4,
                                origin.m_123343_() >> 4
                        ) &&
                        player.m_284548_()
                                .m_8055_(origin)
                                .m_247087_()
        )) {
            return;
        }

        // The state is written into the level before m_201971_ is called with the same position
        // and state.
        player.m_284548_().m_7731_(
                origin,
                Blocks.f_50322_.m_49966_(),
                3
        );

        FallingBlockEntity anvil =
                FallingBlockEntity.m_201971_(
                        player.m_284548_(),
                        origin,
                        Blocks.f_50322_
                                .m_49966_()
                );
        anvil.m_149656_(2.5F, 24);
        speakChoice(
                player,
                "A wild anvil begins its migration directly above %s. Remarkable.",
                "High above %s, workplace safety quietly packs its bags.",
                "The sky has selected %s for a complimentary anvil demonstration."
        );
        // The follow-up is built by concatenating the player's m_5446_ text at queue time rather
        // than by String.format, so deliverSceneLine speaks it exactly as stored, 95 counter
        // values later.
        queueSceneLine(
                player,
                95L,
                "The anvil completes its descent. Whether " +
                        player.m_5446_().getString() +
                        " completes theirs remains under review."
        );
    }

    /**
     * Creates one marked sheep that incidentSheepTick then steers toward the player, announces in
     * stages and detonates. All four persistent keys are written before the sheep is handed to
     * m_7967_, so its first tick already sees the marker, birth value, owner and stage 0. If
     * m_20615_ returns null, nothing is spawned or spoken.
     */
    private static void spawnIncidentSheep(
            ServerPlayer player
    ) {
        Sheep sheep = EntityType.f_20520_.m_20615_(
                player.m_284548_()
        );

        if (sheep == null) {
            return;
        }

        // The offset is the m_20154_ vector scaled by -7 on x and z, so it points the opposite
        // way. A jitter of (m_188500_() - 0.5) * 5.0 is added on each axis: draws of 0.1 and 0.9
        // give -2.0 and +2.0.
        Vec3 side = player.m_20154_()
                .m_82542_(-7.0, 0.0, -7.0)
                .m_82520_(
                        (player.m_217043_()
                                .m_188500_() -
                                0.5) *
                                5.0,
                        0.0,
                        (player.m_217043_()
                                .m_188500_() -
                                0.5) *
                                5.0
                );
        // The height comes from the MOTION_BLOCKING_NO_LEAVES heightmap at the offset column, so
        // the sheep lands on that column's top surface whatever height the player is at; the 0.5
        // added to x and z centers it in the block.
        BlockPos spawn = player.m_284548_()
                .m_5452_(
                        Heightmap.Types
                                .MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274446_(
                                player.m_20182_()
                                        .m_82549_(side)
                        )
                );
        sheep.m_7678_(
                spawn.m_123341_() + 0.5,
                spawn.m_123342_(),
                spawn.m_123343_() + 0.5,
                player.m_146908_(),
                0.0F
        );
        sheep.m_6593_(
                Component.m_237113_(
                        "A Perfectly Ordinary Sheep"
                )
        );
        sheep.m_20340_(true);
        sheep.m_21530_();
        sheep.getPersistentData()
                .m_128379_(
                        INCIDENT_SHEEP,
                        true
                );
        sheep.getPersistentData()
                .m_128356_(
                        INCIDENT_BORN,
                        player.m_284548_()
                                .m_46467_()
                );
        sheep.getPersistentData()
                .m_128362_(
                        INCIDENT_OWNER,
                        player.m_20148_()
                );
        sheep.getPersistentData()
                .m_128405_(INCIDENT_STAGE, 0);
        player.m_284548_().m_7967_(
                sheep
        );
        speakChoice(
                player,
                "A perfectly ordinary sheep has noticed %s. Its intentions are almost certainly agricultural.",
                "A sheep approaches %s with the serene confidence of an animal carrying no explosives whatsoever.",
                "Nature sends %s an ambassador. The ambassador is ticking."
        );
    }

    /**
     * Runs on every living entity's tick and returns at once unless the entity is a Sheep in a
     * ServerLevel carrying the INCIDENT_SHEEP marker. Age is the current counter minus
     * INCIDENT_BORN, so it keeps growing while the sheep is not ticked and can pass several
     * thresholds at once. When Config.isEnabled is false the handler returns before any cleanup,
     * so marked sheep stay as they are until the flag is on again.
     */
    @SubscribeEvent
    public static void incidentSheepTick(
            LivingEvent.LivingTickEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof Sheep sheep) ||
                !(sheep.m_9236_()
                        instanceof ServerLevel level) ||
                !sheep.getPersistentData().m_128471_(
                        INCIDENT_SHEEP
                )) {
            return;
        }

        long now = level.m_46467_();
        long age = now -
                sheep.getPersistentData().m_128454_(
                        INCIDENT_BORN
                );

        // A marked sheep with no owner UUID has m_146870_ called at once, since there is no player
        // to steer toward.
        if (!sheep.getPersistentData().m_128403_(
                INCIDENT_OWNER
        )) {
            sheep.m_146870_();
            return;
        }

        UUID ownerId = sheep.getPersistentData()
                .m_128342_(INCIDENT_OWNER);
        // The owner is resolved from the stored UUID through m_7654_().m_6846_().m_11259_.
        ServerPlayer player = level.m_7654_()
                .m_6846_()
                .m_11259_(ownerId);

        // If the lookup gives null, the owner is in another level, or the owner no longer has the
        // curse, the sheep is left alone and m_146870_ is called only once age exceeds 120, so a
        // short absence before then does not end the incident.
        if (player == null ||
                player.m_9236_() != level ||
                !CurseUtil.equipped(
                        player,
                        ModEnchantments
                                .CURSE_OF_THE_NARRATOR
                                .get()
                )
        ) {
            if (age > 120L) {
                sheep.m_146870_();
            }
            return;
        }

        // Each tick passes the owner to m_5624_ on the m_21573_ object, with 1.15 until age 55 and
        // 1.5 after it.
        sheep.m_21573_()
                .m_5624_(
                        player,
                        age > 55L
                                ? 1.5
                                : 1.15
                );
        int stage =
                sheep.getPersistentData().m_128451_(
                        INCIDENT_STAGE
                );

        // Stage 0 becomes 1 at age 55 and stage 1 becomes 2 at age 115. The else-if allows one
        // advance per tick, so a sheep whose age jumped past 115 while still at stage 0 speaks the
        // first line now and the second on its next tick.
        if (age >= 55L && stage == 0) {
            sheep.getPersistentData()
                    .m_128405_(
                            INCIDENT_STAGE,
                            1
                    );
            speakChoice(
                    player,
                    "The sheep quickens its pace. %s remains committed to optimism.",
                    "A faint ticking reaches %s. The sheep declines to elaborate.",
                    "The distance closes. %s and the sheep now share a rapidly developing professional relationship."
            );
        } else if (age >= 115L && stage == 1) {
            sheep.getPersistentData()
                    .m_128405_(
                            INCIDENT_STAGE,
                            2
                    );
            speakChoice(
                    player,
                    "At this range, even %s has begun to question the sheep's credentials.",
                    "The sheep is now extremely ordinary and alarmingly nearby.",
                    "%s considers retreat. The sheep considers detonation."
            );
        }

        // Past age 35 the sheep sends ParticleTypes.f_123762_ every tick. On ages that are
        // multiples of 10 it also plays a sound whose last argument, 1.15F + age / 180.0F, rises
        // with age: about 1.48 at age 60 and about 2.09 at age 170.
        if (age > 35L) {
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    sheep.m_20185_(),
                    sheep.m_20186_() + 1.0,
                    sheep.m_20189_(),
                    2,
                    0.18,
                    0.28,
                    0.18,
                    0.01
            );
            if (age % 10L == 0L) {
                level.m_5594_(
                        null,
                        sheep.m_20183_(),
                        SoundEvents.f_12512_,
                        SoundSource.HOSTILE,
                        0.65F,
                        1.15F + age / 180.0F
                );
            }
        }

        // && binds tighter than ||, so detonation happens at age 175 regardless of position, or
        // from age 135 once m_20280_ to the owner is below 2.8. The owner checks above return
        // first, so a sheep without a valid owner never reaches this block.
        if (age >= 175L ||
                sheep.m_20280_(player) < 2.8 &&
                        age >= 135L
        ) {
            speakChoice(
                    player,
                    "The sheep concludes its field study with an aggressively peer-reviewed explosion.",
                    "The sheep presents its findings. They are loud, concise, and mostly spherical.",
                    "Against all available evidence, the sheep was not perfectly ordinary."
            );
            // m_254849_ gets the sheep as its first argument, a point 0.65 above it, 2.1F and
            // ExplosionInteraction.NONE, and m_146870_ is called on the sheep straight after.
            level.m_254849_(
                    sheep,
                    sheep.m_20185_(),
                    sheep.m_20186_() + 0.65,
                    sheep.m_20189_(),
                    2.1F,
                    Level.ExplosionInteraction.NONE
            );
            sheep.m_146870_();
        }
    }

    /**
     * Passes the m_20154_ vector scaled by 0.55 on x and z, with -0.25 in the middle, to m_5997_,
     * then sets f_19864_ true; the other push routines pair those two steps the same way.
     * Particles, a sound and speech follow, and the follow-up is due 105 later.
     */
    private static void phantomPothole(
            ServerPlayer player
    ) {
        Vec3 stumble = player.m_20154_()
                .m_82542_(0.55, 0.0, 0.55);
        player.m_5997_(
                stumble.f_82479_,
                -0.25,
                stumble.f_82481_
        );
        player.f_19864_ = true;
        player.m_284548_().m_8767_(
                ParticleTypes.f_123759_,
                player.m_20185_(),
                player.m_20186_() + 0.1,
                player.m_20189_(),
                10,
                0.5,
                0.08,
                0.5,
                0.02
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11993_,
                SoundSource.PLAYERS,
                0.8F,
                0.7F
        );
        speakChoice(
                player,
                "A hole appears just in time for %s to fall into it. The terrain denies prior involvement.",
                "%s discovers a rare migratory pothole with both feet.",
                "The ground beneath %s briefly develops a sense of humor."
        );
        queueSceneLine(
                player,
                105L,
                "Having survived the geological ambush, " +
                        player.m_5446_().getString() +
                        " proceeds as though dignity remains recoverable."
        );
    }

    /**
     * Places a LightningBolt 2.5 along the m_20154_ vector from the player, keeping the player's
     * m_20186_ as its middle coordinate, calls m_20874_(true) on it and hands it to m_7967_. If
     * m_20615_ returns null, the routine returns with nothing spoken.
     */
    private static void lightningInterview(
            ServerPlayer player
    ) {
        Vec3 ahead = player.m_20182_()
                .m_82549_(player.m_20154_().m_82542_(2.5, 0.0, 2.5));
        LightningBolt lightning =
                EntityType.f_20465_.m_20615_(
                        player.m_284548_()
                );
        if (lightning == null) {
            return;
        }

        lightning.m_6027_(
                ahead.f_82479_,
                player.m_20186_(),
                ahead.f_82481_
        );
        lightning.m_20874_(true);
        player.m_284548_().m_7967_(
                lightning
        );
        speakChoice(
                player,
                "The heavens interrupt %s with a brief but strongly worded statement.",
                "Lightning requests an interview with %s. It has brought its own lighting.",
                "A celestial flash examines %s and immediately asks for a second opinion."
        );
        queueSceneLine(
                player,
                90L,
                "The sky declines further questions. " +
                        player.m_5446_().getString() +
                        " is returned to regular programming."
        );
    }

    /**
     * Passes two MobEffectInstance objects to m_7292_, both with amplifier 0 and the flags false,
     * false, true: MobEffects.f_19620_ with duration 55 and MobEffects.f_19591_ with duration 150,
     * so the second outlasts the first by 95. The follow-up is due 115 later.
     */
    private static void gravityAudit(
            ServerPlayer player
    ) {
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19620_,
                        55,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19591_,
                        150,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(),
                player.m_20186_() + 0.2,
                player.m_20189_(),
                16,
                0.45,
                0.12,
                0.45,
                0.025
        );
        speakChoice(
                player,
                "Gravity has misplaced %s. A retrieval team has not been dispatched.",
                "%s rises gently, having been promoted beyond the ground's jurisdiction.",
                "For reasons known only to physics, %s is being returned to the sky."
        );
        queueSceneLine(
                player,
                115L,
                "Gravity locates the missing paperwork and begins returning " +
                        player.m_5446_().getString() +
                        " to the floor."
        );
    }

    /**
     * Creates up to four marked chickens on a radius-3 circle around m_20185_ and m_20189_, at 0,
     * 90, 180 and 270 degrees, each given its angle in degrees as yaw. Index 0 becomes the leader,
     * with the other name, m_20340_(true) and INCIDENT_LEADER true. All four store the same owner
     * and stage 0, and a birth value read at the same moment, which incidentChickenTick reads.
     */
    private static void spawnChickenCommittee(
            ServerPlayer player
    ) {
        int made = 0;

        for (int index = 0; index < 4; index++) {
            Chicken chicken = EntityType.f_20555_.m_20615_(
                    player.m_284548_()
            );
            if (chicken == null) {
                continue;
            }

            // For index 1 the angle is pi / 2, so the offset is about (0, 3) in x and z and the
            // yaw 90.0F.
            double angle = Math.PI * 2.0 * index / 4.0;
            chicken.m_7678_(
                    player.m_20185_() +
                            Math.cos(angle) * 3.0,
                    player.m_20186_(),
                    player.m_20189_() +
                            Math.sin(angle) * 3.0,
                    (float) Math.toDegrees(angle),
                    0.0F
            );
            chicken.m_6593_(
                    Component.m_237113_(
                            index == 0
                                    ? "Committee Chairhen"
                                    : "Concerned Official"
                    )
            );
            chicken.m_20340_(index == 0);
            chicken.m_21530_();
            chicken.getPersistentData()
                    .m_128379_(
                            INCIDENT_CHICKEN,
                            true
                    );
            chicken.getPersistentData()
                    .m_128379_(
                            INCIDENT_LEADER,
                            index == 0
                    );
            chicken.getPersistentData()
                    .m_128356_(
                            INCIDENT_BORN,
                            player.m_284548_()
                                    .m_46467_()
                    );
            chicken.getPersistentData()
                    .m_128362_(
                            INCIDENT_OWNER,
                            player.m_20148_()
                    );
            chicken.getPersistentData()
                    .m_128405_(INCIDENT_STAGE, 0);
            player.m_284548_().m_7967_(
                    chicken
            );
            made++;
        }

        // made counts chickens actually handed to m_7967_. If none were created nothing is said,
        // while a committee of fewer than four still gets the opening line.
        if (made == 0) {
            return;
        }
        speakChoice(
                player,
                "A committee of chickens convenes around %s. The agenda is classified.",
                "%s has been selected for an unscheduled poultry audit.",
                "Four local officials approach %s. All are chickens, and all appear disappointed."
        );
    }

    /**
     * Plays a sound and sends particles at a point 1.4 behind the player, found by subtracting the
     * scaled m_20154_ vector from m_20182_, then speaks and queues a follow-up 72 later. No entity
     * is created.
     */
    private static void falseCreeper(
            ServerPlayer player
    ) {
        Vec3 behind = player.m_20182_()
                .m_82546_(
                        player.m_20154_()
                                .m_82542_(1.4, 0.0, 1.4)
                );
        player.m_284548_().m_5594_(
                null,
                BlockPos.m_274446_(behind),
                SoundEvents.f_11837_,
                SoundSource.HOSTILE,
                1.0F,
                0.9F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123762_,
                behind.f_82479_,
                behind.f_82480_ + 0.8,
                behind.f_82481_,
                18,
                0.35,
                0.7,
                0.35,
                0.02
        );
        speakChoice(
                player,
                "Behind %s, something begins hissing. Their posture becomes unexpectedly attentive.",
                "%s hears the universal sound of immediate architectural concern.",
                "A creeper appears to have found %s. The creeper itself appears to have been misplaced."
        );
        queueSceneLine(
                player,
                72L,
                "There is no creeper. " +
                        player.m_5446_().getString() +
                        " has nevertheless completed a thorough emotional evacuation."
        );
    }

    /**
     * Creates up to ten snowballs evenly spaced on a radius-6 circle, each raised by 2.5 plus
     * m_188500_() * 2.0 and aimed at m_146892_. Unlike the chicken committee, the speech and
     * follow-up run even if m_20615_ returned null every time.
     */
    private static void snowballAudit(
            ServerPlayer player
    ) {
        for (int index = 0; index < 10; index++) {
            double angle = Math.PI * 2.0 * index / 10.0;
            Snowball snowball = EntityType.f_20477_.m_20615_(
                    player.m_284548_()
            );
            if (snowball == null) {
                continue;
            }

            // For index 3 the angle is 108 degrees, so the horizontal offset is about (-1.85,
            // 5.71).
            Vec3 start = player.m_20182_()
                    .m_82520_(
                            Math.cos(angle) * 6.0,
                            2.5 +
                                    player.m_217043_()
                                            .m_188500_() *
                                            2.0,
                            Math.sin(angle) * 6.0
                    );
            snowball.m_6027_(
                    start.f_82479_,
                    start.f_82480_,
                    start.f_82481_
            );
            // aim is the unit vector from the snowball's start to m_146892_; m_6686_ receives it
            // with 0.75F and 8.0F, so all ten head for the same point with the same settings.
            Vec3 aim = player.m_146892_()
                    .m_82546_(start)
                    .m_82541_();
            snowball.m_6686_(
                    aim.f_82479_,
                    aim.f_82480_,
                    aim.f_82481_,
                    0.75F,
                    8.0F
            );
            player.m_284548_().m_7967_(
                    snowball
            );
        }
        speakChoice(
                player,
                "%s is selected for a surprise meteorological evaluation. The weather is mostly snowballs.",
                "A ten-point snowball audit begins around %s without prior notice.",
                "Winter files several small, fast-moving complaints against %s."
        );
        queueSceneLine(
                player,
                90L,
                "The snowball inquiry concludes. " +
                        player.m_5446_().getString() +
                        " has learned nothing and is slightly colder."
        );
    }

    /**
     * Produces only particles centered 3.2 above the player and one sound on the WEATHER source,
     * then speech and a follow-up 100 later; the player is not changed.
     */
    private static void personalRainCloud(
            ServerPlayer player
    ) {
        player.m_284548_().m_8767_(
                ParticleTypes.f_123804_,
                player.m_20185_(),
                player.m_20186_() + 3.2,
                player.m_20189_(),
                90,
                1.15,
                0.2,
                1.15,
                0.06
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12541_,
                SoundSource.WEATHER,
                1.2F,
                0.85F
        );
        speakChoice(
                player,
                "A highly localized rain cloud forms over %s, citing personal reasons.",
                "The forecast above %s has been revised to emotionally specific drizzle.",
                "%s receives several square feet of private weather."
        );
        queueSceneLine(
                player,
                100L,
                "The cloud departs, satisfied that " +
                        player.m_5446_().getString() +
                        " has been adequately singled out."
        );
    }

    /**
     * Passes MobEffects.f_216964_ with duration 70 to m_7292_, plays one sound on the BLOCKS
     * source and sends particles; the follow-up text is fixed and does not name the player.
     */
    private static void ominousBell(
            ServerPlayer player
    ) {
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_216964_,
                        70,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11699_,
                SoundSource.BLOCKS,
                1.5F,
                0.55F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123746_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                22,
                1.2,
                0.8,
                1.2,
                0.025
        );
        speakChoice(
                player,
                "A distant bell tolls for %s. Billing information will follow.",
                "Darkness gathers around %s as an unseen bell announces absolutely nothing useful.",
                "The world pauses to ring one deeply unnecessary bell at %s."
        );
        queueSceneLine(
                player,
                100L,
                "The omen passes. Its meaning was either profound or unavailable."
        );
    }

    /**
     * Sends particles and plays two sounds at the same position with different last arguments,
     * 1.2F and 0.9F; nothing else about the player changes.
     */
    private static void unwantedCelebration(
            ServerPlayer player
    ) {
        player.m_284548_().m_8767_(
                ParticleTypes.f_123815_,
                player.m_20185_(),
                player.m_20186_() + 1.3,
                player.m_20189_(),
                75,
                1.5,
                1.8,
                1.5,
                0.14
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11928_,
                SoundSource.PLAYERS,
                1.0F,
                1.2F
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11934_,
                SoundSource.PLAYERS,
                1.0F,
                0.9F
        );
        speakChoice(
                player,
                "An unsolicited celebration erupts around %s. No achievement can be identified.",
                "The universe congratulates %s for something it refuses to specify.",
                "Confetti surrounds %s, marking another triumphant completion of being present."
        );
        queueSceneLine(
                player,
                95L,
                "The celebration ends before " +
                        player.m_5446_().getString() +
                        " can discover what it was for."
        );
    }

    /**
     * Builds eight positions 45 degrees apart on a radius-3 circle, keeping m_20186_ as the middle
     * coordinate. At each it plays a sound whose last argument is 0.7F plus m_188501_() * 0.25F,
     * and calls m_142346_ with the player, GameEvent.f_157785_ and that position. The follow-up is
     * due 110 later.
     */
    private static void phantomFootsteps(
            ServerPlayer player
    ) {
        for (int index = 0; index < 8; index++) {
            double angle = Math.PI * 2.0 * index / 8.0;
            BlockPos step = BlockPos.m_274561_(
                    player.m_20185_() +
                            Math.cos(angle) * 3.0,
                    player.m_20186_(),
                    player.m_20189_() +
                            Math.sin(angle) * 3.0
            );
            player.m_284548_().m_5594_(
                    null,
                    step,
                    SoundEvents.f_12450_,
                    SoundSource.HOSTILE,
                    0.65F,
                    0.7F +
                            player.m_217043_()
                                    .m_188501_() *
                                    0.25F
            );
            player.m_284548_().m_142346_(
                    player,
                    GameEvent.f_157785_,
                    step
            );
        }
        speakChoice(
                player,
                "Footsteps circle %s. Their owner has declined to render.",
                "%s is surrounded by the unmistakable sound of somebody else's problem approaching.",
                "An invisible walking tour begins around %s. Attendance is mandatory."
        );
        queueSceneLine(
                player,
                110L,
                "The footsteps stop. Whatever followed " +
                        player.m_5446_().getString() +
                        " has apparently lost interest. For now."
        );
    }

    /**
     * Uses soundRing with count 7 and radius 4.0, then sends particles 1.8 above the player; the
     * follow-up text is fixed.
     */
    private static void cowChoir(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_11830_,
                7,
                4.0,
                0.8F,
                0.65F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123758_,
                player.m_20185_(),
                player.m_20186_() + 1.8,
                player.m_20189_(),
                26,
                2.0,
                0.8,
                2.0,
                0.8
        );
        speakChoice(
                player,
                "An invisible choir of cows performs for %s. The harmony is structurally unsound.",
                "%s receives a private bovine concert in seven-part moo.",
                "Local cattle dedicate their latest experimental album to %s."
        );
        queueSceneLine(
                player,
                105L,
                "The choir concludes without an encore. Critics describe it as udderly unnecessary."
        );
    }

    /**
     * soundRing with count 8, radius 3.5 and pitch 1.15F, then particles; no entity or effect is
     * involved.
     */
    private static void beeDrill(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_11690_,
                8,
                3.5,
                0.65F,
                1.15F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_175828_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                35,
                1.7,
                1.0,
                1.7,
                0.04
        );
        speakChoice(
                player,
                "%s has triggered the emergency bee drill. There are no bees, which is exactly what they want us to think.",
                "A cloud of administrative buzzing surrounds %s and demands to see a flower permit.",
                "Invisible bees inspect %s for unauthorized pollen."
        );
        queueSceneLine(
                player,
                110L,
                "The bees file no charges, but retain the right to buzz dramatically later."
        );
    }

    /**
     * Passes (0, 1.05, 0) to m_5997_ and sets f_19864_, then gives MobEffects.f_19591_ with
     * duration 90, the effect gravityAudit and cosmicSneeze give with durations 150 and 70.
     */
    private static void slimeInspection(
            ServerPlayer player
    ) {
        player.m_5997_(
                0.0,
                1.05,
                0.0
        );
        player.f_19864_ = true;
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19591_,
                        90,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123753_,
                player.m_20185_(),
                player.m_20186_() + 0.2,
                player.m_20189_(),
                24,
                0.8,
                0.2,
                0.8,
                0.08
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12387_,
                SoundSource.HOSTILE,
                1.2F,
                0.7F
        );
        speakChoice(
                player,
                "The ground rejects %s with the unmistakable paperwork of a slime block.",
                "%s is promoted several feet upward by the Department of Bounce.",
                "A subterranean slime briefly mistakes %s for a trampoline."
        );
        queueSceneLine(
                player,
                95L,
                "The bounce inspection is complete. Landing remains the participant's responsibility."
        );
    }

    /**
     * soundRing with five copies of SoundEvents.f_12512_, the sound the incident sheep plays on
     * every tenth age value, at radius 2.8; nothing is created or detonated.
     */
    private static void fakeFuse(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_12512_,
                5,
                2.8,
                0.7F,
                1.3F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123755_,
                player.m_20185_(),
                player.m_20186_() + 0.5,
                player.m_20189_(),
                24,
                1.4,
                0.7,
                1.4,
                0.025
        );
        speakChoice(
                player,
                "Five invisible fuses ignite light around %s. The budget did not include explosives.",
                "%s hears a countdown conducted entirely in hissing.",
                "The immediate vicinity of %s begins making legally concerning noises."
        );
        queueSceneLine(
                player,
                90L,
                "Nothing explodes. Suspense submits an invoice anyway."
        );
    }

    /**
     * soundRing with count 4 and radius 4.0, particles, and MobEffects.f_19604_ with duration 75
     * passed to m_7292_.
     */
    private static void endermanCritique(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_11851_,
                4,
                4.0,
                0.8F,
                0.65F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123789_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                55,
                2.2,
                1.2,
                2.2,
                0.08
        );
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19604_,
                        75,
                        0,
                        false,
                        false,
                        true
                )
        );
        speakChoice(
                player,
                "Several invisible endermen stare at %s and silently lower their expectations.",
                "%s is subjected to an interdimensional performance review.",
                "The End briefly examines %s, then pretends the connection dropped."
        );
        queueSceneLine(
                player,
                115L,
                "The endermen leave without moving a block. Their disappointment was load-bearing enough."
        );
    }

    /**
     * soundRing with count 8, radius 4.0 and pitch 0.8F, then particles 1.4 above the player; only
     * sounds and particles result.
     */
    private static void villagerBoardMeeting(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_12503_,
                8,
                4.0,
                0.75F,
                0.8F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123792_,
                player.m_20185_(),
                player.m_20186_() + 1.4,
                player.m_20189_(),
                22,
                2.0,
                0.8,
                2.0,
                0.02
        );
        speakChoice(
                player,
                "An invisible village board convenes around %s. The first motion is a disappointed hrmm.",
                "%s is called before the Council of Unreasonably Expensive Bread.",
                "Eight unseen villagers debate whether %s qualifies as village infrastructure."
        );
        queueSceneLine(
                player,
                115L,
                "The board rejects the proposal, raises carrot prices, and adjourns noisily."
        );
    }

    /**
     * Gives MobEffects.f_216964_ with duration 90, longer than ominousBell's 70, then soundRing
     * with count 4 and radius 5.0 and particles; the follow-up is due 120 later.
     */
    private static void wardenSurvey(
            ServerPlayer player
    ) {
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_216964_,
                        90,
                        0,
                        false,
                        false,
                        true
                )
        );
        soundRing(
                player,
                SoundEvents.f_215762_,
                4,
                5.0,
                1.0F,
                0.75F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_235898_,
                player.m_20185_(),
                player.m_20186_() + 0.8,
                player.m_20189_(),
                28,
                2.3,
                1.0,
                2.3,
                0.035
        );
        speakChoice(
                player,
                "The Deep Dark contacts %s regarding a brief customer satisfaction survey.",
                "%s hears several enormous heartbeats. None appear emotionally supportive.",
                "A warden-shaped absence asks %s to rate their recent screaming experience."
        );
        queueSceneLine(
                player,
                120L,
                "The survey records only breathing and marks the response as deeply suspicious."
        );
    }

    /**
     * Calls m_20254_ with 2 on the player, sends particles just above the feet and plays one sound
     * on the HOSTILE source. The follow-up is due 80 later, the shortest queued delay apart from
     * falseCreeper's 72.
     */
    private static void floorIsLavaDrill(
            ServerPlayer player
    ) {
        player.m_20254_(2);
        player.m_284548_().m_8767_(
                ParticleTypes.f_123744_,
                player.m_20185_(),
                player.m_20186_() + 0.12,
                player.m_20189_(),
                48,
                1.8,
                0.08,
                1.8,
                0.045
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.HOSTILE,
                1.0F,
                0.9F
        );
        speakChoice(
                player,
                "The floor beneath %s is declared lava by emergency decree.",
                "%s begins an unscheduled fire-resistance practical. Preparation was discouraged.",
                "For two educational seconds, %s becomes part of the Nether curriculum."
        );
        queueSceneLine(
                player,
                80L,
                "The drill ends. The floor returns to merely being judgmental."
        );
    }

    /**
     * Sends particles around the player and plays one sound; no effect, push or entity is
     * involved.
     */
    private static void emergencyBubbleBath(
            ServerPlayer player
    ) {
        player.m_284548_().m_8767_(
                ParticleTypes.f_123795_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                85,
                1.3,
                1.2,
                1.3,
                0.15
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11807_,
                SoundSource.PLAYERS,
                1.3F,
                0.8F
        );
        speakChoice(
                player,
                "%s is issued an emergency bubble bath by a committee that has seen their armor.",
                "The ocean remotely washes %s without consent or meaningful results.",
                "Bubbles envelop %s. Cleanliness remains an allegation."
        );
        queueSceneLine(
                player,
                100L,
                "The bubbles depart. Soap was apparently outside the enchantment budget."
        );
    }

    /**
     * Plays two sounds at the player's m_20183_ with last arguments 0.75F and 0.65F, then sends
     * particles.
     */
    private static void invisibleBanquet(
            ServerPlayer player
    ) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11912_,
                SoundSource.PLAYERS,
                1.0F,
                0.75F
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12321_,
                SoundSource.PLAYERS,
                1.2F,
                0.65F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123749_,
                player.m_20185_(),
                player.m_20186_() + 1.2,
                player.m_20189_(),
                34,
                1.0,
                0.7,
                1.0,
                0.08
        );
        speakChoice(
                player,
                "An invisible banquet occurs around %s. They have not been offered a chair.",
                "%s attends a feast where every course is consumed by somebody else.",
                "Unseen diners surround %s, chew loudly, and refuse to split the bill."
        );
        queueSceneLine(
                player,
                105L,
                "The banquet concludes with one final burp and no leftovers."
        );
    }

    /**
     * After soundRing with count 6 and radius 5.0, negates the x and z of the m_20154_ vector and
     * scales them by 0.7 with 0.28 in the middle for m_5997_: a vector with x 0 and z 1 gives (0,
     * 0.28, -0.7).
     */
    private static void goatAudition(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_144171_,
                6,
                5.0,
                1.0F,
                0.85F
        );
        player.m_5997_(
                -player.m_20154_().f_82479_ * 0.7,
                0.28,
                -player.m_20154_().f_82481_ * 0.7
        );
        player.f_19864_ = true;
        player.m_284548_().m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(),
                player.m_20186_() + 0.5,
                player.m_20189_(),
                18,
                0.7,
                0.4,
                0.7,
                0.05
        );
        speakChoice(
                player,
                "%s has wandered into an invisible screaming-goat audition.",
                "Six unseen goats offer %s their professional opinion at maximum volume.",
                "The mountains send %s a strongly worded goat chorus and a complimentary shove."
        );
        queueSceneLine(
                player,
                105L,
                "The goats award themselves the role and leave before rehearsals begin."
        );
    }

    /**
     * Passes m_5997_ a random x and z of (m_188500_() - 0.5) * 1.2 each, spanning -0.6 to 0.6 for
     * draws from 0 to 1, with a fixed 0.65 in the middle, then gives MobEffects.f_19591_ with
     * duration 70.
     */
    private static void cosmicSneeze(
            ServerPlayer player
    ) {
        player.m_5997_(
                (
                        player.m_217043_()
                                .m_188500_() - 0.5
                ) * 1.2,
                0.65,
                (
                        player.m_217043_()
                                .m_188500_() - 0.5
                ) * 1.2
        );
        player.f_19864_ = true;
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19591_,
                        70,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123813_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                4,
                0.35,
                0.35,
                0.35,
                0.02
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                0.85F,
                1.5F
        );
        speakChoice(
                player,
                "The universe sneezes directly beneath %s and declines to cover its mouth.",
                "%s is displaced by a small but cosmically significant achoo.",
                "Space itself appears allergic to %s."
        );
        queueSceneLine(
                player,
                90L,
                "Reality says bless you to itself. Nobody checks on " +
                        player.m_5446_().getString() +
                        "."
        );
    }

    /**
     * soundRing with count 9, radius 3.0 and pitch 1.55F, the highest pitch passed to soundRing,
     * then particles.
     */
    private static void emeraldAudit(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_11871_,
                9,
                3.0,
                0.55F,
                1.55F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123748_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                40,
                1.8,
                1.0,
                1.8,
                0.08
        );
        speakChoice(
                player,
                "%s is audited by nine invisible emeralds. All finances remain suspiciously intact.",
                "The economy examines %s and discovers an alarming shortage of receipts.",
                "Invisible accountants circle %s, counting everything except correctly."
        );
        queueSceneLine(
                player,
                115L,
                "The audit finds several emotional liabilities and no taxable diamonds."
        );
    }

    /**
     * soundRing with count 12 at radius 6.0, giving 30-degree spacing, then particles kept close
     * to the feet.
     */
    private static void invisibleHorseRace(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_11977_,
                12,
                6.0,
                0.9F,
                0.9F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(),
                player.m_20186_() + 0.2,
                player.m_20189_(),
                45,
                2.8,
                0.15,
                2.8,
                0.04
        );
        speakChoice(
                player,
                "An invisible horse race thunders around %s. They are somehow losing.",
                "%s finds themselves standing in lane four of a race with no visible horses.",
                "Twelve sets of phantom hooves pass %s and immediately dispute the photo finish."
        );
        queueSceneLine(
                player,
                115L,
                "The winning horse cannot be located. Prize money is withheld pending visibility."
        );
    }

    /**
     * Sends two particle bursts at different heights and plays one sound obtained through
     * f_12210_.get(), unlike the other SoundEvents fields, which are passed directly.
     */
    private static void incorrectBirthday(
            ServerPlayer player
    ) {
        player.m_284548_().m_8767_(
                ParticleTypes.f_123750_,
                player.m_20185_(),
                player.m_20186_() + 1.5,
                player.m_20189_(),
                35,
                1.4,
                1.0,
                1.4,
                0.06
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123815_,
                player.m_20185_(),
                player.m_20186_() + 2.0,
                player.m_20189_(),
                40,
                1.8,
                1.4,
                1.8,
                0.11
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12210_.get(),
                SoundSource.PLAYERS,
                1.1F,
                1.3F
        );
        speakChoice(
                player,
                "A birthday celebration begins for %s. Records indicate their birthday is not today.",
                "%s is congratulated on turning an undisclosed and probably incorrect age.",
                "The world wishes %s a happy birthday with legally insufficient evidence."
        );
        queueSceneLine(
                player,
                110L,
                "There is no cake. The party organizer has been promoted."
        );
    }

    /**
     * soundRing with count 10 at radius 7.0, the widest ring passed to it, and particles centered
     * 4.0 above the player.
     */
    private static void phantomFlyby(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_12230_,
                10,
                7.0,
                0.85F,
                0.7F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123783_,
                player.m_20185_(),
                player.m_20186_() + 4.0,
                player.m_20189_(),
                60,
                3.5,
                1.0,
                3.5,
                0.08
        );
        speakChoice(
                player,
                "A squadron of invisible phantoms conducts a low flyby over %s.",
                "%s receives an aerial inspection from aircraft made entirely of insomnia.",
                "Ten phantom-shaped noises circle %s and argue over landing clearance."
        );
        queueSceneLine(
                player,
                120L,
                "The squadron departs toward somebody who has slept even less."
        );
    }

    /**
     * soundRing with count 8, radius 4.0 and pitch 1.25F, then particles.
     */
    private static void skeletonApplause(
            ServerPlayer player
    ) {
        soundRing(
                player,
                SoundEvents.f_12423_,
                8,
                4.0,
                0.7F,
                1.25F
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_123746_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                32,
                2.0,
                1.0,
                2.0,
                0.035
        );
        speakChoice(
                player,
                "An invisible skeleton audience applauds %s by rattling every bone at once.",
                "%s receives a standing ovation from spectators physically incapable of sitting comfortably.",
                "Eight unseen skeletons review %s with dry, calcium-rich enthusiasm."
        );
        queueSceneLine(
                player,
                105L,
                "The audience gives the performance two thumbs up, after locating several spare thumbs."
        );
    }

    /**
     * Reached through triggerMishap's default branch. Gives MobEffects.f_19619_ with duration 100,
     * sends particles and plays one sound, then queues a fixed follow-up 120 later.
     */
    private static void narrativeReboot(
            ServerPlayer player
    ) {
        player.m_7292_(
                new MobEffectInstance(
                        MobEffects.f_19619_,
                        100,
                        0,
                        false,
                        false,
                        true
                )
        );
        player.m_284548_().m_8767_(
                ParticleTypes.f_175830_,
                player.m_20185_(),
                player.m_20186_() + 1.0,
                player.m_20189_(),
                55,
                1.4,
                1.2,
                1.4,
                0.09
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12376_,
                SoundSource.PLAYERS,
                1.0F,
                1.4F
        );
        speakChoice(
                player,
                "The narrative surrounding %s crashes and restarts in safe mode.",
                "%s experiences a mandatory plot reboot. Unsaved character development may be lost.",
                "Reality briefly updates %s to version two point zero, then forgets the changelog."
        );
        queueSceneLine(
                player,
                120L,
                "Narrative services resume. The original bugs have been retained for compatibility."
        );
    }

    /**
     * Plays count copies of sound at equal angles on a circle of the given radius around m_20185_
     * and m_20189_, keeping m_20186_, all on the HOSTILE source. Each pitch is nudged by
     * (m_188501_() - 0.5F) * 0.12F, within ±0.06 for draws from 0 to 1. With count 4 and radius 5
     * the offsets in x and z are (5, 0), (0, 5), (-5, 0) and (0, -5). A count of 0 skips the loop,
     * so the division by count is never evaluated.
     */
    private static void soundRing(
            ServerPlayer player,
            SoundEvent sound,
            int count,
            double radius,
            float volume,
            float pitch
    ) {
        for (int index = 0; index < count; index++) {
            double angle = Math.PI * 2.0 * index / count;
            BlockPos at = BlockPos.m_274561_(
                    player.m_20185_() +
                            Math.cos(angle) * radius,
                    player.m_20186_(),
                    player.m_20189_() +
                            Math.sin(angle) * radius
            );
            player.m_284548_().m_5594_(
                    null,
                    at,
                    sound,
                    SoundSource.HOSTILE,
                    volume,
                    pitch +
                            (
                                    player.m_217043_()
                                            .m_188501_() - 0.5F
                            ) * 0.12F
            );
        }
    }

    /**
     * Drives committee chickens like incidentSheepTick drives the sheep, but with stricter
     * cleanup. A chicken whose owner key, lookup, level or curse check fails has m_146870_ called
     * on that very tick, with no grace age. Otherwise each chicken passes the owner to m_5624_ at
     * 0.85 and plays a sound on ages divisible by 35. At age 220 it sends particles and m_146870_
     * is called.
     */
    @SubscribeEvent
    public static void incidentChickenTick(
            LivingEvent.LivingTickEvent event
    ) {
        if (!Config.isEnabled("curse_of_the_narrator")) {
            return;
        }

        if (!(event.getEntity()
                instanceof Chicken chicken) ||
                !(chicken.m_9236_()
                        instanceof ServerLevel level) ||
                !chicken.getPersistentData().m_128471_(
                        INCIDENT_CHICKEN
                )) {
            return;
        }

        long now = level.m_46467_();
        long age = now -
                chicken.getPersistentData().m_128454_(
                        INCIDENT_BORN
                );
        // The lookup runs only when the UUID key exists; otherwise player stays null and the check
        // below removes the chicken.
        ServerPlayer player = chicken
                .getPersistentData()
                .m_128403_(INCIDENT_OWNER)
                ? level.m_7654_()
                .m_6846_()
                .m_11259_(
                        chicken.getPersistentData()
                                .m_128342_(
                                        INCIDENT_OWNER
                                )
                )
                : null;

        if (player == null ||
                player.m_9236_() != level ||
                !CurseUtil.equipped(
                        player,
                        ModEnchantments
                                .CURSE_OF_THE_NARRATOR
                                .get()
                )
        ) {
            chicken.m_146870_();
            return;
        }

        chicken.m_21573_()
                .m_5624_(player, 0.85);

        // Age comes from the level counter, so a chicken that is not ticked on an exact multiple
        // of 35 skips that sound rather than playing it late.
        if (age % 35L == 0L) {
            level.m_5594_(
                    null,
                    chicken.m_20183_(),
                    SoundEvents.f_11750_,
                    SoundSource.NEUTRAL,
                    0.6F,
                    0.8F
            );
        }

        // Only the leader advances INCIDENT_STAGE and speaks, at ages 65 and 145, one advance per
        // tick because of the else-if; if the leader is gone before then, no one speaks the
        // verdict lines.
        if (chicken.getPersistentData().m_128471_(
                INCIDENT_LEADER
        )) {
            int stage =
                    chicken.getPersistentData()
                            .m_128451_(INCIDENT_STAGE);

            if (age >= 65L && stage == 0) {
                chicken.getPersistentData().m_128405_(
                        INCIDENT_STAGE,
                        1
                );
                speakChoice(
                        player,
                        "The committee circles %s. Minutes are taken. None are flattering.",
                        "Chairhen calls the meeting to order. %s is denied representation.",
                        "After careful inspection, the chickens find %s insufficiently chicken-shaped."
                );
            } else if (age >= 145L && stage == 1) {
                chicken.getPersistentData().m_128405_(
                        INCIDENT_STAGE,
                        2
                );
                speakChoice(
                        player,
                        "The vote is unanimous. %s has been found guilty of unspecified conduct.",
                        "The committee reaches its verdict: several stern clucks and no actionable guidance.",
                        "%s appeals the decision. The chickens pretend not to speak Common."
                );
            }
        }

        // The committee's birth values were read in one loop, so all four reach 220 together and
        // leave on the same tick, provided each is ticked then.
        if (age >= 220L) {
            level.m_8767_(
                    ParticleTypes.f_123759_,
                    chicken.m_20185_(),
                    chicken.m_20186_() + 0.5,
                    chicken.m_20189_(),
                    5,
                    0.2,
                    0.25,
                    0.2,
                    0.015
            );
            chicken.m_146870_();
        }
    }

    /**
     * Stores one follow-up per player, due at the current counter plus delay: a line queued at
     * 5000 with delay 95 is due at 5095. A second call before delivery overwrites both keys, so
     * only the newest line survives.
     */
    private static void queueSceneLine(
            ServerPlayer player,
            long delay,
            String line
    ) {
        player.getPersistentData().m_128356_(
                SCENE_LINE_AT,
                player.m_284548_()
                        .m_46467_() + delay
        );
        player.getPersistentData().m_128359_(
                SCENE_LINE,
                line
        );
    }

    /**
     * Speaks the pending follow-up on the first call at or after its due value; a due value of 0
     * means nothing is queued. Both keys are removed before speaking, so the line is delivered
     * once, and blank text is then dropped. READY_AT is not checked here, so a follow-up can cut
     * into the cooldown left by a narrated action, after which speak sets READY_AT again from now.
     */
    private static void deliverSceneLine(
            ServerPlayer player,
            long now
    ) {
        long due = player.getPersistentData()
                .m_128454_(SCENE_LINE_AT);

        if (due == 0L || now < due) {
            return;
        }

        String line = player.getPersistentData()
                .m_128461_(SCENE_LINE);
        player.getPersistentData()
                .m_128473_(SCENE_LINE_AT);
        player.getPersistentData()
                .m_128473_(SCENE_LINE);

        if (!line.isBlank()) {
            speak(player, line);
        }
    }

    /**
     * Picks one line with m_188503_(choices.length) and formats it with the player's m_5446_ text
     * as its only argument; lines without %s come out unchanged, and an empty array speaks
     * nothing. No curse or READY_AT check happens here, so each caller decides when it runs.
     */
    private static void speakChoice(
            ServerPlayer player,
            String... choices
    ) {
        if (choices.length == 0) {
            return;
        }

        String chosen = choices[
                player.m_217043_()
                        .m_188503_(choices.length)
                ];
        speak(
                player,
                String.format(
                        chosen,
                        player.m_5446_()
                                .getString()
                )
        );
    }

    /**
     * Central path for action narration. It returns false without speaking when CurseUtil.equipped
     * is false, when now is before READY_AT, or when LINES has no pool for kind, and returns true
     * after speak. On success it stores the chosen index, cleans the subject, formats the line and
     * may append an aside.
     */
    private static boolean narrate(
            ServerPlayer player,
            int kind,
            String rawSubject
    ) {
        if (!CurseUtil.equipped(
                player,
                ModEnchantments
                        .CURSE_OF_THE_NARRATOR
                        .get()
        )) {
            return false;
        }

        long now = player.m_284548_()
                .m_46467_();
        // READY_AT reads 0 when missing, so a player who has never been narrated passes this test.
        if (now < player.getPersistentData()
                .m_128454_(READY_AT)) {
            return false;
        }

        // LINES.get gives null for a kind with no entry, which becomes a false return rather than
        // an exception.
        String[] pool = LINES.get(kind);
        if (pool == null || pool.length == 0) {
            return false;
        }

        // The last line is stored as index + 1, so a missing entry reads as no previous line.
        int last = player.getPersistentData()
                .m_128451_(LAST_PREFIX + kind) - 1;
        int selected = player.m_217043_()
                .m_188503_(pool.length);

        // A repeat of the last pick is shifted by 1 plus a draw from 0 to pool.length - 2, modulo
        // the pool size, which reaches every index except the last one. With six lines, last 2 and
        // a first draw of 2, a second draw of 0 gives 3 and a second draw of 4 gives (2 + 1 + 4) %
        // 6 = 1.
        if (pool.length > 1 &&
                selected == last) {
            selected =
                    (
                            selected + 1 +
                                    player.m_217043_()
                                            .m_188503_(
                                                    pool.length - 1
                                            )
                    ) % pool.length;
        }

        player.getPersistentData().m_128405_(
                LAST_PREFIX + kind,
                selected + 1
        );
        // cleanSubject runs before formatting so the second %s never receives a null, blank,
        // multi-line or overlong subject.
        String subject = cleanSubject(rawSubject);
        String line = String.format(
                pool[selected],
                player.m_5446_()
                        .getString(),
                subject
        );

        // The aside is appended after formatting with a separating space, whenever an m_188501_
        // draw falls below 0.46F, about 46 percent of the time for draws uniform from 0 to 1.
        if (player.m_217043_()
                .m_188501_() < 0.46F) {
            line += " " +
                    ASIDES[
                            player.m_217043_()
                                    .m_188503_(
                                            ASIDES.length
                                    )
                            ];
        }

        speak(player, line);
        return true;
    }

    private static void speak(
            ServerPlayer player,
            String line
    ) {
        long now = player.m_284548_()
                .m_46467_();
        int duration = Math.max(
                70,
                Math.min(
                        150,
                        42 + line.length()
                )
        );

        player.getPersistentData().m_128356_(
                READY_AT,
                now + Math.max(
                        110,
                        duration
                )
        );
        player.m_146850_(
                GameEvent.f_223709_
        );
        ModNetwork.broadcastNarration(
                player,
                line,
                duration
        );
    }

    /**
     * Null or blank input becomes "something unidentifiable". Otherwise carriage returns, line
     * feeds and tabs become spaces, runs of spaces collapse to one, both ends are trimmed, and the
     * result is cut to at most 64 characters. "Oak", a line feed, "Log" and two trailing spaces
     * become "Oak Log".
     */
    private static String cleanSubject(
            String raw
    ) {
        if (raw == null || raw.isBlank()) {
            return "something unidentifiable";
        }

        String cleaned = raw.replaceAll(
                        "[\\r\\n\\t]",
                        " "
                )
                .replaceAll(
                        " +",
                        " "
                )
                .trim();
        // Math.min keeps substring within bounds for short text; a 100-character subject keeps its
        // first 64 characters.
        return cleaned.substring(
                0,
                Math.min(
                        64,
                        cleaned.length()
                )
        );
    }
}
