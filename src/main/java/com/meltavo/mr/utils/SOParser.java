/*
 * Turns one row line into an attribute map with a regex rather than an XML parser, so escaped
 * entities stay as written.
 */
package com.meltavo.mr.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one line of a Stack Exchange comment dump.
 */
public class SOParser {

    /**
     * Group 1 is the attribute name and group 2 is the quoted value, which cannot contain a double
     * quote.
     */
    private static final Pattern attribute = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /**
     * Maps each attribute of a {@code <row .../>} line to its value as the file holds it; any other
     * line gives an empty map.
     */
    public static Map<String, String> parseCommend(String line) {
        Map<String, String> result = new HashMap<>();
        String row = line.trim();
        // For example, the line <row Id="5" /> gives {Id=5}.
        if (row.startsWith("<row ") && row.endsWith("/>")) {
            Matcher m = attribute.matcher(row);
            while (m.find()) {
                // If an attribute name appears twice, the later value replaces the earlier one.
                result.put(m.group(1), m.group(2));
            }
        }
        return result;
    }
}
