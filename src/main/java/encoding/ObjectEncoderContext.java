/*
 * Context handed to object encoders to emit an object's fields one at a time. Each method returns
 * a context, so field writes chain, and every call may throw IOException from the underlying
 * output.
 */
package encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
    /**
     * The String-named add overloads are deprecated in favour of the FieldDescriptor ones, which
     * can carry annotation properties with the name.
     */
    @Deprecated
    ObjectEncoderContext add(String str, Object obj) throws IOException;

    @Deprecated
    ObjectEncoderContext add(String str, double d) throws IOException;

    @Deprecated
    ObjectEncoderContext add(String str, int i) throws IOException;

    @Deprecated
    ObjectEncoderContext add(String str, long j) throws IOException;

    @Deprecated
    ObjectEncoderContext add(String str, boolean z) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, double d) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, float f) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, int i) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long j) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, boolean z) throws IOException;

    /**
     * inline takes an object without a field name, while the nested overloads take only a name or
     * descriptor and return a context.
     */
    ObjectEncoderContext inline(Object obj) throws IOException;

    ObjectEncoderContext nested(String str) throws IOException;

    ObjectEncoderContext nested(FieldDescriptor fieldDescriptor) throws IOException;
}
