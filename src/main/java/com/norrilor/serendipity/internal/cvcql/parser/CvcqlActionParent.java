/*
 * Holds the single CvcqlProfileAction found under the JSON key profile_action, so Gson can read a
 * document whose profile action sits one level down.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlActionParent implements Serializable {
    private static final long serialVersionUID = -9001381276397060073L;

    @SerializedName("profile_action")
    public CvcqlProfileAction profileAction;

    public CvcqlProfileAction getProfileAction() {
        return profileAction;
    }

    public void setProfileAction(CvcqlProfileAction profileAction) {
        this.profileAction = profileAction;
    }

    @Override
    public String toString() {
        return "CvcqlAction{" +
                "profileAction=" + profileAction +
                '}';
    }
}
