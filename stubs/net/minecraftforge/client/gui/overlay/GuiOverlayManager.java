package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's GuiOverlayManager: the HUD overlays in drawing order, the vanilla ones first. */
public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) OVERLAYS.add(overlay.type());
    }

    private GuiOverlayManager() { }

    public static List<NamedGuiOverlay> getOverlays() {
        return Collections.unmodifiableList(OVERLAYS);
    }

    @Nullable
    public static NamedGuiOverlay findOverlay(ResourceLocation id) {
        for (NamedGuiOverlay overlay : OVERLAYS) {
            if (overlay.id().equals(id)) return overlay;
        }
        return null;
    }

    /** Puts an overlay just below or above another (on top when the other is unknown or null); a second registration of an id replaces the first. */
    public static void register(@Nullable ResourceLocation other, boolean above, ResourceLocation id, IGuiOverlay overlay) {
        NamedGuiOverlay named = new NamedGuiOverlay(id, overlay);
        OVERLAYS.removeIf(existing -> existing.id().equals(id));
        int index = OVERLAYS.size();
        for (int i = 0; i < OVERLAYS.size(); i++) {
            if (OVERLAYS.get(i).id().equals(other)) index = above ? i + 1 : i;
        }
        OVERLAYS.add(index, named);
    }
}
