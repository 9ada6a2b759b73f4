/*
 * Shows a three-row menu of preset durations for a mute, ban or jail of an online target, then
 * applies the clicked preset through the plugin with a fixed reason. The target's UUID and the
 * punishment type are stored in the menu's GUIHolder. The click handler reads them back,
 * recomputes the same preset list and maps the clicked slot to its index. The Back arrow returns
 * to the punishment panel for the same target.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.MessagesManager;
import ru.landaNia.admin.stats.TimeUtil;

public class TimeSelectGUI implements Listener {

    private static final String DEFAULT_REASON = "Punished via /rpanel GUI";
    private final AdminTools plugin;

    public TimeSelectGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * type must be "MUTE", "BAN" or "JAIL" for any presets to appear; any other value gives an
     * empty menu with only the Back arrow.
     */
    public void open(Player admin, Player target, String type) {
        long[] presets = getPresets(type);
        GUIHolder holder = new GUIHolder(GUIHolder.Type.TIME_SELECT, target.getUniqueId(), 0, type);
        Inventory gui = Bukkit.createInventory(holder, 27, ChatColor.DARK_GRAY + "Select Duration - " + type);
        holder.setInventory(gui);

        // Preset i goes to slot 10 + i, so the ten mute presets fill slots 10 to 19; onClick
        // reverses this mapping.
        for (int i = 0; i < presets.length; i++) {
            gui.setItem(10 + i, buildPresetItem(type, presets[i]));
        }

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "Back");
        back.setItemMeta(backMeta);
        gui.setItem(26, back);

        admin.openInventory(gui);
    }

    // Bans are in days, mutes and jails in minutes; 0 is permanent (except for jail)
    private long[] getPresets(String type) {
        return switch (type) {
            case "MUTE" -> new long[]{15, 30, 45, 60, 90, 120, 360, 720, 1440, 0};
            case "BAN" -> new long[]{1, 3, 7, 14, 30, 90, 180, 365, 0};
            case "JAIL" -> new long[]{5, 15, 30, 60, 180, 360, 720, 1440};
            default -> new long[0];
        };
    }

    private ItemStack buildPresetItem(String type, long value) {
        // Zero means permanent for mutes and bans only. Ban values are labelled in days, so 1
        // gives "1 day" and 14 gives "14 days"; other values are formatted as minutes through
        // TimeUtil.
        boolean permanent = value == 0 && !type.equals("JAIL");
        Material material = permanent ? Material.BEDROCK : Material.CLOCK;
        String label = permanent ? "Permanent"
            : type.equals("BAN") ? value + (value == 1 ? " day" : " days")
            : TimeUtil.formatMinutes(value);

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + label);
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Click to apply this duration."));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.TIME_SELECT)) return;
        event.setCancelled(true);

        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        Player admin = (Player) event.getWhoClicked();
        GUIHolder holder = (GUIHolder) event.getView().getTopInventory().getHolder();
        UUID targetUUID = holder.getContext();
        String type = holder.getStringContext();

        MessagesManager messages = plugin.getMessagesManager();
        // The target must still be online; if they have left, the admin gets a not-online message
        // with the stored name, and the menu closes.
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null) {
            admin.sendMessage(messages.getMessageWithPrefix("player-not-online", Map.of("player", plugin.getStatsManager().getName(targetUUID))));
            admin.closeInventory();
            return;
        }

        int slot = event.getSlot();
        // Slot 26 is the Back arrow and is checked before the presets; no preset list reaches that
        // slot.
        if (slot == 26) {
            plugin.getPunishmentPanelGUI().open(admin, target);
            return;
        }

        long[] presets = getPresets(type);
        int index = slot - 10;
        // Clicks on empty slots outside the preset range do nothing and keep the menu open.
        if (index < 0 || index >= presets.length) return;

        long value = presets[index];
        // The long preset is cast to int for the plugin's actions; a type that matches none of the
        // cases applies nothing but still closes the menu.
        switch (type) {
            case "MUTE" -> plugin.mutePlayer(admin, target, (int) value, DEFAULT_REASON);
            case "BAN" -> plugin.banPlayerAction(admin, target, (int) value, DEFAULT_REASON);
            case "JAIL" -> plugin.jailAction(admin, target, (int) value, DEFAULT_REASON);
        }

        admin.closeInventory();
    }
}
