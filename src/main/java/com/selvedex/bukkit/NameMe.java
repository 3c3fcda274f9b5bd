/*
 * Starts the plug-in by saving the default config if none exists and wrapping the loaded config in
 * a ConfigCache. It then binds the name command to its executor. When caching is on, it schedules
 * a repeating task that empties the shared player cache.
 */
package com.selvedex.bukkit;

import com.selvedex.bukkit.command.CommandNameMe;
import com.selvedex.bukkit.util.NameMeConfig;
import com.selvedex.shared.ConfigCache;
import com.selvedex.shared.PlayerCache;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class NameMe extends JavaPlugin {

	public ConfigCache cc;
	
	@Override
	public void onEnable() {
		saveDefaultConfig();
		// cc must be set here before startPlayerCacheService runs, since that method and its timer
		// task read it.
		cc = new ConfigCache(new NameMeConfig(getConfig()));
		getCommand("name").setExecutor(new CommandNameMe());
		startPlayerCacheService();
	}
	
	public void startPlayerCacheService() {
		// With a retention of 5 minutes the period is 5 * 60 * 20 = 6000 ticks, and a delay of 0
		// makes the first clear run at once.
		if(cc.isCacheEnabled()) {
			// Minutes to ticks, 20 ticks a second
			getServer().getScheduler().runTaskTimer(this, () -> {
				PlayerCache.getInstance().getCacheList().clear();
				if(cc.isDebug()) {
					getLogger().info(ChatColor.GREEN + "Clearing NameMe cache!");
				}
			}, 0, cc.getCacheRetention() * 60 * 20L);
		}
	}
}
