/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.entity;

import java.util.UUID;

public abstract class HumanEntity {
    private final String name;
    private final UUID uuid;

    protected HumanEntity(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
}
