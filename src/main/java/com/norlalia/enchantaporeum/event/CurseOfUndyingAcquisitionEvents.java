/*
 * Adds ways to obtain a third curse. When the mansion or outpost chest loot table loads, two pools
 * are appended: one for an enchanted book and one for weighted gear, each behind a random-chance
 * condition. Raider deaths on the server may add a book to the drops. Loot entries get the curse
 * through NBT built by enchantmentList at level 1, stored under StoredEnchantments for books and
 * Enchantments for gear.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfUndyingAcquisitionEvents {

    /**
     * Compared with the loaded table's id string; only these two tables are changed.
     */
    private static final String MANSION = "minecraft:chests/woodland_mansion";
    private static final String OUTPOST = "minecraft:chests/pillager_outpost";

    private CurseOfUndyingAcquisitionEvents() {
    }

    @SubscribeEvent
    public static void chests(LootTableLoadEvent event) {
        String id = event.getName().toString();
        if (MANSION.equals(id)) {
            // The mansion gets higher rates than the outpost (7.5% book and 5% gear, against 4%
            // and 3%), and only the mansion gear pool gets the four extra entries.
            addBook(event, "curse_of_undying_mansion", 0.075F);
            addCursedGear(event, "curse_of_undying_mansion_gear", 0.05F, true);
        } else if (OUTPOST.equals(id)) {
            addBook(event, "curse_of_undying_outpost", 0.04F);
            addCursedGear(event, "curse_of_undying_outpost_gear", 0.03F, false);
        }
    }

    @SubscribeEvent
    public static void raiderDrops(LivingDropsEvent event) {
        // Returns for non-raiders and whenever the level's f_46443_ flag is set.
        if (!(event.getEntity() instanceof Raider raider) || event.getEntity().m_9236_().f_46443_) return;
        float chance;
        // Evokers roll at 5%, other raiders only when m_37886_ is true and at 1%, and all the rest
        // add nothing.
        if (raider instanceof Evoker) {
            chance = 0.05F;
        } else if (raider.m_37886_()) {
            chance = 0.01F;
        } else {
            return;
        }
        // Example: a roll of 0.03 adds a book against 0.05 but not against 0.01.
        if (raider.m_217043_().m_188501_() >= chance) return;
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(
                ModEnchantments.CURSE_OF_UNDYING.get(), 1));
        // Added to the event's drop list at the raider's position, so later drop handlers also see
        // it.
        event.getDrops().add(new ItemEntity(raider.m_9236_(), raider.m_20185_(), raider.m_20186_(), raider.m_20189_(), book));
    }

    private static void addBook(LootTableLoadEvent event, String name, float chance) {
        // One roll, taken only if the chance condition passes, with a single book entry whose tag
        // is built fresh for this pool.
        LootPool pool = LootPool.m_79043_()
                .name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(Items.f_42690_).m_79078_(LootNbtFunctions.setTag(enchantedBookTag())))
                .m_79082_();
        event.getTable().addPool(pool);
    }

    private static void addCursedGear(LootTableLoadEvent event, String name, float chance, boolean mansion) {
        // Weights total 19 for the outpost (5+4+2×5) and 27 for the mansion, so the first entry
        // fills 5 of 19 outpost rolls once the chance passes.
        LootPool.Builder pool = LootPool.m_79043_().name("enchantaporeum_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));
        pool.m_79076_(cursed(Items.f_42717_, 5));
        pool.m_79076_(cursed(Items.f_42386_, 4));
        pool.m_79076_(cursed(Items.f_42383_, 2));
        pool.m_79076_(cursed(Items.f_42464_, 2));
        pool.m_79076_(cursed(Items.f_42465_, 2));
        pool.m_79076_(cursed(Items.f_42466_, 2));
        pool.m_79076_(cursed(Items.f_42467_, 2));
        if (mansion) {
            pool.m_79076_(cursed(Items.f_42468_, 2));
            pool.m_79076_(cursed(Items.f_42469_, 2));
            pool.m_79076_(cursed(Items.f_42470_, 2));
            pool.m_79076_(cursed(Items.f_42471_, 2));
        }
        event.getTable().addPool(pool.m_79082_());
    }

    /**
     * Each entry gets its own newly built tag, so no two entries share one NBT object.
     */
    private static LootPoolSingletonContainer.Builder<?> cursed(Item item, int weight) {
        return LootItem.m_79579_(item).m_79707_(weight)
                .m_79078_(LootNbtFunctions.setTag(cursedItemTag()));
    }

    private static CompoundTag enchantedBookTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("StoredEnchantments", enchantmentList());
        return tag;
    }

    private static CompoundTag cursedItemTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Enchantments", enchantmentList());
        return tag;
    }

    /**
     * id is the enchantment's registry key as a string and lvl is the short 1; the one-element
     * list is used by both tag shapes.
     */
    private static ListTag enchantmentList() {
        CompoundTag data = new CompoundTag();
        data.m_128359_("id", EnchantmentHelper.m_182432_(ModEnchantments.CURSE_OF_UNDYING.get()).toString());
        data.m_128376_("lvl", (short) 1);
        ListTag list = new ListTag();
        list.add(data);
        return list;
    }
}
