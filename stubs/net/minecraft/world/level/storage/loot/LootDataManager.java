package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

/** Stand-in for Minecraft's LootDataManager: loot tables by id. There is no game data, so a table loads empty and Forge's LootTableLoadEvent fills it. */
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /** getLootTable: loads the table the first time it is asked for. */
    public LootTable m_278676_(ResourceLocation id) {
        LootTable table = tables.get(id);
        if (table == null) {
            LootTable loaded = new LootTable();
            loaded.setLootTableId(id);
            LootTableLoadEvent event = new LootTableLoadEvent(id, loaded);
            // Unknown ids still get a table, unlike Minecraft's EMPTY.
            table = MinecraftForge.EVENT_BUS.post(event) ? LootTable.f_79105_ : event.getTable();
            tables.put(id, table);
        }
        return table;
    }
}
