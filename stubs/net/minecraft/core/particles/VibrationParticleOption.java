package net.minecraft.core.particles;

import net.minecraft.world.level.gameevent.PositionSource;

/** Stand-in for Minecraft's VibrationParticleOption: a vibration travelling to a position source. */
public class VibrationParticleOption implements ParticleOptions {
    private final PositionSource destination;
    private final int arrivalInTicks;

    public VibrationParticleOption(PositionSource destination, int arrivalInTicks) { this.destination = destination; this.arrivalInTicks = arrivalInTicks; }

    public PositionSource m_235978_() { return destination; }

    public int m_235979_() { return arrivalInTicks; }

    @Override
    public ParticleType<VibrationParticleOption> m_6012_() { return ParticleTypes.f_235905_; }
}
