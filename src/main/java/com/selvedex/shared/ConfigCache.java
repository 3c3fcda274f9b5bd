/*
 * Holds a snapshot of ten plugin settings, filled once by a constructor from either the
 * bukkit-package or the bungee-package NameMeConfig so shared code reads one type on both
 * platforms. Values are copied when the object is built, so later changes to the underlying config
 * show only through a new ConfigCache or the setters. The help list is kept as the same reference
 * its config returned.
 */
package com.selvedex.shared;

import com.selvedex.bukkit.util.NameMeConfig;

import java.util.List;

public class ConfigCache {

    private String OriginalNameMessage, ChangedNameMessage, PermissionDeniedMessage,
    InvalidUsernameMessage, InvalidArgumentsMessage;

    /**
     * DateSystem mirrors little-endian-date, Debug mirrors debug-mode and CacheEnabled mirrors
     * cache-enabled.
     */
    private boolean DateSystem, Debug, CacheEnabled;

    /**
     * Copied from cache-retention; nothing in this class acts on it.
     */
    private int CacheRetention;

    private List<String> HelpMessage;

    public String getOriginalNameMessage() {
        return OriginalNameMessage;
    }

    public void setOriginalNameMessage(String originalNameMessage) {
        this.OriginalNameMessage = originalNameMessage;
    }

    public String getChangedNameMessage() {
        return ChangedNameMessage;
    }

    public void setChangedNameMessage(String changedNameMessage) {
        ChangedNameMessage = changedNameMessage;
    }

    public String getPermissionDeniedMessage() {
        return PermissionDeniedMessage;
    }

    public void setPermissionDeniedMessage(String permissionDeniedMessage) {
        PermissionDeniedMessage = permissionDeniedMessage;
    }

    public String getInvalidUsernameMessage() {
        return InvalidUsernameMessage;
    }

    public void setInvalidUsernameMessage(String invalidUsernameMessage) {
        InvalidUsernameMessage = invalidUsernameMessage;
    }

    public String getInvalidArgumentsMessage() {
        return InvalidArgumentsMessage;
    }

    public void setInvalidArgumentsMessage(String invalidArgumentsMessage) {
        InvalidArgumentsMessage = invalidArgumentsMessage;
    }

    public boolean isDateSystem() {
        return DateSystem;
    }

    public void setDateSystem(boolean dateSystem) {
        DateSystem = dateSystem;
    }

    public List<String> getHelpMessage() {
        return HelpMessage;
    }

    public void setHelpMessage(List<String> helpMessage) {
        HelpMessage = helpMessage;
    }

    public boolean isDebug() {
        return Debug;
    }

    public void setDebug(boolean debug) {
        Debug = debug;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        CacheEnabled = cacheEnabled;
    }

    /**
     * Calls the same ten getters as the other constructor, on the NameMeConfig imported from the
     * bukkit package; its keys and defaults are decided by that class.
     */
    public ConfigCache(NameMeConfig config){
        setOriginalNameMessage(config.getOriginalNameMessage());
        setChangedNameMessage(config.getChangedNameMessage());
        setPermissionDeniedMessage(config.getPermissionDeniedMessage());
        setInvalidUsernameMessage(config.getInvalidUsernameMessage());
        setInvalidArgumentsMessage(config.getInvalidArgumentsMessage());
        setDateSystem(config.getDateSystem());
        setHelpMessage(config.getHelpMessage());
        setDebug(config.getDebug());
        setCacheRetention(config.getCacheRetention());
        // No setter depends on another, so the order of these calls does not matter.
        setCacheEnabled(config.getCache());
    }

    /**
     * Fully qualified because the simple name NameMeConfig already refers to the imported bukkit
     * class; both constructors must gain any new setting together.
     */
    public ConfigCache(com.selvedex.bungee.util.NameMeConfig config){
        setOriginalNameMessage(config.getOriginalNameMessage());
        setChangedNameMessage(config.getChangedNameMessage());
        setPermissionDeniedMessage(config.getPermissionDeniedMessage());
        setInvalidUsernameMessage(config.getInvalidUsernameMessage());
        setInvalidArgumentsMessage(config.getInvalidArgumentsMessage());
        setDateSystem(config.getDateSystem());
        setHelpMessage(config.getHelpMessage());
        setDebug(config.getDebug());
        setCacheRetention(config.getCacheRetention());
        setCacheEnabled(config.getCache());
    }

    public boolean isCacheEnabled(){
        return CacheEnabled;
    }

    public int getCacheRetention(){
        return CacheRetention;
    }

    public void setCacheRetention(int cacheRetention){
        CacheRetention = cacheRetention;
    }
}
