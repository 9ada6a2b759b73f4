/*
 * Builds a three-row chest menu for one active check session and turns clicks in that menu into
 * actions on the checked player. `open` reads the session from `CheckManager` and stores the
 * target UUID in a `GUIHolder`. `onClick` uses that holder to recognise the menu and find the
 * target again. Buttons are identified by their display name with colours stripped, so each name
 * set in `open` must match a case label in `onClick`. Opening the menu also makes the opening
 * admin the handler of the check.
 */
package ru.landaNia.admin.check;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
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
import ru.landaNia.admin.gui.GUIHolder;
import ru.landaNia.admin.stats.TimeUtil;

public class CheckGUI implements Listener {

    private final AdminTools plugin;
    /**
     * Formats the session start time as day.month.year hour:minute:second; one instance is reused
     * for every menu this object opens.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Registering here means that constructing the object is all it takes for `onClick` to start
     * receiving inventory clicks.
     */
    public CheckGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player admin, UUID targetUUID) {
        CheckManager checkManager = plugin.getCheckManager();
        CheckManager.CheckSession session = checkManager.getSession(targetUUID);
        // No session means there is no stored name to show, so the message carries the raw UUID
        // string instead.
        if (session == null) {
            admin.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("check-not-found",
                    Map.of("player", targetUUID.toString())));
            return;
        }
        // Any admin who opens the menu for another admin's check takes it over through
        // `reassignAdmin`, so the "Handled by" line below always shows the opener.
        if (!session.getAdminUUID().equals(admin.getUniqueId())) {
            checkManager.reassignAdmin(targetUUID, admin.getUniqueId(), admin.getName());
        }

        Player target = Bukkit.getPlayer(targetUUID);
        // The IP comes from the player's live socket address; an offline target or a missing
        // address shows the placeholder text.
        String ip = (target != null && target.getAddress() != null) ? target.getAddress().getAddress().getHostAddress() : "N/A (offline)";

        // The holder records the menu type and the target UUID; `onClick` later reads both back
        // from the top inventory.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.CHECK_MANAGE, targetUUID);
        // 27 slots are three rows of nine: slot 4 is top centre, 11/13/15 are spread across the
        // middle row, and 20/22/24 sit in the bottom row.
        Inventory gui = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "Check - " + session.getTargetName());
        holder.setInventory(gui);

        // The Status line depends only on whether the target is online; the session counts as
        // active in both cases.
        gui.setItem(4, buildItem(Material.PLAYER_HEAD, ChatColor.GOLD + "Player Info",
                ChatColor.GRAY + "Nickname: " + ChatColor.WHITE + session.getTargetName(),
                ChatColor.GRAY + "UUID: " + ChatColor.WHITE + targetUUID,
                ChatColor.GRAY + "IP: " + ChatColor.WHITE + ip,
                ChatColor.GRAY + "Client Version: " + ChatColor.WHITE + "N/A (requires ProtocolLib/ViaVersion)",
                ChatColor.GRAY + "Server: " + ChatColor.WHITE + "N/A (single-server setup)",
                ChatColor.GRAY + "Started: " + ChatColor.WHITE + dateFormat.format(new Date(session.getStartTime())),
                ChatColor.GRAY + "Duration: " + ChatColor.WHITE + TimeUtil.formatDuration(session.getElapsedSeconds()),
                ChatColor.GRAY + "Status: " + (target != null && target.isOnline() ? ChatColor.GREEN + "Active (online)" : ChatColor.RED + "Active (offline)"),
                ChatColor.GRAY + "Handled by: " + ChatColor.WHITE + session.getAdminName()));

        // `onClick` matches this name after removing its colour, so renaming a button means
        // changing the matching case label too.
        gui.setItem(11, buildItem(Material.IRON_SWORD, ChatColor.RED + "Give Punishment",
                "Opens the punishment panel", "for " + session.getTargetName() + "."));
        gui.setItem(13, buildItem(Material.ENDER_PEARL, ChatColor.LIGHT_PURPLE + "Teleport to Player",
                "Teleports you to " + session.getTargetName() + "."));
        gui.setItem(15, buildItem(Material.PAPER, ChatColor.YELLOW + "Resend Notification",
                "Resends the check reminder", "to " + session.getTargetName() + "."));

        gui.setItem(20, buildItem(Material.LIME_WOOL, ChatColor.GREEN + "End Check",
                "Completes the check and", "returns the player."));
        gui.setItem(24, buildItem(Material.RED_WOOL, ChatColor.RED + "Cancel Check",
                "Cancels the check and", "returns the player."));

        gui.setItem(22, buildItem(Material.BARRIER, ChatColor.GRAY + "Close Menu",
                "Closes this window without", "ending the check."));

        admin.openInventory(gui);
    }

    /**
     * Lore lines keep the order in which they are passed; a call with no lore arguments sets an
     * empty lore list.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Every inventory view whose top inventory is not a check menu is left untouched.
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.CHECK_MANAGE)) {
            return;
        }
        // The click is cancelled before the clicked-inventory test, so clicks in the admin's own
        // inventory are blocked as well while this menu is open, and no item can be moved in or
        // out.
        event.setCancelled(true);

        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return;
        }

        // Empty slots and items without meta carry no button name, so they are ignored.
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        Player admin = (Player) event.getWhoClicked();
        // `getInventory` is the top inventory already confirmed as a `CHECK_MANAGE` menu, which is
        // why the cast to `GUIHolder` is expected to hold.
        GUIHolder holder = (GUIHolder) event.getInventory().getHolder();
        UUID targetUUID = holder.getContext();

        CheckManager checkManager = plugin.getCheckManager();
        MessagesManager messages = plugin.getMessagesManager();
        CheckManager.CheckSession session = checkManager.getSession(targetUUID);
        // The session may have ended after the menu was opened, for example when another admin
        // finished it. The name is then taken from the stats manager and the stale menu is closed.
        if (session == null) {
            admin.sendMessage(messages.getMessageWithPrefix("check-not-found", Map.of("player", plugin.getStatsManager().getName(targetUUID))));
            admin.closeInventory();
            return;
        }

        // Stripping the colour turns a red "Give Punishment" title into the plain string the
        // switch compares against.
        String plain = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
        Player target = Bukkit.getPlayer(targetUUID);

        switch (plain) {
            case "Give Punishment":
                // Punish, teleport and resend all need the target online; returning here leaves
                // the menu open so the admin can pick another action.
                if (target == null) {
                    admin.sendMessage(messages.getMessageWithPrefix("player-not-online", Map.of("player", session.getTargetName())));
                    return;
                }
                // The check menu is closed first so that the punishment panel opens as the admin's
                // only view.
                admin.closeInventory();
                plugin.getPunishmentPanelGUI().open(admin, target);
                break;
            case "Teleport to Player":
                if (target == null) {
                    admin.sendMessage(messages.getMessageWithPrefix("player-not-online", Map.of("player", session.getTargetName())));
                    return;
                }
                admin.teleport(target.getLocation());
                break;
            case "Resend Notification":
                if (target == null) {
                    admin.sendMessage(messages.getMessageWithPrefix("player-not-online", Map.of("player", session.getTargetName())));
                    return;
                }
                target.sendMessage(messages.getMessageWithPrefix("check-resent-player"));
                admin.sendMessage(messages.getMessageWithPrefix("check-resent-admin", Map.of("player", session.getTargetName())));
                break;
            case "End Check":
                // End and Cancel differ only in the flag passed to `finishCheck`: true for a
                // completed check, false for a cancelled one.
                admin.closeInventory();
                plugin.finishCheck(admin, targetUUID, true);
                break;
            case "Cancel Check":
                admin.closeInventory();
                plugin.finishCheck(admin, targetUUID, false);
                break;
            case "Close Menu":
                admin.closeInventory();
                break;
            // The info head and any other named item have no action.
            default:
                break;
        }
    }
}
