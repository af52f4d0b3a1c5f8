package control;

/**
 * Stand-in for an obfuscated library's holder of something that starts, which
 * app.database.work.DispatchTask starts in its default case. Nothing in the app creates it.
 */
public class StartableHolder {
    public Startable startable;

    public interface Startable {
        void start();
    }
}
