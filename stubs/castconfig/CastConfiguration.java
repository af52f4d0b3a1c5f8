package castconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast Companion Library's CastConfiguration (the library is not served): the
 * receiver application id, debug and notification flags and the custom namespaces.
 */
public class CastConfiguration {

    public final String applicationId;
    public final boolean debugEnabled;
    public final boolean notificationEnabled;
    public final List<String> namespaces;

    CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        debugEnabled = builder.debugEnabled;
        notificationEnabled = builder.notificationEnabled;
        namespaces = new ArrayList<>(builder.namespaces);
    }

    public static class Builder {
        final String applicationId;
        boolean debugEnabled;
        boolean notificationEnabled;
        final List<String> namespaces = new ArrayList<>();

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder enableDebug() {
            debugEnabled = true;
            return this;
        }

        public Builder enableNotification() {
            notificationEnabled = true;
            return this;
        }

        public Builder addNamespace(String namespace) {
            namespaces.add(namespace);
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
