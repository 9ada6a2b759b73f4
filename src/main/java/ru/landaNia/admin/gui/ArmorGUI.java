/*
 * Builds a 27-slot chest menu with one chestplate icon per armor tier. When the admin clicks an
 * icon, the handler maps it back to its tier key and passes that key to the event manager to equip
 * all participants. The menu is tagged with a GUIHolder of type ARMOR, and the click handler
 * recognises the menu by that tag, not by its title. Menu building and click matching both derive
 * the label from the same map key, so the two stay in step.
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

/**
 * Single-page GUI offering the six tiered armor sets. Selecting one runs
 * {@link EventManager#giveArmorToAll(String)} for every event participant.
 */
public class ArmorGUI implements Listener {

    private static final String TITLE = ChatColor.DARK_GRAY + "Give Armor (All Participants)";

    /**
     * Insertion order is kept, so icons appear in the order listed. Each key is both the tier
     * string passed to giveArmorToAll and the source of the visible label.
     */
    private static final Map<String, Material> ARMOR_ICONS = new LinkedHashMap<>();
    static {
        ARMOR_ICONS.put("leather",   Material.LEATHER_CHESTPLATE);
        ARMOR_ICONS.put("chainmail", Material.CHAINMAIL_CHESTPLATE);
        ARMOR_ICONS.put("iron",      Material.IRON_CHESTPLATE);
        ARMOR_ICONS.put("gold",      Material.GOLDEN_CHESTPLATE);
        ARMOR_ICONS.put("diamond",   Material.DIAMOND_CHESTPLATE);
        ARMOR_ICONS.put("netherite", Material.NETHERITE_CHESTPLATE);
    }

    private final AdminTools plugin;

    public ArmorGUI(AdminTools plugin) {
        this.plugin = plugin;
        // Registering here means that constructing the object is enough to start receiving click
        // events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player admin) {
        GUIHolder holder = new GUIHolder(GUIHolder.Type.ARMOR);
        Inventory gui = Bukkit.createInventory(holder, 27, TITLE);
        holder.setInventory(gui);

        // Icons fill slots 10 to 15, one per map entry, in the middle row of the menu.
        int slot = 10;
        for (Map.Entry<String, Material> entry : ARMOR_ICONS.entrySet()) {
            ItemStack item = new ItemStack(entry.getValue());
            ItemMeta meta = item.getItemMeta();
            // Capitalises the first letter only, so "netherite" becomes "Netherite" and the item
            // reads "Netherite Armor".
            String display = entry.getKey().substring(0, 1).toUpperCase() + entry.getKey().substring(1);
            meta.setDisplayName(ChatColor.GREEN + display + " Armor");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Click to give " + display.toLowerCase() + " armor",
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
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.ARMOR)) return;
        // The event is cancelled before the clicked-inventory check, so no item can be moved in
        // either the menu or the admin's own inventory while the menu is on top.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        Player admin = (Player) event.getWhoClicked();
        String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

        // Rebuilds each label the way open() built it and compares it with the colour-stripped
        // name, ignoring case. A clicked item whose name matches no label does nothing.
        for (String type : ARMOR_ICONS.keySet()) {
            String label = type.substring(0, 1).toUpperCase() + type.substring(1) + " Armor";
            if (label.equalsIgnoreCase(displayName)) {
                EventManager eventManager = plugin.getEventManager();
                // Without an active event nothing is given: the admin gets the configured
                // no-active-event message and the menu closes.
                if (!eventManager.isEventActive()) {
                    admin.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("no-active-event"));
                    admin.closeInventory();
                    return;
                }
                eventManager.giveArmorToAll(type);
                admin.closeInventory();
                return;
            }
        }
    }
}
