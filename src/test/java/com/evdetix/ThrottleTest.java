/*
 * Links a terminal to two four-slot containers, the first holding two stone, and counts rescans
 * from container 0's reads as ticks pass. JUnit builds these fields afresh for each test.
 */
package com.evdetix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tom.storagemod.tile.StorageTerminalBlockEntity;
import com.tom.storagemod.util.StoredItemStack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.Server;

/** On the defaults the getters answer before any load: a rescan every 10 ticks. */
class ThrottleTest {

	private final List<Server.Container> containers = Server.parse(List.of("4 stone*2", "4"));
	private final Level level = new Level();
	private final StorageTerminalBlockEntity terminal = Server.link(Server.network(containers), level);

	private long rescansAfter(int ticks) {
		long before = containers.get(0).reads;
		for (int t = 0; t < ticks; t++) {
			Server.tick(level, terminal);
		}
		// Each rescan reads container 0's 4 slots once, so reads divided by 4 give rescans.
		return (containers.get(0).reads - before) / 4;
	}

	@Test
	void rescansOncePerIntervalAndShowsNewItemsWithinIt() {
		// 100 ticks at one rescan per 10 ticks is 10 rescans.
		assertEquals(10, rescansAfter(100));
		containers.get(1).slots[0] = new ItemStack("dirt", 3);
		// Ten ticks make one interval, so the new dirt must appear by then.
		rescansAfter(10);
		assertEquals(3L, terminal.getStacks().get(new StoredItemStack("dirt")));
	}

	@Test
	void clockGoingBackwardsOrNoLevelMarksAtOnce() {
		rescansAfter(3);
		level.gameTime -= 50;
		// After the clock steps back 50 ticks, the very next tick rescans.
		assertEquals(1, rescansAfter(1));
		terminal.level = null;
		// With no level, every tick rescans.
		assertEquals(3, rescansAfter(3));
	}
}
