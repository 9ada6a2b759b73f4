/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** 36 storage slots, with the four armour slots kept apart (boots, leggings, chestplate, helmet). */
public class PlayerInventory extends Inventory {
    private final Inventory armor = new Inventory(null, 4, "armor");

    public PlayerInventory(Player owner) { super(owner, 36, owner.getName()); }

    public ItemStack[] getArmorContents() { return armor.getContents(); }
    /** null empties every armour slot. */
    public void setArmorContents(ItemStack[] items) { armor.setContents(items); }
    public void setBoots(ItemStack item) { armor.setItem(0, item); }
    public void setLeggings(ItemStack item) { armor.setItem(1, item); }
    public void setChestplate(ItemStack item) { armor.setItem(2, item); }
    public void setHelmet(ItemStack item) { armor.setItem(3, item); }
}
