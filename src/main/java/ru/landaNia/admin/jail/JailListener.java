/*
 * Keeps jailed players confined. On join and respawn it sends them to the jail location held by
 * JailManager. It cancels their chat, commands and non-plugin teleports, and pulls them back
 * whenever a move ends in another world or beyond the radius given at construction. Every handler
 * asks JailManager.isJailed by UUID first, so free players are never affected. The command,
 * teleport and move handlers skip holders of admintools.bypass.jail, while the join, respawn and
 * chat handlers do not check it.
 */
package ru.landaNia.admin.jail;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.MessagesManager;

public class JailListener implements Listener {

    private final AdminTools plugin;
    private final JailManager jailManager;
    private final MessagesManager messages;
    /**
     * Maximum distance in blocks from the jail location that a jailed player may move to; it is
     * set once by the constructor.
     */
    private final double radius;

    public JailListener(AdminTools plugin, double radius) {
        this.plugin = plugin;
        this.jailManager = plugin.getJailManager();
        this.messages = plugin.getMessagesManager();
        this.radius = radius;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // With no jail location set nothing happens here, so the reminder with the remaining whole
        // minutes is sent only together with the teleport.
        if (jailManager.isJailed(player.getUniqueId()) && jailManager.hasJailLocation()) {
            player.teleport(jailManager.getJailLocation());
            player.sendMessage(messages.getMessageWithPrefix("jail-reminder",
                    Map.of("time", String.valueOf(jailManager.getRemainingMinutes(player.getUniqueId())))));
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        if (jailManager.isJailed(player.getUniqueId()) && jailManager.hasJailLocation()) {
            e.setRespawnLocation(jailManager.getJailLocation());
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(AsyncPlayerChatEvent e) {
        // HIGH priority makes this run after LOW and NORMAL handlers, so its cancel comes later
        // than theirs.
        if (jailManager.isJailed(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(messages.getMessageWithPrefix("jail-no-chat"));
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player player = e.getPlayer();
        if (!jailManager.isJailed(player.getUniqueId())) return;
        if (player.hasPermission("admintools.bypass.jail")) return;

        e.setCancelled(true);
        player.sendMessage(messages.getMessageWithPrefix("jail-no-commands"));
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        Player player = e.getPlayer();
        if (!jailManager.isJailed(player.getUniqueId())) return;
        if (player.hasPermission("admintools.bypass.jail")) return;

        // Plugin-initiated teleports (e.g. back into the jail) are allowed
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) return;

        e.setCancelled(true);
        player.sendMessage(messages.getMessageWithPrefix("jail-no-teleport"));
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player player = e.getPlayer();
        if (!jailManager.isJailed(player.getUniqueId()) || !jailManager.hasJailLocation()) return;
        if (player.hasPermission("admintools.bypass.jail")) return;

        Location jailLoc = jailManager.getJailLocation();
        if (e.getTo() == null || jailLoc.getWorld() == null) return;

        // Location.distance throws for points in different worlds, so a cross-world move is
        // handled first by sending the player straight back.
        if (!e.getTo().getWorld().equals(jailLoc.getWorld())) {
            player.teleport(jailLoc);
            return;
        }

        // Example: with a radius of 10, a move ending 12 blocks from the jail point teleports the
        // player back; that teleport has cause PLUGIN, so onTeleport lets it through.
        if (e.getTo().distance(jailLoc) > radius) {
            player.teleport(jailLoc);
        }
    }
}
