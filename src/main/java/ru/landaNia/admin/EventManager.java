/*
 * Runs one player event at a time. An admin opens it with a player cap at their own position,
 * players join while registration is open, and the event ends with either a winner or a
 * cancellation. Joining snapshots a player's inventory, armour and location into EventPlayerData,
 * empties the inventory and teleports the player to the event spot. Leaving or ending the event
 * restores that snapshot. The isEventActive and isRegistrationOpen flags gate every action, and
 * freeze, heal, feed and kit handouts reach only participants who are online at that moment.
 */
package ru.landaNia.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class EventManager {
    private final AdminTools plugin;
    private final MessagesManager messages;
    /**
     * Set by startEvent and cleared only by endEvent. While it is true, a second startEvent is
     * refused.
     */
    private boolean isEventActive = false;
    private boolean isRegistrationOpen = false;
    private String eventName = "";
    private int maxPlayers = 50;
    /**
     * Kept in join order. Its size is compared with maxPlayers to refuse further joins once the
     * event is full.
     */
    private final List<UUID> participants = new ArrayList<>();
    /**
     * Snapshots taken at join time, keyed by UUID. endEvent walks this map, not the participant
     * list, to hand items back.
     */
    private final Map<UUID, EventPlayerData> playerData = new HashMap<>();
    private Location eventLocation = null;
    
    /**
     * Keys are the accepted armour type names. giveArmorToAll and giveArmorToPlayer check against
     * them, and getValidArmorTypes lists them in HashMap order.
     */
    private final Map<String, String[]> ARMOR_TYPES = new HashMap<>();
    /**
     * Keys are the accepted sword type names, checked by the sword handout methods and listed by
     * getValidSwordTypes.
     */
    private final Map<String, String[]> SWORD_TYPES = new HashMap<>();
    
    public EventManager(AdminTools plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessagesManager();
        
        ARMOR_TYPES.put("leather", new String[]{"LEATHER_HELMET", "LEATHER_CHESTPLATE", "LEATHER_LEGGINGS", "LEATHER_BOOTS"});
        ARMOR_TYPES.put("chainmail", new String[]{"CHAINMAIL_HELMET", "CHAINMAIL_CHESTPLATE", "CHAINMAIL_LEGGINGS", "CHAINMAIL_BOOTS"});
        ARMOR_TYPES.put("gold", new String[]{"GOLDEN_HELMET", "GOLDEN_CHESTPLATE", "GOLDEN_LEGGINGS", "GOLDEN_BOOTS"});
        ARMOR_TYPES.put("iron", new String[]{"IRON_HELMET", "IRON_CHESTPLATE", "IRON_LEGGINGS", "IRON_BOOTS"});
        ARMOR_TYPES.put("diamond", new String[]{"DIAMOND_HELMET", "DIAMOND_CHESTPLATE", "DIAMOND_LEGGINGS", "DIAMOND_BOOTS"});
        ARMOR_TYPES.put("netherite", new String[]{"NETHERITE_HELMET", "NETHERITE_CHESTPLATE", "NETHERITE_LEGGINGS", "NETHERITE_BOOTS"});
        
        SWORD_TYPES.put("wooden", new String[]{"WOODEN_SWORD", "Sharpness 4"});
        SWORD_TYPES.put("gold", new String[]{"GOLDEN_SWORD", "Sharpness 4"});
        SWORD_TYPES.put("iron", new String[]{"IRON_SWORD", "Sharpness 4"});
        SWORD_TYPES.put("diamond", new String[]{"DIAMOND_SWORD", "Sharpness 4"});
        SWORD_TYPES.put("netherite", new String[]{"NETHERITE_SWORD", "Sharpness 4"});
    }
    
    /**
     * Every broadcast goes to all online players with the message prefix, whether or not they take
     * part in the event.
     */
    private void broadcast(String key, Map<String, String> placeholders) {
        Bukkit.broadcastMessage(messages.getMessageWithPrefix(key, placeholders));
    }
    
    private void broadcast(String key) {
        broadcast(key, Map.of());
    }
    
    /**
     * Checks run in this order: an event already running, a cap above event_max_players, then a
     * cap below 2. Example: with a config limit of 50, a request for 60 gets the max message and a
     * request for 1 gets the minimum message; both leave state untouched. On success the old lists
     * are cleared and the admin's location is cloned, so the admin moving later does not shift the
     * event spot.
     */
    public boolean startEvent(Player admin, int maxPlayers, String name) {
        if (isEventActive) {
            admin.sendMessage(messages.getMessageWithPrefix("event-already-active"));
            return false;
        }
        
        int maxAllowed = plugin.getConfigManager().getEventMaxPlayers();
        if (maxPlayers > maxAllowed) {
            admin.sendMessage(messages.getMessageWithPrefix("usage", 
                Map.of("usage", "max players is " + maxAllowed)));
            return false;
        }
        if (maxPlayers < 2) {
            admin.sendMessage(messages.getMessageWithPrefix("usage", 
                Map.of("usage", "minimum players is 2")));
            return false;
        }
        
        isEventActive = true;
        isRegistrationOpen = true;
        this.maxPlayers = maxPlayers;
        this.eventName = name;
        participants.clear();
        playerData.clear();
        eventLocation = admin.getLocation().clone();
        
        broadcast("event-created", Map.of("name", name, "max", String.valueOf(maxPlayers)));
        admin.sendMessage(messages.getMessageWithPrefix("event-location-set"));
        return true;
    }
    
    /**
     * Does nothing when no event is running or registration is already closed. Closing with fewer
     * than two players joined cancels the event through endEvent, which gives every joiner their
     * items back.
     */
    public void stopRegistration() {
        if (!isEventActive || !isRegistrationOpen) return;
        isRegistrationOpen = false;
        int count = participants.size();
        broadcast("event-registration-closed", 
            Map.of("name", eventName, "count", String.valueOf(count), "max", String.valueOf(maxPlayers)));
        if (count < 2) {
            broadcast("event-not-enough");
            endEvent(null, true);
        }
    }
    
    /**
     * Refusals are tested in order: no event, registration closed, already joined, cap reached.
     * Example: with maxPlayers 2 and two players already in, a third player gets event-full.
     */
    public boolean joinEvent(Player player) {
        if (!isEventActive) {
            player.sendMessage(messages.getMessageWithPrefix("no-active-event"));
            return false;
        }
        if (!isRegistrationOpen) {
            player.sendMessage(messages.getMessageWithPrefix("event-registration-closed", 
                Map.of("name", eventName, "count", String.valueOf(participants.size()), "max", String.valueOf(maxPlayers))));
            return false;
        }
        if (participants.contains(player.getUniqueId())) {
            player.sendMessage(messages.getMessageWithPrefix("event-already-in"));
            return false;
        }
        if (participants.size() >= maxPlayers) {
            player.sendMessage(messages.getMessageWithPrefix("event-full", Map.of("max", String.valueOf(maxPlayers))));
            return false;
        }
        
        // The snapshot has to be taken before the inventory is cleared below, because it is what
        // the player gets back on leave or end.
        EventPlayerData data = new EventPlayerData(player.getUniqueId(), player.getName(),
            player.getInventory().getContents(), player.getInventory().getArmorContents(),
            player.getLocation());
        playerData.put(player.getUniqueId(), data);
        participants.add(player.getUniqueId());
        
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        
        // Falls back to the world spawn when no event location is held.
        if (eventLocation != null) {
            player.teleport(eventLocation);
        } else {
            player.teleport(player.getWorld().getSpawnLocation());
        }
        
        player.sendMessage(messages.getMessageWithPrefix("event-join", 
            Map.of("name", eventName, "count", String.valueOf(participants.size()), "max", String.valueOf(maxPlayers))));
        broadcast("event-join-broadcast", 
            Map.of("player", player.getName(), "count", String.valueOf(participants.size()), "max", String.valueOf(maxPlayers)));
        return true;
    }
    
    /**
     * Without a snapshot, the player is still removed and announced, but nothing is restored and
     * they get no leave message.
     */
    public boolean leaveEvent(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isEventActive || !participants.contains(uuid)) {
            player.sendMessage(messages.getMessageWithPrefix("event-not-in"));
            return false;
        }
        
        EventPlayerData data = playerData.get(uuid);
        if (data != null) {
            player.getInventory().setContents(data.getSavedInventory());
            player.getInventory().setArmorContents(data.getSavedArmor());
            player.teleport(data.getSavedLocation());
            // The frozen flag set by freezeAll marks this player as frozen by the event, so
            // leaving also unfreezes them.
            if (data.isFrozen()) plugin.unfreezePlayer(player);
            player.sendMessage(messages.getMessageWithPrefix("event-leave"));
        }
        participants.remove(uuid);
        playerData.remove(uuid);
        broadcast("event-leave-broadcast", Map.of("player", player.getName()));
        return true;
    }
    
    /**
     * Short form with no reward command and no money.
     */
    public void endEvent(String winnerName, boolean cancelled) {
        endEvent(winnerName, cancelled, null, 0);
    }
    
    /**
     * A winner is announced only when cancelled is false and winnerName is not null; every other
     * combination takes the cancelled branch. After the announcements, every snapshot is handed
     * back and all state is reset, so isEventActive is false afterwards whichever branch ran.
     */
    public void endEvent(String winnerName, boolean cancelled, String rewardCommand, double rewardMoney) {
        if (!isEventActive) return;
        
        if (!cancelled && winnerName != null) {
            broadcast("event-over", Map.of("name", eventName));
            broadcast("event-winner", Map.of("winner", winnerName));
            
            if (rewardCommand != null && !rewardCommand.isEmpty()) {
                // Every {player} in the command is replaced by the winner's name, and the command
                // runs as the console.
                String cmd = rewardCommand.replace("{player}", winnerName);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                broadcast("reward-winner");
            }
            // This method only announces the money, once to everyone and once as an admin line. No
            // balance is changed here.
            if (rewardMoney > 0) {
                broadcast("reward-money", Map.of("money", String.valueOf(rewardMoney)));
                broadcast("reward-admin-money", Map.of("money", String.valueOf(rewardMoney), "player", winnerName));
            }
        } else {
            broadcast("event-cancelled", Map.of("name", eventName));
        }
        
        // Walks playerData rather than participants, so a player dropped through removeParticipant
        // who still has a snapshot is restored too.
        for (var entry : playerData.entrySet()) {
            UUID uuid = entry.getKey();
            EventPlayerData data = entry.getValue();
            Player p = Bukkit.getPlayer(uuid);
            if (data != null) {
                // Only online players are restored now. Offline participants keep their items on
                // disk under players.<uuid>, and onPlayerJoin restores them at the next login.
                if (p != null && p.isOnline()) {
                    p.getInventory().setContents(data.getSavedInventory());
                    p.getInventory().setArmorContents(data.getSavedArmor());
                    p.teleport(data.getSavedLocation());
                    if (data.isFrozen()) plugin.unfreezePlayer(p);
                } else {
                    String path = "players." + uuid;
                    plugin.getDataConfig().set(path + ".saved_inventory", data.getSavedInventory());
                    plugin.getDataConfig().set(path + ".saved_armor", data.getSavedArmor());
                    plugin.getDataConfig().set(path + ".saved_location", data.getSavedLocation());
                    plugin.saveData();
                }
            }
        }
        
        // The reset comes after the restore loop, because that loop needs playerData still filled.
        isEventActive = false;
        isRegistrationOpen = false;
        participants.clear();
        playerData.clear();
        eventName = "";
        maxPlayers = 0;
        eventLocation = null;
    }
    
    /**
     * Offline participants are skipped, so their frozen flag stays as it was. The broadcast goes
     * out even when nobody was frozen.
     */
    public void freezeAll() {
        if (!isEventActive) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                plugin.freezePlayer(p);
                EventPlayerData data = playerData.get(uuid);
                if (data != null) data.setFrozen(true);
            }
        }
        broadcast("freeze-all");
    }
    
    public void unfreezeAll() {
        if (!isEventActive) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                plugin.unfreezePlayer(p);
                EventPlayerData data = playerData.get(uuid);
                if (data != null) data.setFrozen(false);
            }
        }
        broadcast("unfreeze-all");
    }
    
    /**
     * Sets health to its maximum and both food level and saturation to 20, a full food bar.
     * Offline participants are skipped.
     */
    public void healAll() {
        if (!isEventActive) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.setHealth(p.getMaxHealth());
                p.setFoodLevel(20);
                p.setSaturation(20);
            }
        }
        broadcast("heal-all");
    }
    
    public void feedAll() {
        if (!isEventActive) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.setFoodLevel(20);
                p.setSaturation(20);
            }
        }
        broadcast("feed-all");
    }
    
    public List<String> getValidArmorTypes() { return new ArrayList<>(ARMOR_TYPES.keySet()); }
    
    public void giveArmorToAll(String type) {
        if (!isEventActive) return;
        if (!ARMOR_TYPES.containsKey(type.toLowerCase())) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) plugin.giveArmorToPlayer(p, type);
        }
        // Capitalises only the first letter for the broadcast, so iron shows as Iron. Because the
        // check above lowercases the type, mixed case passes and is shown as typed.
        String displayName = type.substring(0, 1).toUpperCase() + type.substring(1);
        broadcast("armor-given", Map.of("type", displayName));
    }
    
    /**
     * Does nothing, without any message, when no event runs, the player has not joined or the type
     * is unknown. Unlike giveArmorToAll, it broadcasts nothing.
     */
    public void giveArmorToPlayer(Player player, String type) {
        if (!isEventActive) return;
        if (!participants.contains(player.getUniqueId())) return;
        if (!ARMOR_TYPES.containsKey(type.toLowerCase())) return;
        plugin.giveArmorToPlayer(player, type);
    }
    
    public List<String> getValidSwordTypes() { return new ArrayList<>(SWORD_TYPES.keySet()); }
    
    public void giveSwordToAll(String type) {
        if (!isEventActive) return;
        if (!SWORD_TYPES.containsKey(type.toLowerCase())) return;
        for (UUID uuid : participants) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) plugin.giveSwordToPlayer(p, type);
        }
        String displayName = type.substring(0, 1).toUpperCase() + type.substring(1);
        broadcast("sword-given", Map.of("type", displayName));
    }
    
    public void giveSwordToPlayer(Player player, String type) {
        if (!isEventActive) return;
        if (!participants.contains(player.getUniqueId())) return;
        if (!SWORD_TYPES.containsKey(type.toLowerCase())) return;
        plugin.giveSwordToPlayer(player, type);
    }
    
    public boolean isEventActive() { return isEventActive; }
    public boolean isRegistrationOpen() { return isRegistrationOpen; }
    public String getEventName() { return eventName; }
    public int getMaxPlayers() { return maxPlayers; }
    /**
     * Returns a copy, so callers can iterate it while joins and leaves change the real list.
     */
    public List<UUID> getParticipants() { return new ArrayList<>(participants); }
    public int getParticipantCount() { return participants.size(); }
    public boolean isParticipant(UUID uuid) { return participants.contains(uuid); }
    public EventPlayerData getPlayerData(UUID uuid) { return playerData.get(uuid); }
    /**
     * Removes the player from the participant list only. The snapshot stays in playerData, so
     * endEvent still restores that player.
     */
    public void removeParticipant(UUID uuid) { participants.remove(uuid); }
}
