/*
 * Builds a three-row chest menu showing one report's details and action buttons, and handles
 * clicks inside it. open looks the report up by id and stores only that id in a GUIHolder; onClick
 * reads the id back and fetches the report again from ReportManager, so each action works on the
 * current report state. The slot numbers used in open and the branches in onClick must stay in
 * step. Most actions change the report through ReportManager, record an admin statistic, tell the
 * reporter if they are online and close the menu.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;
import java.util.Map;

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
import ru.landaNia.admin.report.Report;
import ru.landaNia.admin.report.ReportManager;

public class ReportDetailGUI implements Listener {

    private final AdminTools plugin;
    /**
     * The id is appended to this title in open; clicks are recognised by the holder type, not by
     * the title text.
     */
    private static final String TITLE = ChatColor.DARK_AQUA + "Report Details";

    /**
     * Registering in the constructor means each instance handles clicks, so creating two instances
     * would run every action twice.
     */
    public ReportDetailGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player admin, int reportId) {
        ReportManager reportManager = plugin.getReportManager();
        Report report = reportManager.getReport(reportId);
        // An unknown id only sends a message; no menu is opened.
        if (report == null) {
            admin.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("report-not-found"));
            return;
        }

        // The report id is kept as the holder's int context, which onClick reads back with
        // getIntContext.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.REPORT_DETAIL, null, reportId, null);
        // 27 slots are three rows of nine: slot 4 is top centre, 10 to 16 sit in the middle row
        // and 22 is bottom centre.
        Inventory gui = Bukkit.createInventory(holder, 27, TITLE + " #" + reportId);
        holder.setInventory(gui);

        // Info
        gui.setItem(4, buildItem(Material.PAPER,
                ChatColor.GOLD + "Report #" + reportId,
                ChatColor.GRAY + "From: " + ChatColor.WHITE + report.getReporter(),
                ChatColor.GRAY + "Target: " + ChatColor.WHITE + report.getTarget(),
                ChatColor.GRAY + "Reason: " + ChatColor.WHITE + report.getReason(),
                ChatColor.GRAY + "Date: " + ChatColor.WHITE + report.getDate(),
                ChatColor.GRAY + "Status: " + ChatColor.WHITE + report.getStatus().name(),
                ChatColor.GRAY + "Assigned to: " + ChatColor.WHITE + (report.getAssignedTo().isEmpty() ? "-" : report.getAssignedTo())));

        // Actions
        gui.setItem(10, buildItem(Material.COMPASS,
                ChatColor.LIGHT_PURPLE + "Teleport to Violator",
                "Teleports you to " + report.getTarget() + ".",
                "Requires the target to be online."));
        // Each slot number here must match a branch in onClick, or the button does nothing.
        gui.setItem(11, buildItem(Material.YELLOW_WOOL,
                ChatColor.YELLOW + "Accept (In Progress)",
                "Marks this report as being handled by you."));
        gui.setItem(13, buildItem(Material.LIME_WOOL,
                ChatColor.GREEN + "Close",
                "Marks this report as resolved/closed."));
        gui.setItem(15, buildItem(Material.DIAMOND_SWORD,
                ChatColor.RED + "Punish Player",
                "Opens the punishment panel for " + report.getTarget() + ".",
                "Requires the target to be online."));
        gui.setItem(16, buildItem(Material.COMPASS,
                ChatColor.LIGHT_PURPLE + "Teleport to Reporter",
                "Teleports you to " + report.getReporter() + ".",
                "Requires the reporter to be online."));
        gui.setItem(22, buildItem(Material.GRAY_WOOL,
                ChatColor.GRAY + "Deny",
                "Marks this report as denied (no action needed)."));

        admin.openInventory(gui);
    }

    /**
     * Lore lines are used as given, without the gray prefix the list menu's version adds.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The reporter is found by name among online players; if they are offline the status change is
     * not sent to them at all. The message uses getMessage, without the prefix used for admin
     * messages.
     */
    private void notifyReporterStatusChange(Report report, String status) {
        Player reporter = Bukkit.getPlayer(report.getReporter());
        if (reporter != null) {
            reporter.sendMessage(plugin.getMessagesManager().getMessage("report-status-notify",
                    Map.of("id", String.valueOf(report.getId()), "status", status)));
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only clicks in a view whose top inventory is this menu are handled, and all of them are
        // cancelled, including clicks in the player's own inventory, so no item can be moved in or
        // out.
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.REPORT_DETAIL)) return;
        event.setCancelled(true);
        // After cancelling, clicks outside the top inventory do nothing; getSlot is then an index
        // into this menu's layout.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        Player admin = (Player) event.getWhoClicked();
        // The holder cast relies on the isGui check above.
        GUIHolder holder = (GUIHolder) event.getView().getTopInventory().getHolder();
        int reportId = holder.getIntContext();
        ReportManager reportManager = plugin.getReportManager();
        MessagesManager messages = plugin.getMessagesManager();
        Report report = reportManager.getReport(reportId);
        // The report may have been removed since the menu opened, so the menu is simply closed.
        if (report == null) {
            admin.closeInventory();
            return;
        }

        int slot = event.getSlot();

        // If the target is offline, a message is sent and the menu stays open.
        if (slot == 10) {
            // Teleport to violator
            Player violator = Bukkit.getPlayer(report.getTarget());
            if (violator == null) {
                admin.sendMessage(messages.getMessageWithPrefix("report-tp-offline",
                        Map.of("player", report.getTarget())));
                return;
            }
            admin.teleport(violator.getLocation());
            admin.sendMessage(messages.getMessageWithPrefix("report-tp-violator",
                    Map.of("player", violator.getName())));
        } else if (slot == 11) {
            // Accept
            reportManager.assignReport(reportId, admin.getName());
            // Accepting assigns the report to the clicking admin by name, then counts it in that
            // admin's statistics and tells the reporter "In Progress".
            plugin.getAdminStatsManager().recordReportAssigned(admin.getUniqueId(), admin.getName());
            admin.sendMessage(messages.getMessageWithPrefix("report-assigned",
                    Map.of("id", String.valueOf(reportId))));
            notifyReporterStatusChange(report, "In Progress");
            // The menu closes instead of refreshing, so reopening it shows the new status.
            admin.closeInventory();
        } else if (slot == 13) {
            // Close
            reportManager.closeReport(reportId, admin.getName(), "Resolved");
            // Closing and denying both pass the admin's name and a fixed text to ReportManager,
            // then record the matching statistic.
            plugin.getAdminStatsManager().recordReportClosed(admin.getUniqueId(), admin.getName());
            admin.sendMessage(messages.getMessageWithPrefix("report-closed",
                    Map.of("id", String.valueOf(reportId))));
            notifyReporterStatusChange(report, "Closed");
            admin.closeInventory();
        } else if (slot == 15) {
            // Punish player
            Player target = Bukkit.getPlayer(report.getTarget());
            // The punishment panel takes an online Player, so an offline target only gets a
            // message.
            if (target == null) {
                admin.sendMessage(messages.getMessageWithPrefix("player-not-online",
                        Map.of("player", report.getTarget())));
                return;
            }
            // This menu is closed before the punishment panel is opened.
            admin.closeInventory();
            plugin.getPunishmentPanelGUI().open(admin, target);
        } else if (slot == 16) {
            // Teleport to reporter
            Player reporter = Bukkit.getPlayer(report.getReporter());
            // If the reporter is offline, a message is sent and the menu stays open.
            if (reporter == null) {
                admin.sendMessage(messages.getMessageWithPrefix("report-tp-offline",
                        Map.of("player", report.getReporter())));
                return;
            }
            admin.teleport(reporter.getLocation());
            admin.sendMessage(messages.getMessageWithPrefix("report-tp-reporter",
                    Map.of("player", reporter.getName())));
        } else if (slot == 22) {
            // Deny
            reportManager.denyReport(reportId, admin.getName(), "Denied");
            // Deny follows the same order as Close: update the report, record the statistic,
            // message the admin, notify the reporter, close.
            plugin.getAdminStatsManager().recordReportDenied(admin.getUniqueId(), admin.getName());
            admin.sendMessage(messages.getMessageWithPrefix("report-denied",
                    Map.of("id", String.valueOf(reportId))));
            notifyReporterStatusChange(report, "Denied");
            admin.closeInventory();
        }
    }
}
