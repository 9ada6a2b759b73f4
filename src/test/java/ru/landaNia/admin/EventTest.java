/*
 * Drives the event commands and menus end to end through console actions, reading what the server
 * prints. Covered are creating, joining and leaving an event, handing out gear, buffs and effects,
 * freezing participants, closing registration, and ending with a winner or cancelling. Each case
 * also checks that a participant's position and inventory come back afterwards. The setup places
 * Bob and Admin apart, so a position report shows whether a player was moved to the event spot and
 * back.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventTest extends HostTestBase {

    /**
     * Bob gets admintools.bypass.relog because these tests quit and rejoin Bob at once.
     * ProtectionTest shows that such a fast rejoin is kicked when there is no bypass.
     */
    @BeforeEach
    void players() throws Exception {
        run("join Admin 10.0.0.1", "op Admin", "join Bob 10.0.0.2", "join Carl 10.0.0.3",
                "perm Bob admintools.bypass.relog", "give Bob DIAMOND 3", "tp Bob 5 64 5", "tp Admin 100 64 100");
    }

    /**
     * Bob's three diamonds vanish on joining and Bob is moved to 100, 64, 100, where Admin stood
     * when creating the event. Once a winner is named, Bob is back at 5, 64, 5 with the diamonds,
     * and the event armour is gone.
     */
    @Test
    void eventRunsFromCreationToAWinnerWithARewardCommand() throws Exception {
        String created = run("cmd Admin /rec 3 Arena Fight");
        // Another player, Bob here, receives the announcement, which carries the limit of 3
        // players.
        assertTrue(created.contains("[Bob] [AdminTools] Event Arena Fight is open for 3 players!"), created);
        String joined = run("cmd Bob /revent", "show Bob");
        assertTrue(joined.contains("You joined Arena Fight (1/3).") && joined.contains("Bob at 100.0 64.0 100.0 world"), joined);
        assertFalse(joined.contains("DIAMOND"));
        run("cmd Carl /revent");
        // The target "all" gives armour to every participant; the check reads armour slot 2 on
        // Carl.
        assertTrue(run("cmd Admin /givearmor all iron", "show Carl").contains("armor 2: IRON_CHESTPLATE"));
        assertTrue(run("cmd Admin /givesword Carl diamond", "show Carl").contains("inventory 0: DIAMOND_SWORD"));
        // A sword can also go to a player who is not in the event, as Admin is here.
        assertTrue(run("cmd Admin /givesword Admin diamond", "show Admin").contains("Gave a diamond sword to Admin."));
        // An unknown material gives nothing and prints the list of armour types instead.
        assertTrue(run("cmd Admin /givearmor all paper").contains("Armour types:"));
        // While the event is frozen, Carl's move to 90, 64, 90 is undone and Carl stays on the
        // event spot. After /unfzevent the same move stands.
        assertTrue(run("cmd Admin /fzevent", "move Carl 90 64 90").contains("[Carl] at 100.0 64.0 100.0 world"));
        assertTrue(run("cmd Admin /unfzevent", "move Carl 90 64 90").contains("[Carl] at 90.0 64.0 90.0 world"));
        run("cmd Admin /eventregstop");
        // Dan arrives after registration closed and is refused; the message shows the count, 2 of
        // 3.
        assertTrue(run("join Dan 10.0.0.4", "cmd Dan /revent").contains("Registration for Arena Fight is closed (2/3)."));

        // The reward command has {player} replaced by the winner's name and runs from the console.
        // The server knows no reward_Carl command, so the "Unknown command: reward_Carl" line
        // proves the substitution took place. The amount 50 is reported as 50.0.
        String end = run("cmd Admin /rfevent Carl reward_{player} 50");
        assertTrue(end.contains("Event Arena Fight is over!") && end.contains("The winner is Carl!"), end);
        assertTrue(end.contains("[CONSOLE] Unknown command: reward_Carl") && end.contains("Prize money: 50.0."), end);
        String back = run("show Bob", "show Carl");
        assertTrue(back.contains("Bob at 5.0 64.0 5.0 world") && back.contains("inventory 0: DIAMOND x3"), back);
        assertFalse(back.contains("IRON_CHESTPLATE"));
        // Ending the event clears it, so a second end finds no event.
        assertTrue(run("cmd Admin /rfevent Carl").contains("There is no active event."));
        // After rejoining, Bob is at 0, 64, 0 and still holds the stone given after the event.
        // This shows the restore done at the end is not applied again at login.
        String relog = run("give Bob STONE 1", "quit Bob", "join Bob 10.0.0.2", "show Bob");
        assertTrue(relog.contains("inventory 1: STONE") && relog.contains("Bob at 0.0 64.0 0.0 world"), relog);
    }

    /**
     * Creation needs a number from 2 to 50, so 1, 51 and "two" are each refused. Later, Bob
     * leaves, so only Carl is left for a two-player event, and closing registration cancels it.
     */
    @Test
    void joinChecksAndClosingWithTooFewCancels() throws Exception {
        assertTrue(run("cmd Bob /revent").contains("There is no active event."));
        assertTrue(run("cmd Admin /rec 1 Tiny").contains("minimum players is 2"));
        assertTrue(run("cmd Admin /rec 51 Huge").contains("max players is 50"));
        assertTrue(run("cmd Admin /rec two Tiny").contains("max players must be a number"));
        run("cmd Admin /rec 2 Duel", "cmd Bob /revent");
        assertTrue(run("cmd Bob /revent").contains("You are already in the event."));
        run("cmd Carl /revent");
        // With a limit of 2, a third player is turned away.
        assertTrue(run("join Dan 10.0.0.4", "cmd Dan /revent").contains("The event is full (2 players)."));
        assertTrue(run("cmd Dan /rcevent").contains("You are not in the event."));
        // Leaving with /rcevent gives Bob's stored diamonds back at once.
        assertTrue(run("cmd Bob /rcevent", "show Bob").contains("inventory 0: DIAMOND x3"));
        String closed = run("cmd Admin /eventregstop");
        assertTrue(closed.contains("Not enough players joined.") && closed.contains("Event Duel was cancelled."), closed);
        assertTrue(run("cmd Admin /eventregstop").contains("There is no active event."));
        // Bob is not an operator and lacks the permission to create events.
        assertTrue(run("cmd Bob /rec 5 Mine").contains("You do not have permission"));
    }

    /**
     * Bob dies while in the event. The death drops nothing, takes Bob out of the event and returns
     * the diamonds. Bob then rejoins from 5, 64, 5 and quits. Admin cancels while Bob is offline,
     * and the server restarts, so Bob's return has to survive the restart and happen at his next
     * login.
     */
    @Test
    void participantGetsItemsBackOnDeathAndAtTheNextLoginAfterQuitting() throws Exception {
        run("cmd Admin /rec 5 Arena", "cmd Bob /revent", "cmd Carl /revent", "give Carl STONE 1", "give Bob DIRT 1");
        String death = run("kill Bob", "show Bob");
        assertTrue(death.contains("Bob left the event.") && death.contains("drops: 0") && death.contains("inventory 0: DIAMOND x3"), death);
        run("tp Bob 5 64 5", "cmd Bob /revent", "quit Bob");
        // Slot 22 of the event menu cancels the event.
        run("cmd Admin /eg", "click Admin 22");
        restart();
        String rejoin = run("join Bob 10.0.0.2", "show Bob");
        assertTrue(rejoin.contains("Bob at 5.0 64.0 5.0 world") && rejoin.contains("inventory 0: DIAMOND x3"), rejoin);
        // A second rejoin does not move Bob back to 5, 64, 5 again, so the pending return runs
        // only once.
        assertFalse(run("quit Bob", "join Bob 10.0.0.2", "show Bob").contains("Bob at 5.0"));
        // Carl is online at the cancel and gets the stored inventory back straight away, so the
        // stone handed out during the event is gone.
        assertFalse(run("show Carl").contains("STONE"));
    }

    /**
     * In the event menu, slot 4 shows the summary. Slot 14 opens the armour menu, whose slot 15 is
     * Netherite, and slot 15 opens the sword menu, whose slot 11 is Wooden. Slots 11 and 12 freeze
     * and unfreeze, 13 heals, 16 opens buffs, 10 closes registration and 22 cancels.
     */
    @Test
    void eventMenuAndItsArmourAndSwordMenus() throws Exception {
        assertTrue(run("cmd Admin /eg").contains("There is no active event."));
        run("cmd Admin /rec 4 Arena", "cmd Bob /revent", "cmd Carl /revent");
        String menu = run("cmd Admin /eventmanagement");
        assertTrue(menu.contains("4: PAPER \"Event: Arena\" | Participants: 2/4 | Registration: OPEN"), menu);
        assertTrue(run("click Admin 14", "click Admin 15").contains("Every participant got Netherite armour."));
        assertTrue(run("cmd Admin /eg", "click Admin 15", "click Admin 11").contains("Every participant got a Wooden sword."));
        assertTrue(run("show Bob").contains("inventory 0: WOODEN_SWORD") && run("show Bob").contains("armor 3: NETHERITE_HELMET"));
        // Slot 11 freezes participants. Bob's move is undone back to the event spot, 100, 64, 100.
        assertTrue(run("cmd Admin /eg", "click Admin 11", "move Bob 1 64 1").contains("[Bob] at 100.0 64.0 100.0 world"));
        assertTrue(run("cmd Admin /eg", "click Admin 12", "move Bob 1 64 1").contains("[Bob] at 1.0 64.0 1.0 world"));
        run("tp Carl 100 64 100");
        assertTrue(run("cmd Admin /eg", "click Admin 13").contains("All participants were healed and fed."));
        assertTrue(run("cmd Admin /eg", "click Admin 16").contains("menu: Buffs & Effects"));
        // Closing registration with 2 of 4 players meets the minimum of 2, so the event goes on
        // rather than being cancelled.
        assertTrue(run("cmd Admin /eg", "click Admin 10").contains("Registration for Arena is closed (2/4)."));
        String cancel = run("cmd Admin /eg", "click Admin 22");
        assertTrue(cancel.contains("Event Arena was cancelled."), cancel);
        assertTrue(run("show Bob").contains("inventory 0: DIAMOND x3"));
    }

    /**
     * In /buff, slot 11 opens the item menu: there, 10 gives an enchanted golden apple, 16 gives
     * ten experience bottles and 20 raises health. Slot 15 opens the effect menu, then a level
     * menu, then a duration menu. For example, 7, then 15, then 11 gives Strength with amplifier 2
     * for 6000 ticks, and 0, 11, 14 gives Speed with amplifier 0 for 2147483547 ticks.
     */
    @Test
    void buffAndEffectMenusApplyToEveryOnlineParticipant() throws Exception {
        assertTrue(run("cmd Admin /buff").contains("There is no active event."));
        run("cmd Admin /rec 4 Arena", "cmd Bob /revent", "cmd Carl /revent");
        assertTrue(run("cmd Admin /buff", "click Admin 11", "click Admin 10").contains("Every participant got an enchanted golden apple."));
        assertTrue(run("show Carl").contains("inventory 0: ENCHANTED_GOLDEN_APPLE"));
        run("cmd Admin /buff", "click Admin 11", "click Admin 16");
        assertTrue(run("show Bob").contains("EXPERIENCE_BOTTLE x10"));
        String effect = run("cmd Admin /buff", "click Admin 15", "click Admin 7", "click Admin 15", "click Admin 11");
        assertTrue(effect.contains("menu: Level - Strength") && effect.contains("menu: Duration - Strength III"), effect);
        assertTrue(run("show Carl").contains("effect STRENGTH amplifier 2 for 6000 ticks"));
        run("cmd Admin /buff", "click Admin 15", "click Admin 0", "click Admin 11", "click Admin 14");
        assertTrue(run("show Bob").contains("effect SPEED amplifier 0 for 2147483547 ticks"));
        run("cmd Admin /buff", "click Admin 11", "click Admin 14");
        assertTrue(run("show Bob").contains("effect SPEED"));
        run("cmd Admin /buff", "click Admin 15", "click Admin 11", "click Admin 11", "click Admin 14");
        // Bob's health reads 24.0 after item slot 20.
        assertTrue(run("cmd Admin /buff", "click Admin 11", "click Admin 20", "show Bob").contains("health 24.0"));
        // Admin is not a participant and receives no apple.
        assertFalse(run("show Admin").contains("ENCHANTED_GOLDEN_APPLE"));
        // Slot 26 of the effect menu goes back to the Buffs & Effects menu.
        assertTrue(run("cmd Admin /buff", "click Admin 15", "click Admin 26").contains("menu: Buffs & Effects"));
    }
}
