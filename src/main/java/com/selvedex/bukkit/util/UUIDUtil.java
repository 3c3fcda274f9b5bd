/*
 * Talks to the Mojang API on a Bukkit async task: nameToUUID turns the stored username into an
 * undashed UUID, and getNameHistory downloads a UUID's past names and formats each as a configured
 * chat line. Both hand their result to the callback's onSuccess through runTask, so it runs on the
 * main server thread. Errors come back as sentinel strings, a timeout line or a shorter list,
 * since neither method calls onFailure.
 */
package com.selvedex.bukkit.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvedex.bukkit.NameMe;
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class UUIDUtil{
	
	private NameMe plugin = NameMe.getPlugin(NameMe.class);
	private UUID uuid;
	private String username;
	/**
	 * Lines gathered by getNameHistory and passed to the callback; nothing clears it, so a second
	 * call on one instance appends to the first result.
	 */
	private ArrayList<String> nameList = new ArrayList<>();
	private final String USER_TO_UUID = "https://api.mojang.com/users/profiles/minecraft/";
	private final String LOOKUP_URL = "https://api.mojang.com/user/profiles/%s/names";
	
	public UUIDUtil(String username) {
		setUsername(username);
	}
	
	public void nameToUUID(Callable<String> callable) {
	    
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
				// Stays "-1" when the request throws an IOException.
				String response = "-1";
				URL obj;
				HttpsURLConnection con;
				URLUtil urlutil;
				// Apostrophes are dropped from the name before it is appended to the endpoint.
				String url = USER_TO_UUID + getUsername().replace("'", "");
				
				try {  
					obj = new URL(url);
					if(obj==null) 
					{
						response="Invalid Username";
					}
					con = (HttpsURLConnection) obj.openConnection();
					con.connect();
					 
					urlutil = new URLUtil(con);
			   
					// Gson returns null for an empty body, which becomes the invalid-username
					// sentinel.
					JsonObject name = new Gson().fromJson(urlutil.getResponse(), JsonObject.class);
						if (name == null) {
							response="Invalid Username";
						}
						
						else if (name.toString().isEmpty()) {
							response="Invalid Username";
						} 
						else {
							String uuid = name.get("id").getAsString();
							response=uuid;
						}
					} catch (IOException e) {
						  e.printStackTrace();
					}
				   
					// Copied to an effectively final local because response is reassigned and a
					// lambda cannot capture it.
					String finalResponse = response;
					Bukkit.getScheduler().runTask(plugin, () -> {
						callable.onSuccess(finalResponse);
					});
		 });
	}
	
	public void getNameHistory(String uuid, CommandSender sender, Callable<ArrayList<String>> callable){
		
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {			
				URL obj;
				HttpsURLConnection con;
				String url = String.format(LOOKUP_URL, uuid);
				Bukkit.getConsoleSender().sendMessage(url);
				try {  
					obj = new URL(url);
					if(obj==null) 
					{
						sender.sendMessage(ChatColor.DARK_RED + "ERROR: NULL");
					}
					
					con = (HttpsURLConnection) obj.openConnection();
					con.setDoInput(true);
					// Two-second connect and read limits; hitting either lands in the
					// SocketTimeoutException catch, which must come before the IOException catch
					// since it is a subclass.
					con.setConnectTimeout(2000);
					con.setReadTimeout(2000);
					con.connect();
					
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					// Only the first line is read, so the JSON array must arrive on one line.
					String response = in.readLine();
					in.close();
					
					JsonArray nameHistory = new Gson().fromJson(response, JsonArray.class);
						
						for (JsonElement element : nameHistory) {
				            JsonObject jsonObj = element.getAsJsonObject();

				            // An entry without changedToAt is the first name; entries with it are
				            // renames stamped in epoch milliseconds.
				            if (jsonObj.has("name") && !jsonObj.has("changedToAt")) {
				                // The pattern (name) is a regex group matching the bare word name,
				                // so the template &aOriginal: (name) with Kai gives &aOriginal:
				                // (Kai), and the final replaceAll strips every parenthesis,
				                // leaving §aOriginal: Kai.
				                nameList.add(ChatColor.translateAlternateColorCodes('&', plugin.cc.getOriginalNameMessage().replaceFirst("(name)", jsonObj.get("name").getAsString())).replaceAll("[()]", ""));
				            }

				            if (jsonObj.has("changedToAt") && jsonObj.has("name")) {
				                Calendar time = Calendar.getInstance();
				                time.setTimeInMillis(jsonObj.get("changedToAt").getAsLong());
				                
				                // A true isDateSystem picks the day-first format, otherwise month
				                // first.
				                String date = (plugin.cc.isDateSystem()) ? calculateEuropeanDate(time) : calculateAmericanDate(time);

				                // Date goes in first so a name containing "date" is left intact
				                nameList.add(ChatColor.translateAlternateColorCodes('&', plugin.cc.getChangedNameMessage()
				                        .replaceAll("(date)", date)
				                		.replaceAll("(name)", jsonObj.get("name").getAsString())
				                        .replaceAll("[()]", "")));
				            }
				        }
						
				} catch (MalformedURLException e) {
					  e.printStackTrace();
				}  catch (SocketTimeoutException e) {
					nameList.add(ChatColor.RED + "Request timed out, please try again.");
				} catch (IOException e) {
					  e.printStackTrace();
				}
				
				// Runs after any caught error too, so the callback can get an empty or partial
				// list.
				Bukkit.getScheduler().runTask(plugin, () -> {
					callable.onSuccess(nameList);
				});
			});
	}
	
	public String calculateAmericanDate(Calendar time) {
        // MONTH is zero-based, hence the +1; there is no zero padding, so month 3, day 5 prints as
        // 3/5/ followed by the year.
        return (time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.DATE) + "/" + time.get(Calendar.YEAR);
    }
    
    public String calculateEuropeanDate(Calendar time) {
    	return time.get(Calendar.DATE) + "/" + (time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.YEAR);
    }
	
	   // Get the uuid as a string
	public String getUUID(){
		return uuid.toString();
	}
	
	// Set the uuid
	public void setUUID(UUID uuid){
		this.uuid=uuid;
	}
	
	// Return the username given at construction or last set
	public String getUsername(){
		return username;
	}
	
	// Set the username
	public void setUsername(String username){
		this.username=username;
	}
	   
	
}
