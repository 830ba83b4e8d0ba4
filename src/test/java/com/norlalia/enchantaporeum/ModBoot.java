package com.norlalia.enchantaporeum;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the mod once per test run the way the example does (client dist, so client subscribers
 * register too), keeping what the start logged, and makes a server, level and players for the tests.
 * Registered as an auto-detected JUnit extension, so the mod has started before any test class runs.
 */
public final class ModBoot implements BeforeAllCallback {
    public static final StandInModLoader LOADER;
    /** Everything written to stderr (the mod's log) while the mod started. */
    public static final String START_LOG;

    static {
        // Set before the mod loads, so the config is written under target/test-config, the
        // directory StartTest checks.
        System.setProperty("standin.configDir", "target/test-config");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Every byte goes both to the capture and to the real stderr, so the start log is recorded
        // and still shown.
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) { captured.write(b); err.write(b); }
            @Override public void write(byte[] b, int off, int len) { captured.write(b, off, len); err.write(b, off, len); }
        }, true));
        // The finally restores stderr even if loading throws, so later output never lands in the
        // capture.
        try {
            LOADER = StandInModLoader.load(Enchantaporeum.class, Dist.CLIENT);
        } finally {
            System.setErr(err);
        }
        START_LOG = captured.toString();
    }

    /**
     * Empty: the work is in the static block, which loading this class runs once per test run.
     */
    @Override
    public void beforeAll(ExtensionContext context) {
    }

    /** A fresh server with its overworld, started so the mod's commands register. */
    public static ServerLevel level() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, Level.f_46428_);
        // The level is created before startServer, and startServer is what registers the commands.
        LOADER.startServer(server);
        return level;
    }

    public static ServerPlayer player(ServerLevel level) {
        // A random UUID, so players made by different tests never share an identity.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "Tester"));
        level.m_7967_(player);
        return player;
    }

    public static ItemStack enchanted(Item item, RegistryObject<Enchantment> enchantment, int lvl) {
        ItemStack stack = new ItemStack(item);
        stack.m_41663_(enchantment.get(), lvl);
        return stack;
    }
}
