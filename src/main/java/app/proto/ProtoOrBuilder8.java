/*
 * Restates the extendable message-or-builder contract from the protobuf lite runtime bundled in
 * kotlin-reflect, for extension-capable messages.
 */
package app.proto;

import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;

public interface ProtoOrBuilder8 extends GeneratedMessageLite.ExtendableMessageOrBuilder {

    @Override
    kotlin.reflect.jvm.internal.impl.protobuf.MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
