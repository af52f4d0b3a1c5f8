/*
 * Splash screen for the app, built on SplashActivity. Its overrides answer the base class's
 * queries about the app id, config location and component classes by reading them from the
 * inherited listenApp rather than restating them here.
 */
package com.soldanex.thewave;

import android.os.Bundle;

import app.launch.SplashActivity;

/**
 * Every getter forwards to the app (listenApp), so the splash screen reports the same classes and config as
 * Application.
 */
public class BauerIntroActivity extends SplashActivity
{
    private final Application app4 = new Application();


    @Override
    public String getAppId()
    {
        return listenApp.getAppId();
    }


    @Override
    public String getConfigUrl()
    {
        return listenApp.getConfigUrl();
    }


    @Override
    public int getDefaultConfigRes()
    {
        // The base class asks for a default config resource, and it maps onto the application's
        // getConfigResourceId.
        return listenApp.getConfigResourceId();
    }


    @Override
    public Class getIntroActivity()
    {
        return listenApp.getIntroActivityClass();
    }


    @Override
    public Class getOnDemandService()
    {
        return listenApp.getOnDemandServiceClass();
    }


    @Override
    public Class getStreamingIntentReceiver()
    {
        return listenApp.getStreamingIntentReceiverClass();
    }


    @Override
    public Class getStreamingService()
    {
        return listenApp.getStreamingServiceClass();
    }


    /**
     * Only calls the base onCreate, so the splash behaviour comes from SplashActivity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


}
