/*
 * Limits how many pre-login attempts one IP address may make within a sliding window of
 * check_interval_seconds, refusing the rest with a banned result and a kick message. Settings come
 * from the anti_bot section of the plugin config, and the listener and cleanup task are set up
 * only when it is enabled. Accepted attempts are recorded as timestamps per IP. A periodic task
 * drops old timestamps and empty lists, so the map does not keep every address seen.
 */
package ru.landaNia.admin.protection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.MessagesManager;

public class AntiBot implements Listener {

    private final AdminTools plugin;
    private final MessagesManager messages;

    /**
     * Per IP, the times in epoch milliseconds of attempts that were let through; guarded by this
     * object's lock.
     */
    private final Map<String, List<Long>> ipConnections = new HashMap<>();
    private final boolean enabled;
    private final int maxConnections;
    private final int checkInterval;
    private final int banDuration;
    private final String bypassPermission;

    public AntiBot(AdminTools plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessagesManager();

        this.enabled = plugin.getConfig().getBoolean("anti_bot.enabled", true);
        this.maxConnections = plugin.getConfig().getInt("anti_bot.max_connections_per_ip", 3);
        this.checkInterval = plugin.getConfig().getInt("anti_bot.check_interval_seconds", 60);
        this.banDuration = plugin.getConfig().getInt("anti_bot.ban_duration_minutes", 30);
        this.bypassPermission = plugin.getConfig().getString("anti_bot.bypass_permission", "admintools.bypass.bot");

        if (enabled) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            startCleanupTask();
            plugin.getLogger().info("[AntiBot] Enabled! Max connections: " + maxConnections + "/" + checkInterval + "s");
        }
    }

    /** Pre-login events come on several async threads at once, so the map is used under this object's lock. */
    @EventHandler
    public synchronized void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!enabled) return;

        String ip = event.getAddress().getHostAddress();
        List<Long> timestamps = ipConnections.computeIfAbsent(ip, k -> new ArrayList<>());

        long cutoff = System.currentTimeMillis() - (checkInterval * 1000L);
        // Example: with max 3 and an interval of 60 seconds, and accepted attempts at 0, 10 and 20
        // seconds, an attempt at 30 seconds is refused. One at 61 seconds is allowed because the
        // 0-second entry has dropped out.
        timestamps.removeIf(t -> t < cutoff);

        // Refused attempts are not added to the list, so only accepted ones count toward the
        // limit.
        if (timestamps.size() >= maxConnections) {
            String kickMessage = messages.getMessage("anti-bot-kick",
                    Map.of("time", String.valueOf(banDuration)));

            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, kickMessage);
            plugin.getLogger().info("[AntiBot] IP " + ip + " temporarily banned (" + banDuration + "m)");
            return;
        }

        timestamps.add(System.currentTimeMillis());
    }

    private void startCleanupTask() {
        // Runs off the main thread every checkInterval seconds, starting at once, and takes the
        // same lock as the handler before touching the map.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            long cutoff = System.currentTimeMillis() - (checkInterval * 1000L);
            synchronized (this) {
                ipConnections.values().removeIf(list -> {
                    list.removeIf(t -> t < cutoff);
                    return list.isEmpty();
                });
            }
        }, 0L, checkInterval * 20L);
    }
}
