package app.bridge;

/** Makes new instances of messages; the lite schema that the holder falls back to. */
public class SchemaBase {
    /**
     * Takes no arguments and holds no state of its own.
     */
    public SchemaBase() {}
}
