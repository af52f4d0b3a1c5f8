package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileData;

import java.util.List;

/**
 * Body of the service-layer posts ({type}/{name}): who sends, and the profile data, consumptions
 * or journeys sent.
 */
public class RequestServiceLayer extends RequestSender {
    /**
     * The constructor fills only the sender fields; each of these stays null until its setter
     * runs, and a null one is left out of the post.
     */
    @SerializedName("timestamp") public String timestamp;
    @SerializedName("cloud_token") public String cloud_token;
    @SerializedName("cvcql_version") public String cvcql_version;
    @SerializedName("channel_type") public String channelType;
    @SerializedName("profile_data") public ProfileData profileData;
    @SerializedName("data_consumptions") public RetrofitConsumption data_consumptions;
    /**
     * The journeys travel under the "bimbles" key.
     */
    @SerializedName("bimbles") public List<Journey> bimbles;

    /**
     * Each post sets only the payload parts it sends through the setters below.
     */
    public RequestServiceLayer(String clientId, String frameworkId, String appName, String appVersion,
                               long configVersion, long configRevision) {
        super(clientId, frameworkId, appName, appVersion, configVersion, configRevision);
    }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public void setCloud_token(String cloudToken) { this.cloud_token = cloudToken; }

    public void setCvcql_version(String cvcqlVersion) { this.cvcql_version = cvcqlVersion; }

    public void setChannelType(String channelType) { this.channelType = channelType; }

    public void setProfileData(ProfileData profileData) { this.profileData = profileData; }

    public void setData_consumptions(RetrofitConsumption consumptions) { this.data_consumptions = consumptions; }

    public void setBimbles(List<Journey> bimbles) { this.bimbles = bimbles; }
}
