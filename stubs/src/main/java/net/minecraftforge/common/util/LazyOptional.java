// Stand-in for Forge's LazyOptional: a capability resolved on use.
package net.minecraftforge.common.util;

import java.util.function.Supplier;

public record LazyOptional<T>(Supplier<T> supplier) {

	public static <T> LazyOptional<T> of(Supplier<T> supplier) {
		return new LazyOptional<>(supplier);
	}

	public T orElse(T other) {
		T value = supplier.get();
		return value != null ? value : other;
	}
}
