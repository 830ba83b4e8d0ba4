/** Stand-in for Forge's mod loader: constructs the @Mod class, registers its subscribers, fires the loading events. */
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class StandInModLoader {
    private static final Map<Class<?>, StandInModLoader> LOADED = new LinkedHashMap<>();
    private final Object mod;
    private final String modId;
    private final FMLJavaModLoadingContext context;
    private final Dist dist;
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final Map<CreativeModeTab, List<ItemStack>> tabContents = new LinkedHashMap<>();
    private MinecraftServer server;

    private StandInModLoader(Object mod, String modId, FMLJavaModLoadingContext context, Dist dist) {
        this.mod = mod;
        this.modId = modId;
        this.context = context;
        this.dist = dist;
    }

    /** Loads the mod once per process, like FML; a later call for the same class returns the first loader. */
    public static synchronized StandInModLoader load(Class<?> modClass, Dist dist) {
        StandInModLoader loaded = LOADED.get(modClass);
        if (loaded != null) {
            if (loaded.dist != dist) throw new IllegalStateException(modClass.getName() + " is already loaded in " + loaded.dist);
            return loaded;
        }
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        FMLEnvironment.dist = dist;
        Bootstrap.m_135870_();
        ForgeRegistries.ITEMS.isEmpty(); // makes the Forge stores first, in their registry-event order

        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(annotation.value());
        StandInModLoader loader = new StandInModLoader(construct(modClass, context), annotation.value(), context, dist);
        LOADED.put(modClass, loader);
        loadDamageTypes(modClass);
        loader.registerSubscribers(modClass);
        loader.loadConfigs();
        loader.fireLoadingEvents();
        return loader;
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            for (Constructor<?> c : modClass.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    c.setAccessible(true);
                    return c.newInstance(context);
                }
            }
            Constructor<?> c = modClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error e) throw e;
        return new RuntimeException(t);
    }

    /** Registers every @Mod.EventBusSubscriber class of the mod's package on its bus, for this dist. */
    private void registerSubscribers(Class<?> modClass) {
        // FML finds subscribers through an annotation scan of the whole mod file. Here only
        // classes in or below the @Mod class's package, in its directory or jar, are found.
        for (String name : classNamesUnder(modClass)) {
            try {
                Class<?> cls = Class.forName(name, false, modClass.getClassLoader());
                Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
                if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus() : MinecraftForge.EVENT_BUS).register(cls);
                subscribers.add(cls);
            } catch (Throwable t) {
                if (t instanceof VirtualMachineError v) throw v;
                System.err.println("[StandInModLoader] skipped " + name + ": " + t);
            }
        }
    }

    private static List<String> classNamesUnder(Class<?> modClass) {
        List<String> names = new ArrayList<>();
        for (String path : entriesUnder(modClass, modClass.getPackageName().replace('.', '/') + "/")) {
            if (path.endsWith(".class") && !path.endsWith("package-info.class") && !path.endsWith("module-info.class"))
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
        return names;
    }

    /** The file paths under prefix in the classpath directory or jar that holds modClass, sorted. */
    private static List<String> entriesUnder(Class<?> modClass, String prefix) {
        List<String> paths = new ArrayList<>();
        try {
            Path root = Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                Path dir = root.resolve(prefix);
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(f -> paths.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        if (!entry.isDirectory() && entry.getName().startsWith(prefix)) paths.add(entry.getName());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        paths.sort(null);
        return paths;
    }

    /** The datapack registry the mod uses: data/<ns>/damage_type/<path>.json beside the mod's classes. */
    private static void loadDamageTypes(Class<?> modClass) {
        // A Forge world reads damage types from every loaded datapack, vanilla ones included. Here
        // only the mod's own files are read, into the active registry at load, and their scaling
        // and effects entries are ignored.
        Registry<DamageType> registry = RegistryManager.ACTIVE.getRegistry(Registries.f_268580_);
        for (String path : entriesUnder(modClass, "data/")) {
            String[] parts = path.split("/", 4);
            if (parts.length < 4 || !parts[2].equals("damage_type") || !path.endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
            try (InputStream in = modClass.getClassLoader().getResourceAsStream(path)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                DeathMessageType deathMessage = json.has("death_message_type")
                        ? DeathMessageType.valueOf(json.get("death_message_type").getAsString().toUpperCase(Locale.ROOT)) : DeathMessageType.DEFAULT;
                Registry.m_122961_(registry, id, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat(), deathMessage));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Each registered config is read from (and written back to) standin.configDir/<fileName>, default dir "config". */
    private void loadConfigs() {
        // FML keeps SERVER configs per world under serverconfig and posts ModConfigEvent.Loading
        // when it reads a config. Here every config, of any type, is read from this one directory
        // at load, and no config event is posted.
        Path dir = Paths.get(System.getProperty("standin.configDir", "config"));
        for (ModConfig config : context.getConfigs()) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(config.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
            file.load();
            config.getSpec().setConfig(file);
        }
    }

    private void fireLoadingEvents() {
        for (ForgeRegistry<?> registry : RegistryManager.ACTIVE.getRegistries())
            modBus().post(new RegisterEvent(registry.getRegistryKey(), registry));
        modBus().post(new EntityAttributeCreationEvent(ForgeHooks.getAttributesView()));
        Registry<CreativeModeTab> tabs = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_);
        // In the game this event is posted each time a tab's contents are rebuilt. Here it is
        // posted once per tab at load.
        for (CreativeModeTab tab : tabs) {
            ResourceLocation id = tabs.m_7981_(tab);
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, ResourceKey.m_135785_(Registries.f_279569_, id));
            modBus().post(event);
            tabContents.put(tab, event.getEntries());
        }
        // FML also posts InterModEnqueueEvent, InterModProcessEvent and FMLLoadCompleteEvent after
        // setup; none of them is posted here.
        modBus().post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            modBus().post(new FMLClientSetupEvent());
            // Client registration events (H5's classes): key mappings into the options, overlays, colours,
            // renderer providers, then layers on the renderers made from them.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            modBus().post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent(mc.f_91066_));
            modBus().post(new net.minecraftforge.client.event.RegisterGuiOverlaysEvent(modId));
            modBus().post(new net.minecraftforge.client.event.RegisterColorHandlersEvent.Block(mc.m_91298_()));
            // A Forge client also posts EntityRenderersEvent.RegisterLayerDefinitions, which is
            // not posted here.
            modBus().post(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
            net.minecraft.client.renderer.entity.EntityRenderDispatcher renderers = mc.m_91290_();
            modBus().post(new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers(
                    renderers.getRenderers(), renderers.getSkinMap(), renderers.getEntityModels()));
        }
    }

    public Object mod() { return mod; }

    public IEventBus modBus() { return context.getModEventBus(); }

    public Dist dist() { return dist; }

    public String modId() { return modId; }

    /** The @Mod.EventBusSubscriber classes registered, in name order. */
    public List<Class<?>> subscribers() { return subscribers; }

    /** What BuildCreativeModeTabContentsEvent listeners added, per tab. */
    public Map<CreativeModeTab, List<ItemStack>> tabContents() { return tabContents; }

    /** Server start: keeps the server for ServerLifecycleHooks and fires RegisterCommandsEvent on a new dispatcher. */
    public CommandDispatcher<CommandSourceStack> startServer(MinecraftServer server) {
        this.server = server;
        ServerLifecycleHooks.setCurrentServer(server);
        // A Forge server posts RegisterCommandsEvent with its own dispatcher, which already holds
        // the vanilla commands, and also posts the server starting events. This dispatcher starts
        // empty, and no starting event is posted.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    /** Server stop: fires ServerStoppingEvent and ServerStoppedEvent, then forgets the server. */
    public void stopServer() {
        if (server == null) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
    }
}
