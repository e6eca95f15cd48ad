/*
 * Serializes integer-to-integer maps as text such as "3:7;5:1" and parses that text back.
 * Semicolons separate pairs and a colon separates key from value. entry writes one pair, while
 * combine and convert(Map) join pairs; invert and convert(String) split them apart again.
 */
package com.meltavo.mr.utils;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class StringMap {
    final static String pairDelimiter = ";";
    final static String keyValueDelimeter = ":";

    public static String entry(int key, int value) {
        return key + keyValueDelimeter + value;
    }

    public static String entry(Map.Entry<Integer, Integer> e) {
        return entry(e.getKey(), e.getValue());
    }

    public static String combine(Iterable<String> entries) {
        return String.join(pairDelimiter, entries);
    }

    /**
     * Each entry becomes one row, with the key in column 0 and the value in column 1, in the
     * collection's iteration order; "4:9" gives the row {4, 9}.
     */
    public static Integer[][] invert(Collection<String> entries) {
        Integer[][] result = new Integer[entries.size()][2];
        int iter = 0;
        for (String entry : entries) {
            String[] pair = entry.split(keyValueDelimeter);
            result[iter][0] = Integer.parseInt(pair[0]);
            result[iter][1] = Integer.parseInt(pair[1]);
            iter++;
        }

        return result;
    }



    public static String convert(Map<Integer, Integer> value) {
        return String.join(pairDelimiter, value.entrySet().stream().map(e -> StringMap.entry(e)).collect(Collectors.toList()));
    }

    /**
     * A repeated key keeps its last value, and the TreeMap sorts keys ascending, so "5:1;3:7"
     * yields {3=7, 5=1}.
     */
    public static SortedMap<Integer, Integer> convert(String value) {
        SortedMap<Integer, Integer> result = new TreeMap<>();
        // an empty map is written as an empty string
        if (value.isEmpty()) {
            return result;
        }
        String[] pairs = value.split(pairDelimiter);
        for (String pair : pairs) {
            String[] entry = pair.split(keyValueDelimeter);
            result.put(
                    Integer.parseInt(entry[0]),
                    Integer.parseInt(entry[1]));
        }

        return result;
    }
}
