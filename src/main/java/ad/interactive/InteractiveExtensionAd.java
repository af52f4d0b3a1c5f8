/*
 * Adapts a PlayMediaFileParams into the AdDataForModules shape so an interactive extension can be
 * handled like a regular ad. The constructor reads the media URL, duration and interactive info
 * out of the params once. Every getter afterwards returns those fixed values or an empty list or
 * null, so no companion, tracking, impression or error data is ever exposed. Asset quality is the
 * only field that can change after construction, through setAssetQuality. Click-through,
 * click-tracking and ad-type queries go to static helpers on a_2, which receive this object.
 */
package ad.interactive;

import com.ad.core.adBaseManager.AdFormat;
import com.ad.core.adFetcher.model.Ad;
import com.ad.core.adFetcher.model.AdParameters;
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
import com.obleno.interactivead.internal.model.PlayMediaFileParams;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class InteractiveExtensionAd implements AdDataForModules {
    public final PlayMediaFileParams playMediaFileParams;
    /**
     * Taken straight from the params' media file and may be null, in which case getMediaUrlString
     * returns null even though hasFoundMediaFile is true.
     */
    @Nullable public final String mediaUrlString;
    @NotNull public final AdFormat adFormat;
    /**
     * Duration in seconds derived from the params' millisecond value; boxed so the interface
     * getter can return it directly.
     */
    @Nullable public final Double durationSeconds;
    @Nullable public final String adParametersString;
    @NotNull public final List<VastExtension> extensions;
    public final boolean extensionFlag;
    public final boolean hasFoundMediaFile;
    @NotNull public final List<CreativeExtension> creativeExtensions;
    @NotNull public AssetQuality assetQuality;

    @NotNull
    @Override
    public List<CompanionVast> getAllCompanions() {
        // Always empty, since this ad carries no VAST companions, consistent with
        // getHasFoundCompanion returning false.
        return CollectionsKt.emptyList();
    }

    @Nullable
    @Override
    public Ad getInlineAd() {
        return null;
    }

    @Nullable
    @Override
    public CompanionVast getSelectedCompanionVast() {
        return null;
    }

    @Nullable
    @Override
    public String getCompanionResource() {
        return null;
    }

    @Nullable
    @Override
    public CompanionResourceType getCompanionResourceType() {
        return null;
    }

    @Override
    public boolean getHasFoundCompanion() {
        return false;
    }

    @Override
    public void addAdCompanion(@NotNull String htmlData) {
        // Only validates the argument; the HTML is not stored, so the companion getters keep
        // returning null afterwards.
        Intrinsics.checkNotNullParameter(htmlData, "htmlData");
    }

    @Nullable
    @Override
    public MediaFile getSelectedMediaFile() {
        return null;
    }

    @Nullable
    @Override
    public Creative getSelectedCreativeForMediaUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getAdParametersString() {
        // Returns the interactive info string read from the params at construction, while the
        // parsed getAdParameters form stays null.
        return adParametersString;
    }

    @Nullable
    @Override
    public AdParameters getAdParameters() {
        return null;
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

    public InteractiveExtensionAd(@NotNull PlayMediaFileParams playMediaFileParams) {
        super();
        Intrinsics.checkNotNullParameter(playMediaFileParams, "playMediaFileParams");
        this.playMediaFileParams = playMediaFileParams;
        // Media file duration is given in milliseconds
        this.durationSeconds = (double) playMediaFileParams.getMediaFileDuration() / 1000;
        this.mediaUrlString = playMediaFileParams.getMediaFile();
        this.adFormat = AdFormat.EXTENSION;
        this.extensions = CollectionsKt.emptyList();
        this.creativeExtensions =CollectionsKt.emptyList();
        // All these fields are final, so later changes to the params are not reflected in this
        // object.
        this.adParametersString = playMediaFileParams.getInteractiveInfo$obleno_interactive_ad_release();
        this.hasFoundMediaFile = true;
        // Starts at HIGH; it is the only non-final field and can be replaced through
        // setAssetQuality.
        this.assetQuality = AssetQuality.HIGH;
        this.extensionFlag = true;
    }

    @Nullable
    @Override
    public Creative getSelectedCreativeForCompanion() {
        return null;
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
    public Double getDuration() {
        return durationSeconds;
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
    public String getVideoClickThroughUrlString() {
        // Delegates to a static helper on a_2, passing this object.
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
        // The companion creative is always null here, so the helper receives null together with
        // the derived duration in seconds.
        return UtilsPhone.INSTANCE.getSkipOffsetFromStr(getSelectedCreativeForCompanion(),
                getDuration());
    }

    @NotNull
    @Override
    public List<Tracking> trackingEvents(@NotNull Tracking.EventType type,
                                         @NotNull Tracking.MetricType metricType) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(metricType, "metricType");
        // Arguments are checked for null, but no tracking events exist for any event or metric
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
        // Always true, set in the constructor, even when the media URL is null.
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
        // Rejects null before replacing the quality, so getAssetQuality never returns null.
        Intrinsics.checkNotNullParameter(assetQuality, "<set-?>");
        this.assetQuality = assetQuality;
    }
}
