package androidx.appcompat.widget;

import java.util.ArrayList;

/**
 * Stand-in for an obfuscated helper class of a library build that no registry serves with these
 * members: the string-building and list helpers that the project's code calls.
 */
public class c_2 {

    /** A new empty list. */
    public static <T> ArrayList<T> m() {
        return new ArrayList<>();
    }

    /** A builder that starts with the given text. */
    public static StringBuilder k(String start) {
        StringBuilder sb = new StringBuilder();
        sb.append(start);
        return sb;
    }

    /** Appends the text, then the character, and returns the whole. */
    public static String h(StringBuilder sb, String text, char end) {
        sb.append(text);
        sb.append(end);
        return sb.toString();
    }

    /** Appends the three texts in order and returns the whole. */
    public static String i(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /** The text followed by the number. */
    public static String e(String text, int value) {
        return text + value;
    }
}
