// Stand-in for a BungeeCord proxy, which is not rebuilt here: the real PluginManager of bungeecord-api loads,
// enables and dispatches NameMe.jar from plugins/, and typed lines make online players send commands.
// Arguments: NameMe.jar, the Mojang API stand-in's profiles file, the online players ("-Steve": without nameme.use).
// What NameMe and PluginManager do not use answers nothing.
package standin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class BungeeProxy extends ProxyServer implements TaskScheduler {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, true);

    public static void main(String[] args) throws Exception {
        MojangApi.start(args[1]);
        BungeeProxy proxy = new BungeeProxy();
        ProxyServer.setInstance(proxy);
        for (String arg : Arrays.copyOfRange(args, 2, args.length)) {
            proxy.players.put(Host.name(arg), sender(ProxiedPlayer.class, Host.name(arg), Host.uuid(arg), Host.allowed(arg)));
        }
        File plugins = proxy.getPluginsFolder();
        plugins.mkdirs();
        Files.copy(new File(args[0]).toPath(), new File(plugins, "NameMe.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        proxy.pluginManager.detectPlugins(plugins);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        Host.readCommands((player, commandLine) -> {
            CommandSender sender = "CONSOLE".equals(player) ? proxy.console : proxy.players.get(player);
            if (sender != null && !proxy.pluginManager.dispatchCommand(sender, commandLine)) {
                Host.print(player, "Unknown command");
            }
            return sender != null;
        });
    }

    // A player, or the console, whose messages are printed as legacy text
    private static <T> T sender(Class<T> type, String name, UUID uuid, boolean allowed) {
        // Only getName, getUniqueId, hasPermission and sendMessage answer; every other method
        // returns null, unlike BungeeCord's real senders.
        return type.cast(Proxy.newProxyInstance(BungeeProxy.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "hasPermission":
                    // One answer for every permission node, unlike BungeeCord, which checks each.
                    return allowed;
                case "sendMessage":
                    Object message = args[args.length - 1];
                    Host.print(name, message instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) message)
                            : message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText() : String.valueOf(message));
                    return null;
                default:
                    return null;
            }
        }));
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        async.execute(Host.track(task));
        // No ScheduledTask is returned and the cancel methods below do nothing, unlike BungeeCord,
        // so tasks here can't be cancelled.
        return null;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        timer.schedule(Host.track(task), delay, unit);
        return null;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        timer.scheduleAtFixedRate(Host.repeating(task), delay, period, unit);
        return null;
    }

    @Override
    public void cancel(int id) {
    }

    @Override
    public void cancel(ScheduledTask task) {
    }

    @Override
    public int cancel(Plugin plugin) {
        return 0;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        return this;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    // Commands are not logged
    @Override
    public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(BungeeProxy.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> false);
    }

    @Override
    public String getName() {
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        // Always null, unlike BungeeCord, which finds an online player by uuid; only lookup by
        // name works here.
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return null;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void stop(String reason) {
    }

    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return null;
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
    }

    @Override
    public void broadcast(BaseComponent... message) {
    }

    @Override
    public void broadcast(BaseComponent message) {
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        return null;
    }

    @Override
    public Title createTitle() {
        return null;
    }
}
