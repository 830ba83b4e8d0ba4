package net.minecraft.world.entity.ai.memory;

/** Stand-in for Minecraft's MemoryModuleType: a key for one kind of brain memory. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_26372_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217770_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217782_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217783_ = new MemoryModuleType<>();
}
