/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.event;

/** Shared base of the stand-in's cancellable events. */
public abstract class CancellableEvent extends Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
