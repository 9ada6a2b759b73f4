/*
 * Holds the plugin's settings from config.yml in the data folder and answers typed queries about
 * warn bans, events, reports, jail and stats. The constructor loads the file once, and
 * reloadConfig swaps in a fresh copy read from disk. Each getter reads its key at call time with a
 * built-in fallback. A missing key gives the fallback instead of an error, and values changed by
 * reloadConfig show up on the next call.
 */
package ru.landaNia.admin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final AdminTools plugin;
    private File configFile;
    private FileConfiguration config;
    
    public ConfigManager(AdminTools plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    /**
     * The bundled config.yml is copied only when no file exists, so an edited file is not
     * overwritten here. A file that cannot be read is not written back either; the built-in
     * defaults apply until it is mended.
     */
    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }
        config = new YamlConfiguration();
        try {
            config.load(configFile);
            saveDefaultConfig();
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load config.yml: " + e.getMessage());
        }
    }
    
    /**
     * Replaces the whole configuration object from disk. Unlike loadConfig, it copies nothing from
     * the bundled resource and writes nothing back. If the file cannot be parsed, Bukkit's loader
     * returns an empty configuration, so every getter falls back to its default.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    /**
     * Turns on copying of defaults, then writes the in-memory configuration to config.yml. A write
     * failure is only logged, and the in-memory values stay in use.
     */
    public void saveDefaultConfig() {
        config.options().copyDefaults(true);
        try {
            config.save(configFile);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save config.yml!");
        }
    }
    
    /**
     * Example: when warns_for_ban is absent from the file, this returns 3.
     */
    public int getWarnsForBan() {
        return config.getInt("warns_for_ban", 3);
    }
    
    public int getWarnsBanDays() {
        return config.getInt("warns_ban_days", 15);
    }
    
    public int getEventMaxPlayers() {
        return config.getInt("event_max_players", 50);
    }
    
    public boolean isReportEnabled() {
        return config.getBoolean("report.enabled", true);
    }
    
    public int getReportCooldownSeconds() {
        return config.getInt("report.cooldown_seconds", 300);
    }
    
    public int getMaxActiveReports() {
        return config.getInt("report.max_active_reports", 5);
    }
    
    public boolean isJailEnabled() {
        return config.getBoolean("jail.enabled", true);
    }
    
    public int getJailMaxTimeMinutes() {
        // The fallback of 1440 minutes is 24 hours.
        return config.getInt("jail.max_time_minutes", 1440);
    }
    
    public double getJailRadius() {
        return config.getDouble("jail.radius", 15.0);
    }
    
    public boolean isStatsEnabled() {
        return config.getBoolean("stats.enabled", true);
    }
    
    public boolean isCheckEnabled() {
        return config.getBoolean("check.enabled", true);
    }
}
