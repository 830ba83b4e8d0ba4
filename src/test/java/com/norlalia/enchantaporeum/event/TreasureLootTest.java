/*
 * Checks the mod's loot additions by posting LootTableLoadEvent for vanilla table ids and rolling
 * the tables that result. RemEnchantRandomlyFunction is checked by building it from JSON and
 * applying it to stacks. All randomness comes from seeded RandomSource contexts, and chance-based
 * checks use wide bounds over hundreds of rolls. The mob test posts spawn and tick events for
 * zombies holding an enchanted sword, then counts the enchantments in the mod's namespace.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.loot.RemEnchantRandomlyFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Loot-table additions and the mod's enchant_randomly loot function. */
class TreasureLootTest {
    /**
     * A fixed seed makes each run roll the same sequence; the parameters use the f_81411_ set with
     * no extra parameters.
     */
    private static LootContext context(long seed) {
        LootParams params = new LootParams.Builder(ModBoot.level()).m_287235_(LootContextParamSets.f_81411_);
        return new LootContext(params, RandomSource.m_216335_(seed));
    }

    /**
     * Starts from an empty LootTable and returns event.getTable(), so a handler that replaces the
     * table is seen as well.
     */
    private static LootTable loaded(String id) {
        LootTableLoadEvent event = new LootTableLoadEvent(new ResourceLocation(id), new LootTable());
        MinecraftForge.EVENT_BUS.post(event);
        return event.getTable();
    }

    @Test
    void endCityChestsSometimesHoldADrawbridgeBook() {
        LootTable table = loaded("minecraft:chests/end_city_treasure");
        assertNotNull(table.getPool("enchantaporeum_drawbridge"));
        List<ItemStack> rolled = new ArrayList<>();
        LootContext context = context(42L);
        // other treasure handlers add their own pools to this chest too; only the Drawbridge books are counted
        for (int i = 0; i < 400; i++) table.m_79131_(context, s -> {
            if (s.m_150930_(Items.f_42690_) && EnchantedBookItem.m_41163_(s).toString().contains("enchantaporeum:drawbridge")) rolled.add(s);
        });
        // one roll at 5%: about 20 books in 400 chests
        assertTrue(rolled.size() > 5 && rolled.size() < 45, "books: " + rolled.size());

        // A table id the handler does not target gets no Drawbridge pool.
        assertNull(loaded("minecraft:chests/simple_dungeon").getPool("enchantaporeum_drawbridge"));
    }

    @Test
    void brushedTrailRuinsAndDesertWellsCanGiveTheAddedBooks() {
        LootContext context = context(7L);
        for (String id : List.of("minecraft:archaeology/trail_ruins_common", "minecraft:archaeology/desert_well")) {
            LootTable table = new LootTable();
            // Each table gets one pool named main that always yields one Items.f_279642_, which
            // the handlers then add to.
            table.addPool(LootPool.m_79043_().name("main").m_165133_(ConstantValue.m_165692_(1.0F))
                    .m_79076_(LootItem.m_79579_(Items.f_279642_)).m_79082_());
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation(id), table));
            int books = 0;
            // a brushed block keeps only the first item of its roll
            for (int i = 0; i < 400; i++) {
                List<ItemStack> rolled = new ArrayList<>();
                table.m_79131_(context, rolled::add);
                // A roll counts only when its first item is an Items.f_42690_ stack.
                if (rolled.get(0).m_150930_(Items.f_42690_)) books++;
            }
            // Any book in 400 rolls passes; the test checks that the books can appear, not how
            // often.
            assertTrue(books > 0, id);
        }
    }

    @Test
    void enchantRandomlyRollsOnlyTheModsOwnEnchantments() {
        // min and max both at 2 fix the count at two enchantments, and curse_chance 0 rules out
        // curses.
        RemEnchantRandomlyFunction plain = new RemEnchantRandomlyFunction.Serializer().m_7561_(
                JsonParser.parseString("{\"min_enchantments\":2,\"max_enchantments\":2,\"curse_chance\":0}").getAsJsonObject(), null);
        // curse_chance 1.5 is above 1, and the loop expects exactly one curse from each
        // single-enchantment roll.
        RemEnchantRandomlyFunction cursed = new RemEnchantRandomlyFunction.Serializer().m_7561_(
                JsonParser.parseString("{\"min_enchantments\":1,\"max_enchantments\":1,\"curse_chance\":1.5}").getAsJsonObject(), null);
        for (long seed = 1; seed <= 20; seed++) {
            // Each seed from 1 to 20 is used for both functions, each time through a fresh
            // context.
            Map<Enchantment, Integer> got = EnchantmentHelper.m_44831_(plain.apply(new ItemStack(Items.f_42388_), context(seed)));
            assertEquals(2, got.size(), got.toString());
            got.forEach((e, lvl) -> {
                assertEquals("enchantaporeum", ForgeRegistries.ENCHANTMENTS.getKey(e).m_135827_());
                assertFalse(e.m_6589_(), "no curse at chance 0");
                // Each level must lie within the enchantment's range, from m_44702_ to m_6586_.
                assertTrue(lvl >= e.m_44702_() && lvl <= e.m_6586_());
            });
            Map<Enchantment, Integer> withCurse = EnchantmentHelper.m_44831_(cursed.apply(new ItemStack(Items.f_42388_), context(seed)));
            // Curses are counted with m_6589_, the same test used above to rule them out.
            assertEquals(1, withCurse.keySet().stream().filter(Enchantment::m_6589_).count(), withCurse.toString());
        }
    }

    @Test
    void naturallySpawnedMobsSometimesGetAModEnchantmentOnEnchantedGear() {
        ServerLevel level = ModBoot.level();
        // Both spawn types run 60 times in the same level, taking turns.
        int natural = 0, egg = 0;
        for (int i = 0; i < 60; i++) {
            natural += modEnchantmentsAfterSpawn(level, MobSpawnType.NATURAL);
            egg += modEnchantmentsAfterSpawn(level, MobSpawnType.SPAWN_EGG);
        }
        // 22% per enchanted slot: about 13 of 60 natural zombies; spawn-egg zombies never
        assertTrue(natural > 0, "no natural zombie got one");
        // The spawn-egg count must be exactly 0, while the natural count only needs one hit.
        assertEquals(0, egg);
    }

    private static int modEnchantmentsAfterSpawn(ServerLevel level, MobSpawnType type) {
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        level.m_7967_(zombie);
        ItemStack sword = new ItemStack(Items.f_42388_);
        // Enchantments.f_44977_ at level 1 makes the main-hand slot enchanted before any event is
        // posted.
        sword.m_41663_(net.minecraft.world.item.enchantment.Enchantments.f_44977_, 1);
        zombie.m_8061_(EquipmentSlot.MAINHAND, sword);
        // FinalizeSpawn carries the spawn type that tells natural zombies from spawn-egg ones.
        MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(zombie, level, 0, 64, 0, type, null));
        // A living tick follows the spawn event, so a change made at either event is counted.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(zombie));
        // Only enchantments whose registry key has the enchantaporeum namespace are counted, so
        // the vanilla enchantment already on the sword is ignored.
        return (int) EnchantmentHelper.m_44831_(zombie.m_6844_(EquipmentSlot.MAINHAND)).keySet().stream()
                .filter(e -> "enchantaporeum".equals(ForgeRegistries.ENCHANTMENTS.getKey(e).m_135827_())).count();
    }
}
