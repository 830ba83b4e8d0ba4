/*
 * Gives armor stands optional traits (training dummy, poser, armed, mini-fig) that are stored as
 * boolean keys in the stand's persistent data and mirrored into one flags byte read through
 * stand.m_20088_() under ArmorStand.f_31524_. syncFlags rebuilds that byte from the stored keys
 * and the Config switches, so turning a feature off in config hides its bit without erasing the
 * stored key. The flag readers (isDummy, isPoser, isArmed, isMiniFig) then check both the config
 * and the bit. Poses are indexes into POSE_NAMES, kept in persistent data and turned into six
 * rotations by applyPose. asItem carries the stored traits back onto an item as level-1
 * enchantments.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static helpers only; the private constructor blocks instances, and all state lives on the
 * ArmorStand passed in.
 */
public final class ArmorStandEnchantments {

    /**
     * Persistent-data keys; the boolean ones are the lasting record of each trait, and the flag
     * bits below are derived from them.
     */
    public static final String DUMMY_KEY = "EnchantaporeumTrainingDummy";
    public static final String POSER_KEY = "EnchantaporeumPoser";
    public static final String ARMED_KEY = "EnchantaporeumArmed";
    public static final String POSE_KEY = "EnchantaporeumPose";
    public static final String MINIFIG_KEY = "EnchantaporeumMiniFig";
    public static final String DUMMY_APPEARANCE_KEY = "EnchantaporeumTrainingDummyAppearance";
    /**
     * Bit masks inside the flags byte; they share the byte with the bits 1 and 8 that makeMiniFig
     * and syncFlags also set, so values must not collide with those.
     */
    public static final int FLAG_MINIFIG = 2;
    public static final int FLAG_DUMMY = 32;
    public static final int FLAG_POSER = 64;
    /**
     * 128 is the sign bit of a byte, which is why reads go through Byte.toUnsignedInt before
     * masking.
     */
    public static final int FLAG_ARMED = 128;
    /**
     * A custom name starting with this text marks a mini-fig even when MINIFIG_KEY is absent;
     * miniFigTarget strips it to get the target.
     */
    public static final String MINIFIG_PREFIX = "[EnchantaporeumMiniFig]:";

    /**
     * Index i names the pose built by case i in applyPose, so the 48 entries and cases 0 to 47
     * must stay in step; the length also sets where cyclePose wraps.
     */
    private static final String[] POSE_NAMES = {
            "Default", "Solemn", "Athena", "Brandish", "Honor", "Entertain", "Salute", "Riposte",
            "Zombie", "Can-Can A", "Can-Can B", "Hero", "Thinking", "The Thinker", "Kneeling", "Deep Kneel",
            "Knight's Vigil", "Knight Guard", "Sword Down", "Spear Up", "Spear Guard", "Spear Braced",
            "Dual Wield Ready", "Dual Wield Cross", "Dual Wield Low", "Sword & Shield", "Shield Wall", "Archer Draw",
            "Bow Rest", "Point", "Hands on Hips", "Victory", "Prayer", "Executioner", "Royal Guard", "Crouched Ready",
            "Last Stand", "Duelist", "Overhead Guard", "Banner Bearer", "Champion",
            "Relaxed", "Arms Crossed", "T-Pose", "Facepalm", "Shrug", "Menacing", "Spear Kneel"
    };

    private ArmorStandEnchantments() {}

