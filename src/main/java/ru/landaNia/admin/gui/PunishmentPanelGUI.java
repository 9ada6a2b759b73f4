/*
 * Builds a 54-slot action menu aimed at one target player and runs the chosen action on click.
 * open stores the target's UUID in a PANEL_MAIN GUIHolder, lays out action buttons in slots 10 to
 * 16, the most recent history in slots 27 to 35, and a close button in slot 49. onClick reads the
 * UUID back from the holder, looks the target up again, and dispatches by slot number. Warn and
 * freeze act at once through the plugin; mute, ban and jail hand off to the time selection menu.
 */
package ru.landaNia.admin.gui;

import java.util.ArrayList;
import java.util.List;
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

public class PunishmentPanelGUI implements Listener {

    private final AdminTools plugin;

    private static final String DEFAULT_WARN_REASON = "Warned via /rpanel GUI";

    public PunishmentPanelGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player admin, Player target) {
        UUID targetUUID = target.getUniqueId();
        // The freeze state is read once, at open, only to choose the icon and text; slot 13 always
        // calls the same toggle, whichever label is shown.
        boolean frozen = plugin.getFrozenPlayers().containsKey(targetUUID);
        GUIHolder holder = new GUIHolder(GUIHolder.Type.PANEL_MAIN, targetUUID);
        Inventory gui = Bukkit.createInventory(holder, 54,
                ChatColor.DARK_RED + "Punishment Panel - " + target.getName());
        holder.setInventory(gui);

        gui.setItem(10, buildItem(Material.PAPER, ChatColor.YELLOW + "Warn",
                "Gives " + target.getName() + " a warning."));
        gui.setItem(11, buildItem(Material.GRAY_DYE, ChatColor.GOLD + "Mute",
                "Opens the duration picker for a mute."));
        gui.setItem(12, buildItem(Material.REDSTONE_BLOCK, ChatColor.RED + "Ban",
                "Opens the duration picker for a ban."));
        gui.setItem(13, buildItem(frozen ? Material.LAVA_BUCKET : Material.PACKED_ICE,
                frozen ? ChatColor.GREEN + "Unfreeze" : ChatColor.AQUA + "Freeze",
                frozen ? "Unfreezes " + target.getName() + "." : "Freezes " + target.getName() + " in place."));
        gui.setItem(14, buildItem(Material.IRON_BARS, ChatColor.DARK_GRAY + "Jail",
                "Opens the duration picker to send " + target.getName() + " to jail."));
        gui.setItem(16, buildItem(Material.BOOK, ChatColor.AQUA + "View Stats",
                "Prints " + target.getName() + "'s full statistics to your chat."));

        // Walks the list backwards from its end and stops after 9 entries, filling slots 27 to 35.
        // With 12 records, indices 11 down to 3 are shown; with 4 records, indices 3 to 0 fill
        // slots 27 to 30. Missing keys show as "?".
        List<Map<String, String>> punishments = plugin.getPunishmentManager().getPunishments(targetUUID);
        int slot = 27;
        int shown = 0;
        for (int i = punishments.size() - 1; i >= 0 && shown < 9; i--, shown++) {
            Map<String, String> p = punishments.get(i);
            gui.setItem(slot++, buildItem(Material.BOOK,
                    ChatColor.GOLD + p.getOrDefault("type", "?"),
                    ChatColor.GRAY + "Admin: " + ChatColor.WHITE + p.getOrDefault("admin", "?"),
                    ChatColor.GRAY + "Reason: " + ChatColor.WHITE + p.getOrDefault("reason", "?"),
                    ChatColor.GRAY + "Date: " + ChatColor.WHITE + p.getOrDefault("date", "?")));
        }

        gui.setItem(49, buildItem(Material.BARRIER, ChatColor.RED + "Close", "Closes this menu."));
        admin.openInventory(gui);
    }

    /**
     * Every lore line gets a grey prefix, so callers pass plain text; colour codes already in a
     * line follow after it.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        List<String> loreList = new ArrayList<>();
        for (String line : lore) {
            loreList.add(ChatColor.GRAY + line);
        }
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.PANEL_MAIN)) return;
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        // isGui has just confirmed the top inventory's holder is a GUIHolder, so this cast holds.
        Player admin = (Player) event.getWhoClicked();
        GUIHolder holder = (GUIHolder) event.getView().getTopInventory().getHolder();
        UUID targetUUID = holder.getContext();

        MessagesManager messages = plugin.getMessagesManager();
        // The target is looked up by UUID on every click, since they may have left after the menu
        // opened. This happens before the slot switch, so even a click on an empty slot reports an
        // offline target and closes the menu.
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null) {
            admin.sendMessage(messages.getMessageWithPrefix("player-not-online", Map.of("player", plugin.getStatsManager().getName(targetUUID))));
            admin.closeInventory();
            return;
        }

        // Slots not listed, such as 15, the history row and empty slots, do nothing. Mute, ban and
        // jail pass an action name to the time selection menu, which replaces this one.
        switch (event.getSlot()) {
            case 10 -> {
                plugin.warnPlayer(admin, target, DEFAULT_WARN_REASON);
                admin.closeInventory();
            }
            case 11 -> plugin.getTimeSelectGUI().open(admin, target, "MUTE");
            case 12 -> plugin.getTimeSelectGUI().open(admin, target, "BAN");
            case 13 -> {
                plugin.freezeToggleAction(admin, target);
                admin.closeInventory();
            }
            case 14 -> plugin.getTimeSelectGUI().open(admin, target, "JAIL");
            // The panel closes before the stats view opens for the same target.
            case 16 -> {
                admin.closeInventory();
                plugin.getStatsGUI().openPlayerStats(admin, target.getUniqueId(), target.getName());
            }
            case 49 -> admin.closeInventory();
        }
    }
}
