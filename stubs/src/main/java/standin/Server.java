// Stand-in for the Forge dedicated server, ticking an open terminal screen.
package standin;

import com.evdetix.EvdeTix;
import com.evdetix.config.OptimizeConfig;
import com.tom.storagemod.tile.StorageTerminalBlockEntity;
import com.tom.storagemod.util.MultiItemHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;

public class Server {

	/**
	 * Slots can only be read here; a Forge container's item handler also offers insertItem and
	 * extractItem.
	 */
	public static class Container implements IItemHandler {

		public final ItemStack[] slots;
		public long reads;

		public Container(int size) {
			slots = new ItemStack[size];
			Arrays.fill(slots, ItemStack.f_41583_);
		}

		public int getSlots() {
			return slots.length;
		}

		public ItemStack getStackInSlot(int slot) {
			reads++;
			return slots[slot];
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println("mod " + new EvdeTix().getClass().getAnnotation(Mod.class).value());
		loadConfigs(Path.of("config"));
		System.out.println("enabled=" + OptimizeConfig.enabled() + " throttleRescan=" + OptimizeConfig.throttleRescan()
				+ " rescanIntervalTicks=" + OptimizeConfig.rescanIntervalTicks()
				+ " fastSlotLookup=" + OptimizeConfig.fastSlotLookup());
		List<Container> containers = parse(Files.readAllLines(Path.of(args[0])));
		Level level = new Level();
		StorageTerminalBlockEntity terminal = link(network(containers), level);
		long nanos = 0;
		// Ticks run back to back rather than being paced at Minecraft's 20 per second, so only the
		// time spent in updateServer is measured.
		for (int t = Integer.parseInt(args[1]); t > 0; t--) {
			nanos += tick(level, terminal);
		}
		terminal.getStacks().entrySet().stream().map(e -> e.getKey().item() + " " + e.getValue()).sorted()
				.forEach(System.out::println);
		long reads = containers.stream().mapToLong(c -> c.reads).sum();
		int slots = containers.stream().mapToInt(Container::getSlots).sum();
		System.out.println("rescans " + reads / Math.max(slots, 1) + ", updateServer " + nanos / 1_000_000 + " ms");
	}

	public static void loadConfigs(Path dir) throws Exception {
		Files.createDirectories(dir);
		ModLoadingContext.get().configs.forEach((name, spec) -> spec.load(dir.resolve(name)));
	}

	/** A container a line: its slot count, then item*count words. */
	public static List<Container> parse(List<String> lines) {
		List<Container> containers = new ArrayList<>();
		for (String line : lines) {
			String[] words = line.trim().split("\\s+");
			try {
				Container container = new Container(Integer.parseInt(words[0]));
				for (int i = 1; i < words.length; i++) {
					String[] stack = words[i].split("\\*", 2);
					container.slots[i - 1] = new ItemStack(stack[0], Integer.parseInt(stack[1]));
				}
				containers.add(container);
			} catch (RuntimeException e) {
				System.err.println("line " + (containers.size() + 1) + " does not parse: " + line);
				System.exit(1);
			}
		}
		return containers;
	}

	public static MultiItemHandler network(List<? extends IItemHandler> containers) {
		MultiItemHandler network = new MultiItemHandler();
		containers.forEach(c -> network.add(LazyOptional.of(() -> c)));
		network.refresh();
		return network;
	}

	public static StorageTerminalBlockEntity link(IItemHandler network, Level level) {
		StorageTerminalBlockEntity terminal = new StorageTerminalBlockEntity();
		// level is a public field in this stub; in Minecraft it is protected and set through
		// setLevel.
		terminal.level = level;
		terminal.link(network);
		return terminal;
	}

	/** An open screen's tick; answers the nanoseconds spent in updateServer. */
	public static long tick(Level level, StorageTerminalBlockEntity terminal) {
		level.gameTime++;
		terminal.getStacks();
		long start = System.nanoTime();
		terminal.updateServer();
		return System.nanoTime() - start;
	}
}
