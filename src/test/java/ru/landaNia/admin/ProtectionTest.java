/*
 * Tests the join guards, each first with its defaults and then with a short window written into
 * config.yml followed by a restart. The guards are the rejoin cooldown, the cap on connections
 * from one address and the throttle on login attempts. Each test then waits just over one second
 * so the window has passed.
 */
package ru.landaNia.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProtectionTest extends HostTestBase {

    /**
     * Under the default cooldown, Bob's instant rejoin is kicked with 29 seconds to wait, while
     * the operator Admin gets in. With a cooldown of 1 second, waiting 1.1 seconds is enough.
     */
    @Test
    void rejoiningWithinTheCooldownIsKickedUnlessBypassed() throws Exception {
        run("join Bob 10.0.0.2", "join Admin 10.0.0.1", "op Admin", "quit Bob", "quit Admin");
        String bob = run("join Bob 10.0.0.2");
        assertTrue(bob.contains("[Bob] kicked: You rejoined too fast. Wait 29 seconds."), bob);
        assertFalse(run("join Admin 10.0.0.1").contains("kicked"));
        restart("config.yml", "anti_relog:\n  cooldown_seconds: 1\n");
        run("join Bob 10.0.0.2", "quit Bob");
        Thread.sleep(1100);
        assertFalse(run("join Bob 10.0.0.2").contains("kicked"));
    }

    @Test
    void tooManyConnectionsFromOneAddressAreRefusedWithinTheWindow() throws Exception {
        String fourth = run("join A 10.0.0.9", "join B 10.0.0.9", "join C 10.0.0.9", "join D 10.0.0.9", "join E 10.0.0.8");
        assertTrue(fourth.contains("[D] refused: Too many connections from your address. Try again in 30 minutes."), fourth);
        assertTrue(fourth.contains("* E joined"), fourth);
        restart("config.yml", "anti_bot:\n  max_connections_per_ip: 1\n  check_interval_seconds: 1\n");
        assertTrue(run("join A 10.0.0.9", "join B 10.0.0.9").contains("[B] refused"));
        Thread.sleep(1100);
        assertTrue(run("join B 10.0.0.9").contains("* B joined"));
    }

    /**
     * The anti-bot check is turned off so that only the throttle acts. With two attempts allowed,
     * the third join within one second is refused.
     */
    @Test
    void tooManyLoginAttemptsAreThrottledWithinTheWindow() throws Exception {
        String start = restart("config.yml", "anti_bot:\n  enabled: false\nconnection_throttle:\n  max_attempts: 2\n  time_window_seconds: 1\n");
        assertFalse(start.contains("[AntiBot] Enabled"), start);
        String third = run("join A 10.0.0.9", "join B 10.0.0.9", "join C 10.0.0.9");
        assertTrue(third.contains("[C] refused: Too many login attempts. Try again in 15 minutes."), third);
        Thread.sleep(1100);
        assertTrue(run("join C 10.0.0.9").contains("* C joined"));
    }
}
