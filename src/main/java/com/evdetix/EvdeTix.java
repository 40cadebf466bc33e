/*
 * Registers the mod's COMMON config spec while the mod is constructed, so the loader creates and
 * reads evdetix-common.toml that OptimizeConfig's getters later query.
 */
package com.evdetix;

import com.evdetix.config.OptimizeConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(EvdeTix.MODID)
public class EvdeTix {

	public static final String MODID = "evdetix";
	public static final Logger LOGGER = LogManager.getLogger("EvdeTix");

	public EvdeTix() {
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, OptimizeConfig.SPEC,
				MODID + "-common.toml");
	}
}
