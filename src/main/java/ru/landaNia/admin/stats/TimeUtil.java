package ru.landaNia.admin.stats;

/** Readable duration and distance formatting. */
public class TimeUtil {

    private TimeUtil() {}

    /** Format a total number of seconds as e.g. "2 days 5 hours 13 minutes". */
    public static String formatDuration(long totalSeconds) {
        // Under a minute returns raw seconds, e.g. 45 gives "45 seconds". The plural is used even
        // for 1.
        if (totalSeconds < 60) {
            return totalSeconds + " seconds";
        }

        // Leftover seconds are dropped: 90061 gives "1 day 1 hour 1 minute".
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append(days == 1 ? " day " : " days ");
        // Hours print whenever days do, so 86400 gives "1 day 0 hours 0 minutes".
        if (hours > 0 || days > 0) sb.append(hours).append(hours == 1 ? " hour " : " hours ");
        sb.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        return sb.toString().trim();
    }

    /** Format a duration given in minutes (zero or negative means permanent). */
    public static String formatMinutes(long totalMinutes) {
        if (totalMinutes <= 0) return "Permanent";
        // For example, 90 gives "1 hour 30 minutes".
        return formatDuration(totalMinutes * 60);
    }

    /** Format a distance in meters compactly. */
    public static String formatDistance(double meters) {
        if (meters >= 1000) {
            // 1500 gives "1.5 km". Below 1000 the value is rounded to whole meters, so 999.6 gives
            // "1000 m".
            return String.format("%.1f km", meters / 1000.0);
        }
        return String.format("%.0f m", meters);
    }
}
