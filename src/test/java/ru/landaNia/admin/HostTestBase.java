package ru.landaNia.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Starts the stand-in server with the plug-in in a fresh folder and types actions at its console. */
abstract class HostTestBase {
    @TempDir
    Path serverFolder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        Host.out = new PrintStream(output, true, StandardCharsets.UTF_8);
        Host.start(serverFolder.toFile());
    }

    @AfterEach
    void stopServer() {
        Host.stop();
    }

    /** Runs the actions and returns what the server printed meanwhile. */
    String run(String... actions) throws Exception {
        output.reset();
        for (String action : actions) Host.perform(action);
        return output.toString(StandardCharsets.UTF_8);
    }

    String startOutput() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Stops the server, writes the given files into the data folder, then starts it again. */
    String restart(String... namesAndContents) throws Exception {
        Host.stop();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.writeString(data(namesAndContents[i]).toPath(), namesAndContents[i + 1]);
        }
        output.reset();
        Host.start(serverFolder.toFile());
        return startOutput();
    }

    File data(String name) {
        return new File(serverFolder.toFile(), "plugins/AdminTools/" + name);
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(data(name));
    }

    String uuid(String name) {
        return Host.uuid(name).toString();
    }
}
