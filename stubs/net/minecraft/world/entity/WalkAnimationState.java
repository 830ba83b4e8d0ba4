package net.minecraft.world.entity;

/** Stand-in for Minecraft's WalkAnimationState: limb swing speed and position. */
public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }
    public float m_267731_() { return speed; }
    public float m_267756_() { return position; }
}
