/*
 * Exposes the stored refresh state as a Room flow. The read goes through
 * EntitlementDaoImpl.readRefreshState and runs again whenever Room sees a write to
 * billing_entitlement_refresh_state.
 */
package billing;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;

import app.billing3.EntitlementDaoImpl;
import app.billing3.FlowProvider;

import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Its flow emits the stored refresh state (null before the first commit) each time it changes.
 */
public final class FlowProviderImpl implements FlowProvider {
    private final RoomDatabase __db;

    public FlowProviderImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public Flow getFlow() {
        // Only that one table is watched, so writes to other tables never re-run the read; the
        // Flow is raw, so callers supply its element type.
        return FlowUtil.createFlow(__db, false, new String[]{"billing_entitlement_refresh_state"},
                connection -> EntitlementDaoImpl.readRefreshState(connection));
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
