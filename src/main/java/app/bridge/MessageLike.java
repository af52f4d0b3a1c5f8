package app.bridge;

/** A settings message or its builder. */
public interface MessageLike {
}
