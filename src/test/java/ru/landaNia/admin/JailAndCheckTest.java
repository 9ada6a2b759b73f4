/*
 * Exercises jail and player checks through console actions. The jail spot and the check zone are
 * set from the admin's position. The tests cover holding the player there, blocking chat, commands
 * and teleports while jailed, and keeping the hold across death and relogging. They also check the
 * return to the earlier position on release, the check menu's actions, and how another admin can
 * take over a check.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JailAndCheckTest extends HostTestBase {

    @BeforeEach
    void players() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "perm Bob admintools.bypass.relog");
    }

    /**
     * The jail is at 100, 64, 100. A move to 110, 110 stands, about 14.1 blocks away, while 112,
     * 112, about 17.0 blocks away, is pulled back. A move into another world is pulled back as
     * well. Release puts Bob back at 0, 64, 0, where Bob stood before.
     */
    @Test
    void jailedPlayerIsHeldMutedAndReleasedWhenTheTermEnds() throws Exception {
        // No jail location is set yet, so jailing is refused.
        assertTrue(run("cmd Admin /rjail Bob 5").contains("The jail is off or has no location"));
        run("tp Admin 100 64 100", "cmd Admin /setjail", "tp Admin 0 64 0");
        // 2000 minutes is over the limit of 1440 and is refused.
        assertTrue(run("cmd Admin /rjail Bob 2000").contains("The longest jail term is 1440 minutes."));
        String jail = run("cmd Admin /rjail Bob 0 griefing");
        assertTrue(jail.contains("Jailed Bob for 0 minutes: griefing") && jail.contains("[Bob] [AdminTools] You have been jailed"), jail);
        assertTrue(run("show Bob").contains("Bob at 100.0 64.0 100.0 world"));
        assertTrue(run("move Bob 110 64 110").contains("[Bob] at 110.0 64.0 110.0 world"));
        assertTrue(run("move Bob 112 64 112").contains("[Bob] at 100.0 64.0 100.0 world"));
        assertTrue(run("move Bob 100 64 100 world_nether").contains("[Bob] at 100.0 64.0 100.0 world"));
        assertTrue(run("chat Bob let me out").contains("You cannot chat while in jail."));
        assertTrue(run("cmd Bob /report Admin unfair").contains("You cannot use commands while in jail."));
        assertTrue(run("tp Bob 0 64 0").contains("You cannot teleport while in jail."));
        assertTrue(run("cmd Admin /rjail Bob 3").contains("Bob is already in jail."));
        // Dying while jailed respawns Bob inside the jail.
        assertTrue(run("kill Bob").contains("[Bob] respawned at 100.0 64.0 100.0 world"));
        String rejoin = run("quit Bob", "join Bob 10.0.0.2");
        assertTrue(rejoin.contains("You are in jail for 0 more minutes."), rejoin);
        assertTrue(run("show Bob").contains("Bob at 100.0 64.0 100.0 world"));

        // With a zero-minute term, no release is printed after 199 ticks; it comes on the 200th.
        assertFalse(run("tick 199").contains("released"));
        String release = run("tick 1");
        assertTrue(release.contains("[Bob] [AdminTools] You have been released from jail."), release);
        assertTrue(run("show Bob").contains("Bob at 0.0 64.0 0.0 world"));
        assertTrue(run("chat Bob free").contains("<Bob> free"));
    }

    @Test
    void unjailReleasesAtOnce() throws Exception {
        run("tp Admin 100 64 100", "cmd Admin /setjail", "cmd Admin /rjail Bob 60");
        // Right after a 60-minute term starts, the stats show 59 minutes left.
        assertTrue(run("cmd console /rstats Bob").contains("Jailed: Yes (59 min left)"));
        String release = run("cmd Admin /runjail Bob");
        assertTrue(release.contains("Released Bob from jail.") && release.contains("[Bob] [AdminTools] You have been released"), release);
        assertTrue(run("show Bob").contains("Bob at 0.0 64.0 0.0 world"));
        assertTrue(run("cmd Admin /runjail Bob").contains("Bob is not in jail."));
    }

    /**
     * The check zone is where Admin stood, 50, 64, 50. Bob is held there, and relogging keeps both
     * the check and the hold. In the check menu, slot 15 sends a reminder, 11 opens the punishment
     * panel and 24 cancels. Cancelling returns Bob to 7, 64, 7, where the check started.
     */
    @Test
    void checkHoldsThePlayerAndTheMenuEndsIt() throws Exception {
        assertTrue(run("cmd Admin /rcheck Bob").contains("Checks are off or no check zone is set"));
        run("tp Bob 7 64 7", "tp Admin 50 64 50", "cmd Admin /setcheck");
        String start = run("cmd Admin /rcheck Bob");
        assertTrue(start.contains("[Bob] [AdminTools] You have been called for a check by Admin.") && start.contains("Check of Bob started"), start);
        assertTrue(run("move Bob 60 64 60").contains("[Bob] at 50.0 64.0 50.0 world"));
        assertTrue(run("cmd Admin /rcheck Bob").contains("Bob is already under a check."));
        String rejoin = run("quit Bob", "join Bob 10.0.0.2", "show Bob");
        assertTrue(rejoin.contains("You are still under a check.") && rejoin.contains("Bob at 50.0 64.0 50.0 world"), rejoin);

        String menu = run("cmd Admin /rmc");
        assertTrue(menu.contains("menu: Check - Bob") && menu.contains("Handled by: Admin"), menu);
        assertTrue(run("click Admin 15").contains("[Bob] [AdminTools] Reminder: you are under a check."));
        assertTrue(run("click Admin 11").contains("menu: Punishment Panel - Bob"));
        String end = run("cmd Admin /rmc Bob", "click Admin 24");
        assertTrue(end.contains("Your check was cancelled.") && end.contains("Check of Bob cancelled."), end);
        assertTrue(run("show Bob").contains("Bob at 7.0 64.0 7.0 world"));
        // Once cancelled, the check is gone for both forms of /rmc.
        assertTrue(run("cmd Admin /rmc").contains("You are not running a check."));
        assertTrue(run("cmd Admin /rmc Bob").contains("No active check for Bob."));
    }

    /**
     * When Second opens Bob's check menu, Second takes the check over and Admin no longer runs it.
     * A player already under a check cannot be checked again by another admin. Completing the
     * check through slot 20 informs both the admin and the player.
     */
    @Test
    void anotherAdminOpeningTheMenuTakesTheCheckOver() throws Exception {
        run("join Second 10.0.0.3", "op Second", "cmd Admin /setcheck", "cmd Admin /rcheck Bob");
        assertTrue(run("cmd Second /rmc Bob").contains("Handled by: Second"));
        assertTrue(run("cmd Admin /rmc").contains("You are not running a check."));
        run("join Carl 10.0.0.4");
        assertTrue(run("cmd Admin /rcheck Carl").contains("Check of Carl started"));
        assertTrue(run("cmd Second /rcheck Carl").contains("Carl is already under a check."));
        String end = run("cmd Second /rmc", "click Second 20");
        assertTrue(end.contains("[Second] [AdminTools] Check of Bob completed.") && end.contains("[Bob] [AdminTools] Your check is over."), end);
        // Admin takes over Bob's check and then completes Carl's. /rmc without a name still opens
        // Bob's check, so one admin can hold more than one check and finishing one leaves the
        // other in place.
        run("cmd Second /rcheck Bob", "cmd Admin /rmc Bob", "cmd Admin /rmc Carl", "click Admin 20");
        assertTrue(run("cmd Admin /rmc").contains("menu: Check - Bob"));
    }
}
