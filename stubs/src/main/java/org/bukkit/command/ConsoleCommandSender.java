/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.command;

import standin.Host;

/** The server console: holds every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Host.print("CONSOLE", message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
