package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource: a random number source; create() gives a java.util.Random-backed one. */
public interface RandomSource {
    static RandomSource m_216335_(long seed) { return new Plain(seed); }

    /**
     * Seeds a java.util.Random from another fresh Random, where Minecraft's create() builds its
     * own generator type from its unique-seed helper.
     */
    static RandomSource m_216327_() { return new Plain(new Random().nextLong()); }

    static RandomSource create() { return m_216327_(); }

    static RandomSource create(long seed) { return m_216335_(seed); }

    RandomSource m_213780_();

    void m_188584_(long seed);

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    default int m_216339_(int min, int maxInclusive) { return m_188503_(maxInclusive - min + 1) + min; }

    default double m_216328_(double mid, double spread) { return mid + spread * (m_188500_() - m_188500_()); }

    default int nextInt(int bound) { return m_188503_(bound); }

    default float nextFloat() { return m_188501_(); }

    default double nextDouble() { return m_188500_(); }

    default boolean nextBoolean() { return m_188499_(); }

    /** The plain java.util.Random-backed source. */
    final class Plain implements RandomSource {
        private final Random random;

        Plain(long seed) { this.random = new Random(seed); }

        @Override
        public RandomSource m_213780_() { return new Plain(random.nextLong()); }

        @Override
        public void m_188584_(long seed) { random.setSeed(seed); }

        @Override
        public int m_188502_() { return random.nextInt(); }

        @Override
        public int m_188503_(int bound) { return random.nextInt(bound); }

        @Override
        public long m_188505_() { return random.nextLong(); }

        @Override
        public boolean m_188499_() { return random.nextBoolean(); }

        @Override
        public float m_188501_() { return random.nextFloat(); }

        @Override
        public double m_188500_() { return random.nextDouble(); }

        @Override
        public double m_188583_() { return random.nextGaussian(); }
    }
}
