package firebase.registrar;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.b_2;

/**
 * Creates the transport component (type 0) or the heartbeat component (any other type).
 */
public final class ComponentFactory implements com.google.firebase.components.ComponentFactory<Object> {

    public static final ComponentFactory TRANSPORT_FACTORY = new ComponentFactory(0);
    public static final ComponentFactory HEARTBEAT_FACTORY = new ComponentFactory(1);

    public final int type;

    public ComponentFactory(final int type) {
        this.type = type;
    }

    @Override
    public final Object create(final ComponentContainer container) {
        // Only type 0 builds the transport component; every other value, not just 1, falls to the
        // heartbeat branch.
        switch (type) {
            case 0: {
                return TransportRegistrar.a(container);
            }
            default: {
                // Pulls the Context and the whole set of HeartBeatConsumer instances from the
                // container.
                return new b_2(container.get(Context.class),
                        container.setOf(HeartBeatConsumer.class));
            }
        }
    }
}
