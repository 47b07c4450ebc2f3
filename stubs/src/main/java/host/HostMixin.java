// Example host: plays the Fabric loader's Mixin. A minimal Mixin service of its own boots the real Mixin library
// (sponge-mixin), adds the mixin configs that fabric.mod.json names, and defines each class those configs target
// from the bytes the Mixin transformer gives back, before anything else loads it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.class_2960;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Mixin service (chosen by the {@code mixin.service} property) and its global property service (found by
 * ServiceLoader: {@code META-INF/services/org.spongepowered.asm.service.IGlobalPropertyService} names this class).
 * Classes and resources come from the host's class loader; the game's classes all live in {@code net.minecraft}.
 */
public final class HostMixin extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    private static final ClassLoader LOADER = HostMixin.class.getClassLoader();
    private static final Map<IPropertyKey, Object> PROPERTIES = new ConcurrentHashMap<>();
    private static String side;
    private IConsumer<MixinEnvironment.Phase> phases;

    private record Key(String name) implements IPropertyKey {}

    /** The service agent that tells Mixin the side, so that a config's client mixins apply on a client. */
    public static final class Side extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        @Override public void init() {}
        @Override public String getSideName() { return side; }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    }

    /** Boots Mixin, adds the mod's mixin configs and defines every class they target, transformed. */
    static void apply(JsonObject mod, boolean client) throws Exception {
        if (mod.get("mixins") == null) return;
        side = client ? "CLIENT" : "SERVER";
        System.setProperty("mixin.service", HostMixin.class.getName());
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        HostMixin service = (HostMixin) MixinService.getService();
        service.phases.accept(MixinEnvironment.Phase.DEFAULT); // the game starts: the configs' phase
        IMixinTransformer transformer = service.getInternal(IMixinTransformerFactory.class).createTransformer();
        MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
        List<Config> configs = List.copyOf(Mixins.getConfigs()); // pending until selected
        transformer.couldTransformClass(env, HostMixin.class.getName()); // selects and prepares them
        MethodHandles.Lookup game = MethodHandles.privateLookupIn(class_2960.class, MethodHandles.lookup());
        Set<String> targets = new LinkedHashSet<>();
        for (Config config : configs) targets.addAll(config.getConfig().getTargets());
        Set<String> defined = new HashSet<>();
        // Every target is defined here, eagerly and in config order, with each target's superclass
        // first when it is a target too; the Fabric loader instead runs the Mixin transformer
        // lazily, as its own class loader loads each class.
        for (String target : targets) define(target, targets, defined, transformer, env, game);
    }

    /** Defines a target (a binary name) after its superclass, when that is a target too. */
    private static void define(String name, Set<String> targets, Set<String> defined, IMixinTransformer transformer,
                               MixinEnvironment env, MethodHandles.Lookup game) throws Exception {
        if (!defined.add(name)) return;
        byte[] bytes = bytes(name);
        String superName = new ClassReader(bytes).getSuperName().replace('/', '.');
        if (targets.contains(superName)) define(superName, targets, defined, transformer, env, game);
        // Lookup.defineClass puts the class in the lookup class's package and rejects bytes from
        // any other package. So every target must sit in class_2960's package, whereas the Fabric
        // loader defines transformed classes through its own class loader.
        game.defineClass(transformer.transformClass(env, name, bytes));
    }

    private static byte[] bytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        }
    }

    // IMixinService

    @Override public String getName() { return "ExampleHost"; }
    @Override public boolean isValid() { return true; }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(Side.class.getName()); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return LOADER.getResourceAsStream(name); }
    @Override protected ILogger createLogger(String name) { return new LoggerAdapterJava(name); }

    // IClassProvider

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, LOADER); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, LOADER); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

    // IClassBytecodeProvider

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        ClassNode node = new ClassNode();
        new ClassReader(bytes(name)).accept(node, flags);
        return node;
    }

    // IGlobalPropertyService

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(key); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(key, value); }
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) PROPERTIES.getOrDefault(key, defaultValue); }
    @Override public String getPropertyString(IPropertyKey key, String defaultValue) { Object value = PROPERTIES.get(key); return value != null ? value.toString() : defaultValue; }
}
