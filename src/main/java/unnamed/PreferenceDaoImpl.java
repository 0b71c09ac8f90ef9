/*
 * Stores and reads long values keyed by string in a Preference table via Room. Inserts run in a
 * transaction and replace any row with the same key. Reads bind the key into a single-column query
 * and always close the cursor and release the statement.
 */
package unnamed;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

public final class PreferenceDaoImpl implements PreferenceDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Preference> insertAdapter;

    public PreferenceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Preference>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final Preference entity) {
                // Null key or value is bound as SQL NULL, keeping positions 1 and 2 aligned with
                // the column list.
                if (entity.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getKey());
                }
                if (entity.getValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getValue());
                }
            }
        };
    }

    @Override
    public void insertPreference(final Preference preference) {
        // Room rejects this blocking call inside a suspending transaction. endTransaction in
        // finally rolls back unless setTransactionSuccessful was reached.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(preference);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Long getLongValue(final String key) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final Long _result;
            // Null comes back both when no row has the key and when the stored value is NULL, so
            // callers cannot tell these apart.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Room asks for this list, and the table needs no type converters for its string and long
     * columns.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
