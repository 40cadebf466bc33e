/*
 * Checks the mixin's prefix-sum lookup against plain per-container reads. Ten containers with
 * sizes rising by one are linked and refreshed, each network slot is compared in order with the
 * slot it maps to, and the prefix array is read by reflection. A second test reads the network
 * from inside a container's own read.
 */
package com.evdetix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tom.storagemod.util.MultiItemHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

import standin.Server;

/** On more than 8 containers the prefix-sum lookup answers exactly what the stock scan does. */
class FastLookupTest {

	private final MultiItemHandler network = new MultiItemHandler();

	/** The prefix array the mixin keeps; absent when the mixin is not applied. */
	static int[] baseIndex(MultiItemHandler network) throws Exception {
		// getDeclaredField throws NoSuchFieldException when the class was loaded without the
		// mixin's field.
		Field field = MultiItemHandler.class.getDeclaredField("evdetix$baseIndex");
		field.setAccessible(true);
		return (int[]) field.get(network);
	}

	/** Relinks ten containers of sizes first to first + 9 and reads every slot back. */
	private void assertReadsAsStock(int first) {
		List<Server.Container> containers = new ArrayList<>();
		network.clear();
		for (int c = first; c < first + 10; c++) {
			Server.Container container = new Server.Container(c);
			for (int s = 0; s < c; s++) {
				// Each slot differs by item name and count, so a wrong container or a wrong offset
				// fails the comparison.
				container.slots[s] = new ItemStack("c" + c, s + 1);
			}
			containers.add(container);
			network.add(LazyOptional.of(() -> container));
		}
		network.refresh();
		int slot = 0;
		for (Server.Container container : containers) {
			for (ItemStack stack : container.slots) {
				assertEquals(stack, network.getStackInSlot(slot++));
			}
		}
		assertEquals(ItemStack.f_41583_, network.getStackInSlot(slot));
	}

	@Test
	void answersEverySlotAsTheStockScanAfterEachRefresh() throws Exception {
		assertReadsAsStock(1);
		// Entry i is container i's first network slot, so sizes 1, 2, 3 give 0, 1, 3; the last
		// entry is the total, 55.
		assertArrayEquals(new int[] {0, 1, 3, 6, 10, 15, 21, 28, 36, 45, 55}, baseIndex(network));
		assertReadsAsStock(3);
		// Sizes 3 to 12 total 75, so the array was rebuilt on the second refresh rather than kept
		// from the first.
		assertEquals(75, baseIndex(network)[10]);
	}

	@Test
	void nestedReadAnswersEmpty() {
		ItemStack[] nested = new ItemStack[1];
		Server.Container reentrant = new Server.Container(1) {

			public ItemStack getStackInSlot(int slot) {
				nested[0] = network.getStackInSlot(0);
				return new ItemStack("stone", 1);
			}
		};
		Collections.nCopies(9, reentrant).forEach(c -> network.add(LazyOptional.of(() -> c)));
		network.refresh();
		assertEquals(new ItemStack("stone", 1), network.getStackInSlot(8));
		// The inner read hits the calling guard and answers empty; without that guard, each read
		// would start another and recurse without end.
		assertEquals(ItemStack.f_41583_, nested[0]);
	}
}
