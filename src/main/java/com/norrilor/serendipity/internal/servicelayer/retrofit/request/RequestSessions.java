package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitState;

import java.util.List;

/**
 * Body of the app_session call: the app's sessions and states.
 */
public class RequestSessions extends RequestSender {
    /**
     * Null lists are left out of the body, so an unset list and an empty one reach the server
     * differently.
     */
    @SerializedName("sessions") public List<RetrofitSession> sessionList;
    @SerializedName("states") public List<RetrofitState> stateList;

    /**
     * Sessions and states are set after construction; the sender fields come from RequestSender.
     */
    public RequestSessions(String clientId, String frameworkId, String appName, String appVersion,
                           long configVersion, long configRevision) {
        super(clientId, frameworkId, appName, appVersion, configVersion, configRevision);
    }

    public void setSessionList(List<RetrofitSession> sessionList) { this.sessionList = sessionList; }

    public void setStateList(List<RetrofitState> stateList) { this.stateList = stateList; }
}
