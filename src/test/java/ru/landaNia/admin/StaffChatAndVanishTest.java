/*
 * Checks vanish and staff chat through the host script. Mod holds only the see permissions, Admin
 * is opped, and Bob is a plain player. The "show" lines list who each player cannot see, and the
 * chat and cmd output shows who received each message.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StaffChatAndVanishTest extends HostTestBase {

    @BeforeEach
    void players() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Mod 10.0.0.2", "perm Mod admintools.vanish.see",
                "perm Mod admintools.adminchat.see", "join Bob 10.0.0.3");
    }

    @Test
    void vanishHidesFromPlayersWithoutSeeAlsoThoseWhoJoinLater() throws Exception {
        assertTrue(run("cmd Admin /rv").contains("You are now vanished."));
        // Carl joins after Admin vanishes, to prove that later joiners are hidden from as well.
        run("join Carl 10.0.0.4");
        String seen = run("show Bob", "show Carl", "show Mod");
        // Bob's "cannot see Admin" line must come before Carl's section, so it belongs to Bob.
        assertTrue(seen.contains("[Bob] Bob at") && seen.indexOf("cannot see Admin") < seen.indexOf("[Carl]"), seen);
        assertTrue(seen.substring(seen.indexOf("[Carl]")).contains("cannot see Admin"), seen);
        // Mod holds admintools.vanish.see, so nothing is hidden from Mod.
        assertFalse(seen.substring(seen.indexOf("[Mod]")).contains("cannot see"), seen);
        assertTrue(run("cmd Admin /rv").contains("You are visible again."));
        // Becoming visible again removes the hiding for both players.
        assertFalse(run("show Bob", "show Carl").contains("cannot see"));
        assertTrue(run("cmd Bob /rv").contains("You do not have permission"));
    }

    @Test
    void adminChatReachesStaffAndConsoleAndToggleRedirectsChat() throws Exception {
        String message = run("cmd Admin /rc meeting now");
        // Staff chat reaches the sender, staff holding admintools.adminchat.see, and the console.
        assertTrue(message.contains("[Admin] [Staff] Admin: meeting now") && message.contains("[Mod] [Staff] Admin: meeting now")
                && message.contains("[CONSOLE] [Staff] Admin: meeting now"), message);
        assertFalse(message.contains("[Bob]"));

        assertTrue(run("cmd Admin /rc toggle").contains("Admin chat mode on"));
        String chat = run("chat Admin secret");
        // In toggle mode ordinary chat goes to staff only, so no public "<Admin>" line appears.
        assertTrue(chat.contains("[Mod] [Staff] Admin: secret") && !chat.contains("<Admin>"), chat);
        assertTrue(run("cmd Admin /rc toggle").contains("Admin chat mode off."));
        assertTrue(run("chat Admin open").contains("[Bob] <Admin> open"));
        assertTrue(run("cmd Admin /rc").contains("Usage: /rc <message> or /rc toggle"));
        assertTrue(run("cmd Bob /rc hi").contains("You do not have permission"));
    }
}
