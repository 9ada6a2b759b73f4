/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file read and written through SnakeYAML. Items and locations are stored as maps tagged
 * with an "==" key and come back as those objects on load; an item array is stored as a list and
 * comes back as a list, as on a real server.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.load(file);
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    /** A file that is missing or not valid YAML throws, and nothing is loaded. */
    @Override
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A top level that is not a map is ignored here and leaves the configuration empty;
            // Bukkit throws InvalidConfigurationException for it.
            if (new Yaml().load(reader) instanceof Map<?, ?> root) fill(root);
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toPlain(this), writer);
        }
    }

    private void fill(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            values.put(String.valueOf(entry.getKey()), fromPlain(entry.getValue()));
        }
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) map.put(key, toPlain(section.get(key)));
            return map;
        }
        if (value instanceof ItemStack[] items) value = Arrays.asList(items);
        if (value instanceof ItemStack item) {
            // Only type, amount, display name and lore are written, so other item data is lost
            // here; Bukkit's ItemStack serialisation keeps the whole item meta.
            Map<String, Object> map = tagged("ItemStack", "type", item.getType().name());
            map.put("amount", item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.getDisplayName() != null) map.put("name", meta.getDisplayName());
            if (meta.getLore() != null) map.put("lore", meta.getLore());
            return map;
        }
        if (value instanceof Location loc) {
            Map<String, Object> map = tagged("Location", "world", loc.getWorld().getName());
            map.put("x", loc.getX());
            map.put("y", loc.getY());
            map.put("z", loc.getZ());
            map.put("yaw", (double) loc.getYaw());
            map.put("pitch", (double) loc.getPitch());
            return map;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object element : list) copy.add(toPlain(element));
            return copy;
        }
        return value;
    }

    private static Map<String, Object> tagged(String type, String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE, type);
        map.put(key, value);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> map) {
            Object type = map.get(TYPE);
            if ("ItemStack".equals(type)) {
                ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName((String) map.get("name"));
                meta.setLore((List<String>) map.get("lore"));
                item.setItemMeta(meta);
                return item;
            }
            if ("Location".equals(type)) {
                // An unknown world name gives a Location with a null world here; Bukkit's Location
                // deserialisation throws IllegalArgumentException for it.
                return new Location(Bukkit.getWorld((String) map.get("world")),
                        ((Number) map.get("x")).doubleValue(), ((Number) map.get("y")).doubleValue(),
                        ((Number) map.get("z")).doubleValue(), ((Number) map.get("yaw")).floatValue(),
                        ((Number) map.get("pitch")).floatValue());
            }
            YamlConfiguration section = new YamlConfiguration();
            section.fill(map);
            return section;
        }
        if (value instanceof List<?> list) {
            // Plain maps in a list stay maps; tagged ones come back as their objects.
            List<Object> copy = new ArrayList<>();
            for (Object element : list) copy.add(element instanceof Map<?, ?> m && !m.containsKey(TYPE) ? m : fromPlain(element));
            return copy;
        }
        return value;
    }
}
