// Stand-in for Minecraft's BlockEntity: the level it is placed in.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.Level;

public class BlockEntity {

	public Level level;

	public Level m_58904_() {
		return level;
	}
}
