package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Stand-in for NeoForge's ModConfigSpec: a spec built with push, pop, comment and define, whose
 * values answer what was last loaded from the file. NightConfig reads, corrects and writes it.
 */
public class ModConfigSpec {
	// Kept in insertion order, so a new file lists the sections and keys in the order defined.
	private final ConfigSpec spec = new ConfigSpec(Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport()));
	private final Map<List<String>, String> comments = new LinkedHashMap<>();
	private volatile CommentedConfig loaded;

	private ModConfigSpec() {
	}

	/**
	 * Reads the file, creating it when missing, puts each missing, out of range or mistyped value back
	 * to its default and each comment in place, and saves only when that changed the file.
	 */
	public void load(final Path file) throws IOException {
		Files.createDirectories(file.getParent());
		final CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
				.sync().preserveInsertionOrder().build();
		config.load();
		boolean changed = spec.correct(config) > 0;
		for (final Map.Entry<List<String>, String> comment : comments.entrySet()) {
			if (!comment.getValue().equals(config.getComment(comment.getKey()))) {
				config.setComment(comment.getKey(), comment.getValue());
				changed = true;
			}
		}
		if (changed) {
			config.save();
		}
		loaded = config;
	}

	public static class Builder {
		private final ModConfigSpec built = new ModConfigSpec();
		private final List<String> section = new ArrayList<>();
		private String comment;

		public Builder push(final String name) {
			section.add(name);
			return this;
		}

		public Builder pop() {
			section.remove(section.size() - 1);
			return this;
		}

		public Builder comment(final String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		public BooleanValue define(final String key, final boolean defaultValue) {
			final List<String> path = path(key, comment);
			built.spec.define(path, defaultValue);
			return new BooleanValue(built, path);
		}

		public IntValue defineInRange(final String key, final int defaultValue, final int min, final int max) {
			final List<String> path = path(key, comment + "\nRange: " + min + " ~ " + max);
			built.spec.defineInRange(path, defaultValue, min, max);
			return new IntValue(built, path);
		}

		public DoubleValue defineInRange(final String key, final double defaultValue, final double min, final double max) {
			final List<String> path = path(key, comment + "\nRange: " + min + " ~ " + max);
			built.spec.defineInRange(path, defaultValue, min, max);
			return new DoubleValue(built, path);
		}

		public ModConfigSpec build() {
			return built;
		}

		// A comment belongs to the next define only.
		private List<String> path(final String key, final String keyComment) {
			final List<String> path = new ArrayList<>(section);
			path.add(key);
			built.comments.put(path, keyComment);
			comment = null;
			return path;
		}
	}

	public static class ConfigValue<T> {
		private final ModConfigSpec spec;
		private final List<String> path;

		ConfigValue(final ModConfigSpec spec, final List<String> path) {
			this.spec = spec;
			this.path = path;
		}

		public T get() {
			return spec.loaded.get(path);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(final ModConfigSpec spec, final List<String> path) {
			super(spec, path);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(final ModConfigSpec spec, final List<String> path) {
			super(spec, path);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(final ModConfigSpec spec, final List<String> path) {
			super(spec, path);
		}
	}
}
