/*
 * Adds enchanted-book and written-journal rewards to vanilla loot tables, and two rare level-5
 * trades to one villager profession. loot maps each table name to one or more extra pools built by
 * addBook, addJournal or addEarthwrightJournal. Each pool rolls once behind its own random chance,
 * so every reward is independent of the others and of the table's own pools. The item NBT comes
 * from bookTag or the journal builders, which format their pages through page.
 * vanillaArchaeologyPoolLast runs after the normal-priority handlers to change the pool order of
 * archaeology tables.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class MiningTreasureEvents {
    private MiningTreasureEvents() {
    }

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event) {
        // The full namespaced id is matched exactly, so only the listed vanilla tables change and
        // every other table falls to the empty default.
        String table = event.getName().toString();
        switch (table) {
            case "minecraft:chests/abandoned_mineshaft" -> {
                // Each chance is its own probability: 0.040 gives a 4% chance that this chest also
                // holds the book, whatever the other added pools roll.
                addBook(event, "motherlode", ModEnchantments.MOTHERLODE.get(), 0.040F);
                addBook(event, "kilnwork_mineshaft", ModEnchantments.KILNWORK.get(), 0.050F);
                addBook(event, "fired_earth_mineshaft", ModEnchantments.FIRED_EARTH.get(), 0.050F);
                addBook(event, "spawners_grasp_mineshaft", ModEnchantments.SPAWNERS_GRASP.get(), 0.012F);
            }
            case "minecraft:chests/simple_dungeon" ->
                    addBook(event, "spawners_grasp_dungeon", ModEnchantments.SPAWNERS_GRASP.get(), 0.025F);
            // Both stronghold tables get an identical pool, since each table is loaded and
            // extended separately.
            case "minecraft:chests/stronghold_library", "minecraft:chests/stronghold_corridor" ->
                    addBook(event, "spawners_grasp_stronghold", ModEnchantments.SPAWNERS_GRASP.get(), 0.012F);
            case "minecraft:chests/ancient_city" -> {
                addBook(event, "bedrock_echo", ModEnchantments.BEDROCK_ECHO.get(), 0.028F);
                addJournal(event, 0.045F);
            }
            case "minecraft:chests/buried_treasure" -> {
                addBook(event, "buried_bounty", ModEnchantments.BURIED_BOUNTY.get(), 0.085F);
                addBook(event, "preservation_buried", ModEnchantments.PRESERVATION.get(), 0.030F);
                addEarthwrightJournal(event, 0.055F);
            }
            case "minecraft:chests/desert_pyramid" -> {
                addBook(event, "relic_sense_pyramid", ModEnchantments.RELIC_SENSE.get(), 0.045F);
                addBook(event, "paleontologist_pyramid", ModEnchantments.PALEONTOLOGIST.get(), 0.055F);
            }
            // Common and rare trail ruins share the same three books.
            case "minecraft:archaeology/trail_ruins_common", "minecraft:archaeology/trail_ruins_rare" -> {
                addBook(event, "relic_sense_trail", ModEnchantments.RELIC_SENSE.get(), 0.055F);
                addBook(event, "paleontologist_trail", ModEnchantments.PALEONTOLOGIST.get(), 0.045F);
                addBook(event, "preservation_trail", ModEnchantments.PRESERVATION.get(), 0.040F);
                // Only the rare table also gets the Earthwright journal, at a 2.5% chance.
                if (table.endsWith("trail_ruins_rare")) {
                    addEarthwrightJournal(event, 0.025F);
                }
            }
            case "minecraft:archaeology/desert_well" -> {
                addBook(event, "relic_sense_well", ModEnchantments.RELIC_SENSE.get(), 0.035F);
                addBook(event, "paleontologist_well", ModEnchantments.PALEONTOLOGIST.get(), 0.040F);
            }
            case "minecraft:chests/village/village_toolsmith" -> {
                addBook(event, "kilnwork_toolsmith", ModEnchantments.KILNWORK.get(), 0.045F);
                addBook(event, "fired_earth_toolsmith", ModEnchantments.FIRED_EARTH.get(), 0.045F);
            }
            case "minecraft:chests/bastion_other", "minecraft:chests/bastion_treasure" -> {
                addBook(event, "kilnwork_bastion", ModEnchantments.KILNWORK.get(), 0.025F);
                addBook(event, "fired_earth_bastion", ModEnchantments.FIRED_EARTH.get(), 0.025F);
            }
            default -> {
            }
        }
    }

    /**
     * Brushed blocks keep only the first item, so after every handler has added its books the
     * vanilla pool of an archaeology table is moved behind them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void vanillaArchaeologyPoolLast(LootTableLoadEvent event) {
        // Only archaeology tables are reordered; all others keep their pool order.
        if (!event.getName().toString().startsWith("minecraft:archaeology/")) return;
        // Removing the pool named main and adding it back moves it after the pools added at normal
        // priority; when no pool has that name the table is left as it was.
        LootPool vanillaPool = event.getTable().removePool("main");
        if (vanillaPool != null) event.getTable().addPool(vanillaPool);
    }

    @SubscribeEvent
    public static void toolsmithTrade(VillagerTradesEvent event) {
        // Only the f_35598_ profession receives these trades.
        if (event.getType() != VillagerProfession.f_35598_) {
            return;
        }

        // Rare master-level offers; returning null means no offer this time
        event.getTrades().get(5).add((trader, random) -> {
            if (random.m_188501_() >= 0.07F) {
                return null;
            }
            // The book carries the enchantment at level 1, built by EnchantedBookItem.m_41161_.
            ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(
                    ModEnchantments.KILNWORK.get(), 1));
            return new MerchantOffer(new ItemStack(Items.f_42616_, 38), new ItemStack(Items.f_42770_), book, 1, 30, 0.2F);
        });
        event.getTrades().get(5).add((trader, random) -> {
            if (random.m_188501_() >= 0.07F) {
                return null;
            }
            ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(
                    ModEnchantments.FIRED_EARTH.get(), 1));
            return new MerchantOffer(new ItemStack(Items.f_42616_, 38), new ItemStack(Items.f_42770_), book, 1, 30, 0.2F);
        });
    }

    /**
     * Appends a separate pool named enchantaporeum_ plus the given name, with one constant roll
     * gated by the chance condition; its single entry is item f_42690_ whose NBT comes from
     * bookTag through LootNbtFunctions.setTag.
     */
    private static void addBook(LootTableLoadEvent event, String name, net.minecraft.world.item.enchantment.Enchantment enchantment,
                                float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_)
                        .m_79078_(LootNbtFunctions.setTag(bookTag(enchantment))))
                .m_79082_());
    }

    /**
     * Same pool shape as addBook, but the entry is item f_42615_ carrying the worldsplitter
     * journal tag.
     */
    private static void addJournal(LootTableLoadEvent event, float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_worldsplitter_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(worldsplitterJournal())))
                .m_79082_());
    }

    /**
     * Differs from addJournal only in the pool name and the journal tag.
     */
    private static void addEarthwrightJournal(LootTableLoadEvent event, float chance) {
        event.getTable().addPool(LootPool.m_79043_()
                .name("enchantaporeum_earthwright_journal")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42615_)
                        .m_79078_(LootNbtFunctions.setTag(earthwrightJournal())))
                .m_79082_());
    }

    /**
     * Builds a StoredEnchantments list with one entry holding the id string from
     * EnchantmentHelper.m_182432_ and level 1 stored as a short.
     */
    private static CompoundTag bookTag(net.minecraft.world.item.enchantment.Enchantment enchantment) {
        CompoundTag book = new CompoundTag();
        CompoundTag stored = new CompoundTag();
        stored.m_128359_("id", EnchantmentHelper.m_182432_(enchantment).toString());
        stored.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(stored);
        book.m_128365_("StoredEnchantments", list);
        return book;
    }

    /**
     * Builds the journal's title, author and resolved flag, plus a list of five dark_purple pages,
     * each a JSON text string made by page.
     */
    private static CompoundTag worldsplitterJournal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Fault Below");
        book.m_128359_("author", "Quillmarrow");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("Stone does not yield. It remembers every empty place cut from it, and waits for those absences to agree.", "dark_purple"));
        pages.add(page("Teach the square its final breadth. Let one face become seven, yet permit the precious seams to answer the same blow.", "dark_purple"));
        pages.add(page("Teach the strike three times to travel instead of ending. A fault is merely a wound that learned direction.", "dark_purple"));
        pages.add(page("At the last depth, mine until the bedrock answers. Keep that answer bound. It is not an echo meant for open air.", "dark_purple"));
        pages.add(page("Perfect the oldest lesson of efficiency. Bind four instincts in ink where Esoteric iron has learned its final rank. Then step away from the wall.", "dark_purple"));
        book.m_128365_("pages", pages);
        return book;
    }

    /**
     * Laid out the same way as worldsplitterJournal, with its own title and five dark_green pages.
     */
    private static CompoundTag earthwrightJournal() {
        CompoundTag book = new CompoundTag();
        book.m_128359_("title", "The Patient Horizon");
        book.m_128359_("author", "Quillmarrow");
        book.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        pages.add(page("A horizon is not found. It is negotiated between every rise and every hollow until neither remembers winning.", "dark_green"));
        pages.add(page("Lay the third foundation. Teach empty ground to accept what the high places can no longer keep.", "dark_green"));
        pages.add(page("Perfect the landscaper's third measure. What stands above the maker's heel must learn restraint.", "dark_green"));
        pages.add(page("Drive the trench seven steps and let Dirtchuck finish its longest rhythm. Four labors must agree before the earth will listen.", "dark_green"));
        pages.add(page("Bind them as books where Esoteric iron has reached its fourth depth. Stand upon the height you intend to leave behind.", "dark_green"));
        book.m_128365_("pages", pages);
        return book;
    }

    // Book page as a JSON text component with escaped text
    private static net.minecraft.nbt.StringTag page(String text, String color) {
        // Backslashes are escaped before quotes, because the reverse order would double the
        // backslashes just added for quotes; the text He said "hi" becomes He said \"hi\" inside
        // the JSON.
        String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"");
        // The colour is inserted without escaping, so it must be a plain colour name such as the
        // dark_purple and dark_green passed here.
        return net.minecraft.nbt.StringTag.m_129297_("{\"text\":\"" + escaped + "\",\"color\":\"" + color + "\"}");
    }
}
