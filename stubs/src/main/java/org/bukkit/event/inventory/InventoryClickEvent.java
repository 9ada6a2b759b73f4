/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on one slot of the inventory that was clicked, top (the menu) or bottom. */
public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final Inventory clickedInventory;
    private final int slot;

    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot) {
        this.view = view;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return slot; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public ItemStack getCurrentItem() { return clickedInventory == null ? null : clickedInventory.getItem(slot); }
}
