package net.minecraft.network.syncher;

/** Stand-in for Minecraft's EntityDataAccessor: the id and serializer of one synched data slot. */
public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_) {
}
