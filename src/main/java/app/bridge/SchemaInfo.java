package app.bridge;

/** The layout of a message: its default instance, field info and the objects the info names. */
public final class SchemaInfo {
    public final Object defaultInstance;
    public final String info;
    public final Object[] objects;

    /**
     * The objects array is stored as given, so later changes to it show through.
     */
    public SchemaInfo(Object defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
