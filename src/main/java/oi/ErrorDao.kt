package oi

import androidx.room.Dao
import androidx.room.Insert
import com.welredor.android.errorreporting.db.model.ErrorEntity
import io.reactivex.Single

/**
 * The error store: reported errors wait here until they are published.
 */
@Dao
abstract class ErrorDao {
  /**
   * Stores the error; gives its row id.
   */
  @Insert
  abstract fun insert(error: ErrorEntity): Single<Long>
}
