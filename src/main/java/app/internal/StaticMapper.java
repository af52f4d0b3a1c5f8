/*
 * Holds stateless stream steps that need no captured object, exposed as one shared constant per
 * id. Most cases read a single configuration field, such as a flag or a cache size limit, or pick
 * one side of a Pair. The rest convert a list element by element, replace any error with an empty
 * list, or turn tags into a lookup map.
 */
package app.internal;

import com.welredor.android.EventTrackerImpl;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.i_2;
import com.welredor.android.event.SegmentEventProcessorImpl;
import com.welredor.android.event.db.model.EventEntity;
import com.welredor.android.thirdparty.ThirdPartyDataEventProcessorImpl;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import mapping.EventMapper;
import tags.NamedTag;

public final class StaticMapper implements io.reactivex.functions.Function {
  /**
   * Shared instances are enough because apply reads only id and never changes it.
   */
  public static final StaticMapper EVENT_TRACKER_CONFIG_MAPPER = new StaticMapper(0);
  public static final StaticMapper ENGAGEMENT_ENABLED_MAPPER = new StaticMapper(1);
  public static final StaticMapper IMMEDIATE_START_MAPPER = new StaticMapper(2);
  public static final StaticMapper PAIR_FIRST_MAPPER = new StaticMapper(3);
  /**
   * Cases 4, 7 and 9 all return the events cache size limit; they differ only in where they are
   * used.
   */
  public static final StaticMapper EVENTS_CACHE_LIMIT_MAPPER = new StaticMapper(4);
  public static final StaticMapper EVENT_PAIR_WITH_EMPTY_MAP_MAPPER = new StaticMapper(5);
  public static final StaticMapper EVENT_ENTITY_TO_EVENT_MAPPER = new StaticMapper(6);
  public static final StaticMapper SEGMENT_CACHE_LIMIT_MAPPER = new StaticMapper(7);
  /**
   * Cases 8 and 10 behave identically: any Throwable becomes an empty list, so an upstream failure
   * looks like no data.
   */
  public static final StaticMapper EMPTY_LIST_ON_ERROR_MAPPER = new StaticMapper(8);
  public static final StaticMapper SEGMENT_EVENTS_CACHE_LIMIT_MAPPER = new StaticMapper(9);
  public static final StaticMapper EMPTY_LIST_ON_ERROR_ALT_MAPPER = new StaticMapper(10);
  public static final StaticMapper THIRD_PARTY_LIST_MAPPER = new StaticMapper(11);
  public static final StaticMapper TAG_NAME_PAIR_MAPPER = new StaticMapper(12);
  /**
   * Chooses the branch; ids 12 and above run the tag-map body.
   */
  public final int id;

  public StaticMapper(int id) {
    this.id = id;
  }

  @Override
  public final Object apply(Object obj) {
    switch (this.id) {
      case 0:
        return EventTrackerImpl.a((SdkConfiguration) obj);
      case 1:
        {
          SdkConfiguration configuration = (SdkConfiguration) obj;
          Intrinsics.checkNotNullParameter(configuration, "it");
          return configuration.getEngagementEnabled();
        }
      case 2:
        {
          SdkConfiguration configuration = (SdkConfiguration) obj;
          Intrinsics.checkNotNullParameter(configuration, "it");
          return configuration.getImmediateStart();
        }
      case 3:
        {
          Pair pair = (Pair) obj;
          Intrinsics.checkNotNullParameter(pair, "it");
          // Returns the first element as is; its type depends on what the emitted Pair holds.
          return pair.getFirst();
        }
      case 4:
        {
          SdkConfiguration configuration = (SdkConfiguration) obj;
          com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
          Intrinsics.checkNotNullParameter(configuration, "it");
          return configuration.getEventsCacheSizeLimit();
        }
      case 5:
        {
          com.welredor.android.event.d_2.a_2 events = (com.welredor.android.event.d_2.a_2) obj;
          com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
          Intrinsics.checkNotNullParameter(events, "it");
          // Same Pair layout as ChainMapper case 2, but with an empty map in place of captured
          // query states.
          return new Pair<>(MapsKt.emptyMap(), events);
        }
      case 6:
        {
          Iterable iterable = (List) obj;
          i_2.a_2 companion = i_2.Companion;
          Intrinsics.checkNotNullParameter(iterable, "events");
          // The input is a List, so the capacity equals its size and the output keeps the input
          // order.
          ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
          for (EventEntity entity : (Iterable<EventEntity>) iterable) {
            list.add(EventMapper.mapToEvent(entity));
          }
          return list;
        }
      case 7:
        {
          SdkConfiguration configuration = (SdkConfiguration) obj;
          Intrinsics.checkNotNullParameter(configuration, "it");
          return configuration.getEventsCacheSizeLimit();
        }
      case 8:
        Intrinsics.checkNotNullParameter((Throwable) obj, "it");
        return CollectionsKt.emptyList();
      case 9:
        {
          SdkConfiguration configuration = (SdkConfiguration) obj;
          SegmentEventProcessorImpl.a_2 companion = SegmentEventProcessorImpl.Companion;
          Intrinsics.checkNotNullParameter(configuration, "it");
          return configuration.getEventsCacheSizeLimit();
        }
      case 10:
        Intrinsics.checkNotNullParameter((Throwable) obj, "it");
        return CollectionsKt.emptyList();
      case 11:
        {
          Pair pair = (Pair) obj;
          ThirdPartyDataEventProcessorImpl.a_2 companion = ThirdPartyDataEventProcessorImpl.Companion;
          Intrinsics.checkNotNullParameter(pair, "it");
          // The cast assumes the second element is a List; any other type throws
          // ClassCastException.
          return (List) pair.getSecond();
        }
      default:
        {
          Iterable iterable = (List) obj;
          Intrinsics.checkNotNullParameter(iterable, "list");
          ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
          for (NamedTag tag : (Iterable<NamedTag>) iterable) {
            list.add(TuplesKt.to(tag.getTag(), tag.getName()));
          }
          // Each tag becomes a key mapped to its name; when a tag repeats, the later pair
          // overwrites the earlier one. For example, (a, x) then (a, y) gives {a=y}, and an empty
          // list gives an empty map.
          return MapsKt.toMap(list);
        }
    }
  }
}
