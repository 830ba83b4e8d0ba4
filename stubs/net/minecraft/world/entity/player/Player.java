package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Player: inventory and menus, abilities, food, experience, cooldowns, attack strength, client messages. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_, f_36079_;
    public float f_36080_;
    @Nullable public FishingHook f_36083_;
    protected int f_36088_;
    private int enchantmentSeed, sleepCounter, containerCounter;
    /** Messages sent with displayClientMessage, oldest first (the stand-in's chat/action bar). */
    public final List<Component> messages = new ArrayList<>();
    /** Awarded stats (a Stat or a custom stat id) and their counts. */
    public final Map<Object, Integer> stats = new HashMap<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22279_, 0.1D).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_)
                .m_22266_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get()).m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public GameProfile m_36316_() { return gameProfile; }
    public abstract boolean m_5833_();
    public abstract boolean m_7500_();
    /**
     * Always true in this stub, whereas Minecraft reads the shown skin layers from the player's
     * synced data.
     */
    public boolean m_36170_(PlayerModelPart part) { return true; }
    /**
     * Unlike Minecraft, a player who may not build is always refused here, and the stack's
     * adventure-mode placement rules are never consulted.
     */
    public boolean m_36204_(BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) { return abilities.f_35938_; }
    /** openMenu: the provider's menu becomes the open container menu. */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        // Minecraft's Player.openMenu always returns empty, and only ServerPlayer opens menus;
        // this stub opens the menu itself and does not close a menu that is already open.
        if (provider == null) return OptionalInt.empty();
        int id = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(id, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(id);
    }
    public boolean m_150108_() { return m_6117_() && m_21211_().m_150930_(net.minecraft.world.item.Items.f_151059_); }
    /**
     * The stub never raises sleepCounter, so this is always false, unlike Minecraft, where it is
     * true while the player has a sleeping position.
     */
    public boolean m_5803_() { return sleepCounter > 0; }
    public int m_36322_() { return enchantmentSeed; }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    public void m_36246_(Stat<?> stat) { m_6278_(stat, 1); }
    /**
     * Minecraft's base Player ignores awarded stats, and only ServerPlayer records them; this stub
     * keeps them in the stats map.
     */
    public void m_6278_(Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    public void m_36220_(ResourceLocation customStat) { stats.merge(customStat, 1, Integer::sum); }
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrower) item.m_32052_(m_20148_());
        item.m_20256_(m_20154_().m_82490_(0.3D));
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    public void m_213846_(Component message) { messages.add(message); }
    public void m_6915_() { f_36096_ = f_36095_; }
    /**
     * Always true here, unlike Minecraft, which refuses when both players are on allied teams that
     * disable friendly fire.
     */
    public boolean m_7099_(Player other) { return true; }
    public boolean m_36298_(BlockState state) { return !state.m_60834_() || inventory.m_36056_().m_41735_(state); }

    // experience
    public void m_6756_(int points) {
        f_36080_ += (float) points / m_36323_();
        f_36079_ = Math.max(0, f_36079_ + points);
        while (f_36080_ < 0.0F) { float f = f_36080_ * m_36323_(); if (f_36078_ > 0) { m_6749_(-1); f_36080_ = 1.0F + f / m_36323_(); } else { m_6749_(-1); f_36080_ = 0.0F; } }
        while (f_36080_ >= 1.0F) { f_36080_ = (f_36080_ - 1.0F) * m_36323_(); m_6749_(1); f_36080_ /= m_36323_(); }
    }
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
    }
    public void m_7408_(ItemStack stack, int cost) {
        f_36078_ -= cost;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
        enchantmentSeed = m_217043_().m_188502_();
    }
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }

    // hunger
    public void m_36399_(float exhaustion) { if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.m_38703_(exhaustion); }

    // attack strength
    private float attackDelay() { return (float) (1.0D / m_21133_(Attributes.f_22283_) * 20.0D); }
    public float m_36403_(float partial) { return Math.max(0.0F, Math.min(1.0F, (f_36088_ + partial) / attackDelay())); }
    public void m_36334_() { f_36088_ = 0; }

    // flight
    public void m_36321_() { fallFlying = false; }

    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_ && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36088_++;
        cooldowns.m_41518_();
    }

    /** Stand-in for Minecraft's Player.BedSleepingProblem. */
    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE
    }
}
