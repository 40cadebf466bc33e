// Stand-in for the storage mod's terminal: an item index rebuilt from its network.
package com.tom.storagemod.tile;

import com.tom.storagemod.util.StoredItemStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;

public class StorageTerminalBlockEntity extends BlockEntity {

	private Map<StoredItemStack, Long> items = new HashMap<>();
	private boolean updateItems;
	private IItemHandler network;

	public void link(IItemHandler network) {
		this.network = network;
		updateItems = true;
	}

	public Map<StoredItemStack, Long> getStacks() {
		updateItems = true;
		return items;
	}

	public void updateServer() {
		if (!updateItems) {
			return;
		}
		items.clear();
		for (int i = 0; i < network.getSlots(); i++) {
			ItemStack stack = network.getStackInSlot(i);
			if (stack.count() > 0) {
				items.merge(new StoredItemStack(stack.item()), (long) stack.count(), Long::sum);
			}
		}
		updateItems = false;
	}
}
