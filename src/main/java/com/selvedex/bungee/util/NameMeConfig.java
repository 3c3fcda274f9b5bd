/*
 * Reads plugin settings by key from a BungeeCord Configuration on each call, so values follow the
 * held Configuration object rather than being copied.
 */
package com.selvedex.bungee.util;

import java.util.List;

import net.md_5.bungee.config.Configuration;

public class NameMeConfig {
    private Configuration config;

    public NameMeConfig(Configuration config){
        this.config = config;
    }

    public String getOriginalNameMessage(){
        return config.getString("original-name-message");
    }

    public String getChangedNameMessage(){
        return config.getString("changed-name-message");
    }

    public String getPermissionDeniedMessage(){
        return config.getString("permission-denied-message");
    }

    public String getInvalidUsernameMessage(){
        return config.getString("invalid-username-message");
    }

    public String getInvalidArgumentsMessage(){return config.getString("invalid-arguments-message");}

    public boolean getDateSystem(){
        // When little-endian-date is true, history dates print day first; otherwise month first.
        return config.getBoolean("little-endian-date");
    }

    public List<String> getHelpMessage(){
        // Unchecked cast: the elements are not checked to be strings until they are used.
        return (List<String>) config.getList("help-message");
    }

    public boolean getDebug(){
        return config.getBoolean("debug-mode");
    }

    public boolean getCache(){
        return config.getBoolean("cache-enabled");
    }

    public int getCacheRetention(){
        return config.getInt("cache-retention");
    }
}
