/*
 * Keeps one process-wide map from a typed username to its formatted history lines, so repeat
 * lookups can skip the network.
 */
package com.selvedex.shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlayerCache {

    private static PlayerCache mInstance = null;

    /**
     * LinkedHashMap keeps first-insertion order; re-adding an existing name replaces its lines
     * without moving it.
     */
    private HashMap<String, ArrayList<String>> cacheList = new LinkedHashMap<>();

    public static PlayerCache getInstance(){
        if(mInstance == null){
            mInstance = new PlayerCache();
        }

        return mInstance;
    }

    public boolean addUser(String username, ArrayList<String> response) {
        try {
            cacheList.put(username, response);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean removeUser(String username) {
        try {
            if(!cacheList.containsKey(username))
                return false;

            cacheList.remove(username);
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public HashMap<String, ArrayList<String>> getCacheList(){
        // Returns the live map, so callers' changes alter the cache itself.
        return cacheList;
    }

    public ArrayList<String> getLastUser(){
        if(cacheList.size() == 0)
            return null;

        // Lines of the name inserted last, found by copying all values into a list; null when the
        // map is empty.
        return new ArrayList<>(cacheList.values()).get(cacheList.size() - 1);
    }

    public void clearCacheList(){
        cacheList.clear();
    }
}