    /**
     * Rebuilds the flags byte from persistent data and config, then replays stored appearance,
     * armed state and pose onto the stand.
     */
    public static void syncFlags(ArmorStand stand) {
        byte flags = stand.m_20088_().m_135370_(ArmorStand.f_31524_);
        // A stand counts as a mini-fig if either the stored key or the name prefix says so.
        boolean miniFig = stand.getPersistentData().m_128471_(MINIFIG_KEY) || hasMiniFigNamePayload(stand);
        flags = set(flags, FLAG_MINIFIG, miniFig && Config.isEnabled("mini_fig"));
        // Bits 1 and 8 are only touched for mini-figs, so an ordinary stand keeps whatever values
        // those bits already had; for a mini-fig they follow the config switch.
        if (miniFig) {
            flags = set(flags, 1, Config.isEnabled("mini_fig"));
            flags = set(flags, 8, Config.isEnabled("mini_fig"));
        }
        // Each trait bit is on only when both the stored key and its config switch are true, e.g.
        // DUMMY_KEY true with training_dummy disabled clears bit 32.
        flags = set(flags, FLAG_DUMMY, stand.getPersistentData().m_128471_(DUMMY_KEY) && Config.isEnabled("training_dummy"));
        flags = set(flags, FLAG_POSER, stand.getPersistentData().m_128471_(POSER_KEY) && Config.isEnabled("poser"));
        flags = set(flags, FLAG_ARMED, stand.getPersistentData().m_128471_(ARMED_KEY) && Config.isEnabled("armed_stand"));
        // The byte is written back once, after all bits are computed.
        stand.m_20088_().m_135381_(ArmorStand.f_31524_, flags);
        // 10 = compound tag type
        if (stand.getPersistentData().m_128425_(DUMMY_APPEARANCE_KEY, 10)) {
            // A stored appearance compound wins; it is decoded into a stack and pushed to the
            // stand's accessor.
            syncDummyAppearance(stand, ItemStack.m_41712_(stand.getPersistentData().m_128469_(DUMMY_APPEARANCE_KEY)));
        } else if (stand.getPersistentData().m_128471_(DUMMY_KEY) && isAppearanceHead(stand.m_6844_(EquipmentSlot.HEAD))) {
            // The copy is taken before the slot is cleared, so the saved stack is not the emptied
            // one.
            ItemStack legacy = stand.m_6844_(EquipmentSlot.HEAD).m_41777_();
            setDummyAppearance(stand, legacy);
            stand.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        }
        // Only stands that stored the armed trait are passed the config state, so stands without
        // it are left as they are.
        if (stand.getPersistentData().m_128471_(ARMED_KEY)) {
            stand.m_31675_(Config.isEnabled("armed_stand"));
        }
        int pose = stand.getPersistentData().m_128451_(POSE_KEY);
        // A stored pose of 0 is not replayed; for a posed stand with poser disabled, pose 0 is
        // applied, which resets the limbs while keeping the stored index for when the feature
        // returns.
        if (stand.getPersistentData().m_128471_(POSER_KEY) && pose > 0) {
            applyPose(stand, Config.isEnabled("poser") ? pose : 0);
        }
    }

    public static boolean isDummy(ArmorStand stand) { return flag(stand, FLAG_DUMMY); }
    public static boolean isPoser(ArmorStand stand) { return flag(stand, FLAG_POSER); }
    public static boolean isArmed(ArmorStand stand) { return flag(stand, FLAG_ARMED); }
    /**
     * Returns the accessor's appearance, or the empty stack for stands without
     * TrainingDummyAppearanceAccess.
     */
    public static ItemStack dummyAppearance(ArmorStand stand) {
        return stand instanceof TrainingDummyAppearanceAccess access ? access.enchantaporeum$getDummyAppearance() : ItemStack.f_41583_;
    }

    /**
     * Stores a single-item copy of the stack as the dummy's appearance, or removes it when the
     * stack is empty, then pushes it to the accessor.
     */
    public static void setDummyAppearance(ArmorStand stand, ItemStack stack) {
        ItemStack saved = stack.m_41777_();
        // The count is forced to 1 so a stack of, say, 5 skulls saves as one; an empty stack stays
        // at count 0.
        saved.m_41764_(saved.m_41619_() ? 0 : 1);
        if (saved.m_41619_()) {
            stand.getPersistentData().m_128473_(DUMMY_APPEARANCE_KEY);
        } else {
            stand.getPersistentData().m_128365_(DUMMY_APPEARANCE_KEY, saved.m_41739_(new CompoundTag()));
        }
        syncDummyAppearance(stand, saved);
    }

    /**
     * True only for non-empty stacks of block items whose block is an AbstractSkullBlock.
     */
    public static boolean isAppearanceHead(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() instanceof BlockItem item
                && item.m_40614_() instanceof AbstractSkullBlock;
    }

    private static void syncDummyAppearance(ArmorStand stand, ItemStack stack) {
        if (stand instanceof TrainingDummyAppearanceAccess access) {
            access.enchantaporeum$setDummyAppearance(stack);
        }
    }

