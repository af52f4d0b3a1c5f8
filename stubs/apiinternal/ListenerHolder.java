package apiinternal;

/**
 * Stand-in for an obfuscated listener holder of a Play services build, as
 * wearable.impl.ChannelListenerRequest passes it on; no member is called.
 */
public class ListenerHolder<L> {
}
