package net.minecraft.world.entity.npc;

/** Stand-in for Minecraft's VillagerData: type, profession and level of a villager. */
public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession m_35571_() { return profession; }

    public int m_35576_() { return level; }

    public VillagerData m_35561_(int level) { return new VillagerData(type, profession, level); }
}
