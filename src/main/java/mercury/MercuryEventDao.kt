package mercury

import androidx.room.Dao

/**
 * The Mercury analytics events' store of MercuryEventDatabase.
 */
@Dao
abstract class MercuryEventDao
