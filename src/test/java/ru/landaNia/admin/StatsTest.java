/*
 * Checks player and admin statistics through the host script. The same /rstats and /rastats
 * commands open a menu for a player and print text lines for the console. The tests check how
 * kills, blocks, crafts, chests and walked distance are counted and persisted in stats.yml, how
 * admin totals and per-day rates come from admin_stats.yml, and the TimeUtil formatting they use.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import ru.landaNia.admin.stats.TimeUtil;

class StatsTest extends HostTestBase {

    @Test
    void playerStatsShowAsMenuForAPlayerAndAsTextForTheConsole() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "cmd Admin /rwarn Bob spam");
        String menu = run("cmd Admin /rstats Bob");
        assertTrue(menu.contains("menu: Stats - Bob") && menu.contains("IP: 10.0.0.2"), menu);
        assertTrue(menu.contains("21: OAK_SIGN \"Punishments\" | Warns: 1"), menu);
        // The recent-activity lore includes the warning given just before.
        assertTrue(menu.contains("40: CLOCK \"Recent Activity\" |") && menu.contains("- Warned by Admin"), menu);
        // Slot 49 of the stats menu closes it.
        assertTrue(run("click Admin 49").contains("[Admin] menu closed"));
        // The player name is matched regardless of case for the console.
        String text = run("cmd console /rstats bob");
        assertTrue(text.contains("[CONSOLE] Statistics of Bob") && text.contains("[CONSOLE] Level: 0"), text);
        assertTrue(text.contains("[CONSOLE]  > ") && text.contains("- Warned by Admin"), text);
        assertTrue(run("cmd console /rstats Nobody").contains("Player Nobody was not found."));
        assertTrue(run("cmd Bob /rstats Bob").contains("You do not have permission"));
    }

    @Test
    void gameplayIsCountedAndKdIsKillsOverDeaths() throws Exception {
        run("join Bob 10.0.0.2", "join Carl 10.0.0.3");
        // "kill X Y" has X killed by Y, so Bob gets 3 kills and 2 deaths, for a K/D of 3 / 2 =
        // 1.50. Walking counts only within one world: the jump to the nether adds nothing, and the
        // 1000 m move along z there gives 1.0 km.
        run("kill Carl Bob", "kill Carl Bob", "kill Carl Bob", "kill Bob Carl", "kill Bob Carl",
                "break Bob", "break Bob", "place Bob", "craft Bob", "chest Bob", "move Bob 3 64 4",
                "move Bob 3 64 4 world_nether", "move Bob 3 64 1004 world_nether");
        String bob = run("cmd console /rstats Bob");
        for (String line : new String[]{"Kills: 3", "Deaths: 2", "K/D: 1.50", "Blocks broken: 2", "Blocks placed: 1",
                "Crafts: 1", "Chests opened: 1", "Distance walked: 1.0 km"}) {
            assertTrue(bob.contains("[CONSOLE] " + line + "\n"), line + " in " + bob);
        }
        // Dan has 1 kill and no deaths, so the K/D is printed as a plain 1, not as a division.
        assertTrue(run("join Dan 10.0.0.4", "kill Carl Dan", "cmd console /rstats Dan").contains("K/D: 1\n"));
        run("join Admin 10.0.0.1", "op Admin", "cmd Admin /rstats Bob");
        // Opening the stats menu does not count as opening a chest.
        assertTrue(run("cmd console /rstats Admin").contains("Chests opened: 0"));

        // The favourite world is still unset after 1199 ticks and appears at tick 1200.
        assertTrue(run("tick 1199", "cmd console /rstats Bob").contains("Favourite world: Unknown"));
        assertTrue(run("tick 1", "cmd console /rstats Bob").contains("Favourite world: world_nether"));
        run("quit Bob");
        // Bob's counters are written to stats.yml when he quits.
        assertEquals(2, yaml("stats.yml").getInt("players." + uuid("Bob") + ".blocks_broken", 0));
        run("break Carl");
        restart();
        // Carl is still online, yet his block count survives the restart.
        assertTrue(run("cmd console /rstats Carl").contains("Blocks broken: 1\n"));
    }

    @Test
    void adminStatsShowAsMenuOrTextWithPerDayRates() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2");
        assertTrue(run("cmd console /rastats Admin").contains("No admin statistics for Admin."));
        run("cmd Admin /rwarn Bob", "cmd Admin /fz Bob", "cmd Admin /unfz Bob");
        String menu = run("cmd Admin /rastats Admin");
        // The warn and the freeze count, giving a total of 2; the unfreeze adds nothing.
        assertTrue(menu.contains("menu: Admin Stats - Admin") && menu.contains("Warns: 1 | Mutes: 0 | Bans: 0 | Freezes: 1 | Jails: 0 | Total: 2"), menu);
        // With Admin appointed today, 2 punishments give 2.0 per day.
        assertTrue(menu.contains("Punishments/Day: 2.0"), menu);

        String tenDaysAgo = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 10 * 86_400_000L));
        // Appointed 10 days ago: 20 warns + 5 bans = 25 punishments, or 2.5 per day; 3 closed + 4
        // denied = 7 reports, or 0.7 per day; 25 + 7 = 32 moderations.
        restart("admin_stats.yml", "admins:\n  " + uuid("Admin") + ":\n    name: Admin\n    appointed: '" + tenDaysAgo
                + "'\n    warns_given: 20\n    bans_given: 5\n    reports_closed: 3\n    reports_denied: 4\n");
        String text = run("cmd console /rastats Admin");
        for (String line : new String[]{"Total punishments: 25", "Reports handled: 7", "Punishments per day: 2.5",
                "Reports per day: 0.7", "Total moderations: 32"}) {
            assertTrue(text.contains("[CONSOLE] " + line + "\n"), line + " in " + text);
        }
    }

    @Test
    void timeUtilFormats() {
        assertEquals("45 seconds", TimeUtil.formatDuration(45));
        // 90061 = 86400 + 3600 + 60 + 1, so one day, hour and minute; the leftover second is
        // dropped.
        assertEquals("1 day 1 hour 1 minute", TimeUtil.formatDuration(90061));
        // Once a day is reached, zero hours and minutes are still shown.
        assertEquals("1 day 0 hours 0 minutes", TimeUtil.formatDuration(86400));
        assertEquals("1 hour 30 minutes", TimeUtil.formatMinutes(90));
        // Zero minutes means a permanent punishment.
        assertEquals("Permanent", TimeUtil.formatMinutes(0));
        assertEquals("1.5 km", TimeUtil.formatDistance(1500));
        // 999.6 rounds up to 1000 yet stays in metres.
        assertEquals("1000 m", TimeUtil.formatDistance(999.6));
    }
}
