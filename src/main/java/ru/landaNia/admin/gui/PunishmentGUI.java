/*
 * Shows a target player's punishment history as a read-only 54-slot chest. openGUI fetches the
 * records from PunishmentManager, puts a header head in slot 0 and one item per record from slot 9
 * on, with material and name colour chosen by punishment type. The click handler finds the menu
 * through its PUNISHMENT holder, blocks every item move, and closes the menu only when the header
 * is clicked.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;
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
import ru.landaNia.admin.PunishmentManager;

public class PunishmentGUI implements Listener {

    private final AdminTools plugin;
    private final PunishmentManager punishmentManager;
    private static final String TITLE_PREFIX = ChatColor.DARK_RED + "Punishment History";

    public PunishmentGUI(AdminTools plugin) {
        this.plugin = plugin;
        this.punishmentManager = plugin.getPunishmentManager();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openGUI(Player admin, Player target) {
        UUID targetUUID = target.getUniqueId();
        String targetName = target.getName();

        // Each record is a map read through the keys type, admin, reason, duration and date.
        List<Map<String, String>> punishments = punishmentManager.getPunishments(targetUUID);
        GUIHolder holder = new GUIHolder(GUIHolder.Type.PUNISHMENT, targetUUID);
        // The title ends with the target's name, while the holder carries the target's UUID.
        Inventory gui = Bukkit.createInventory(holder, 54, TITLE_PREFIX + " - " + targetName);
        holder.setInventory(gui);

        ItemStack info = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.GOLD + "Player: " + ChatColor.WHITE + targetName);
        infoMeta.setLore(Arrays.asList(
            ChatColor.GRAY + "Total punishments: " + ChatColor.RED + punishments.size(),
            ChatColor.GRAY + "Click to close"
        ));
        info.setItemMeta(infoMeta);
        gui.setItem(0, info);

        // With no records, a single green pane goes in slot 4 and the method opens the menu early,
        // skipping the loop.
        if (punishments.isEmpty()) {
            ItemStack empty = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
            ItemMeta emptyMeta = empty.getItemMeta();
            emptyMeta.setDisplayName(ChatColor.GREEN + "No punishments found");
            empty.setItemMeta(emptyMeta);
            gui.setItem(4, empty);
            admin.openInventory(gui);
            return;
        }

        // Records start in the second row. Slots 9 to 53 hold at most 45, so the check below drops
        // the rest: with 50 records, the first 45 in list order are shown.
        int slot = 9;
        
        for (Map<String, String> punishment : punishments) {
            if (slot >= 54) break;

            String type = punishment.get("type");
            String adminName = punishment.get("admin");
            String reason = punishment.get("reason");
            String duration = punishment.get("duration");
            // A missing key gives null, which string concatenation in the lore prints as the text
            // "null".
            String date = punishment.get("date");

            Material material = getMaterialForType(type);
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();

            ChatColor typeColor = getColorForType(type);
            meta.setDisplayName(typeColor + "" + ChatColor.BOLD + type);

            List<String> lore = Arrays.asList(
                ChatColor.GRAY + "━━━━━━━━━━━━━━━━━━",
                ChatColor.WHITE + "Admin: " + ChatColor.YELLOW + adminName,
                ChatColor.WHITE + "Reason: " + ChatColor.RED + reason,
                ChatColor.WHITE + "Duration: " + ChatColor.GOLD + duration,
                ChatColor.WHITE + "Date: " + ChatColor.GRAY + date,
                ChatColor.GRAY + "━━━━━━━━━━━━━━━━━━"
            );

            meta.setLore(lore);
            item.setItemMeta(meta);
            gui.setItem(slot, item);
            slot++;
        }

        admin.openInventory(gui);
    }

    /**
     * The match ignores case through toLowerCase, so "BAN" and "ban" both give a redstone block;
     * any other type falls back to paper.
     */
    private Material getMaterialForType(String type) {
        return switch (type.toLowerCase()) {
            case "ban" -> Material.REDSTONE_BLOCK;
            case "mute" -> Material.GRAY_STAINED_GLASS;
            case "warn" -> Material.YELLOW_STAINED_GLASS;
            case "freeze" -> Material.BLUE_STAINED_GLASS;
            default -> Material.PAPER;
        };
    }

    /**
     * Uses the same case-insensitive cases as getMaterialForType, so each known type gets a
     * matching material and colour; unknown types are white.
     */
    private ChatColor getColorForType(String type) {
        return switch (type.toLowerCase()) {
            case "ban" -> ChatColor.RED;
            case "mute" -> ChatColor.GRAY;
            case "warn" -> ChatColor.YELLOW;
            case "freeze" -> ChatColor.BLUE;
            default -> ChatColor.WHITE;
        };
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.PUNISHMENT)) return;
        // Cancelled before the other checks, so nothing can be taken out of or put into the
        // history menu from either inventory.
        event.setCancelled(true);

        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Only the header in slot 0 reacts; clicks on records or empty slots are cancelled and
        // otherwise ignored.
        if (event.getSlot() == 0) {
            player.closeInventory();
        }
    }
}
