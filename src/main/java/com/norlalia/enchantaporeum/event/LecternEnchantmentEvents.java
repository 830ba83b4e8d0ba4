/*
 * Adds enchantment-driven behaviour to lecterns and enchanting tables on the server, keyed on
 * per-position enchantment levels read from WorkstationEnchantmentsData. Right-clicks go through
 * interact: they copy a written book (Archivist), rewrite known books with two Forbidden Index
 * pages, or make an enchanting table chime with nearby Scholar's Chime lecterns. Every second game
 * tick, serverTick walks every recorded workstation position in loaded chunks. It keeps a chime
 * marker flag, Forbidden Index pages and a floating text-display projection of the current page in
 * step with each lectern's enchantments. The static PROJECTIONS map links a dimension-qualified
 * position key to the UUID of its projection entity. Breaking a lectern and losing the enchantment
 * or book both clear what was spawned or flagged.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LecternEnchantmentEvents {
    /**
     * Book tag holding the Forbidden Index layout version already applied; 4 is current, and lower
     * values tell appendForbiddenIndex how many stale generated pages to strip.
     */
    private static final String INDEXED = "EnchantaporeumForbiddenIndex";
    /**
     * Entity tag put on every projection entity so the area searches can tell them apart from
     * other entities.
     */
    private static final String PROJECTION_TAG = "enchantaporeum_lectern_projection";
    /**
     * Key in the projection entity's persistent data holding the last JSON text it was given,
     * compared each update to skip needless re-rendering.
     */
    private static final String PROJECTION_TEXT = "EnchantaporeumProjectionText";
    /**
     * Packed lectern position stored on the projection entity; ownsProjection compares it against
     * a lectern's packed position to decide ownership.
     */
    private static final String PROJECTION_POS = "EnchantaporeumProjectionPos";
    /**
     * Per-entity render version; raising CURRENT_PROJECTION_RENDER_VERSION makes every existing
     * projection reapply its display settings on its next update.
     */
    private static final String PROJECTION_RENDER_VERSION = "EnchantaporeumProjectionRenderVersion";
    private static final int CURRENT_PROJECTION_RENDER_VERSION = 2;
    /**
     * Boolean flag in the lectern block entity's persistent data, set while Scholar's Chime is
     * active with a book and removed by removeChimeBook.
     */
    public static final String CHIME_BOOK_TAG = "EnchantaporeumScholarsChime";
    /**
     * Entity tag swept away around chime lecterns by removeLegacyChimeBookEntities.
     */
    private static final String LEGACY_CHIME_BOOK_TAG = "enchantaporeum_scholars_chime_book";

    /**
     * Ingredient list, result text and page colour for one recognised book title, built by
     * indexFor.
     */
    private record IndexEntry(String formula, String finding, ChatFormatting color) {}
    /**
     * In-memory only, so it starts empty after a restart; updateProjection then re-adopts existing
     * entities through their stored PROJECTION_POS instead of spawning duplicates.
     */
    private static final Map<String, UUID> PROJECTIONS = new HashMap<>();

    private LecternEnchantmentEvents() {}

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side players are handled, so client-side copies of the event do nothing.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        // Sneaking with a book and quill on an Archivist lectern copies the written book;
        // otherwise the Forbidden Index path runs.
        if (level.m_8055_(pos).m_60734_() instanceof LecternBlock
                && level.m_7702_(pos) instanceof LecternBlockEntity
                        lectern) {
            // The Archivist branch needs all four conditions at once: Archivist on this lectern,
            // the player sneaking, a book and quill in the used hand, and a written book on
            // display; any failure falls through to the Forbidden Index check.
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            ItemStack displayed = lectern.m_59566_();
            if (data.level(pos, ModEnchantments.ARCHIVIST.get()) > 0
                    && player.m_6144_()
                    && player.m_21120_(event.getHand()).m_150930_(Items.f_42614_)
                    && displayed.m_150930_(Items.f_42615_)) {
                copyBook(player, displayed, event);
                level.m_5594_(null, pos, SoundEvents.f_11713_,
                        SoundSource.BLOCKS, .8F, 1.15F);
                level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + .5,
                        pos.m_123342_() + 1.15, pos.m_123343_() + .5, 12,
                        .35, .25, .35, .02);
                // Returning here keeps a copy click from also triggering Forbidden Index analysis
                // in the same interaction.
                return;
            }
            // This path does not cancel the event, so the normal lectern interaction still
            // proceeds after the book is indexed.
            if (data.level(pos, ModEnchantments.FORBIDDEN_INDEX.get()) > 0) {
                analyzeForbiddenIndex(level, pos, lectern, player);
            }
        } else if (level.m_8055_(pos).m_60734_()
                instanceof EnchantmentTableBlock)
            chime(level, pos);
    }

    /**
     * Turns one book and quill into a copy of the displayed written book, delivered to the
     * player's inventory or dropped.
     */
    private static void copyBook(ServerPlayer player, ItemStack displayed,
                                 PlayerInteractEvent.RightClickBlock event) {
        // Creative players (instabuild) keep their book and quill; everyone else spends one.
        if (!player.m_150110_().f_35937_) {
            player.m_21120_(event.getHand()).m_41774_(1);
        }
        ItemStack copy = displayed.m_41777_();
        // The copy is forced to a count of one whatever the displayed stack holds.
        copy.m_41764_(1);
        CompoundTag tag = copy.m_41784_();
        // Each copy advances the book's generation, capped at 2.
        tag.m_128405_("generation", Math.min(2, tag.m_128451_("generation") + 1));
        // If the inventory cannot take the copy, it is dropped as an item.
        if (!player.m_36356_(copy)) player.m_36176_(copy, false);
        // Cancelling with SUCCESS stops the vanilla lectern click from also running for this
        // interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Rewrites the book's pages in place and returns true only when it changed something, which is
     * what lets the periodic tick call this repeatedly without re-adding pages.
     */
    private static boolean appendForbiddenIndex(ItemStack book) {
        CompoundTag tag = book.m_41784_();
        int indexedVersion = tag.m_128451_(INDEXED);
        // Version 4 or higher means the current two pages are already present, so the book is left
        // untouched.
        if (indexedVersion >= 4) return false;

        // A missing title reads as an empty string, which matches no entry and yields null.
        IndexEntry index = indexFor(tag.m_128461_("title"));
        if (index == null) return false;

        ListTag pages = tag.m_128437_("pages", 8);
        // Older layouts appended fewer pages: version 1 strips one trailing page, versions 2 and 3
        // strip two, and 0 strips none. For example, a five-page book at version 2 drops to three
        // pages, then gains two, ending at five with version 4.
        int generatedPages = indexedVersion == 1 ? 1 : indexedVersion >= 2 ? 2 : 0;
        // The isEmpty check keeps the strip loop from indexing an empty list when the book has
        // fewer pages than expected.
        while (generatedPages-- > 0 && !pages.isEmpty()) {
            pages.remove(pages.size() - 1);
        }
        // Pages are stored as component JSON strings, the written-book page format that
        // projectedText parses back.
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(indexFormulaPage(index))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(indexFindingPage(index))));
        tag.m_128365_("pages", pages);
        tag.m_128405_(INDEXED, 4);
        return true;
    }

    /**
     * Indexes the displayed written book, reinstalls it on the lectern opened to the new last
     * page, and plays feedback; returns false with no effects when the book is not a written book
     * or needs no change.
     */
    private static boolean analyzeForbiddenIndex(ServerLevel level, BlockPos pos, LecternBlockEntity lectern, ServerPlayer player) {
        ItemStack displayed = lectern.m_59566_();
        if (!displayed.m_150930_(Items.f_42615_) || !appendForbiddenIndex(displayed)) return false;
        // A null player comes from serverTick; the player overload is used when a click triggered
        // the change.
        if (player == null) lectern.m_59536_(displayed.m_41777_());
        else lectern.m_59538_(displayed.m_41777_(), player);
        ListTag analyzedPages = displayed.m_41784_().m_128437_("pages", 8);
        // The page is changed by saving the block entity, overwriting "Page" and loading it back.
        // With seven pages after indexing, the page becomes 6, the Recovered page.
        CompoundTag lecternState = lectern.m_187480_();
        lecternState.m_128405_("Page", Math.max(0, analyzedPages.size() - 1));
        lectern.m_142466_(lecternState);
        lectern.m_6596_();
        // Flag 3 sends the block update to clients so they see the new book contents and page.
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, .7F, .65F);
        level.m_5594_(null, pos, SoundEvents.f_144052_, SoundSource.BLOCKS, .65F, .72F);
        level.m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, .8F, .82F);
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + .5, pos.m_123342_() + 1.3, pos.m_123343_() + .5, 24, .45, .35, .45, .03);
        level.m_8767_(ParticleTypes.f_123771_, pos.m_123341_() + .5, pos.m_123342_() + 1.25, pos.m_123343_() + .5, 18, .42, .28, .42, .025);
        level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + .5, pos.m_123342_() + 1.18, pos.m_123343_() + .5, 20, .35, .18, .35, .035);
        return true;
    }

    /**
     * Header and subtitle lines, then the formula with each " + " turned into a line break so
     * every ingredient sits on its own line, all in the entry's colour.
     */
    private static MutableComponent indexFormulaPage(IndexEntry entry) {
        return Component.m_237113_("◆ FORBIDDEN INDEX ◆\n")
                .m_130944_(entry.color(), ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("INK MATCH\n\n")
                        .m_130944_(entry.color(), ChatFormatting.ITALIC))
                .m_7220_(Component.m_237113_(entry.formula()
                        .replace(" + ", "\n"))
                        .m_130944_(entry.color(), ChatFormatting.BOLD));
    }

    private static MutableComponent indexFindingPage(IndexEntry entry) {
        return Component.m_237113_("◆ RECOVERED ◆\n\n")
                .m_130944_(entry.color(), ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(entry.finding()).m_130940_(entry.color()));
    }

    /**
     * Exact, case-sensitive title lookup; any title not listed returns null and the book is left
     * alone.
     */
    private static IndexEntry indexFor(String title) {
        return switch (title) {
            case "The Final Argument" -> new IndexEntry(
                    "Sniper I + Swiftflight III + Sonic Rupture III + Overload V",
                    "One vessel: Railgun.\nBind beneath Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "The Last School" -> new IndexEntry(
                    "Splinter III + Repulsion IV + Clownfish V + Seeking III",
                    "One appetite: Codaclysm.\nBind beneath Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "The Center Cannot Hold" -> new IndexEntry(
                    "Clusterbomb III + Mortar III + Incendiary III + H2Blow I",
                    "One charge: Critical Mass.\nBind beneath Esoteric IV.",
                    ChatFormatting.DARK_RED);
            case "Antlered Testament" -> new IndexEntry(
                    "Vindicator's Rage I + Topple III + Wedge III + Lumberjack I",
                    "One crown: Mooseborn.\nBind beneath Esoteric IV.",
                    ChatFormatting.DARK_GREEN);
            case "The Scarlet Sheath" -> new IndexEntry(
                    "Riposte III + Flurry III + Crosscut III + Afterimage III",
                    "One draw: Scarlet Iai.\nBind beneath Esoteric IV.",
                    ChatFormatting.DARK_RED);
            case "The Hull Beneath" -> new IndexEntry(
                    "Wakeglide III + Ironkeel III + Ramming Speed III + Netherwake II + Deep Lantern I",
                    "One hull: Leviathan.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "One Hunger, Many Wheels" -> new IndexEntry(
                    "Overclock III + Momentum III + Coupling III + Conductor I + Live Rail I + Smokestack III",
                    "One engine: Iron Serpent.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_RED);
            case "The Shortest Horizon" -> new IndexEntry(
                    "Tailwind III + Aerodynamic III + Afterburner III + Stormwing III + Airbags I",
                    "One horizon: Redline.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_PURPLE);
            case "The Walking Keep" -> new IndexEntry(
                    "Saddlebags III + Surefooted III + Trailblazer III + Lifeline I + Retaliation III",
                    "One burden: Behemoth.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_GREEN);
            case "The Iron That Learns" -> new IndexEntry(
                    "I opens fourth marks. II opens fifth. III binds contradiction. IV recognizes the design within it.",
                    "Complete Esoteric iron also permits vanilla laws that normally reject one another to coexist.",
                    ChatFormatting.DARK_PURPLE);
            case "The Angler's Boast" -> new IndexEntry(
                    "Longcast III + Angler's Eye III + Deepcast III + A Bigger Fish III",
                    "One memory: The One That Got Away.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "The Fault Below" -> new IndexEntry(
                    "Excavation III + Earthshaker III + Bedrock Echo I + Efficiency V",
                    "One fault: Worldsplitter.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_PURPLE);
            case "The Field That Remembered" -> new IndexEntry(
                    "Green Thumb III + Bountiful III + Cultivator III + Springtide III",
                    "One season: Demeter.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_GREEN);
            case "The Patient Horizon" -> new IndexEntry(
                    "Foundation III + Landscaper III + Trencher III + Dirtchuck III",
                    "One horizon: Earthwright.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_GREEN);
            case "The Horn Below" -> new IndexEntry(
                    "Reverberation III + Warcry III + Mount Call I + Deep Call I",
                    "One call: Gjallar.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "Before the Nether Burned" -> new IndexEntry(
                    "Firebolt III + Kindling III + Soulkindle I + Blazewatch I",
                    "One flame: First Flame.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_RED);
            case "The Empty Muster" -> new IndexEntry(
                    "Ghost Charge III + Escort III + Trojan I + Horsing Around I",
                    "One procession: Wild Hunt.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "Six Walls at Gallop" -> new IndexEntry(
                    "Barding III + Stableheart III + Spectral Guard III + Rebuff III",
                    "One fortress: Pale Bastion.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_AQUA);
            case "The Measure of Miles" -> new IndexEntry(
                    "Workworn III + Deep Rations III + Work Rhythm III + Sure Grip III",
                    "One trade: Long Haul.\nRequires Esoteric IV.",
                    ChatFormatting.GOLD);
            case "The Grey Between Trees" -> new IndexEntry(
                    "Bowman's Footwork III + Camouflage III + Trailmark III + Kiting III",
                    "One cloak: Greycloak.\nRequires Esoteric IV.",
                    ChatFormatting.GRAY);
            case "The Gilded Ledger" -> new IndexEntry(
                    "Gilded Tongue III + Ransom III + Crownweight III + Hazard Pay III",
                    "One fortune: Avarice.\nRequires Esoteric IV.",
                    ChatFormatting.GOLD);
            case "The Muster Roll" -> new IndexEntry(
                    "Vanguard III + Bracework III + Garrison III + Field Repair III",
                    "One discipline: Man-at-Arms.\nRequires Esoteric IV.",
                    ChatFormatting.GRAY);
            case "The Perfect Cut" -> new IndexEntry(
                    "Crystal Focus III + Crystalheart III + Refined III + Unblemished III",
                    "One facet: Flawless.\nRequires Esoteric IV.",
                    ChatFormatting.AQUA);
            case "The Black March" -> new IndexEntry(
                    "Juggernaut III + Battleworn III + Anvilheart III + Full Tilt III",
                    "One march: Dreadnought.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_PURPLE);
            case "The Last Harvest" -> new IndexEntry(
                    "Scarecrow III + Golemwright III + Effigy III + Bogeyman III",
                    "One crown: Hollow King.\nRequires Esoteric IV.",
                    ChatFormatting.DARK_GREEN);
            default -> null;
        };
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase runs the work once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            long now = level.m_46467_();
            // Odd game ticks are skipped; the stricter checks below (every 10 or 20 ticks) test
            // the same game time, so they still land on even ticks.
            if (now % 2L != 0L) continue;
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            // Iterates a snapshot so the recorded positions are read from a separate copy while
            // lecterns are being updated.
            for (Long packed : data.snapshot().keySet()) {
                BlockPos pos = BlockPos.m_122022_(packed);
                // Skip positions whose chunk is not loaded.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                if (level.m_7702_(pos) instanceof LecternBlockEntity lectern) {
                    int chime = data.level(pos, ModEnchantments.SCHOLARS_CHIME.get());
                    // Chime upkeep runs on every even tick while the enchantment and a book are
                    // present; otherwise the marker is cleared once a second.
                    if (chime > 0 && lectern.m_59567_())
                        updateChimeBook(level, pos, chime, now);
                    else if (now % 20L == 0L)
                        removeChimeBook(level, pos);
                    // Forbidden Index analysis is retried every ten ticks; appendForbiddenIndex
                    // returns false once the book is current, so repeats only cost a tag read.
                    if (now % 10L == 0L
                            && data.level(pos, ModEnchantments.FORBIDDEN_INDEX.get()) > 0
                            && lectern.m_59567_())
                        analyzeForbiddenIndex(level, pos, lectern, null);
                    // Everything after this point, including projection upkeep, runs once a second
                    // (every 20 game ticks).
                    if (now % 20L != 0L) continue;
                    if (data.level(pos, ModEnchantments.PROJECTION.get()) > 0 && lectern.m_59567_())
                        updateProjection(level, pos, lectern);
                    else removeProjection(level, pos);
                } else if (now % 20L == 0L && PROJECTIONS.containsKey(key(level, pos))) {
                    removeProjection(level, pos);
                }
            }
        }
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        // The block state is read while the lectern is still in place, so this cleanup applies
        // only to lectern breaks.
        if (event.getLevel() instanceof ServerLevel level
                && level.m_8055_(event.getPos()).m_60734_() instanceof LecternBlock) {
            removeProjection(level, event.getPos());
            removeChimeBook(level, event.getPos());
        }
    }

    /**
     * Keeps exactly one text display above the lectern showing the current page, re-adopting,
     * deduplicating, spawning, re-rendering and re-anchoring it as needed.
     */
    private static void updateProjection(ServerLevel level, BlockPos pos, LecternBlockEntity lectern) {
        // Remove projection-tagged armor stands sitting at this lectern's projection origin.
        for (ArmorStand stand : level.m_6443_(ArmorStand.class, new AABB(pos).m_82400_(1.5),
                entity -> entity.m_19880_().contains(PROJECTION_TAG) && isAtProjectionOrigin(entity, pos))) {
            // Armor stands tagged as projections and sitting at the projection origin are
            // discarded on every update.
            stand.m_146870_();
        }

        UUID remembered = PROJECTIONS.get(key(level, pos));
        // The remembered entity is reused only if it still exists in this level, is a text display
        // and passes the ownership check for this lectern.
        Display.TextDisplay projection = remembered == null ? null
                : level.m_8791_(remembered) instanceof Display.TextDisplay text
                        && ownsProjection(text, pos) ? text : null;
        List<Display.TextDisplay> ownedProjections =
                level.m_6443_(Display.TextDisplay.class, new AABB(pos).m_82400_(1.5),
                        entity -> entity.m_19880_().contains(PROJECTION_TAG)
                                && ownsProjection(entity, pos));
        // If the remembered UUID is missing or stale, the first owned display found in the
        // 1.5-block-inflated box is adopted; every other owned display is discarded as a
        // duplicate.
        if (projection == null && !ownedProjections.isEmpty()) projection = ownedProjections.get(0);
        for (Display.TextDisplay duplicate : ownedProjections)
            if (duplicate != projection) duplicate.m_146870_();

        if (projection == null) {
            // Entity creation can return null, in which case this lectern gets no projection this
            // cycle.
            projection = EntityType.f_268607_.m_20615_(level);
            if (projection == null) return;
            projection.m_20242_(true);
            projection.m_20331_(true);
            projection.m_20049_(PROJECTION_TAG);
            // Remember which lectern owns this projection.
            projection.getPersistentData().m_128356_(PROJECTION_POS, pos.m_121878_());
            // The anchor is centred on the block, 1.42 blocks above its base; isAtProjectionOrigin
            // and the drift check below use the same point.
            projection.m_6034_(pos.m_123341_() + .5, pos.m_123342_() + 1.42,
                    pos.m_123343_() + .5);
            level.m_7967_(projection);
        }

        // Re-apply the display settings only when the text or the render version changed.
        String renderedText = Component.Serializer.m_130703_(projectedText(lectern));
        boolean renderUpdateNeeded = !renderedText.equals(projection.getPersistentData().m_128461_(PROJECTION_TEXT))
                || projection.getPersistentData().m_128451_(PROJECTION_RENDER_VERSION) < CURRENT_PROJECTION_RENDER_VERSION;
        if (renderUpdateNeeded) {
            // Round-trip the entity's saved data to set the display fields.
            CompoundTag displayData = projection.m_20240_(new CompoundTag());
            displayData.m_128359_("billboard", "center");
            displayData.m_128359_("text", renderedText);
            displayData.m_128405_("line_width", 160);
            displayData.m_128405_("background", 0x50000000);
            displayData.m_128379_("shadow", true);
            displayData.m_128379_("see_through", false);
            displayData.m_128350_("width", 2.4F);
            displayData.m_128350_("height", 1.2F);
            displayData.m_128350_("view_range", 2.0F);
            displayData.m_128405_("interpolation_duration", 0);
            projection.m_20258_(displayData);
            projection.getPersistentData().m_128359_(PROJECTION_TEXT, renderedText);
            projection.getPersistentData().m_128405_(PROJECTION_RENDER_VERSION, CURRENT_PROJECTION_RENDER_VERSION);
        }
        // Stamped on every update so a display adopted through the distance fallback in
        // ownsProjection gains an explicit owner position.
        projection.getPersistentData().m_128356_(PROJECTION_POS, pos.m_121878_());

        // Only move the projection when it has drifted from its anchor.
        double targetX = pos.m_123341_() + .5;
        double targetY = pos.m_123342_() + 1.42;
        double targetZ = pos.m_123343_() + .5;
        // Squared distance above 1.0E-4 means the entity has drifted more than 0.01 blocks, and
        // only then is it moved back.
        if (projection.m_20275_(targetX, targetY, targetZ) > 1.0E-4)
            projection.m_6034_(targetX, targetY, targetZ);
        // Recording the UUID lets the next update and removeProjection find the entity directly
        // instead of scanning.
        PROJECTIONS.put(key(level, pos), projection.m_20148_());
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + .5, pos.m_123342_() + 1.35, pos.m_123343_() + .5,
                2, .28, .08, .28, .005);
    }

    /**
     * Produces one line of plain text for the current page, clamped to the last page, with
     * whitespace collapsed and the result capped at 96 characters.
     */
    private static Component projectedText(LecternBlockEntity lectern) {
        // No tag at all (for example a blank book and quill) shows the placeholder text.
        CompoundTag tag = lectern.m_59566_().m_41783_();
        if (tag == null) return Component.m_237113_("Nothing written.");
        ListTag pages = tag.m_128437_("pages", 8);
        String passage = "";
        if (!pages.isEmpty()) {
            String rawPage = pages.m_128778_(Math.min(lectern.m_59568_(), pages.size() - 1));
            // Book and quill pages are plain strings; written-book pages are component JSON and
            // are parsed to their plain text.
            if (lectern.m_59566_().m_150930_(Items.f_42614_)) {
                passage = rawPage;
            } else {
                try {
                    Component parsed = Component.Serializer.m_130701_(rawPage);
                    passage = parsed == null ? "" : parsed.getString();
                } catch (RuntimeException ignored) {
                    passage = rawPage;
                }
            }
        }
        passage = passage.replaceAll("\\s+", " ").trim();
        // Text longer than 96 characters keeps its first 93 plus "...", so a 150-character page
        // becomes exactly 96 characters.
        if (passage.length() > 96) passage = passage.substring(0, 93) + "...";
        return Component.m_237113_(passage.isBlank() ? "Nothing written." : passage);
    }

    /**
     * Sets the chime flag once, sweeps legacy entities every second and draws shelf particles
     * every half-second; it re-checks for a lectern with a book because it reads the block entity
     * itself.
     */
    private static void updateChimeBook(ServerLevel level, BlockPos pos, int rank, long now) {
        if (!(level.m_7702_(pos) instanceof LecternBlockEntity lectern)
                || !lectern.m_59567_()) return;
        // The flag and block update are only written on the first tick it is missing, avoiding a
        // block update every tick.
        if (!lectern.getPersistentData().m_128471_(CHIME_BOOK_TAG)) {
            lectern.getPersistentData().m_128379_(CHIME_BOOK_TAG, true);
            lectern.m_6596_();
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        }
        if (now % 20L == 0L)
            removeLegacyChimeBookEntities(level, pos);
        if (now % 10L == 0L)
            pullShelfGlyphs(level, Vec3.m_82512_(pos).m_82520_(0, .88, 0), pos, 4, rank);
    }

    /**
     * Draws particles between the focus point and nearby bookshelves or chiseled bookshelves in a
     * box reaching radius blocks sideways, 2 down and 3 up.
     */
    private static void pullShelfGlyphs(ServerLevel level, Vec3 focus, BlockPos center,
                                        int radius, int rank) {
        int emitted = 0;
        // The particle budget grows with rank: rank 1 allows 8, rank 3 allows 14.
        int limit = 5 + rank * 3;
        for (BlockPos shelf : BlockPos.m_121940_(
                center.m_7918_(-radius, -2, -radius),
                center.m_7918_(radius, 3, radius))) {
            if (!level.m_8055_(shelf).m_60713_(Blocks.f_50078_)
                    && !level.m_8055_(shelf).m_60713_(Blocks.f_244299_)
            ) continue;
            // The post-increment lets exactly limit shelves emit before the scan stops; with
            // radius 4 the scan covers up to 9×6×9 = 486 positions.
            if (emitted++ >= limit) break;
            Vec3 source = Vec3.m_82512_(shelf);
            Vec3 offset = source.m_82546_(focus);
            // With a count of 0, sendParticles spawns one particle and uses the offset, here
            // source minus focus, as its motion at speed 1.0.
            level.m_8767_(ParticleTypes.f_123809_, focus.f_82479_, focus.f_82480_, focus.f_82481_, 0,
                    offset.f_82479_, offset.f_82480_, offset.f_82481_, 1.0D);
        }
    }

    /**
     * Clears the chime flag, if present, with a block update so clients see the change, then
     * always sweeps legacy entities.
     */
    private static void removeChimeBook(ServerLevel level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof LecternBlockEntity lectern
                && lectern.getPersistentData().m_128441_(CHIME_BOOK_TAG)) {
            lectern.getPersistentData().m_128473_(CHIME_BOOK_TAG);
            lectern.m_6596_();
            level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        }
        removeLegacyChimeBookEntities(level, pos);
    }

    private static void removeLegacyChimeBookEntities(ServerLevel level, BlockPos pos) {
        // Discards nearby entities carrying the legacy chime-book tag.
        for (Entity entity : level.m_6443_(Entity.class, new AABB(pos).m_82400_(1.5),
                candidate -> candidate.m_19880_().contains(LEGACY_CHIME_BOOK_TAG)))
            entity.m_146870_();
    }

    /**
     * Removes the tracked entity by UUID, then any other owned projection near the lectern, so
     * strays that were never tracked are removed as well.
     */
    private static void removeProjection(ServerLevel level, BlockPos pos) {
        UUID id = PROJECTIONS.remove(key(level, pos));
        Entity entity = id == null ? null : level.m_8791_(id);
        // The UUID is dropped from the map even when the entity is gone or no longer owned by this
        // position.
        if (entity != null && ownsProjection(entity, pos)) entity.m_146870_();
        for (Entity stray : level.m_6443_(Entity.class, new AABB(pos).m_82400_(1.5),
                candidate -> candidate.m_19880_().contains(PROJECTION_TAG) && ownsProjection(candidate, pos)))
            stray.m_146870_();
    }

    /**
     * Ownership uses the stored lectern position when present, so a display placed exactly is
     * matched even if it has moved away.
     */
    private static boolean ownsProjection(Entity entity, BlockPos pos) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128441_(PROJECTION_POS)
                // Entities without a stored lectern position fall back to a distance check.
                ? data.m_128454_(PROJECTION_POS) == pos.m_121878_()
                : isAtProjectionOrigin(entity, pos);
    }

    /**
     * A squared distance under 0.64 means within 0.8 blocks of the projection anchor point.
     */
    private static boolean isAtProjectionOrigin(Entity entity, BlockPos pos) {
        return entity.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + 1.42,
                pos.m_123343_() + .5) < .64;
    }

    /**
     * Scans a 13×6×13 box around the table (6 sideways, 2 down, 3 up) and returns the highest
     * Scholar's Chime level on any lectern holding a book, or 0 if there is none.
     */
    public static int scholarsChimeLevel(ServerLevel level, BlockPos table) {
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        int best = 0;
        for (BlockPos pos : BlockPos.m_121940_(table.m_7918_(-6, -2, -6), table.m_7918_(6, 3, 6))) {
            if (level.m_8055_(pos).m_60734_() instanceof LecternBlock
                    && level.m_7702_(pos) instanceof LecternBlockEntity lectern && lectern.m_59567_())
                best = Math.max(best,
                        data.level(pos, ModEnchantments.SCHOLARS_CHIME.get()));
        }
        return best;
    }

    private static void chime(ServerLevel level, BlockPos table) {
        int rank = scholarsChimeLevel(level, table);
        if (rank <= 0) return;
        // Pitch rises with rank: rank 1 plays at 0.98 and rank 3 at 1.14 for the first sound.
        level.m_5594_(null, table, SoundEvents.f_11713_, SoundSource.BLOCKS, .65F, 0.9F + rank * .08F);
        level.m_5594_(null, table, SoundEvents.f_144243_, SoundSource.BLOCKS, .45F, 1.1F + rank * .08F);
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        // Each qualifying lectern draws shelf particles at its own height, and all of them use the
        // best rank found, not their own level.
        for (BlockPos pos : BlockPos.m_121940_(table.m_7918_(-6, -2, -6), table.m_7918_(6, 3, 6))) {
            if (level.m_8055_(pos).m_60734_() instanceof LecternBlock
                    && level.m_7702_(pos) instanceof LecternBlockEntity lectern
                    && lectern.m_59567_()
                    && data.level(pos, ModEnchantments.SCHOLARS_CHIME.get()) > 0) {
                Vec3 focus = Vec3.m_82512_(pos).m_82520_(0, .88, 0);
                pullShelfGlyphs(level, focus, pos, 4, rank);
            }
        }
        // The table gets its own glyphs at a slightly lower focus height (0.8 above its centre
        // rather than 0.88).
        pullShelfGlyphs(level, Vec3.m_82512_(table).m_82520_(0, .8, 0), table, 4, rank);
    }

    /**
     * Prefixing the dimension id keeps the same coordinates in different dimensions from sharing a
     * PROJECTIONS entry.
     */
    private static String key(ServerLevel level, BlockPos pos) {
        return level.m_46472_().m_135782_() + ":" + pos.m_121878_();
    }
}
