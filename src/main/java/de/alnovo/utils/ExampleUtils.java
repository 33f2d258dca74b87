/*
 * Replaces every & with § so Minecraft colour codes written with & take effect.
 */
package de.alnovo.utils;

public class ExampleUtils {

    public static String format(String text) {
        return text.replace("&", "§");
    }
}
