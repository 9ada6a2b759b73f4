/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.potion;

public enum PotionEffectTypeCategory { BENEFICIAL, HARMFUL }
