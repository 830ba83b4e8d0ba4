package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's PlayerInfo: a tab-list entry; no skin server here, so skins are the defaults and there is no cape or elytra texture. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
        this.profile = profile;
    }

    public GameProfile m_105312_() { return profile; }

    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(profile.getId()); }

    public String m_105336_() { return DefaultPlayerSkin.m_118629_(profile.getId()); }

    @Nullable
    public ResourceLocation m_105338_() { return null; }

    @Nullable
    public ResourceLocation m_105339_() { return null; }
}
