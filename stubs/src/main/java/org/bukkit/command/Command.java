/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.command;

/** A command declared in plugin.yml, with the executor and tab completer the plug-in sets. */
public class Command {
    private final String name;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
}
