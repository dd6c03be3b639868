// Host stand-in for the loader's Mixin launch: a Mixin service over the host's class path, with which the
// served Mixin library (sponge-mixin) applies the mods' mixin configs. Mixin's own transformer runs over
// the classes of the present optional mods' stand-ins (the mixin targets here); a class it changes is
// defined transformed in the host's class loader before anything else loads it.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.HostLog;
import net.neoforged.fml.ModList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class HostMixins {
    /** Where each optional mod's stand-in lives; Mixin is shown its classes only when the mod is present. */
    private static final Map<String, String> OPTIONAL = Map.of("goety", "com/Polarice3/Goety/");
    private static final ClassLoader LOADER = HostMixins.class.getClassLoader();
    private static IMixinTransformerFactory factory;

    /** Applies the mixin configs a mods.toml names ([[mixins]] config = ...). */
    static void apply(List<Config> mixins, Path root) throws Exception {
        if (mixins.isEmpty()) return;
        MixinBootstrap.init();
        for (Config mixin : mixins) Mixins.addConfiguration(mixin.get("config"));
        IMixinTransformer transformer = factory.createTransformer();
        // Only the class files under these listed paths go through Mixin here, once and ahead of
        // loading, whereas under NeoForge's own launch each class is offered to Mixin's
        // transformer as it loads.
        for (Map.Entry<String, String> mod : OPTIONAL.entrySet()) {
            if (!ModList.get().isLoaded(mod.getKey())) continue;
            List<String> names;
            try (Stream<Path> files = Files.walk(root.resolve(mod.getValue()))) {
                names = files.filter(f -> f.toString().endsWith(".class")).sorted()
                        .map(f -> root.relativize(f).toString().replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.')).toList();
            }
            Map<String, byte[]> changed = new LinkedHashMap<>();
            for (String name : names) {
                byte[] bytes = Files.readAllBytes(root.resolve(name.replace('.', '/') + ".class"));
                byte[] out = transformer.transformClass(MixinEnvironment.getDefaultEnvironment(), name, bytes);
                if (out != bytes) changed.put(name, out);
            }
            for (Map.Entry<String, byte[]> c : changed.entrySet()) {
                // A class is defined into a package through a class already there (an unchanged neighbour).
                String pkg = c.getKey().substring(0, c.getKey().lastIndexOf('.') + 1);
                String anchor = names.stream().filter(n -> n.startsWith(pkg) && n.indexOf('.', pkg.length()) < 0 && !changed.containsKey(n))
                        .findFirst().orElseThrow(() -> new IllegalStateException("no unchanged class beside " + c.getKey()));
                MethodHandles.privateLookupIn(Class.forName(anchor, false, LOADER), MethodHandles.lookup()).defineClass(c.getValue());
                ClassNode node = new ClassNode();
                new ClassReader(c.getValue()).accept(node, ClassReader.SKIP_CODE);
                HostLog.line("loader", "mixins applied to " + c.getKey() + "; merged: " + node.methods.stream().filter(m -> m.visibleAnnotations != null
                        && m.visibleAnnotations.stream().anyMatch(a -> a.desc.endsWith("/MixinMerged;"))).map(m -> m.name).toList());
            }
        }
    }

    /** The Mixin service (named in META-INF/services): classes and their bytes come from the host's class loader. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        @Override public String getName() { return "Host"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return LOADER.getResourceAsStream(name); }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory f) factory = f;
            super.offer(internal);
        }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, LOADER); }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, java.io.IOException { return getClassNode(name, true, 0); }
        @Override public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException, java.io.IOException { return getClassNode(name, transformers, 0); }

        @Override
        public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException, java.io.IOException {
            String path = name.replace('.', '/');
            for (Map.Entry<String, String> mod : OPTIONAL.entrySet())
                if (path.startsWith(mod.getValue()) && !ModList.get().isLoaded(mod.getKey())) throw new ClassNotFoundException(name);
            try (InputStream in = LOADER.getResourceAsStream(path + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }
    }

    /** Mixin's global properties (named in META-INF/services). */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T fallback) { return (T) values.getOrDefault(key, fallback); }
        @Override public String getPropertyString(IPropertyKey key, String fallback) { return values.containsKey(key) ? String.valueOf(values.get(key)) : fallback; }
    }

    private HostMixins() {}
}
