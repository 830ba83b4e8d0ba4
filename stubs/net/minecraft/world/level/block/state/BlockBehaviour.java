package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/** Stand-in for Minecraft's BlockBehaviour: the Properties a block is built from. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean replaceable;
        boolean air;
        boolean requiresTool;
        boolean flammable;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        MapColor mapColor = MapColor.f_283808_;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60910_() { hasCollision = false; return this; }

        public Properties m_280170_() { replaceable = true; return this; }

        /**
         * Besides marking the block as air, this stub turns off collision and makes it
         * replaceable. The game's call sets only the air flag.
         */
        public Properties m_60996_() { air = true; hasCollision = false; replaceable = true; return this; }

        public Properties m_60999_() { requiresTool = true; return this; }

        public Properties m_278183_() { flammable = true; return this; }

        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }

        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }

        public float destroyTime() { return destroyTime; }

        public float explosionResistance() { return explosionResistance; }

        public boolean hasCollision() { return hasCollision; }

        public boolean replaceable() { return replaceable; }

        public boolean air() { return air; }

        public boolean requiresTool() { return requiresTool; }

        public boolean flammable() { return flammable; }

        public SoundType soundType() { return soundType; }

        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
    }
}
