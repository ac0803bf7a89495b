/*
 * Starts a new ConsoleServer for each test with its output captured in a byte buffer, Alex online
 * and the plugin loaded from target/classes with its data folder in a temporary directory. Each
 * test then checks the plugin's replies, the boss bars it shows, its saved config.yml and its tab
 * suggestions. The helpers as, run and ticks clear the buffer before acting, so each returns only
 * what that one command or run of ticks printed. The console holds every permission, while Alex
 * starts with none.
 */
package org.dravodex.bossbarannounce;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.ConsoleServer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the built plugin into the server stand-in, with Alex online, and drives it with command
 * lines and ticks as the server does.
 */
class BossBarAnnounceTest {

    /**
     * Alex gets this reply prefixed with "[Alex] ", because Player.sendMessage adds his name.
     */
    private static final String NO_PERMISSION = "You don't have permission to use this command.";

    /**
     * JUnit makes a new empty folder for each test, so each test starts with no config.yml on
     * disk.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;
    private Player alex;

    @BeforeEach
    void enable() throws Exception {
        // Autoflush makes each println reach the buffer before it is read. The constructor also
        // sets Bukkit.server, so it has to run before load.
        server = new ConsoleServer(new PrintStream(output, true, UTF_8));
        // Alex joins before the plugin loads, so a bar shown during onEnable already lists him, as
        // the auto bar test needs.
        alex = server.join("Alex");
        server.load(new File("target/classes"), plugins);
    }

    /** Runs the line as the sender and returns what was printed. */
    private String as(CommandSender sender, String line) {
        // Drops earlier output, such as "Alex joined the game", so only this command's lines are
        // returned.
        output.reset();
        server.dispatch(sender, line);
        // The trim removes the final line break, so a command that printed nothing gives "".
        return output.toString(UTF_8).trim();
    }

    private String run(String line) {
        // server.console holds "*", so commands sent here never get the permission reply.
        return as(server.console, line);
    }

    private String ticks(int count) {
        output.reset();
        for (int i = 0; i < count; i++) {
            // Each tick is a twentieth of a second, so ticks(100) covers 5 seconds.
            server.tick();
        }
        return output.toString(UTF_8).trim();
    }

    private String bars() {
        // Lists only bars with at least one viewer, so a bar whose players were removed drops out
        // and no shown bar gives "[]".
        return server.getBossBars().toString();
    }

    private Path config() {
        // The data folder takes the plugin name from plugin.yml, inside the temporary plugins
        // folder.
        return plugins.toPath().resolve("BossBarAnnounce/config.yml");
    }

    @Test
    void enableSavesTheConfigAndGivesUsage() {
        assertTrue(Files.exists(config()));
        assertEquals("Usage: /bba <announce|clear|color|style|reload|load|default>", run("bba"));
        assertEquals("Unknown subcommand. Use: announce | clear | color | style | reload | load | default", run("bba show"));
    }

    @Test
    void autoBossBarShowsAKnownBarAndSkipsAnUnknownOne() throws Exception {
        String config = Files.readString(config()).replace("enabled: false", "enabled: true");
        Files.writeString(config(), config);
        // Calling enable again builds a new server and loads the plugin over the same folder, so
        // the edited config is read as it enables.
        enable();
        assertEquals("[\"Welcome to the server!\" GREEN SOLID 1.00 [Alex]]", bars());
        // The auto bar now names a key with no bar in the config, so nothing is shown.
        Files.writeString(config(), config.replace("name: welcome", "name: nothing"));
        enable();
        assertEquals("[]", bars());
        assertEquals("BossBarAnnounce config reloaded!", run("bba reload"));
    }

    @Test
    void permissionsGateEverySubcommandAndDefault() {
        assertEquals("[Alex] " + NO_PERMISSION, as(alex, "bba clear"));
        alex.addPermission("bba.use");
        assertEquals("[Alex] There is currently no BossBar.", as(alex, "bba clear"));
        // bba.use is not enough for default, which needs a permission Alex lacks.
        assertEquals("[Alex] " + NO_PERMISSION, as(alex, "bba default color RED"));
    }

    @Test
    void timedAnnounceCountsDownAndRemovesTheBar() {
        assertEquals("BossBar announcement set!", run("bba announce 5 Server restart soon"));
        assertEquals("[\"Server restart soon\" BLUE SOLID 1.00 [Alex]]", bars());
        // 50 ticks are 2.5 of the 5 seconds, so progress has dropped to 0.50.
        ticks(50);
        assertEquals("[\"Server restart soon\" BLUE SOLID 0.50 [Alex]]", bars());
        // The second 50 ticks reach 5 seconds, and the removal notice is the only output of those
        // ticks.
        assertEquals("BossBar announcement automatically removed after 5 seconds.", ticks(50));
        assertEquals("[]", bars());
    }

