package ru.landaNia.admin.stats;

import org.bukkit.Location;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.landaNia.admin.AdminTools;

/**
 * Feeds gameplay events into StatsManager's counters. The high-frequency counters stay in memory
 * until a player quits or the plug-in shuts down, when they are flushed to stats.yml.
 */
public class StatsListener implements Listener {

    private final StatsManager stats;

    public StatsListener(AdminTools plugin) {
        this.stats = plugin.getStatsManager();
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        stats.incrementDeaths(player.getUniqueId());
        Player killer = player.getKiller();
        if (killer != null) stats.incrementKills(killer.getUniqueId());
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        stats.incrementBlocksBroken(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        stats.incrementBlocksPlaced(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        stats.incrementCrafts(event.getWhoClicked().getUniqueId());
    }

    /**
     * Only a chest block counts; the plugin's own chest menus have other holders.
     */
    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        if (event.getInventory().getHolder() instanceof Chest) {
            stats.incrementChestsOpened(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Location.distance throws between worlds, so a move that changes world adds nothing.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || from.getWorld() != to.getWorld()) return;
        stats.addDistance(event.getPlayer().getUniqueId(), from.distance(to));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        stats.flushToDisk();
    }
}
