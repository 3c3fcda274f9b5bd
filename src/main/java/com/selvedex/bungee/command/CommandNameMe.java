/*
 * Handles the name command: after the nameme.use permission check, one argument starts a
 * name-history lookup, no argument prints the configured help lines, and anything else prints the
 * invalid-arguments message. A lookup is answered from PlayerCache when caching is on and the
 * typed name is stored. Otherwise an online player's UUID comes from the proxy, or an offline name
 * is first resolved through UUIDUtil.nameToUUID. UUIDUtil.getNameHistory then builds the lines on
 * a scheduler task, and its callback sends them, adds debug timing and stores them in the cache.
 */
package com.selvedex.bungee.command;

import com.selvedex.bungee.NameMe;
import com.selvedex.bungee.util.UUIDUtil;
import com.selvedex.shared.Callable;
import com.selvedex.shared.PlayerCache;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class CommandNameMe extends Command {

    /**
     * Resolved when the command object is built, so the plugin named NameMe must already be loaded
     * by then.
     */
    private NameMe plugin = (NameMe) ProxyServer.getInstance().getPluginManager().getPlugin("NameMe");

    public CommandNameMe() {
        super("name");
    }

    public void execute(CommandSender sender, final String[] args) {

        if (sender.hasPermission("nameme.use")) {
            if (args.length == 1) {
                final String user = args[0];
                final UUIDUtil uu = new UUIDUtil(user);
                String localUUID = "";
                try {
                    // getPlayer returns null for a name not connected to the proxy, so the chained
                    // call throws and localUUID stays empty, which later selects the remote
                    // lookup; dashes are stripped to give the undashed UUID form.
                    localUUID = ProxyServer.getInstance().getPlayer(args[0]).getUniqueId().toString().replaceAll("-", "");
                } catch (Exception e) {
                    // Player is not on the proxy, so the UUID has to be looked up
                }

                if(plugin.cc.isCacheEnabled()) {
                    // Keys are the name exactly as typed, so a different capitalisation misses the
                    // cache; stored lines are already formatted and are sent verbatim with no
                    // network call.
                    if (PlayerCache.getInstance().getCacheList().containsKey(user)) {
                        for (String s : PlayerCache.getInstance().getCacheList().get(user)) {
                            sender.sendMessage(new ComponentBuilder(s).create());
                        }
                        if(plugin.cc.isDebug())
                            sender.sendMessage(new ComponentBuilder(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using PlayerCache: " + ChatColor.RED + "true").create());
                        return;
                    }
                }

                if(localUUID.equalsIgnoreCase("")) {
                    // Assigned exactly once in either branch so it stays final and can be captured
                    // by the anonymous callbacks; outside debug mode it is 0 and never read.
                    final long startTime;
                    if (plugin.config.getDebug())
                        startTime = System.currentTimeMillis();
                    else
                        startTime = 0;

                    uu.nameToUUID(new Callable<String>() {

                        @Override
                        public void onSuccess(String done) {
                            // nameToUUID reports failure through its value, not onFailure: Invalid
                            // Username when the response parsed to nothing, -1 when the request
                            // threw.
                            if(!done.equalsIgnoreCase("Invalid Username") && !done.equalsIgnoreCase("-1")) {
                                // The inner done shadows the outer one: inside this callback it is
                                // the list of history lines, not the UUID string.
                                uu.getNameHistory(done, sender, new Callable<ArrayList<String>>() {
                                    @Override
                                    public void onSuccess(ArrayList<String> done) {
                                        for (String s : done) {
                                            sender.sendMessage(new ComponentBuilder(s).create());
                                        }
                                        if (plugin.config.getDebug()) {
                                            long timeElapsed = System.currentTimeMillis() - startTime;
                                            sender.sendMessage(new ComponentBuilder(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Took " + ChatColor.RED + timeElapsed + "ms" + ChatColor.GREEN + "!").create());
                                            sender.sendMessage(new ComponentBuilder(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using cache: " + ChatColor.RED + "false").create());
                                        }
                                        if(plugin.cc.isCacheEnabled()) {
                                            // Stores the same list object that was just sent,
                                            // keyed by the typed name, so a later call with that
                                            // exact name returns from the cache branch above.
                                            PlayerCache.getInstance().addUser(user, done);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable caught) {}
                                });
                            } else {
                                // Both sentinel values end here with the configured
                                // invalid-username text, & colour codes translated.
                                sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', plugin.config.getInvalidUsernameMessage())).create());
                            }
                        }

                        @Override
                        public void onFailure(Throwable caught) {

                        }
                    });
                } else {
                    final long startTime;
                    if (plugin.config.getDebug())
                        startTime =  System.currentTimeMillis();
                    else
                        startTime = 0;

                    // An online player already has a UUID, so only the history request is made.
                    uu.getNameHistory(localUUID, sender, new Callable<ArrayList<String>>() {
                        @Override
                        public void onSuccess(ArrayList<String> done) {
                            for (String s : done) {
                                sender.sendMessage(new ComponentBuilder(s).create());
                            }
                            if (plugin.config.getDebug()) {
                                long timeElapsed = System.currentTimeMillis() - startTime;
                                sender.sendMessage(new ComponentBuilder(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Took " + ChatColor.RED + timeElapsed + "ms" + ChatColor.GREEN + "!").create());
                                sender.sendMessage(new ComponentBuilder(ChatColor.RED + "" + ChatColor.BOLD + "Debug: " + ChatColor.GREEN + "Using cache: " + ChatColor.RED + "true").create());
                            }
                            if(plugin.cc.isCacheEnabled()) {
                                PlayerCache.getInstance().addUser(user, done);
                            }
                        }

                        @Override
                        public void onFailure(Throwable caught) {}
                    });
                }

            } else if (args.length == 0) {
                // Each configured help line is sent as its own message after & codes are turned
                // into colours.
                for(String s : plugin.config.getHelpMessage()){
                    sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', s)).create());
                }
            } else {
                sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', plugin.config.getInvalidArgumentsMessage())).create());
            }

        } else {
            sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', plugin.config.getPermissionDeniedMessage())).create());
        }
    }
}
