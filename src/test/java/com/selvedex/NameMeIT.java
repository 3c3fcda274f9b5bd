/*
 * Runs the packaged NameMe.jar end to end under both hosts by launching stubs/start with bash in a
 * fresh temporary folder. Each test types command lines into standard input and checks the merged
 * output. The start helper blocks until the host exits and fails the test on a non-zero exit code.
 * The set helper edits the run folder's config.yml between starts, so a later start in the same
 * test reads the changed key. Most checks work on output stripped of colour codes and look at the
 * "mojang:" request lines or count how often a text appears.
 */
package com.selvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

// Each /name job as a person runs it: stubs/start loads the packaged NameMe.jar into a host stand-in,
// the Mojang API stand-in answers from stubs/profiles.json, and the test reads what the players receive.
@Timeout(120)
class NameMeIT {

    /**
     * Resolved against the working directory; tests copy it and compare the written config.yml
     * against it.
     */
    private static final Path DEFAULT_CONFIG = Path.of("src/main/resources/config.yml");

    /**
     * JUnit gives each test invocation, and so each host parameter, its own folder, so a config
     * written for bukkit never reaches the bungee run.
     */
    @TempDir
    Path run;

    // Starts the host in the run folder with the players, types the lines, and returns all it printed
    private String start(String host, String players, String... lines) throws Exception {
        // The arguments are the script, the host, then one argument per player.
        List<String> command = new ArrayList<>(List.of("bash", Path.of("stubs/start").toAbsolutePath().toString(), host));
        // "Steve Wanderer" gives two online players; a leading "-" as in "-Steve" stays on the
        // argument and makes that player lack permission.
        command.addAll(List.of(players.split(" ")));
        // Merging stderr means stack traces and host errors land in the returned text and in
        // assertion messages.
        Process process = new ProcessBuilder(command).directory(run.toFile()).redirectErrorStream(true).start();
        // Closing stdin ends the host's read loop, which then exits with 0; left open,
        // readAllBytes would block until the @Timeout fails the test.
        try (var in = process.getOutputStream()) {
            for (String line : lines) {
                in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading all output before waitFor keeps a full pipe from stalling the host.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    // Without colour codes
    private static String plain(String out) {
        // Drops the section sign and the one character after it, e.g. "§6NameMe" becomes "NameMe".
        return out.replaceAll("\u00a7.", "");
    }

    private static int count(String out, String text) {
        // The limit of -1 keeps trailing empty parts, so a match at the very end still counts:
        // "x[S]y[S]" splits into "x", "y" and "" and gives 2. Pattern.quote makes the brackets
        // literal.
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    // Sets a key of the run's config.yml, written from the default first when absent
    private void set(String key, Object value) throws Exception {
        Path config = run.resolve("plugins/NameMe/config.yml");
        // When set is called before any start, the file does not exist yet, so the default is
        // copied the same way the plug-in would write it.
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            Files.copy(DEFAULT_CONFIG, config);
        }
        // Multiline anchors replace the whole "key: ..." line, and the value is written with
        // toString, so true gives "debug-mode: true". A key that is not in the file leaves it
        // unchanged.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void startWritesTheDefaultConfigReadsItAndStartsTheCacheService(String host) throws Exception {
        // The first start writes config.yml and does not print the clearing message; it appears
        // only after debug-mode is set to true.
        assertFalse(start(host, "Steve").contains("Clearing NameMe cache!"));
        assertEquals(Files.readString(DEFAULT_CONFIG), Files.readString(run.resolve("plugins/NameMe/config.yml")));

        set("debug-mode", true);
        assertTrue(start(host, "Steve").contains("Clearing NameMe cache!"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void helpWithColourCodesTranslated(String host) throws Exception {
        String out = start(host, "Steve", "Steve /name");
        assertTrue(out.contains("\u00a76NameMe \u00a77- name history of a player\n"), out);
        assertTrue(out.contains("\u00a7e/name <player>\n"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void historyOfAPlayerNotOnlineInEitherDateOrder(String host) throws Exception {
        // Three lines in one start; the host waits for each one to finish, so the replies come out
        // in typed order.
        String out = plain(start(host, "Steve", "Steve /name Wanderer", "Steve /name Candidate", "CONSOLE /name Alex"));
        assertTrue(out.contains("mojang: GET /users/profiles/minecraft/Wanderer\n"), out);
        assertTrue(out.contains("[Steve] Original: Roamer\n[Steve] Changed to Drifter on 6/21/2013\n[Steve] Changed to Wanderer on 11/4/2016\n"), out);
        assertTrue(out.contains("[Steve] Changed to Candidate on 3/4/2015\n"), out);
        assertTrue(out.contains("[CONSOLE] Original: Alex\n"), out);

        set("little-endian-date", true);
        out = plain(start(host, "Steve", "Steve /name Wanderer"));
        assertTrue(out.contains("[Steve] Changed to Drifter on 21/6/2013\n[Steve] Changed to Wanderer on 4/11/2016\n"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void historyOfAnOnlinePlayerByTheirUuid(String host) throws Exception {
        // Wanderer is online, so the history is fetched by uuid, and no name-to-uuid request is
        // made.
        String out = plain(start(host, "Steve Wanderer", "Steve /name Wanderer"));
        assertTrue(out.contains("mojang: GET /user/profiles/82eb939a79784fff8bb9368e3196e110/names\n"), out);
        assertTrue(out.contains("[Steve] Changed to Wanderer on 11/4/2016\n"), out);
        assertFalse(out.contains("/users/profiles/minecraft/"), out);

        // Wander is offline: only the start of an online player's name
        assertTrue(plain(start(host, "Steve Wanderer", "Steve /name Wander")).contains("[Steve] Original: Wander\n"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void unknownName(String host) throws Exception {
        assertTrue(plain(start(host, "Steve", "Steve /name Nobody")).contains("[Steve] No player goes by that username.\n"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void tooManyArguments(String host) throws Exception {
        assertTrue(plain(start(host, "Steve", "Steve /name a b")).contains("[Steve] Usage: /name <player>\n"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void playerWithoutPermissionLooksNothingUp(String host) throws Exception {
        // The "-" prefix removes permission; the absence of any "mojang:" line shows no request
        // was sent.
        String out = plain(start(host, "-Steve", "Steve /name Wanderer"));
        assertTrue(out.contains("[Steve] You do not have permission to use this command.\n"), out);
        assertFalse(out.contains("mojang:"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"bukkit", "bungee"})
    void secondLookupAnsweredOnceFromTheCacheWhenEnabled(String host) throws Exception {
        set("debug-mode", true);
        // Both lookups happen in one start, so the second can be answered from memory: the history
        // is printed twice, but the name request and the timing line appear once.
        String out = plain(start(host, "Steve", "Steve /name Wanderer", "Steve /name Wanderer"));
        assertEquals(2, count(out, "[Steve] Original: Roamer\n"), out);
        assertEquals(1, count(out, "/users/profiles/minecraft/Wanderer"), out);
        assertEquals(1, count(out, "Debug: Took "), out);
        assertEquals(1, count(out, "Debug: Using PlayerCache: true"), out);

        set("cache-enabled", false);
        out = plain(start(host, "Steve", "Steve /name Wanderer", "Steve /name Wanderer"));
        assertEquals(2, count(out, "/users/profiles/minecraft/Wanderer"), out);
        assertFalse(out.contains("Using PlayerCache"), out);
    }
}
