/*
 * Drives the EndLock plugin through StandInServer's console and compares everything printed with
 * expected text. Tests send commands, "as" lines for a player, "tab" completion lines, and portal
 * or tp moves. Before each test a fresh server starts in an empty temp folder, so enabling it
 * writes config.yml. Calling start() again in the middle of a test builds a new server over the
 * same folder, which shows whether saved settings are read back. The expected text keeps its
 * section-sign colour codes and the action-bar line a player gets when a move into the End is
 * refused.
 */
package me.yourname.endLock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class EndLockTest {

    private static final String FOREVER = "[alex action bar] §c§lThe End is locked indefinitely by an Administrator!\n";
    /**
     * After a refused move the player is still in "world", where each new player starts, so this
     * line follows the refusal.
     */
    private static final String REFUSED = "alex stands in world\n";
    private static final String ENTERED = "alex stands in world_the_end\n";
    /**
     * Regex for about an hour left, with the trailing "s" added by assertCountdown: "1h 0m 0s"
     * just after enable, or "59m 50s" to "59m 59s" up to ten seconds later, so a clock tick
     * between setup and the check still matches.
     */
    private static final String HOUR_LEFT = "1h 0m 0|59m 5\\d";

    @TempDir
    File folder;

    /**
     * The server prints into this buffer through an autoflush PrintStream, so each line is in it
     * as soon as println returns.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Reset before building the server, so that afterwards only the enable message is left,
        // which the first test reads directly.
        output.reset();
        server = new StandInServer(folder, new PrintStream(output, true, UTF_8));
    }

    private String run(String... lines) {
        // Cleared first so the result holds only what these lines printed, not earlier output.
        output.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        return output.toString(UTF_8);
    }

    /** Checks that a move into the End was refused with the countdown, its time left matching timeLeft. */
    private static void assertCountdown(String timeLeft, String printed) {
        // \Q...\E quotes the fixed prefix, brackets and section signs included, so only the
        // timeLeft group is a pattern; matches() covers the whole string, so the refused-move line
        // must follow and nothing else may.
        assertTrue(printed.matches("\\Q[alex action bar] §c§lThe End is locked! §7It unlocks in: §e\\E(" + timeLeft + ")s\n" + REFUSED), printed);
    }

    private String config() throws Exception {
        // The data folder is plugins/<name from plugin.yml> under the server folder.
        return Files.readString(folder.toPath().resolve("plugins/EndLock/config.yml"));
    }

    @Test
    void enableWritesDefaultConfigAndRestartReadsSavedOne() throws Exception {
        assertEquals("[EndLock] EndLock Suite has been successfully enabled.\n", output.toString(UTF_8));
        // The written file must equal the bundled resource byte for byte, that is, copied and not
        // re-dumped.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), config());
        run("endlockforever on");
        // Second server over the same folder: the saved lock-forever value must come back from the
        // file, not from memory.
        start();
        assertEquals(FOREVER + REFUSED, run("portal alex end"));
    }

    @Test
    void startSchedulesAndSavesTheCountdown() throws Exception {
        assertEquals("§aEnd lock timer scheduled for 2 hours.\n", run("endlock start 2 HOURS"));
        // startsWith pins the key order too; 2 hours is 2 * 3600 = 7200 seconds.
        assertTrue(config().startsWith("unlock-delay-seconds: 7200\nlock-forever: false\n"));
        // Right after scheduling, the countdown reads "2h 0m 0s", or "1h 59m 5Xs" if a second has
        // passed.
        assertCountdown("2h 0m 0|1h 59m 5\\d", run("portal alex end"));
    }

    @Test
    void startRefusesBadInput() {
        // One error line per command, in order: no subcommand, no unit, a non-number, zero, an
        // unknown unit, and 2 months, which is over the one-month bound.
        assertEquals("§cUsage: /endlock <start|end>\n"
                + "§cUsage: /endlock start <amount> <minute|hour|day|week|month>\n"
                + "§cPlease enter a valid round number for the duration amount.\n"
                + "§cAmount must be a positive number.\n"
                + "§cInvalid unit. Choose: minute, hour, day, week, or month.\n"
                + "§cDuration out of bounds! Choose between 1 minute and 1 month.\n",
                run("endlock", "endlock start 5", "endlock start ten days", "endlock start 0 days",
                        "endlock start 5 years", "endlock start 2 months"));
    }

    @Test
    void endOpensTheEndAndKeepsItOpenAfterRestart() throws Exception {
        // "endlock end" stores a delay of 0, and the next portal move gets through.
        assertEquals("§aThe End has been unlocked completely.\n" + ENTERED, run("endlock end", "portal alex end"));
        assertTrue(config().startsWith("unlock-delay-seconds: 0\nlock-forever: false\n"));
        // Restarting checks that the stored delay of 0 still leaves the End open.
        start();
        assertEquals(ENTERED, run("portal alex end"));
    }

    @Test
    void foreverTurnsOnAndOffAndLeavesTheCountdown() throws Exception {
        assertEquals("§cThe End has been locked infinitely.\n" + FOREVER + REFUSED,
                run("endlockforever on", "portal alex end"));
        assertTrue(config().contains("lock-forever: true\n"));
        run("endlockforever off");
        assertTrue(config().contains("lock-forever: false\n"));
        assertCountdown(HOUR_LEFT, run("portal alex end"));
        // "on off" gives two arguments, so it gets the usage line rather than the invalid-option
        // line.
        assertEquals("§cInvalid option. Choose 'on' or 'off'.\n§cUsage: /endlockforever <on|off>\n",
                run("endlockforever maybe", "endlockforever on off"));
    }

    @Test
    void playerWhoIsNotOpIsRefused() {
        // "as bob" runs the rest as bob, who is not op; his reply carries the [bob] prefix, and
        // his tab line, which keeps its trailing space, completes to an empty list.
        assertEquals("[bob] §cYou must be an Operator to use this command.\n[]\n",
                run("as bob endlock end", "as bob tab endlock "));
    }

    @Test
    void tabCompletesSubcommandsAmountsUnitsAndOptions() {
        // A trailing space leaves an empty last argument, so "tab endlock " completes the first
        // word; "S" still matches start, and "m" gives both minute and month.
        assertEquals("[start, end]\n[start]\n[1, 5, 10, 24]\n[minute, month]\n[on, off]\n[off]\n",
                run("tab endlock ", "tab endlock S", "tab endlock start ", "tab endlock start 5 m",
                        "tab endlockforever ", "tab endlockforever of"));
    }

    @Test
    void endPortalIsRefusedWhileLockedAndNetherPortalIsLeftAlone() {
        assertCountdown(HOUR_LEFT, run("portal alex end"));
        // A nether portal prints no lock message and the move succeeds.
        assertEquals("alex stands in world_nether\n", run("portal alex nether"));
    }

    @Test
    void teleportIntoTheEndFollowsTheLockUnlessItStartsThere() {
        // A tp command into the End is refused with the same countdown as a portal.
        assertCountdown(HOUR_LEFT, run("tp alex world_the_end"));
        assertEquals("alex stands in world_nether\n", run("tp alex world_nether"));
        // Unlock, move alex into the End, then lock forever while he is still there.
        run("endlock end", "tp alex world_the_end", "endlockforever on");
        // With lock forever on, a teleport that starts in the End is let through, and the tp to
        // world prints the same line as REFUSED, here marking a successful move with no action-bar
        // message.
        assertEquals(ENTERED + REFUSED, run("tp alex world_the_end", "tp alex world"));
    }
}
