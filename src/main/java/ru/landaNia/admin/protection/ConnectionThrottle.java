/*
 * Caps connection attempts per IP address within a sliding window of time_window_seconds, refusing
 * the excess at pre-login with a banned result and a kick message. Settings come from the
 * connection_throttle section of the config, and the listener is registered only when enabled.
 * Each call trims the caller's list, prunes other addresses whose newest attempt has aged out,
 * then decides and records, all under one lock.
 */
package ru.landaNia.admin.protection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.MessagesManager;

public class ConnectionThrottle implements Listener {

    private final AdminTools plugin;
    private final MessagesManager messages;

    /**
     * Per IP, the accepted attempt times in epoch milliseconds, oldest first because new ones are
     * appended at the end.
     */
    private final Map<String, LinkedList<Long>> attempts = new HashMap<>();
    private final boolean enabled;
    private final int maxAttempts;
    private final int timeWindow;
    private final int banDuration;
    private final String bypassPermission;

    public ConnectionThrottle(AdminTools plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessagesManager();

        this.enabled = plugin.getConfig().getBoolean("connection_throttle.enabled", true);
        this.maxAttempts = plugin.getConfig().getInt("connection_throttle.max_attempts", 5);
        this.timeWindow = plugin.getConfig().getInt("connection_throttle.time_window_seconds", 30);
        this.banDuration = plugin.getConfig().getInt("connection_throttle.ban_duration_minutes", 15);
        this.bypassPermission = plugin.getConfig().getString("connection_throttle.bypass_permission", "admintools.bypass.throttle");

        if (enabled) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            plugin.getLogger().info("[ConnectionThrottle] Enabled! Max attempts: " + maxAttempts + "/" + timeWindow + "s");
        }
    }

    /** Pre-login events come on several async threads at once, so the map is used under this object's lock. */
    @EventHandler
    public synchronized void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!enabled) return;

        String ip = event.getAddress().getHostAddress();
        LinkedList<Long> timestamps = attempts.computeIfAbsent(ip, k -> new LinkedList<>());

        // Drop attempts that fell out of the time window
        long cutoff = System.currentTimeMillis() - (timeWindow * 1000L);
        // Entries are in time order, so stopping at the first one inside the window leaves only
        // recent attempts.
        while (!timestamps.isEmpty() && timestamps.getFirst() < cutoff) {
            timestamps.removeFirst();
        }
        // Other addresses whose last attempt fell out of the window are dropped.
        attempts.values().removeIf(list -> !list.isEmpty() && list.getLast() < cutoff);

        // Example: with max 5 and a 30-second window, five accepted attempts inside the last 30
        // seconds make the sixth refused. Refused attempts are not appended, so the address gets
        // in again once its oldest entry ages out.
        if (timestamps.size() >= maxAttempts) {
            String kickMessage = messages.getMessage("throttle-kick",
                    Map.of("time", String.valueOf(banDuration)));

            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, kickMessage);
            plugin.getLogger().info("[ConnectionThrottle] IP " + ip + " throttled (" + banDuration + "m ban)");
            return;
        }

        timestamps.add(System.currentTimeMillis());

        if (timestamps.size() > maxAttempts * 2) {
            attempts.remove(ip);
        }
    }
}
