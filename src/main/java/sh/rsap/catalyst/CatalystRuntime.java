package sh.rsap.catalyst;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The per-tick state behind the limits that CatalystConfig describes. Every client tick starts it
 * anew. The rules read the CatalystConfig fields on each call, so a reload applies at once.
 * Client thread only.
 */
public final class CatalystRuntime {
	private static int soundsThisTick;
	private static final Map<Object, Integer> startsThisTick = new HashMap<>();
	private static int cracklesThisTick;
	private static boolean gogglesKnown;
	private static boolean wearingGoggles;

	private CatalystRuntime() {
	}

	static void onClientTick() {
		soundsThisTick = 0;
		startsThisTick.clear();
		cracklesThisTick = 0;
		gogglesKnown = false;
	}

	/**
	 * Asked before a Create sound starts, with the sound's key; a sound that may start is counted.
	 */
	public static boolean allowSound(final Object sound, final boolean repeating) {
		if (!CatalystConfig.soundGate || (repeating && !CatalystConfig.gateRepeatingSounds)) {
			return true;
		}
		final int started = startsThisTick.getOrDefault(sound, 0);
		// A dedup limit of 0 turns the dedup off; the budget still applies.
		if (soundsThisTick >= CatalystConfig.soundBudget
				|| (CatalystConfig.soundDedupLimit > 0 && started >= CatalystConfig.soundDedupLimit)) {
			return false;
		}
		startsThisTick.put(sound, started + 1);
		soundsThisTick++;
		return true;
	}

	public static boolean allowBlazeBurnerSound() {
		if (cracklesThisTick >= CatalystConfig.blazeBurnerSoundBudget) {
			return false;
		}
		cracklesThisTick++;
		return true;
	}

	/**
	 * With the cache on, the real check runs at most once a tick; the answer holds until the next.
	 */
	public static boolean isWearingGoggles(final BooleanSupplier check) {
		if (!CatalystConfig.gogglesCache) {
			return check.getAsBoolean();
		}
		if (!gogglesKnown) {
			wearingGoggles = check.getAsBoolean();
			gogglesKnown = true;
		}
		return wearingGoggles;
	}
}
