/*
 * Maps stream elements through one of sixteen stateless functions, each exposed as a shared
 * constant and chosen by the id passed at construction. The functions read single settings out of
 * an SdkConfiguration, turn a connectivity status into a boolean, reshape Pair elements, filter
 * alias lists against configuration, and turn errors into Completable results. Ids 0 to 14 each
 * have a case, and id 15 or any other id returns an already completed Completable whatever the
 * element. Every function casts its input, so a selector must only be applied to the element type
 * its case expects.
 */
package app.internal;

import arrow.core.Either;

import com.welredor.android.EventTrackerImpl;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.model.QueryStateKt;
import com.welredor.android.identify.api.model.SetPropertiesResponse;
import com.welredor.android.network.NetworkConnectivityProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.text.StringsKt__StringsKt;

import retrofit2.HttpException;

import io.reactivex.Completable;

import io.reactivex.functions.Function;

/**
 * Stream mapping functions, the one applied being selected by {@link #id}.
 */
public final class ConfigSelector implements Function {
    /**
     * The constants are the instances meant for reuse; a new selector built with the same id
     * behaves identically, since id is its only state.
     */
    public static final ConfigSelector EVENT_TRACKER_ERROR = new ConfigSelector(0);
    public static final ConfigSelector CTV_ENGAGEMENT_EVENT_SECONDS = new ConfigSelector(1);
    public static final ConfigSelector EVENT_ENGINE_CONNECTED = new ConfigSelector(2);
    public static final ConfigSelector TRIMMED = new ConfigSelector(3);
    public static final ConfigSelector STATE_ENGINE_CONNECTED = new ConfigSelector(4);
    public static final ConfigSelector CONNECTED = new ConfigSelector(5);
    public static final ConfigSelector EMPTY_ON_ERROR = new ConfigSelector(6);
    public static final ConfigSelector NETWORK_AVAILABLE = new ConfigSelector(7);
    public static final ConfigSelector PAIR_FIRST = new ConfigSelector(8);
    public static final ConfigSelector SESSION_LENGTH_MILLIS = new ConfigSelector(9);
    public static final ConfigSelector RIGHT = new ConfigSelector(10);
    public static final ConfigSelector COMPLETE_ON_NETWORK_ERROR = new ConfigSelector(11);
    public static final ConfigSelector USER_ID_AND_SEGMENTS = new ConfigSelector(12);
    public static final ConfigSelector TPD_ALIASES_FILTER = new ConfigSelector(13);
    public static final ConfigSelector TPD_USAGE = new ConfigSelector(14);
    public static final ConfigSelector COMPLETE_ON_ERROR = new ConfigSelector(15);
    public final int id;

    public ConfigSelector(int id) {
        this.id = id;
    }

    @Override
    public final Object apply(Object o) {
        switch (id) {
            case 0:
                return EventTrackerImpl.g((Throwable) o);
            case 1:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    return configuration.getCtvEngagementEventSeconds();
                }
            case 2:
                {
                    NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) o;
                    // Every status other than NOT_CONNECTED counts as connected, so ids 2, 4, 5
                    // and 7 all give the same result for the same status.
                    return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
                }
            case 3:
                {
                    String text = (String) o;
                    return StringsKt__StringsKt.trim((CharSequence) text).toString();
                }
            case 4:
                {
                    NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) o;
                    return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
                }
            case 5:
                {
                    NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) o;
                    return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
                }
            case 6:
                // The element is ignored and an empty string is returned for every input.
                return "";
            case 7:
                {
                    NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) o;
                    return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
                }
            case 8:
                {
                    Pair pair = (Pair) o;
                    return (String) pair.getFirst();
                }
            case 9:
                {
                    SdkConfiguration configuration = (SdkConfiguration) o;
                    // Converts seconds to milliseconds, and the long literal makes the product a
                    // long: a setting of 1800 gives 1800000.
                    return configuration.getSessionLengthInSeconds() * 1000L;
                }
            case 10:
                {
                    SetPropertiesResponse response = (SetPropertiesResponse) o;
                    // Wraps the response as the right side of an Either, so it can be merged with
                    // streams of Either values.
                    return Either.Companion.right(response);
                }
            case 11:
                {
                    Throwable error = (Throwable) o;
                    // network failures are swallowed, anything else is propagated
                    return (error instanceof IOException || error instanceof HttpException)
                            ? Completable.complete()
                            : Completable.error(error);
                }
            case 12:
                {
                    Pair pair = (Pair) o;
                    String userId = (String) pair.component1();
                    Map queryStates = (Map) pair.component2();
                    // The user id passes through unchanged, while the query-state map is reduced
                    // by QueryStateKt.segments into the second component of a new Pair.
                    return new Pair<>(userId, QueryStateKt.segments(queryStates));
                }
            case 13:
                {
                    Pair pair = (Pair) o;
                    List aliasInfoList = (List) pair.component1();
                    SdkConfiguration configuration = (SdkConfiguration) pair.component2();
                    // keep only the aliases whose tag is configured as a third-party data alias
                    ArrayList filtered = new ArrayList<>();
                    // Input order is kept and each alias is tested on its own tag. With configured
                    // aliases a and b, tags a, c, b keep a and b, and an empty alias list yields
                    // an empty list.
                    for (Object item : aliasInfoList) {
                        ui.a_2 aliasInfo = (ui.a_2) item;
                        if (configuration.getTpdAliases().contains(aliasInfo.getTag())) {
                            filtered.add(item);
                        }
                    }
                    return filtered;
                }
            case 14:
                {
                    Pair pair = (Pair) o;
                    Pair userIdAndQueryStates = (Pair) pair.component1();
                    SdkConfiguration configuration = (SdkConfiguration) pair.component2();
                    String userId = (String) userIdAndQueryStates.component1();
                    Map queryStates = (Map) userIdAndQueryStates.component2();
                    // The nested pair is unpacked so that the user id, the usage derived from the
                    // query-state map and the configuration become the three constructor
                    // arguments, in that order.
                    return new g4.f_2<>(userId,
                            com.welredor.android.thirdparty.c_2.a_2._access$getTpdUsage(
                                    com.welredor.android.thirdparty.c_2.Companion, queryStates),
                            configuration);
                }
            default:
                // Reached by id 15, the COMPLETE_ON_ERROR instance, and by any id outside 0 to 14;
                // the element is discarded whether or not it is an error.
                return Completable.complete();
        }
    }
}
