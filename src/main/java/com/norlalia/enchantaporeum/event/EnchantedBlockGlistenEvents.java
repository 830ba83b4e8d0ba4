/*
 * Gives ambient particle and sound feedback to blocks whose positions carry workstation
 * enchantments in WorkstationEnchantmentsData. At the end of every server tick, levels whose game
 * time is a multiple of ten walk a snapshot of stored station positions from a rotating start.
 * Stations that pass the checks go to glisten, which dispatches on the block's family to a
 * family-specific particle routine or a generic fallback. A main-hand right-click by a server
 * player on an enchanted station plays a sound chosen by its family. Most routines derive their
 * particle choice, face or orbit phase from the packed position key and the pass number (tick /
 * 10), so each station cycles deterministically and neighbours stay out of step.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnchantedBlockGlistenEvents {
    /**
     * Kept squared so it can be compared directly with a squared distance: 48 blocks gives 2304.
     */
    private static final double VISIBLE_RANGE_SQR = 48.0D * 48.0D;
    /**
     * Caps glistens per level per pass; only stations that reach glisten count, not the ones
     * skipped.
     */
    private static final int MAX_BLOCKS_PER_LEVEL = 64;
    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private EnchantedBlockGlistenEvents() {
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        // The click event is posted per hand, so keeping only the main hand plays at most one
        // sound per click; the ServerPlayer pattern also limits this to the server side.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        var level = player.m_284548_();
        BlockPos pos = event.getPos();
        // A null family means the clicked block is not a workstation type, and no sound is played.
        var family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
        if (family == null
                || WorkstationEnchantmentsData.get(level).enchantments(pos).isEmpty()
        ) return;
        playInteractionSound(level, pos, family);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Server tick events arrive in both START and END phases; handling END alone processes
        // each tick once.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            long tick = level.m_46467_();
            // Throttle: only game times divisible by ten run a pass, so tick / 10 below acts as a
            // pass counter.
            if (tick % 10L != 0L) continue;
            int visited = 0;
            Map<Long, CompoundTag> all = WorkstationEnchantmentsData.get(level).snapshot();
            // Returning early on an empty snapshot also keeps keys.size() from being zero in the
            // floorMod below, which would throw.
            if (all.isEmpty()) continue;
            // Copied into a list so entries can be reached by index for the wrap-around walk.
            List<Long> keys = new ArrayList<>(all.keySet());
            // Rotate the starting entry each pass so the per-level cap doesn't always skip the same stations.
            int start = Math.floorMod((int) (tick / 10L), keys.size());
            // Visits each key at most once, wrapping with modulo, and stops after 64 glistens.
            // Example: 5 keys at tick 70 is pass 7, start = 7 mod 5 = 2, order 2,3,4,0,1.
            for (int offset = 0; offset < keys.size() && visited < MAX_BLOCKS_PER_LEVEL; offset++) {
                long key = keys.get((start + offset) % keys.size());
                BlockPos pos = BlockPos.m_122022_(key);
                // Skips entries with no stored enchantments and positions that fail the level
                // check on their chunk coordinates (block x and z shifted right by 4).
                if (WorkstationEnchantmentsData.get(level).enchantments(pos).isEmpty() || !level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                var family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
                // TNT stations always glisten, and cauldrons do so only with Bottomless; any other
                // family glistens on one pass in three, staggered by key. Example: key 7 at pass 5
                // gives floorMod(12, 3) = 0, so it glistens, while pass 6 gives 1 and it is
                // skipped.
                boolean persistent = family == WorkstationEnchantment.Family.TNT
                        || (family == WorkstationEnchantment.Family.CAULDRON
                        && WorkstationEnchantmentsData.get(level).level(pos, ModEnchantments.BOTTOMLESS.get()) > 0);
                // The player scan comes last, so it only runs for stations that pass the cheaper
                // checks.
                if (family == null || (!persistent && Math.floorMod(key + tick / 10L, 3L) != 0L) || !hasNearbyPlayer(level, pos)) continue;
                glisten(level, pos, key, tick);
                // Counted even when glisten emits nothing (a torch station still uses up one of
                // the 64).
                visited++;
            }
        }
    }

    /**
     * Measures from the block centre; returns true at the first player within range for whom
     * m_5833_ is false.
     */
    private static boolean hasNearbyPlayer(ServerLevel level, BlockPos pos) {
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        for (Player player : level.m_6907_()) {
            if (!player.m_5833_() && player.m_20275_(x, y, z) <= VISIBLE_RANGE_SQR) return true;
        }
        return false;
    }

    /**
     * The family is read again from the current block state. The boolean routines return false
     * when their station lacks the enchantments they draw, letting the later generic paths handle
     * it. Torch stations emit nothing.
     */
    private static void glisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
        if (family == WorkstationEnchantment.Family.TORCH) return;
        if (family == WorkstationEnchantment.Family.FURNACE) { furnaceGlisten(level, pos, key, tick); return; }
        if (family == WorkstationEnchantment.Family.GRINDSTONE && specialGrindstoneGlisten(level, pos)) return;
        if (family == WorkstationEnchantment.Family.ENCHANTING_TABLE && enchantingTableGlisten(level, pos, key, tick)) return;
        if (family == WorkstationEnchantment.Family.BREWING && brewingStandGlisten(level, pos, key, tick)) return;
        if (family == WorkstationEnchantment.Family.ANVIL && anvilGlisten(level, pos, key, tick)) return;
        if (family == WorkstationEnchantment.Family.SPAWNER) { spawnerGlisten(level, pos, key, tick); return; }
        if (family == WorkstationEnchantment.Family.CAULDRON) { cauldronGlisten(level, pos, key, tick); return; }
        if (family == WorkstationEnchantment.Family.TNT) { tntGlisten(level, pos, key, tick); return; }
        if (family == WorkstationEnchantment.Family.LECTERN && lecternGlisten(level, pos, key, tick)) return;
        if (family == WorkstationEnchantment.Family.WOOL) { deadAirGlisten(level, pos, key, tick); return; }
        // These families get one particle just above the top face (y + 1.03) with a flat
        // horizontal spread; a lectern reaches this only when lecternGlisten declined.
        if (family == WorkstationEnchantment.Family.CAMPFIRE
                || family == WorkstationEnchantment.Family.HOPPER
                || family == WorkstationEnchantment.Family.JUKEBOX
                || family == WorkstationEnchantment.Family.COMPOSTER
                || family == WorkstationEnchantment.Family.LECTERN) {
            SimpleParticleType particle = switch (family) {
                case CAMPFIRE -> ParticleTypes.f_175834_;
                case HOPPER -> ParticleTypes.f_123789_;
                case JUKEBOX -> ParticleTypes.f_123758_;
                case COMPOSTER -> ParticleTypes.f_123749_;
                case LECTERN -> ParticleTypes.f_123809_;
                default -> ParticleTypes.f_123810_;
            };
            level.m_8767_(particle, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.03D, pos.m_123343_() + 0.5D, 1, 0.24D, 0.05D, 0.24D, 0.003D);
            return;
        }
        // The generic path picks a face from key * 31 + tick. Example: key 2 at tick 40 gives seed
        // 102, whose hash is 102, so face 0 pins x at 0.04.
        long seed = key * 31L + tick;
        int face = Math.floorMod(Long.hashCode(seed), 6);
        // All three coordinates start random within 0.12..0.88 of the block; the switch then
        // replaces one of them.
        double x = pos.m_123341_() + 0.12D + level.f_46441_.m_188500_() * 0.76D;
        double y = pos.m_123342_() + 0.12D + level.f_46441_.m_188500_() * 0.76D;
        double z = pos.m_123343_() + 0.12D + level.f_46441_.m_188500_() * 0.76D;
        // Pin one coordinate to a face of the block so the sparkle sits on its surface.
        switch (face) {
            case 0 -> x = pos.m_123341_() + 0.04D;
            case 1 -> x = pos.m_123341_() + 0.96D;
            case 2 -> y = pos.m_123342_() + 0.04D;
            case 3 -> y = pos.m_123342_() + 0.96D;
            case 4 -> z = pos.m_123343_() + 0.04D;
            default -> z = pos.m_123343_() + 0.96D;
        }
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 2, 0.025D, 0.025D, 0.025D, 0.003D);
    }

    /**
     * Builds a palette with one entry per TNT enchantment present. Flashpoint and Instantaneous
     * add the same particle, so a station with both shows it twice as often.
     */
    private static void tntGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        java.util.List<net.minecraft.core.particles.ParticleOptions> palette = new java.util.ArrayList<>();
        if (data.level(pos, ModEnchantments.CLUSTERBOMB.get()) > 0) palette.add(ParticleTypes.f_123762_);
        if (data.level(pos, ModEnchantments.EXCAVATOR.get()) > 0) palette.add(ParticleTypes.f_123777_);
        if (data.level(pos, ModEnchantments.CONTAINMENT.get()) > 0) palette.add(ParticleTypes.f_175827_);
        if (data.level(pos, ModEnchantments.FLASHPOINT.get()) > 0) palette.add(ParticleTypes.f_175830_);
        if (data.level(pos, ModEnchantments.BLOODHOUND.get()) > 0) palette.add(ParticleTypes.f_123792_);
        if (data.level(pos, ModEnchantments.FALSE_ALARM.get()) > 0) palette.add(ParticleTypes.f_123759_);
        if (data.level(pos, ModEnchantments.MORTAR.get()) > 0) palette.add(ParticleTypes.f_123778_);
        if (data.level(pos, ModEnchantments.DRY_FUSE.get()) > 0) palette.add(ParticleTypes.f_123772_);
        if (data.level(pos, ModEnchantments.INCENDIARY.get()) > 0) palette.add(ParticleTypes.f_123744_);
        if (data.level(pos, ModEnchantments.INSTANTANEOUS.get()) > 0) palette.add(ParticleTypes.f_175830_);
        if (data.level(pos, ModEnchantments.BACKFILL.get()) > 0) palette.add(ParticleTypes.f_123749_);
        if (data.level(pos, ModEnchantments.CRITICAL_MASS.get()) > 0) palette.add(ParticleTypes.f_123789_);
        // A TNT station with none of these enchantments shows nothing.
        if (palette.isEmpty()) return;
        // Rotates through the palette once per pass, offset by key. Example: 3 entries, key hash
        // 4, pass 5 gives 9 mod 3 = 0, the first entry.
        var particle = palette.get(Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), palette.size()));
        // The orbit advances 0.055 rad per tick, so 0.55 rad between passes; the key supplies a
        // starting phase in whole degrees.
        double angle = tick * 0.055D + Math.floorMod(Long.hashCode(key), 360) * Math.PI / 180.0D;
        // Slightly more than half a block, so the orbit sits just outside the block's sides.
        double radius = 0.54D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        double y = pos.m_123342_() + 0.22D + level.f_46441_.m_188500_() * 0.62D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        level.m_8767_(particle, x, y, z, particle == ParticleTypes.f_123789_ ? 2 : 1, 0.018D, 0.028D, 0.018D, 0.004D);
    }

    /**
     * Returns false when neither lectern enchantment is present, so glisten falls back to the
     * plain lectern particle.
     */
    private static boolean lecternGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean forbidden = data.level(pos, ModEnchantments.FORBIDDEN_INDEX.get()) > 0;
        boolean archivist = data.level(pos, ModEnchantments.ARCHIVIST.get()) > 0;
        if (!forbidden && !archivist) return false;
        // Forbidden Index alone always gives the dust mote; with Archivist as well, it alternates
        // each pass by the parity of key hash + pass; Archivist alone never uses it.
        boolean soul = forbidden && (!archivist || Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), 2) == 0);
        net.minecraft.core.particles.ParticleOptions particle = soul
                ? new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.08F, 0.78F, 0.72F), 0.72F)
                : ParticleTypes.f_123809_;
        double angle = tick * 0.045D + Math.floorMod(Long.hashCode(key), 360) * Math.PI / 180.0D;
        double radius = soul ? 0.42D : 0.32D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        // Hovers above the lectern top at 1.18 with a small bob of up to 0.08.
        double y = pos.m_123342_() + 1.18D + Math.sin(angle * 0.7D) * 0.08D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        level.m_8767_(particle, x, y, z, soul ? 2 : 3, 0.025D, 0.040D, 0.025D, soul ? 0.003D : 0.018D);
        return true;
    }

    /**
     * Wool-family stations without Dead Air emit nothing.
     */
    private static void deadAirGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        if (WorkstationEnchantmentsData.get(level).level(pos, ModEnchantments.DEAD_AIR.get()) <= 0) return;
        double angle = tick * 0.08D + Math.floorMod(Long.hashCode(key), 360) * Math.PI / 180.0D;
        double radius = 0.58D;
        // Blocks in the checked tag use a low height of 0.16; other blocks orbit at mid-height
        // 0.58.
        double height = level.m_8055_(pos).m_204336_(net.minecraft.tags.BlockTags.f_215838_) ? 0.16D : 0.58D;
        level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + 0.5D + Math.cos(angle) * radius,
                pos.m_123342_() + height + Math.sin(angle * 0.7D) * 0.06D, pos.m_123343_() + 0.5D + Math.sin(angle) * radius,
                1, 0.015D, 0.015D, 0.015D, 0.006D);
        // About a 28% chance per glisten of one extra particle at the block centre.
        if (level.f_46441_.m_188501_() < 0.28F) {
            level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5D,
                    pos.m_123342_() + height, pos.m_123343_() + 0.5D, 1, 0.05D, 0.025D, 0.05D, 0.0D);
        }
    }

    /**
     * Scribing takes precedence when both enchantments are present; with neither, false hands the
     * grindstone to the generic path.
     */
    private static boolean specialGrindstoneGlisten(ServerLevel level, BlockPos pos) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean scribing = data.level(pos, ModEnchantments.SCRIBING.get()) > 0;
        boolean purification = data.level(pos, ModEnchantments.PURIFICATION.get()) > 0;
        if (!scribing && !purification) return false;
        var particle = scribing ? ParticleTypes.f_123809_ : ParticleTypes.f_123745_;
        // Faces 0 and 1 pin x just outside the low or high side, and faces 2 and 3 pin z; the
        // other horizontal coordinate takes the random offset within 0.08..0.92.
        int face = level.f_46441_.m_188503_(4);
        double offset = 0.08D + level.f_46441_.m_188500_() * 0.84D;
        double x = pos.m_123341_() + (face == 0 ? -0.045D : face == 1 ? 1.045D : offset);
        double y = pos.m_123342_() + 0.24D + level.f_46441_.m_188500_() * 0.70D;
        double z = pos.m_123343_() + (face == 2 ? -0.045D : face == 3 ? 1.045D : offset);
        level.m_8767_(particle, x, y, z, scribing ? 4 : 3, 0.055D, 0.085D, 0.055D, scribing ? 0.032D : 0.007D);
        return true;
    }

    /**
     * Rotates among the active enchanting-table enchantments each pass; false when none are
     * active.
     */
    private static boolean enchantingTableGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean reach = data.level(pos, ModEnchantments.ARCANE_REACH.get()) > 0;
        boolean calibration = data.level(pos, ModEnchantments.CALIBRATION.get()) > 0;
        boolean echo = data.level(pos, ModEnchantments.RUNIC_ECHO.get()) > 0;
        boolean gilded = data.level(pos, ModEnchantments.GILDED_APOTHEOSIS.get()) > 0;
        int active = (reach ? 1 : 0) + (calibration ? 1 : 0) + (echo ? 1 : 0) + (gilded ? 1 : 0);
        if (active == 0) return false;
        int slot = Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), active);
        net.minecraft.core.particles.ParticleOptions particle;
        int count;
        double speed;
        // The slot-- trick indexes the enabled flags in order reach, calibration, echo, gilded: &&
        // stops disabled flags from decrementing. Example: reach, echo and gilded active with slot
        // 1; reach fails and drops slot to 0, calibration is skipped, and echo matches.
        if (reach && slot-- == 0) {
            // The hue cycles over 120 ticks; since passes are ten ticks apart, a station shows 12
            // distinct hues per cycle.
            float hue = (Math.floorMod(tick + Long.hashCode(key), 120L)) / 120.0F;
            particle = new net.minecraft.core.particles.DustParticleOptions(rgb(hue), 0.72F);
            count = 2; speed = 0.004D;
        } else if (calibration && slot-- == 0) {
            particle = ParticleTypes.f_175827_; count = 2; speed = 0.002D;
        } else if (echo && slot-- == 0) {
            particle = ParticleTypes.f_235898_; count = 1; speed = 0.002D;
        } else {
            particle = new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0F, 0.58F, 0.08F), 0.78F);
            count = 2; speed = 0.003D;
        }
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double radius = 0.28D + level.f_46441_.m_188500_() * 0.16D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        double y = pos.m_123342_() + 0.92D + level.f_46441_.m_188500_() * 0.28D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        level.m_8767_(particle, x, y, z, count, 0.025D, 0.035D, 0.025D, speed);
        return true;
    }

    /**
     * Turns a hue in [0,1) into a fully saturated RGB colour over six linear sectors. Example: hue
     * 0.25 gives h 1.5, sector 1, f 0.5, and colour (0.5, 1, 0).
     */
    private static org.joml.Vector3f rgb(float hue) {
        float h = hue * 6.0F;
        int sector = (int) Math.floor(h);
        float f = h - sector;
        return switch (Math.floorMod(sector, 6)) {
            case 0 -> new org.joml.Vector3f(1.0F, f, 0.0F);
            case 1 -> new org.joml.Vector3f(1.0F - f, 1.0F, 0.0F);
            case 2 -> new org.joml.Vector3f(0.0F, 1.0F, f);
            case 3 -> new org.joml.Vector3f(0.0F, 1.0F - f, 1.0F);
            case 4 -> new org.joml.Vector3f(f, 0.0F, 1.0F);
            default -> new org.joml.Vector3f(1.0F, 0.0F, 1.0F - f);
        };
    }

    /**
     * Uses the same per-pass rotation as the enchanting table. The final else stands for
     * Conservation, and the Potent Brewing particle is emitted twice.
     */
    private static boolean brewingStandGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean potent = data.level(pos, ModEnchantments.POTENT_BREWING.get()) > 0;
        boolean accelerant = data.level(pos, ModEnchantments.ACCELERANT.get()) > 0;
        boolean conservation = data.level(pos, ModEnchantments.CONSERVATION.get()) > 0;
        int count = (potent ? 1 : 0) + (accelerant ? 1 : 0) + (conservation ? 1 : 0);
        if (count == 0) return false;
        int selected = Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), count);
        net.minecraft.core.particles.ParticleOptions particle;
        if (potent && selected-- == 0) {
            particle = ParticleTypes.f_123799_;
        } else if (accelerant && selected-- == 0) {
            particle = ParticleTypes.f_175834_;
        } else {
            particle = ParticleTypes.f_123771_;
        }
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double radius = 0.24D + level.f_46441_.m_188500_() * 0.16D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        double y = pos.m_123342_() + 0.20D + level.f_46441_.m_188500_() * 0.58D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        level.m_8767_(particle, x, y, z, particle == ParticleTypes.f_123799_ ? 2 : 1,
                0.025D, 0.045D, 0.025D, 0.004D);
        return true;
    }

    /**
     * Rotates among the anvil enchantments; Blackwork is the fallback slot, and its level also
     * sets how many particles are emitted.
     */
    private static boolean anvilGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean reinforced = data.level(pos, ModEnchantments.REINFORCED.get()) > 0;
        boolean unbounded = data.level(pos, ModEnchantments.UNBOUNDED.get()) > 0;
        boolean frugality = data.level(pos, ModEnchantments.FRUGALITY.get()) > 0;
        int esotericLevel = data.level(pos, ModEnchantments.BLACKWORK.get());
        boolean blackwork = esotericLevel > 0;
        int count = (reinforced ? 1 : 0) + (unbounded ? 1 : 0) + (frugality ? 1 : 0) + (blackwork ? 1 : 0);
        if (count == 0) return false;
        int selected = Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), count);
        net.minecraft.core.particles.ParticleOptions particle;
        if (reinforced && selected-- == 0) {
            particle = ParticleTypes.f_123797_;
        } else if (unbounded && selected-- == 0) {
            particle = ParticleTypes.f_123760_;
        } else if (frugality && selected-- == 0) {
            particle = ParticleTypes.f_123748_;
        } else {
            particle = ParticleTypes.f_123783_;
        }
        double y = pos.m_123342_() + 0.32D + level.f_46441_.m_188500_() * 0.62D;
        // Blackwork particles sit on a side face chosen from key * 29 + pass, at three per level
        // (level 2 gives 6). The other particles float over the block's top area.
        if (particle == ParticleTypes.f_123783_) {
            int face = Math.floorMod(Long.hashCode(key * 29L + tick / 10L), 4);
            double offset = 0.08D + level.f_46441_.m_188500_() * 0.84D;
            double x = pos.m_123341_() + (face == 0 ? -0.045D : face == 1 ? 1.045D : offset);
            double z = pos.m_123343_() + (face == 2 ? -0.045D : face == 3 ? 1.045D : offset);
            level.m_8767_(particle, x, y, z, esotericLevel * 3, 0.018D, 0.035D, 0.018D, 0.002D);
        } else {
            double x = pos.m_123341_() + 0.12D + level.f_46441_.m_188500_() * 0.76D;
            double z = pos.m_123343_() + 0.12D + level.f_46441_.m_188500_() * 0.76D;
            level.m_8767_(particle, x, y, z, 1, 0.018D, 0.025D, 0.018D, 0.003D);
        }
        return true;
    }

    /**
     * With both enchantments, selection 0 shows the Bellows particle and 1 the other; Bellows
     * alone always shows its own, and Fuel Economy alone gives count 1, selected 0 and the economy
     * particle.
     */
    private static void furnaceGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        boolean bellows = data.level(pos, ModEnchantments.BELLOWS.get()) > 0;
        boolean economy = data.level(pos, ModEnchantments.FUEL_ECONOMY.get()) > 0;
        int count = (bellows ? 1 : 0) + (economy ? 1 : 0);
        if (count == 0) return;
        int selected = Math.floorMod(Long.hashCode(key) + (int) (tick / 10L), count);
        net.minecraft.core.particles.ParticleOptions particle = bellows && selected == 0 ? ParticleTypes.f_175834_ : ParticleTypes.f_123762_;
        // The side face comes from key * 17 + pass, so it changes every pass and differs between
        // furnaces.
        int face = Math.floorMod(Long.hashCode(key * 17L + tick / 10L), 4);
        double offset = 0.10D + level.f_46441_.m_188500_() * 0.80D;
        double x = pos.m_123341_() + (face == 0 ? -0.035D : face == 1 ? 1.035D : offset);
        double y = pos.m_123342_() + 0.18D + level.f_46441_.m_188500_() * 0.68D;
        double z = pos.m_123343_() + (face == 2 ? -0.035D : face == 3 ? 1.035D : offset);
        level.m_8767_(particle, x, y, z, particle == ParticleTypes.f_175834_ ? 3 : 2, 0.025D, 0.045D, 0.025D, 0.006D);
    }

    /**
     * Sums every spawner enchantment level; the sum sets the particle count, and priority picks
     * the particle.
     */
    private static void spawnerGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        int restless = data.level(pos, ModEnchantments.RESTLESS_CAGE.get());
        int brood = data.level(pos, ModEnchantments.BROOD.get());
        int farwatch = data.level(pos, ModEnchantments.FARWATCH.get());
        int convergence = data.level(pos, ModEnchantments.NARROWCAST.get());
        int prosperity = data.level(pos, ModEnchantments.PROSPERITY.get());
        int condensed = data.level(pos, ModEnchantments.CONDENSED.get());
        int unshaded = data.level(pos, ModEnchantments.UNSHADED.get());
        int total = restless + brood + farwatch + convergence + prosperity + condensed + unshaded;
        if (total <= 0) return;
        double angle = tick * 0.075D + Math.floorMod(Long.hashCode(key), 360) * Math.PI / 180.0D;
        double radius = 0.58D;
        double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
        // Height steps through five levels from 0.22 to 0.78, one step per pass, offset by key.
        double y = pos.m_123342_() + 0.22D + Math.floorMod(tick / 10L + key, 5L) * 0.14D;
        double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
        // Priority is Condensed, Prosperity, Unshaded, Narrowcast, Brood, Restless; the last
        // option is reached only when Farwatch alone is present.
        net.minecraft.core.particles.ParticleOptions particle = condensed > 0 ? ParticleTypes.f_123789_
                : prosperity > 0 ? ParticleTypes.f_123748_
                : unshaded > 0 ? ParticleTypes.f_175827_
                : convergence > 0 ? ParticleTypes.f_123789_
                : brood > 0 ? ParticleTypes.f_123746_
                : restless > 0 ? ParticleTypes.f_175830_ : ParticleTypes.f_235898_;
        // Totals 1-3 emit one particle, 4-7 two, and 8 or more three.
        level.m_8767_(particle, x, y, z, Math.min(3, 1 + total / 4), 0.018D, 0.025D, 0.018D, 0.006D);
    }

    private static void cauldronGlisten(ServerLevel level, BlockPos pos, long key, long tick) {
        var data = WorkstationEnchantmentsData.get(level);
        // Reads the station's stored tag, whose potion fields take precedence over the enchantment
        // visuals.
        CompoundTag station = data.encoded(pos);
        int doses = station.m_128451_("CauldronPotionDoses");
        net.minecraft.core.particles.ParticleOptions particle;
        // A cauldron holding potion doses shows its potion particle, chosen by the stored mature
        // flag, and emits two of them.
        if (doses > 0) {
            particle = station.m_128471_("CauldronPotionMature") ? ParticleTypes.f_123771_ : ParticleTypes.f_123772_;
        } else {
            // Bottomless has its own routine and skips the shared orbit below.
            if (data.level(pos, ModEnchantments.BOTTOMLESS.get()) > 0) {
                bottomlessGlisten(level, pos, key, tick, station);
                return;
            }
            if (data.level(pos, ModEnchantments.RAINKEEPER.get()) > 0) {
                // Rainkeeper's particle depends on whether the block is the cauldron block that
                // bottomlessGlisten labels lava.
                particle = level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_152477_)
                        ? ParticleTypes.f_123801_ : ParticleTypes.f_123804_;
            } else if (data.level(pos, ModEnchantments.RESERVOIR.get()) > 0) {
                particle = ParticleTypes.f_123769_;
            } else if (data.level(pos, ModEnchantments.MARINATION.get()) > 0) {
                particle = ParticleTypes.f_123806_;
            } else {
                particle = ParticleTypes.f_123771_;
            }
        }
        double angle = tick * 0.045D + Math.floorMod(Long.hashCode(key), 360) * Math.PI / 180.0D;
        double radius = 0.37D;
        level.m_8767_(particle,
                pos.m_123341_() + 0.5D + Math.cos(angle) * radius,
                pos.m_123342_() + 1.04D + level.f_46441_.m_188500_() * 0.10D,
                pos.m_123343_() + 0.5D + Math.sin(angle) * radius,
                doses > 0 ? 2 : 1, 0.025D, 0.025D, 0.025D, 0.006D);
    }

    /**
     * Chooses the kind from the block itself first, then falls back to the stored CauldronLastKind
     * string. Each kind maps to a fixed dust colour, and unknown kinds get a separate fallback
     * colour.
     */
    private static void bottomlessGlisten(ServerLevel level, BlockPos pos, long key, long tick,
                                  CompoundTag station) {
        String kind; if (level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_152477_)) kind = "lava"; else if (level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_152476_)) kind = "water"; else if (level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_152478_)) kind = "snow"; else kind = station.m_128461_("CauldronLastKind");
        org.joml.Vector3f color = kind.equals("lava") ? new org.joml.Vector3f(1f,0.22f,0.03f) : kind.equals("water") ? new org.joml.Vector3f(0.1f,0.48f,1f) : kind.equals("snow") ? new org.joml.Vector3f(0.82f,0.95f,1f) : new org.joml.Vector3f(0.55f,0.45f,0.75f);
        // Progress p = (tick - begin) / (ready - begin), clamped to 0..1, is used only when ready
        // > begin > 0, else 0. Example: begin 1000, ready 1200, tick 1100 gives p 0.5, radius
        // 0.35, speed 0.10 and a 0.07 rise.
        long begin=station.m_128454_("CauldronBottomlessStartedAt"), ready=station.m_128454_("CauldronBottomlessAt"); double p=ready>begin&&begin>0?Math.max(0,Math.min(1,(tick-begin)/(double)(ready-begin))):0; double radius=0.42-p*0.14, speed=0.06+p*0.08; double phase=Math.floorMod(Long.hashCode(key),360)*Math.PI/180.0;
        // Three motes placed 120 degrees apart orbit together, with zero speed so they stay on
        // their computed points.
        net.minecraft.core.particles.DustParticleOptions mote=new net.minecraft.core.particles.DustParticleOptions(color,0.55f); for(int i=0;i<3;i++){double a=tick*speed+phase+i*Math.PI*2/3; level.m_8767_(mote,pos.m_123341_()+0.5+Math.cos(a)*radius,pos.m_123342_()+1.05+p*0.14+Math.sin(a*1.5)*0.025,pos.m_123343_()+0.5+Math.sin(a)*radius,1,0.004,0.004,0.004,0);}
    }
    /**
     * Sounds are played at the block with null as the player argument. Families without a case
     * here, such as wool, play nothing.
     */
    private static void playInteractionSound(ServerLevel level, BlockPos pos, WorkstationEnchantment.Family family) {
        switch (family) {
            case CAMPFIRE -> level.m_5594_(null, pos, SoundEvents.f_11784_, SoundSource.BLOCKS, 0.28F, 1.15F);
            case HOPPER -> level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 0.30F, 1.25F);
            case JUKEBOX -> level.m_5594_(null, pos, SoundEvents.f_12211_.get(), SoundSource.BLOCKS, 0.30F, 1.20F);
            case COMPOSTER -> level.m_5594_(null, pos, SoundEvents.f_11766_, SoundSource.BLOCKS, 0.30F, 1.30F);
            case LECTERN -> level.m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 0.35F, 1.15F);
            case ANVIL -> {
                var data = WorkstationEnchantmentsData.get(level);
                int echo = data.level(pos, ModEnchantments.BLACKWORK.get());
                level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.32F, 1.35F);
                // Blackwork makes the echo louder and deeper as its level grows: level 2 gives
                // volume 0.35 and pitch 0.82.
                if (echo > 0) level.m_5594_(null, pos, SoundEvents.f_215762_, SoundSource.BLOCKS, 0.22F + echo * 0.065F, 0.96F - echo * 0.07F);
            }
            case BREWING -> {
                var data = WorkstationEnchantmentsData.get(level);
                // Accelerant takes precedence over Conservation, and stands with neither get the
                // default brewing sound.
                if (data.level(pos, ModEnchantments.ACCELERANT.get()) > 0) level.m_5594_(null, pos, SoundEvents.f_11705_, SoundSource.BLOCKS, 0.22F, 1.65F);
                else if (data.level(pos, ModEnchantments.CONSERVATION.get()) > 0) level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 0.30F, 1.35F);
                else level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.38F, 1.25F);
            }
            case GRINDSTONE -> level.m_5594_(null, pos, SoundEvents.f_11998_, SoundSource.BLOCKS, 0.32F, 1.45F);
            case FURNACE -> level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.28F, 1.30F);
            case ENCHANTING_TABLE -> level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 0.38F, 1.30F);
            case TORCH -> level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.28F, 1.65F);
            case SPAWNER -> level.m_5594_(null, pos, SoundEvents.f_12375_, SoundSource.BLOCKS, 0.34F, 0.72F);
            case CAULDRON -> level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 0.32F, 0.88F);
            case TNT -> level.m_5594_(null, pos, SoundEvents.f_12512_, SoundSource.BLOCKS, 0.18F, 1.70F);
            default -> {}
        }
    }
}
