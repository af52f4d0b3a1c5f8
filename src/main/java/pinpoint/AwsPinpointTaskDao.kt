package pinpoint

import androidx.room.Dao

/**
 * The queued Pinpoint tasks' store of OblenoCoreDatabase.
 */
@Dao
abstract class AwsPinpointTaskDao
