// Stand-in for the storage mod's MultiItemHandler: a network's containers in one slot space.
package com.tom.storagemod.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;

/**
 * Only the two read methods exist here; Forge's IItemHandler also requires insertItem,
 * extractItem, getSlotLimit and isItemValid.
 */
public class MultiItemHandler implements IItemHandler {

	private List<LazyOptional<IItemHandler>> handlers = new ArrayList<>();
	private int[] invSizes = new int[0];
	private int invSize;
	private boolean calling;

	public void add(LazyOptional<IItemHandler> handler) {
		handlers.add(handler);
	}

	public void clear() {
		handlers.clear();
	}

	public void refresh() {
		invSizes = new int[handlers.size()];
		invSize = 0;
		for (int i = 0; i < invSizes.length; i++) {
			invSizes[i] = handlers.get(i).orElse(EmptyHandler.INSTANCE).getSlots();
			invSize += invSizes[i];
		}
	}

	@Override
	public int getSlots() {
		return invSize;
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		if (calling) {
			return ItemStack.f_41583_;
		}
		for (int i = 0; i < invSizes.length; i++) {
			if (slot < invSizes[i]) {
				calling = true;
				ItemStack stack = handlers.get(i).orElse(EmptyHandler.INSTANCE).getStackInSlot(slot);
				calling = false;
				return stack;
			}
			slot -= invSizes[i];
		}
		return ItemStack.f_41583_;
	}
}
