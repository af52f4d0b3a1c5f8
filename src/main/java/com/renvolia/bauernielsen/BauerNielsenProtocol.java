package com.renvolia.bauernielsen;

import com.renvolia.framework.controller.MainApplication;

/**
 * What the app gives the Nielsen tracker: its Nielsen ids, build type, application, station and
 * the metadata of what is playing.
 */
public interface BauerNielsenProtocol {

    enum BuildType {
        DEBUG,
        RELEASE
    }

    String getNielsenAppId();

    String getSfCode();

    /**
     * Lets the tracker tell debug builds of the app from release builds.
     */
    BuildType getBuildType();

    MainApplication getAppContext();

    String getStationId();

    ContentMetadata getContentMetaData();
}
