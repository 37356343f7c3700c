package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for NeoForge's ModConfig: one registered config file, and the host's loading of it.
 */
public class ModConfig {
	public enum Type {
		CLIENT
	}

	private final ModConfigSpec spec;
	private final String fileName;
	private final IEventBus modBus;
	private Path file;
	private FileTime loadedTime;

	public ModConfig(final ModConfigSpec spec, final String fileName, final IEventBus modBus) {
		this.spec = spec;
		this.fileName = fileName;
		this.modBus = modBus;
	}

	public ModConfigSpec getSpec() {
		return spec;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Loads the file from configDir, creating or correcting it, then posts Loading on the mod bus the
	 * first time and Reloading every time after.
	 */
	public void load(final Path configDir) throws IOException {
		final boolean reload = file != null;
		file = configDir.resolve(fileName);
		spec.load(file);
		// Taken after the spec saved its corrections, so that save does not count as an edit.
		loadedTime = Files.getLastModifiedTime(file);
		modBus.post(reload ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
	}

	/**
	 * Whether the file was written since it was last loaded; the host then loads it again.
	 */
	public boolean isChangedOnDisk() throws IOException {
		return !Files.getLastModifiedTime(file).equals(loadedTime);
	}
}
