/*
 * Stand-in for an obfuscated MediaRouter class that no served mediarouter build holds under this
 * name; app.media2.NonNullRouteInfoPredicate uses only its type.
 */
package androidx.mediarouter.media;

public class d_2 {
}
