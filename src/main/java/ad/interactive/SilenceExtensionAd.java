/*
 * Represents a fixed 30-second silent filler as AdDataForModules, with an optional HTML companion.
 * The constructor takes companion state from the caller and resolves the media URL from a raw
 * resource by name through the SDK's application context. Duration, format and the extension flags
 * are fixed. Companion state is mutable: addAdCompanion replaces the selected companion, resource,
 * resource type and creative together and marks a companion as found, while allCompanions keeps
 * what the constructor received. Media, tracking, impression and verification getters return null
 * or empty lists.
 */
package ad.interactive;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.AdFormat;
import com.ad.core.adFetcher.model.Ad;
import com.ad.core.adFetcher.model.AdParameters;
import com.ad.core.adFetcher.model.CompanionAds;
import com.ad.core.adFetcher.model.CompanionVast;
import com.ad.core.adFetcher.model.Creative;
import com.ad.core.adFetcher.model.CreativeExtension;
import com.ad.core.adFetcher.model.Impression;
import com.ad.core.adFetcher.model.MediaFile;
import com.ad.core.adFetcher.model.Pricing;
import com.ad.core.adFetcher.model.Tracking;
import com.ad.core.adFetcher.model.VastExtension;
import com.ad.core.adFetcher.model.Verification;
import com.ad.core.cache.AssetQuality;
import com.ad.core.companion.CompanionResourceType;
import com.ad.core.module.AdDataForModules;
import com.ad.core.utils.phone.UtilsPhone;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class SilenceExtensionAd implements AdDataForModules {
    @Nullable public final String adParametersString;
    /**
     * Always 30.0 seconds, set in the constructor whether or not the raw resource was found.
     */
    @Nullable public final Double duration;
    @NotNull public final List<VastExtension> extensions;
    public final boolean extensionFlag;
    public final boolean hasFoundMediaFile;
    /**
     * A raw-resource URI string, or null when the SDK has no application context or the context
     * returns no Resources.
     */
    @Nullable public final String mediaUrlString;
    @NotNull public final AdFormat adFormat;
    @NotNull public final List<CreativeExtension> creativeExtensions;
    /**
     * The only non-final field outside the companion state; starts at HIGH.
     */
    @NotNull public AssetQuality assetQuality;

    @NotNull
    @Override
    public List<CompanionVast> getAllCompanions() {
        // Returns the constructor's list; addAdCompanion does not add to it, so it can differ from
        // the selected companion.
        return allCompanions;
    }

    @Nullable
    @Override
    public Ad getInlineAd() {
        return null;
    }

    @Nullable
    @Override
    public CompanionVast getSelectedCompanionVast() {
        return selectedCompanionVast;
    }

    /**
     * Set by the constructor and overwritten by addAdCompanion with the raw HTML passed in.
     */
    @Nullable
    public String companionResource;

    @Nullable
    @Override
    public String getCompanionResource() {
        return companionResource;
    }

    public void setCompanionResource(@Nullable String companionResource) {
        this.companionResource = companionResource;
    }

    /**
     * Becomes HTML whenever addAdCompanion runs, whatever value the constructor gave.
     */
    @Nullable
    public CompanionResourceType companionResourceType;

    @Nullable
    @Override
    public CompanionResourceType getCompanionResourceType() {
        return companionResourceType;
    }

    public void setCompanionResourceType(@Nullable CompanionResourceType companionResourceType) {
        this.companionResourceType = companionResourceType;
    }

    @Nullable
    public CompanionVast selectedCompanionVast;

    public void setSelectedCompanionVast(@Nullable CompanionVast selectedCompanionVast) {
        this.selectedCompanionVast = selectedCompanionVast;
    }

    /**
     * Holds the constructor value until addAdCompanion sets it to true; otherwise only
     * setHasFoundCompanion changes it.
     */
    public boolean hasFoundCompanion;

    @Override
    public boolean getHasFoundCompanion() {
        return hasFoundCompanion;
    }

    public void setHasFoundCompanion(boolean hasFoundCompanion) {
        this.hasFoundCompanion = hasFoundCompanion;
    }

    @Override
    public void addAdCompanion(@NotNull String htmlData) {
        Intrinsics.checkNotNullParameter(htmlData, "htmlData");
        // The HTML is passed as a single-element list of HTML resources.
        String[] strings = {htmlData};
        // This list becomes the last constructor argument of the CompanionVast built below, the
        // only argument that is non-null.
        List<String> strList = CollectionsKt.listOf(strings);
        // The setters below must all run so the resource, its type, the selected companion and its
        // creative describe the same HTML; calling addAdCompanion again replaces all of them.
        setCompanionResource(htmlData);
        setCompanionResourceType(CompanionResourceType.HTML);
        CompanionVast strongCompanion = new CompanionVast(null, null, null,
                null, null, null, null, null ,null, null,
                null, null, null, strList);
        setSelectedCompanionVast(strongCompanion);
        CompanionVast[] companions = {strongCompanion};
        // The creative wraps the same companion object in a one-element list inside CompanionAds,
        // so getSelectedCompanionVast and the creative's companion refer to one instance.
        Creative selectedForCompanion = new Creative(null, null, null,
                null, null, null, null, null,
                new CompanionAds(null,
                        CollectionsKt.listOf(companions)));
        setSelectedCreativeForCompanion(selectedForCompanion);
        // Set last, after the companion data is in place.
        setHasFoundCompanion(true);
    }

    @NotNull
    public final List<CompanionVast> allCompanions;

    @Nullable
    public Creative selectedCreativeForCompanion;
    @Nullable
    @Override
    public Creative getSelectedCreativeForCompanion() {
        return selectedCreativeForCompanion;
    }

    public void setSelectedCreativeForCompanion(@Nullable Creative selectedCreativeForCompanion) {
        this.selectedCreativeForCompanion = selectedCreativeForCompanion;
    }

    @NotNull
    @Override
    public List<CreativeExtension> getCreativeExtensions() {
        return creativeExtensions;
    }

    @NotNull
    @Override
    public List<MediaFile> mediaFiles() {
        return CollectionsKt.emptyList();
    }

    @Nullable
    @Override
    public MediaFile getSelectedMediaFile() {
        return null;
    }

    @Nullable
    @Override
    public String getAdParametersString() {
        return adParametersString;
    }

    @Nullable
    @Override
    public AdParameters getAdParameters() {
        return null;
    }


    public SilenceExtensionAd(@Nullable String adParametersString,
                              @Nullable String companionResource,
                              @Nullable CompanionResourceType companionResourceType,
                              @Nullable CompanionVast selectedCompanionVast,
                              @Nullable Creative selectedCreativeForCompanion,
                              boolean hasFoundCompanion,
                              @NotNull List<CompanionVast> allCompanionsList) {
        super();
        // Only the companions list is null-checked; every other companion argument may be null.
        Intrinsics.checkNotNullParameter(allCompanionsList, "allCompanionsList");
        this.adParametersString = adParametersString;
        this.companionResource = companionResource;
        this.companionResourceType = companionResourceType;
        this.selectedCompanionVast = selectedCompanionVast;
        this.selectedCreativeForCompanion = selectedCreativeForCompanion;
        this.hasFoundCompanion = hasFoundCompanion;
        this.allCompanions = allCompanionsList;
        // A fixed value; the file's real length is never read.
        this.duration = (double) 30;
        // The media is the bundled 30-second silence raw resource
        String url = null;
        AdSDK adSDK = AdSDK.INSTANCE;
        // Each step can be null: with no context or no Resources, url stays null and
        // getMediaUrlString returns null while hasFoundMediaFile is still true.
        Context context = adSDK.getApplicationContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                Context applicationContext = adSDK.getApplicationContext();
                // The context is fetched again here, so the package name falls back to null if it
                // has become unavailable since the check above.
                String packageName = applicationContext != null ? applicationContext.getPackageName() : null;
                // Looks the resource up by name; Resources.getIdentifier returns 0 when no match
                // exists, and that id is still turned into a URI.
                int resId = resources.getIdentifier("silence_for_30_seconds",
                        "raw", packageName);
                // Builds a URI that ExoPlayer's RawResourceDataSource can open, and stores it as a
                // string.
                Uri uri = RawResourceDataSource.buildRawResourceUri(resId);
                url = uri.toString();
            }
        }
        mediaUrlString = url;
        // This format value, together with isExtension returning true, distinguishes the silence
        // filler from InteractiveExtensionAd, which uses AdFormat.EXTENSION.
        adFormat = AdFormat.SILENCE_EXTENSION_FOR_VOICE_AD;
        this.extensions = CollectionsKt.emptyList();
        this.creativeExtensions =CollectionsKt.emptyList();
        this.hasFoundMediaFile = true;
        this.assetQuality = AssetQuality.HIGH;
        this.extensionFlag = true;
    }

    @Nullable
    @Override
    public Pricing getPricing() {
        return null;
    }

    @Nullable
    @Override
    public String getId() {
        return null;
    }

    @NotNull
    @Override
    public AdFormat getAdFormat() {
        return adFormat;
    }

    @NotNull
    @Override
    public List<VastExtension> getExtensions() {
        return extensions;
    }

    @NotNull
    @Override
    public List<Verification> getAllVastVerifications() {
        return CollectionsKt.emptyList();
    }


    @Nullable
    @Override
    public Double getDuration() {
        return duration;
    }

    @Nullable
    @Override
    public Integer getWidth() {
        return null;
    }

    @Nullable
    @Override
    public Integer getHeight() {
        return null;
    }

    @Nullable
    @Override
    public String getMediaUrlString() {
        return mediaUrlString;
    }

    @Nullable
    @Override
    public Creative getSelectedCreativeForMediaUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getVideoClickThroughUrlString() {
        // Delegates to a static helper on a_2 with this object.
        return a_2.getVideoClickThroughUrlString(this);
    }

    @NotNull
    @Override
    public List<String> getAllVideoClickTrackingUrlStrings() {
        return a_2.getAllVideoClickTrackingUrlStrings(this);
    }

    @NotNull
    @Override
    public List<String> getErrorUrlStrings() {
        return CollectionsKt.emptyList();
    }

    @NotNull
    @Override
    public List<Impression> impressions() {
        return CollectionsKt.emptyList();
    }

    @Nullable
    @Override
    public Double getSkipOffset() {
        // Passes the creative built by addAdCompanion, if any, and 30.0, so the result can change
        // after a companion is added.
        return UtilsPhone.INSTANCE.getSkipOffsetFromStr(getSelectedCreativeForCompanion(),
                getDuration());
    }

    @NotNull
    @Override
    public List<Tracking> trackingEvents(@NotNull Tracking.EventType type,
                                         @NotNull Tracking.MetricType metricType) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(metricType, "metricType");
        // Both arguments must be non-null, yet no tracking events exist for any event or metric
        // type.
        return CollectionsKt.emptyList();
    }

    @NotNull
    @Override
    public Ad.AdType apparentAdType() {
        return a_2.apparentAdType(this);
    }

    @Override
    public boolean getHasFoundMediaFile() {
        return hasFoundMediaFile;
    }

    @Override
    public boolean isExtension() {
        return extensionFlag;
    }

    @Nullable
    @Override
    public List<Ad> getWrapperAds() {
        return null;
    }

    @NotNull
    @Override
    public AssetQuality getAssetQuality() {
        return assetQuality;
    }

    @Override
    public void setAssetQuality(@NotNull AssetQuality assetQuality) {
        // Null is rejected before assignment, so getAssetQuality stays non-null.
        Intrinsics.checkNotNullParameter(assetQuality, "<set-?>");
        this.assetQuality = assetQuality;
    }
}
