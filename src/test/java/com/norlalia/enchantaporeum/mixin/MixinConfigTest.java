/*
 * Reads enchantaporeum.mixins.json from the classpath and compares its common and client lists
 * with the class files compiled into this package. It then loads each listed class to check its
 * @Mixin targets. names turns a missing list into an empty set. clientOnly fails on a class
 * without @Mixin or targets and reports whether every target lies in a client package.
 */
package com.norlalia.enchantaporeum.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;

/** Every compiled mixin class is listed in the mod's mixin config, client-only ones in its client list, and each name loads. */
class MixinConfigTest {
    private static Set<String> names(JsonObject config, String list) {
        Set<String> names = new TreeSet<>();
        JsonArray array = config.getAsJsonArray(list);
        if (array != null) array.forEach(e -> names.add(e.getAsString()));
        return names;
    }

    private static boolean clientOnly(Class<?> mixin) {
        Mixin annotation = mixin.getAnnotation(Mixin.class);
        assertNotNull(annotation, mixin.getName() + " has no @Mixin");
        Set<String> targets = new HashSet<>(Arrays.asList(annotation.targets()));
        for (Class<?> target : annotation.value()) targets.add(target.getName());
        assertFalse(targets.isEmpty(), mixin.getName() + " names no target");
        // True only when all targets, whether given as names or as Class values, lie under
        // net.minecraft.client. or com.mojang.blaze3d.; a single target elsewhere makes it false.
        return targets.stream().allMatch(t -> t.startsWith("net.minecraft.client.") || t.startsWith("com.mojang.blaze3d."));
    }

    @Test
    void everyMixinClassIsListedOnItsSideAndLoads() throws Exception {
        JsonObject config;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("enchantaporeum.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        // Class names are later built from this package name, so the config's package must match
        // it.
        assertEquals(MixinConfigTest.class.getPackageName(), pkg);
        Set<String> common = names(config, "mixins");
        Set<String> client = names(config, "client");
        Set<String> both = new TreeSet<>(common);
        both.retainAll(client);
        assertEquals(Set.of(), both, "listed twice");

        // The directory is found from AbstractArrowInvoker's class file, so that class must stay
        // in this package. Inner classes (containing $) and test classes are skipped, and ".class"
        // (6 characters) is cut off each name.
        File dir = new File(getClass().getClassLoader().getResource(AbstractArrowInvoker.class.getName().replace('.', '/') + ".class").toURI()).getParentFile();
        Set<String> compiled = Arrays.stream(dir.list()).filter(f -> f.endsWith(".class") && !f.contains("$") && !f.endsWith("Test.class"))
                .map(f -> f.substring(0, f.length() - 6)).collect(Collectors.toCollection(TreeSet::new));
        Set<String> listed = new TreeSet<>(common);
        listed.addAll(client);
        assertEquals(compiled, listed);

        for (String name : listed) {
            // Class.forName throws for a listed name that has no class, which fails the test.
            Class<?> mixin = Class.forName(pkg + "." + name);
            // A mixin on client classes must be client-only; the client list may also patch common classes.
            if (clientOnly(mixin)) assertTrue(client.contains(name), name + " targets client classes but is in the common list");
        }
    }
}
