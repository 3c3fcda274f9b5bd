// Stand-in for the Bukkit API, which no reachable registry serves: only what NameMe calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	UUID getUniqueId();
}
