/*
 * Stand-in for an obfuscated MediaRouter class that no served mediarouter build holds under this
 * name, with the members app.media2.UnflaggedRoutePredicate reads: a route's flags (c_3.d) and a
 * static flag f.
 */
package androidx.mediarouter.media;

public class c_2 {

    public static boolean f;

    public static class c_3 {
        public int d;
    }
}
