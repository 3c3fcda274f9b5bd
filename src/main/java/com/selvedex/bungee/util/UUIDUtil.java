/*
 * Resolves names through the Mojang web API in two steps: nameToUUID turns the stored username
 * into a UUID string, and getNameHistory turns a UUID into chat lines built from the configured
 * original-name and changed-name templates. Both do their network work on a BungeeCord async task
 * and hand the result to a Callable's onSuccess on a further async task. Failures travel in the
 * result itself, as sentinel strings or extra or missing lines.
 */
package com.selvedex.bungee.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvedex.bungee.NameMe;
import com.selvedex.shared.Callable;
import com.selvedex.shared.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class UUIDUtil {

    private NameMe plugin = (NameMe) ProxyServer.getInstance().getPluginManager().getPlugin("NameMe");

    private UUID uuid;
    private String username;
    /**
     * Accumulates across calls: each getNameHistory on the same instance appends here, and this
     * very list is what the callback receives.
     */
    private ArrayList<String> nameEntries = new ArrayList<>();

    /**
     * The username is appended to this path; the JSON object returned carries the UUID in its id
     * field.
     */
    private final String USER_TO_UUID = "https://api.mojang.com/users/profiles/minecraft/";
    private final String LOOKUP_URL = "https://api.mojang.com/user/profiles/%s/names";

    /**
     * <pre>
     * Create a new instance of UUIDUtil with a username.
     *
     * Example:
     * new UUIDUtil("Android")
     * </pre>
     * @param username Player's username.
     */
    public UUIDUtil(String username) {
        setUsername(username);
    }

    /**
     * Query Mojang servers for the UUID of the username.
     *
     * @param callable A callable with the UUID, "Invalid Username" or "-1" when query has finished.
     */

    public void nameToUUID(final Callable<String> callable){
        ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
            // Stays -1 if opening or reading the connection throws, so -1 means the request failed
            // rather than that the name is unknown.
            String response = "-1";
            String url = USER_TO_UUID + getUsername().replace("'", "");
            try{
                URL obj = new URL(url);
                if(obj == null)
                    response = "Invalid Username";
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.connect();
                URLUtil urlutil = new URLUtil(con);
                // Gson yields null for empty input, which the next check maps to Invalid Username.
                JsonObject name = new Gson().fromJson(urlutil.getResponse(), JsonObject.class);

                if (name == null) { // Sometimes JSON object is null for some reason, this cleans it up a little.
                    response = "Invalid Username";
                } else {
                    if (name.toString().isEmpty()) {
                        response = "Invalid Username";
                    } else {
                        String uuid = name.get("id").getAsString();
                        response = uuid;
                    }
                }
            }catch(MalformedURLException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
            String finalResponse = response;
            ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> callable.onSuccess(finalResponse));
        });
    }

    public void getNameHistory(String uuid, CommandSender sender, final Callable<ArrayList<String>> callable) {
        ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
            String url = String.format(LOOKUP_URL, uuid);

            try {
                URL obj = new URL(url);

                if(obj == null)
                    sender.sendMessage(new ComponentBuilder(ChatColor.DARK_RED + "ERROR: NULL").create());

                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setDoInput(true);
                // Both limits are 2000 ms; exceeding either raises SocketTimeoutException, which
                // becomes the retry line below.
                con.setConnectTimeout(2000);
                con.setReadTimeout(2000);
                con.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String response = in.readLine();
                in.close();

                JsonArray nameHistory = new Gson().fromJson(response, JsonArray.class);

                for (JsonElement element : nameHistory) {
                    JsonObject jsonObj = element.getAsJsonObject();

                    // An entry with a name but no changedToAt counts as the original name; entries
                    // with both get a dated line, and entries with no name add nothing.
                    if (jsonObj.has("name") && !jsonObj.has("changedToAt")) {
                        // The regex (name) matches the word name and leaves its brackets, which
                        // the last replaceAll strips: template &a(name) with Alex gives &a(Alex),
                        // then colour codes, then §aAlex. Any other brackets in the template or
                        // name are stripped too.
                        nameEntries.add(ChatColor.translateAlternateColorCodes('&', plugin.config.getOriginalNameMessage().replaceFirst("(name)", jsonObj.get("name").getAsString()))
                                .replaceAll("[()]", ""));
                    }

                    if (jsonObj.has("changedToAt") && jsonObj.has("name")) {
                        Calendar time = Calendar.getInstance();
                        time.setTimeInMillis(jsonObj.get("changedToAt").getAsLong());

                        String date = plugin.config.getDateSystem() ? calculateEuropeanDate(time) : calculateAmericanDate(time);

                        // replaceAll hits every occurrence of the words date and name, so
                        // templates may use them only as placeholders; date is filled first so the
                        // inserted name is never scanned for it.
                        nameEntries.add(ChatColor.translateAlternateColorCodes('&', plugin.config.getChangedNameMessage().replaceAll("(date)", date)
                                .replaceAll("(name)", jsonObj.get("name").getAsString()))
                                .replaceAll("[()]", ""));
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch(SocketTimeoutException e){
                nameEntries.add(ChatColor.RED + "Request timed out, please try again.");
            } catch (IOException e){
                e.printStackTrace();
            }

            // Reached after each caught outcome, possibly with an empty list after other I/O
            // errors.
            ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> callable.onSuccess(nameEntries));
        });
    }

    public String calculateAmericanDate(Calendar time) {
        // Calendar.MONTH counts from 0, hence +1: month index 2, day 5 prints as 3/5/ then the
        // year, with no zero padding.
        return (time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.DAY_OF_MONTH) + "/" + time.get(Calendar.YEAR);
    }

    public String calculateEuropeanDate(Calendar time) {
        // Same parts, day first: month index 2, day 5 prints as 5/3/ then the year.
        return time.get(Calendar.DAY_OF_MONTH) + "/" + (time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.YEAR);
    }

    public String getUUID() {
        // Throws NullPointerException unless setUUID was called first; the lookups above never set
        // this field.
        return uuid.toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
