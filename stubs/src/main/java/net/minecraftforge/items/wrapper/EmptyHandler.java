// Stand-in for Forge's EmptyHandler: no slots.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * Forge's EmptyHandler also refuses inserts and extracts; only the two reads exist here.
 */
public class EmptyHandler implements IItemHandler {

	public static final IItemHandler INSTANCE = new EmptyHandler();

	@Override
	public int getSlots() {
		return 0;
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		return ItemStack.f_41583_;
	}
}
