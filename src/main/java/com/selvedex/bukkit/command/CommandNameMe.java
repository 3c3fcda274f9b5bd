/*
 * Handles a Bukkit command that shows a player's name history. Senders without the nameme.use
 * permission get the permission-denied message, no arguments prints the help lines, and any other
 * count besides one prints the invalid-arguments message. With one name it first checks
 * PlayerCache, keyed by the name as typed. On a miss it asks UUIDUtil for the history, resolving
 * the name through the Mojang API unless an online player has that exact name. The callbacks print
 * each line, add debug timing and store the lines in PlayerCache.
 */
package com.selvedex.bukkit.command;

import com.selvedex.bukkit.NameMe;
import com.selvedex.bukkit.util.UUIDUtil;
import com.selvedex.shared.Callable;
import com.selvedex.shared.PlayerCache;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandNameMe implements CommandExecutor {
	
	/**
	 * Looks up the already loaded plugin instance by its class.
	 */
	private NameMe plugin = NameMe.getPlugin(NameMe.class);
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(sender.hasPermission("nameme.use")) {
			if(args.length == 1) {
				final String user = args[0];
				final UUIDUtil uu = new UUIDUtil(user);
				String localUUID = "";
				try {
					// getPlayerExact returns null when no online player has exactly this name, so
					// the chain throws and the catch leaves localUUID empty; dashes are removed so
					// a 36-character UUID becomes the 32-character form put into the lookup URL.
					localUUID = Bukkit.getServer().getPlayerExact(args[0]).getUniqueId().toString().replaceAll("-", "");
				}catch(Exception e) {
					localUUID = "";
				}
				
				// A hit returns before any request, so a cached name costs no network call.
				if(plugin.cc.isCacheEnabled() && PlayerCache.getInstance().getCacheList().containsKey(user)) {
					for(String s : PlayerCache.getInstance().getCacheList().get(user)) {
						sender.sendMessage(s);
					}
					
					if(plugin.cc.isDebug()) {
						sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using PlayerCache: " + ChatColor.RED + "true");
					}
					return true;
				}
				
				// An empty localUUID means no exact online match, so the name is resolved through
				// the API first, costing two requests in sequence.
				if(localUUID.equalsIgnoreCase("")) { // From API
					final long startTime;
					if(plugin.cc.isDebug()) {
						startTime = System.currentTimeMillis();
					}else {
						startTime = 0;
					}
					
					uu.nameToUUID(new Callable<String>() {

						@Override
						public void onSuccess(String done) {
							// "-1" is left by nameToUUID when its request threw an IOException;
							// both sentinels end the lookup with the invalid-username message.
							if(done.equalsIgnoreCase("Invalid Username") || done.equalsIgnoreCase("-1")) {
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.cc.getInvalidUsernameMessage()));
								return;
							}
									
							uu.getNameHistory(done, sender, new Callable<ArrayList<String>>() {

									@Override
									public void onSuccess(ArrayList<String> done) {
										for(String s : done) {
											sender.sendMessage(s);
										}
										
										if(plugin.cc.isDebug()) {
											long timeElapsed = System.currentTimeMillis() - startTime;
											sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Took " + ChatColor.RED + timeElapsed + "ms" + ChatColor.GREEN + "!");
											sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using cache: " + ChatColor.RED + "false");
										}
										
										// Stored under the name as typed, so only the same
										// spelling hits the cache check above later.
										if(plugin.cc.isCacheEnabled()) {
											PlayerCache.getInstance().addUser(user, done);
										}	
									}
									@Override
									public void onFailure(Throwable cause) {
									}
							});	
						}

						@Override
						public void onFailure(Throwable cause) {
						}
					});
				}else { // From online player
					final long startTime;
					if(plugin.cc.isDebug()) {
						startTime = System.currentTimeMillis();
					}else {
						startTime = 0;
					}
					
					// The online player's UUID goes straight to the history lookup, so only one
					// request is made.
					uu.getNameHistory(localUUID, sender, new Callable<ArrayList<String>>() {

							@Override
							public void onSuccess(ArrayList<String> done) {
								for(String s : done) {
									sender.sendMessage(s);
								}
								
								if(plugin.cc.isDebug()) {
									long timeElapsed = System.currentTimeMillis() - startTime;
									sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Took " + ChatColor.RED + timeElapsed + "ms" + ChatColor.GREEN + "!");
									sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using cache: " + ChatColor.RED + "true");
								}
								
								if(plugin.cc.isCacheEnabled()) {
									PlayerCache.getInstance().addUser(user, done);
								}	
							}
							@Override
							public void onFailure(Throwable cause) {
							}
					});	
				}
			}else if(args.length == 0) {	
				for(String s : plugin.cc.getHelpMessage()) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
				}
			}else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.cc.getInvalidArgumentsMessage()));
			}
		}else {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.cc.getPermissionDeniedMessage()));
		}
		// Every branch returns true, so Bukkit never prints the command's usage text.
		return true;
	}
}
