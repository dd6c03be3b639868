// Host stand-in for the NeoForge loader: reads META-INF/neoforge.mods.toml, finds the @Mod class,
// constructs it with its mod bus and container, registers the mod's @EventBusSubscriber classes on
// the bus and side they name, then fires the registry events, common setup, payload registration,
// the config load, the client's loading (Minecraft.load) and the data loads (damage types, global loot
// modifiers). Enum values a mod names in its enumExtensions file are added first. It loads once per JVM.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.common.asm.enumextension.HostEnumExtender;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadChannels;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostLoader {
    /** The physical side: the host is a client with its integrated server. */
    public static final Dist DIST = Dist.CLIENT;
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final ClassLoader LOADER = HostLoader.class.getClassLoader();
    private static boolean loaded;

    /**
     * Loads every mod named by a mods.toml on the classpath. Optional mods that the host has a
     * stand-in for are present only when listed in {@code presentMods} (e.g. "curios").
     */
    public static synchronized void load(Path runDir, List<String> presentMods) {
        if (loaded) return;
        loaded = true;
        try {
            NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.key();
            presentMods.forEach(id -> ModList.get().add(id));
            for (URL url : java.util.Collections.list(LOADER.getResources("META-INF/neoforge.mods.toml"))) {
                Config toml = new TomlParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
                Path root = Path.of(url.toURI()).getParent().getParent();
                HostMixins.apply(toml.getOrElse("mixins", List.of()), root);
                List<Config> mods = toml.get("mods");
                for (Config mod : mods) {
                    if (mod.get("enumExtensions") != null) HostEnumExtender.extend(LOADER, mod.get("enumExtensions"));
                    loadMod(mod.get("modId"), root);
                }
            }
            for (Map.Entry<ResourceLocation, Registry<?>> e : BuiltInRegistries.all().entrySet())
                postAll(new RegisterEvent(ResourceKey.createRegistryKey(e.getKey()), e.getValue()));
            DamageTypes.bootstrap(LOADER);
            postAll(new FMLCommonSetupEvent());
            postAll(new RegisterPayloadHandlersEvent());
            // Configs load here, after common setup and payload registration. FML loads client and
            // common configs before common setup, so setup code there can already read their
            // values.
            ConfigTracker.loadAll(runDir);
            Minecraft.getInstance().load();
            LootModifierManager.load(LOADER, NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS::get);
            for (ModContainer mod : MODS) report(mod.getModId());
        } catch (Throwable e) {
            throw new IllegalStateException("Mod loading failed: " + e, e);
        }
    }

    /** Posts an event on every mod's bus (the loader's part for mod-bus events). */
    public static void postAll(Event event) {
        // Each mod gets the event in turn, in load order, on the calling thread. FML dispatches
        // parallel lifecycle events such as common setup to mods concurrently.
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static void loadMod(String modId, Path root) throws Exception {
        ModList.get().add(modId);
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, bus);
        MODS.add(container);
        List<Class<?>> classes = scan(root);
        Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        construct(main, bus, container);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId) || ModList.get().isLoaded(sub.modid())) || !Arrays.asList(sub.value()).contains(DIST)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
        }
        HostLog.line("loader", "constructed " + modId + " (" + main.getName() + ")");
    }

    private static void construct(Class<?> main, IEventBus bus, ModContainer container) throws Exception {
        for (Constructor<?> c : main.getConstructors()) {
            // Only IEventBus and ModContainer parameters are filled. FML also injects Dist and the
            // FMLModContainer, so a constructor asking for either is passed over here and can end
            // in "No usable constructor".
            Object[] args = Arrays.stream(c.getParameterTypes()).map(t -> t == IEventBus.class ? bus : t == ModContainer.class ? container : null).toArray();
            if (Arrays.stream(args).allMatch(a -> a != null)) {
                c.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException("No usable constructor on " + main.getName());
    }

    /** The classes under a classpath root, loaded without running their static initialisers. */
    private static List<Class<?>> scan(Path root) throws Exception {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(f).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "");
                if (name.equals("module-info")) continue;
                try { out.add(Class.forName(name, false, LOADER)); } catch (Throwable ignored) {}
            }
        }
        return out;
    }

    private static void report(String modId) {
        for (Map.Entry<ResourceLocation, Registry<?>> e : BuiltInRegistries.all().entrySet()) {
            List<String> ids = e.getValue().keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList();
            if (!ids.isEmpty()) HostLog.line("registry", e.getKey().getPath() + ": " + ids.size() + " " + String.join(", ", ids));
            if (e.getKey().getPath().equals("creative_mode_tab"))
                for (ResourceLocation id : e.getValue().keySet())
                    if (id.getNamespace().equals(modId)) {
                        CreativeModeTab tab = (CreativeModeTab) e.getValue().get(id);
                        HostLog.line("registry", "tab " + id + " \"" + tab.getDisplayName().getString() + "\" icon " + tab.getIconItem().getItem() + ": "
                                + tab.getDisplayItems().stream().map(s -> String.valueOf(s.getItem())).collect(Collectors.joining(", ")));
                    }
        }
        HostLog.line("registry", "payloads: " + PayloadChannels.channels().values().stream()
                .filter(c -> c.type().id().getNamespace().equals(modId))
                .map(c -> c.type().id().getPath() + " (" + (c.direction() == PayloadChannels.Direction.TO_CLIENT ? "to client" : "to server") + ", v" + c.version() + ")")
                .collect(Collectors.joining(", ")));
        HostLog.line("registry", "loot modifiers loaded: " + LootModifierManager.modifiers().size());
    }

    private HostLoader() {}
}
