package app.bridge;

/** Marks a class that the measurement bridge may hand on; it has no members. */
public interface Marker {
}
