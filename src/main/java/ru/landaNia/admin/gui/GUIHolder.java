/*
 * Marks plugin inventories with a menu type and optional context values, so click listeners can
 * recognise their own menus through the inventory holder rather than the title. It also carries
 * data such as a target player's UUID from the code that opens a menu to its click handler.
 */
package ru.landaNia.admin.gui;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GUIHolder implements InventoryHolder {

    public enum Type {
        EVENT_MAIN,
        ARMOR,
        SWORD,
        BUFF,
        BUFF_HUB,
        EFFECT_LIST,
        EFFECT_LEVEL,
        EFFECT_DURATION,
        PUNISHMENT,
        REPORT_LIST,
        REPORT_DETAIL,
        PANEL_MAIN,
        TIME_SELECT,
        PLAYER_STATS,
        ADMIN_STATS,
        CHECK_MANAGE
    }

    /**
     * With the one- or two-argument constructors, intContext stays 0 and stringContext stays null;
     * with the one-argument constructor, context is also null.
     */
    private final Type type;
    private final UUID context;
    private int intContext;
    private String stringContext;
    private Inventory inventory;

    public GUIHolder(Type type) {
        this(type, null);
    }

    public GUIHolder(Type type, UUID context) {
        this.type = type;
        this.context = context;
    }

    public GUIHolder(Type type, UUID context, int intContext, String stringContext) {
        this.type = type;
        this.context = context;
        this.intContext = intContext;
        this.stringContext = stringContext;
    }

    public Type getType() {
        return type;
    }

    public UUID getContext() {
        return context;
    }

    public int getIntContext() {
        return intContext;
    }

    public String getStringContext() {
        return stringContext;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Call this right after Bukkit.createInventory. The holder is passed in before the inventory
     * exists, so getInventory returns null until then.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Returns false for a null inventory, for a holder of any other class, and for a GUIHolder of
     * another type.
     */
    public static boolean isGui(Inventory inventory, Type type) {
        return inventory != null
                && inventory.getHolder() instanceof GUIHolder holder
                && holder.getType() == type;
    }

    public static void close(Player player) {
        player.closeInventory();
    }
}
