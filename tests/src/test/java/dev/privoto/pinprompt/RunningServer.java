package dev.privoto.pinprompt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.craftbukkit.v1_20_R3.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The built plugin jar, started in the stand-in server in a folder of its own, with a config.yml that
 * sets the given keys over the plugin's defaults. Console lines are played as the console plays them.
 */
final class RunningServer implements AutoCloseable {

    /**
     * This is the built jar from the "plugin.jar" system property. If the property is unset, new
     * File(null) throws and the class fails to initialize.
     */
    private static final File PLUGIN_JAR = new File(System.getProperty("plugin.jar"));

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInServer server;
    private final JavaPlugin plugin;
    private final File folder;
    private final String startOutput;
    /**
     * The number of output characters already returned by newOutput.
     */
    private int read;
    private boolean stopped;

    RunningServer(File folder, String config) throws Exception {
        this(folder, config, false);
    }

    RunningServer(File folder, String config, boolean authMe) throws Exception {
        this.folder = folder;
        // The config is written before the plugin loads, so the plugin reads it on start.
        if (config != null) {
            writeConfig(folder, config);
        }
        // The PrintStream flushes automatically and writes UTF-8, the charset newOutput decodes
        // with.
        server = new StandInServer(folder, new PrintStream(output, true, "UTF-8"), authMe);
        plugin = server.loadPlugin(PLUGIN_JAR);
        server.start();
        // Consuming the start output here means console() returns only what later lines print.
        startOutput = newOutput();
    }

    /**
     * Writes the plugin's config.yml in the server folder, which the plugin reads over its defaults.
     */
    static void writeConfig(File folder, String config) throws IOException {
        File configFile = new File(folder, "plugins/PINPrompt/config.yml");
        // The plugin folder does not exist before the first start.
        configFile.getParentFile().mkdirs();
        Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The console lines of all the parts, in order.
     */
    static String[] lines(String[]... parts) {
        List<String> lines = new ArrayList<>();
        for (String[] part : parts) {
            lines.addAll(Arrays.asList(part));
        }
        return lines.toArray(new String[0]);
    }

    JavaPlugin plugin() {
        return plugin;
    }

    String startOutput() {
        return startOutput;
    }

    /**
     * Plays the lines on the console and returns what was printed meanwhile.
     */
    String console(String... lines) throws Exception {
        return server.console(this::newOutput, lines);
    }

    /**
     * Stopping only once lets close() follow an explicit stop. Output printed since the last read
     * is still returned.
     */
    String stop() throws InterruptedException {
        if (!stopped) {
            stopped = true;
            server.stop();
        }
        return newOutput();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }

    /**
     * read counts decoded characters, not bytes, so it is a valid substring offset. The whole
     * buffer is decoded on each call.
     */
    private synchronized String newOutput() {
        String all = new String(output.toByteArray(), StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /**
     * The rows of the query on the plugin's SQLite database, each row's columns joined by "|".
     */
    List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Each query opens its own connection to the plugin's database file.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/PINPrompt/database.db"));
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> columns = new ArrayList<>();
                // JDBC columns are numbered from 1.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    columns.add(resultSet.getString(i));
                }
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }
}
