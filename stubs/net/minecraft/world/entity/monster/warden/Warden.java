package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Warden: the deep dark guardian; keeps its anger per entity and a brain. */
public class Warden extends Monster {
    private final Brain<Warden> brain = new Brain<>();

    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    private final Map<UUID, Integer> anger = new HashMap<>();

    public Brain<Warden> m_6274_() { return brain; }
    /**
     * No anger cap or target check here, unlike Minecraft.
     */
    public void m_219387_(Entity target, int amount, boolean listening) { anger.merge(target.m_20148_(), amount, Integer::sum); }
}
