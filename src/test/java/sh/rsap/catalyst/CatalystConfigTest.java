/*
 * Checks that the client config the Catalyst constructor registers reaches the static
 * CatalystConfig fields after the first load and after a reload, and that loading another mod's
 * config leaves them unchanged. Each test makes a fresh mod bus and ModContainer, constructs
 * Catalyst on them, writes TOML into a JUnit temporary directory and loads it through ModConfig.
 * That load posts Loading or Reloading on the same bus.
 */
package sh.rsap.catalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

class CatalystConfigTest {
	@TempDir
	Path configDir;

	private final IEventBus modBus = BusBuilder.builder().build();
	private final ModContainer container = new ModContainer(Catalyst.MOD_ID, modBus);

	// Starts the mod as the loader does, then loads the config file it registered.
	private ModConfig start(final String toml) throws IOException {
		new Catalyst(modBus, container);
		// Takes the first config the constructor registered; the container names it
		// catalyst-client.toml.
		final ModConfig config = container.getConfigs().get(0);
		// Writing the text first makes the spec correct this content instead of creating a default
		// file.
		Files.writeString(configDir.resolve(config.getFileName()), toml);
		config.load(configDir);
		return config;
	}

	@Test
	void loadCopiesTheFileIntoTheFieldsAndCorrectsIt() throws IOException {
		start("""
				[sounds]
				soundGate = false
				soundBudget = 0
				[rendering]
				blockEntityRenderDistance = 10
				beltItemRenderDistance = 40
				fluidLodDistance = 0
				blazeBurnerSmokeDensity = 0.25
				""");

		assertFalse(CatalystConfig.soundGate);
		// The blockEntityRenderDistance of 10 reaches the field squared, 10 * 10 = 100.0, while
		// the belt distance stays 40.
		assertEquals(100.0, CatalystConfig.beRenderDistanceSq);
		assertEquals(40, CatalystConfig.beltItemDistance);
		// A fluidLodDistance of 0 is accepted and squares to 0.0, unlike the soundBudget of 0
		// below.
		assertEquals(0.0, CatalystConfig.fluidLodDistanceSq);
		assertEquals(0.25, CatalystConfig.blazeBurnerSmokeDensity);
		// 0 is below the range, so the default stands in its place, in the field and in the file.
		assertEquals(12, CatalystConfig.soundBudget);
		final String file = Files.readString(configDir.resolve("catalyst-client.toml"));
		assertTrue(file.contains("soundBudget = 12"));
		// Missing keys are written with their comment and default.
		assertTrue(file.contains("[misc]"));
		assertTrue(file.contains("#Range: 1 ~ 40\n\tcrafterRedstonePollInterval = 8"));
	}

	@Test
	void anEditReachesTheFieldsOnReload() throws IOException {
		final ModConfig config = start("[rendering]\nbeltItemRenderDistance = 40\n");
		final Path file = configDir.resolve(config.getFileName());
		// Only one value changes, so the rest of the corrected file stays as the first load left
		// it.
		Files.writeString(file, Files.readString(file).replace("beltItemRenderDistance = 40", "beltItemRenderDistance = 50"));

		// A second load on the same ModConfig posts Reloading, so this covers the reload path.
		config.load(configDir);

		assertEquals(50, CatalystConfig.beltItemDistance);
	}

	@Test
	void aConfigOfAnotherSpecLeavesTheFieldsAlone() throws IOException {
		start("[sounds]\nsoundBudget = 20\n");
		// Set after the load, so any copy made by the other config's event would replace the 30.
		CatalystConfig.soundBudget = 30;
		final ModContainer other = new ModContainer("other", modBus);
		// Shares the mod bus, so its Loading event also reaches Catalyst's listeners.
		other.registerConfig(ModConfig.Type.CLIENT, new ModConfigSpec.Builder().build());

		other.getConfigs().get(0).load(configDir);

		assertEquals(30, CatalystConfig.soundBudget);
	}
}
