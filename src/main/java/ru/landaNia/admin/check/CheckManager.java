/*
 * Holds the location where checks take place and the set of active checks. The zone is saved to
 * check.yml under the `zone` keys and read back once when the object is built. Sessions live only
 * in memory, in two maps: `sessionsByTarget` looks up a check by its target, and `targetByAdmin`
 * finds the check an admin is running. `startCheck`, `reassignAdmin` and `endCheck` update both
 * maps together, so the two lookups stay consistent.
 */
package ru.landaNia.admin.check;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.landaNia.admin.AdminTools;

/**
 * Хранит зону для проверки и активные сессии проверок.
 * Сессия создаётся на каждого проверяемого игрока отдельно.
 */
public class CheckManager {

    private final AdminTools plugin;
    /**
     * `file` and `data` are set in `load`; `checkZone` stays null until a zone is loaded or set.
     */
    private File file;
    private FileConfiguration data;
    private Location checkZone;

    /** Активная проверка игрока. */
    public static class CheckSession {
        private final UUID targetUUID;
        private final String targetName;
        /**
         * `adminUUID` and `adminName` are the only mutable session fields, and they are changed
         * only by `reassignAdmin`.
         */
        private UUID adminUUID;
        private String adminName;
        private final long startTime;
        private final Location returnLocation;

        CheckSession(UUID targetUUID, String targetName, UUID adminUUID, String adminName, Location returnLocation) {
            this.targetUUID = targetUUID;
            this.targetName = targetName;
            this.adminUUID = adminUUID;
            this.adminName = adminName;
            // The start time is fixed in epoch milliseconds when the session is created; a
            // reassignment does not reset it.
            this.startTime = System.currentTimeMillis();
            this.returnLocation = returnLocation;
        }

        public UUID getTargetUUID() {
            return targetUUID;
        }

        public String getTargetName() {
            return targetName;
        }

        public UUID getAdminUUID() {
            return adminUUID;
        }

        public String getAdminName() {
            return adminName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getElapsedSeconds() {
            // Integer division truncates, so 59,999 ms elapsed reports 59 seconds.
            return (System.currentTimeMillis() - startTime) / 1000;
        }

        public Location getReturnLocation() {
            return returnLocation;
        }
    }

    private final Map<UUID, CheckSession> sessionsByTarget = new HashMap<>();
    private final Map<UUID, UUID> targetByAdmin = new HashMap<>();

    public CheckManager(AdminTools plugin) {
        this.plugin = plugin;
        load();
    }

    private void load() {
        file = new File(plugin.getDataFolder(), "check.yml");
        // A failure to create the file is only printed, and loading then goes ahead with whatever
        // the file holds.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data = YamlConfiguration.loadConfiguration(file);

        if (data.contains("zone.world")) {
            World world = Bukkit.getWorld(data.getString("zone.world"));
            // If the saved world is not loaded at this moment, the zone stays null and
            // `hasCheckZone` reports false for the rest of the run.
            if (world != null) {
                checkZone = new Location(world,
                        data.getDouble("zone.x"),
                        data.getDouble("zone.y"),
                        data.getDouble("zone.z"),
                        (float) data.getDouble("zone.yaw"),
                        (float) data.getDouble("zone.pitch"));
            }
        }
    }

    public void save() {
        // With no zone in memory the `zone` keys are left as they are, so a zone whose world was
        // not loaded keeps its saved coordinates in the file.
        if (checkZone != null) {
            data.set("zone.world", checkZone.getWorld().getName());
            data.set("zone.x", checkZone.getX());
            data.set("zone.y", checkZone.getY());
            data.set("zone.z", checkZone.getZ());
            // Yaw and pitch are floats; `load` reads them back with `getDouble` and casts them to
            // float.
            data.set("zone.yaw", checkZone.getYaw());
            data.set("zone.pitch", checkZone.getPitch());
        }
        try {
            data.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCheckZone(Location location) {
        // The clone keeps later changes to the caller's Location from moving the zone, and the new
        // zone is written to disk at once.
        this.checkZone = location.clone();
        save();
    }

    public boolean hasCheckZone() {
        // The world check also covers a zone whose Location still exists but has no world
        // attached.
        return checkZone != null && checkZone.getWorld() != null;
    }

    public Location getCheckZone() {
        // This returns the stored instance itself, so callers get the same Location that `save`
        // writes.
        return checkZone;
    }

    public boolean isBeingChecked(UUID target) {
        return sessionsByTarget.containsKey(target);
    }

    public boolean isAdminChecking(UUID admin) {
        return targetByAdmin.containsKey(admin);
    }

    public UUID getTargetForAdmin(UUID admin) {
        return targetByAdmin.get(admin);
    }

    public CheckSession getSession(UUID target) {
        return sessionsByTarget.get(target);
    }

    public CheckSession startCheck(UUID targetUUID, String targetName, UUID adminUUID, String adminName, Location returnLocation) {
        // A new session replaces any existing session for the same target, which also gives it a
        // fresh start time.
        CheckSession session = new CheckSession(targetUUID, targetName, adminUUID, adminName, returnLocation);
        sessionsByTarget.put(targetUUID, session);
        targetByAdmin.put(adminUUID, targetUUID);
        return session;
    }

    /** Передаёт активную проверку другому администратору. */
    public void reassignAdmin(UUID targetUUID, UUID newAdminUUID, String newAdminName) {
        CheckSession session = sessionsByTarget.get(targetUUID);
        if (session == null) {
            return;
        }
        // The old admin's mapping is removed before the new one is stored, so each session keeps
        // exactly one entry in targetByAdmin. It is removed only while it still points at this
        // target, so a check the old admin took over since keeps its entry.
        targetByAdmin.remove(session.adminUUID, targetUUID);
        session.adminUUID = newAdminUUID;
        session.adminName = newAdminName;
        targetByAdmin.put(newAdminUUID, targetUUID);
    }

    public void endCheck(UUID targetUUID) {
        // `remove` returns the removed session, so the admin's entry can be cleared without a
        // second lookup.
        CheckSession session = sessionsByTarget.remove(targetUUID);
        if (session != null) {
            // Clearing the admin side makes isAdminChecking false for that admin, unless the admin
            // is now mapped to another check they took over.
            targetByAdmin.remove(session.adminUUID, targetUUID);
        }
    }

    public List<UUID> getActiveTargets() {
        // The copy lets callers end checks while they loop over the returned list without changing
        // the map under the loop.
        return new ArrayList<>(sessionsByTarget.keySet());
    }
}
