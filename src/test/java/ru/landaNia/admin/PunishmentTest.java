/*
 * Exercises warnings, mutes, bans, freezing, the punishment panel and the history menu through
 * console actions. Besides the printed output, the tests read database.yml, punishments.yml and
 * admin_stats.yml from the data folder to confirm what was stored. Several cases write an expired
 * end time into database.yml and restart, to show that a lapsed mute or ban clears itself. Bob
 * gets the relog bypass so quitting and rejoining at once is not kicked.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PunishmentTest extends HostTestBase {

    @BeforeEach
    void players() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "perm Bob admintools.bypass.relog");
    }

    /**
     * One warning raises the stored count to 1, records a "Warn" entry and counts one warning
     * given by Admin. The third warning bans Bob for 15 days and resets the count to 0.
     */
    @Test
    void warningsAreCountedAndTheLimitBansAndResets() throws Exception {
        String first = run("cmd Admin /rwarn Bob spam");
        assertTrue(first.contains("[Admin] [AdminTools] Warned Bob (1/3).") && first.contains("[Bob] [AdminTools] Reason: spam"), first);
        String bob = "players." + uuid("Bob");
        assertEquals(1, yaml("database.yml").getInt(bob + ".warns", 0));
        assertEquals("Warn", ((Map<?, ?>) yaml("punishments.yml").getList(bob + ".punishments").get(0)).get("type"));
        assertEquals(1, yaml("admin_stats.yml").getInt("admins." + uuid("Admin") + ".warns_given", 0));

        String third = run("cmd Admin /rwarn Bob", "cmd Admin /rwarn Bob");
        assertTrue(third.contains("[Bob] kicked: You are banned.") && third.contains("Reason: Exceeded warning limit"), third);
        assertTrue(third.contains("[CONSOLE] [AdminTools] Bob reached 3 warnings and is banned for 15 days."), third);
        YamlConfiguration db = yaml("database.yml");
        assertEquals(0, db.getInt(bob + ".warns", -1));
        // Measured just after the ban, the end lies slightly under 15 days ahead, for example
        // 14.99 days, and integer division makes that 14.
        long days = (db.getLong(bob + ".ban_end", 0) - System.currentTimeMillis()) / 86_400_000L;
        assertEquals(14, days);
        assertTrue(run("cmd console /rstats Bob").contains("Warnings: 0"));
        assertTrue(run("cmd Admin /rwarn Admin").contains("You cannot warn yourself."));
        assertTrue(run("cmd Admin /rwarn Nobody").contains("Player Nobody is not online."));
        assertTrue(run("cmd Admin /rwarn").contains("Usage: /rwarn <player> [reason]"));
    }

    /**
     * The offline lookup matches the lowercase "bob" to the stored name Bob, and the reply uses
     * the name as typed.
     */
    @Test
    void unwarnWorksForAnOfflinePlayerByStoredName() throws Exception {
        run("cmd Admin /rwarn Bob", "quit Bob");
        assertTrue(run("cmd Admin /runwarn bob").contains("Removed a warning from bob; 0 left."));
        assertTrue(run("cmd Admin /runwarn bob").contains("bob has no warnings."));
        assertTrue(run("cmd Admin /runwarn Ghost").contains("Player Ghost was not found."));
        run("join Bob 10.0.0.2");
        assertTrue(run("cmd Bob /runwarn Admin").contains("You do not have permission"));
    }

    @Test
    void mutedChatIsBlockedUntilUnmuted() throws Exception {
        assertTrue(run("cmd Admin /rmute Bob 5 spam").contains("Bob was muted by Admin for 5 minutes: spam"));
        String muted = run("chat Bob hello");
        assertTrue(muted.contains("[Bob] [AdminTools] You are muted.") && !muted.contains("<Bob> hello"), muted);
        assertTrue(run("cmd Admin /runmute Bob").contains("[Bob] [AdminTools] You are no longer muted."));
        assertTrue(run("chat Bob hello").contains("[Admin] <Bob> hello"));
        assertTrue(run("cmd Admin /runmute Bob").contains("Bob is not muted."));
        // "soon" is not a number, so the mute is refused.
        assertTrue(run("cmd Admin /rmute Bob soon").contains("Usage: time must be a number"));
    }

    @Test
    void zeroMinutesMutesForeverAndAnExpiredMuteClearsItself() throws Exception {
        // Zero minutes is stored as mute_end -1 and shown as Permanent.
        assertTrue(run("cmd Admin /rmute Bob 0").contains("Muted Bob for Permanent."));
        assertEquals(-1L, yaml("database.yml").getLong("players." + uuid("Bob") + ".mute_end", 0));
        // database.yml is replaced with only Bob's name and a mute that ended a second ago. After
        // joining, Bob can chat and mute_end is stored as 0.
        String expired = restart("database.yml", "players:\n  " + uuid("Bob") + ":\n    name: Bob\n    mute_end: "
                + (System.currentTimeMillis() - 1000) + "\n");
        assertTrue(expired.contains("successfully loaded"));
        assertTrue(run("join Bob 10.0.0.2", "chat Bob back").contains("[Bob] <Bob> back"));
        assertEquals(0L, yaml("database.yml").getLong("players." + uuid("Bob") + ".mute_end", -5));
    }

    /**
     * A ban kicks Bob at once and on each later join until /runban.
     */
    @Test
    void bannedPlayerIsKickedOnEveryJoinUntilUnbanned() throws Exception {
        String ban = run("cmd Admin /rban Bob 2 griefing");
        assertTrue(ban.contains("[Bob] kicked: You are banned.") && ban.contains("Bob was banned by Admin for 2 days: griefing"), ban);
        assertTrue(run("join Bob 10.0.0.2").contains("[Bob] kicked: You are banned."));
        assertTrue(run("cmd Admin /runban Bob").contains("Bob was unbanned by Admin."));
        assertFalse(run("join Bob 10.0.0.2").contains("kicked"));
        assertTrue(run("cmd Admin /runban Bob").contains("Bob is not banned."));
    }

    @Test
    void zeroDaysBansForeverAndAnExpiredBanClearsItself() throws Exception {
        // Zero days means a permanent ban. An expired ban_end written before the restart does not
        // kick Bob and is stored as 0 after he joins.
        String ban = run("cmd Admin /rban Bob 0");
        assertTrue(ban.contains("Until: PERMANENT") && ban.contains("Banned Bob for Permanent."), ban);
        restart("database.yml", "players:\n  " + uuid("Bob") + ":\n    name: Bob\n    ban_end: "
                + (System.currentTimeMillis() - 1000) + "\n");
        assertFalse(run("join Bob 10.0.0.2").contains("kicked"));
        assertEquals(0L, yaml("database.yml").getLong("players." + uuid("Bob") + ".ban_end", -5));
    }

    /**
     * While Bob is frozen, a move to 3, 64, 3 is undone back to 0, 64, 0. Quitting and rejoining
     * ends the freeze, so the move to 5, 64, 5 stands.
     */
    @Test
    void frozenPlayerCannotMoveUntilUnfrozenOrQuitting() throws Exception {
        assertTrue(run("cmd Admin /fz Bob").contains("[Bob] [AdminTools] You have been frozen."));
        assertTrue(run("move Bob 3 64 3").contains("[Bob] at 0.0 64.0 0.0 world"));
        assertTrue(run("move Bob 0 64 0").contains("[Bob] at 0.0 64.0 0.0 world"));
        assertTrue(run("cmd Admin /fz Bob").contains("That player is already frozen."));
        assertTrue(run("cmd Admin /unfz Bob").contains("[Bob] [AdminTools] You are no longer frozen."));
        assertTrue(run("move Bob 3 64 3").contains("[Bob] at 3.0 64.0 3.0 world"));
        assertTrue(run("cmd Admin /unfz Bob").contains("That player is not frozen."));

        run("cmd Admin /fz Bob", "quit Bob", "join Bob 10.0.0.2");
        assertTrue(run("move Bob 5 64 5").contains("[Bob] at 5.0 64.0 5.0 world"));
    }

    /**
     * Ten warn and unwarn pairs leave ten Warn entries in the history but no active warning, so
     * the next warn shows 1/3. Panel slots 27 to 35 list the nine newest entries, r10 to r2, and
     * slot 36 is empty. Slot 11 opens the mute durations, where 19 is permanent. Slot 14 tries to
     * jail, and 13 toggles freeze, relabelled "Unfreeze". Slot 16 opens stats. Slot 12 opens the
     * ban durations, where 26 goes back and 10 is one day.
     */
    @Test
    void panelWarnsPicksDurationsTogglesFreezeAndListsTheLastNine() throws Exception {
        for (int i = 1; i <= 10; i++) run("cmd Admin /rwarn Bob r" + i, "cmd Admin /runwarn Bob");
        String panel = run("cmd Admin /rpanel Bob");
        assertTrue(panel.contains("27: BOOK \"Warn\" | Admin: Admin | Reason: r10") && panel.contains("35: BOOK \"Warn\" | Admin: Admin | Reason: r2 "), panel);
        assertFalse(panel.contains("36: "));
        assertTrue(run("click Admin 10").contains("Warned Bob (1/3)."));
        String mute = run("cmd Admin /rpanel Bob", "click Admin 11", "click Admin 19");
        assertTrue(mute.contains("menu: Select Duration - MUTE") && mute.contains("Muted Bob for Permanent."), mute);
        String jail = run("cmd Admin /rpanel Bob", "click Admin 14", "click Admin 10");
        assertTrue(jail.contains("The jail is off or has no location"), jail);
        assertTrue(run("cmd Admin /rpanel Bob", "click Admin 13").contains("[Bob] [AdminTools] You have been frozen."));
        String unfreeze = run("cmd Admin /rpanel Bob");
        assertTrue(unfreeze.contains("13: LAVA_BUCKET \"Unfreeze\""), unfreeze);
        assertTrue(run("click Admin 13").contains("[Bob] [AdminTools] You are no longer frozen."));
        assertTrue(run("cmd Admin /rpanel Bob", "click Admin 16").contains("menu: Stats - Bob"));
        String ban = run("cmd Admin /rpanel Bob", "click Admin 12", "click Admin 26", "click Admin 12", "click Admin 10");
        assertTrue(ban.contains("menu: Punishment Panel - Bob") && ban.contains("Banned Bob for 1 day."), ban);
    }

    /**
     * With no punishments, a green pane fills slot 4. After a warn and a mute, the head at slot 0
     * counts 2, the warn sits in slot 9 and the mute in slot 10 with its duration. Clicking the
     * head closes the menu.
     */
    @Test
    void historyMenuListsEveryPunishment() throws Exception {
        assertTrue(run("cmd Admin /rpunish Bob").contains("4: GREEN_STAINED_GLASS_PANE \"No punishments found\""));
        run("cmd Admin /rwarn Bob spam", "cmd Admin /rmute Bob 30 flood");
        String menu = run("cmd Admin /rpunish Bob");
        assertTrue(menu.contains("0: PLAYER_HEAD \"Player: Bob\" | Total punishments: 2"), menu);
        assertTrue(menu.contains("9: YELLOW_STAINED_GLASS \"Warn\"") && menu.contains("Reason: spam"), menu);
        assertTrue(menu.contains("10: GRAY_STAINED_GLASS \"Mute\"") && menu.contains("Duration: 30 minutes"), menu);
        assertTrue(run("click Admin 0").contains("[Admin] menu closed"));
    }
}
