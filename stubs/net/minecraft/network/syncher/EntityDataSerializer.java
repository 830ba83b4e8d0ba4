package net.minecraft.network.syncher;

/** Stand-in for Minecraft's EntityDataSerializer: the value type of a synched entity data slot (copying values like the game does). */
public interface EntityDataSerializer<T> {
    default T m_7020_(T value) { return value; }

    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
