package access;

/**
 * Stand-in for an obfuscated access marker of a Play services build that a request takes (as
 * wearable.impl.ChannelListenerRequest's constructor does); no member is called.
 */
public final class AccessMarker {
}
