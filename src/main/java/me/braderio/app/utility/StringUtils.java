/*
 * Null-safe string checks: isEmpty matches null or "", and isEmptyAndSpaces also matches strings
 * that trim to nothing.
 */
package me.braderio.app.utility;

public class StringUtils {

    public static boolean isEmpty(String value) {

        return (value == null || value.equals("")) ? true:false;

    }

    public static boolean isEmptyAndSpaces(String value) {

        // trim removes characters up to U+0020, so " \t\n" counts as empty but a non-breaking
        // space does not.
        return (value == null ||
            value.equals("") ||
            value.trim().equals("")) ? true:false;
    }
}
