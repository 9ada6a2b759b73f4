/*
 * Keeps per-player statistics in a YAML file in the plugin data folder, with each player's fields
 * stored under "players.<uuid>". The constructor loads or creates the file, and ensurePlayer seeds
 * a new record or refreshes an existing one. Each counter method reads the current value through
 * its getter, adds to it and writes the result back. Kill, death and report counters save at once,
 * while block, craft, chest and distance counters only change memory until save or flushToDisk
 * runs. Recent actions and per-world counts live only in maps and are lost on restart.
 */
package ru.landaNia.admin.stats;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.landaNia.admin.AdminTools;

/**
 * Central storage for per-player statistics backed by stats.yml.
 */
public class StatsManager {

    private final AdminTools plugin;
    private File file;
    private FileConfiguration data;
    /**
     * Pattern is day.month.year hour:minute on a 24-hour clock, shared by the join times and the
     * action log stamps.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /** Last 5 actions per player, newest first (kept in memory only). */
    private final Map<UUID, Deque<String>> recentActions = new HashMap<>();
    /** Per-world counters incremented by trackWorld (kept in memory only). */
    private final Map<UUID, Map<String, Integer>> worldMinutes = new HashMap<>();

    public StatsManager(AdminTools plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * If creating the file fails, the stack trace is printed and loading still goes ahead on
     * whatever the file holds.
     */
    private void load() {
        file = new File(plugin.getDataFolder(), "stats.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Failures are printed, not rethrown, so callers never learn of them; the in-memory data stays
     * intact for a later save.
     */
    public void save() {
        try {
            data.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every per-player key is this prefix plus a field suffix such as ".kills".
     */
    private String path(UUID uuid) {
        return "players." + uuid.toString();
    }

    /** Ensure a player record exists and refresh their name / ip. */
    public void ensurePlayer(UUID uuid, String name, String ip) {
        String path = path(uuid);
        // A missing record gets all counters at zero and both join times set to now. An existing
        // record only has its name, ip and last_join refreshed, so its counters survive. Both
        // branches save immediately.
        if (!data.contains(path)) {
            data.set(path + ".name", name);
            data.set(path + ".ip", ip);
            data.set(path + ".first_join", dateFormat.format(new Date()));
            data.set(path + ".last_join", dateFormat.format(new Date()));
            data.set(path + ".kills", 0);
            data.set(path + ".deaths", 0);
            data.set(path + ".blocks_broken", 0);
            data.set(path + ".blocks_placed", 0);
            data.set(path + ".distance_walked", 0.0);
            data.set(path + ".crafts", 0);
            data.set(path + ".chests_opened", 0);
            data.set(path + ".reports_sent", 0);
            data.set(path + ".reports_received", 0);
            save();
        } else {
            data.set(path + ".name", name);
            data.set(path + ".ip", ip);
            data.set(path + ".last_join", dateFormat.format(new Date()));
            save();
        }
    }

    public void recordAction(UUID uuid, String action) {
        // Newest entries go to the head and the tail is trimmed, so a sixth action pushes out the
        // oldest and five remain.
        Deque<String> log = recentActions.computeIfAbsent(uuid, k -> new ArrayDeque<>());
        log.addFirst(dateFormat.format(new Date()) + " - " + action);
        while (log.size() > 5) {
            log.removeLast();
        }
    }

    public List<String> getRecentActions(UUID uuid) {
        // Returns a copy, so callers cannot alter the stored log; a player with no actions gets an
        // empty list.
        return new ArrayList<>(recentActions.getOrDefault(uuid, new ArrayDeque<>()));
    }

    // ============== COUNTERS ==============

    public void incrementKills(UUID uuid) {
        // The getter defaults to 0, so a player with no record gets 1 here and the key is created.
        data.set(path(uuid) + ".kills", getKills(uuid) + 1);
        save();
    }

    public void incrementDeaths(UUID uuid) {
        data.set(path(uuid) + ".deaths", getDeaths(uuid) + 1);
        save();
    }

    public void incrementBlocksBroken(UUID uuid) {
        // No save here or in the next three methods; these frequent counters wait for save or
        // flushToDisk.
        data.set(path(uuid) + ".blocks_broken", getBlocksBroken(uuid) + 1);
    }

    public void incrementBlocksPlaced(UUID uuid) {
        data.set(path(uuid) + ".blocks_placed", getBlocksPlaced(uuid) + 1);
    }

    public void incrementCrafts(UUID uuid) {
        data.set(path(uuid) + ".crafts", getCrafts(uuid) + 1);
    }

    public void incrementChestsOpened(UUID uuid) {
        data.set(path(uuid) + ".chests_opened", getChestsOpened(uuid) + 1);
    }

    public void addDistance(UUID uuid, double meters) {
        data.set(path(uuid) + ".distance_walked", getDistanceWalked(uuid) + meters);
    }

    public void incrementReportsSent(UUID uuid) {
        data.set(path(uuid) + ".reports_sent", getReportsSent(uuid) + 1);
        save();
    }

    public void incrementReportsReceived(UUID uuid) {
        data.set(path(uuid) + ".reports_received", getReportsReceived(uuid) + 1);
        save();
    }

    // ============== WORLD MINUTES ==============

    /** Adds one unit of tracked time for the player's current world. */
    public void trackWorld(UUID uuid, World world) {
        Map<String, Integer> worlds = worldMinutes.computeIfAbsent(uuid, k -> new HashMap<>());
        // The first call for a world stores 1, and each later call adds 1 under the world's name.
        worlds.merge(world.getName(), 1, Integer::sum);
    }

    /** World with the most tracked time for the player. */
    public String getFavoriteWorld(UUID uuid) {
        Map<String, Integer> worlds = worldMinutes.get(uuid);
        if (worlds == null || worlds.isEmpty()) return "Unknown";
        // On a tie, the result depends on HashMap iteration order.
        return worlds.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse("Unknown");
    }

    /**
     * Writes the counters that the unsaved increment methods left in memory.
     */
    public void flushToDisk() {
        save();
    }

    // ============== GETTERS ==============

    public String getName(UUID uuid) { return data.getString(path(uuid) + ".name", "Unknown"); }
    /**
     * Missing text fields fall back to "N/A", or "Unknown" for the name. Missing numeric fields
     * read as zero.
     */
    public String getIp(UUID uuid) { return data.getString(path(uuid) + ".ip", "N/A"); }
    public String getFirstJoin(UUID uuid) { return data.getString(path(uuid) + ".first_join", "N/A"); }
    public String getLastJoin(UUID uuid) { return data.getString(path(uuid) + ".last_join", "N/A"); }
    public int getKills(UUID uuid) { return data.getInt(path(uuid) + ".kills", 0); }
    public int getDeaths(UUID uuid) { return data.getInt(path(uuid) + ".deaths", 0); }
    public int getBlocksBroken(UUID uuid) { return data.getInt(path(uuid) + ".blocks_broken", 0); }
    public int getBlocksPlaced(UUID uuid) { return data.getInt(path(uuid) + ".blocks_placed", 0); }
    public double getDistanceWalked(UUID uuid) { return data.getDouble(path(uuid) + ".distance_walked", 0.0); }
    public int getCrafts(UUID uuid) { return data.getInt(path(uuid) + ".crafts", 0); }
    public int getChestsOpened(UUID uuid) { return data.getInt(path(uuid) + ".chests_opened", 0); }
    public int getReportsSent(UUID uuid) { return data.getInt(path(uuid) + ".reports_sent", 0); }
    public int getReportsReceived(UUID uuid) { return data.getInt(path(uuid) + ".reports_received", 0); }

    /**
     * Becomes true once ensurePlayer or any counter method has written under the player's path.
     */
    public boolean hasEntry(UUID uuid) { return data.contains(path(uuid)); }

    /** Resolve a stored player name back to its UUID (case-insensitive). */
    public UUID findUUIDByName(String name) {
        // Scans every stored player in turn. The first case-insensitive match with the last name
        // recorded by ensurePlayer wins, and null means no match or no players section.
        if (!data.contains("players")) return null;
        for (String uuidStr : data.getConfigurationSection("players").getKeys(false)) {
            String storedName = data.getString("players." + uuidStr + ".name", "");
            if (storedName.equalsIgnoreCase(name)) {
                // Keys were written by uuid.toString, so they parse back into the same UUID.
                return UUID.fromString(uuidStr);
            }
        }
        return null;
    }
}
