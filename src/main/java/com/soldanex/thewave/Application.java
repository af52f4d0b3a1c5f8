/*
 * Supplies the framework base application with this app's concrete parts: the splash activity, the
 * on-demand and streaming service classes and the media intent receiver, plus the app id, a
 * bundled raw config resource and a remote config URL. Every getter returns a constant, so
 * repeated calls always give the same answer.
 */
package com.soldanex.thewave;

import com.bratebex.listen.controller.ListenMainApplication;
import com.soldanex.thewave.receiver.StreamingIntentReceiver;

public class Application extends ListenMainApplication
{


    @Override
    public Class getIntroActivityClass()
    {
        return BauerIntroActivity.class;
    }


    @Override
    public Class getOnDemandServiceClass()
    {
        return BauerOnDemandService.class;
    }


    @Override
    public Class getStreamingIntentReceiverClass()
    {
        return StreamingIntentReceiver.class;
    }


    @Override
    public Class getStreamingServiceClass()
    {
        return BauerStreamingService.class;
    }


    @Override
    public String getAppId()
    {
        return "twa";
    }


    @Override
    public int getConfigResourceId()
    {
        return R.raw.bauer_twa_android_config_9_0;
    }


    @Override
    public String getConfigUrl()
    {
        return "https://apps.example/startup/stationapps/twa_android_config_9_0.xml";
    }


}
