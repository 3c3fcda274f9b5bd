/*
 * Sets up the BungeeCord side of the plugin: on enable it writes the bundled config.yml into the
 * data folder if absent, registers the command, loads the YAML into NameMeConfig wrapped by a
 * ConfigCache, and starts a repeating PlayerCache purge. The purge step reads cc, so it has to run
 * after cc is assigned.
 */
package com.selvedex.bungee;

import com.google.common.io.ByteStreams;
import com.selvedex.bungee.command.CommandNameMe;
import com.selvedex.bungee.util.NameMeConfig;
import com.selvedex.shared.ConfigCache;
import com.selvedex.shared.PlayerCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class NameMe extends Plugin {

	public NameMeConfig config;
	public ConfigCache cc;
	
	@Override
	public void onEnable() {
		createConfig();
		getProxy().getPluginManager().registerCommand(this, new CommandNameMe());

		config = new NameMeConfig(getConfig());
		cc = new ConfigCache(config);
		startPlayerCacheService();
	}

	@Override
	public void onDisable() {
		
	}
	
	/**
	 * Copies the bundled file only when none exists, so edited settings survive restarts; an I/O
	 * failure aborts enable with a RuntimeException.
	 */
	private void createConfig() {
		if(!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		
		File configFile = new File(getDataFolder(), "config.yml");
		if(!configFile.exists()) {
			try {
				configFile.createNewFile();
				try(InputStream is = getResourceAsStream("config.yml");
						OutputStream os = new FileOutputStream(configFile)){
					ByteStreams.copy(is, os);
				}
			}catch (IOException e) {
				throw new RuntimeException("Unable to create configuration file", e);
			}
		}
	}
	
	/**
	 * Reads config.yml from disk on every call and returns null if loading fails.
	 */
	public Configuration getConfig() {
		try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void startPlayerCacheService() {
		if(cc.isCacheEnabled()) {
			// Empties the whole cache immediately and then every getCacheRetention() minutes; the
			// interval is read once, at enable.
			getProxy().getScheduler().schedule(this, new Runnable() {	
				@Override
				public void run() {
					PlayerCache.getInstance().getCacheList().clear();
					if(cc.isDebug()) {
						getProxy().getLogger().info(ChatColor.GREEN + "Clearing NameMe cache!");
					}
				}
			}, 0, cc.getCacheRetention(), TimeUnit.MINUTES);
		}
	}
}
