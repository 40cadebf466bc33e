package com.evdetix.mixin;

import com.tom.storagemod.tile.StorageTerminalBlockEntity;
import com.tom.storagemod.util.StoredItemStack;
import com.evdetix.config.OptimizeConfig;

import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Debounces the item-index rebuild the terminal screen keeps triggering.
 *
 * <p>{@code StorageTerminalBlockEntity.getStacks()} sets the dirty flag every time it is read, so
 * while a screen is open the network is re-read every tick. Gating the mark to once per
 * {@code rescanIntervalTicks} leaves the index at most that old while the screen is open.
 *
 * <p>The {@code items} map itself is never touched and every other writer of the flag still
 * writes it directly.
 */
@Mixin(StorageTerminalBlockEntity.class)
public class StorageTerminalBlockEntityMixin {

	@Shadow(remap = false)
	private Map<StoredItemStack, Long> items;

	@Shadow(remap = false)
	private boolean updateItems;

	/**
	 * MIN_VALUE means "never marked", so the first read always marks.
	 */
	@Unique
	private long evdetix$lastMark = Long.MIN_VALUE;

	@Inject(method = "getStacks", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private void evdetix$throttledDirtyMark(CallbackInfoReturnable<Map<StoredItemStack, Long>> cir) {
		if (!OptimizeConfig.throttleRescan()) {
			return;
		}
		// Level is null before the block entity is placed; then the original method runs.
		Level level = ((BlockEntity) (Object) this).m_58904_();
		if (level == null) {
			return;
		}
		// Game time in ticks; a world reload or command can move it backwards, handled below.
		long now = level.m_46467_();
		int interval = OptimizeConfig.rescanIntervalTicks();
		long last = evdetix$lastMark;
		// First use, a rescan that is already due, or a game clock that went backwards all
		// mean "mark now".
		if (last == Long.MIN_VALUE || now - last >= interval || now < last) {
			evdetix$lastMark = now;
			// Only the flag is set; the rebuild itself still happens in updateServer on the next
			// tick.
			updateItems = true;
		}
		// Returning here cancels the original body, which would set the flag unconditionally.
		cir.setReturnValue(items);
	}
}
