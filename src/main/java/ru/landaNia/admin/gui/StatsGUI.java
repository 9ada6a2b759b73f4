/*
 * Builds two read-only chest menus for staff: a six-row sheet of one player's recorded stats and a
 * five-row sheet of one admin's moderation totals. Each menu is filled from the plugin's managers
 * at the moment it opens and is not refreshed while it stays open. Each menu is created with a
 * GUIHolder that carries its menu type and the subject's UUID, and the click handler uses that
 * type to recognise its own menus. Clicks in these menus are cancelled, and only the barrier item
 * inside the menu does anything: it closes the view.
 */
package ru.landaNia.admin.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import ru.landaNia.admin.jail.JailManager;
import ru.landaNia.admin.stats.ActivityTracker;
import ru.landaNia.admin.stats.AdminStatsManager;
import ru.landaNia.admin.stats.StatsManager;
import ru.landaNia.admin.stats.TimeUtil;

/**
 * The class registers itself as a listener when constructed, so one instance serves both menus and
 * their clicks; creating a second instance would register a second handler.
 */
public class StatsGUI implements Listener {

    private final AdminTools plugin;
    /**
     * Pattern used to parse the admin's appointed date string; a value in any other shape lands in
     * the catch below and leaves the day count at 1.
     */
    private final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd.MM.yyyy");

    public StatsGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Shows the stats sheet for uuid to viewer, or sends the stats-not-found message with
     * fallbackName when the stats manager has no entry; fallbackName is not used otherwise, since
     * the title and info show the stored name.
     */
    public void openPlayerStats(Player viewer, UUID uuid, String fallbackName) {
        if (!plugin.getStatsManager().hasEntry(uuid)) {
            viewer.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("stats-not-found",
                Map.of("player", fallbackName)));
            return;
        }

        StatsManager stats = plugin.getStatsManager();
        ActivityTracker activity = plugin.getActivityTracker();
        PunishmentManager punishments = plugin.getPunishmentManager();
        JailManager jail = plugin.getJailManager();

        String name = stats.getName(uuid);
        int kills = stats.getKills(uuid);
        int deaths = stats.getDeaths(uuid);
        // With zero deaths the ratio is just the kill count, which avoids dividing by zero: 7
        // kills and 0 deaths show "7", while 7 kills and 2 deaths show "3.50".
        String kd = deaths == 0 ? String.valueOf(kills) : String.format("%.2f", (double) kills / deaths);

        // XP level exists only on a live Player, so an offline target gets placeholder text
        // instead.
        Player onlineTarget = Bukkit.getPlayer(uuid);
        String level = onlineTarget != null ? String.valueOf(onlineTarget.getLevel()) : "N/A (offline)";

        // The holder is created first because createInventory needs it, and is then given the
        // inventory back; onClick checks its type.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.PLAYER_STATS, uuid);
        // 54 slots is six rows, numbered 0 to 53; items sit at fixed slots, with the close button
        // at 49, the middle of the bottom row.
        Inventory gui = Bukkit.createInventory(holder, 54, ChatColor.AQUA + "Stats - " + name);
        holder.setInventory(gui);

        // Online Today passes day offset 0 to the activity tracker; openAdminStats uses the same
        // call with larger offsets for longer spans.
        gui.setItem(4, buildItem(Material.PLAYER_HEAD, ChatColor.GOLD + "General Info",
            ChatColor.GRAY + "Nickname: " + ChatColor.WHITE + name,
            ChatColor.GRAY + "UUID: " + ChatColor.WHITE + uuid,
            ChatColor.GRAY + "IP: " + ChatColor.WHITE + stats.getIp(uuid),
            ChatColor.GRAY + "First Join: " + ChatColor.WHITE + stats.getFirstJoin(uuid),
            ChatColor.GRAY + "Last Join: " + ChatColor.WHITE + stats.getLastJoin(uuid),
            ChatColor.GRAY + "Online Today: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getOnlineSeconds(uuid, 0)),
            ChatColor.GRAY + "Total Online: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getTotalOnlineSeconds(uuid)),
            ChatColor.GRAY + "Favorite World: " + ChatColor.WHITE + stats.getFavoriteWorld(uuid)));

        gui.setItem(19, buildItem(Material.IRON_SWORD, ChatColor.RED + "Gameplay Stats",
            ChatColor.GRAY + "Kills: " + ChatColor.WHITE + kills,
            ChatColor.GRAY + "Deaths: " + ChatColor.WHITE + deaths,
            ChatColor.GRAY + "K/D: " + ChatColor.WHITE + kd,
            ChatColor.GRAY + "XP Level: " + ChatColor.WHITE + level));

