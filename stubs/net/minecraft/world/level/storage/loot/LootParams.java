package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Stand-in for Minecraft's LootParams: the level, parameter values and luck of a loot roll. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;
    private final LootContextParamSet set;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck, LootContextParamSet set) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
        this.set = set;
    }

    public ServerLevel m_287258_() { return level; }

    public boolean m_287249_(LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    public <T> T m_287261_(LootContextParam<T> param) {
        Object value = params.get(param);
        if (value == null) throw new java.util.NoSuchElementException(param.toString());
        return (T) value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T m_287251_(LootContextParam<T> param) { return (T) params.get(param); }

    public float m_287180_() { return luck; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) { params.put(param, value); return this; }

        public Builder m_287239_(float luck) { this.luck = luck; return this; }

        public ServerLevel m_287258_() { return level; }

        /**
         * The set is stored unchecked; Minecraft throws when a parameter is outside it or a
         * required one is missing.
         */
        public LootParams m_287235_(LootContextParamSet set) { return new LootParams(level, params, luck, set); }
    }
}
