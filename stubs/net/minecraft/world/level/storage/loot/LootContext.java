package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** Stand-in for Minecraft's LootContext: the params of a roll plus the random it draws from. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource m_230907_() { return random; }

    public ServerLevel m_78952_() { return params.m_287258_(); }

    public float m_78945_() { return params.m_287180_(); }

    public boolean m_78936_(LootContextParam<?> param) { return params.m_287249_(param); }

    public <T> T m_165124_(LootContextParam<T> param) { return params.m_287261_(param); }

    @Nullable public <T> T m_78953_(LootContextParam<T> param) { return params.m_287251_(param); }
}
