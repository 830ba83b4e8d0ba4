/*
 * Runs a large set of per-player curse effects on the server and routes each one through Forge
 * event handlers. On every end-phase player tick, playerTick checks each curse on the player
 * through CurseUtil and fires a private helper when a gate allows it. The gates are either the due
 * cooldown, kept in the player's persistent data, or a modulo on level game time. The helpers move
 * the player, spawn or anger mobs, edit blocks, inventory or trade prices, and play sounds,
 * particles and action-bar text. Other handlers react to hurt, jump, interaction, block place and
 * break, container close, resize and logout. Shared state is the INFLATED price-session map and
 * the CurseMorphDimensions morph data, which the hurt handler sets and the resize and tick
 * handlers read.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GeneralCurseEvents {
  /**
   * Prepended to every cooldown key passed to due, so each curse keeps its own entry in the
   * player's persistent data. Renaming it would orphan timers already saved under the old prefix,
   * and every effect would fire at once on the next check.
   */
  private static final String PREFIX = "EnchantaporeumCurse_";
  /**
   * Keyed by player UUID and holds at most one session per player, because inflate restores any
   * earlier session before it stores a new one. Entries leave the map only through
   * restoreInflation, which runs on container close, on logout and at the start of the next
   * inflation.
   */
  private static final Map<UUID, InflationSession> INFLATED = new HashMap<>();
  /**
   * One line is picked at random for each villager interaction blocked by the rejection curse. The
   * index is drawn against the array length, so lines can be added or removed freely.
   */
  private static final String[] REJECTION_INSULTS = {
          "Absolutely not.",
          "Vile creature.",
          "Your emeralds disgust me.",
          "I'd rather trade with a zombie.",
          "You smell economically unstable.",
          "No. Leave.",
          "I have standards.",
          "Get away from my workstation."
  };
  /**
   * Shown by dread at most once per cooldown window. Like the other message arrays, it is indexed
   * by a draw bounded by its own length.
   */
  private static final String[] DREAD_MESSAGES = {
          "Something is below you.",
          "You should go back up.",
          "The cave is listening.",
          "Too deep.",
          "You are not alone down here."
  };
  /**
   * Used by darkness behind its own "DarkMessage" cooldown. Damage is not gated that way, so the
   * player keeps taking damage between messages.
   */
  private static final String[] DARK_MESSAGES = {
          "It can see you.",
          "Don't turn around.",
          "Too dark.",
          "There are eyes in the dark.",
          "Something moved."
  };
  private GeneralCurseEvents() {
  }
  @SubscribeEvent
  public static void playerTick(TickEvent.PlayerTickEvent event) {
    // Forge raises this event for both phases and on both sides. Keeping only END on a
    // ServerPlayer makes each curse run once per server tick, after the player's own update for
    // that tick.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
      return;
    // Returns for players failing m_6084_ or passing m_5833_ before any cooldown is read or
    // advanced, so timers do not move while these checks exclude the player.
    if (!player.m_6084_() || player.m_5833_())
      return;
    ServerLevel level = player.m_284548_();
    // Level game time drives the modulo gates below. A test such as now % 20 == 0 passes once
    // every 20 ticks, and it does so on the same tick for every player in that level.
    long now = level.m_46467_();
    // Expiry is checked before active is read, so a morph that ran out this tick reads as
    // inactive. It is then reset only through the first branch and is never cleared twice.
    boolean morphExpired = CurseMorphDimensions.expireIfNeeded(player);
    CurseMorphDimensions.Morph activeMorph = CurseMorphDimensions.active(player);
    if (morphExpired) {
      // Scale 1, 1, 1 with duration 0 tells the client to drop its morph. The same reset is sent
      // when the morph is cleared because the dysmorphia curse is no longer equipped.
      com.norlalia.enchantaporeum.network.ModNetwork.sendCurseMorph(player, 1.0F, 1.0F, 1.0F, 0);
    } else if (activeMorph != null && !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_DYSMORPHIA.get())) {
      CurseMorphDimensions.clear(player);
      com.norlalia.enchantaporeum.network.ModNetwork.sendCurseMorph(player, 1.0F, 1.0F, 1.0F, 0);
    }
    // due has a side effect: it schedules the next trigger. Here and below it sits last in each &&
    // chain, so a cooldown is only consumed when every other condition already holds.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_SNEEZING.get()) && due(player, "Sneeze", 140, 440)) {
      sneeze(player, false);
    }
    // The allergen probe runs before due, so wandering away from the tagged blocks does not burn
    // the allergy cooldown. The 80 to 260 tick window only starts after a sneeze actually happens.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_ALLERGIES.get())
            && nearAllergen(level, player.m_20183_()) && due(player, "Allergy", 80, 260)) {
      sneeze(player, true);
    }
    // The hand check stops the cooldown from being spent while both hands are empty. butterfingers
    // repeats the check because it also has to pick which hand to empty.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_BUTTERFINGERS.get())
            && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_())
            && due(player, "Butter", 45, 120)) {
      butterfingers(player);
    }
    // Vertigo needs m_146909_ above 10 and at least 6 collision-free blocks below, probed up to 14
    // deep, and it runs every 10 ticks. vertigo then applies its own "VertigoJolt" cooldown for
    // the view jolt.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_VERTIGO.get())
            && player.m_146909_() > 10.0F && dropBelow(level, player.m_20183_(), 14) >= 6
            && now % 10L == 0L) {
      vertigo(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_BEES.get()))
      beeHatred(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_DISARRAY.get())
            && due(player, "Disarray", 1100, 2400)) {
      shuffleInventory(player, true);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_IDIOT.get())
            && player.f_36096_ != player.f_36095_ && due(player, "Idiot", 240, 700)) {
      player.m_6915_();
      level.m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS,
              0.8F, 1.4F);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_FUMBLING.get())
            && due(player, "Fumble", 70, 180)) {
      fumbleHotbar(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_MITE.get()) && now % 20L == 0L)
      angerEndMobs(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_SILVER.get()) && now % 80L == 0L)
      silverProximity(player);
    // Both insomnia effects need m_46461_ to be false. Targeting runs every 20 ticks, while
    // spawning also needs m_45527_ on the block above the player and the "Insomnia" cooldown.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_INSOMNIA.get()) && !level.m_46461_()) {
      if (now % 20L == 0L)
        angerPhantoms(player);
      if (level.m_45527_(player.m_20183_().m_7494_())
              && due(player, "Insomnia", 850, 1750)) {
        spawnPhantoms(player);
      }
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_HATED.get()) && now % 10L == 0L)
      makeWorldHate(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_STINK.get()) && now % 10L == 0L)
      repelFriendlyMobs(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_CHICKEN.get())
            && due(player, "Chicken", 160, 520)) {
      chickenNonsense(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_DRUNKARD.get())
            && due(player, "Drunk", 320, 900)) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 180, 1));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 50, 0));
      // Adds a random horizontal nudge of up to 0.22 on each of x and z, so a diagonal push can
      // reach about 0.31 in total.
      player.m_20256_(player.m_20184_().m_82520_(
              Mth.m_216263_(player.m_217043_(), -0.22, 0.22), 0,
              Mth.m_216263_(player.m_217043_(), -0.22, 0.22)));
      player.f_19864_ = true;
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_MYOPIA.get())
            && due(player, "Myopia", 400, 900)) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 45, 0, true, false));
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_DAMNED.get()) && player.m_20072_()) {
      Vec3 motion = player.m_20184_();
      // The vertical speed drops by 0.055 per tick while m_20072_ holds, clamped at -0.42.
      // Starting from 0, it reaches the clamp on the eighth tick, where 0.44 would have exceeded
      // it.
      player.m_20334_(motion.f_82479_,
              Math.max(-0.42, motion.f_82480_ - 0.055), motion.f_82481_);
      player.f_19864_ = true;
      // On even ticks the m_20146_ value falls by 2 and is never set below -20.
      if (now % 2L == 0L)
        player.m_20301_(Math.max(-20, player.m_20146_() - 2));
      if (now % 10L == 0L) {
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 0.7,
                player.m_20189_(), 4, 0.3, 0.45, 0.3, 0.02);
      }
    }
    // Only one of the three movement states has to hold, and due comes last, so the asthma timer
    // does not run down while the player stands still.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_ASTHMATIC.get())
            && (player.m_20142_() || player.m_6069_() || player.m_6147_())
            && due(player, "Asthma", 180, 430)) {
      asthma(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_CRIPPLE.get())
            && due(player, "Cripple", 500, 1200)) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
      player.m_6858_(false);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_PIGLINS.get()))
      piglinHatred(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_PEBBLE.get())
            && player.m_20184_().m_165925_() > 0.006
            && due(player, "Pebble", 45, 120)) {
      pebble(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_MISPLACEMENT.get())
            && due(player, "Misplacement", 160, 420)) {
      swapRandomSlots(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_LEFT_SHOE.get())
            && player.m_20184_().m_165925_() > 0.004) {
      leftShoe(player, now);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_CLUMSINESS.get())
            && player.m_20184_().m_165925_() > 0.006
            && due(player, "ClumsyTrip", 90, 220)) {
      clumsyTrip(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_STAGE_FRIGHT.get()) && now % 10L == 0L)
      stageFright(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_SEASICKNESS.get())
            && player.m_20202_() instanceof Boat) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, true, false));
      if (due(player, "Seasick", 160, 400)) {
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12321_,
                SoundSource.PLAYERS, 0.7F, 0.65F);
      }
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_FARTING.get())
            && due(player, "Fart", 300, 900)) {
      fart(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_DREAD.get()))
      dread(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_BRINE.get())
            && due(player, "BrineMeddle", 120, 360)) {
      herobrineMeddle(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_DARKNESS.get()) && now % 20L == 0L)
      darkness(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_MAD_COW.get()))
      madCow(player);
    // This is the only curse tested with CurseUtil.held rather than equipped. misfire later picks
    // the main-hand stack if it carries the curse and the off-hand stack otherwise.
    if (CurseUtil.held(player, ModEnchantments.CURSE_OF_MISFIRE.get())
            && due(player, "Misfire", 340, 980)) {
      misfire(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_SINKING.get()))
      sinking(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_LIGHT.get()) && now % 30L == 0L)
      lightHurts(player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_NIGHT_SKY.get()) && !level.m_46461_()
            && level.m_45527_(player.m_20183_().m_7494_())
            && due(player, "NightSky", 360, 880)) {
      starAttack(player);
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_TREES.get())
            && due(player, "Trees", 180, 480)) {
      treeAssault(player);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void hurt(LivingHurtEvent event) {
    // HIGHEST priority runs this before lower-priority listeners. Hits of zero or less never roll,
    // and a positive hit morphs with a 45% chance, subject to morph's own refusal while a morph is
    // active.
    if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F)
      return;
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_DYSMORPHIA.get())
            && player.m_217043_().m_188501_() < 0.45F) {
      morph(player);
    }
  }
  @SubscribeEvent
  public static void jump(LivingEvent.LivingJumpEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)
            || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_BAD_KNEES.get())) {
      return;
    }
    Vec3 m = player.m_20184_();
    // With an 18% chance the jump becomes a fixed 0.06. Otherwise it is half the launch speed
    // clamped to 0.12 to 0.21: a launch of 0.42 gives 0.21, and 0.20 gives 0.10, which is raised
    // to 0.12.
    double crippledJump = player.m_217043_().m_188501_() < 0.18F ? 0.06 : Math.min(0.21, Math.max(0.12, m.f_82480_ * 0.5));
    player.m_20334_(m.f_82479_, crippledJump, m.f_82481_);
    player.f_19812_ = true;
    player.f_19864_ = true;
    if (player.m_217043_().m_188501_() < 0.45F) {
      player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12323_,
              SoundSource.PLAYERS, 0.45F, 1.45F);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void interactEntity(PlayerInteractEvent.EntityInteract event) {
    if (!(event.getEntity() instanceof ServerPlayer player))
      return;
    // The refusal roll comes first and covers any target. Returning after it means a refused click
    // never reaches the villager curses, and rejection returns before inflation, so rejection wins
    // when both are worn.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_REFUSAL.get())
            && player.m_217043_().m_188501_() < 0.18F) {
      refuse(event, player);
      return;
    }
    if (!(event.getTarget() instanceof AbstractVillager villager))
      return;
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_REJECTION.get())) {
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.FAIL);
      player.m_5661_(Component.m_237113_(REJECTION_INSULTS[player.m_217043_()
              .m_188503_(REJECTION_INSULTS.length)]).m_130944_(ChatFormatting.DARK_RED,
              ChatFormatting.ITALIC), true);
      player.m_284548_().m_5594_(null, villager.m_20183_(), SoundEvents.f_12507_,
              SoundSource.NEUTRAL, 1.0F, 0.8F);
      return;
    }
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_INFLATION.get()))
      inflate(player, villager);
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
    if (!(event.getEntity() instanceof ServerPlayer player))
      return;
    // Rolls its own 18% chance separately from interactEntity, with the same cancel, FAIL result
    // and noise.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_REFUSAL.get())
            && player.m_217043_().m_188501_() < 0.18F) {
      refuse(event, player);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
    if (!(event.getEntity() instanceof ServerPlayer player))
      return;
    // The altar ritual is tried before the refusal roll and does not cancel the event, so the
    // ritual can complete even when refusal then fails this same click.
    tryHerobrineAltar(event, player);
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_REFUSAL.get())
            && player.m_217043_().m_188501_() < 0.18F) {
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.FAIL);
      refusalNoise(player);
    }
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
    if (!(event.getEntity() instanceof ServerPlayer player))
      return;
    // Item use is refused less often than block or entity clicks: 12% against 18%.
    if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_REFUSAL.get())
            && player.m_217043_().m_188501_() < 0.12F) {
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.FAIL);
      refusalNoise(player);
    }
  }
  @SubscribeEvent
  public static void placed(BlockEvent.EntityPlaceEvent event) {
    // Only 30% of placements go on. The random value returning when it is 0.30 or more is what
    // sets that share.
    if (!(event.getEntity() instanceof ServerPlayer player)
            || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_CLUMSINESS.get())
            || player.m_217043_().m_188501_() >= 0.30F) {
      return;
    }
    BlockState placed = event.getPlacedBlock();
    // A placed state passing m_155947_ stays where it was put; only other states can be moved.
    if (placed.m_155947_())
      return;
    BlockPos origin = event.getPos();
    ServerLevel level = player.m_284548_();
    List<BlockPos> candidates = new ArrayList<>();
    // All six neighbours are tested, and only those passing m_247087_ become candidates. With
    // none, the block stays put.
    for (Direction d : Direction.values()) {
      BlockPos target = origin.m_121945_(d);
      if (level.m_8055_(target).m_247087_())
        candidates.add(target);
    }
    if (candidates.isEmpty())
      return;
    // Move the freshly placed block into a random replaceable neighbour.
    BlockPos target = candidates.get(player.m_217043_().m_188503_(candidates.size()));
    // The origin is replaced with the default state of Blocks.f_50016_ before the copy is set at
    // the target, both with flag 3. The placed state is moved as-is, with its properties, not
    // re-placed.
    level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 3);
    level.m_7731_(target, placed, 3);
    level.m_5594_(null, target, SoundEvents.f_12015_, SoundSource.BLOCKS, 0.5F,
            0.65F);
  }
  @SubscribeEvent
  public static void breakStone(BlockEvent.BreakEvent event) {
    if (!(event.getPlayer() instanceof ServerPlayer player)
            || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_SILVER.get())) {
      return;
    }
    BlockState state = event.getState();
    // The state checked is the one being broken. Only stones with an infested mapping qualify, and
    // each such break spawns a silverfish with an 18% chance.
    if (!isInfestableStone(state) || player.m_217043_().m_188501_() >= 0.18F)
      return;
    Silverfish fish = net.minecraft.world.entity.EntityType.f_20523_
            .m_20615_(player.m_284548_());
    if (fish != null) {
      BlockPos p = event.getPos();
      // The fish is centred on the broken block, 0.1 up, with a random yaw, and is aimed at the
      // breaker before it is added to the level.
      fish.m_7678_(p.m_123341_() + 0.5, p.m_123342_() + 0.1, p.m_123343_() + 0.5,
              player.m_217043_().m_188501_() * 360.0F, 0);
      fish.m_6710_(player);
      player.m_284548_().m_7967_(fish);
    }
  }
  @SubscribeEvent
  public static void containerClose(PlayerContainerEvent.Close event) {
    if (event.getEntity() instanceof ServerPlayer player)
      restoreInflation(player);
  }
  @SubscribeEvent
  public static void resize(net.minecraftforge.event.entity.EntityEvent.Size event) {
    if (!(event.getEntity() instanceof Player player)) return;
    CurseMorphDimensions.Morph morph = CurseMorphDimensions.active(player);
    if (morph == null) return;
    // A single width covers x and z, so the larger of the two scales is used. For a 0.6 by 1.8
    // original size and shape {1.40, 0.90, 0.75}, the width is 0.84 and the height 1.62.
    float horizontal = Math.max(morph.x(), morph.z());
    net.minecraft.world.entity.EntityDimensions base = event.getOriginalSize();
    // The floors of 0.20 width and 0.35 height keep the hitbox from shrinking past those sizes,
    // whatever the morph values.
    float width = Math.max(0.20F, base.f_20377_ * horizontal);
    float height = Math.max(0.35F, base.f_20378_ * morph.y());
    event.setNewSize(net.minecraft.world.entity.EntityDimensions.m_20395_(width, height), true);
    // The eye height follows the y scale but is capped at 92% of the new height, so the eyes
    // always stay inside the scaled box.
    event.setNewEyeHeight(Math.min(height * 0.92F, player.m_20236_(player.m_20089_()) * morph.y()));
  }
  @SubscribeEvent
  public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
    // Both pieces of per-player state are dropped on logout: the villager gets its prices back and
    // the morph entry is cleared.
    if (event.getEntity() instanceof ServerPlayer player) {
      restoreInflation(player);
      CurseMorphDimensions.clear(player);
    }
  }
  private static void morph(ServerPlayer player) {
    // An active morph is never replaced. A new one can only start after it expires or is cleared
    // in playerTick.
    if (CurseMorphDimensions.active(player) != null) return;
    float[][] shapes = {
            {1.45F, 0.85F, 1.45F},
            {0.70F, 0.70F, 0.70F},
            {0.85F, 1.25F, 0.85F},
            {0.65F, 1.10F, 0.65F},
            {1.25F, 1.15F, 1.25F},
            {1.40F, 0.90F, 0.75F}
    };
    float[] scale = shapes[player.m_217043_().m_188503_(shapes.length)];
    // The duration is 120 plus a draw below 121, so it runs from 120 to 240 ticks. The same scale
    // and duration go to CurseMorphDimensions and to the client, so both sides agree.
    int duration = 120 + player.m_217043_().m_188503_(121);
    CurseMorphDimensions.apply(player, scale[0], scale[1], scale[2], duration);
    com.norlalia.enchantaporeum.network.ModNetwork.sendCurseMorph(player, scale[0], scale[1], scale[2], duration);
    player.m_284548_().m_8767_(ParticleTypes.f_123771_, player.m_20185_(),
            player.m_20186_() + 1.0, player.m_20189_(), 20, 0.5, 0.8, 0.5, 0.08);
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12388_,
            SoundSource.PLAYERS, 0.8F, 0.55F + player.m_217043_().m_188501_() * 0.8F);
  }
  private static void sneeze(ServerPlayer player, boolean allergy) {
    player.m_5810_();
    Vec3 look = player.m_20154_();
    // Moves the horizontal motion by 0.2 of the look vector's x and z components and leaves the
    // vertical motion alone.
    player.m_20256_(player.m_20184_().m_82492_(look.f_82479_ * 0.2,
            0.0, look.f_82481_ * 0.2));
    player.f_19864_ = true;
    // The yaw kick is up to ±18 and the pitch kick runs from -13 to 5. The new pitch is clamped to
    // ±89, and both angles are sent through f_8906_ with the player's current coordinates.
    float yawKick = Mth.m_216267_(player.m_217043_(), -18.0F, 18.0F);
    float pitchKick = Mth.m_216267_(player.m_217043_(), -13.0F, 5.0F);
    player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
            player.m_146908_() + yawKick,
            Mth.m_14036_(player.m_146909_() + pitchKick, -89.0F, 89.0F));
    player.m_284548_().m_8767_(ParticleTypes.f_123763_, player.m_20185_(),
            player.m_20188_() - 0.15, player.m_20189_(), allergy ? 14 : 8, 0.18, 0.12,
            0.18, 0.04);
    player.m_284548_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12178_, SoundSource.PLAYERS, 1.15F,
            0.8F + player.m_217043_().m_188501_() * 0.35F);
  }
  private static void butterfingers(ServerPlayer player) {
    // The main hand is preferred. The off hand is emptied only when the main hand is already
    // empty.
    InteractionHand hand = !player.m_21205_().m_41619_() ? InteractionHand.MAIN_HAND
            : !player.m_21206_().m_41619_() ? InteractionHand.OFF_HAND : null;
    if (hand == null)
      return;
    // Skips the drop while the player is within 8 blocks above m_141937_ or while m_20077_ holds.
    if (player.m_20186_() < player.m_9236_().m_141937_() + 8 || player.m_20077_())
      return;
    // The stack is copied before the hand is set to the empty stack. The thrown entity owns the
    // copy, so clearing the hand cannot empty the dropped item.
    ItemStack dropped = player.m_21120_(hand).m_41777_();
    player.m_21008_(hand, ItemStack.f_41583_);
    ServerLevel level = player.m_284548_();
    ItemEntity entity = new ItemEntity(level, player.m_20185_(), player.m_20188_() - 0.28,
            player.m_20189_(), dropped);
    entity.m_32052_(player.m_20148_());
    entity.m_32010_(16);
    // Each throw adds horizontal jitter of ±0.52 and a lift of 0.18 to 0.48 to the look vector.
    // The result is normalised, then scaled to a speed between 0.42 and 0.82.
    Vec3 dir = player.m_20154_().m_82520_(Mth.m_216263_(player.m_217043_(), -0.52, 0.52),
            0.18 + player.m_217043_().m_188500_() * 0.30,
            Mth.m_216263_(player.m_217043_(), -0.52, 0.52)).m_82541_();
    entity.m_20256_(dir.m_82490_(0.42 + player.m_217043_().m_188500_() * 0.40));
    level.m_7967_(entity);
    // f_36095_ is always refreshed. f_36096_ is refreshed too only when it is a separate object,
    // which avoids updating the same container twice.
    player.f_36095_.m_38946_();
    player.f_36095_.m_150429_();
    if (player.f_36096_ != player.f_36095_) {
      player.f_36096_.m_38946_();
      player.f_36096_.m_150429_();
    }
    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12016_, SoundSource.PLAYERS,
            0.95F, 1.55F);
    player.m_5661_(Component.m_237113_("Butterfingers!")
            .m_130944_(ChatFormatting.YELLOW, ChatFormatting.ITALIC), true);
  }
  private static void beeHatred(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    // Every 20 ticks, each bee within 28 blocks is given the player's UUID through m_6925_, a
    // value of 1200 through m_7870_ and the player as its target.
    if (level.m_46467_() % 20L == 0L) {
      for (Bee bee : level.m_45976_(Bee.class,
              player.m_20191_().m_82400_(28.0))) {
        bee.m_6925_(player.m_20148_());
        bee.m_7870_(1200);
        bee.m_6710_(player);
      }
    }
    // The cooldown is consumed before the 45% roll, so a failed roll still waits a full 700 to
    // 1800 ticks before the next chance.
    if (due(player, "BeeSpawn", 700, 1800) && player.m_217043_().m_188501_() < 0.45F) {
      Bee bee = net.minecraft.world.entity.EntityType.f_20550_.m_20615_(level);
      if (bee != null) {
        Vec3 off = randomHorizontal(player, 3.5, 6.0);
        bee.m_7678_(player.m_20185_() + off.f_82479_, player.m_20186_() + 1.5, player.m_20189_() + off.f_82481_,
                0, 0);
        bee.m_6925_(player.m_20148_());
        bee.m_7870_(1600);
        bee.m_6710_(player);
        level.m_7967_(bee);
      }
    }
  }
  private static void shuffleInventory(ServerPlayer player, boolean broad) {
    Inventory inv = player.m_150109_();
    // The only caller passes true, so all 36 slots are shuffled, empty slots included.
    int count = broad ? 36 : 9;
    List<ItemStack> stacks = new ArrayList<>(count);
    for (int i = 0; i < count; i++)
      stacks.add(inv.m_8020_(i).m_41777_());
    // A Fisher–Yates shuffle over copies of the slots. Each position i swaps with a random j from
    // 0 to i, and the copies are then written back in order.
    for (int i = stacks.size() - 1; i > 0; i--) {
      int j = player.m_217043_().m_188503_(i + 1);
      ItemStack t = stacks.get(i);
      stacks.set(i, stacks.get(j));
      stacks.set(j, t);
    }
    for (int i = 0; i < count; i++)
      inv.m_6836_(i, stacks.get(i));
    player.f_36095_.m_38946_();
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_184214_,
            SoundSource.PLAYERS, 0.7F, 0.8F);
  }
  private static void fumbleHotbar(ServerPlayer player) {
    int current = player.m_150109_().f_35977_;
    // Moves the selection 1 to 4 slots in a random direction, wrapping over 9. From slot 1, moving
    // back 3 gives floorMod(-2, 9) = 7.
    int distance = 1 + player.m_217043_().m_188503_(4);
    int next = Math.floorMod(current + (player.m_217043_().m_188499_() ? distance : -distance), 9);
    player.m_150109_().f_35977_ = next;
    // The server sends the new slot index to the client after changing it, so both sides hold the
    // same selection.
    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket(next));
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12017_,
            SoundSource.PLAYERS, 0.55F, 1.55F);
    player.m_5661_(Component.m_237113_("You fumble for the wrong slot.")
            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
  }
  private static void angerEndMobs(ServerPlayer player) {
    // One box of 36 blocks around the player is used for both mob types, which are re-targeted
    // every 20 ticks.
    AABB box = player.m_20191_().m_82400_(36.0);
    for (EnderMan enderman : player.m_284548_().m_45976_(EnderMan.class, box)) {
      enderman.m_6710_(player);
    }
    for (Endermite mite : player.m_284548_().m_45976_(Endermite.class, box)) {
      mite.m_6710_(player);
    }
  }
  private static void silverProximity(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    // Up to eight random probes within ±4 horizontally and ±3 vertically. Each probe that hits a
    // mappable stone converts it with a 3.5% chance.
    for (int i = 0; i < 8; i++) {
      BlockPos pos = player.m_20183_().m_7918_(player.m_217043_().m_188503_(9) - 4,
              player.m_217043_().m_188503_(7) - 3, player.m_217043_().m_188503_(9) - 4);
      BlockState state = level.m_8055_(pos);
      BlockState infested = infestedVersion(state);
      if (infested != null && player.m_217043_().m_188501_() < 0.035F) {
        level.m_7731_(pos, infested, 3);
        // After a conversion, a silverfish spawns in the block with an 18% chance. The return then
        // ends the call, so at most one block changes per 80-tick check.
        if (player.m_217043_().m_188501_() < 0.18F) {
          Silverfish fish = net.minecraft.world.entity.EntityType.f_20523_.m_20615_(level);
          if (fish != null) {
            fish.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, 0, 0);
            fish.m_6710_(player);
            level.m_7967_(fish);
          }
        }
        return;
      }
    }
  }
  private static void angerPhantoms(ServerPlayer player) {
    for (Phantom phantom : player.m_284548_().m_6443_(Phantom.class,
            player.m_20191_().m_82400_(64.0), LivingEntity::m_6084_)) {
      phantom.m_6710_(player);
    }
  }
  private static void spawnPhantoms(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    // Spawns one to three phantoms, each within ±8 blocks horizontally and 18 to 27 blocks above
    // the player, with an m_33108_ value from 0 to 2.
    int count = 1 + player.m_217043_().m_188503_(3);
    for (int i = 0; i < count; i++) {
      Phantom phantom = net.minecraft.world.entity.EntityType.f_20509_.m_20615_(level);
      if (phantom != null) {
        phantom.m_7678_(
                player.m_20185_() + Mth.m_216263_(player.m_217043_(), -8.0, 8.0),
                player.m_20186_() + 18.0 + player.m_217043_().m_188503_(10),
                player.m_20189_() + Mth.m_216263_(player.m_217043_(), -8.0, 8.0),
                0, 0);
        phantom.m_6710_(player);
        phantom.m_33108_(player.m_217043_().m_188503_(3));
        level.m_7967_(phantom);
      }
    }
  }
  private static void makeWorldHate(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    for (Mob mob : level.m_45976_(Mob.class, player.m_20191_().m_82400_(20.0))) {
      // A TamableAnimal for which m_21830_ passes for this player is skipped before any other
      // branch runs.
      if (mob instanceof TamableAnimal tame && tame.m_21830_(player))
        continue;
      if (mob instanceof net.minecraft.world.entity.monster.Enemy
              || mob instanceof net.minecraft.world.entity.NeutralMob) {
        // Hostile and neutral mobs only take the player as a target when m_6779_ allows it.
        if (mob.m_6779_(player))
          mob.m_6710_(player);
      } else if (mob instanceof Animal || mob instanceof Villager || mob instanceof AbstractVillager) {
        // Passive mobs chase the player and ram them when close.
        mob.m_21573_().m_5624_(player, 1.18);
        // The caller runs every 10 ticks, but this check also needs a 20-tick boundary, so a ram
        // hits every other call. markCurse comes before the 2 damage so the death is tied to the
        // curse.
        if (mob.m_20280_(player) < 2.4 && level.m_46467_() % 20L == 0L) {
          EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_HATED.get());
          player.m_6469_(level.m_269111_().m_269333_(mob), 2.0F);
          // The push points from the mob to the player at 0.35 horizontal strength, plus 0.18
          // upward.
          Vec3 push = player.m_20182_().m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.35);
          player.m_5997_(push.f_82479_, 0.18, push.f_82481_);
        }
      }
    }
  }
  private static void repelFriendlyMobs(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    if (level.m_46467_() % 20L == 0L) {
      level.m_8767_(ParticleTypes.f_123811_, player.m_20185_(), player.m_20186_() + 1.0,
              player.m_20189_(), 3, 0.35, 0.5, 0.35, 0.02);
    }
    for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(12.0),
            m -> (m instanceof Animal || m instanceof AbstractVillager)
                    && !(m instanceof net.minecraft.world.entity.monster.Enemy))) {
      Vec3 away = mob.m_20182_().m_82546_(player.m_20182_());
      // When the mob sits almost exactly on the player, the offset is replaced with +x, so the mob
      // still gets a fixed destination 8 blocks away.
      if (away.m_82556_() < 0.01)
        away = new Vec3(1.0, 0.0, 0.0);
      away = away.m_82541_().m_82490_(8.0);
      // Each call sends the mob toward a point 8 blocks from its own position, directly away from
      // the player, at speed 1.35.
      mob.m_21573_().m_26519_(mob.m_20185_() + away.f_82479_, mob.m_20186_(), mob.m_20189_() + away.f_82481_, 1.35);
    }
  }
  private static void chickenNonsense(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    Vec3 offset = randomHorizontal(player, 2.0, 5.0);
    // The sound and particles share one random offset of 2 to 5 blocks. A chicken spawned with the
    // 10% chance appears at that same spot.
    level.m_6263_(null, player.m_20185_() + offset.f_82479_, player.m_20186_(), player.m_20189_() + offset.f_82481_,
            SoundEvents.f_11750_, SoundSource.NEUTRAL, 1.0F,
            0.8F + player.m_217043_().m_188501_() * 0.5F);
    level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + offset.f_82479_,
            player.m_20186_() + 1.0, player.m_20189_() + offset.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
    if (player.m_217043_().m_188501_() < 0.10F) {
      net.minecraft.world.entity.animal.Chicken chicken = net.minecraft.world.entity.EntityType.f_20555_
              .m_20615_(level);
      if (chicken != null) {
        chicken.m_7678_(player.m_20185_() + offset.f_82479_, player.m_20186_(), player.m_20189_() + offset.f_82481_,
                0, 0);
        level.m_7967_(chicken);
      }
    }
  }
  private static void asthma(ServerPlayer player) {
    player.m_6858_(false);
    player.m_5810_();
    // All of asthma's parts run on one trigger: m_6858_(false), m_5810_, m_36399_(1.8F), two
    // 70-tick effects, a sound and particles.
    player.m_36399_(1.8F);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 2));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 1));
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12320_,
            SoundSource.PLAYERS, 1.0F, 0.7F);
    player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
            player.m_20188_() - 0.2, player.m_20189_(), 6, 0.15, 0.12, 0.15, 0.02);
  }
  private static void piglinHatred(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    if (level.m_46467_() % 20L == 0L) {
      // Every 20 ticks, AbstractPiglin mobs within 36 blocks are targeted. ZombifiedPiglin mobs
      // within 48 blocks also get the player's UUID and a value of 2400.
      for (AbstractPiglin pig : level.m_45976_(AbstractPiglin.class, player
              .m_20191_().m_82400_(36.0))) {
        pig.m_6710_(player);
      }
      for (ZombifiedPiglin pig : level.m_45976_(ZombifiedPiglin.class,
              player.m_20191_().m_82400_(48.0))) {
        pig.m_6925_(player.m_20148_());
        pig.m_7870_(2400);
        pig.m_6710_(player);
      }
    }
    // Spawning only happens in the Level.f_46428_ dimension. The cooldown is consumed first, then
    // a 40% roll decides whether a piglin is spawned 5 to 9 blocks away.
    if (level.m_46472_() == Level.f_46428_ && due(player, "PiglinSpawn", 1000, 2400)
            && player.m_217043_().m_188501_() < 0.40F) {
      ZombifiedPiglin pig = net.minecraft.world.entity.EntityType.f_20531_
              .m_20615_(level);
      if (pig != null) {
        Vec3 off = randomHorizontal(player, 5.0, 9.0);
        pig.m_7678_(player.m_20185_() + off.f_82479_, player.m_20186_(), player.m_20189_() + off.f_82481_, 0, 0);
        pig.m_6925_(player.m_20148_());
        pig.m_7870_(3000);
        pig.m_6710_(player);
        level.m_7967_(pig);
      }
    }
  }
  private static void swapRandomSlots(ServerPlayer player) {
    Inventory inv = player.m_150109_();
    List<Integer> occupied = new ArrayList<>();
    for (int i = 0; i < 36; i++) {
      if (!inv.m_8020_(i).m_41619_())
        occupied.add(i);
    }
    if (occupied.isEmpty())
      return;
    // The first slot is always an occupied one. The second is any other index in 0 to 35, so an
    // item can be moved into an empty slot.
    int a = occupied.get(player.m_217043_().m_188503_(occupied.size()));
    int b;
    // The loop always ends because 35 other indices remain, and each draw fails with a chance of
    // only 1 in 36.
    do b = player.m_217043_().m_188503_(36); while (b == a);
    ItemStack sa = inv.m_8020_(a).m_41777_();
    ItemStack sb = inv.m_8020_(b).m_41777_();
    inv.m_6836_(a, sb);
    inv.m_6836_(b, sa);
    inv.m_6596_();
    // Slot packets for both indices go out after the change, followed by both container refreshes,
    // so the client shows the swap.
    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-2, 0,
            a, inv.m_8020_(a).m_41777_()));
    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-2, 0,
            b, inv.m_8020_(b).m_41777_()));
    player.f_36095_.m_38946_();
    player.f_36096_.m_38946_();
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_184214_,
            SoundSource.PLAYERS, 0.7F, 1.35F);
    player.m_5661_(Component.m_237113_("That wasn't where you put it.")
            .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
  }
  private static void pebble(ServerPlayer player) {
    player.m_6858_(false);
    // Pebble uses the strongest stumble here, 0.72 with forward loss. With a 35% chance it also
    // deals 0.5 damage, marked first so a death is credited to the curse.
    stumble(player, 0.72, true);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 1, true, false));
    if (player.m_217043_().m_188501_() < 0.35F) {
      EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_PEBBLE.get());
      player.m_6469_(player.m_284548_().m_269111_().m_269264_(), 0.5F);
    }
    player.m_5661_(Component.m_237113_("Ow. Pebble.")
            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
  }
  private static void leftShoe(ServerPlayer player, long now) {
    Vec3 look = player.m_20154_();
    // (z, 0, -x) is horizontal and perpendicular to the look. When looking straight up or down it
    // is near zero, and the length check then skips the drift.
    Vec3 left = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
    // The drift is applied only on every fourth tick, at 0.035 a time. The stumble has its own 35
    // to 90 tick cooldown and runs even when the drift is skipped.
    if (left.m_82556_() > 0.0001 && now % 4L == 0L) {
      left = left.m_82541_().m_82490_(0.035);
      player.m_20256_(player.m_20184_().m_82520_(left.f_82479_, 0.0, left.f_82481_));
      player.f_19864_ = true;
    }
    if (due(player, "LeftShoe", 35, 90))
      stumble(player, 0.34, false);
  }
  private static void clumsyTrip(ServerPlayer player) {
    player.m_6858_(false);
    stumble(player, 0.46, true);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 18, 0, true, false));
    player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
            player.m_20186_() + 0.15, player.m_20189_(), 5, 0.25, 0.08, 0.25, 0.02);
  }
  private static void vertigo(ServerPlayer player) {
    player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 70, 1, true, false));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 0, true, false));
    // Vertigo runs every 10 ticks, so an 18 to 42 tick cooldown jolts the view about every second
    // to fifth call. The turn is ±22 yaw and -7 to 12 pitch, with a sideways nudge of up to 0.10.
    if (due(player, "VertigoJolt", 18, 42)) {
      float yaw = player.m_146908_() + Mth.m_216267_(player.m_217043_(), -22.0F, 22.0F);
      float pitch = Mth.m_14036_(player.m_146909_() + Mth.m_216267_(player.m_217043_(), -7.0F, 12.0F),
              -89.0F, 89.0F);
      player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
      Vec3 look = player.m_20154_();
      Vec3 sideways = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_().m_82490_(
              Mth.m_216263_(player.m_217043_(), -0.10, 0.10));
      player.m_20256_(player.m_20184_().m_82549_(sideways));
      player.f_19864_ = true;
    }
  }
  // Knocks the player sideways in a random direction, optionally killing most forward momentum.
  private static void stumble(ServerPlayer player, double strength, boolean forwardLoss) {
    Vec3 look = player.m_20154_();
    // The sideways direction is chosen at random, so the player may be thrown to either side, at
    // the given strength.
    Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_().m_82490_((player.m_217043_().m_188499_() ? 1 : -1) * strength);
    Vec3 motion = player.m_20184_();
    // Forward loss keeps 35% of the horizontal motion and the other case keeps 82%. For motion
    // (0.2, -0.1, 0) with loss, x becomes 0.07 plus the side push, and y becomes max(-0.1, 0.05) =
    // 0.05.
    double mul = forwardLoss ? 0.35 : 0.82;
    player.m_20334_(motion.f_82479_ * mul + side.f_82479_, Math.max(motion.f_82480_, 0.05), motion.f_82481_ * mul + side.f_82481_);
    player.f_19812_ = true;
    player.f_19864_ = true;
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12450_,
            SoundSource.PLAYERS, 0.55F, 0.7F);
  }
  private static void stageFright(ServerPlayer player) {
    int watching = 0;
    ServerLevel level = player.m_284548_();
    for (LivingEntity e : level.m_6443_(LivingEntity.class,
            player.m_20191_().m_82400_(16.0), e2 -> e2 != player && e2.m_6084_())) {
      boolean audience = e instanceof Player || e instanceof Villager
              || e instanceof AbstractVillager;
      if (audience && e.m_142582_(player)) {
        Vec3 toPlayer = player.m_146892_().m_82546_(e.m_146892_());
        // A watcher whose eyes share the player's eye position is skipped before the direction is
        // normalised, so it is never counted.
        if (toPlayer.m_82556_() < 0.001) continue;
        double attention = e.m_20154_().m_82526_(toPlayer.m_82541_());
        if (attention > 0.35 || e.m_20280_(player) < 25.0) watching++;
      }
    }
    if (watching <= 0) return;
    // Amplifiers rise with the count: with three watchers the three effects get 2, 1 and 0. The
    // last one only reaches 1 with four or more watchers.
    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35, Math.min(2, Math.max(0, watching - 1)), true, false));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, watching >= 3 ? 1 : 0, true, false));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 35, watching >= 4 ? 1 : 0, true, false));
    if (due(player, "StageFrightPanic", 55, 120)) {
      player.m_5810_();
      float yaw = player.m_146908_() + Mth.m_216267_(player.m_217043_(), -16.0F, 16.0F);
      float pitch = Mth.m_14036_(player.m_146909_() + Mth.m_216267_(player.m_217043_(), -8.0F, 8.0F), -89.0F, 89.0F);
      player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
      level.m_5594_(null, player.m_20183_(), SoundEvents.f_12320_,
              SoundSource.PLAYERS, 0.75F, 1.35F);
      // The panic turn, sound and message share one 55 to 120 tick cooldown. Three or more
      // watchers switch to the stronger message.
      player.m_5661_(Component.m_237113_(watching >= 3
              ? "Everyone is watching."
              : "They're watching.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
    }
  }
  private static void fart(ServerPlayer player) {
    Vec3 dir = player.m_20154_();
    // Power runs from 0.75 to 1.5 along the look, with an upward push of 0.27 to 0.36. The
    // particles appear 0.35 blocks behind the player.
    double power = 0.75 + player.m_217043_().m_188500_() * 0.75;
    player.m_20256_(player.m_20184_().m_82520_(dir.f_82479_ * power, 0.18 + power * 0.12, dir.f_82481_ * power));
    player.f_19864_ = true;
    ServerLevel level = player.m_284548_();
    level.m_5594_(null, player.m_20183_(), SoundEvents.f_271535_, SoundSource.PLAYERS,
            1.15F, 0.62F + player.m_217043_().m_188501_() * 0.22F);
    level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.22F, 0.55F);
    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12470_, SoundSource.PLAYERS, 1.1F, 0.55F);
    level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() - dir.f_82479_ * 0.35,
            player.m_20186_() + 0.55, player.m_20189_() - dir.f_82481_ * 0.35, 18, 0.22, 0.18, 0.22, 0.08);
  }
  private static void dread(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    BlockPos pos = player.m_20183_();
    // Any of three cases arms the curse: y below 24, m_20072_ below y 52, or no m_45527_ above the
    // player with an m_46803_ value under 8.
    boolean deep = pos.m_123342_() < 24;
    boolean deepWater = player.m_20072_() && pos.m_123342_() < 52;
    boolean cave = !level.m_45527_(pos.m_7494_()) && level.m_46803_(pos) < 8;
    if (!deep && !deepWater && !cave) return;
    if (level.m_46467_() % 20L == 0L) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 70, deep ? 1 : 0, true, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 45, 0, true, false));
      // The first effect gets amplifier 1 only when deep. The third effect is added only in the
      // depth or water cases, not for a shallow cave.
      if (deep || deepWater) player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, true, false));
    }
    if (due(player, "Dread", 90, 220)) {
      player.m_5661_(Component.m_237113_(DREAD_MESSAGES[player.m_217043_().m_188503_(DREAD_MESSAGES.length)])
              .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
      level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
              SoundSource.AMBIENT, 0.75F, 0.52F);
      if (player.m_217043_().m_188499_()) {
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215750_,
                SoundSource.AMBIENT, 0.28F, 0.7F);
      }
      // Each message comes with a random horizontal shove of 0.04 to 0.12.
      Vec3 shove = randomHorizontal(player, 0.04, 0.12);
      player.m_20256_(player.m_20184_().m_82520_(shove.f_82479_, 0.0, shove.f_82481_));
      player.f_19864_ = true;
    }
  }
  private static void darkness(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    BlockPos p = player.m_20183_();
    // The call returns when the m_46803_ value is above 3. At 3 or below the player takes 0.75
    // damage each 20-tick call, while the message follows its own cooldown.
    if (level.m_46803_(p) > 3) return;
    EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_DARKNESS.get());
    player.m_6469_(level.m_269111_().m_269425_(), 0.75F);
    if (due(player, "DarkMessage", 120, 320)) {
      player.m_5661_(Component.m_237113_(DARK_MESSAGES[player.m_217043_().m_188503_(DARK_MESSAGES.length)])
              .m_130940_(ChatFormatting.DARK_RED), true);
    }
    for (int i = 0; i < 2; i++) {
      // Two particle points are placed at random angles, 3 to 8 blocks out, at eye height.
      double ang = player.m_217043_().m_188500_() * Math.PI * 2.0;
      double r = 3.0 + player.m_217043_().m_188500_() * 5.0;
      level.m_8767_(ParticleTypes.f_123745_, player.m_20185_() + Math.cos(ang) * r,
              player.m_20188_(), player.m_20189_() + Math.sin(ang) * r, 2, 0.08, 0.02, 0.08, 0.0);
    }
  }
  private static void madCow(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    if (level.m_46467_() % 20L == 0L) {
      for (net.minecraft.world.entity.animal.Cow cow : level
              .m_45976_(net.minecraft.world.entity.animal.Cow.class,
                      player.m_20191_().m_82400_(18.0))) {
        // Each cow within 18 blocks paths toward the player at 1.35 every 20 ticks. Each cow
        // passing the m_20280_ test against 2.5 deals 2 damage, so several close cows stack.
        cow.m_21573_().m_5624_(player, 1.35);
        if (cow.m_20280_(player) < 2.5) {
          EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_MAD_COW.get());
          player.m_6469_(level.m_269111_().m_269333_(cow), 2.0F);
        }
      }
    }
  }
  private static void misfire(ServerPlayer player) {
    // No arrow means no shot. consumeArrow takes the arrow before the Arrow entity is created, so
    // a shot always costs an arrow where one exists.
    if (!consumeArrow(player)) return;
    net.minecraft.world.entity.projectile.Arrow arrow =
            new net.minecraft.world.entity.projectile.Arrow(player.m_284548_(), player);
    arrow.m_36781_(2.0);
    // The angles are jittered by ±7 and ±10 on the player's rotation, then passed to m_37251_
    // together with 2.2 and 3.5.
    arrow.m_37251_(player, player.m_146909_() + Mth.m_216267_(player.m_217043_(), -7.0F, 7.0F),
            player.m_146908_() + Mth.m_216267_(player.m_217043_(), -10.0F, 10.0F), 0.0F, 2.2F, 3.5F);
    player.m_284548_().m_7967_(arrow);
    ItemStack cursed = CurseUtil.on(player.m_21205_(), ModEnchantments.CURSE_OF_MISFIRE.get())
            ? player.m_21205_() : player.m_21206_();
    // The stack that carries the curse takes 1 damage. If the main hand lacks the curse, the off
    // hand is charged, whether or not it carries the curse.
    cursed.m_41622_(1, player, p -> {});
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11687_,
            SoundSource.PLAYERS, 1.0F, 0.75F);
  }
  // Takes one arrow from the main inventory; creative players may fire without one.
  private static boolean consumeArrow(ServerPlayer player) {
    // Checks only the f_35974_ list, and takes one from the first non-empty stack that matches.
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(net.minecraft.world.item.Items.f_42412_) && !stack.m_41619_()) {
        stack.m_41774_(1);
        return true;
      }
    }
    return player.m_150110_().f_35937_;
  }
  private static void sinking(ServerPlayer player) {
    if (player.m_20072_()) {
      Vec3 m = player.m_20184_();
      // While m_20072_ holds, the sinking speed grows by 0.035 per tick and is capped at -0.48.
      player.m_20334_(m.f_82479_, Math.max(-0.48, m.f_82480_ - 0.035), m.f_82481_);
      player.f_19864_ = true;
    } else if (player.m_20096_() && due(player, "SinkGround", 420, 1100)) {
      player.m_20256_(player.m_20184_().m_82520_(0.0, -0.22, 0.0));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 3));
      player.m_284548_().m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
              player.m_284548_().m_8055_(player.m_20183_().m_7495_())),
              player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 8, 0.25, 0.05,
              0.25, 0.02);
    }
  }
  private static void lightHurts(ServerPlayer player) {
    BlockPos p = player.m_20183_();
    ServerLevel level = player.m_284548_();
    // Takes the higher of block and sky light. Block 10 with sky 15 counts as 15, so 13 or more
    // from either layer deals 1 damage every 30 ticks.
    int light = Math.max(level.m_45517_(LightLayer.BLOCK, p),
            level.m_45517_(LightLayer.SKY, p));
    if (light >= 13) {
      EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_LIGHT.get());
      player.m_6469_(level.m_269111_().m_269425_(), 1.0F);
      level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
              4, 0.25, 0.5, 0.25, 0.02);
    }
  }
  private static void starAttack(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    // The strike starts up to 4 blocks off on x and z and 14 blocks above the player's feet.
    double sx = player.m_20185_() + Mth.m_216263_(player.m_217043_(), -4.0, 4.0);
    double sz = player.m_20189_() + Mth.m_216263_(player.m_217043_(), -4.0, 4.0);
    double sy = player.m_20186_() + 14.0;
    // Particle trail from a point in the sky down to the player's eyes.
    for (int i = 0; i < 18; i++) {
      // Dividing by 17 makes t run from 0 to 1 inclusive, so the first and last of the 18
      // particles sit exactly at the sky point and at the eyes.
      double t = i / 17.0;
      level.m_8767_(ParticleTypes.f_123810_, sx + (player.m_20185_() - sx) * t,
              sy + (player.m_20188_() - sy) * t, sz + (player.m_20189_() - sz) * t, 1,
              0.02, 0.02, 0.02, 0.0);
    }
    EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_NIGHT_SKY.get());
    player.m_6469_(level.m_269111_().m_269425_(), 2.5F);
    // The knockback is 0.04 of the horizontal offset from the strike point: 4 blocks off gives
    // 0.16, plus 0.28 up.
    player.m_5997_((player.m_20185_() - sx) * 0.04, 0.28, (player.m_20189_() - sz) * 0.04);
    level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
            SoundSource.AMBIENT, 1.0F, 1.8F);
  }
  private static void herobrineMeddle(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    BlockPos center = player.m_20183_();
    List<BlockPos> candidates = new ArrayList<>();
    for (int i = 0; i < 96; i++) {
      // Makes 96 random probes within ±16 horizontally and ±7 vertically. Probes that land on the
      // same block are added again, which raises its odds of being picked.
      BlockPos pos = center.m_7918_(player.m_217043_().m_188503_(33) - 16,
              player.m_217043_().m_188503_(15) - 7, player.m_217043_().m_188503_(33) - 16);
      BlockState state = level.m_8055_(pos);
      // Because && binds tighter than ||, a block qualifies if it has f_61446_ or f_61448_, or if
      // it has f_61443_ set to true.
      if (state.m_61138_(BlockStateProperties.f_61446_)
              || state.m_61138_(BlockStateProperties.f_61448_)
              || state.m_61138_(BlockStateProperties.f_61443_)
                      && state.m_61143_(BlockStateProperties.f_61443_)) {
        candidates.add(pos);
      }
    }
    if (candidates.isEmpty()) return;
    BlockPos pos = candidates.get(player.m_217043_().m_188503_(candidates.size()));
    BlockState state = level.m_8055_(pos);
    BlockState changed = state;
    // The first two properties are flipped. The third is only ever set to false, which matches the
    // candidate filter keeping only true values.
    if (state.m_61138_(BlockStateProperties.f_61446_)) {
      changed = state.m_61124_(BlockStateProperties.f_61446_,
              !state.m_61143_(BlockStateProperties.f_61446_));
    } else if (state.m_61138_(BlockStateProperties.f_61448_)) {
      changed = state.m_61124_(BlockStateProperties.f_61448_,
              !state.m_61143_(BlockStateProperties.f_61448_));
    } else if (state.m_61138_(BlockStateProperties.f_61443_)
            && state.m_61143_(BlockStateProperties.f_61443_)) {
      changed = state.m_61124_(BlockStateProperties.f_61443_, false);
    }
    // A changed state compares as a different object, so an unchanged state skips the write, the
    // m_46672_ update and the effects.
    if (changed != state) {
      level.m_7731_(pos, changed, 3);
      level.m_46672_(pos, changed.m_60734_());
      // The sound depends on the old f_61446_ value. Blocks without that property always get the
      // third sound.
      SoundEvent cue = state.m_61138_(BlockStateProperties.f_61446_)
              ? (state.m_61143_(BlockStateProperties.f_61446_)
                      ? SoundEvents.f_12626_ : SoundEvents.f_12627_)
              : SoundEvents.f_12444_;
      level.m_5594_(null, pos, cue, SoundSource.BLOCKS, 0.52F,
              0.56F + player.m_217043_().m_188501_() * 0.16F);
      level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6,
              pos.m_123343_() + 0.5, 2, 0.15, 0.15, 0.15, 0.005);
    }
  }
  private static void tryHerobrineAltar(PlayerInteractEvent.RightClickBlock event,
          ServerPlayer player) {
    // The ritual needs the "curse_of_the_brine" config switch, a main-hand click on the top face
    // with either accepted item, and an f_50134_ block with a block passing m_247087_ above it.
    if (!com.norlalia.enchantaporeum.Config.isEnabled("curse_of_the_brine")) return;
    if (event.getHand() != InteractionHand.MAIN_HAND || event.getFace() != Direction.UP) return;
    ItemStack ignition = event.getItemStack();
    if (!ignition.m_150930_(net.minecraft.world.item.Items.f_42409_)
            && !ignition.m_150930_(net.minecraft.world.item.Items.f_42613_)) return;
    ServerLevel level = player.m_284548_();
    BlockPos netherrack = event.getPos();
    if (!level.m_8055_(netherrack).m_60713_(Blocks.f_50134_)) return;
    if (!level.m_8055_(netherrack.m_7494_()).m_247087_()) return;
    if (!matchesHerobrineAltar(level, netherrack)) return;
    // tryConsume is the last gate, so it only runs after every other check has passed. The ritual
    // fails here whenever it returns false.
    if (!HerobrineAltarData.get(level).tryConsume(netherrack)) return;
    // Curse the first worn armour piece without it, or drop a cursed book instead.
    ItemStack target = ItemStack.f_41583_;
    // The armour order is chest, head, legs, feet. The first non-empty piece without the curse
    // gets it at level 1, and f_36095_ is refreshed so the change shows.
    for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
            net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.HEAD,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
      ItemStack stack = player.m_6844_(slot);
      if (!stack.m_41619_() && !CurseUtil.on(stack, ModEnchantments.CURSE_OF_THE_BRINE.get())) {
        target = stack;
        break;
      }
    }
    if (!target.m_41619_()) {
      target.m_41663_(ModEnchantments.CURSE_OF_THE_BRINE.get(), 1);
      player.f_36095_.m_38946_();
    } else {
      // When every worn piece is empty or already cursed, a book with the curse pops up 1.35
      // blocks above the clicked block with 0.22 upward speed.
      ItemStack book = net.minecraft.world.item.EnchantedBookItem.m_41161_(
              new net.minecraft.world.item.enchantment.EnchantmentInstance(
                      ModEnchantments.CURSE_OF_THE_BRINE.get(), 1));
      ItemEntity gift = new ItemEntity(level, netherrack.m_123341_() + 0.5,
              netherrack.m_123342_() + 1.35, netherrack.m_123343_() + 0.5, book);
      gift.m_20334_(0.0, 0.22, 0.0);
      level.m_7967_(gift);
    }
    LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
    if (bolt != null) {
      // The bolt is placed at the top centre of the clicked block and gets m_20874_(true) before
      // it is added.
      bolt.m_6027_(netherrack.m_123341_() + 0.5, netherrack.m_123342_() + 1.0, netherrack.m_123343_() + 0.5);
      bolt.m_20874_(true);
      level.m_7967_(bolt);
    }
    level.m_5594_(null, netherrack, SoundEvents.f_12563_, SoundSource.HOSTILE,
            0.72F, 0.56F);
    level.m_8767_(ParticleTypes.f_123745_, netherrack.m_123341_() + 0.5,
            netherrack.m_123342_() + 1.2, netherrack.m_123343_() + 0.5, 34, 0.65, 0.8, 0.65, 0.03);
    level.m_8767_(ParticleTypes.f_123762_, netherrack.m_123341_() + 0.5,
            netherrack.m_123342_() + 1.2, netherrack.m_123343_() + 0.5, 24, 0.55, 0.7, 0.55, 0.025);
    player.m_5661_(Component.m_237113_("You feel watched.")
            .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
  }
  private static boolean matchesHerobrineAltar(ServerLevel level, BlockPos netherrack) {
    BlockPos center = netherrack.m_7495_();
    // The block below the clicked one must be f_50079_, and all eight blocks around it on that
    // layer must be f_50074_.
    if (!level.m_8055_(center).m_60713_(Blocks.f_50079_)) return false;
    for (int dx = -1; dx <= 1; dx++) {
      for (int dz = -1; dz <= 1; dz++) {
        if (dx == 0 && dz == 0) continue;
        if (!level.m_8055_(center.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50074_)) {
          return false;
        }
      }
    }
    // All four horizontal neighbours of the clicked block must each be f_50174_ or f_50123_.
    for (Direction direction : Direction.Plane.HORIZONTAL) {
      BlockState torch = level.m_8055_(netherrack.m_121945_(direction));
      if (!torch.m_60713_(Blocks.f_50174_) && !torch.m_60713_(Blocks.f_50123_)) return false;
    }
    return true;
  }
  private static void treeAssault(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    BlockPos base = player.m_20183_();
    BlockPos leaf = null;
    for (int i = 0; i < 30; i++) {
      // Makes up to 30 probes within ±6 horizontally and from 2 below to 6 above. The first block
      // in the f_13035_ tag wins, and with no hit the call does nothing.
      BlockPos p = base.m_7918_(player.m_217043_().m_188503_(13) - 6, player.m_217043_().m_188503_(9) - 2,
              player.m_217043_().m_188503_(13) - 6);
      if (level.m_8055_(p).m_204336_(BlockTags.f_13035_)) {
        leaf = p;
        break;
      }
    }
    if (leaf == null) return;
    ItemEntity apple = new ItemEntity(level, leaf.m_123341_() + 0.5, leaf.m_123342_() + 0.5,
            leaf.m_123343_() + 0.5, new ItemStack(net.minecraft.world.item.Items.f_42410_));
    // The thrown item gets m_32062_ and a 45-tick lifespan, and flies at 0.72 toward the player's
    // eyes from the block centre.
    apple.m_32062_();
    apple.lifespan = 45;
    Vec3 aim = player.m_146892_().m_82546_(apple.m_20182_()).m_82541_();
    apple.m_20256_(aim.m_82490_(0.72));
    level.m_7967_(apple);
    EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_TREES.get());
    // The 1 damage and the 0.18 push are applied at once, whether or not the item reaches the
    // player.
    player.m_6469_(level.m_269111_().m_269425_(), 1.0F);
    player.m_5997_(aim.f_82479_ * 0.18, 0.08, aim.f_82481_ * 0.18);
    level.m_5594_(null, leaf, SoundEvents.f_12016_, SoundSource.BLOCKS, 0.7F, 1.2F);
  }
  // Raises every offer's price for this trading session; the old values are kept for restoring.
  private static void inflate(ServerPlayer player, AbstractVillager villager) {
    // Restoring first means a second click never snapshots prices that are already raised. Without
    // it, those raised values would be saved as the ones to return to.
    restoreInflation(player);
    List<Integer> old = new ArrayList<>();
    for (MerchantOffer offer : villager.m_6616_()) {
      old.add(offer.m_45377_());
      // The increase is three times the item count plus 6, at least 1 for the count, capped at 58.
      // A count of 10 adds 36, a count of 20 would add 66 but is capped at 58, and a count of 0
      // adds 9.
      int base = Math.max(1, offer.m_45352_().m_41613_());
      offer.m_45359_(offer.m_45377_() + Math.min(58, base * 3 + 6));
    }
    INFLATED.put(player.m_20148_(), new InflationSession(villager, old));
  }
  private static void restoreInflation(ServerPlayer player) {
    // The session is removed first, so it is discarded even when the villager fails m_6084_ and
    // its prices are left as they are.
    InflationSession session = INFLATED.remove(player.m_20148_());
    if (session == null || !session.villager.m_6084_()) return;
    int i = 0;
    // Saved values go back by position and stop at the snapshot size. Any offers added after the
    // snapshot keep their current values.
    for (MerchantOffer offer : session.villager.m_6616_()) {
      if (i >= session.oldDiffs.size()) break;
      offer.m_45359_(session.oldDiffs.get(i++));
    }
  }
  private static void refuse(PlayerInteractEvent event, ServerPlayer player) {
    event.setCanceled(true);
    event.setCancellationResult(InteractionResult.FAIL);
    refusalNoise(player);
  }
  private static void refusalNoise(ServerPlayer player) {
    player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12209_.get(),
            SoundSource.PLAYERS, 0.4F, 0.45F);
    player.m_5661_(Component.m_237113_("It refuses.")
            .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
  }
  private static boolean nearAllergen(ServerLevel level, BlockPos base) {
    for (int i = 0; i < 18; i++) {
      // Makes 18 probes within ±4 horizontally and ±2 vertically, drawn from the level's random
      // rather than the player's. It returns on the first block in either tag.
      BlockState s = level.m_8055_(base.m_7918_(level.f_46441_.m_188503_(9) - 4,
              level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(9) - 4));
      if (s.m_204336_(BlockTags.f_13041_) || s.m_204336_(BlockTags.f_13035_))
        return true;
    }
    return false;
  }
  // Counts free (collision-less) blocks straight below pos, up to max.
  private static int dropBelow(ServerLevel level, BlockPos pos, int max) {
    // With air for 5 blocks and a solid block 6 below, this returns 5. With 14 or more clear
    // blocks it returns max.
    for (int i = 1; i <= max; i++) {
      if (!level.m_8055_(pos.m_6625_(i)).m_60812_(level, pos.m_6625_(i))
              .m_83281_())
        return i - 1;
    }
    return max;
  }
  // Per-player cooldown stored in persistent data: true once the stored time has passed,
  // after which the next trigger is scheduled between min and max ticks ahead.
  private static boolean due(ServerPlayer player, String key, int min, int max) {
    // For example, with now 1000, min 140 and max 440, the next trigger lands between 1140 and
    // 1440. Math.max(1, ...) keeps the bound positive when max is below min.
    long now = player.m_284548_().m_46467_();
    String k = PREFIX + key;
    long next = player.getPersistentData().m_128454_(k);
    if (next > now)
      return false;
    player.getPersistentData().m_128356_(k,
            now + min + player.m_217043_().m_188503_(Math.max(1, max - min + 1)));
    return true;
  }
  private static Vec3 randomHorizontal(ServerPlayer player, double min, double max) {
    double a = player.m_217043_().m_188500_() * Math.PI * 2.0;
    // The angle is uniform and the radius is uniform between min and max, so points are denser
    // near the inner radius than per unit area.
    double r = min + player.m_217043_().m_188500_() * (max - min);
    return new Vec3(Math.cos(a) * r, 0.0, Math.sin(a) * r);
  }
  private static boolean isInfestableStone(BlockState s) {
    return infestedVersion(s) != null;
  }
  /**
   * Holds seven stone-to-infested pairs and returns null for anything else. isInfestableStone and
   * silverProximity both rely on it, so one added pair serves both silver paths.
   */
  private static BlockState infestedVersion(BlockState s) {
    if (s.m_60713_(Blocks.f_50069_))
      return Blocks.f_50226_.m_49966_();
    if (s.m_60713_(Blocks.f_50652_))
      return Blocks.f_50227_.m_49966_();
    if (s.m_60713_(Blocks.f_50222_))
      return Blocks.f_50176_.m_49966_();
    if (s.m_60713_(Blocks.f_50223_))
      return Blocks.f_50177_.m_49966_();
    if (s.m_60713_(Blocks.f_50224_))
      return Blocks.f_50178_.m_49966_();
    if (s.m_60713_(Blocks.f_50225_))
      return Blocks.f_50179_.m_49966_();
    if (s.m_60713_(Blocks.f_152550_))
      return Blocks.f_152596_.m_49966_();
    return null;
  }
  /**
   * Pairs the villager with its previous price values, listed in the same order as its offers at
   * the time of the snapshot.
   */
  private record InflationSession(AbstractVillager villager, List<Integer> oldDiffs) {
  }
}
