package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's GameEvent: a named vibration kind with its notification radius. */
public class GameEvent {
    public static final GameEvent f_157770_ = new GameEvent("hit_ground", 16);
    public static final GameEvent f_157785_ = new GameEvent("step", 16);
    public static final GameEvent f_157786_ = new GameEvent("swim", 16);
    public static final GameEvent f_157815_ = new GameEvent("splash", 16);
    public static final GameEvent f_223705_ = new GameEvent("elytra_glide", 16);
    public static final GameEvent f_223709_ = new GameEvent("entity_roar", 16);
    private final String name;
    /**
     * Stored but never read: this stub lacks Minecraft's getters for name and notification radius.
     */
    private final int radius;

    public GameEvent(String name, int radius) {
        this.name = name;
        this.radius = radius;
    }

    @Override
    public String toString() { return "Game event: " + name; }

    public record Context(@Nullable Entity f_223711_, @Nullable BlockState f_223712_) {
        public static Context m_223717_(@Nullable Entity entity) { return new Context(entity, null); }

        public static Context m_223719_(@Nullable Entity entity, @Nullable BlockState state) { return new Context(entity, state); }

        public static Context m_223722_(@Nullable BlockState state) { return new Context(null, state); }
    }
}
