/*
 * Keeps a per-player history of punishments in punishments.yml in the data folder. Each player has
 * a list of string maps under players.<uuid>.punishments and a separate players.<uuid>.name entry.
 * addPunishment reads the current list through getPunishments, appends one entry, writes the whole
 * list back and saves the file immediately, so each recorded punishment reaches disk at once. The
 * count and presence checks rebuild the list from the configuration on every call.
 */
package ru.landaNia.admin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PunishmentManager {
    private final AdminTools plugin;
    private File punishmentFile;
    private FileConfiguration punishmentConfig;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    
    public PunishmentManager(AdminTools plugin) {
        this.plugin = plugin;
        loadPunishments();
    }
    
    /**
     * A missing file is first created empty. If creation fails, the error is printed and loading
     * still goes on, which gives an empty configuration.
     */
    private void loadPunishments() {
        punishmentFile = new File(plugin.getDataFolder(), "punishments.yml");
        if (!punishmentFile.exists()) {
            try {
                punishmentFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        punishmentConfig = YamlConfiguration.loadConfiguration(punishmentFile);
    }
    
    public void savePunishments() {
        try {
            punishmentConfig.save(punishmentFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Null reason, duration and name are stored as No reason, Permanent and Unknown. The date is
     * the current time as day.month.year hour:minute in 24-hour form. Keys keep insertion order,
     * so each entry is written with type first and target last.
     */
    public void addPunishment(UUID targetUUID, String targetName, String type, 
                             String admin, String reason, String duration) {
        String path = "players." + targetUUID + ".punishments";
        List<Map<String, String>> punishments = getPunishments(targetUUID);
        
        Map<String, String> punishment = new LinkedHashMap<>();
        punishment.put("type", type);
        punishment.put("admin", admin);
        punishment.put("reason", reason != null ? reason : "No reason");
        punishment.put("duration", duration != null ? duration : "Permanent");
        punishment.put("date", dateFormat.format(new Date()));
        punishment.put("target", targetName != null ? targetName : "Unknown");
        
        punishments.add(punishment);
        punishmentConfig.set(path, punishments);
        
        // Сохраняем имя игрока отдельно
        punishmentConfig.set("players." + targetUUID + ".name", targetName);
        savePunishments();
    }
    
    /**
     * Always returns a new mutable list, which is empty when the path is missing. Entries that are
     * not maps are skipped, and every key and value is turned into text with String.valueOf, so a
     * stored number comes back in its string form.
     */
    public List<Map<String, String>> getPunishments(UUID uuid) {
        String path = "players." + uuid + ".punishments";
        if (!punishmentConfig.contains(path)) {
            return new ArrayList<>();
        }
        
        List<?> rawList = punishmentConfig.getList(path);
        if (rawList == null) return new ArrayList<>();
        
        List<Map<String, String>> result = new ArrayList<>();
        for (Object obj : rawList) {
            if (obj instanceof Map<?, ?> map) {
                Map<String, String> stringMap = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    stringMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                result.add(stringMap);
            }
        }
        return result;
    }
    
    public int getPunishmentCount(UUID uuid) {
        return getPunishments(uuid).size();
    }
    
    public boolean hasPunishments(UUID uuid) {
        return getPunishmentCount(uuid) > 0;
    }
}
