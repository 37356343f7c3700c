/*
 * Drives CatalystRuntime's per-tick limits directly, with CatalystConfig fields set before each
 * test and onClientTick starting a fresh tick. Tests change config fields partway through to show
 * that the rules read them on every call, and that onClientTick clears the counters but not the
 * settings. One test constructs Catalyst and posts ClientTickEvent.Pre on NeoForge.EVENT_BUS, so
 * the reset comes from the listener the constructor registers.
 */
package sh.rsap.catalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

class CatalystRuntimeTest {
	@BeforeEach
	void newTick() {
		CatalystConfig.soundGate = true;
		CatalystConfig.soundBudget = 3;
		CatalystConfig.soundDedupLimit = 2;
		CatalystConfig.gateRepeatingSounds = true;
		CatalystConfig.blazeBurnerSoundBudget = 2;
		CatalystConfig.gogglesCache = true;
		// CatalystRuntime's counters and cached goggles answer are static, so this clears what an
		// earlier test left.
		CatalystRuntime.onClientTick();
	}

	// The only test in this JVM that constructs Catalyst (surefire forks one per class), so the
	// tick listener it checks is the one the constructor registers.
	@Test
	void aClientTickStartsANewBudget() {
		final IEventBus modBus = BusBuilder.builder().build();
		new Catalyst(modBus, new ModContainer(Catalyst.MOD_ID, modBus));
		for (int i = 0; i < 3; i++) {
			assertTrue(CatalystRuntime.allowSound("sound" + i, false));
		}
		// Three different keys used the budget of 3, so the fourth fails on the budget and not on
		// the dedup limit of 2.
		assertFalse(CatalystRuntime.allowSound("sound3", false));

		// Only the registered listener can reset the counters here, since onClientTick is not
		// called directly.
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());

		assertTrue(CatalystRuntime.allowSound("sound3", false));
	}

	@Test
	void soundRules() {
		assertTrue(CatalystRuntime.allowSound("mixer", false));
		assertTrue(CatalystRuntime.allowSound("mixer", false));
		// The refused third start is not counted, so 2 of the budget's 3 slots are used.
		assertFalse(CatalystRuntime.allowSound("mixer", false), "past the dedup limit");
		assertTrue(CatalystRuntime.allowSound("saw", false));
		// saw took the third slot, so drill fails on the budget even though drill has not started
		// yet.
		assertFalse(CatalystRuntime.allowSound("drill", false), "past the budget");
		// With gateRepeatingSounds true, a repeating sound goes through the same budget check.
		assertFalse(CatalystRuntime.allowSound("drill", true), "loops count against the budget too");

		CatalystConfig.gateRepeatingSounds = false;
		// The early return happens before counting, so this start takes no slot.
		assertTrue(CatalystRuntime.allowSound("wheel", true));
		CatalystConfig.soundGate = false;
		assertTrue(CatalystRuntime.allowSound("drill", false));

		// With the dedup limit at 0 only the budget holds, and ungated loops were not counted.
		CatalystRuntime.onClientTick();
		CatalystConfig.soundGate = true;
		CatalystConfig.soundDedupLimit = 0;
		assertTrue(CatalystRuntime.allowSound("wheel", true));
		for (int i = 0; i < 3; i++) {
			// A dedup limit of 0 lets mixer start repeatedly, and three starts fill the budget of
			// 3.
			assertTrue(CatalystRuntime.allowSound("mixer", false));
		}
		assertFalse(CatalystRuntime.allowSound("mixer", false));
	}

	@Test
	void crackleBudget() {
		assertTrue(CatalystRuntime.allowBlazeBurnerSound());
		assertTrue(CatalystRuntime.allowBlazeBurnerSound());
		// The budget of 2 is used, so the third crackle this tick is refused.
		assertFalse(CatalystRuntime.allowBlazeBurnerSound());
		CatalystRuntime.onClientTick();
		assertTrue(CatalystRuntime.allowBlazeBurnerSound());

		CatalystConfig.blazeBurnerSoundBudget = 0;
		CatalystRuntime.onClientTick();
		// A budget of 0 refuses even the first crackle, since 0 >= 0.
		assertFalse(CatalystRuntime.allowBlazeBurnerSound());
	}

	@Test
	void gogglesCache() {
		final AtomicInteger checks = new AtomicInteger();
		// The supplier counts its calls and always answers true; this first call runs it and
		// caches the answer.
		CatalystRuntime.isWearingGoggles(() -> checks.incrementAndGet() > 0);
		assertTrue(CatalystRuntime.isWearingGoggles(() -> checks.incrementAndGet() > 0));
		// The second call was answered from the cache, so the check ran only once.
		assertEquals(1, checks.get());
		CatalystRuntime.onClientTick();
		CatalystRuntime.isWearingGoggles(() -> checks.incrementAndGet() > 0);
		assertEquals(2, checks.get());

		CatalystConfig.gogglesCache = false;
		CatalystRuntime.isWearingGoggles(() -> checks.incrementAndGet() > 0);
		CatalystRuntime.isWearingGoggles(() -> checks.incrementAndGet() > 0);
		// With the cache off, each call runs the check: 2 + 2 = 4.
		assertEquals(4, checks.get());
	}
}
