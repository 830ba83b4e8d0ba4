/*
 * Runs three shield curses on the server: a Wrath mode charged by kills, an Iron Maiden cage and a
 * Blood Sacrifice serpent. Death events store kills on the Wrath shield's tag. Player ticks watch
 * for a new crouch, which spends those kills, or a new crouch while raising a cursed shield, which
 * launches a curse at the entity being looked at. The server tick moves the live cages and
 * serpents and ends Wrath and penalties when their time runs out. All of this state sits in static
 * maps keyed by player UUID and in lists of live effects; it is cleared per player on logout and
 * in full when the server stops.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldCurseEvents {
    /**
     * Tag key on the shield that holds the banked kill count; recordKill writes it and it is reset
     * to 0 when Wrath starts.
     */
    private static final String WRATH_KILLS = "enchantaporeum:wrath_kills";
    /**
     * Kills needed to enter Wrath, and also the cap that recordKill clamps to, so kills made while
     * already full are lost.
     */
    private static final int WRATH_COST = 3;
    /**
     * Fixed ids let each penalty modifier be found again by id, so reapplying replaces it instead
     * of stacking and removeDrawback can take it off.
     */
    private static final UUID SPEED_PENALTY = UUID.fromString("915d4b31-48e5-4c0c-b18f-d943e58fbb11");
    private static final UUID DAMAGE_PENALTY = UUID.fromString("9a1fdc8d-dda8-46e0-b243-d3ad543d6e52");
    private static final UUID ATTACK_SPEED_PENALTY = UUID.fromString("c92a53d8-8671-45d4-a238-0445ff18dd5e");
    /**
     * Crouch state from each player's previous tick, so a press can be told apart from a held
     * crouch.
     */
    private static final Map<UUID, Boolean> WAS_CROUCHING = new HashMap<>();
    /**
     * Whether last tick's crouch counted as a targeting-curse press, so holding crouch fires at
     * most one curse.
     */
    private static final Map<UUID, Boolean> WAS_TARGETING_CURSE = new HashMap<>();
    private static final Map<UUID, WrathState> ACTIVE_WRATH = new HashMap<>();
    /**
     * Game time at which each player's penalty modifiers are removed by serverTick.
     */
    private static final Map<UUID, Long> DRAWBACKS = new HashMap<>();
    /**
     * Game time from which each curse can be used again; a missing entry reads as 0, meaning
     * ready.
     */
    private static final Map<UUID, Long> MAIDEN_READY = new HashMap<>();
    private static final Map<UUID, Long> BLOOD_READY = new HashMap<>();
    /**
     * Live effects advanced by serverTick and dropped once their tick returns false.
     */
    private static final List<IronMaiden> MAIDENS = new ArrayList<>();
    private static final List<BloodSerpent> SERPENTS = new ArrayList<>();
    /**
     * Dark red dust at scale 1.35, used for the serpent trail and its impact burst.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.03F), 1.35F);

    private ShieldCurseEvents() {
    }

    /**
     * Falls back to 0 when the stack fails the first check, so a fresh shield counts as no kills.
     */
    public static int wrathKills(ItemStack shield) {
        return shield.m_41782_() ? shield.m_41783_().m_128451_(WRATH_KILLS) : 0;
    }

    /**
     * Credits a kill only when the source's attacking entity is a player in a server level who
     * holds a Wrath shield.
     */
    @SubscribeEvent
    public static void recordKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        ItemStack shield = curseShield(player, ModEnchantments.WRATH_SHIELD.get());
        if (shield.m_41619_()) {
            return;
        }
        // Increments and caps the count: 2 stored becomes 3, and 3 stored stays 3.
        int kills = Math.min(WRATH_COST, wrathKills(shield) + 1);
        shield.m_41784_().m_128405_(WRATH_KILLS, kills);
        // The cast depends on the early return above having excluded client levels.
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The particle count and the sound pitch below grow with the count; at 3 kills that is 11
        // particles and a pitch of 1.02.
        level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 5 + kills * 2, 0.35, 0.5, 0.35, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.45F, 0.72F + kills * 0.10F);
    }

    /**
     * Two separate edge triggers per player, checked at the END phase on the server: a crouch
     * press for Wrath, and a crouch press while raising a cursed shield for a targeting curse.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        Player player = event.player;
        long now = player.m_9236_().m_46467_();
        // Only a shield that is in use counts for targeting curses; otherwise the empty stack is
        // used, which enchantLevel scores as 0.
        ItemStack raisedShield = player.m_21254_() && ShieldEnchantment.isShield(player.m_21211_()) ? player.m_21211_() : ItemStack.f_41583_;
        boolean crouching = player.m_6047_();
        boolean previous = WAS_CROUCHING.getOrDefault(player.m_20148_(), false);
        // Stored before any return, so the next tick compares against this tick's state.
        WAS_CROUCHING.put(player.m_20148_(), crouching);

        // Pressing crouch spends the stored kills to enter Wrath
        if (crouching && !previous) {
            ItemStack shield = curseShield(player, ModEnchantments.WRATH_SHIELD.get());
            int wrathLevel = enchantLevel(shield, ModEnchantments.WRATH_SHIELD.get());
            if (wrathLevel > 0 && wrathKills(shield) >= WRATH_COST) {
                // The kills are spent before Wrath starts, so the same kills cannot enter it
                // twice.
                shield.m_41784_().m_128405_(WRATH_KILLS, 0);
                // Lasts 200 ticks plus 40 per level; level 2 gives 280 ticks. Both effects get
                // that duration, and the first gets amplifier 1 from level 3.
                long expires = now + 200 + wrathLevel * 40L;
                ACTIVE_WRATH.put(player.m_20148_(), new WrathState(wrathLevel, expires));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, (int) (expires - now), wrathLevel >= 3 ? 1 : 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, (int) (expires - now), 0, false, true, true));
                ((ServerLevel) player.m_9236_()).m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.65F, 0.65F + wrathLevel * 0.05F);
            }
        }

        // Crouching while blocking with a targeting curse triggers it once per press
        boolean targetingCurse = crouching && !raisedShield.m_41619_() && (enchantLevel(raisedShield, ModEnchantments.IRON_MAIDEN.get()) > 0
                || enchantLevel(raisedShield, ModEnchantments.BLOOD_SACRIFICE.get()) > 0);
        // Like the crouch edge above, this is written before the early return so releasing crouch
        // re-arms the trigger.
        boolean wasTargetingCurse = WAS_TARGETING_CURSE.getOrDefault(player.m_20148_(), false);
        WAS_TARGETING_CURSE.put(player.m_20148_(), targetingCurse);
        if (!targetingCurse || wasTargetingCurse) {
            return;
        }

        // With no target nothing fires, but the press is still used up, because the flag was
        // already stored as true.
        LivingEntity target = findLookTarget(player, 24.0);
        if (target == null) {
            return;
        }
        // The active Wrath level strengthens both curses; it is 0 outside Wrath.
        int wrath = activeWrathLevel(player, now);
        // Iron Maiden wins when it is ready; Blood Sacrifice fires only if Iron Maiden is absent
        // or still cooling down.
        if (enchantLevel(raisedShield, ModEnchantments.IRON_MAIDEN.get()) > 0 && now >= MAIDEN_READY.getOrDefault(player.m_20148_(), 0L)) {
            startIronMaiden((ServerLevel) player.m_9236_(), player, target, wrath);
            // The stored ready time is whatever CooldownDisplayManager.readyAt returns for a
            // 700-tick base, while the display runs to now + 700.
            MAIDEN_READY.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, 700));
            CooldownDisplayManager.start(player, "iron_maiden", "Iron Maiden", now, now + 700);
        } else if (enchantLevel(raisedShield, ModEnchantments.BLOOD_SACRIFICE.get()) > 0 && now >= BLOOD_READY.getOrDefault(player.m_20148_(), 0L)) {
            startBloodSacrifice((ServerLevel) player.m_9236_(), player, target, wrath);
            BLOOD_READY.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, 1200));
            CooldownDisplayManager.start(player, "blood_sacrifice", "Blood Sacrifice", now, now + 1200);
        }
    }

    /**
     * Casts a ray of the given length from the eye along the look vector. The search box is the
     * player's box stretched along the look and grown by 1. The squared range caps the hit
     * distance.
     */
    private static LivingEntity findLookTarget(Player player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, start, end, search,
                entity -> entity instanceof LivingEntity living && entity != player && living.m_6084_() && !player.m_7307_(entity),
                range * range);
        // Returns null unless the hit is living and also passes the player's final check on it.
        return hit != null && hit.m_82443_() instanceof LivingEntity living && player.m_142582_(living) ? living : null;
    }

    /**
     * Effects are ticked before the Wrath and penalty maps are walked, so penalties added by an
     * ending cage are already in DRAWBACKS for this pass. Iterator removal lets entries be dropped
     * while looping.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<IronMaiden> maidens = MAIDENS.iterator();
        while (maidens.hasNext()) {
            IronMaiden maiden = maidens.next();
            if (!maiden.tick()) {
                maiden.remove();
                maidens.remove();
            }
        }
        Iterator<BloodSerpent> serpents = SERPENTS.iterator();
        while (serpents.hasNext()) {
            BloodSerpent serpent = serpents.next();
            if (!serpent.tick()) {
                serpent.remove();
                serpents.remove();
            }
        }
        Iterator<Map.Entry<UUID, WrathState>> wrath = ACTIVE_WRATH.entrySet().iterator();
        while (wrath.hasNext()) {
            Map.Entry<UUID, WrathState> entry = wrath.next();
            ServerPlayer player = findPlayer(entry.getKey());
            // A player who is no longer online loses Wrath with no penalty.
            if (player == null) {
                wrath.remove();
            } else {
                WrathState state = entry.getValue();
                long now = player.m_9236_().m_46467_();
                // Expired Wrath costs a 200-tick penalty.
                if (now >= state.expires) {
                    applyDrawback(player, 200);
                    wrath.remove();
                } else if (player.f_19797_ % 3 == 0) {
                    ServerLevel level = (ServerLevel) player.m_9236_();
                    level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                            3 + state.level, 0.5, 0.65, 0.5, 0.03);
                    if (state.level >= 3) {
                        level.m_8767_(ParticleTypes.f_123799_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                state.level - 1, 0.6, 0.6, 0.6, 0.02);
                    }
                }
            }
        }
        Iterator<Map.Entry<UUID, Long>> drawbacks = DRAWBACKS.entrySet().iterator();
        while (drawbacks.hasNext()) {
            Map.Entry<UUID, Long> entry = drawbacks.next();
            ServerPlayer player = findPlayer(entry.getKey());
            if (player == null) {
                drawbacks.remove();
            } else if (player.m_9236_().m_46467_() >= entry.getValue()) {
                removeDrawback(player);
                drawbacks.remove();
            }
        }
    }

    private static void startIronMaiden(ServerLevel level, Player owner, LivingEntity target, int wrath) {
        IronMaiden maiden = new IronMaiden(level, owner, target, wrath);
        // The cage is spawned before the maiden is listed, so its first tick already has stands to
        // move.
        maiden.spawnCage();
        MAIDENS.add(maiden);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12055_, SoundSource.PLAYERS, 1.2F, 0.55F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12394_, SoundSource.PLAYERS, 0.9F, 0.7F);
    }

    private static void startBloodSacrifice(ServerLevel level, Player owner, LivingEntity target, int wrath) {
        // Costs up to 40% of max health but never drops the owner below 1 health
        float selfDamage = Math.min(owner.m_21233_() * 0.40F, Math.max(0.0F, owner.m_21223_() - 1.0F));
        if (selfDamage > 0.0F) {
            owner.m_6469_(level.m_269111_().m_269425_(), selfDamage);
        }
        // Blood Sacrifice charges its penalty when cast, whereas Iron Maiden charges it when the
        // cage ends.
        applyDrawback(owner, 240);
        BloodSerpent serpent = new BloodSerpent(level, owner, target, wrath);
        serpent.spawnHead();
        SERPENTS.add(serpent);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 1.0F, 0.48F);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.55F, 1.35F);
    }

    /**
     * Calling this again overwrites the end time and replaces the modifiers, so penalties restart
     * rather than add up. The knockback pushes opposite the horizontal look at 1.15 and upward at
     * 0.38.
     */
    private static void applyDrawback(Player player, int duration) {
        addPenalty(player.m_21051_(Attributes.f_22279_), SPEED_PENALTY, "Curse speed debt");
        addPenalty(player.m_21051_(Attributes.f_22281_), DAMAGE_PENALTY, "Curse damage debt");
        addPenalty(player.m_21051_(Attributes.f_22283_), ATTACK_SPEED_PENALTY, "Curse attack debt");
        DRAWBACKS.put(player.m_20148_(), player.m_9236_().m_46467_() + duration);
        Vec3 look = horizontalLook(player);
        player.m_5997_(-look.f_82479_ * 1.15, 0.38, -look.f_82481_ * 1.15);
        player.f_19864_ = true;
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.6, 0.75, 0.6, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.85F, 0.55F);
    }

    /**
     * Skips a missing attribute. Removing by id first keeps one modifier per id.
     */
    private static void addPenalty(AttributeInstance attribute, UUID id, String name) {
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(id);
        // MULTIPLY_TOTAL scales the final value by 1 − 0.30, so a value of 0.1 becomes 0.07.
        attribute.m_22118_(new AttributeModifier(id, name, -0.30, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeDrawback(Player player) {
        removePenalty(player.m_21051_(Attributes.f_22279_), SPEED_PENALTY);
        removePenalty(player.m_21051_(Attributes.f_22281_), DAMAGE_PENALTY);
        removePenalty(player.m_21051_(Attributes.f_22283_), ATTACK_SPEED_PENALTY);
    }

    private static void removePenalty(AttributeInstance attribute, UUID id) {
        if (attribute != null) {
            attribute.m_22120_(id);
        }
    }

    /**
     * Returns 0 both when no entry exists and when it has expired but serverTick has not yet
     * removed it.
     */
    private static int activeWrathLevel(Player player, long now) {
        WrathState state = ACTIVE_WRATH.get(player.m_20148_());
        return state != null && now < state.expires ? state.level : 0;
    }

    /**
     * Checks the two held stacks in order and returns the first that carries the enchantment, else
     * the empty stack, so callers test for emptiness instead of null.
     */
    private static ItemStack curseShield(Player player, Enchantment enchantment) {
        if (enchantLevel(player.m_21206_(), enchantment) > 0) {
            return player.m_21206_();
        }
        if (enchantLevel(player.m_21205_(), enchantment) > 0) {
            return player.m_21205_();
        }
        return ItemStack.f_41583_;
    }

    private static int enchantLevel(ItemStack stack, Enchantment enchantment) {
        return stack.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    /**
     * When the look is almost vertical (squared horizontal length under 0.001), it falls back to
     * +Z so the knockback still has a direction.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        return horizontal.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : horizontal.m_82541_();
    }

    /**
     * Null when no server is running or the id is not on its player list.
     */
    private static ServerPlayer findPlayer(UUID id) {
        return ServerLifecycleHooks.getCurrentServer() == null ? null : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(id);
    }

    // Spawns an invisible, inert armor stand that displays the given item on its head
    private static ArmorStand visualBlock(ServerLevel level, Vec3 position, ItemStack head) {
        ArmorStand stand = new ArmorStand(level, position.f_82479_, position.f_82480_, position.f_82481_);
        CompoundTag tag = new CompoundTag();
        // The stand is saved to a tag, the flags are set, and then it is loaded back, so the flags
        // take effect before it spawns.
        stand.m_20240_(tag);
        tag.m_128379_("Invisible", true);
        tag.m_128379_("NoGravity", true);
        tag.m_128379_("NoBasePlate", true);
        tag.m_128379_("Invulnerable", true);
        tag.m_128379_("Silent", true);
        stand.m_20258_(tag);
        stand.f_19794_ = true;
        stand.m_8061_(EquipmentSlot.HEAD, head);
        level.m_7967_(stand);
        // Marked with a time 8 ticks ahead; the cage and serpent re-mark their stands every tick
        // while they live.
        TemporaryVisualEntityManager.mark(stand, level.m_46467_() + 8L);
        return stand;
    }

    /**
     * expires is an absolute game time, compared against the level's current time.
     */
    private record WrathState(int level, long expires) {
    }

    /**
     * Holds a target in a ring of six display stands for up to 60 ticks, lifting non-boss targets
     * and hurting them every 10 ticks.
     */
    private static final class IronMaiden {
        private final ServerLevel level;
        private final Player owner;
        private final LivingEntity target;
        private final int wrath;
        private final List<ArmorStand> cage = new ArrayList<>();
        private final double startY;
        private int age;

        private IronMaiden(ServerLevel level, Player owner, LivingEntity target, int wrath) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.wrath = wrath;
            // The starting height is captured at cast time, so the lift is measured from where the
            // target stood.
            this.startY = target.m_20186_();
        }

        private void spawnCage() {
            // Six stands, one for each of the six offsets used in tick.
            for (int i = 0; i < 6; i++) {
                cage.add(visualBlock(level, target.m_20182_(), new ItemStack(Items.f_41913_)));
            }
        }

        private boolean tick() {
            age++;
            // Ends when the target is gone or after 60 ticks; the owner, if alive, then takes a
            // 200-tick penalty.
            if (!target.m_6084_() || target.m_213877_() || age > 60) {
                if (owner.m_6084_()) {
                    applyDrawback(owner, 200);
                }
                return false;
            }
            // Bosses are not lifted or held in place
            boolean boss = target instanceof EnderDragon || target instanceof WitherBoss;
            // Lifts 0.2 blocks per tick up to 4 blocks, reached at tick 20.
            double lift = boss ? 0.0 : Math.min(4.0, age * 0.20);
            Vec3 center = new Vec3(target.m_20185_(), startY + lift + target.m_20206_() * 0.5, target.m_20189_());
            if (!boss) {
                // Non-boss targets are moved to the raised spot and lose their velocity every
                // tick, which holds them in place.
                target.m_6021_(center.f_82479_, startY + lift, center.f_82481_);
                target.m_20256_(Vec3.f_82478_);
                target.f_19864_ = true;
            }
            Vec3[] offsets = {
                    new Vec3(0.72, 0.0, 0.0), new Vec3(-0.72, 0.0, 0.0),
                    new Vec3(0.0, 0.0, 0.72), new Vec3(0.0, 0.0, -0.72),
                    new Vec3(0.0, 1.05, 0.0), new Vec3(0.0, -1.05, 0.0),
            };
            // Each stand is paired with the offset at the same index.
            for (int i = 0; i < cage.size(); i++) {
                ArmorStand stand = cage.get(i);
                Vec3 pos = center.m_82549_(offsets[i]);
                // Lowered by 0.90 so the item shown on the stand's head sits at the offset point.
                stand.m_6021_(pos.f_82479_, pos.f_82480_ - 0.90, pos.f_82481_);
                TemporaryVisualEntityManager.mark(stand, level.m_46467_() + 8L);
            }
            // Hits on ticks 10 through 60, which is six hits. Each deals 2.25 + 0.45 per Wrath
            // level, so 3.6 at level 3.
            if (age % 10 == 0) {
                float damage = 2.25F + wrath * 0.45F;
                target.m_20254_(3);
                target.m_6469_(level.m_269111_().m_269425_(), damage);
                level.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 20, 0.65, 0.75, 0.65, 0.06);
                level.m_8767_(ParticleTypes.f_123762_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 12, 0.5, 0.65, 0.5, 0.04);
            }
            return true;
        }

        private void remove() {
            cage.forEach(Entity::m_146870_);
        }
    }

    /**
     * A display head that arcs from the owner's eyes to the target over 24 ticks, then damages
     * everything near the landing point.
     */
    private static final class BloodSerpent {
        private final ServerLevel level;
        private final Player owner;
        private final LivingEntity target;
        private final int wrath;
        private final Vec3 origin;
        private ArmorStand head;
        private int age;

        private BloodSerpent(ServerLevel level, Player owner, LivingEntity target, int wrath) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.wrath = wrath;
            // The origin is fixed at cast time, so the arc does not follow the owner as they move.
            this.origin = owner.m_146892_();
        }

        private void spawnHead() {
            head = visualBlock(level, origin, new ItemStack(Items.f_42683_));
        }

        private boolean tick() {
            age++;
            // Ends with no impact if the head is gone or the target has died.
            if (head == null || head.m_213877_() || !target.m_6084_()) {
                return false;
            }
            // Travels along an arc from the owner's eyes to the target over 24 ticks
            double progress = Math.min(1.0, age / 24.0);
            // The end point is read again every tick, so the arc follows a moving target.
            Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
            // The arc rises sin(π·progress)·3 above the straight line, peaking 3 blocks up at tick
            // 12.
            Vec3 point = origin.m_165921_(end, progress).m_82520_(0.0, Math.sin(progress * Math.PI) * 3.0, 0.0);
            head.m_6021_(point.f_82479_, point.f_82480_ - 1.4, point.f_82481_);
            Vec3 direction = end.m_82546_(point);
            // The yaw from atan2(x, z) in degrees turns the head toward the end point.
            head.m_146922_((float) (Math.atan2(direction.f_82479_, direction.f_82481_) * 180.0 / Math.PI));
            TemporaryVisualEntityManager.mark(head, level.m_46467_() + 8L);
            for (int i = 0; i < 7; i++) {
                // Seven trail points spaced 0.035 of progress behind the head, clamped to the
                // origin.
                double trail = Math.max(0.0, progress - i * 0.035);
                Vec3 trailPoint = origin.m_165921_(end, trail).m_82520_(0.0, Math.sin(trail * Math.PI) * 3.0, 0.0);
                level.m_8767_(BLOOD, trailPoint.f_82479_, trailPoint.f_82480_, trailPoint.f_82481_, 2, 0.18, 0.18, 0.18, 0.01);
                level.m_8767_(ParticleTypes.f_123799_, trailPoint.f_82479_, trailPoint.f_82480_, trailPoint.f_82481_, 1, 0.12, 0.12, 0.12, 0.01);
            }
            // At tick 24, when progress reaches 1, it impacts and returns false so serverTick
            // removes the head.
            if (progress < 1.0) {
                return true;
            }
            impact(end);
            return false;
        }

        private void impact(Vec3 center) {
            // 11 damage at Wrath level 0, and 11 × 1.66 = 18.26 at level 3.
            float damage = 11.0F * (1.0F + wrath * 0.22F);
            // Hits every qualifying living entity in the 8-block cube centred on the end point,
            // including the target but never the owner.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(4.0),
                    entity -> entity != owner && entity.m_6084_() && !owner.m_7307_(entity))) {
                victim.m_6598_(owner);
                victim.m_6469_(level.m_269111_().m_269425_(), damage);
                Vec3 inward = center.m_82546_(victim.m_20182_());
                // Pulls each victim 8% of the way toward the centre horizontally and slams it
                // downward.
                victim.m_20334_(inward.f_82479_ * 0.08, -0.85, inward.f_82481_ * 0.08);
                victim.f_19864_ = true;
            }
            level.m_8767_(BLOOD, center.f_82479_, center.f_82480_, center.f_82481_, 90, 2.2, 1.4, 2.2, 0.08);
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 5, 1.2, 0.8, 1.2, 0.03);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.55F);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11895_, SoundSource.PLAYERS, 1.0F, 0.72F);
        }

        private void remove() {
            // Works even when the head is null or already removed.
            if (head != null && !head.m_213877_()) {
                head.m_146870_();
            }
        }
    }

    /**
     * Removes the penalty modifiers right away, so the player does not leave with them applied. It
     * then drops all of the player's state and ends their effects with no impact or penalty.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        removeDrawback(event.getEntity());
        WAS_CROUCHING.remove(id);
        WAS_TARGETING_CURSE.remove(id);
        ACTIVE_WRATH.remove(id);
        DRAWBACKS.remove(id);
        MAIDEN_READY.remove(id);
        BLOOD_READY.remove(id);
        MAIDENS.removeIf(maiden -> {
            if (!maiden.owner.m_20148_().equals(id)) return false;
            maiden.remove();
            return true;
        });
        SERPENTS.removeIf(serpent -> {
            if (!serpent.owner.m_20148_().equals(id)) return false;
            serpent.remove();
            return true;
        });
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Removes the display stands before the lists are cleared, since afterwards nothing would
        // refer to them.
        MAIDENS.forEach(IronMaiden::remove);
        SERPENTS.forEach(BloodSerpent::remove);
        MAIDENS.clear();
        SERPENTS.clear();
        WAS_CROUCHING.clear();
        WAS_TARGETING_CURSE.clear();
        ACTIVE_WRATH.clear();
        DRAWBACKS.clear();
        MAIDEN_READY.clear();
        BLOOD_READY.clear();
    }
}
