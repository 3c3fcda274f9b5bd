// Stand-in for the Bukkit API, which no reachable registry serves: only what NameMe calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player getPlayer(String name);

	Player getPlayerExact(String name);

	BukkitScheduler getScheduler();

	CommandSender getConsoleSender();
}
