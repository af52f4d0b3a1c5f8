package admeta;

import profiling.ProfileTrigger;

/**
 * Refreshes the stored ad metadata for the next getAdMeta call: re-evaluates the profiles, which
 * writes the external profiles that the user belongs to as "AD_METADATA".
 */
public class AdMetadataUpdateTask implements Runnable {
    public final AdMetadataProvider provider;
    public final boolean userDriving;
    public final boolean inVehicle;

    public AdMetadataUpdateTask(AdMetadataProvider provider, boolean userDriving, boolean inVehicle) {
        this.provider = provider;
        this.userDriving = userDriving;
        this.inVehicle = inVehicle;
    }

    @Override
    public void run() {
        // A new ProfileTrigger is made for each run; nothing is kept between runs.
        new ProfileTrigger().evaluate(provider.context, provider.store);
    }
}
