/*
 * Builds one Forge config spec and exposes its four values through static getters that the storage
 * hooks call each time they run. The static block runs the builder once, keeps the value holder
 * private and publishes only SPEC for registration. The two optimization switches are ANDed with
 * enabled(), so the master switch overrides them. The interval getter is not gated, because its
 * one caller reads it only after throttleRescan() has returned true. Every getter goes through
 * read(), which substitutes the declared default until the file has loaded.
 */
package com.evdetix.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Server-side (COMMON) tuning for Tom's Simple Storage.
 *
 * <p>Every value is read on each use. The optimizations are independent of one another; turn
 * {@link #enabled} off and this jar behaves exactly like an unpatched Tom's Simple Storage.
 */
public final class OptimizeConfig {

	public static final ForgeConfigSpec SPEC;
	private static final Common COMMON;

	static {
		// configure runs the Common constructor against the builder and returns both the value
		// holder and the finished spec, so the handles in COMMON belong to SPEC.
		Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Common::new);
		COMMON = pair.getLeft();
		SPEC = pair.getRight();
	}

	/**
	 * Holds the typed value handles; each is bound to a key path and yields nothing until the spec
	 * is loaded.
	 */
	private static final class Common {

		private final ForgeConfigSpec.BooleanValue enabled;
		private final ForgeConfigSpec.BooleanValue throttleRescan;
		private final ForgeConfigSpec.IntValue rescanIntervalTicks;
		private final ForgeConfigSpec.BooleanValue fastSlotLookup;

		private Common(ForgeConfigSpec.Builder b) {
			// push opens the optimizations section, so every define up to the matching pop lands
			// under it, e.g. optimizations.enabled.
			b.comment("Tom's Simple Storage performance optimization").push("optimizations");

			enabled = b.comment(
					"Master switch. When false this mod does nothing at all and Tom's Simple",
					"Storage behaves exactly as it ships. Every option below restores stock",
					"behaviour on its own, so you can also disable them one at a time.")
					.define("enabled", true);

			throttleRescan = b.comment(
					"While a storage terminal screen is open, the server re-reads every slot of",
					"every container in the network on EVERY tick.",
					"",
					"The chain is: the stock menu's broadcastChanges() (called once per tick by",
					"the server) calls StorageTerminalBlockEntity.getStacks(); that method sets",
					"the dirty flag updateItems = true; and the next updateServer() sees the flag",
					"and rebuilds the whole item index. So the flag is set by a reader, and the",
					"rescan degenerates into 'once per tick for as long as the screen is open'.",
					"",
					"When true the flag is only set once every rescanIntervalTicks ticks. The",
					"index can therefore be up to that many ticks old, which the screen shows as",
					"an item appearing up to half a second late - it is a display refresh, not a",
					"transaction, so nothing can be duplicated or lost.",
					"",
					"Every other writer of the flag (loading, linking a new inventory) is left",
					"alone, so those still trigger an immediate rescan.")
					.define("throttleRescan", true);

			// The spec enforces the range 1 to 200. With the default of 10, a mark at tick 100
			// allows the next mark at tick 110.
			rescanIntervalTicks = b.comment(
					"How many ticks to wait between rescans when throttleRescan is on.",
					"10 = twice a second. 20 = once a second, matching the interval Tom's",
					"Simple Storage already uses for its own connector and hopper updates.",
					"1 = every tick, which is the stock behaviour.")
					.defineInRange("rescanIntervalTicks", 10, 1, 200);

			fastSlotLookup = b.comment(
					"The item index is built by walking a flat slot number from 0 to",
					"getSlots(), calling getStackInSlot(i) for each one. In Tom's Simple",
					"Storage every container in the network is concatenated into one flat",
					"number space, and each getStackInSlot(i) finds the container by",
					"subtracting inventory sizes one at a time until the number fits - a",
					"linear scan. Reading N containers of 27 slots therefore costs about",
					"N * 27 * N operations, and it is that middle N that this option removes.",
					"",
					"When true the container is located with a prefix-sum array and a binary",
					"search instead, the same way Forge's own CombinedInvWrapper does it, which",
					"makes the scan cost N * 27 * log2(N). The slot that is returned is always",
					"the same one, so the item list is identical; only smaller networks than",
					"the threshold below keep the original code path.",
					"",
					"This change is invisible. It is also the one that does the most work on",
					"a large network, so leave it on unless you are isolating a problem.")
					.define("fastSlotLookup", true);

			b.pop();
		}
	}

	/**
	 * A private constructor keeps the class static-only.
	 */
	private OptimizeConfig() {
	}

	public static boolean enabled() {
		return read(true, COMMON.enabled);
	}

	public static boolean throttleRescan() {
		// Short-circuit evaluation means that with enabled() false the throttleRescan value is
		// never read.
		return enabled() && read(true, COMMON.throttleRescan);
	}

	public static int rescanIntervalTicks() {
		// The fallback of 10 equals the defineInRange default.
		return read(10, COMMON.rescanIntervalTicks);
	}

	public static boolean fastSlotLookup() {
		return enabled() && read(true, COMMON.fastSlotLookup);
	}

	/** An unloaded value throws; defer to the spec default until the config parses. */
	private static boolean read(boolean fallback, ForgeConfigSpec.BooleanValue value) {
		// The caller passes the same default its define uses, e.g. true for enabled, so behaviour
		// before loading matches a freshly generated file.
		try {
			return value.get();
		} catch (IllegalStateException notLoadedYet) {
			return fallback;
		}
	}

	/**
	 * Integer counterpart of the boolean read, with the same fallback rule; only
	 * rescanIntervalTicks uses it.
	 */
	private static int read(int fallback, ForgeConfigSpec.IntValue value) {
		try {
			return value.get();
		} catch (IllegalStateException notLoadedYet) {
			return fallback;
		}
	}
}
