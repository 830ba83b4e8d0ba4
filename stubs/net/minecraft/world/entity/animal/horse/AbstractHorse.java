package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import com.norlalia.enchantaporeum.mixin.AbstractHorseInventoryAccessor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractHorse: a rideable horse with tame state and owner (saved), temper, saddle and its two-slot inventory (saddle, armour). */
public abstract class AbstractHorse extends Animal implements Saddleable, OwnableEntity, AbstractHorseInventoryAccessor {
    private boolean tame, saddled;
    private int temper;
    @Nullable private UUID owner;
    private final SimpleContainer inventory = new SimpleContainer(2);

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public boolean m_30614_() { return tame; }
    public void m_30651_(boolean tame) { this.tame = tame; }
    @Nullable public UUID m_21805_() { return owner; }
    public void m_30586_(@Nullable UUID owner) { this.owner = owner; }
    public int m_30624_() { return temper; }
    public void m_30649_(int temper) { this.temper = temper; }
    public int m_7555_() { return 100; }
    public boolean m_6741_() { return m_6084_() && !m_6162_() && tame; }
    /**
     * This stub only sets a flag; Minecraft puts a saddle into inventory slot 0 and reads the
     * saddled state from that slot.
     */
    public void m_5853_(SoundSource source) { saddled = true; }
    public boolean m_6254_() { return saddled; }

    public SimpleContainer enchantaporeum$getInventory() { return inventory; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Temper and the saddle item are not saved here, unlike Minecraft.
        tag.m_128379_("Tame", tame);
        if (owner != null) tag.m_128362_("Owner", owner);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        tame = tag.m_128471_("Tame");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
