/*
 * Keeps per-administrator action counters and a first-seen date in admin_stats.yml, held in memory
 * as one YAML configuration. Each record method refreshes the admin's name, sets the appointed
 * date if it is missing, increments one counter and writes the whole file at once. The getters
 * read the in-memory configuration, default to 0 or "N/A" for absent keys, and two totals add
 * selected counters together.
 */
package ru.landaNia.admin.stats;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.landaNia.admin.AdminTools;

/**
 * Tracks per-administrator action counters and appointment date.
 *
 * File layout (admin_stats.yml):
 * <pre>
 * admins:
 *   &lt;uuid&gt;:
 *     name: "&lt;admin name&gt;"
 *     appointed: "&lt;dd.MM.yyyy&gt;"
 *     warns_given: 5
 *     mutes_given: 2
 *     bans_given: 1
 *     freezes_given: 0
 *     jails_given: 1
 *     reports_closed: 3
 *     reports_denied: 1
 *     reports_assigned: 2
 * </pre>
 */
public class AdminStatsManager {

    private final AdminTools plugin;
    private File file;
    private FileConfiguration data;
    /**
     * Date-only pattern used for the appointed value, in day.month.year order.
     */
    private final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd.MM.yyyy");

    public AdminStatsManager(AdminTools plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Creating an empty file first lets loadConfiguration and later saves work on a fresh install.
     */
    private void load() {
        file = new File(plugin.getDataFolder(), "admin_stats.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Writes the entire configuration, not only the changed key.
     */
    public void save() {
        try { data.save(file); } catch (Exception e) { e.printStackTrace(); }
    }

    private String path(UUID uuid) {
        return "admins." + uuid;
    }

    /**
     * The name is overwritten on every call, so it always holds the most recent name. The
     * appointed date is written only once, so it records the first recorded action for this UUID.
     */
    private void ensureAdmin(UUID uuid, String name) {
        String p = path(uuid);
        data.set(p + ".name", name);
        if (!data.contains(p + ".appointed")) {
            data.set(p + ".appointed", dateOnlyFormat.format(new Date()));
        }
    }

    /**
     * A missing key reads as 0, so the first call stores 1. A stored 4 becomes 5, and the new
     * value is returned.
     */
    private int inc(String key, UUID uuid) {
        int val = data.getInt(key, 0) + 1;
        data.set(key, val);
        return val;
    }

    /**
     * Saves after every single action, so a counter is on disk as soon as it changes.
     */
    public void recordWarn(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".warns_given", admin);
        save();
    }

    public void recordMute(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".mutes_given", admin);
        save();
    }

    public void recordBan(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".bans_given", admin);
        save();
    }

    public void recordFreeze(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".freezes_given", admin);
        save();
    }

    public void recordJail(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".jails_given", admin);
        save();
    }

    public void recordReportClosed(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".reports_closed", admin);
        save();
    }

    public void recordReportDenied(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".reports_denied", admin);
        save();
    }

    public void recordReportAssigned(UUID admin, String adminName) {
        ensureAdmin(admin, adminName);
        inc(path(admin) + ".reports_assigned", admin);
        save();
    }

    /**
     * "N/A" means no record method has ever run for this UUID.
     */
    public String getAppointedDate(UUID uuid) {
        return data.getString(path(uuid) + ".appointed", "N/A");
    }

    public int getWarnsGiven(UUID uuid)    { return data.getInt(path(uuid) + ".warns_given", 0); }
    public int getMutesGiven(UUID uuid)    { return data.getInt(path(uuid) + ".mutes_given", 0); }
    public int getBansGiven(UUID uuid)     { return data.getInt(path(uuid) + ".bans_given", 0); }
    public int getFreezesGiven(UUID uuid)  { return data.getInt(path(uuid) + ".freezes_given", 0); }
    public int getJailsGiven(UUID uuid)    { return data.getInt(path(uuid) + ".jails_given", 0); }
    public int getReportsClosed(UUID uuid) { return data.getInt(path(uuid) + ".reports_closed", 0); }
    public int getReportsDenied(UUID uuid) { return data.getInt(path(uuid) + ".reports_denied", 0); }
    public int getReportsAssigned(UUID uuid){ return data.getInt(path(uuid) + ".reports_assigned", 0); }

    /**
     * Counts only the five punishment kinds; report actions are totaled separately.
     */
    public int getTotalPunishments(UUID uuid) {
        return getWarnsGiven(uuid) + getMutesGiven(uuid) + getBansGiven(uuid)
                + getFreezesGiven(uuid) + getJailsGiven(uuid);
    }

    public int getTotalReportsHandled(UUID uuid) {
        // Assigned reports are left out, since an assigned report may still be closed or denied
        // later.
        return getReportsClosed(uuid) + getReportsDenied(uuid);
    }

    /**
     * Becomes true after the first record call of any kind, because ensureAdmin always writes the
     * name key.
     */
    public boolean hasEntry(UUID uuid) {
        return data.contains(path(uuid));
    }
}
