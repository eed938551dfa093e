// Stand-in for Bukkit's ChatColor, part of the stand-in server (stubs/): colour codes in text.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * This stub declares no colour constants, unlike Bukkit's ChatColor, which has one per code.
     */
    ;

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern COLOR_CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] characters = textToTranslate.toCharArray();
        for (int i = 0; i < characters.length - 1; i++) {
            if (characters[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(characters[i + 1]) > -1) {
                characters[i] = COLOR_CHAR;
                characters[i + 1] = Character.toLowerCase(characters[i + 1]);
            }
        }
        return new String(characters);
    }

    public static String stripColor(String input) {
        return input == null ? null : COLOR_CODE.matcher(input).replaceAll("");
    }
}
