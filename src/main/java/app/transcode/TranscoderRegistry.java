/*
 * Maps a pair of source and target classes to a transcoder. Entries stay in registration order and
 * lookups scan them first to last. A source that is already assignable to the target gets the
 * identity transcoder without any scan. Every public method locks on the registry instance.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    public static final class TranscoderEntry<Z, R> {

        public final Class<Z> dataClass;
        @SuppressWarnings("PMD.SingularField")
        public final Class<R> transcodedClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public TranscoderEntry(
                Class<Z> dataClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodedClass = transcodedClass;
            this.transcoder = transcoder;
        }

        /**
         * Matches when the entry's data class is the requested source or a supertype of it, and
         * the entry's output fits the requested target. Example: an entry from Drawable to byte[]
         * matches a request from BitmapDrawable to byte[], but not one from Object to byte[],
         * because Drawable is not assignable from Object.
         */
        public boolean matches(Class<?> dataClass, Class<?> transcodedClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && transcodedClass.isAssignableFrom(this.transcodedClass);
        }
    }

    public final List<TranscoderEntry<?, ?>> entries = new ArrayList<>();

    public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> dataClass, Class<R> transcodedClass)
    {
        // Example: get(Bitmap.class, Object.class) returns the identity transcoder even when
        // nothing is registered.
        if (transcodedClass.isAssignableFrom(dataClass)) {
            return (ResourceTranscoder<Z, R>) IdentityTranscoder.get();
        }
        for (TranscoderEntry<?, ?> entry : entries) {
            // The first match wins, so a broad entry registered earlier shadows a narrower one
            // added later.
            if (entry.matches(dataClass, transcodedClass)) {
                @SuppressWarnings({"unchecked", "PMD.AvoidCatchingClassCastException"})
                ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) entry.transcoder;
                return result;
            }
        }
        // A failed lookup here throws, whereas getTranscodeClasses answers the same case with an
        // empty list.
        throw new IllegalArgumentException(
                "No transcoder registered to transcode from " + dataClass + " to " + transcodedClass);
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
            Class<Z> dataClass, Class<R> transcodedClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodedClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(transcodedClass);
            return transcodeClasses;
        }
        for (TranscoderEntry<?, ?> entry : entries) {
            if (entry.matches(dataClass, transcodedClass)) {
                // Adds the requested target class, not the entry's own output class, once per
                // matching entry. Two matches therefore give two copies, and no match leaves the
                // list empty.
                transcodeClasses.add(transcodedClass);
            }
        }

        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            Class<Z> dataClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
        // Pairs are not checked for duplicates. A repeated pair is appended behind the first one,
        // and get never reaches it.
        entries.add(new TranscoderEntry<>(dataClass, transcodedClass, transcoder));
    }
}
