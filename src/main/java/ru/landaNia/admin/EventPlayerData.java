/*
 * Holds one player's saved inventory, armor and location as a fixed snapshot, plus a frozen flag
 * that callers can toggle later.
 */
package ru.landaNia.admin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class EventPlayerData {

    private final UUID playerUUID;
    private final String playerName;
    /**
     * Both arrays are kept by reference, not copied, so later changes to the passed arrays show up
     * in what the getters return.
     */
    private final ItemStack[] savedInventory;
    private final ItemStack[] savedArmor;
    private final Location savedLocation;
    /**
     * This is the only mutable field; it starts false in the constructor and changes only through
     * setFrozen.
     */
    private boolean isFrozen;

    public EventPlayerData(UUID playerUUID, String playerName, ItemStack[] inventory, ItemStack[] armor, Location location) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.savedInventory = inventory;
        this.savedArmor = armor;
        this.savedLocation = location;
        this.isFrozen = false;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    public ItemStack[] getSavedInventory() {
        return savedInventory;
    }

    public ItemStack[] getSavedArmor() {
        return savedArmor;
    }

    public Location getSavedLocation() {
        return savedLocation;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    public void setFrozen(boolean frozen) {
        isFrozen = frozen;
    }
}
