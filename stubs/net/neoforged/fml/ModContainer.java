package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for NeoForge's ModContainer: one loaded mod, with its mod bus and the configs it
 * registered for the host to load.
 */
public class ModContainer {
	private final String modId;
	private final IEventBus modBus;
	private final List<ModConfig> configs = new ArrayList<>();

	public ModContainer(final String modId, final IEventBus modBus) {
		this.modId = modId;
		this.modBus = modBus;
	}

	public void registerConfig(final ModConfig.Type type, final ModConfigSpec spec) {
		// Named <modid>-<type>.toml as NeoForge names it, so this mod's file is catalyst-client.toml.
		configs.add(new ModConfig(spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml", modBus));
	}

	public List<ModConfig> getConfigs() {
		return configs;
	}
}