    /**
     * Non-dummies get MobType.f_21640_; for a dummy, the skull's type is checked first, then
     * substrings of the appearance item's registry path in a fixed order, so the first matching
     * group wins.
     */
    public static MobType dummyMobType(ArmorStand stand) {
        if (!isDummy(stand)) return MobType.f_21640_;
        ItemStack head = dummyAppearance(stand);
        if (head.m_41720_() instanceof BlockItem item && item.m_40614_() instanceof AbstractSkullBlock skull) {
            SkullBlock.Type type = skull.m_48754_();
            // Skeleton, wither skeleton and zombie skulls map to f_21641_ without consulting the
            // registry path.
            if (type == SkullBlock.Types.SKELETON || type == SkullBlock.Types.WITHER_SKELETON || type == SkullBlock.Types.ZOMBIE) {
                return MobType.f_21641_;
            }
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(head.m_41720_());
        // A missing registry key yields a path that matches none of the checks, ending at
        // f_21640_.
        String path = id == null ? "" : id.m_135815_();
        if (path.contains("skeleton") || path.contains("zombie") || path.contains("drowned") || path.contains("husk") || path.contains("phantom") || path.contains("wither")) {
            return MobType.f_21641_;
        }
        // This group is checked before the one holding "fish", so a path like "silverfish_head"
        // returns f_21642_, not f_21644_.
        if (path.contains("spider") || path.contains("silverfish") || path.contains("endermite")) {
            return MobType.f_21642_;
        }
        if (path.contains("guardian") || path.contains("squid") || path.contains("fish") || path.contains("axolotl") || path.contains("dolphin")) {
            return MobType.f_21644_;
        }
        return MobType.f_21640_;
    }

    /**
     * Needs the mini_fig config on, plus either the flag bit or m_31666_() together with the name
     * prefix.
     */
    public static boolean isMiniFig(ArmorStand stand) {
        return Config.isEnabled("mini_fig") && (flag(stand, FLAG_MINIFIG) || stand.m_31666_() && hasMiniFigNamePayload(stand));
    }

    /**
     * Returns the text after MINIFIG_PREFIX, trimmed, e.g. "[EnchantaporeumMiniFig]: abc" gives
     * "abc"; a name without the prefix is returned whole, and non-mini-figs or unnamed stands give
     * "".
     */
    public static String miniFigTarget(ArmorStand stand) {
        if (!isMiniFig(stand) || stand.m_7770_() == null) return "";
        String raw = stand.m_7770_().getString().trim();
        if (raw.startsWith(MINIFIG_PREFIX)) {
            // Math.min keeps substring inside the string; after startsWith the length is always at
            // least the prefix length.
            return raw.substring(Math.min(raw.length(), MINIFIG_PREFIX.length())).trim();
        }
        return raw;
    }

    /**
     * Requires m_8077_() and a non-null name whose text begins with the prefix; unlike
     * miniFigTarget, the name is not trimmed first.
     */
    private static boolean hasMiniFigNamePayload(ArmorStand stand) {
        return stand.m_8077_() && stand.m_7770_() != null && stand.m_7770_().getString().startsWith(MINIFIG_PREFIX);
    }

    /**
     * Null or blank targets do nothing; otherwise the trait is stored, bits 2, 1 and 8 are set,
     * and the name becomes the prefix plus the trimmed target.
     */
    public static void makeMiniFig(ArmorStand stand, String target) {
        String cleaned = target == null ? "" : target.trim();
        if (cleaned.isEmpty()) return;
        stand.getPersistentData().m_128379_(MINIFIG_KEY, true);
        byte flags = stand.m_20088_().m_135370_(ArmorStand.f_31524_);
        flags = set(flags, FLAG_MINIFIG, true);
        flags = set(flags, 1, true); // small
        flags = set(flags, 8, true); // hide base plate
        stand.m_20088_().m_135381_(ArmorStand.f_31524_, flags);
        stand.m_6593_(Component.m_237113_(MINIFIG_PREFIX + cleaned));
        stand.m_20340_(false);
        stand.m_6210_();
    }

    /**
     * Each trait bit maps to its own config switch; the bit reads as set only if that switch is on
     * and the bit is present in the unsigned flags byte.
     */
    private static boolean flag(ArmorStand stand, int bit) {
        String key = switch (bit) {
            case FLAG_DUMMY -> "training_dummy";
            case FLAG_POSER -> "poser";
            case FLAG_ARMED -> "armed_stand";
            case FLAG_MINIFIG -> "mini_fig";
            default -> "";
        };
        return Config.isEnabled(key) && (Byte.toUnsignedInt(stand.m_20088_().m_135370_(ArmorStand.f_31524_)) & bit) != 0;
    }

    /**
     * Sets or clears one bit in unsigned space, e.g. value 34 with bit 32 off gives 34 & ~32 = 2,
     * and value 0 with bit 128 on gives the byte -128.
     */
    private static byte set(byte value, int bit, boolean on) {
        int unsigned = Byte.toUnsignedInt(value);
        unsigned = on ? unsigned | bit : unsigned & ~bit;
        return (byte) unsigned;
    }

    /**
     * Advances the stored pose by one, wrapping at the list length (47 becomes 0, the reset pose),
     * saves it, applies it and returns the new index.
     */
    public static int cyclePose(ArmorStand stand) {
        int next = (stand.getPersistentData().m_128451_(POSE_KEY) + 1) % POSE_NAMES.length;
        stand.getPersistentData().m_128405_(POSE_KEY, next);
        applyPose(stand, next);
        return next;
    }

    /**
     * floorMod lets any int name a pose, e.g. -1 gives index 47 and 48 gives index 0.
     */
    public static String poseName(int index) {
        return POSE_NAMES[Math.floorMod(index, POSE_NAMES.length)];
    }

    public static int poseCount() { return POSE_NAMES.length; }

    /**
     * Reads only the stored keys and the name prefix, ignoring config, so traits count even while
     * their features are disabled.
     */
    public static boolean hasStoredTraits(ArmorStand stand) {
        return stand.getPersistentData().m_128471_(DUMMY_KEY)
                || stand.getPersistentData().m_128471_(POSER_KEY)
                || stand.getPersistentData().m_128471_(ARMED_KEY)
                || stand.getPersistentData().m_128471_(MINIFIG_KEY)
                || hasMiniFigNamePayload(stand);
    }

    /**
     * Builds a stack of Items.f_42650_ with a level-1 enchantment for each stored dummy, poser or
     * armed trait, in that order; the mini-fig trait adds no enchantment.
     */
    public static ItemStack asItem(ArmorStand stand) {
        ItemStack stack = new ItemStack(Items.f_42650_);
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        if (stand.getPersistentData().m_128471_(DUMMY_KEY)) enchantments.put(ModEnchantments.TRAINING_DUMMY.get(), 1);
        if (stand.getPersistentData().m_128471_(POSER_KEY)) enchantments.put(ModEnchantments.POSER.get(), 1);
        if (stand.getPersistentData().m_128471_(ARMED_KEY)) enchantments.put(ModEnchantments.ARMED_STAND.get(), 1);
        EnchantmentHelper.m_44865_(enchantments, stack);
        // The stand's custom name is copied only for non-dummies without the mini-fig prefix, so a
        // prefixed name never reaches the item.
        if (stand.m_8077_() && !stand.getPersistentData().m_128471_(DUMMY_KEY) && !hasMiniFigNamePayload(stand)) stack.m_41714_(stand.m_7770_());
        return stack;
    }

    /**
     * The index is wrapped with floorMod first, so every int selects one of cases 0 to 47; each
     * case passes head, body, left arm, right arm, left leg and right leg rotations, in degrees,
     * in that order.
     */
    public static void applyPose(ArmorStand stand, int pose) {
        switch (Math.floorMod(pose, POSE_NAMES.length)) {
            // Case 0 is the neutral pose that syncFlags applies when poser is disabled.
            case 0 -> reset(stand);
            case 1 -> set(stand, r(10, 0, 0), r(0, 0, 0), r(-10, 0, -10), r(-10, 0, 10), r(-2, 0, -2), r(-2, 0, 2));
            case 2 -> set(stand, r(0, 20, 0), r(0, 0, 0), r(-50, -10, -10), r(-10, 0, 15), r(-5, 0, -5), r(5, 0, 5));
            case 3 -> set(stand, r(-10, 20, 0), r(0, 0, 0), r(-110, 20, -20), r(20, 0, 10), r(-5, 0, -5), r(5, 0, 5));
            case 4 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-30, 0, -5), r(-30, 0, 5), r(0, 0, -2), r(0, 0, 2));
            case 5 -> set(stand, r(0, -15, 0), r(0, 0, 0), r(-80, -20, -35), r(-80, 20, 35), r(-10, 0, -10), r(10, 0, 10));
            case 6 -> set(stand, r(-5, 10, 0), r(0, 0, 0), r(-20, 0, -5), r(-125, -15, 10), r(0, 0, -3), r(0, 0, 3));
            case 7 -> set(stand, r(5, -20, 0), r(0, 0, 0), r(-95, -20, -25), r(15, 15, 10), r(-10, 0, -5), r(15, 0, 5));
            case 8 -> set(stand, r(15, 0, 0), r(5, 0, 0), r(-70, 0, -20), r(-70, 0, 20), r(-20, 0, -8), r(-20, 0, 8));
            case 9 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-15, 0, -10), r(-15, 0, 10), r(-5, 0, -5), r(-75, 0, 25));
            case 10 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-15, 0, -10), r(-15, 0, 10), r(-75, 0, -25), r(-5, 0, 5));
            case 11 -> set(stand, r(-12, 0, 0), r(-5, 0, 0), r(-145, 15, -20), r(-145, -15, 20), r(-20, 0, -10), r(15, 0, 10));
            case 12 -> set(stand, r(10, 25, 0), r(0, 0, 0), r(-65, -15, -25), r(-25, 0, 5), r(-8, 0, -5), r(8, 0, 5));
            case 13 -> set(stand, r(24, -20, -8), r(15, 0, 0), r(-30, -15, -18), r(-100, 10, 20), r(-82, 0, -4), r(24, 0, 4));
            case 14 -> set(stand, r(4, 0, 0), r(8, 0, 0), r(-18, 0, -8), r(-18, 0, 8), r(-82, 0, -5), r(35, 0, 5));
            case 15 -> set(stand, r(12, 0, 0), r(20, 0, 0), r(-35, 0, -12), r(-35, 0, 12), r(-105, 0, -8), r(62, 0, 8));
            case 16 -> set(stand, r(8, 0, 0), r(5, 0, 0), r(-72, 0, -6), r(-72, 0, 6), r(-92, 0, -4), r(30, 0, 4));
            case 17 -> set(stand, r(0, -8, 0), r(0, 0, 0), r(-35, -8, -18), r(22, 5, 12), r(-8, 0, -3), r(8, 0, 3));
            case 18 -> set(stand, r(8, -12, 0), r(5, 0, 0), r(-15, 0, -8), r(52, 2, 8), r(-5, 0, -3), r(5, 0, 3));
            case 19 -> set(stand, r(-5, 0, 0), r(0, 0, 0), r(-145, 8, -6), r(-145, -8, 6), r(-3, 0, -3), r(3, 0, 3));
            case 20 -> set(stand, r(0, 8, 0), r(0, 0, 0), r(-112, 8, -18), r(-68, -12, 15), r(-6, 0, -4), r(6, 0, 4));
            case 21 -> set(stand, r(12, 0, 0), r(15, 0, 0), r(-88, 12, -22), r(-88, -12, 22), r(-48, 0, -7), r(35, 0, 7));
            case 22 -> set(stand, r(-5, 0, 0), r(0, 0, 0), r(-82, -16, -35), r(-82, 16, 35), r(-15, 0, -8), r(15, 0, 8));
            case 23 -> set(stand, r(2, 0, 0), r(0, 0, 0), r(-112, -25, -38), r(-112, 25, 38), r(-8, 0, -6), r(8, 0, 6));
            case 24 -> set(stand, r(10, 15, 0), r(8, 0, 0), r(38, -15, -22), r(38, 15, 22), r(-25, 0, -8), r(25, 0, 8));
            case 25 -> set(stand, r(-4, -12, 0), r(0, 0, 0), r(-72, -25, -50), r(-82, 10, 20), r(-15, 0, -7), r(12, 0, 7));
            case 26 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-92, -8, -78), r(-92, 8, 78), r(-4, 0, -3), r(4, 0, 3));
            case 27 -> set(stand, r(-4, -20, 0), r(0, 0, 0), r(-88, -28, -72), r(-105, 12, 30), r(-10, 0, -4), r(10, 0, 4));
            case 28 -> set(stand, r(5, 10, 0), r(0, 0, 0), r(35, -5, -12), r(18, 4, 10), r(-3, 0, -3), r(3, 0, 3));
            case 29 -> set(stand, r(-5, -18, 0), r(0, 0, 0), r(-10, 0, -8), r(-96, -8, 4), r(-3, 0, -3), r(3, 0, 3));
            case 30 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(18, -6, -42), r(18, 6, 42), r(-4, 0, -4), r(4, 0, 4));
            case 31 -> set(stand, r(-12, 0, 0), r(-4, 0, 0), r(-165, -10, -12), r(-165, 10, 12), r(-12, 0, -6), r(12, 0, 6));
            case 32 -> set(stand, r(12, 0, 0), r(8, 0, 0), r(-62, -22, -18), r(-62, 22, 18), r(-78, 0, -6), r(42, 0, 6));
            case 33 -> set(stand, r(18, 0, 0), r(12, 0, 0), r(28, -5, -10), r(-125, 5, 12), r(-92, 0, -4), r(38, 0, 4));
            case 34 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-38, 0, -12), r(-38, 0, 12), r(-3, 0, -3), r(3, 0, 3));
            case 35 -> set(stand, r(12, 0, 0), r(18, 0, 0), r(-72, -12, -24), r(-72, 12, 24), r(-42, 0, -8), r(42, 0, 8));
            case 36 -> set(stand, r(8, 15, 0), r(10, 0, 0), r(-98, -18, -25), r(-45, 8, 20), r(-45, 0, -8), r(28, 0, 8));
            case 37 -> set(stand, r(-3, -18, 0), r(0, 0, 0), r(-30, -5, -15), r(-102, 12, 18), r(-18, 0, -6), r(18, 0, 6));
            case 38 -> set(stand, r(-15, 0, 0), r(-5, 0, 0), r(-170, -10, -25), r(-170, 10, 25), r(-12, 0, -6), r(12, 0, 6));
            case 39 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(-160, 0, -4), r(-55, 0, 5), r(-4, 0, -3), r(4, 0, 3));
            case 40 -> set(stand, r(-8, 0, 0), r(-4, 0, 0), r(-128, -16, -28), r(-128, 16, 28), r(-16, 0, -7), r(16, 0, 7));
            case 41 -> set(stand, r(4, 10, 0), r(0, 0, 0), r(6, 0, -7), r(12, 0, 9), r(-3, 0, -2), r(5, 0, 2));
            case 42 -> set(stand, r(2, 0, 0), r(0, 0, 0), r(-72, -28, -56), r(-72, 28, 56), r(-2, 0, -2), r(2, 0, 2));
            case 43 -> set(stand, r(0, 0, 0), r(0, 0, 0), r(0, 0, -90), r(0, 0, 90), r(0, 0, 0), r(0, 0, 0));
            case 44 -> set(stand, r(22, -10, -10), r(5, 0, 0), r(-12, 0, -10), r(-118, -15, 25), r(-5, 0, -3), r(5, 0, 3));
            case 45 -> set(stand, r(-4, 0, 0), r(0, 0, 0), r(-32, -20, -52), r(-32, 20, 52), r(-3, 0, -3), r(3, 0, 3));
            case 46 -> set(stand, r(-12, 0, 0), r(12, 0, 0), r(-52, -8, -28), r(-52, 8, 28), r(-32, 0, -8), r(32, 0, 8));
            case 47 -> set(stand, r(8, 0, 0), r(16, 0, 0), r(-116, -4, -18), r(-116, 4, 18), r(-92, 0, -5), r(38, 0, 5));
            default -> reset(stand);
        }
    }

    /**
     * Shorthand that wraps three angles in a Rotations.
     */
    private static Rotations r(float x, float y, float z) { return new Rotations(x, y, z); }

    /**
     * The neutral pose: head and body straight, arms and legs tilted slightly outward.
     */
    private static void reset(ArmorStand stand) {
        set(stand, r(0, 0, 0), r(0, 0, 0), r(-10, 0, -10), r(-15, 0, 10), r(-1, 0, -1), r(1, 0, 1));
    }

    /**
     * Writes all six part rotations in one fixed order, so every pose fully replaces the previous
     * one, with no part left from an earlier pose.
     */
    private static void set(ArmorStand stand, Rotations head, Rotations body, Rotations leftArm, Rotations rightArm, Rotations leftLeg, Rotations rightLeg) {
        stand.m_31597_(head);
        stand.m_31616_(body);
        stand.m_31623_(leftArm);
        stand.m_31628_(rightArm);
        stand.m_31639_(leftLeg);
        stand.m_31651_(rightLeg);
    }
}
