package ru.landaNia.admin.stats;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.landaNia.admin.AdminTools;

/**
 * Tracks per-day online time for every player. State is flushed to activity.yml
 * on quit and periodically (so a crash doesn't lose much).
 *
 * File layout:
 * <pre>
 * players:
 *   &lt;uuid&gt;:
 *     "&lt;yyyy-MM-dd&gt;": &lt;seconds online that day&gt;
 * </pre>
 */
public class ActivityTracker {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final AdminTools plugin;
    private File file;
    private FileConfiguration data;

    // uuid -> (date -> accumulated seconds that day)
    private final Map<UUID, Map<String, Long>> dailyLog = new HashMap<>();
    // uuid -> session join time (ms)
    private final Map<UUID, Long> sessionStart = new HashMap<>();

    public ActivityTracker(AdminTools plugin) {
        this.plugin = plugin;
        load();
        // periodic flush every 5 minutes
        Bukkit.getScheduler().runTaskTimer(plugin, this::flushAllOnline, 6000L, 6000L);
    }

    private void load() {
        file = new File(plugin.getDataFolder(), "activity.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        data = YamlConfiguration.loadConfiguration(file);
        if (data.contains("players")) {
            for (String uuidStr : data.getConfigurationSection("players").getKeys(false)) {
                // A key that is not a valid UUID throws IllegalArgumentException and stops the
                // rest of the load.
                UUID uuid = UUID.fromString(uuidStr);
                Map<String, Long> log = new HashMap<>();
                if (data.getConfigurationSection("players." + uuidStr) != null) {
                    for (String date : data.getConfigurationSection("players." + uuidStr).getKeys(false)) {
                        log.put(date, data.getLong("players." + uuidStr + "." + date, 0));
                    }
                }
                dailyLog.put(uuid, log);
            }
        }
    }

    public void save() {
        // Clearing the section first makes the file mirror dailyLog exactly.
        data.set("players", null);
        for (var entry : dailyLog.entrySet()) {
            for (var day : entry.getValue().entrySet()) {
                data.set("players." + entry.getKey() + "." + day.getKey(), day.getValue());
            }
        }
        try { data.save(file); } catch (Exception e) { e.printStackTrace(); }
    }

    public void onJoin(UUID uuid) {
        sessionStart.put(uuid, System.currentTimeMillis());
    }

    public void onQuit(UUID uuid) {
        flush(uuid);
        sessionStart.remove(uuid);
    }

    private void flush(UUID uuid) {
        Long start = sessionStart.get(uuid);
        if (start == null) return;
        // All elapsed time goes to today's date, even for a session that began the day before.
        // Only whole seconds are counted: 1.9 s counts as 1, and the rest waits for the next flush.
        long elapsedSeconds = (System.currentTimeMillis() - start) / 1000L;
        // The start is left unchanged here, so under a second of time keeps adding up until the
        // next flush.
        if (elapsedSeconds <= 0) return;

        String today = LocalDate.now().format(DATE_FORMAT);
        dailyLog.computeIfAbsent(uuid, k -> new HashMap<>())
                .merge(today, elapsedSeconds, Long::sum);
        // Moving the start on by the counted seconds keeps the next flush from counting them twice.
        sessionStart.put(uuid, start + elapsedSeconds * 1000L);
        save();
    }

    private void flushAllOnline() {
        // Loops over a copy of the keys rather than the live key set that flush writes to.
        for (UUID uuid : sessionStart.keySet().toArray(new UUID[0])) {
            flush(uuid);
        }
    }

    /**
     * Returns online seconds for a player.
     * @param daysBack -1 = all time, 0 = today, 1 = today+yesterday, etc.
     */
    public long getOnlineSeconds(UUID uuid, int daysBack) {
        Map<String, Long> log = dailyLog.getOrDefault(uuid, Map.of());
        long total = 0;

        // For example, daysBack 1 sums the entries for today and yesterday.
        if (daysBack < 0) {
            for (long s : log.values()) total += s;
        } else {
            LocalDate today = LocalDate.now();
            for (int i = 0; i <= daysBack; i++) {
                String date = today.minusDays(i).format(DATE_FORMAT);
                total += log.getOrDefault(date, 0L);
            }
        }

        // add live session time
        Long start = sessionStart.get(uuid);
        // Seconds from the live session are added whatever daysBack is.
        if (start != null) {
            total += ((System.currentTimeMillis() - start) / 1000L);
        }
        return total;
    }

    public long getTotalOnlineSeconds(UUID uuid) {
        return getOnlineSeconds(uuid, -1);
    }
}
