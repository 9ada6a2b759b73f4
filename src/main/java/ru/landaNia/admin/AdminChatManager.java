/*
 * Routes chat from players who have switched on admin-chat mode to a staff-only channel instead of
 * public chat. A concurrent set of player UUIDs records who is in the mode. toggleAdminChat
 * changes that set, and the chat listener reads it. When a marked player speaks, the public chat
 * event is cancelled. sendAdminMessage then formats the line, sends it to every online player with
 * the see permission, and logs an uncoloured copy to the console. The constructor registers the
 * instance as a listener, so each instance created adds its own chat handler.
 */
package ru.landaNia.admin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AdminChatManager implements Listener {
    private final AdminTools plugin;
    private final MessagesManager messages;
    // Read by the async chat handler while commands change it on the main thread.
    private final Set<UUID> adminChatMode = ConcurrentHashMap.newKeySet();
    
    public AdminChatManager(AdminTools plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessagesManager();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Leaving the mode needs no permission, so a player who has lost admintools.adminchat can
     * still turn it off. Only entering the mode is checked.
     */
    public void toggleAdminChat(Player player) {
        UUID uuid = player.getUniqueId();
        
        if (adminChatMode.contains(uuid)) {
            adminChatMode.remove(uuid);
            player.sendMessage(messages.getMessageWithPrefix("adminchat-disabled"));
        } else {
            if (!player.hasPermission("admintools.adminchat")) {
                player.sendMessage(messages.getMessageWithPrefix("adminchat-no-permission"));
                return;
            }
            
            adminChatMode.add(uuid);
            player.sendMessage(messages.getMessageWithPrefix("adminchat-enabled"));
        }
    }
    
    public boolean isInAdminChat(Player player) {
        return adminChatMode.contains(player.getUniqueId());
    }
    
    /**
     * Receivers need admintools.adminchat.see, which is separate from the toggle permission, so a
     * sender who lacks it does not see their own line.
     */
    public void sendAdminMessage(Player sender, String message) {
        String formatted = messages.getMessage("adminchat-format", 
            Map.of("player", sender.getName(), "message", message));
        
        // Отправляем всем с правами
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("admintools.adminchat.see")) {
                player.sendMessage(formatted);
            }
        }
        
        // Логируем в консоль
        Bukkit.getConsoleSender().sendMessage(ChatColor.stripColor(formatted));
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!adminChatMode.contains(player.getUniqueId())) return;
        
        // Cancelling keeps the message out of public chat, so it reaches only holders of the see
        // permission and the console.
        event.setCancelled(true);
        sendAdminMessage(player, event.getMessage());
    }
}
