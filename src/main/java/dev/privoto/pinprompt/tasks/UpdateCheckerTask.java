/*
 * Makes one blocking HTTP request, reads only the first line of the reply as the newest version
 * and compares it with PluginInformation.getVersion() by exact string equality. Any difference,
 * older or newer, prints the console notice.
 */
package dev.privoto.pinprompt.tasks;

import dev.privoto.pinprompt.utils.Common;
import dev.privoto.pinprompt.utils.PluginInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asks SpigotMC's update API for the newest version of this resource and tells the console when it
 * differs from the running one. A failed request is passed over silently.
 */
public class UpdateCheckerTask implements Runnable {

    @Override
    public void run() {
        try {
            URLConnection urlConnection = new URL("https://api.spigotmc.org/legacy/update.php?resource=%%__RESOURCE__%%").openConnection();
            // With 1000 ms for both connecting and reading, a slow or unreachable API makes run
            // give up within about a second per phase and end in the IOException catch.
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(1000);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String readLine = in.readLine();
                // A reply with no line becomes an empty string, which the next check treats as no
                // result.
                String newestVersion = readLine == null ? "" : readLine.trim();
                if (!newestVersion.isEmpty() && !newestVersion.equals(PluginInformation.getVersion())) {
                    Common.tellConsole(true, "&aA new version of %plugin_name% is available: v%version% (running v%current_version%)".replace("%plugin_name%", PluginInformation.getName()).replace("%version%", newestVersion).replace("%current_version%", PluginInformation.getVersion()),
                            "&aDownload it at %url%".replace("%url%", PluginInformation.getURL()));
                }
            }
        } catch (IOException ex) {
        }
    }
}
