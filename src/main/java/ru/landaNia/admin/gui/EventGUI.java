/*
 * Builds the 27-slot event management menu for an admin and handles clicks on it. openMainGUI tags
 * the inventory with a GUIHolder of type EVENT_MAIN, shows a status item and action buttons, and
 * onClick uses that tag to recognise the menu. Each button is matched by its display name and
 * either runs an EventManager action and closes the menu, or opens another menu from the plugin.
 * Every click in the top inventory also checks that an event is active before doing anything.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;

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

public class EventGUI implements Listener {

    private final AdminTools plugin;

    /**
     * These strings are also the button identifiers: onClick compares the clicked item's display
     * name, colour codes included, against them. Editing one constant changes the button and its
     * match together.
     */
    private static final String TITLE = ChatColor.DARK_GRAY + "Event Management";
    private static final String STOP_REG = ChatColor.GREEN + "Stop Registration";
    private static final String FREEZE_ALL = ChatColor.RED + "Freeze All";
    private static final String UNFREEZE_ALL = ChatColor.GREEN + "Unfreeze All";
    private static final String HEAL_ALL = ChatColor.GREEN + "Heal & Feed All";
    private static final String GIVE_ARMOR = ChatColor.YELLOW + "Give Armor";
    private static final String GIVE_SWORD = ChatColor.YELLOW + "Give Sword";
    private static final String OPEN_BUFFS = ChatColor.LIGHT_PURPLE + "Buffs";
    private static final String CANCEL_EVENT = ChatColor.RED + "Cancel Event";

    /**
     * Registering here means onClick receives clicks as soon as the object is built, with no
     * separate setup call.
     */
    public EventGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openMainGUI(Player admin) {
        EventManager eventManager = plugin.getEventManager();
        // The holder must exist before createInventory, which takes it, so the inventory is
        // attached afterwards through setInventory.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.EVENT_MAIN);
        Inventory gui = Bukkit.createInventory(holder, 27, TITLE);
        holder.setInventory(gui);

        // A snapshot taken when the menu opens; it is not refreshed while the menu stays open. Its
        // name matches no constant, so clicking it does nothing beyond the active-event check.
        ItemStack info = buildItem(Material.PAPER,
                ChatColor.GOLD + "Event: " + ChatColor.WHITE + eventManager.getEventName(),
                ChatColor.GRAY + "Participants: " + ChatColor.WHITE + eventManager.getParticipantCount() + "/" + eventManager.getMaxPlayers(),
                ChatColor.GRAY + "Registration: " + ChatColor.WHITE + (eventManager.isRegistrationOpen() ? "OPEN" : "CLOSED"));
        gui.setItem(4, info);

        // Slots 10 to 16 form the middle row of the three rows of nine; slot 22 sits below its
        // centre.
        gui.setItem(10, buildItem(Material.BARRIER, STOP_REG, ChatColor.GRAY + "Closes registration for this event."));
        gui.setItem(11, buildItem(Material.PACKED_ICE, FREEZE_ALL, ChatColor.GRAY + "Freezes every participant in place."));
        gui.setItem(12, buildItem(Material.BLUE_ICE, UNFREEZE_ALL, ChatColor.GRAY + "Unfreezes every participant."));
        gui.setItem(13, buildItem(Material.GOLDEN_APPLE, HEAL_ALL, ChatColor.GRAY + "Fully heals and feeds every participant."));
        gui.setItem(14, buildItem(Material.DIAMOND_CHESTPLATE, GIVE_ARMOR, ChatColor.GRAY + "Opens the armor-giving menu."));
        gui.setItem(15, buildItem(Material.DIAMOND_SWORD, GIVE_SWORD, ChatColor.GRAY + "Opens the sword-giving menu."));
        gui.setItem(16, buildItem(Material.BREWING_STAND, OPEN_BUFFS, ChatColor.GRAY + "Opens the buff menu."));

        gui.setItem(22, buildItem(Material.TNT, CANCEL_EVENT,
                ChatColor.GRAY + "Cancels the event and returns everyone.",
                ChatColor.RED + "This cannot be undone!"));

        admin.openInventory(gui);
    }

    /**
     * With no lore arguments the varargs array is empty, so the item gets an empty lore list.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!GUIHolder.isGui(event.getView().getTopInventory(), GUIHolder.Type.EVENT_MAIN)) return;
        // Cancelling before the clicked-inventory check also blocks clicks in the admin's own
        // inventory, such as shift-clicks that would move items into the menu.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;
        ItemStack clicked = event.getCurrentItem();
        // Empty slots and items without meta are ignored; without meta there is no display name to
        // match.
        if (clicked == null || !clicked.hasItemMeta()) return;

        Player admin = (Player) event.getWhoClicked();
        EventManager eventManager = plugin.getEventManager();

        // This runs for any item with meta, including the status paper, so with no active event
        // every such click sends the message and closes the menu.
        if (!eventManager.isEventActive()) {
            admin.sendMessage(plugin.getMessagesManager().getMessageWithPrefix("no-active-event"));
            admin.closeInventory();
            return;
        }

        String displayName = clicked.getItemMeta().getDisplayName();
        // Direct actions close the menu after running. The armor, sword and buff buttons open
        // another inventory instead, which replaces this one.
        if (displayName.equals(STOP_REG)) {
            eventManager.stopRegistration();
            admin.closeInventory();
        } else if (displayName.equals(FREEZE_ALL)) {
            eventManager.freezeAll();
            admin.closeInventory();
        } else if (displayName.equals(UNFREEZE_ALL)) {
            eventManager.unfreezeAll();
            admin.closeInventory();
        } else if (displayName.equals(HEAL_ALL)) {
            eventManager.healAll();
            admin.closeInventory();
        } else if (displayName.equals(GIVE_ARMOR)) {
            plugin.getArmorGUI().open(admin);
        } else if (displayName.equals(GIVE_SWORD)) {
            plugin.getSwordGUI().open(admin);
        } else if (displayName.equals(OPEN_BUFFS)) {
            plugin.getBuffGUI().openMainGUI(admin);
        } else if (displayName.equals(CANCEL_EVENT)) {
            eventManager.endEvent(null, true);
            admin.closeInventory();
        }
    }
}
