/*
 * Kicks a player who joins again within cooldown_seconds of leaving, unless they hold the
 * configured bypass permission. The quit handler stores the leave time per UUID. The join handler
 * reads it, works out the time left and removes the entry, so each stored quit is checked against
 * one join. Settings come from the anti_relog section of the config, and the listener is
 * registered only when enabled.
 */
package ru.landaNia.admin.protection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.MessagesManager;

public class AntiRelog implements Listener {

    private final AdminTools plugin;
    private final MessagesManager messages;
    /**
     * Last quit time in epoch milliseconds per player; it is a plain HashMap because quit and join
     * events arrive on the server thread.
     */
    private final Map<UUID, Long> quitTimes = new HashMap<>();
    private final boolean enabled;
    private final int cooldownSeconds;
    private final String bypassPermission;

    public AntiRelog(AdminTools plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessagesManager();

        this.enabled = plugin.getConfig().getBoolean("anti_relog.enabled", true);
        this.cooldownSeconds = plugin.getConfig().getInt("anti_relog.cooldown_seconds", 30);
        this.bypassPermission = plugin.getConfig().getString("anti_relog.bypass_permission", "admintools.bypass.relog");

        if (enabled) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            plugin.getLogger().info("[AntiRelog] Enabled! Cooldown: " + cooldownSeconds + "s");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!enabled) return;
        quitTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Bypass holders return before the entry is removed, so their quit time stays in the map.
        if (player.hasPermission(bypassPermission)) return;

        Long quitTime = quitTimes.get(uuid);
        if (quitTime == null) return;

        long timeSinceQuit = System.currentTimeMillis() - quitTime;
        long cooldownMillis = cooldownSeconds * 1000L;

        if (timeSinceQuit < cooldownMillis) {
            // Rounds down: with a 30-second cooldown and a rejoin after 12.4 seconds, 17,600 ms
            // remain and the message shows 17.
            long remaining = (cooldownMillis - timeSinceQuit) / 1000;
            String kickMessage = messages.getMessage("anti-relog-kick",
                    Map.of("time", String.valueOf(remaining)));

            player.kickPlayer(kickMessage);
            plugin.getLogger().info("[AntiRelog] " + player.getName() + " kicked (re-log too fast)");
        }

        quitTimes.remove(uuid);
    }
}
