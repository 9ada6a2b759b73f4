/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** A chest block in the world: the holder of the inventory that opening it shows. */
public interface Chest extends InventoryHolder {
}
