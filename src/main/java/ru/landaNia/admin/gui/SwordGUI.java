/*
 * Offers a three-row menu of five sword tiers and, on a click, asks the event manager to give that
 * tier of sword to every event participant. The menu is tagged with a GUIHolder of type SWORD. The
 * click handler maps the clicked item back to its tier key by rebuilding each label from the same
 * key and comparing it with the item's uncoloured display name.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.EventManager;

public class SwordGUI implements Listener {

    private final AdminTools plugin;

    private static final String TITLE = ChatColor.DARK_GRAY + "Give Sword (All Participants)";

    /**
     * A LinkedHashMap keeps insertion order, so open places the swords from wooden to netherite,
     * left to right, and onClick tries the keys in that order; each key is also the tier name
     * passed to giveSwordToAll.
     */
    private static final Map<String, Material> SWORD_ICONS = new LinkedHashMap<>();

    static {
        SWORD_ICONS.put("wooden", Material.WOODEN_SWORD);
        SWORD_ICONS.put("iron", Material.IRON_SWORD);
        SWORD_ICONS.put("gold", Material.GOLDEN_SWORD);
        SWORD_ICONS.put("diamond", Material.DIAMOND_SWORD);
        SWORD_ICONS.put("netherite", Material.NETHERITE_SWORD);
    }

    public SwordGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player admin) {
        GUIHolder holder = new GUIHolder(GUIHolder.Type.SWORD);
        Inventory gui = Bukkit.createInventory(holder, 27, TITLE);
        holder.setInventory(gui);

        // Slots 11 to 15 centre the five swords in the middle row of the 27-slot menu.
        int slot = 11;
        for (Map.Entry<String, Material> entry : SWORD_ICONS.entrySet()) {
            ItemStack item = new ItemStack(entry.getValue());
            ItemMeta meta = item.getItemMeta();
            // Capitalises the key's first letter, so "gold" becomes "Gold" and the item is named
            // "Gold Sword"; onClick rebuilds the same text to match.
            String display = entry.getKey().substring(0, 1).toUpperCase() + entry.getKey().substring(1);
            meta.setDisplayName(ChatColor.GREEN + display + " Sword");
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Click to give a " + display.toLowerCase() + " sword",
                ChatColor.GRAY + "to every event participant."
            ));
            item.setItemMeta(meta);
            gui.setItem(slot, item);
            slot++;
        }

        admin.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.SWORD)) return;
        event.setCancelled(true);

        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        Player admin = (Player) event.getWhoClicked();
        // Colour codes are stripped so the name can compare equal to the plain label built below.
        String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

        for (String type : SWORD_ICONS.keySet()) {
            String label = type.substring(0, 1).toUpperCase() + type.substring(1) + " Sword";
            if (label.equalsIgnoreCase(displayName)) {
                EventManager eventManager = plugin.getEventManager();
                // With no active event, the admin gets a message and the menu closes without
                // giving anything.
                if (!eventManager.isEventActive()) {
                    admin.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("no-active-event"));
                    admin.closeInventory();
                    return;
                }
                eventManager.giveSwordToAll(type);
                admin.closeInventory();
                return;
            }
        }
    }
}
