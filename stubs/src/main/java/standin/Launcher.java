// Stand-in for Forge's mod launcher: a class loader applying Mixin to what it defines.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.*;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public class Launcher extends ClassLoader {

	private IMixinTransformer transformer;

	public Launcher(ClassLoader parent) {
		super(parent);
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) {
				return loaded;
			}
			URL url = getParent().getResource(name.replace('.', '/') + ".class");
			if (url == null || url.getProtocol().equals("jrt")
					|| name.startsWith("org.spongepowered.") || name.startsWith(Launcher.class.getName())) {
				return super.loadClass(name, resolve);
			}
			try (InputStream in = url.openStream()) {
				// Mixin is the only transformer applied here, whereas Forge's launcher also runs
				// its other transformation services, such as access transformers.
				byte[] bytes = transformer().transformClassBytes(name, name, in.readAllBytes());
				return defineClass(name, bytes, 0, bytes.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
	}

	/** Bootstraps on the first class defined: doing it while the JVM builds the system loader kills the VM. */
	private synchronized IMixinTransformer transformer() throws IOException {
		if (transformer == null) {
			MixinBootstrap.init();
			for (URL url : Collections.list(getResources("META-INF/MANIFEST.MF"))) {
				try (InputStream in = url.openStream()) {
					String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
					for (String config : configs == null ? new String[0] : configs.split(",")) {
						Mixins.addConfiguration(config.trim());
					}
				}
			}
			transformer = ((Service) MixinService.getService()).createTransformer();
		}
		return transformer;
	}

	@SuppressWarnings("unchecked")
	public static class Service extends MixinServiceAbstract
			implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {

		private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();

		private record Key(String name) implements IPropertyKey {
		}

		IMixinTransformer createTransformer() {
			return getInternal(IMixinTransformerFactory.class).createTransformer();
		}

		public String getName() {
			return "standin";
		}

		public boolean isValid() {
			return true;
		}

		/** In PREINIT nothing is applied. */
		public Phase getInitialPhase() {
			return Phase.DEFAULT;
		}

		public IClassProvider getClassProvider() {
			return this;
		}

		public IClassBytecodeProvider getBytecodeProvider() {
			return this;
		}

		public ITransformerProvider getTransformerProvider() {
			return null;
		}

		public IClassTracker getClassTracker() {
			return null;
		}

		public IMixinAuditTrail getAuditTrail() {
			return null;
		}

		public Collection<String> getPlatformAgents() {
			return List.of();
		}

		public IContainerHandle getPrimaryContainer() {
			return new ContainerHandleVirtual(getName());
		}

		public InputStream getResourceAsStream(String name) {
			return ClassLoader.getSystemResourceAsStream(name);
		}

		public URL[] getClassPath() {
			return new URL[0];
		}

		public Class<?> findClass(String name) throws ClassNotFoundException {
			return findClass(name, true);
		}

		public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
			return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
		}

		public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
			return Class.forName(name, initialize, Service.class.getClassLoader());
		}

		public ClassNode getClassNode(String name) throws IOException {
			return getClassNode(name, true, 0);
		}

		public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
			return getClassNode(name, runTransformers, 0);
		}

		/** ASM answers a missing class with an IOException. */
		public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws IOException {
			// runTransformers is ignored, so the class always comes back untransformed from the
			// system class path, whereas Mixin expects transformed bytes from this provider when
			// the flag is true.
			try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
				ClassNode node = new ClassNode();
				new ClassReader(in).accept(node, flags);
				return node;
			}
		}

		public IPropertyKey resolveKey(String name) {
			return new Key(name);
		}

		public <T> T getProperty(IPropertyKey key) {
			return (T) PROPERTIES.get(key);
		}

		public void setProperty(IPropertyKey key, Object value) {
			PROPERTIES.put(key, value);
		}

		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			return (T) PROPERTIES.getOrDefault(key, defaultValue);
		}

		public String getPropertyString(IPropertyKey key, String defaultValue) {
			Object value = PROPERTIES.get(key);
			return value != null ? value.toString() : defaultValue;
		}
	}
}
