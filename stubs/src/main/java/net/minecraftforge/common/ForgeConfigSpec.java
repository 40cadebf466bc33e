// Stand-in for Forge's ForgeConfigSpec, on night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {

	static {
		// Keys are written in the order they are defined.
		Config.setInsertionOrderPreserved(true);
	}

	private final ConfigSpec spec = new ConfigSpec();
	private final Map<List<String>, String> comments = new LinkedHashMap<>();
	private CommentedConfig loaded;

	/** Creates the file if missing, corrects bad values to their defaults and saves. */
	public void load(Path path) {
		// Reads the file only when called; Forge also watches a loaded config file and reloads it
		// when it changes.
		CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
		file.load();
		spec.correct(file, (action, key, from, to) -> {
			if (!(to instanceof Config)) {
				System.err.println("Corrected " + String.join(".", key) + " from " + from + " to " + to);
			}
		});
		comments.forEach(file::setComment);
		file.save();
		loaded = file;
	}

	public static class Builder {

		private final ForgeConfigSpec target = new ForgeConfigSpec();
		private final List<String> section = new ArrayList<>();
		private String comment;

		public Builder comment(String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		public Builder push(String name) {
			section.add(name);
			path();
			return this;
		}

		public Builder pop() {
			section.remove(section.size() - 1);
			return this;
		}

		public BooleanValue define(String key, boolean fallback) {
			List<String> path = path(key);
			target.spec.define(path, fallback);
			return new BooleanValue(target, path);
		}

		public IntValue defineInRange(String key, int fallback, int min, int max) {
			List<String> path = path(key);
			// Forge adds a Range comment line with the min and max for such keys; this stub writes
			// only the comment given.
			target.spec.defineInRange(path, fallback, min, max);
			return new IntValue(target, path);
		}

		public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
			return Pair.of(consumer.apply(this), target);
		}

		/** The path of key in the current section; it takes the pending comment. */
		private List<String> path(String... key) {
			List<String> path = new ArrayList<>(section);
			path.addAll(List.of(key));
			target.comments.put(path, comment);
			comment = null;
			return path;
		}
	}

	public static class ConfigValue<T> {

		private final ForgeConfigSpec spec;
		private final List<String> path;

		ConfigValue(ForgeConfigSpec spec, List<String> path) {
			this.spec = spec;
			this.path = path;
		}

		public T get() {
			if (spec.loaded == null) {
				throw new IllegalStateException("Config not loaded yet: " + path);
			}
			return spec.loaded.get(path);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {

		BooleanValue(ForgeConfigSpec spec, List<String> path) {
			super(spec, path);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {

		IntValue(ForgeConfigSpec spec, List<String> path) {
			super(spec, path);
		}
	}
}
