/*
 * Static helpers that put potion effects on a player, doing nothing when the player is null or
 * offline. Durations are in server ticks at 20 per second. Levels are zero-based amplifiers, so 0
 * means level I. Every effect is created non-ambient with particles shown.
 */
package ru.landaNia.admin;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EffectManager {
    
    public static void applyEffect(Player player, PotionEffectType effect, int level, int durationTicks) {
        if (player == null || !player.isOnline()) return;
        // Example: level 1 with durationTicks 200 gives level II for 10 seconds.
        player.addPotionEffect(new PotionEffect(effect, durationTicks, level, false, true));
    }
    
    public static void applyLongResistance(Player player) {
        if (player == null || !player.isOnline()) return;
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.RESISTANCE,
            12000, // 10 минут
            1,     // II уровень
            false,
            true
        ));
    }
    
    public static void applyHaste(Player player) {
        if (player == null || !player.isOnline()) return;
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.HASTE,
            6000,  // 5 минут
            2,     // III уровень
            false,
            true
        ));
    }
    
    public static void applySaturation(Player player) {
        if (player == null || !player.isOnline()) return;
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.SATURATION,
            20,    // 1 секунда
            0,     // I уровень
            false,
            true
        ));
    }
}
