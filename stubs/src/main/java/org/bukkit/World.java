/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit;

public class World {
    private final String name;
    private final Location spawn;

    public World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawn = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }
}
