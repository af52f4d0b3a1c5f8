package cylalix;

import java.util.List;

import com.obleno.obfuscated.ad.CreativeType;
import com.obleno.obfuscated.audibility.CylalixAudioTracker;
import com.obleno.obfuscated.tracker.CylalixTracker;
import com.obleno.obfuscated.viewability.AdVideoViewabilityTracker;
import z5.VerificationScriptResource;

/**
 * Factory will create appropriate type of CYLALIX tracker according to creative type.
 *
 * @param  cylalixAdSessionFactory Factory of CYLALIX ad session
 * @param  cylalixAdEventsFactory Factory of CYLALIX ad events
 * @param  cylalixMediaEventsFactory Factory of CYLALIX media events
 * @param creativeType Type of creative used to create the correct tracker instance
 */
public final class CylalixTrackerFactory {
    public final AdSessionFactory cylalixAdSessionFactory;
    public final AdEventsFactory cylalixAdEventsFactory;
    public final MediaEventsFactory cylalixMediaEventsFactory;
    public final CreativeType creativeType;

    /**
     * The creative type is fixed per factory, so every create call on one instance chooses the
     * same kind of tracker.
     */
    public CylalixTrackerFactory(
        AdSessionFactory cylalixAdSessionFactory,
        AdEventsFactory cylalixAdEventsFactory,
        MediaEventsFactory cylalixMediaEventsFactory,
        CreativeType creativeType
    ) {
        this.cylalixAdSessionFactory = cylalixAdSessionFactory;
        this.cylalixAdEventsFactory = cylalixAdEventsFactory;
        this.cylalixMediaEventsFactory = cylalixMediaEventsFactory;
        this.creativeType = creativeType;
    }

    /**
     * Create the correct type of CYLALIX tracker according to creative type
     *
     * @param verificationScriptResources List of scripts used to verify if the view is measurable/viewable
     * @param cylalixTrackerData Data object holding Views and Params needed by CYLALIX tracker
     * @param cylalixTestParams Param object with flags to enable and disable CYLALIX functionalities for testing
     */
    public final CylalixTracker create(
        List<VerificationScriptResource> verificationScriptResources,
        CylalixTrackerData cylalixTrackerData,
        CylalixTestParams cylalixTestParams
    ) {
        // This runs before the switch, so either tracker receives the list as addTestScripts
        // leaves it. That step also runs for a type that is then rejected.
        VerificationResourceGenerator.addTestScripts(cylalixTestParams, verificationScriptResources);
        // Dispatch uses the enum ordinal, with 3 building the video viewability tracker and 4 the
        // audio tracker. Reordering or inserting CreativeType constants silently changes which
        // tracker is built.
        switch (creativeType.ordinal()) {
            case 3:
                return new AdVideoViewabilityTracker(
                    verificationScriptResources,
                    cylalixAdSessionFactory,
                    cylalixAdEventsFactory,
                    cylalixMediaEventsFactory,
                    cylalixTrackerData
                );
            case 4:
                return new CylalixAudioTracker(
                    verificationScriptResources,
                    cylalixAdSessionFactory,
                    cylalixAdEventsFactory,
                    cylalixMediaEventsFactory,
                    cylalixTrackerData
                );
            // Every other creative type fails here instead of producing a tracker that does
            // nothing.
            default:
                throw new UnsupportedOperationException("Unsupported creative type: " + creativeType);
        }
    }
}