    @Test
    void untimedAnnounceStaysAndASecondOneKeepsColorAndStyle() {
        // A number with no text after it is taken as a time without a message, so the usage is
        // printed.
        assertEquals("Usage: /bba announce [time in seconds] <text>", run("bba announce 30"));
        run("bba announce 5 Hi there");
        run("bba color RED");
        // "10th" is not a number, so the whole line is the text and no timer runs. The 400 ticks
        // (20 seconds) print nothing, so the earlier 5-second countdown was stopped, and the color
        // RED carries over.
        run("bba announce 10th anniversary");
        assertEquals("", ticks(400));
        assertEquals("[\"10th anniversary\" RED SOLID 1.00 [Alex]]", bars());
    }

    @Test
    void clearRemovesTheBarAndStopsItsCountdown() {
        run("bba announce 5 Hi");
        assertEquals("BossBar announcement removed!", run("bba clear"));
        assertEquals("There is currently no BossBar.", run("bba clear"));
        // After clear, a tick and then 100 more ticks pass with no output, so the cleared 5-second
        // countdown never fires against the later untimed bar.
        ticks(1);
        run("bba announce Later");
        assertEquals("", ticks(100));
        assertEquals("[\"Later\" BLUE SOLID 1.00 [Alex]]", bars());
    }

    @Test
    void colorAndStyleChangeTheLiveBar() {
        assertEquals("Please set an announcement first using /bba announce", run("bba color RED"));
        run("bba announce Hi");
        // Lowercase input is accepted and the reply gives the enum name.
        assertEquals("BossBar color changed to YELLOW", run("bba color yellow"));
        assertEquals("BossBar style changed to SEGMENTED_6", run("bba style Segmented_6"));
        assertEquals("Invalid color. Use: RED, BLUE, GREEN, YELLOW, PURPLE, WHITE, PINK", run("bba color BROWN"));
        assertEquals("Invalid style. Use: SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20", run("bba style ROUND"));
        assertEquals("[\"Hi\" YELLOW SEGMENTED_6 1.00 [Alex]]", bars());
    }

    @Test
    void reloadReadsABarAddedOnDisk() throws IOException {
        // The appended lines sit at a two-space indent, so they join whatever section ends the
        // file; load passes only if that section holds the bars.
        Files.writeString(config(), "  event:\n    text: Event tonight\n    color: PINK\n", StandardOpenOption.APPEND);
        // The plugin still holds the config it read at enable, so the bar on disk is unknown until
        // reload.
        assertEquals("BossBar 'event' not found in config.", run("bba load event"));
        assertEquals("BossBarAnnounce config reloaded!", run("bba reload"));
        // The prefix "E" matches "event" without regard to case.
        assertEquals(List.of("event"), server.tabComplete(alex, "bba load E"));
        run("bba load event");
        // No style was given for this bar, and it shows SOLID.
        assertEquals("[\"Event tonight\" PINK SOLID 1.00 [Alex]]", bars());
    }

    @Test
    void loadShowsAKnownBarOverTheCurrentOne() {
        assertEquals("BossBar 'nothing' not found in config.", run("bba load nothing"));
        assertEquals("[]", bars());
        run("bba announce Hi");
        // The announced bar is replaced, and only the restart bar is shown with the color and
        // style from its config entry.
        assertEquals("BossBar loaded from config: restart", run("bba load restart"));
        assertEquals("[\"Server restart soon\" RED SEGMENTED_10 1.00 [Alex]]", bars());
    }

    @Test
    void defaultSavesTheCanonicalNameForTheNextBar() throws IOException {
        assertEquals("Default BossBar color set to PURPLE", run("bba default color purple"));
        // The file stores the enum name, PURPLE, not the typed "purple".
        assertTrue(Files.readString(config()).contains("  color: PURPLE\n"));
        assertEquals("Default BossBar style set to SEGMENTED_12", run("bba default style Segmented_12"));
        assertTrue(Files.readString(config()).contains("  style: SEGMENTED_12\n"));
        assertEquals("Invalid color. Use: RED, BLUE, GREEN, YELLOW, PURPLE, WHITE, PINK", run("bba default color BROWN"));
        assertEquals("Invalid style. Use: SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20", run("bba default style ROUND"));
        assertEquals("Invalid option. Use: color | style", run("bba default size 3"));
        run("bba announce Hi");
        // A new announcement takes the defaults saved above.
        assertEquals("[\"Hi\" PURPLE SEGMENTED_12 1.00 [Alex]]", bars());
    }

    @Test
    void tabSuggestsMatchingArguments() {
        // Matching ignores case, and suggestions keep the plugin's own order.
        assertEquals(List.of("clear", "color"), server.tabComplete(alex, "bba C"));
        assertEquals(List.of("PURPLE", "PINK"), server.tabComplete(alex, "bba color p"));
        assertEquals(List.of("SEGMENTED_10", "SEGMENTED_12"), server.tabComplete(alex, "bba style segmented_1"));
        // An empty last word lists every bar key in the config, in file order.
        assertEquals(List.of("welcome", "restart"), server.tabComplete(alex, "bba load "));
        assertEquals(List.of("color", "style"), server.tabComplete(alex, "bba default "));
        assertEquals(List.of("RED"), server.tabComplete(alex, "bba default color r"));
        assertEquals(List.of("SOLID"), server.tabComplete(alex, "bba default style so"));
        // Announcement text gets no suggestions.
        assertEquals(List.of(), server.tabComplete(alex, "bba announce x"));
    }
}
