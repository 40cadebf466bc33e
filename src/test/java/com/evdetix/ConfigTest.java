/*
 * Checks the registered config: a load into an empty folder writes every key with its comment and
 * default, and a rewritten file, once loaded again, changes both the OptimizeConfig getters and
 * how a ticked terminal reads its network. Server.loadConfigs loads only specs already in
 * ModLoadingContext, so each test builds an EvdeTix first.
 */
package com.evdetix;

import static org.junit.jupiter.api.Assertions.*;

import com.evdetix.config.OptimizeConfig;
import com.tom.storagemod.util.MultiItemHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/** The config file Forge creates from the spec, and what editing it changes. */
class ConfigTest {

	@TempDir
	Path dir;

	@Test
	void loadWritesEveryKeyWithItsCommentAndDefault() throws Exception {
		new EvdeTix();
		Server.loadConfigs(dir);
		String toml = Files.readString(dir.resolve("evdetix-common.toml"));
		// Fragments are matched anywhere in the file, so only the first one checks order: the
		// section comment's last line must sit directly above the [optimizations] header.
		for (String line : List.of("performance optimization\n[optimizations]", "#Master switch.", "enabled = true",
				"#While a storage", "throttleRescan = true", "#How many ticks", "rescanIntervalTicks = 10",
				"#The item index", "fastSlotLookup = true")) {
			assertTrue(toml.contains(line), line);
		}
	}

	@Test
	void editsAreCorrectedAndReadLive() throws Exception {
		new EvdeTix();
		Path file = dir.resolve("evdetix-common.toml");
		// Loading corrects the out-of-range 0 to 10 and fills in the missing keys, yet both
		// getters answer false, so enabled = false overrides them.
		Files.writeString(file, "[optimizations]\nenabled = false\nrescanIntervalTicks = 0\n");
		Server.loadConfigs(dir);
		assertEquals(10, OptimizeConfig.rescanIntervalTicks());
		assertFalse(OptimizeConfig.throttleRescan() || OptimizeConfig.fastSlotLookup());

		List<Server.Container> containers = Server.parse(Collections.nCopies(9, "2"));
		MultiItemHandler network = Server.network(containers);
		Level level = new Level();
		var terminal = Server.link(network, level);
		Server.tick(level, terminal);
		Server.tick(level, terminal);
		// With both switches off, every tick rescans: 2 ticks times container 0's 2 slots gives 4
		// reads.
		assertEquals(2 * 2, containers.get(0).reads);
		assertNull(FastLookupTest.baseIndex(network));

		// Without an enabled key, correction restores its default true, and throttling answers
		// true again.
		Files.writeString(file, "[optimizations]\nrescanIntervalTicks = 5\n");
		Server.loadConfigs(dir);
		assertTrue(OptimizeConfig.throttleRescan());
		assertEquals(5, OptimizeConfig.rescanIntervalTicks());
	}
}
