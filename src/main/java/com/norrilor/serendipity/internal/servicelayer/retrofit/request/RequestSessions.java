package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitState;

import java.util.List;

/**
 * Body of the app_session call: the app's sessions and states.
 */
public class RequestSessions {
    @SerializedName("client_id") public String clientId;
    @SerializedName("framework_id") public String frameworkId;
    @SerializedName("app_name") public String appName;
    @SerializedName("app_version") public String appVersion;
    @SerializedName("config_version") public long configVersion;
    @SerializedName("config_revision") public long configRevision;
    @SerializedName("sessions") public List<RetrofitSession> sessionList;
    @SerializedName("states") public List<RetrofitState> stateList;

    public RequestSessions(String clientId, String frameworkId, String appName, String appVersion,
                           long configVersion, long configRevision) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.configVersion = configVersion;
        this.configRevision = configRevision;
    }

    public void setSessionList(List<RetrofitSession> sessionList) { this.sessionList = sessionList; }

    public void setStateList(List<RetrofitState> stateList) { this.stateList = stateList; }
}
