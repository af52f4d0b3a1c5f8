// Stand-in for play-services-ads' AdManagerAdRequest (added after 19.0.1, the only version served
// here): the called members, handing on to 19.0.1's PublisherAdRequest, which it replaced.
// setHttpTimeoutMillis and setNeighboringContentUrls have no counterpart there and are kept here.
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.ArrayList;
import java.util.List;

public final class AdManagerAdRequest {
    private final PublisherAdRequest request;
    /**
     * The timeout and neighboring URLs are kept only for the getters: the PublisherAdRequest that
     * ad views load never carries them, while the public AdManagerAdRequest sends both with the
     * request.
     */
    private final int httpTimeoutMillis;
    private final List<String> neighboringContentUrls;

    private AdManagerAdRequest(Builder builder) {
        request = builder.builder.build();
        httpTimeoutMillis = builder.httpTimeoutMillis;
        neighboringContentUrls = new ArrayList<>(builder.neighboringContentUrls);
    }

    public Bundle getCustomTargeting() { return request.getCustomTargeting(); }

    public String getContentUrl() { return request.getContentUrl(); }

    public int getHttpTimeoutMillis() { return httpTimeoutMillis; }

    public List<String> getNeighboringContentUrls() { return neighboringContentUrls; }

    /** The request as 19.0.1's ad views load it. */
    public PublisherAdRequest getPublisherAdRequest() { return request; }

    public static final class Builder {
        private final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        private int httpTimeoutMillis = 60_000;
        private final List<String> neighboringContentUrls = new ArrayList<>();

        public Builder addCategoryExclusion(String categoryExclusion) { builder.addCategoryExclusion(categoryExclusion); return this; }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle extras) {
            builder.addCustomEventExtrasBundle(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) { builder.addCustomTargeting(key, value); return this; }

        public Builder addCustomTargeting(String key, List<String> values) { builder.addCustomTargeting(key, values); return this; }

        public Builder addKeyword(String keyword) { builder.addKeyword(keyword); return this; }

        public Builder addNetworkExtras(NetworkExtras networkExtras) { builder.addNetworkExtras(networkExtras); return this; }

        @SuppressWarnings("unchecked")
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            builder.addNetworkExtrasBundle((Class<? extends MediationExtrasReceiver>) adapterClass, networkExtras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) { builder.setContentUrl(contentUrl); return this; }

        public Builder setHttpTimeoutMillis(int millis) { httpTimeoutMillis = millis; return this; }

        public Builder setLocation(Location location) { builder.setLocation(location); return this; }

        public Builder setNeighboringContentUrls(List<String> urls) {
            neighboringContentUrls.clear();
            neighboringContentUrls.addAll(urls);
            return this;
        }

        public Builder setPublisherProvidedId(String id) { builder.setPublisherProvidedId(id); return this; }

        public Builder setRequestAgent(String requestAgent) { builder.setRequestAgent(requestAgent); return this; }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
