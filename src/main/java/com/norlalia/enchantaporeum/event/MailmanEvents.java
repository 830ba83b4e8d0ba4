/*
 * Turns an animal carrying the MAILMAN name-tag trait into a courier that holds one parcel.
 * bindCourier stores the owner's UUID in the trait compound kept under ROOT in the entity's
 * persistent data. An interaction on the courier then opens a one-slot Mailbag menu for the owner
 * or the stored recipient. When the owner puts a named item in the bag, the item is saved as the
 * parcel, its name is resolved to a player, and the courier is moved beside that player. Every
 * edit reads the compound under ROOT, changes it and writes it back under the same key.
 * OPEN_PARCELS lets bags opened on one courier share a single stack.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;
import com.norlalia.enchantaporeum.menu.MailmanMenu;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MailmanEvents {
    /**
     * Key of the compound in the entity's persistent data that holds all name-tag traits; the
     * Mailman keys below are stored inside that compound, not beside it.
     */
    private static final String ROOT = "EnchantaporeumNameTag";
    private static final String OWNER = "MailmanOwner";
    private static final String PARCEL = "MailmanParcel";
    private static final String RECIPIENT = "MailmanRecipient";
    private static final String RECIPIENT_NAME = "MailmanRecipientName";
    /**
     * Traits that make hasDangerousTraits return true; a single one present in a trait map is
     * enough.
     */
    private static final EnumSet<NameTagEnchantment.Kind> DANGEROUS = EnumSet.of(
            NameTagEnchantment.Kind.FINAL_BOSS, NameTagEnchantment.Kind.BOUNTY,
            NameTagEnchantment.Kind.TERRORIST, NameTagEnchantment.Kind.STATUE,
            NameTagEnchantment.Kind.STALKER, NameTagEnchantment.Kind.HOMEBODY,
            NameTagEnchantment.Kind.WANDERLUST, NameTagEnchantment.Kind.AGGRO,
            NameTagEnchantment.Kind.TROUBLEMAKER, NameTagEnchantment.Kind.SASSY);

    /**
     * The parcel stack in the courier's latest opened or loaded mailbag, by courier UUID; a bag
     * opened while it still matches the stored parcel holds that same stack, so a take from one
     * open bag empties the other.
     */
    private static final Map<UUID, ItemStack> OPEN_PARCELS = new HashMap<>();

    /**
     * Each pool has four entries, and randomCourierName picks an index below the array length, so
     * every pool must stay non-empty.
     */
    private static final String[] COW_NAMES = {"MooMoo", "Udder Express", "Cowrespondence", "Bovine Bill"};
    private static final String[] SHEEP_NAMES = {"Wooliam", "EwePS", "Baa-rtholomew", "Ramsay"};
    private static final String[] PIG_NAMES = {"Pork Priority", "Ham Delivery", "Snoutbound", "Piggy Post"};
    private static final String[] CHICKEN_NAMES = {"Cluck Courier", "Henvelope", "Peckage Pete", "Parcel Poultry"};
    private static final String[] HORSE_NAMES = {"Pony Express", "Neighthan", "Hoofington", "Bray Mail"};
    private static final String[] LLAMA_NAMES = {"Llamazon", "Spit Shipping", "Pack-a-Llama", "Llama Letter"};
    private static final String[] BEE_NAMES = {"Bee-Mail", "Buzz Post", "Honey Express", "Comb Courier"};
    private static final String[] RABBIT_NAMES = {"Hare Mail", "Bun Voyage", "Hopkins", "Express Hopper"};
    private static final String[] GOAT_NAMES = {"Billy Express", "Goated Delivery", "Bleat Mail", "Ram Dispatch"};

    private MailmanEvents() {
    }

    /**
     * An Animal subclass that also implements Enemy is rejected even though it extends Animal.
     */
    public static boolean canBecomeCourier(LivingEntity target) {
        return target instanceof Animal && !(target instanceof Enemy);
    }

    /**
     * Only the keys are checked, so a dangerous trait mapped to level 0 still counts.
     */
    public static boolean hasDangerousTraits(Map<NameTagEnchantment.Kind, Integer> traits) {
        return traits.keySet().stream().anyMatch(DANGEROUS::contains);
    }

    /**
     * The owner is written into the caller's compound, and that compound then replaces whatever
     * was stored under ROOT. Mob couriers also get m_21530_, which deliver calls again after a
     * move.
     */
    public static void bindCourier(LivingEntity courier, ServerPlayer owner, CompoundTag traits) {
        traits.m_128362_(OWNER, owner.m_20148_());
        courier.getPersistentData().m_128365_(ROOT, traits);
        if (courier instanceof Mob mob) {
            mob.m_21530_();
        }
    }

    /**
     * The entity type's registry path selects a pool, and an unregistered type falls through to
     * the default built from its display name. The index comes from the courier's own random
     * source, so a four-name pool gives an index from 0 to 3. The result is "Mailman " plus the
     * chosen name, in gold.
     */
    public static Component randomCourierName(LivingEntity courier) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(courier.m_6095_());
        String species = id == null ? "" : id.m_135815_();
        String[] names = switch (species) {
            case "cow", "mooshroom" -> COW_NAMES;
            case "sheep" -> SHEEP_NAMES;
            case "pig" -> PIG_NAMES;
            case "chicken" -> CHICKEN_NAMES;
            case "horse", "donkey", "mule", "skeleton_horse", "zombie_horse" -> HORSE_NAMES;
            case "llama", "trader_llama" -> LLAMA_NAMES;
            case "bee" -> BEE_NAMES;
            case "rabbit" -> RABBIT_NAMES;
            case "goat" -> GOAT_NAMES;
            case "cat" -> new String[]{"Purrcel", "Meowman", "Cat-alog", "Priority Paws"};
            case "wolf" -> new String[]{"Pawstmaster", "Howl Mail", "Wolfer Express", "Parcel Pup"};
            case "fox" -> new String[]{"Fox Office", "Vulpine Van", "Sly Delivery", "Parcel Brush"};
            case "ocelot" -> new String[]{"Ocelotter Delivery", "Jungle Post", "Spotted Shipping", "Parcel Pounce"};
            case "parrot" -> new String[]{"Polly Post", "Air Mail", "Beak Dispatch", "Squawk Box"};
            case "turtle" -> new String[]{"Shell Service", "Slow Priority", "Turtle Transit", "Parcelback"};
            case "panda" -> new String[]{"Panda Post", "Bamboo Dispatch", "Bearly On Time", "Black-and-White Freight"};
            case "polar_bear" -> new String[]{"Polar Parcel", "Bear Mail", "Arctic Express", "Priority Paw"};
            case "axolotl" -> new String[]{"Axolot of Mail", "Gill Delivery", "Parcelotl", "Waterlogged Post"};
            case "frog" -> new String[]{"Ribbit Route", "Toadally Delivered", "Hop Post", "Croak Courier"};
            case "camel" -> new String[]{"Camelot Courier", "Hump Day Delivery", "Desert Dispatch", "Dromedary Mail"};
            case "sniffer" -> new String[]{"Sniff and Ship", "Nose-Class Mail", "Ancient Post", "Parcel Snout"};
            case "strider" -> new String[]{"Lava Letter", "Hot Mail", "Stride Shipping", "Nether Post"};
            default -> speciesNames(courier);
        };
        String name = names[courier.m_217043_().m_188503_(names.length)];
        return Component.m_237113_("Mailman " + name).m_130940_(ChatFormatting.GOLD);
    }

    /**
     * Runs at highest priority, so the cancellation below happens before lower-priority listeners
     * that skip cancelled events would act.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void openMailbag(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only server-side players acting on living targets are handled, so client copies of the
        // event fall through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity courier)) {
            return;
        }
        // Needs m_6144_ on the player and steps aside while the hand used holds Items.f_42656_,
        // which leaves those interactions to other handlers.
        if (!player.m_6144_() || player.m_21120_(event.getHand()).m_150930_(Items.f_42656_)) {
            return;
        }
        CompoundTag traits = traits(courier);
        // Without the feature enabled, a positive MAILMAN level and a stored owner, the entity is
        // not treated as a courier and the normal interaction goes ahead.
        if (!Config.isEnabled("mailman")
                || traits.m_128451_(NameTagEnchantment.Kind.MAILMAN.name()) <= 0
                || !traits.m_128403_(OWNER)) {
            return;
        }

        // From here on the interaction is consumed, even when the player is then refused.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        ItemStack parcel = parcel(traits);
        boolean owner = traits.m_128342_(OWNER).equals(player.m_20148_());
        boolean recipient = traits.m_128403_(RECIPIENT) && traits.m_128342_(RECIPIENT).equals(player.m_20148_());
        // Access rule: an empty bag opens only for the owner, and a filled bag opens for the owner
        // or the recipient. For example, a recipient facing an empty bag and a stranger facing a
        // filled one both get the locked message and sound.
        if (parcel.m_41619_() && !owner || (!parcel.m_41619_() && !owner && !recipient)) {
            player.m_5661_(Component.m_237115_(
                    "message.enchantaporeum.mailman.locked").m_130940_(ChatFormatting.RED), true);
            player.m_284548_().m_5594_(null, courier.m_20183_(), SoundEvents.f_12507_,
                    SoundSource.NEUTRAL, 0.6F, 1.15F);
            return;
        }
        // An empty bag can only reach this point with its owner, so the instructions always go to
        // the owner.
        if (parcel.m_41619_()) {
            player.m_5661_(Component.m_237115_(
                    "message.enchantaporeum.mailman.instructions").m_130940_(ChatFormatting.YELLOW), true);
        }
        // Both refused cases have already returned, so owner or recipient always holds here and
        // mayTake is true for every player who gets this far.
        boolean mayTake = owner || recipient;
        // A new Mailbag is built for every opening, and its constructor decides whether to reuse
        // the shared stack.
        Mailbag mailbag = new Mailbag(courier, player);
        Component title = Component.m_237110_("menu.enchantaporeum.mailman", courier.m_5446_());
        // The extra buffer carries the courier's entity id and both flags so the client side can
        // build the same menu. Whatever reads the buffer must read these three values in this
        // order.
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inventory, ignored) ->
                        new MailmanMenu(id, inventory, mailbag, courier, mayTake, owner), title),
                buffer -> {
                    buffer.m_130130_(courier.m_19879_());
                    buffer.writeBoolean(mayTake);
                    buffer.writeBoolean(owner);
                });
    }

    /**
     * A parcel still held when the courier dies is dropped 0.4 above the entity's position. The
     * parcel, recipient and recipient name are then cleared and written back, so the parcel cannot
     * also be dropped or delivered later.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void dropUndeliveredParcel(LivingDropsEvent event) {
        // These are read before the checks; for an entity with no ROOT compound, parcel finds no
        // PARCEL entry and the method returns.
        CompoundTag traits = traits(event.getEntity());
        ItemStack parcel = parcel(traits);
        if (!Config.isEnabled("mailman")
                || traits.m_128451_(NameTagEnchantment.Kind.MAILMAN.name()) <= 0
                || parcel.m_41619_()) {
            return;
        }
        event.getDrops().add(new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(),
                event.getEntity().m_20186_() + 0.4D, event.getEntity().m_20189_(), parcel));
        clearParcel(traits);
        event.getEntity().getPersistentData().m_128365_(ROOT, traits);
    }

    /**
     * When m_20160_ or m_20159_ holds, or m_21523_ holds for a Mob, only the unmount message is
     * sent and nothing moves. setChanged has already stored the recipient at that point, so later
     * bag changes do not retry the delivery.
     */
    private static void deliver(LivingEntity courier, ServerPlayer sender, ServerPlayer recipient) {
        if (courier.m_20160_() || courier.m_20159_()
                || courier instanceof Mob mob && mob.m_21523_()) {
            sender.m_5661_(Component.m_237115_(
                    "message.enchantaporeum.mailman.unmount")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }

        ServerLevel origin = (ServerLevel) courier.m_9236_();
        ServerLevel destination = recipient.m_284548_();
        // The departure burst is centred at half the courier's height, and the arrival burst below
        // uses the same offset at the landing spot.
        teleportBurst(origin, courier.m_20182_().m_82520_(0.0D, courier.m_20206_() * 0.5D, 0.0D), true);

        LivingEntity delivered = courier;
        // Changing level can return a different entity object. The steps below use the returned
        // one, and a non-living or null result ends with the failed message before anything is
        // placed.
        if (origin != destination) {
            Entity changed = courier.m_5489_(destination);
            if (!(changed instanceof LivingEntity travelling)) {
                sender.m_5661_(Component.m_237115_(
                        "message.enchantaporeum.mailman.failed").m_130940_(ChatFormatting.RED), true);
                return;
            }
            delivered = travelling;
        }

        Vec3 landing = safeLanding(destination, delivered, recipient);
        delivered.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        if (delivered instanceof Mob deliveredMob) {
            deliveredMob.m_21573_().m_26573_();
            deliveredMob.m_21530_();
        }
        teleportBurst(destination, landing.m_82520_(0.0D, delivered.m_20206_() * 0.5D, 0.0D), false);
        recipient.m_5661_(Component.m_237110_(
                "message.enchantaporeum.mailman.arrived", delivered.m_5446_())
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Plays three particle bursts, the last one 0.15 lower, and two sounds; leaving uses higher
     * pitches (1.18 and 1.35) than arriving (0.88 and 1.02).
     */
    private static void teleportBurst(ServerLevel level, Vec3 center, boolean departing) {
        level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_,
                58, 0.48D, 0.62D, 0.48D, 0.28D);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 0.34D, 0.48D, 0.34D, 0.12D);
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_ - 0.15D, center.f_82481_,
                12, 0.3D, 0.28D, 0.3D, 0.045D);
        BlockPos soundPos = BlockPos.m_274446_(center);
        level.m_5594_(null, soundPos, SoundEvents.f_11852_,
                SoundSource.NEUTRAL, 1.05F, departing ? 1.18F : 0.88F);
        level.m_5594_(null, soundPos, SoundEvents.f_11757_,
                SoundSource.NEUTRAL, 0.72F, departing ? 1.35F : 1.02F);
    }

    /**
     * Tries six spots 1.7 blocks from the recipient: first both sides of the horizontal look
     * direction, then the four axis directions. A spot is skipped if its block fails the m_6857_
     * bound check. It is taken if the level's m_45756_ test passes for the courier's m_20191_ box
     * shifted to the spot. If none passes, the courier lands 0.1 above the recipient's position.
     */
    private static Vec3 safeLanding(ServerLevel level, LivingEntity courier, ServerPlayer recipient) {
        Vec3 forward = recipient.m_20154_();
        // (-z, 0, x) is the look vector's horizontal part turned a quarter turn, which points to
        // the recipient's side.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // A near-vertical look leaves almost no horizontal part; for example, forward (0, 1, 0)
        // gives side (0, 0, 0), so the x axis is used instead.
        if (side.m_82556_() < 0.01D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        Vec3[] offsets = {
                side.m_82490_(1.7D),
                side.m_82490_(-1.7D),
                new Vec3(1.7D, 0.0D, 0.0D),
                new Vec3(-1.7D, 0.0D, 0.0D),
                new Vec3(0.0D, 0.0D, 1.7D),
                new Vec3(0.0D, 0.0D, -1.7D),
        };
        for (Vec3 offset : offsets) {
            Vec3 candidate = recipient.m_20182_().m_82549_(offset);
            BlockPos feet = BlockPos.m_274446_(candidate);
            if (!level.m_6857_().m_61937_(feet)) {
                continue;
            }
            Vec3 movement = candidate.m_82546_(courier.m_20182_());
            if (level.m_45756_(courier, courier.m_20191_().m_82383_(movement))) {
                return candidate;
            }
        }
        return recipient.m_20182_().m_82520_(0.0D, 0.1D, 0.0D);
    }

    /**
     * Builds a fallback pool from the type's display text; for example, "Armadillo" gives
     * "Armadillo Express", "Armadillo Post", "Parcel Armadillo" and "Armadillo Dispatch".
     */
    private static String[] speciesNames(LivingEntity courier) {
        String species = courier.m_6095_().m_20676_().getString();
        return new String[]{species + " Express", species + " Post",
                "Parcel " + species, species + " Dispatch"};
    }

    /**
     * When ROOT is missing, this returns a new empty compound that is not attached to the entity,
     * which is why every writer in this class puts the compound back under ROOT.
     */
    private static CompoundTag traits(LivingEntity courier) {
        return courier.getPersistentData().m_128469_(ROOT);
    }

    /**
     * Any missing or non-compound PARCEL value gives the empty stack, which the callers treat as
     * "no parcel".
     */
    private static ItemStack parcel(CompoundTag traits) {
        // 10 is the compound tag type
        return traits.m_128425_(PARCEL, 10)
                ? ItemStack.m_41712_(traits.m_128469_(PARCEL)) : ItemStack.f_41583_;
    }

    /**
     * The recipient is removed together with the parcel, so the next parcel resolves its recipient
     * from scratch.
     */
    private static void clearParcel(CompoundTag traits) {
        traits.m_128473_(PARCEL);
        traits.m_128473_(RECIPIENT);
        traits.m_128473_(RECIPIENT_NAME);
    }

    /**
     * One-slot container behind MailmanMenu. m_6596_ copies each change into the courier's traits,
     * and loading stops the constructor's first fill from counting as a change.
     */
    private static final class Mailbag extends SimpleContainer {
        private final LivingEntity courier;
        private final ServerPlayer opener;
        private boolean loading = true;

        private Mailbag(LivingEntity courier, ServerPlayer opener) {
            super(1);
            this.courier = courier;
            this.opener = opener;
            ItemStack saved = parcel(traits(courier));
            ItemStack open = OPEN_PARCELS.get(courier.m_20148_());
            // saved is rebuilt from NBT, so it is swapped for the matching shared stack only when
            // m_41728_ finds the two equal. A parcel that no longer matches starts a new shared
            // stack.
            if (open != null && ItemStack.m_41728_(open, saved)) {
                saved = open;
            }
            if (!saved.m_41619_()) {
                m_6836_(0, saved);
            }
            // The empty stack is recorded too, replacing any older entry for this courier.
            OPEN_PARCELS.put(courier.m_20148_(), saved);
            loading = false;
        }

        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            CompoundTag traits = traits(courier);
            if (slot != 0 || !traits.m_128403_(OWNER)
                    || !traits.m_128342_(OWNER).equals(opener.m_20148_())
                    || !m_8020_(0).m_41619_() || !stack.m_41788_()) {
                return false;
            }
            return opener.m_20194_().m_6846_()
                    .m_11255_(stack.m_41786_().getString().trim()) != null;
        }

        @Override
        public boolean m_6542_(Player player) {
            return courier.m_6084_() && player.m_20280_(courier) <= 64.0D;
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            if (loading || courier.m_9236_().f_46443_) {
                return;
            }
            CompoundTag traits = traits(courier);
            ItemStack current = m_8020_(0);
            if (current.m_41619_()) {
                clearParcel(traits);
                courier.getPersistentData().m_128365_(ROOT, traits);
                return;
            }
            OPEN_PARCELS.put(courier.m_20148_(), current);
            traits.m_128365_(PARCEL, current.m_41777_().m_41739_(new CompoundTag()));
            // A recipient is resolved only once per parcel. Later changes to a parcel that already
            // has a recipient just save it again, and nothing is sent.
            if (!traits.m_128403_(RECIPIENT)) {
                ServerPlayer recipient = opener.m_20194_().m_6846_()
                        .m_11255_(current.m_41786_().getString().trim());
                if (recipient != null) {
                    traits.m_128362_(RECIPIENT, recipient.m_20148_());
                    traits.m_128359_(RECIPIENT_NAME, recipient.m_36316_().getName());
                    // The traits are written back before deliver, so the parcel and recipient stay
                    // stored whether or not the move succeeds.
                    courier.getPersistentData().m_128365_(ROOT, traits);
                    deliver(courier, opener, recipient);
                    return;
                }
            }
            // Reached when a recipient was already stored or the name found no player; the parcel
            // is still saved.
            courier.getPersistentData().m_128365_(ROOT, traits);
        }
    }
}
