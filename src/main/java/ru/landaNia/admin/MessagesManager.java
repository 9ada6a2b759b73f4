package ru.landaNia.admin;

import java.io.File;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Wraps messages.yml in the plugin data folder. Placeholders are written {name}; they are filled
 * first, then & colour codes are translated, so codes inside placeholder values come out as colours.
 */
public class MessagesManager {
    private final AdminTools plugin;
    private File messagesFile;
    private FileConfiguration messages;

    public MessagesManager(AdminTools plugin) {
        this.plugin = plugin;
        loadMessages();
    }

    /**
     * The bundled messages.yml is copied only when no file exists, so an edited file is not
     * overwritten here.
     */
    private void loadMessages() {
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public void reloadMessages() {
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * A key missing from the file comes back as the key itself, so the gap is visible.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String message = messages.getString(key, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public String getMessageWithPrefix(String key) {
        return getMessageWithPrefix(key, Map.of());
    }

    public String getMessageWithPrefix(String key, Map<String, String> placeholders) {
        return getMessage("prefix", Map.of()) + getMessage(key, placeholders);
    }
}
