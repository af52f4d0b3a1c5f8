package app.playback;

/**
 * The media buttons a player notification shows, handed from the application to the live,
 * on-demand and cast notification builders. A null config keeps the builder's default buttons.
 */
public class MediaButtonConfig {
}
