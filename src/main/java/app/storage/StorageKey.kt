/*
 * Names each persisted entry with a fixed key string and, for most keys, builds the Preference
 * that reads and writes it through a RepositoryFactory. Plain strings use the factory's string
 * adapter, while other values use its typed adapter, which receives a reflected Type. Generic
 * targets such as List<Int> or Pair<String, Date> are assembled with Moshi's
 * Types.newParameterizedType, because a class literal alone loses type arguments. Each repository
 * call creates a new KeyedPreference, and the key objects hold no state besides their key.
 */
package app.storage

import com.squareup.moshi.Types
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.state.PersistedState
import java.lang.reflect.Type
import java.util.Date

sealed class StorageKey(val key: String) {
    /**
     * Each call builds a fresh KeyedPreference bound to this object's key and backed by the string
     * adapter, so no Moshi conversion happens.
     */
    protected fun stringRepository(factory: RepositoryFactory): Preference<String> =
        KeyedPreference(key, factory.stringAdapter())

    /**
     * The reified form passes only T's erased class literal, so it fits types without type
     * arguments, such as LookalikeData or PersistedState.
     */
    protected inline fun <reified T> typedRepository(factory: RepositoryFactory): Preference<T> =
        typedRepository(
            factory,
            T::class.java
        )

    /**
     * The explicit Type form is needed when the target carries type arguments; the factory passes
     * this Type to its typed adapter.
     */
    protected fun <T> typedRepository(factory: RepositoryFactory, type: Type): Preference<T> =
        KeyedPreference(key, factory.adapter(type))

    /**
     * Declares only the key string; no repository builder is attached to it here.
     */
    object VersionKey : StorageKey("version")

    object UserIdKey : StorageKey("userId") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }
    object ScriptKey : StorageKey("script") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }

    object SessionIdKey : StorageKey("sessionId") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }

    /**
     * Although the name suggests a timestamp, the value is exposed as a String, so any conversion
     * to a number or date happens outside this class.
     */
    object LastActivityKey : StorageKey("lastActivityTimestamp") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }

    // Config
    object ConfigurationKey : StorageKey("configuration")

    // Segments
    object CachedSegmentsKey : StorageKey("cachedSegments") {
        fun repository(factory: RepositoryFactory): Preference<List<Int>> {
            // Int::class.javaObjectType gives java.lang.Integer, since a type argument cannot be
            // the primitive int; the result describes List<Integer>.
            val type = Types.newParameterizedType(
                List::class.java,
                Int::class.javaObjectType
            )
            return typedRepository(factory, type)
        }
    }

    object CachedReactionsKey : StorageKey("cachedReactions") {
        fun repository(factory: RepositoryFactory): Preference<Map<String, List<Int>>> {
            val listType = Types.newParameterizedType(List::class.java, Int::class.javaObjectType)
            // The inner list Type has to exist first because it is an argument of this outer
            // Map<String, List<Integer>>.
            val mapType = Types.newParameterizedType(Map::class.java, String::class.java, listType)

            return typedRepository(factory, mapType)
        }
    }

    object UserIdToLatestFetchedEventTimeKey : StorageKey("userIdToLatestFetchedEventTime") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, Date>> {
            // The stored value is a single Pair of String and Date, so this key holds one entry,
            // not a collection of many.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, Date::class.java)

            return typedRepository(factory, type)
        }
    }

    object UserIdToLastEventFetchMillisKey : StorageKey("userIdToLastEventFetchMillis") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, Long>> {
            // Long::class.javaObjectType gives java.lang.Long, keeping the second component a
            // boxed type as a type argument requires.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, Long::class.javaObjectType)

            return typedRepository(factory, type)
        }
    }

    object LookalikeDataKey : StorageKey("lookalikeData") {
        fun repository(factory: RepositoryFactory): Preference<LookalikeData> {
            // LookalikeData has no type arguments, so the reified overload and its class literal
            // are enough.
            return typedRepository<LookalikeData>(factory)
        }
    }

    object ThirdPartyDataKey : StorageKey("thirdPartyData") {
        fun repository(factory: RepositoryFactory): Preference<Pair<Map<String, String>, Map<String, List<String>>>> {
            // Built from the inside out: the String map, then the String list, then the map
            // holding that list, and finally the outer Pair combining both maps.
            val map = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
            val list = Types.newParameterizedType(List::class.java, String::class.java)
            val setMap = Types.newParameterizedType(Map::class.java, String::class.java, list)
            val type = Types.newParameterizedType(Pair::class.java, map, setMap)

            return typedRepository(factory, type)
        }
    }

    object UserIdToMetricChanceKey : StorageKey("userIdToMetricChance") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, Int>> {
            // Same boxing as the other Int keys: the second component is java.lang.Integer.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, Int::class.javaObjectType)

            return typedRepository(factory, type)
        }
    }

    object QueryStatesKey : StorageKey("queryStates") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, Map<String, QueryState.EventSyncQueryState>>> {
            // The inner map goes from String to EventSyncQueryState and becomes the second
            // component of a Pair whose first component is a String.
            val innerMap = Types.newParameterizedType(Map::class.java, String::class.java, QueryState.EventSyncQueryState::class.java)
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, innerMap)
            return typedRepository(factory, type)
        }
    }

    object InternalQueryStatesKey : StorageKey("internalQueryStates") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, Map<String, QueryState.StateSyncQueryState>>> {
            // Same shape as QueryStatesKey but with StateSyncQueryState values, so the two keys
            // store different value types.
            val innerMap = Types.newParameterizedType(Map::class.java, String::class.java, QueryState.StateSyncQueryState::class.java)
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, innerMap)

            return typedRepository(factory, type)
        }
    }

    object ExternalQueryStatesKey : StorageKey("externalQueryStates") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, String>> {
            // Both components are plain strings, yet the Pair still goes through the typed
            // adapter, not the string adapter.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, String::class.java)
            return typedRepository(factory, type)
        }
    }

    object MigratedLegacyQueryStatesKey : StorageKey("migratedLegacyQueryStates") {
        fun repository(factory: RepositoryFactory): Preference<Pair<String, String>> {
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, String::class.java)
            return typedRepository(factory, type)
        }
    }

    object LastSentStateKey : StorageKey("lastSentState") {
        fun repository(factory: RepositoryFactory): Preference<PersistedState> {
            // T is inferred as PersistedState from the declared return type, which selects the
            // reified overload.
            return typedRepository(factory)
        }
    }

    object DeviceIdKey : StorageKey("deviceId") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }
    object StateSyncChanceKey : StorageKey("stateSyncChance") {
        fun repository(factory: RepositoryFactory): Preference<Int> {
            // T is inferred as Int from the return type, so the value goes through the typed
            // adapter rather than the string adapter.
            return typedRepository(factory)
        }
    }

    object StateSyncScriptKey : StorageKey("stateSyncScript") {
        fun repository(factory: RepositoryFactory): Preference<String> {
            return stringRepository(factory)
        }
    }
}
