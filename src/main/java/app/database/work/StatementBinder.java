/*
 * Collects bound values in a list rather than binding them to a real statement. SQL's 1-based
 * parameter positions map to 0-based list slots, and skipped positions are padded with null.
 */
package app.database.work;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteProgram;

public final class StatementBinder implements SupportSQLiteProgram {
    public List<Object> bindings = new ArrayList<>();

    public final void bind(int index, Object value) {
        index -= 1; // SQL parameter index starts from 1 but `bindings` starts from 0
        // The list grows to fit the index. For example, bind(3, x) on an empty list adds nulls at
        // slots 0 to 2 and then sets slot 2, giving [null, null, x]. An index of 0 or less becomes
        // negative, and set throws IndexOutOfBoundsException.
        if (index >= bindings.size()) {
            for (int i = bindings.size(); i <= index; i++) {
                bindings.add(null);
            }
        }
        bindings.set(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bind(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        bind(index, value);
    }

    @Override
    public void bindNull(int index) {
        // An explicit null is stored the same way as a padded gap, so the two cannot be told
        // apart.
        bind(index, null);
    }

    @Override
    public void bindString(int index, String value) {
        bind(index, value);
    }

    @Override
    public void clearBindings() {
        bindings.clear();
    }

    @Override
    public void close() {
    }
}
