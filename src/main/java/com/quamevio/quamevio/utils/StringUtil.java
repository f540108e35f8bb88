package com.quamevio.quamevio.utils;

import android.util.Patterns;

/**
 * Null-safe helpers for the Strings that come from the server and the forms.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Returns the value, or "" for null and for the literal "null" that JSON nulls turn into.
     */
    public static String returnValid(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * True for an optionally signed whole number, such as "160" or "-1".
     */
    public static boolean isNumeric(String value) {
        return value != null && value.trim().matches("-?\\d+");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest: "MY MIXES" gives "My Mixes".
     */
    public static String capitalizeString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        boolean wordStart = true;
        for (char c : value.toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * The text after the last dot of the file name, lower-cased, or "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
    }
}
