/*
 * Declares the client config for Create sound limiting, render-distance gates and miscellaneous
 * tweaks, and mirrors each setting into a public volatile static field that other code reads
 * directly. The static block builds the spec under three sections: sounds, rendering and misc.
 * Whenever the config loads or reloads, refresh copies the current spec values into the mirror
 * fields. Distance settings used as radius checks are stored squared, and 0 is kept as 0. The
 * mirror fields start at the spec defaults, so they hold usable values before the first refresh.
 */
package sh.rsap.catalyst;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class CatalystConfig {
	/**
	 * Built once by the static block. Refresh compares incoming configs to it by identity, so this
	 * reference must stay the one registered with the container.
	 */
	public static final ModConfigSpec SPEC;

	/**
	 * Spec handles, read only inside refresh; other code uses the volatile copies below instead of
	 * querying the spec.
	 */
	private static final ModConfigSpec.BooleanValue SOUND_GATE;
	private static final ModConfigSpec.IntValue SOUND_BUDGET;
	private static final ModConfigSpec.IntValue SOUND_DEDUP_LIMIT;
	private static final ModConfigSpec.BooleanValue GATE_REPEATING_SOUNDS;
	private static final ModConfigSpec.BooleanValue FLUID_VERTEX_FIX;
	private static final ModConfigSpec.IntValue BE_RENDER_DISTANCE;
	private static final ModConfigSpec.IntValue VALUE_BOX_DISTANCE;
	private static final ModConfigSpec.IntValue BELT_ITEM_DISTANCE;
	private static final ModConfigSpec.IntValue BELT_ITEM_STACK_LOD_DISTANCE;
	private static final ModConfigSpec.BooleanValue BELT_ITEM_LIGHT_CACHE;
	private static final ModConfigSpec.IntValue MACHINE_ITEM_DISTANCE;
	private static final ModConfigSpec.IntValue FLUID_LOD_DISTANCE;
	private static final ModConfigSpec.BooleanValue TANK_SEGMENT_COLLECTION_FIX;
	private static final ModConfigSpec.BooleanValue CACHE_VISUALIZATION_CHECK;
	private static final ModConfigSpec.BooleanValue GOGGLES_CACHE;
	private static final ModConfigSpec.IntValue CRAFTER_REDSTONE_INTERVAL;
	private static final ModConfigSpec.BooleanValue SABLE_LIGHT_ENGINE_FIX;
	private static final ModConfigSpec.BooleanValue SOUNDSCAPES_EARLY_EXIT;
	private static final ModConfigSpec.IntValue BLAZE_BURNER_SOUND_BUDGET;
	private static final ModConfigSpec.BooleanValue BLAZE_BURNER_SMOKE_CULLING;
	private static final ModConfigSpec.DoubleValue BLAZE_BURNER_SMOKE_DENSITY;

	/**
	 * Each default here equals the matching spec default, so readers see sensible values before
	 * the first Loading event. Volatile makes a write from refresh on one thread visible to
	 * readers on other threads without locking.
	 */
	public static volatile boolean soundGate = true;
	public static volatile int soundBudget = 12;
	public static volatile int soundDedupLimit = 2;
	public static volatile boolean gateRepeatingSounds = true;
	public static volatile boolean fluidVertexFix = true;
	/**
	 * Held as squared blocks (48 gives 2304.0), so readers can compare against a squared distance
	 * without taking a square root.
	 */
	public static volatile double beRenderDistanceSq = 48.0 * 48.0;
	public static volatile double valueBoxDistanceSq = 20.0 * 20.0;
	/**
	 * Unlike the distance fields around it, both belt distances stay in plain blocks, because
	 * refresh copies them unsquared.
	 */
	public static volatile int beltItemDistance = 32;
	public static volatile int beltItemStackLodDistance = 8;
	public static volatile boolean beltItemLightCache = true;
	public static volatile double machineItemDistanceSq = 32.0 * 32.0;
	public static volatile double fluidLodDistanceSq = 24.0 * 24.0;
	public static volatile boolean tankSegmentCollectionFix = true;
	public static volatile boolean cacheVisualizationCheck = true;
	public static volatile boolean gogglesCache = true;
	/**
	 * Counted in checks, not ticks; the spec keeps it between 1 and 40.
	 */
	public static volatile int crafterRedstoneInterval = 8;
	public static volatile boolean sableLightEngineFix = true;
	public static volatile boolean soundScapesEarlyExit = true;
	public static volatile int blazeBurnerSoundBudget = 2;
	public static volatile boolean blazeBurnerSmokeCulling = true;
	/**
	 * A fraction the spec holds between 0.0 and 1.0.
	 */
	public static volatile double blazeBurnerSmokeDensity = 0.5;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		// Each push opens a named table in the config file and must be matched by a pop before the
		// next section starts and before build.
		builder.push("sounds");

		// The handle comes back from define; the key string, not the field name, is what appears
		// in the file.
		SOUND_GATE = builder
				.comment("Master switch for the Create sound limiter below (dedup + per-tick budget).",
						 "Fixes render-thread stalls caused by machines (e.g. mechanical mixers) spamming the sound engine.",
						 "Note: sounds are never limited by distance. A sound's coordinates are not always where it",
						 "is heard - Sable projects sub-level (ship) sounds elsewhere - so distance is not usable here.")
				.define("soundGate", true);

		SOUND_BUDGET = builder
				.comment("Maximum Create sounds started per client tick. Excess plays are dropped.",
						 "Overlapping identical machine sounds are inaudible anyway; dropping them prevents stutters.")
				.defineInRange("soundBudget", 12, 1, 100);

		SOUND_DEDUP_LIMIT = builder
				.comment("Maximum times the SAME Create sound can start per client tick.",
						 "A wall of mixers starts dozens of identical overlapping sounds; more than ~2 is inaudible.",
						 "This is the main fix for sound-engine render stalls near machine farms. 0 disables.")
				.defineInRange("soundDedupLimit", 2, 0, 32);

		// Boolean toggles use define, which takes only a key and a default; defineInRange adds the
		// bounds.
		GATE_REPEATING_SOUNDS = builder
				.comment("Apply the per-tick sound budget to Create's repeating ambient loops (crushing wheels etc.).",
						 "Dropped plays simply retry on their next repeat cycle.")
				.define("gateRepeatingSounds", true);

		SOUNDSCAPES_EARLY_EXIT = builder
				.comment("Check distance before config lookups in Create's ambient SoundScapes system.")
				.define("soundScapesEarlyExit", true);

		BLAZE_BURNER_SOUND_BUDGET = builder
				.comment("Maximum blaze burner campfire crackles started per client tick.",
						 "Every lit burner rolls for one on each of vanilla's ~1334 random block animate ticks,",
						 "so a burner farm floods and saturates the sound engine - which is what makes all audio",
						 "crackle and cut out. Two per tick is indistinguishable from ten. 0 silences them.")
				.defineInRange("blazeBurnerSoundBudget", 2, 0, 64);

		builder.pop();
		builder.push("rendering");

		FLUID_VERTEX_FIX = builder
				.comment("Remove a redundant pose-matrix copy allocated for EVERY fluid vertex Create renders",
						 "(fluid tanks, basins, spouts, item drains, glass pipes). Safe; purely an allocation fix.")
				.define("fluidVertexFix", true);

		BE_RENDER_DISTANCE = builder
				.comment("Create block entity renderers (fluid in tanks/basins, gauge dials, belt items, ...) are skipped",
						 "beyond this distance in blocks. Vanilla default is 64. 0 disables the gate.")
				.defineInRange("blockEntityRenderDistance", 48, 0, 256);

		VALUE_BOX_DISTANCE = builder
				.comment("Filter/link item value boxes on machines are not rendered beyond this distance in blocks.",
						 "They are ~6 pixels tall; 20 blocks is generous. 0 disables the gate.")
				.defineInRange("valueBoxRenderDistance", 20, 0, 128);

		BELT_ITEM_DISTANCE = builder
				.comment("Items on belts are not rendered beyond this distance in blocks (the belt itself still renders).",
						 "Belt items always use the slow vanilla item renderer, per item, per frame. 0 disables the gate.")
				.defineInRange("beltItemRenderDistance", 32, 0, 256);

		BELT_ITEM_STACK_LOD_DISTANCE = builder
				.comment("Within this distance in blocks, a stack on a belt draws its model multiple times so it",
						 "looks like a pile (a full stack draws 4x). Beyond it, one copy is drawn.",
						 "This is the single biggest lever for belts carrying thousands of items.",
						 "Create's own value is 16; 8 keeps the piles on the belts you are working at while",
						 "cutting the cost across the rest of a factory. Set to 16 to restore Create's look.")
				.defineInRange("beltItemStackLodDistance", 8, 0, 64);

		BELT_ITEM_LIGHT_CACHE = builder
				.comment("Reuse the light value between belt items that share a belt segment, instead of a",
						 "light lookup per item per frame. No visual change.")
				.define("beltItemLightCache", true);

		MACHINE_ITEM_DISTANCE = builder
				.comment("Items shown inside/on machines (basin ingredients, depot and ejector items) are not",
						 "rendered beyond this distance in blocks. 0 disables the gate.")
				.defineInRange("machineItemRenderDistance", 32, 0, 256);

		FLUID_LOD_DISTANCE = builder
				.comment("Beyond this distance in blocks, fluid surfaces render as one stretched quad per face",
						 "instead of one quad per block (a 3x30 tank side drops from 90 quads to 1).",
						 "The texture stretches slightly at distance. 0 disables the LOD.")
				.defineInRange("fluidLodDistance", 24, 0, 256);

		TANK_SEGMENT_COLLECTION_FIX = builder
				.comment("Stop non-controller fluid tank segments from being collected as renderable block",
						 "entities at all. Only the controller of a multiblock tank draws anything, but every",
						 "other segment still costs a dispatch, a pose push/pop and a section lookup per frame.",
						 "Disable if fluid ever fails to appear in a tank after the multiblock changes.")
				.define("tankSegmentCollectionFix", true);

		CACHE_VISUALIZATION_CHECK = builder
				.comment("Cache the Flywheel-backend check contraption rendering performs once per mounted",
						 "block entity per frame. The result only changes when the backend is toggled.")
				.define("cacheVisualizationCheck", true);

		BLAZE_BURNER_SMOKE_CULLING = builder
				.comment("Let your particle setting apply to blaze burner smoke. Create spawns it as an",
						 "'always visible' particle, which deliberately bypasses the distance limit, so every",
						 "burner within 32 blocks emits smoke that collides with terrain each tick and does a",
						 "light lookup each frame. This is by far the biggest cost of a burner farm.")
				.define("blazeBurnerSmokeCulling", true);

		BLAZE_BURNER_SMOKE_DENSITY = builder
				.comment("Fraction of blaze burner smoke plumes actually spawned. Create's own value is 1.0.",
						 "Culling above only applies past vanilla's 32 block particle limit, so this is the only",
						 "lever while you are standing inside a burner farm - and burner smoke is by far the most",
						 "expensive thing in Create (measured ~46% of frame time in a chunk of burners: each plume",
						 "collides with terrain every tick and does a light lookup every frame). Cost scales",
						 "linearly with this, so 0.5 halves it for a barely perceptible change; Create defaults",
						 "its own fan particles to 0.5 for the same reason. Set to 1.0 to restore Create's look.")
				.defineInRange("blazeBurnerSmokeDensity", 0.5, 0.0, 1.0);

		builder.pop();
		builder.push("misc");

		CRAFTER_REDSTONE_INTERVAL = builder
				.comment("Mechanical crafters poll for a redstone signal twice per tick, per crafter, on the",
						 "client - twelve block lookups each - purely for edge-detection bookkeeping (crafting",
						 "runs server-side). The client re-polls after this many checks instead; a redstone edge",
						 "is still noticed within ~2 ticks at the default. 1 restores vanilla behaviour.",
						 "Server and Ponder behaviour are never affected.")
				.defineInRange("crafterRedstonePollInterval", 8, 1, 40);

		SABLE_LIGHT_ENGINE_FIX = builder
				.comment("Derive Sable ship-plot light layers from the dimension instead of the world engine's",
						 "internal fields, which light-engine rewrite mods (ScalableLux) null out - without this,",
						 "plots are built with all light layers disabled under such mods. Behaviour-neutral when",
						 "no light-engine mod is installed. Launching Sable+ScalableLux together additionally",
						 "requires stripping Sable's declared incompatibility (see Catalyst's tools/ directory).")
				.define("sableLightEngineFix", true);

		GOGGLES_CACHE = builder
				.comment("Cache GogglesItem.isWearingGoggles per tick. Create and several addons call it every",
						 "frame and registered predicates may walk Curios inventories.")
				.define("gogglesCache", true);

		builder.pop();

		// Built only after the last pop and assigned last, so SPEC covers every value defined
		// above.
		SPEC = builder.build();
	}

	/**
	 * Runs for both Loading and Reloading events, which may carry a config other than this one;
	 * the identity check skips any config built from another spec. Every handle is read fresh, so
	 * values from the file replace the defaults written at class load.
	 */
	static void refresh(final ModConfig config) {
		if (config.getSpec() != SPEC) {
			return;
		}

		soundGate = SOUND_GATE.get();
		soundBudget = SOUND_BUDGET.get();
		soundDedupLimit = SOUND_DEDUP_LIMIT.get();
		gateRepeatingSounds = GATE_REPEATING_SOUNDS.get();
		fluidVertexFix = FLUID_VERTEX_FIX.get();

		int beRenderDistance = BE_RENDER_DISTANCE.get();
		// Casting before multiplying computes the square in double: 48 yields 2304.0. The range
		// minimum is 0, so the <= 0 branch only ever sees 0 and writes 0, the value the spec
		// comment says disables the gate.
		beRenderDistanceSq = beRenderDistance <= 0 ? 0 : (double) beRenderDistance * beRenderDistance;

		int valueBoxDistance = VALUE_BOX_DISTANCE.get();
		// Squared the same way, so the default 20 gives 400.0.
		valueBoxDistanceSq = valueBoxDistance <= 0 ? 0 : (double) valueBoxDistance * valueBoxDistance;

		// Copied in blocks, not squared, to match how these fields are declared.
		beltItemDistance = BELT_ITEM_DISTANCE.get();
		beltItemStackLodDistance = BELT_ITEM_STACK_LOD_DISTANCE.get();
		beltItemLightCache = BELT_ITEM_LIGHT_CACHE.get();

		int machineItemDistance = MACHINE_ITEM_DISTANCE.get();
		// The default 32 becomes 1024.0.
		machineItemDistanceSq = machineItemDistance <= 0 ? 0 : (double) machineItemDistance * machineItemDistance;

		int fluidLodDistance = FLUID_LOD_DISTANCE.get();
		// The default 24 becomes 576.0; 0 stays 0, matching the spec comment that 0 disables the
		// LOD.
		fluidLodDistanceSq = fluidLodDistance <= 0 ? 0 : (double) fluidLodDistance * fluidLodDistance;

		tankSegmentCollectionFix = TANK_SEGMENT_COLLECTION_FIX.get();
		cacheVisualizationCheck = CACHE_VISUALIZATION_CHECK.get();
		gogglesCache = GOGGLES_CACHE.get();
		crafterRedstoneInterval = CRAFTER_REDSTONE_INTERVAL.get();
		sableLightEngineFix = SABLE_LIGHT_ENGINE_FIX.get();
		soundScapesEarlyExit = SOUNDSCAPES_EARLY_EXIT.get();
		blazeBurnerSoundBudget = BLAZE_BURNER_SOUND_BUDGET.get();
		blazeBurnerSmokeCulling = BLAZE_BURNER_SMOKE_CULLING.get();
		// Every mirror field is written in this method. A new setting needs a handle, a define
		// call, a volatile field and a line here, or it keeps its class-load default forever.
		blazeBurnerSmokeDensity = BLAZE_BURNER_SMOKE_DENSITY.get();
	}
}
