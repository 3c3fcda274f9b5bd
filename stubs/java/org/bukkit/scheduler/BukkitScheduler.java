// Stand-in for the Bukkit API, which no reachable registry serves: only what NameMe calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	// On the main thread
	void runTask(JavaPlugin plugin, Runnable task);

	void runTaskAsynchronously(JavaPlugin plugin, Runnable task);

	// On the main thread, delay and period in ticks (20 a second)
	void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);
}
