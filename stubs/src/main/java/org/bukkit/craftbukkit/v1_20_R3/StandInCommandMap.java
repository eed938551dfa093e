// Part of the stand-in server (stubs/): the command map, which finds a command by its label or an
// alias, runs it and serves tab completion.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class StandInCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        knownCommands.put(prefix + ":" + command.getName().toLowerCase(), command);
        boolean registered = knownCommands.putIfAbsent(command.getName().toLowerCase(), command) == null;
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
            knownCommands.put(prefix + ":" + alias.toLowerCase(), command);
        }
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = knownCommands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable throwable) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            throwable.printStackTrace(System.out);
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            // Labels are not filtered by the sender's permission or given a leading slash for
            // players, as SimpleCommandMap does.
            for (String label : knownCommands.keySet()) {
                if (label.startsWith(commandLine.toLowerCase())) {
                    labels.add(label);
                }
            }
            labels.sort(null);
            return labels;
        }
        Command command = knownCommands.get(commandLine.substring(0, space).toLowerCase());
        if (command == null) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, commandLine.substring(0, space), commandLine.substring(space + 1).split(" ", -1));
    }
}
