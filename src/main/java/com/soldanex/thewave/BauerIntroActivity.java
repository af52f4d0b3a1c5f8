package com.soldanex.thewave;

import android.os.Bundle;

import app.launch.SplashActivity;

/**
 * Every getter forwards to app4, so the splash screen reports the same classes and config as
 * Application.
 */
public class BauerIntroActivity extends SplashActivity
{
    private final Application app4 = new Application();


    @Override
    public String getAppId()
    {
        return app4.getAppId();
    }


    @Override
    public String getConfigUrl()
    {
        return app4.getConfigUrl();
    }


    @Override
    public int getDefaultConfigRes()
    {
        return app4.getConfigResourceId();
    }


    @Override
    public Class getIntroActivity()
    {
        return app4.getIntroActivityClass();
    }


    @Override
    public Class getOnDemandService()
    {
        return app4.getOnDemandServiceClass();
    }


    @Override
    public Class getStreamingIntentReceiver()
    {
        return app4.getStreamingIntentReceiverClass();
    }


    @Override
    public Class getStreamingService()
    {
        return app4.getStreamingServiceClass();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Adds nothing beyond the base behaviour; kept as an override point.
        super.onCreate(savedInstanceState);
    }


}
