/*
 * Restates the protobuf lite message-or-builder contract from kotlin-reflect's bundled runtime,
 * unchanged.
 */
package app.proto;

public interface ProtoOrBuilder16 extends kotlin.reflect.jvm.internal.impl.protobuf.MessageLiteOrBuilder {

    @Override
    kotlin.reflect.jvm.internal.impl.protobuf.MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
