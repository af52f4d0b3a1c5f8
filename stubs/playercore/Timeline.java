package playercore;

/**
 * Stand-in for an obfuscated ExoPlayer build's timeline as app.database.work.MultiActionTask
 * uses it (emptiness only). Nothing in the app creates it.
 */
public abstract class Timeline {
    public abstract boolean isEmpty();
}
