/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    /** Settings of the file. No defaults are ever registered here, so copying them changes nothing. */
    public static class Options {
        public Options copyDefaults(boolean value) { return this; }
    }

    private final Options options = new Options();

    public Options options() { return options; }

    public abstract void load(File file) throws IOException;

    public abstract void save(File file) throws IOException;
}
