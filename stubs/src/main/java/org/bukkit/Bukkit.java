/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Host;

/** Static entry point; every call goes to the stand-in host. */
public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() { return Host.pluginManager; }
    public static BukkitScheduler getScheduler() { return Host.scheduler; }
    public static Collection<Player> getOnlinePlayers() { return Host.onlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return Host.onlinePlayer(uuid); }
    public static Player getPlayer(String name) { return Host.onlinePlayer(name); }
    public static World getWorld(String name) { return Host.worlds.get(name); }
    public static ConsoleCommandSender getConsoleSender() { return Host.console; }
    /** The host runs everything, async events and tasks too, on its one thread. */
    public static boolean isPrimaryThread() { return true; }

    public static int broadcastMessage(String message) {
        Collection<Player> players = getOnlinePlayers();
        for (Player p : players) p.sendMessage(message);
        Host.console.sendMessage(message);
        return players.size();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return Host.dispatch(sender, commandLine);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
