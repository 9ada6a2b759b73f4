/*
 * Drives the /report command end to end through the host script. Each run(...) call feeds lines
 * such as join, op, perm, cmd, click, tp and quit, and returns the printed output, where every
 * message is prefixed with its recipient in brackets. Admin is opped, so Admin counts as staff;
 * Bob and Carl are ordinary players. The tests check the stored SQLite row, the cooldown and
 * open-report limit, the list and detail menus by slot, and paging of reports loaded from
 * reports.yml on restart.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportTest extends HostTestBase {

    @BeforeEach
    void players() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "join Carl 10.0.0.3");
    }

    @Test
    void reportIsStoredAndStaffAreTold() throws Exception {
        String out = run("cmd Bob /report Carl flying around");
        assertTrue(out.contains("[Bob] [AdminTools] Report #1 on Carl sent."), out);
        // Admin gets the staff notice through being opped, while the reported player Carl gets
        // nothing.
        assertTrue(out.contains("[Admin] [Report #1] Bob reported Carl: flying around") && !out.contains("[Carl] [Report"), out);
        // Reads the row straight from reports.db in the plug-in's data folder; a new report starts
        // with status NEW.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + data("reports.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT reporter, target, reason, status FROM reports")) {
            assertTrue(rs.next());
            assertEquals("Bob Carl flying around NEW", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        }
        // The console can read the target's count, so the report is also counted in player
        // statistics.
        String stats = run("cmd console /rstats Carl");
        assertTrue(stats.contains("Reports received: 1"), stats);
        // Lower-case "bob" still matches the sender Bob, so the self-report check ignores case.
        assertTrue(run("cmd Bob /report bob me").contains("You cannot report yourself."));
        // A reason is required; a target alone only prints the usage line.
        assertTrue(run("cmd Bob /report Carl").contains("Usage: /report <player> <reason>"));
    }

    @Test
    void cooldownPerTargetBypassAndActiveLimit() throws Exception {
        run("cmd Bob /report Carl one");
        // The cooldown is per target and ignores case: "CARL" hits the cooldown set by reporting
        // Carl, and the reply echoes the name as typed. A different target (Admin) goes through as
        // #2.
        assertTrue(run("cmd Bob /report CARL two").contains("You can report CARL again in 300 seconds."));
        assertTrue(run("cmd Bob /report Admin two").contains("Report #2 on Admin sent."));
        run("perm Bob admintools.bypass.report.cooldown");
        // With the bypass permission the cooldown no longer applies, so #3 to #5 are accepted at
        // once.
        for (int i = 3; i <= 5; i++) assertTrue(run("cmd Bob /report Carl again").contains("Report #" + i + " on Carl sent."));
        // The bypass does not lift the cap: Bob now has 5 open reports and the sixth is refused.
        assertTrue(run("cmd Bob /report Carl sixth").contains("You already have 5 open reports."));
        // Opening report #5 from slot 9 and pressing slot 22 of its detail menu leaves Bob below
        // the cap, so the next report is accepted.
        run("cmd Admin /reports", "click Admin 9", "click Admin 22");
        assertTrue(run("cmd Bob /report Carl sixth").contains("Report #6 on Carl sent."));
    }

    @Test
    void listAndDetailMenusChangeStatusAndTellTheReporter() throws Exception {
        // Moves Carl to a known spot so the teleport below can be checked by position.
        run("cmd Bob /report Carl spam", "tp Carl 20 64 20");
        String list = run("cmd Admin /reports");
        // Slot 1 is the NEW filter pane with its count; report entries start at slot 9, and a new
        // report shows as red dye.
        assertTrue(list.contains("1: RED_STAINED_GLASS_PANE \"NEW (1)\"") && list.contains("9: RED_DYE \"#1 Bob -> Carl\""), list);
        assertTrue(run("click Admin 9").contains("menu: Report Details #1"));
        assertTrue(run("click Admin 10").contains("Teleported to the violator Carl."));
        assertTrue(run("show Admin").contains("Admin at 20.0 64.0 20.0 world"));
        assertTrue(run("click Admin 16").contains("Teleported to the reporter Bob."));
        String accept = run("click Admin 11");
        assertTrue(accept.contains("You took report #1.") && accept.contains("[Bob] Your report #1 is now: In Progress"), accept);
        String progress = run("cmd Admin /reports", "click Admin 4");
        // Slot 4 switches the list to IN PROGRESS, where the taken report now shows as yellow dye.
        assertTrue(progress.contains("YELLOW_STAINED_GLASS_PANE \"IN PROGRESS (1)\"") && progress.contains("9: YELLOW_DYE \"#1 Bob -> Carl\""), progress);
        assertTrue(run("click Admin 9", "click Admin 15").contains("menu: Punishment Panel - Carl"));
        String close = run("cmd Admin /reports", "click Admin 4", "click Admin 9", "click Admin 13");
        assertTrue(close.contains("Report #1 closed.") && close.contains("[Bob] Your report #1 is now: Closed"), close);
        // Slot 7 lists closed reports, shown as lime dye.
        assertTrue(run("cmd Admin /reports", "click Admin 7").contains("9: LIME_DYE \"#1 Bob -> Carl\""));
        assertTrue(run("cmd console /rastats Admin").contains("Reports closed: 1"));
        run("quit Bob");
        // Teleporting to a reporter who has left only prints a message.
        assertTrue(run("cmd Admin /reports", "click Admin 7", "click Admin 9", "click Admin 16").contains("Bob is not online."));
        assertTrue(run("cmd Carl /reports").contains("You do not have permission"));
    }

    @Test
    void listPagesHoldThirtySixAndTheIdIsReadFromTheName() throws Exception {
        StringBuilder yml = new StringBuilder("reports:\n");
        // Writes 40 minimal reports, ids 1 to 40, into reports.yml; they are loaded on the restart
        // below.
        for (int i = 1; i <= 40; i++) yml.append("  ").append(i).append(":\n    reporter: R").append(i).append("\n    target: T\n");
        restart("reports.yml", yml.toString());
        String first = run("join Admin 10.0.0.1", "op Admin", "cmd Admin /reports");
        // Newest first: slots 9 to 44 hold 36 entries, #40 down to #5, and no previous arrow
        // appears on page 1.
        assertTrue(first.contains("9: RED_DYE \"#40 R40 -> T\"") && first.contains("44: RED_DYE \"#5 R5 -> T\""), first);
        assertTrue(first.contains("53: ARROW \"Next Page\" | Page 2/2") && !first.contains("45: ARROW"), first);
        String second = run("click Admin 53");
        // Page 2 holds the remaining four, #4 to #1 in slots 9 to 12, with only a previous arrow.
        assertTrue(second.contains("9: RED_DYE \"#4 R4 -> T\"") && second.contains("12: RED_DYE \"#1 R1 -> T\""), second);
        assertTrue(second.contains("45: ARROW \"Previous Page\" | Page 1/2") && !second.contains("13: RED_DYE") && !second.contains("53:"), second);
        // Slot 12 on page 2 opens #1, so the id comes from the item name, not from the slot index.
        assertTrue(run("click Admin 12").contains("menu: Report Details #1"));
        assertTrue(run("cmd Admin /reports", "click Admin 45").contains("9: RED_DYE \"#40 R40 -> T\""));
        // Clicking an empty entry slot (30 on page 2) or a filter slot (0) opens no details.
        assertFalse(run("click Admin 53", "click Admin 30", "click Admin 0").contains("Report Details"));
    }
}
