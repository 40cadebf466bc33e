package com.evdetix.mixin;

import com.tom.storagemod.util.MultiItemHandler;
import com.evdetix.config.OptimizeConfig;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes {@code MultiItemHandler.getStackInSlot} cheap on large networks.
 *
 * <p>Tom's Simple Storage concatenates every container of a network into one flat slot number
 * space, handing each container only the local index that falls inside it. Finding the container
 * is then a linear scan over {@code invSizes}.
 *
 * <p>That is {@code O(N)} per read. The item index is built by reading every slot of the network,
 * so the whole pass is {@code O(N * 27 * N)}. This mixin replaces the lookup with a prefix-sum
 * array and a binary search - the same structure Forge's own {@code CombinedInvWrapper} uses -
 * which returns the same container and therefore the same stack, in {@code O(log N)}.
 */
@Mixin(MultiItemHandler.class)
public class MultiItemHandlerMixin {

	/** Up to this many containers the original lookup is kept. */
	@Unique
	private static final int TOMSTORAGEPERFORMANCEOPTIMIZATION$THRESHOLD = 8;

	@Shadow(remap = false)
	private List<LazyOptional<IItemHandler>> handlers;

	@Shadow(remap = false)
	private int[] invSizes;

	@Shadow(remap = false)
	private int invSize;

	@Shadow(remap = false)
	private boolean calling;

	/** base[i] = global slot the i-th container starts at; base[n] = total slot count. */
	@Unique
	private int[] evdetix$baseIndex;

	/**
	 * Starts dirty so the first lookup always builds the prefix array.
	 */
	@Unique
	private boolean evdetix$baseDirty = true;

	// --- invalidate the index whenever the handler list can have changed ------------------------

	@Inject(method = "refresh", at = @At("TAIL"), remap = false, require = 0)
	private void evdetix$invalidateOnRefresh(CallbackInfo ci) {
		// Any of these three mutators can change container count or sizes, so the next lookup
		// rebuilds base from invSizes.
		evdetix$baseDirty = true;
	}

	@Inject(method = "clear", at = @At("TAIL"), remap = false, require = 0)
	private void evdetix$invalidateOnClear(CallbackInfo ci) {
		evdetix$baseDirty = true;
	}

	@Inject(method = "add", at = @At("TAIL"), remap = false, require = 0)
	private void evdetix$invalidateOnAdd(CallbackInfo ci) {
		evdetix$baseDirty = true;
	}

	// --- the hot path ---------------------------------------------------------------------------

	@Inject(method = "getStackInSlot", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private void evdetix$fastSlotLookup(int slot, CallbackInfoReturnable<ItemStack> cir) {
		// Returning without setting a value lets the original method run unchanged.
		if (!OptimizeConfig.fastSlotLookup()) {
			return;
		}
		int n = invSizes.length;
		// Small networks keep the original loop and its behaviour untouched.
		if (n <= TOMSTORAGEPERFORMANCEOPTIMIZATION$THRESHOLD) {
			return;
		}
		// Re-entrancy and range guards.
		if (calling) {
			// Mirrors the original reentrancy guard: a nested read while a container is being
			// queried yields empty.
			cir.setReturnValue(ItemStack.f_41583_);
			return;
		}
		// Slots past the total yield empty; the search below assumes slot < base[n].
		if (slot >= invSize) {
			cir.setReturnValue(ItemStack.f_41583_);
			return;
		}

		int[] base = evdetix$baseIndex;
		// Length check also catches a resized invSizes even if no mutator hook fired.
		if (evdetix$baseDirty || base == null || base.length != n + 1) {
			base = new int[n + 1];
			int acc = 0;
			// Example: sizes 27, 27, 54 give base = 0, 27, 54, 108.
			for (int j = 0; j < n; j++) {
				base[j] = acc;
				acc += invSizes[j];
			}
			base[n] = acc;
			evdetix$baseIndex = base;
			evdetix$baseDirty = false;
		}

		// The last container whose base is <= slot.
		int lo = 1;
		int hi = n;
		// Defaults to n, so slots in the last container resolve to j = n - 1.
		int idx = n;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (base[mid] > slot) {
				idx = mid;
				hi = mid - 1;
			} else {
				lo = mid + 1;
			}
		}
		int j = idx - 1;
		// Guards against handlers and invSizes disagreeing in length.
		if (j < 0 || j >= handlers.size()) {
			cir.setReturnValue(ItemStack.f_41583_);
			return;
		}
		IItemHandler handler = handlers.get(j).orElse(EmptyHandler.INSTANCE);
		// Flag set around the inner read so reentry hits the guard above; an exception from the
		// handler would leave it set.
		calling = true;
		ItemStack result = handler.getStackInSlot(slot - base[j]);
		calling = false;
		cir.setReturnValue(result);
	}
}