        // The last entry in the punishment list is reported as the latest one, shown as its type
        // and date; an empty list leaves "None".
        List<Map<String, String>> playerPunishments = punishments.getPunishments(uuid);
        String lastPunishment = "None";
        if (!playerPunishments.isEmpty()) {
            Map<String, String> last = playerPunishments.get(playerPunishments.size() - 1);
            lastPunishment = last.get("type") + " (" + last.get("date") + ")";
        }
        // Warns come from the plugin's warn count, while mutes, bans and freezes are counted by
        // type name from the punishment records.
        gui.setItem(21, buildItem(Material.OAK_SIGN, ChatColor.YELLOW + "Punishments",
            ChatColor.GRAY + "Warns: " + ChatColor.WHITE + plugin.getWarns(uuid),
            ChatColor.GRAY + "Mutes: " + ChatColor.WHITE + plugin.countPunishmentsOfType(uuid, "Mute"),
            ChatColor.GRAY + "Bans: " + ChatColor.WHITE + plugin.countPunishmentsOfType(uuid, "Ban"),
            ChatColor.GRAY + "Freezes: " + ChatColor.WHITE + plugin.countPunishmentsOfType(uuid, "Freeze"),
            ChatColor.GRAY + "Last Punishment: " + ChatColor.WHITE + lastPunishment));

        gui.setItem(23, buildItem(Material.GRASS_BLOCK, ChatColor.GREEN + "World Activity",
            ChatColor.GRAY + "Blocks Broken: " + ChatColor.WHITE + stats.getBlocksBroken(uuid),
            ChatColor.GRAY + "Blocks Placed: " + ChatColor.WHITE + stats.getBlocksPlaced(uuid),
            ChatColor.GRAY + "Distance Walked: " + ChatColor.WHITE + TimeUtil.formatDistance(stats.getDistanceWalked(uuid)),
            ChatColor.GRAY + "Crafts: " + ChatColor.WHITE + stats.getCrafts(uuid),
            ChatColor.GRAY + "Chests Opened: " + ChatColor.WHITE + stats.getChestsOpened(uuid)));

        gui.setItem(25, buildItem(Material.PAPER, ChatColor.LIGHT_PURPLE + "Reports",
            ChatColor.GRAY + "Reports Sent: " + ChatColor.WHITE + stats.getReportsSent(uuid),
            ChatColor.GRAY + "Reports Received: " + ChatColor.WHITE + stats.getReportsReceived(uuid)));

        // The status icon changes from lime dye to a redstone block when any one of frozen, jailed
        // or banned is true; the jail line also shows the remaining minutes.
        boolean frozen = plugin.getFrozenPlayers().containsKey(uuid);
        boolean jailed = jail.isJailed(uuid);
        boolean banned = plugin.isBanned(uuid);
        gui.setItem(31, buildItem(!banned && !jailed && !frozen ? Material.LIME_DYE : Material.REDSTONE_BLOCK,
            ChatColor.GOLD + "Active Status",
            ChatColor.GRAY + "Frozen: " + (frozen ? ChatColor.RED + "Yes" : ChatColor.GREEN + "No"),
            ChatColor.GRAY + "Jailed: " + (jailed ? ChatColor.RED + "Yes (" + jail.getRemainingMinutes(uuid) + " min left)" : ChatColor.GREEN + "No"),
            ChatColor.GRAY + "Banned: " + (banned ? ChatColor.RED + "Yes" : ChatColor.GREEN + "No")));

        // Each recorded recent action becomes one gray lore line, with a single placeholder line
        // when there are none.
        List<String> recentLore = new ArrayList<>();
        List<String> recent = stats.getRecentActions(uuid);
        if (recent.isEmpty()) {
            recentLore.add(ChatColor.GRAY + "No recent activity recorded");
        } else {
            for (String action : recent) {
                recentLore.add(ChatColor.GRAY + action);
            }
        }
        gui.setItem(40, buildItem(Material.CLOCK, ChatColor.AQUA + "Recent Activity",
            recentLore.toArray(new String[0])));

        gui.setItem(49, buildItem(Material.BARRIER, ChatColor.RED + "Close", "Closes this menu."));

