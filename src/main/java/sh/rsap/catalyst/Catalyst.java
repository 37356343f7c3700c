/*
 * Client-only mod entry point. It registers the client config spec, refreshes the cached config
 * fields when that config loads or reloads, and hands every pre-phase client tick to
 * CatalystRuntime.
 */
package sh.rsap.catalyst;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = Catalyst.MOD_ID, dist = Dist.CLIENT)
public class Catalyst {
	public static final String MOD_ID = "catalyst";

	public Catalyst(final IEventBus modBus, final ModContainer container) {
		container.registerConfig(ModConfig.Type.CLIENT, CatalystConfig.SPEC);

		// Both loading and reloading must refresh, or edits made while the game runs would leave
		// the cached fields stale.
		modBus.addListener((final ModConfigEvent.Loading event) -> CatalystConfig.refresh(event.getConfig()));
		modBus.addListener((final ModConfigEvent.Reloading event) -> CatalystConfig.refresh(event.getConfig()));

		NeoForge.EVENT_BUS.addListener((final ClientTickEvent.Pre event) -> CatalystRuntime.onClientTick());
	}
}
