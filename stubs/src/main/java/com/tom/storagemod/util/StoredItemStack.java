// Stand-in for the storage mod's StoredItemStack: the item index key.
package com.tom.storagemod.util;

public record StoredItemStack(String item) {
}
