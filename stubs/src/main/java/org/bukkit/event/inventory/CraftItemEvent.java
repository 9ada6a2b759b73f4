/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;

public class CraftItemEvent extends CancellableEvent {
    private final HumanEntity who;

    public CraftItemEvent(HumanEntity who) { this.who = who; }

    public HumanEntity getWhoClicked() { return who; }
}
