/* Stand-in for the Minecraft server's API (Bukkit), written from this project's callers only: not the real API. */
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, FIRE_RESISTANCE, HASTE, HEALTH_BOOST, INVISIBILITY, JUMP_BOOST, LUCK, NIGHT_VISION,
    REGENERATION, RESISTANCE, SATURATION, SLOW_FALLING, SPEED, STRENGTH, WATER_BREATHING;

    /** Every type the plug-in names is a beneficial one. */
    public PotionEffectTypeCategory getCategory() { return PotionEffectTypeCategory.BENEFICIAL; }
}
