/*
 * Builds a paged six-row chest menu listing reports filtered by status, with a count button per
 * status, and handles clicks in it. open picks the report list from the filter, clamps the page
 * and stores filter and page in a GUIHolder; onClick reads them back to switch filter or page by
 * calling open again. Clicking a report entry reads the id from the item's display name and hands
 * it to ReportDetailGUI.
 */
package ru.landaNia.admin.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import ru.landaNia.admin.report.Report;
import ru.landaNia.admin.report.ReportManager;

public class ReportListGUI implements Listener {

    private final AdminTools plugin;
    private static final String TITLE = ChatColor.DARK_AQUA + "Report System";
    /**
     * 36 entries fill four rows of nine, slots 9 to 44.
     */
    private static final int PAGE_SIZE = 36;

    public ReportListGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * filter must not be null; "NEW", "IN_PROGRESS" and "CLOSED" select statuses and any other
     * text lists every report.
     */
    public void open(Player admin, String filter, int page) {
        ReportManager reportManager = plugin.getReportManager();

        List<Report> reports;
        if (filter.equals("NEW")) {
            reports = reportManager.getReportsByStatus(Report.Status.NEW);
        } else if (filter.equals("IN_PROGRESS")) {
            reports = reportManager.getReportsByStatus(Report.Status.IN_PROGRESS);
        } else if (filter.equals("CLOSED")) {
            // DENIED reports are added to a new list, so the list returned by getReportsByStatus
            // is not changed.
            List<Report> closed = new ArrayList<>(reportManager.getReportsByStatus(Report.Status.CLOSED));
            closed.addAll(reportManager.getReportsByStatus(Report.Status.DENIED));
            reports = closed;
        } else {
            reports = reportManager.getAllReports();
        }

        // The counts always cover all reports, whatever the filter; the CLOSED count includes
        // DENIED, matching the CLOSED filter.
        int newCount = reportManager.getReportsByStatus(Report.Status.NEW).size();
        int inProgressCount = reportManager.getReportsByStatus(Report.Status.IN_PROGRESS).size();
        int closedCount = reportManager.getReportsByStatus(Report.Status.CLOSED).size()
                + reportManager.getReportsByStatus(Report.Status.DENIED).size();

        // With 0 or 36 reports, (size - 1) / 36 is 0, so one page; with 37 it is 1, giving two
        // pages.
        int maxPage = Math.max(0, (reports.size() - 1) / PAGE_SIZE);
        // Clamping lets onClick pass currentPage - 1 or + 1 without checks: -1 becomes 0, and 5
        // becomes 1 when maxPage is 1.
        page = Math.max(0, Math.min(page, maxPage));

        // Page and filter are stored here so onClick can rebuild the same view.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.REPORT_LIST, null, page, filter);
        Inventory gui = Bukkit.createInventory(holder, 54, TITLE);
        holder.setInventory(gui);

        // Status buttons (top row)
        gui.setItem(1, buildItem(Material.RED_STAINED_GLASS_PANE,
                ChatColor.RED + "NEW (" + newCount + ")",
                "Click to view new reports."));
        gui.setItem(4, buildItem(Material.YELLOW_STAINED_GLASS_PANE,
                ChatColor.YELLOW + "IN PROGRESS (" + inProgressCount + ")",
                "Click to view reports being handled."));
        gui.setItem(7, buildItem(Material.GREEN_STAINED_GLASS_PANE,
                ChatColor.GREEN + "CLOSED (" + closedCount + ")",
                "Click to view closed/denied reports."));

        // Report items (rows 1-4, slots 9-44)
        int start = page * PAGE_SIZE;
        // Entries fill slots from 9 on; page 1 starts at index 36.
        int slot = 9;
        for (int i = start; i < Math.min(start + PAGE_SIZE, reports.size()); i++) {
            Report report = reports.get(i);
            gui.setItem(slot, buildReportItem(report));
            slot++;
        }

        // Navigation
        if (page > 0) {
            // The lore shows the page it leads to, counting from 1: on page index 2 of 4, it reads
            // "Page 2/4".
            gui.setItem(45, buildItem(Material.ARROW,
                    ChatColor.YELLOW + "Previous Page",
                    "Page " + page + "/" + (maxPage + 1)));
        }
        gui.setItem(49, buildItem(Material.BARRIER,
                ChatColor.RED + "Close",
                "Closes this menu."));
        // Next is only shown when a later page exists; its lore on page index 2 of 4 reads "Page
        // 4/4".
        if (page < maxPage) {
            gui.setItem(53, buildItem(Material.ARROW,
                    ChatColor.YELLOW + "Next Page",
                    "Page " + (page + 2) + "/" + (maxPage + 1)));
        }

        admin.openInventory(gui);
    }

    private ItemStack buildReportItem(Report report) {
        // The switch has no default, so it must name every status.
        Material material = switch (report.getStatus()) {
            case NEW -> Material.RED_DYE;
            case IN_PROGRESS -> Material.YELLOW_DYE;
            case CLOSED -> Material.LIME_DYE;
            case DENIED -> Material.GRAY_DYE;
        };

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // onClick takes the report id from this exact display name, so the "#<id> " start must be
        // kept.
        meta.setDisplayName(ChatColor.GOLD + "#" + report.getId() + " " +
                ChatColor.WHITE + report.getReporter() + ChatColor.GRAY + " -> " +
                ChatColor.WHITE + report.getTarget());
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Reason: " + ChatColor.WHITE + report.getReason(),
                ChatColor.GRAY + "Date: " + ChatColor.WHITE + report.getDate(),
                ChatColor.GRAY + "Status: " + ChatColor.WHITE + report.getStatus().name(),
                ChatColor.YELLOW + "Click to open details"
        ));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // Each lore line gets a gray prefix here, unlike the detail menu's buildItem.
        meta.setLore(Arrays.asList(lore).stream().map(l -> ChatColor.GRAY + l).toList());
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.REPORT_LIST)) return;
        event.setCancelled(true);
        // All clicks in this view are cancelled; only those in the top inventory act.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        Player admin = (Player) event.getWhoClicked();
        GUIHolder holder = (GUIHolder) event.getView().getTopInventory().getHolder();
        String currentFilter = holder.getStringContext();
        int currentPage = holder.getIntContext();

        int slot = event.getSlot();

        if (slot == 1) {
            open(admin, "NEW", 0);
        } else if (slot == 4) {
            open(admin, "IN_PROGRESS", 0);
        } else if (slot == 7) {
            open(admin, "CLOSED", 0);
        } else if (slot == 45) {
            // On page 0, an empty slot 45 still calls open with -1, which clamps back to page 0.
            open(admin, currentFilter, currentPage - 1);
        } else if (slot == 53) {
            open(admin, currentFilter, currentPage + 1);
        } else if (slot == 49) {
            admin.closeInventory();
        } else if (slot >= 9 && slot < 45) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) return;
            String display = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
            // Format: #<id> <reporter> -> <target>
            int hashIndex = display.indexOf('#');
            int spaceIndex = display.indexOf(' ', hashIndex);
            // Without '#', the search for ' ' starts at index -1, so both results must be checked.
            if (hashIndex == -1 || spaceIndex == -1) return;
            // Text that is not a number leaves the menu as it is; a valid id opens the detail menu
            // in its place.
            try {
                int id = Integer.parseInt(display.substring(hashIndex + 1, spaceIndex));
                plugin.getReportDetailGUI().open(admin, id);
            } catch (NumberFormatException ignored) {}
        }
    }
}
