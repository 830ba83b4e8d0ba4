package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Stand-in for Minecraft's Minecraft: the client singleton holding player, level, screen, options and the renderers (which draw nothing). */
public class Minecraft {
    private static Minecraft f_90981_;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    public final GameRenderer f_91063_;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public ClientLevel f_91073_;
    @Nullable public Screen f_91080_;
    @Nullable public MultiPlayerGameMode f_91072_;
    @Nullable public HitResult f_91077_;
    private final Window window = new Window(854, 480);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockColors blockColors = new BlockColors();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private float partialTick;

    public Minecraft() {
        f_90981_ = this;
        this.f_91065_ = new ForgeGui(this);
        this.f_91063_ = new GameRenderer(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
    }

    /** The client instance; made on first use when no test or loader made one. */
    public static Minecraft m_91087_() {
        // Creates a client when none exists, whereas the real getter only returns the existing
        // instance.
        return f_90981_ != null ? f_90981_ : new Minecraft();
    }

    /** Closes the open screen and opens the given one (null: none), initialising it to the window's gui size. */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public BlockColors m_91298_() { return blockColors; }

    public TextureManager m_91097_() { return textureManager; }

    public SkinManager m_91109_() { return skinManager; }

    /** The player's connection; none without a player. */
    @Nullable
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    /** Paused: a pausing screen is open over a server in this process. */
    public boolean m_91104_() { return m_91400_() && f_91080_ != null && f_91080_.m_7043_(); }

    /** No render loop here, so the frame's partial tick stays 0. */
    public float m_91296_() { return partialTick; }

    public boolean m_91400_() { return ServerLifecycleHooks.getCurrentServer() != null; }
}
