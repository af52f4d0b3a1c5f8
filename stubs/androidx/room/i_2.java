package androidx.room;

import java.util.List;

/**
 * Stand-in for an obfuscated Room build's query-logging step that the app's merged task classes
 * name: the query callback b, and the query c and its arguments d that it is handed. The served
 * Room keeps it internal. Nothing in the app creates it.
 */
public class i_2 {
    public RoomDatabase.QueryCallback b;
    public String c;
    public List<Object> d;
}
