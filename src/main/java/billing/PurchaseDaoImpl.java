/*
 * Implements the empty PurchaseDao over the given database, keeping the handle but running no
 * queries and needing no type converters.
 */
package billing;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class PurchaseDaoImpl implements PurchaseDao {
    private final RoomDatabase __db;

    public PurchaseDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
