/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.inventory;

import java.util.HashMap;

/** A fixed number of slots; chest menus are made by Bukkit.createInventory with their holder. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = slots[i] == null ? null : slots[i].clone();
        return copy;
    }

    /** Fills the slots from the array; slots past its end are emptied. */
    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) slots[i] = items != null && i < items.length ? items[i] : null;
    }

    public void clear() { setContents(null); }

    /** Puts each item into the first empty slot; what finds none is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < items.length; i++) {
            for (int s = 0; s < slots.length; s++) {
                if (slots[s] == null) { slots[s] = items[i]; continue outer; }
            }
            left.put(i, items[i]);
        }
        return left;
    }
}
