package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's BossEvent: a boss bar's id, name, progress, colour and overlay. */
public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected float f_146638_ = 1.0F;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.f_18840_ = name;
        this.f_18842_ = color;
        this.f_18843_ = overlay;
    }

    public void m_6456_(Component name) { f_18840_ = name; }
    public void m_142711_(float progress) { f_146638_ = progress; }

    /** Stand-in for Minecraft's BossEvent.BossBarColor. */
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    /** Stand-in for Minecraft's BossEvent.BossBarOverlay. */
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
