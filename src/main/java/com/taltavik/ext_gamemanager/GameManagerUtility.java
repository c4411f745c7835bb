package com.taltavik.ext_gamemanager;

/**
 * String and array helpers of the extension-side Spine loaders. Delimiters are literal text, not
 * regular expressions, so "." splits a version number "3.8.95" into 3, 8 and 95.
 */
public class GameManagerUtility {

    /**
     * Splits at every occurrence of delimiter, keeping empty parts ("a||b" by "|" gives a, "", b).
     */
    public static String[] split(String str, String delimiter) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        int from = 0;
        int at;
        while ((at = str.indexOf(delimiter, from)) != -1) {
            parts.add(str.substring(from, at));
            from = at + delimiter.length();
        }
        parts.add(str.substring(from));
        return parts.toArray(new String[0]);
    }

    public static String[] splitString(String str, String delimiter) {
        return split(str, delimiter);
    }

    /**
     * split with each value trimmed, for event strings typed with spaces ("fire, 2, 0.5").
     */
    public static String[] parseDelimitedValues(String str, String delimiter) {
        String[] values = split(str, delimiter);
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    /**
     * A copy of array with extra empty (null) rows at the end.
     */
    public static int[][] expandArray(int[][] array, int extra) {
        int[][] expanded = new int[array.length + extra][];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }
}
