/*
 * Covers the plug-in as a whole across start, stop and restart. Start must write config.yml and
 * messages.yml. Stopping mid-event and mid-check must return players and keep frozen state. Reload
 * commands make edited files take effect. Tab completion offers the expected names, and an old
 * reports.yml is imported exactly once.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.Host;

class LifecycleTest extends HostTestBase {

    /**
     * The server stops while an event and a check are running. Bob is then back at 0, 64, 0 with
     * the diamonds, Carl is back at 7, 64, 7 from the check zone, and Carl's frozen flag has been
     * written to database.yml.
     */
    @Test
    void startWritesTheFilesAndStopWindsEverythingDown() throws Exception {
        assertTrue(startOutput().contains("AdminTools v1.0.0 successfully loaded!"));
        assertFalse(startOutput().contains("missing from plugin.yml"));
        assertTrue(data("config.yml").exists() && data("messages.yml").exists());

        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "join Carl 10.0.0.3",
                "give Bob DIAMOND 3", "cmd Admin /setcheck", "tp Admin 40 64 40", "cmd Admin /rec 5 Arena",
                "cmd Bob /revent", "tp Carl 7 64 7", "cmd Admin /rcheck Carl", "cmd Admin /fz Carl");
        Thread.sleep(1100);
        Host.stop();
        String after = run("show Bob", "show Carl");
        assertTrue(after.contains("Bob at 0.0 64.0 0.0 world") && after.contains("inventory 0: DIAMOND x3"), after);
        assertTrue(after.contains("Carl at 7.0 64.0 7.0 world"), after);
        YamlConfiguration activity = yaml("activity.yml");
        assertTrue(activity.getConfigurationSection("players." + uuid("Bob")).getKeys(false).size() == 1);
        assertTrue(yaml("database.yml").getBoolean("players." + uuid("Carl") + ".frozen", false));
    }

    /**
     * Editing messages.yml has no effect until /admintools reload messages. After the reload, the
     * first /rv turns vanish off and the second turns it on, which prints the edited "Poof." text.
     */
    @Test
    void reloadRereadsMessagesAndConfig() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2");
        Files.writeString(data("messages.yml").toPath(),
                Files.readString(data("messages.yml").toPath()).replace("You are now vanished.", "Poof."));
        assertTrue(run("cmd Admin /rv").contains("You are now vanished."));
        assertTrue(run("cmd Bob /admintools reload").contains("You do not have permission"));
        assertTrue(run("cmd Admin /admintools reload messages").contains("Reloaded: messages."));
        assertTrue(run("cmd Admin /rv", "cmd Admin /rv").contains("Poof."));

        // With warns_for_ban set to 1, the first warning after the config reload already reaches
        // the limit.
        Files.writeString(data("config.yml").toPath(),
                Files.readString(data("config.yml").toPath()).replace("warns_for_ban: 3", "warns_for_ban: 1"));
        run("cmd console /admintools reload config");
        String warn = run("cmd Admin /rwarn Bob");
        assertTrue(warn.contains("Bob reached 1 warnings"), warn);
        assertTrue(run("cmd console /admintools").contains("Usage: /admintools reload [messages|config|all]"));

        // When the restart meets broken YAML, config.yml is left byte for byte as written rather
        // than replaced by defaults.
        restart("config.yml", "warns_for_ban: 1\nbad: [unclosed\n");
        assertEquals("warns_for_ban: 1\nbad: [unclosed\n", Files.readString(data("config.yml").toPath()));
    }

    @Test
    void tabCompletesOnlineNamesChecksAndReloadModules() throws Exception {
        // Bob and Bill both match "B" for /rcheck. Only Bill is under a check, so /rmc offers just
        // Bill.
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "join Bill 10.0.0.3",
                "cmd Admin /setcheck", "cmd Admin /rcheck Bill");
        assertTrue(run("tab Admin /rcheck B").contains("[Admin] tab: Bob, Bill"));
        assertTrue(run("tab Admin /rmc ").contains("[Admin] tab: Bill\n"));
        assertTrue(run("tab console /admintools ").contains("[CONSOLE] tab: reload\n"));
        assertTrue(run("tab console /admintools reload c").contains("[CONSOLE] tab: config\n"));
    }

    /**
     * Report ids 7 and 8 are imported as #1 and #2 in file order. A report with no reason shows
     * "No reason", and the file is renamed to reports.yml.migrated. After a restart nothing is
     * migrated again, and the default view lists one of the two reports.
     */
    @Test
    void reportsYamlIsImportedOnceAndRenamed() throws Exception {
        String out = restart("reports.yml", """
                reports:
                  7:
                    reporter: Ann
                    target: Bob
                    reason: cheating
                    status: IN_PROGRESS
                  8:
                    reporter: Cid
                    target: Dan
                """);
        assertTrue(out.contains("Migrated 2 report(s)"), out);
        assertFalse(data("reports.yml").exists());
        assertTrue(data("reports.yml.migrated").exists());
        String menu = run("join Admin 10.0.0.1", "op Admin", "cmd Admin /reports", "click Admin 4");
        assertTrue(menu.contains("9: RED_DYE \"#2 Cid -> Dan\" | Reason: No reason"), menu);
        assertTrue(menu.contains("9: YELLOW_DYE \"#1 Ann -> Bob\" | Reason: cheating"), menu);
        assertFalse(restart().contains("Migrated"));
        String again = run("join Admin 10.0.0.1", "op Admin", "cmd Admin /reports");
        assertEquals(1, again.split("_DYE \"#").length - 1, again);
    }
}
