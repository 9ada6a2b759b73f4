/*
 * Stores jailed players and the jail point in jail.yml inside the plugin's data folder, loading
 * them when constructed and writing the whole state back after each change. Each entry keeps the
 * player's name, reason, admin and an absolute expiry time in epoch milliseconds. A timer on the
 * server thread releases entries whose time has passed, sends online players to the spawn of the
 * jail's world and tells them they are free. JailListener queries this class on every relevant
 * player event.
 */
package ru.landaNia.admin.jail;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.landaNia.admin.AdminTools;

public class JailManager {

    private final AdminTools plugin;
    private File file;
    private FileConfiguration data;

    /**
     * One jail record; untilMillis is compared against System.currentTimeMillis, so it stays valid
     * across restarts as an absolute point in time.
     */
    private static class JailEntry {
        String name, reason, admin;
        long untilMillis;
        JailEntry(String name, String reason, String admin, long untilMillis) {
            this.name = name;
            this.reason = reason;
            this.admin = admin;
            this.untilMillis = untilMillis;
        }
    }

    // Read by the async chat handler while the main thread jails and releases.
    private final Map<UUID, JailEntry> jailed = new ConcurrentHashMap<>();
    private Location jailLocation;

    public JailManager(AdminTools plugin) {
        this.plugin = plugin;
        load();
        startExpiryTask();
    }

    /**
     * The jail point is rebuilt only if its world is loaded when this runs; otherwise jailLocation
     * stays null and hasJailLocation reports false. Missing entry fields fall back to the defaults
     * shown.
     */
    private void load() {
        file = new File(plugin.getDataFolder(), "jail.yml");
        if (!file.exists()) {
            try { file.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        data = YamlConfiguration.loadConfiguration(file);

        if (data.contains("location.world")) {
            World world = Bukkit.getWorld(data.getString("location.world"));
            if (world != null) {
                jailLocation = new Location(world,
                        data.getDouble("location.x"), data.getDouble("location.y"), data.getDouble("location.z"),
                        (float) data.getDouble("location.yaw"), (float) data.getDouble("location.pitch"));
            }
        }

        if (data.contains("jailed")) {
            for (String uuidStr : data.getConfigurationSection("jailed").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                String path = "jailed." + uuidStr;
                jailed.put(uuid, new JailEntry(
                        data.getString(path + ".name", "Unknown"),
                        data.getString(path + ".reason", "No reason"),
                        data.getString(path + ".admin", "Unknown"),
                        data.getLong(path + ".until", 0L)
                ));
            }
        }
    }

    public void save() {
        // Clearing the section first makes released players disappear from the file, since only
        // the current map is written back. The location keys are left as they are when no jail
        // point is set.
        data.set("jailed", null);
        for (Map.Entry<UUID, JailEntry> entry : jailed.entrySet()) {
            String path = "jailed." + entry.getKey();
            JailEntry j = entry.getValue();
            data.set(path + ".name", j.name);
            data.set(path + ".reason", j.reason);
            data.set(path + ".admin", j.admin);
            data.set(path + ".until", j.untilMillis);
        }

        if (jailLocation != null) {
            data.set("location.world", jailLocation.getWorld().getName());
            data.set("location.x", jailLocation.getX());
            data.set("location.y", jailLocation.getY());
            data.set("location.z", jailLocation.getZ());
            data.set("location.yaw", jailLocation.getYaw());
            data.set("location.pitch", jailLocation.getPitch());
        }

        try { data.save(file); } catch (Exception e) { e.printStackTrace(); }
    }

    public void setJailLocation(Location location) {
        // The copy keeps later changes to the caller's Location from moving the jail.
        this.jailLocation = location.clone();
        save();
    }

    public boolean hasJailLocation() {
        return jailLocation != null;
    }

    public Location getJailLocation() {
        return jailLocation;
    }

    public void jailPlayer(Player target, int minutes, String reason, String adminName) {
        // The long multipliers keep the product out of int range; 30 minutes gives 30 * 60000 =
        // 1,800,000 ms after now. Jailing an already jailed player replaces the old entry.
        long until = System.currentTimeMillis() + minutes * 60L * 1000L;
        jailed.put(target.getUniqueId(), new JailEntry(target.getName(), reason, adminName, until));
        save();

        // With no jail point the player is recorded as jailed but stays where they are.
        if (jailLocation != null) {
            target.teleport(jailLocation);
        }
    }

    public void unjail(UUID uuid) {
        jailed.remove(uuid);
        save();
    }

    public boolean isJailed(UUID uuid) {
        return jailed.containsKey(uuid);
    }

    public String getReason(UUID uuid) {
        JailEntry entry = jailed.get(uuid);
        return entry != null ? entry.reason : "No reason";
    }

    public String getAdmin(UUID uuid) {
        JailEntry entry = jailed.get(uuid);
        return entry != null ? entry.admin : "Unknown";
    }

    public long getRemainingMinutes(UUID uuid) {
        JailEntry entry = jailed.get(uuid);
        if (entry == null) return 0;
        long remainingMillis = entry.untilMillis - System.currentTimeMillis();
        // Integer division rounds down: 90 seconds left gives 1, and a past expiry gives 0 until
        // the timer releases the player.
        return Math.max(0, remainingMillis / 60000);
    }

    private void startExpiryTask() {
        // Runs on the main thread every 200 ticks (10 seconds at 20 ticks per second), first after
        // 200 ticks, so a player can stay jailed up to about 10 seconds past expiry. Iterating a
        // copied key array keeps the removals in releaseExpired away from the loop.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (UUID uuid : jailed.keySet().toArray(new UUID[0])) {
                JailEntry entry = jailed.get(uuid);
                if (entry != null && entry.untilMillis <= System.currentTimeMillis()) {
                    releaseExpired(uuid);
                }
            }
        }, 200L, 200L);
    }

    private void releaseExpired(UUID uuid) {
        // The player is looked up before unjail so the teleport and message can follow; offline
        // players are only removed from the map and the file.
        Player player = Bukkit.getPlayer(uuid);
        unjail(uuid);
        if (player != null && player.isOnline()) {
            if (jailLocation != null && jailLocation.getWorld() != null) {
                player.teleport(jailLocation.getWorld().getSpawnLocation());
            }
            player.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("jail-released"));
        }
    }
}
