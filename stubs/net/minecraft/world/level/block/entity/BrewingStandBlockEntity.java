package net.minecraft.world.level.block.entity;

import com.norlalia.enchantaporeum.mixin.BrewingStandAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BrewingStandBlockEntity: three bottles, ingredient and fuel slots, brew time and fuel. */
public class BrewingStandBlockEntity extends BaseContainerBlockEntity implements BrewingStandAccessor {
    /**
     * The stub has no brewing tick, so brewTime and fuel change only through the setters below and
     * through loading.
     */
    int brewTime;
    int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58927_, pos, state, 5); }

    public int enchantaporeum$getBrewTime() { return brewTime; }
    public void enchantaporeum$setBrewTime(int brewTime) { this.brewTime = brewTime; }
    public int enchantaporeum$getFuel() { return fuel; }
    public void enchantaporeum$setFuel(int fuel) { this.fuel = fuel; }

    @Override
    protected Component m_6820_() { return Component.m_237115_("container.brewing"); }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        brewTime = tag.m_128448_("BrewTime");
        fuel = tag.m_128445_("Fuel");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128376_("BrewTime", (short) brewTime);
        tag.m_128344_("Fuel", (byte) fuel);
    }
}
