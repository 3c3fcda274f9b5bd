// Stand-in for a Bukkit/Spigot server, which is not rebuilt here: it loads NameMe.jar as a server does,
// runs its tasks on a main thread and other threads, and lets typed lines make online players send commands.
// Arguments: NameMe.jar, the Mojang API stand-in's profiles file, the online players ("-Steve": without nameme.use).
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class BukkitServer implements Server, BukkitScheduler {
	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService async = Executors.newCachedThreadPool();
	private final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, PluginCommand> commands = new HashMap<>();
	// The console, which is no player and may do everything
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			Host.print("CONSOLE", message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		MojangApi.start(args[1]);
		BukkitServer server = new BukkitServer();
		Bukkit.setServer(server);
		for (String arg : Arrays.copyOfRange(args, 2, args.length)) {
			server.players.put(Host.name(arg), new OnlinePlayer(Host.name(arg), Host.uuid(arg), Host.allowed(arg)));
		}
		server.load(new File(args[0]));
		Host.readCommands((player, commandLine) -> {
			CommandSender sender = "CONSOLE".equals(player) ? server.console : server.players.get(player);
			if (sender != null) {
				String[] words = commandLine.split(" ");
				PluginCommand command = server.commands.get(words[0].toLowerCase());
				server.runTask(null, () -> {
					if (command == null) {
						sender.sendMessage("Unknown command. Type \"/help\" for help.");
					} else {
						command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
					}
				});
			}
			return sender != null;
		});
	}

	// Reads plugin.yml, loads main from the jar with a class loader of its own, registers the commands it declares, enables it
	@SuppressWarnings("unchecked")
	private void load(File jar) throws Exception {
		Map<String, Object> description;
		try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
			description = new Yaml().load(in);
		}
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name, new PluginCommand());
		}
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		plugin.init(this, new File("plugins", (String) description.get("name")), commands);
		mainThread.submit(plugin::onEnable).get();
	}

	// As a server does: the online player with the shortest name that starts with the given one, whatever the case
	@Override
	public Player getPlayer(String name) {
		return players.keySet().stream().filter(online -> online.toLowerCase().startsWith(name.toLowerCase()))
				.min(Comparator.comparingInt(String::length)).map(players::get).orElse(null);
	}

	@Override
	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public void runTask(JavaPlugin plugin, Runnable task) {
		// The plugin argument is ignored, so the null that main passes is accepted; Bukkit's
		// scheduler throws on a null plugin.
		mainThread.execute(Host.track(task));
	}

	@Override
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		async.execute(Host.track(task));
	}

	@Override
	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		mainThread.scheduleAtFixedRate(Host.repeating(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	private static final class OnlinePlayer implements Player {
		private final String name;
		private final UUID uuid;
		private final boolean allowed;

		OnlinePlayer(String name, UUID uuid, boolean allowed) {
			this.name = name;
			this.uuid = uuid;
			this.allowed = allowed;
		}

		@Override
		public void sendMessage(String message) {
			Host.print(name, message);
		}

		@Override
		public boolean hasPermission(String permission) {
			// One answer for every permission node, unlike Bukkit, which checks each.
			return allowed;
		}

		@Override
		public UUID getUniqueId() {
			return uuid;
		}
	}
}
