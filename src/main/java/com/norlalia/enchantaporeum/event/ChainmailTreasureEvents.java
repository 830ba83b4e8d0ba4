/*
 * Adds a chance-gated loot pool to two chest loot tables as each table loads. The pool holds one
 * item entry whose NBT is a prebuilt book tag. loot picks a per-table chance and leaves every
 * other table unchanged, journal assembles the tag, and page turns each line of text into a gray
 * JSON text component.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.LootNbtFunctions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class ChainmailTreasureEvents {
    private ChainmailTreasureEvents(){}

    @SubscribeEvent
    public static void loot(LootTableLoadEvent event){
        String id=event.getName().toString();
        // Chance per roll of the table: the fletcher chest gets 0.050 (one in twenty) and the
        // outpost chest 0.035. Any other id maps to 0 and exits on the next line.
        float chance=switch(id){
            case "minecraft:chests/village/village_fletcher"->0.050F;
            case "minecraft:chests/pillager_outpost"->0.035F;
            default->0F;
        };
        if(chance<=0F)return;

        // The pool uses a constant provider of 1 and the random-chance condition, so the single
        // entry appears only when the chance roll succeeds. journal() builds a fresh tag for each
        // table that loads.
        event.getTable().addPool(LootPool.m_79043_()
            .name("enchantaporeum_greycloak_journal")
            .m_165133_(ConstantValue.m_165692_(1F))
            .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
            .m_79076_(LootItem.m_79579_(Items.f_42615_)
                .m_79078_(LootNbtFunctions.setTag(journal())))
            .m_79082_());
    }

    private static CompoundTag journal(){
        CompoundTag book=new CompoundTag();
        book.m_128359_("title","The Grey Between Trees");
        book.m_128359_("author","Aldric Venn");
        book.m_128379_("resolved",true);
        ListTag pages=new ListTag();
        pages.add(page("Mail was never meant to make a ranger heavy. Worn correctly, it becomes the sound the forest forgets."));
        pages.add(page("Perfect the footwork of the bowman. Teach the mail three lessons in disappearing while still beneath the branch."));
        pages.add(page("Mark the quarry to its third trail, then learn three times how to loose and already be elsewhere."));
        pages.add(page("Four disciplines perfected. Bind their books beneath Esoteric iron at its fourth depth. A cloak need not be cloth."));
        pages.add(page("The grey wakes only when every link is worn. Keep your distance, keep moving, and never let the quarry answer in kind."));
        book.m_128365_("pages",pages);
        return book;
    }

    private static StringTag page(String text){
        // Backslashes are escaped before quotes so the backslashes added for quotes aren't
        // doubled. For example, the text a"b yields {"text":"a\"b","color":"gray"}, which stays
        // valid JSON.
        String escaped=text.replace("\\","\\\\").replace("\"","\\\"");
        return StringTag.m_129297_("{\"text\":\""+escaped+"\",\"color\":\"gray\"}");
    }
}
