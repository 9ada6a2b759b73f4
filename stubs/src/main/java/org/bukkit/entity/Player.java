/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import standin.Host;

/** A player known to the host; kept while offline, so items and place survive a quit. */
public class Player extends HumanEntity implements CommandSender, InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<String> permissions = new HashSet<>();
    private InetSocketAddress address;
    private Location location;
    private InventoryView openView;
    private Player killer;
    private boolean online;
    private boolean op;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private int level;
    private int teleports;

    public Player(String name, UUID uuid) { super(name, uuid); }

    @Override public void sendMessage(String message) { Host.print(getName(), message); }

    /** Ops hold every node; others those given to them and those plugin.yml gives everyone. */
    @Override
    public boolean hasPermission(String permission) {
        // Ops pass every node in this stub, unlike Bukkit, where a node whose default is false
        // stays off for ops unless it is given to them.
        return op || permissions.contains(permission) || Host.defaultPermissions.contains(permission);
    }

    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public InetSocketAddress getAddress() { return address; }
    public void setAddress(InetSocketAddress address) { this.address = address; }
    public Location getLocation() { return location.clone(); }
    public void setLocation(Location location) { this.location = location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public PlayerInventory getInventory() { return inventory; }
    public int getLevel() { return level; }
    public void setHealth(double health) { this.health = health; }

    /** 20, and 4 more for each level of Health Boost. */
    public double getMaxHealth() {
        PotionEffect boost = effects.get(PotionEffectType.HEALTH_BOOST);
        return 20 + (boost == null ? 0 : 4 * (boost.getAmplifier() + 1));
    }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    /** How many teleports have moved this player, so the host can tell whether a handler moved them. */
    public int getTeleportCount() { return teleports; }

    public boolean teleport(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        Host.pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        location = to.clone();
        teleports++;
        return true;
    }

    public void kickPlayer(String reason) {
        if (!online) return;
        Host.print(getName(), "kicked: " + reason);
        Host.quit(this);
    }

    /**
     * The plugin argument is ignored in this stub, so one showPlayer call unhides the player,
     * unlike Bukkit, which keeps a player hidden until every plugin that hid them has shown them
     * again.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) { hidden.add(player.getUniqueId()); }
    public void showPlayer(JavaPlugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory inventory) {
        InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
        Host.pluginManager.callEvent(event);
        if (event.isCancelled()) return null;
        openView = new InventoryView(this, inventory);
        Host.printMenu(this, inventory);
        return openView;
    }

    /**
     * This stub fires no InventoryCloseEvent, unlike Bukkit, whose closeInventory passes the
     * closing view to listeners first.
     */
    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        Host.print(getName(), "menu closed");
    }

    @Override
    public String toString() {
        return getName() + " at " + location + ", health " + health + ", food " + foodLevel + ", level " + level;
    }
}