        viewer.openInventory(gui);
    }

    /**
     * Shows the admin sheet. It needs an admin stats entry but not a player stats entry; without
     * the player entry, the title and nickname fall back to fallbackName.
     */
    public void openAdminStats(Player viewer, UUID uuid, String fallbackName) {
        AdminStatsManager adminStats = plugin.getAdminStatsManager();
        StatsManager statsManager = plugin.getStatsManager();
        ActivityTracker activity = plugin.getActivityTracker();

        if (!adminStats.hasEntry(uuid)) {
            viewer.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("admin-stats-not-found",
                Map.of("admin", fallbackName)));
            return;
        }

        String name = statsManager.hasEntry(uuid) ? statsManager.getName(uuid) : fallbackName;
        String appointed = adminStats.getAppointedDate(uuid);
        int totalPunishments = adminStats.getTotalPunishments(uuid);
        int reportsClosed = adminStats.getReportsClosed(uuid);
        int reportsDenied = adminStats.getReportsDenied(uuid);
        // Reports handled counts both closed and denied reports.
        int reportsTotal = reportsClosed + reportsDenied;

        // Starts at 1 so the per-day rates below never divide by zero, including when parsing
        // fails.
        long daysSinceAppointed = 1;
        try {
            Date appointedDate = dateOnlyFormat.parse(appointed);
            // Whole days elapsed, rounded down by integer division; an appointment made today
            // gives 0 and a future date gives a negative number, and the max raises both to 1.
            long diff = (System.currentTimeMillis() - appointedDate.getTime()) / 86_400_000L;
            daysSinceAppointed = Math.max(1, diff);
        } catch (Exception ignored) {
        }

        // Example: 25 punishments over 10 days gives "2.5" per day; 3 reports over 1 day gives
        // "3.0".
        String punishmentsPerDay = String.format("%.1f", (double) totalPunishments / daysSinceAppointed);
        String reportsPerDay = String.format("%.1f", (double) reportsTotal / daysSinceAppointed);

        GUIHolder holder = new GUIHolder(GUIHolder.Type.ADMIN_STATS, uuid);
        // 45 slots is five rows, so the close button sits at 40, the middle of the bottom row.
        Inventory gui = Bukkit.createInventory(holder, 45, ChatColor.RED + "Admin Stats - " + name);
        holder.setInventory(gui);

        gui.setItem(4, buildItem(Material.PLAYER_HEAD, ChatColor.GOLD + "Info",
            ChatColor.GRAY + "Nickname: " + ChatColor.WHITE + name,
            ChatColor.GRAY + "Appointed: " + ChatColor.WHITE + appointed));

        // The labels pair day offset 0 with today, 6 with the last 7 days and 29 with the last 30
        // days.
        gui.setItem(11, buildItem(Material.CLOCK, ChatColor.AQUA + "Time Online",
            ChatColor.GRAY + "Today: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getOnlineSeconds(uuid, 0)),
            ChatColor.GRAY + "Last 7 Days: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getOnlineSeconds(uuid, 6)),
            ChatColor.GRAY + "Last 30 Days: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getOnlineSeconds(uuid, 29)),
            ChatColor.GRAY + "Total: " + ChatColor.WHITE + TimeUtil.formatDuration(activity.getTotalOnlineSeconds(uuid))));

        // The Total line uses the manager's own total rather than summing the five per-type counts
        // listed above it.
        gui.setItem(13, buildItem(Material.IRON_SWORD, ChatColor.RED + "Punishments Issued",
            ChatColor.GRAY + "Warns: " + ChatColor.WHITE + adminStats.getWarnsGiven(uuid),
            ChatColor.GRAY + "Mutes: " + ChatColor.WHITE + adminStats.getMutesGiven(uuid),
            ChatColor.GRAY + "Bans: " + ChatColor.WHITE + adminStats.getBansGiven(uuid),
            ChatColor.GRAY + "Freezes: " + ChatColor.WHITE + adminStats.getFreezesGiven(uuid),
            ChatColor.GRAY + "Jails: " + ChatColor.WHITE + adminStats.getJailsGiven(uuid),
            ChatColor.GRAY + "Total: " + ChatColor.WHITE + totalPunishments));

        gui.setItem(15, buildItem(Material.PAPER, ChatColor.LIGHT_PURPLE + "Reports Handled",
            ChatColor.GRAY + "Closed: " + ChatColor.WHITE + reportsClosed,
            ChatColor.GRAY + "Denied: " + ChatColor.WHITE + reportsDenied,
            ChatColor.GRAY + "Total Handled: " + ChatColor.WHITE + reportsTotal));

        // Total Moderations adds punishments issued to reports handled.
        gui.setItem(22, buildItem(Material.NETHER_STAR, ChatColor.YELLOW + "Efficiency",
            ChatColor.GRAY + "Punishments/Day: " + ChatColor.WHITE + punishmentsPerDay,
            ChatColor.GRAY + "Reports/Day: " + ChatColor.WHITE + reportsPerDay,
            ChatColor.GRAY + "Total Moderations: " + ChatColor.WHITE + (totalPunishments + reportsTotal)));

        gui.setItem(40, buildItem(Material.BARRIER, ChatColor.RED + "Close", "Closes this menu."));

        viewer.openInventory(gui);
    }

    /**
     * Creates a one-item stack with a display name and lore lines in the given order; calling it
     * with no lore strings yields empty lore.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Handles clicks for both stats menus, recognised by the holder type of the top inventory, and
     * ignores every other view.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!GUIHolder.isGui(top, GUIHolder.Type.PLAYER_STATS) && !GUIHolder.isGui(top, GUIHolder.Type.ADMIN_STATS)) {
            return;
        }

        // The click is cancelled before any other check, so no item can be taken or moved anywhere
        // in the view, including the viewer's own inventory, while a stats menu is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Clicks in the bottom (player) inventory stay cancelled but do nothing further.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(top)) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        // Only the barrier close button reacts; every other item is for display only.
        if (clicked != null && clicked.getType() == Material.BARRIER) {
            player.closeInventory();
        }
    }
}
