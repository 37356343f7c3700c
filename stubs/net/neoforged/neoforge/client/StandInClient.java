package net.neoforged.neoforge.client;

import java.nio.file.Path;
import java.util.Arrays;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import sh.rsap.catalyst.Catalyst;

/**
 * Stand-in for the NeoForge client, which is not rebuilt here: it does the host's part for this
 * mod and no more. It constructs the mod as the loader would, loads its configs from
 * <game folder>/config, then runs client ticks twenty times a second and reloads a config file
 * when it is edited. Arguments: the game folder, and optionally how many ticks to run.
 */
public class StandInClient {
	public static void main(final String[] args) throws Exception {
		final Path configDir = Path.of(args[0]).resolve("config");
		final long ticks = args.length > 1 ? Long.parseLong(args[1]) : Long.MAX_VALUE;
		final Mod mod = Catalyst.class.getAnnotation(Mod.class);
		if (!Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
			System.out.println("Not constructing " + mod.value() + ": it is not for the client");
			return;
		}
		final IEventBus modBus = BusBuilder.builder().build();
		final ModContainer container = new ModContainer(mod.value(), modBus);
		new Catalyst(modBus, container);
		for (final ModConfig config : container.getConfigs()) {
			config.load(configDir);
			System.out.println("Loaded config file " + configDir.resolve(config.getFileName()));
		}
		// Stopped by a signal, the hook says so; after the last tick it is taken off and run here,
		// since the JVM may not run it once main returns.
		final Thread stopped = new Thread(() -> System.out.println("Client stopped"));
		Runtime.getRuntime().addShutdownHook(stopped);
		for (long tick = 0; tick < ticks; tick++) {
			NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
			for (final ModConfig config : container.getConfigs()) {
				if (config.isChangedOnDisk()) {
					config.load(configDir);
					System.out.println("Reloaded config file " + configDir.resolve(config.getFileName()));
				}
			}
			Thread.sleep(50);
		}
		Runtime.getRuntime().removeShutdownHook(stopped);
		stopped.run();
	}
}
