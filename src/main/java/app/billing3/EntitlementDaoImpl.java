/*
 * Persists billing state in four SQLite tables through Room: entitlements, per-product entitlement
 * status, purchases and a single refresh-state row. Most overridden methods build or pick one SQL
 * statement and hand a lambda calling a static helper to Room, which runs it as an observable
 * Flow, as a read-only suspending call, or as a writing call inside a transaction. The four insert
 * adapters built in the constructor hold the INSERT OR REPLACE statements and their column
 * bindings, and the insert helpers reuse them. commitAuthoritativeEntitlementStatus wraps the base
 * class logic in one database transaction, so its database work commits or rolls back as one.
 */
package app.billing3;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Supplies the reads and writes that BillingEntitlementCommitter declares, each as one SQL
 * statement or one batch insert; what each method stores or reads is given by its body.
 */
public final class EntitlementDaoImpl extends BillingEntitlementCommitter {
    /**
     * All database work started by this class's instance methods goes through this database.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter pairs one INSERT OR REPLACE statement with a bind method; all four are built
     * once in the constructor and reused for every insert.
     */
    private final EntityInsertAdapter<BillingEntitlementEntity> __insertAdapterOfBillingEntitlementEntity;
    private final EntityInsertAdapter<BillingEntitlementProductStatusEntity> __insertAdapterOfBillingEntitlementProductStatusEntity;
    /**
     * Writes ExistingEntitlement objects as rows of billing_purchases, one column per getter.
     */
    private final EntityInsertAdapter<ExistingEntitlement> __insertAdapterOfExistingEntitlementAsBillingPurchaseEntity;
    private final EntityInsertAdapter<BillingEntitlementRefreshEntity> __insertAdapterOfBillingEntitlementRefreshEntity;

    public EntitlementDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds six placeholders in the column order of the statement; each text field binds NULL
        // when null, and updatedAt is bound as a long with no null check.
        this.__insertAdapterOfBillingEntitlementEntity = new EntityInsertAdapter<BillingEntitlementEntity>() {
            @Override
            protected String createQuery() {
                // On a conflict with a primary or unique key, SQLite deletes the old row and
                // inserts this one, so saving the same entitlement again overwrites it instead of
                // failing.
                return "INSERT OR REPLACE INTO `billing_entitlements` (`entitlementId`,`productId`,`purchaseToken`,`active`,`source`,`updatedAt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, BillingEntitlementEntity entity) {
                if (entity.getEntitlementId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getEntitlementId());
                }
                if (entity.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getProductId());
                }
                if (entity.getPurchaseToken() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getPurchaseToken());
                }
                // Booleans are stored as 1 or 0; the readers below turn them back with != 0.
                statement.bindLong(4, entity.isActive() ? 1L : 0L);
                if (entity.getSource() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getSource());
                }
                statement.bindLong(6, entity.getUpdatedAt());
            }
        };
        // Four placeholders: productId and entitlementId as nullable text, active as 1 or 0,
        // updatedAtMillis as a long.
        this.__insertAdapterOfBillingEntitlementProductStatusEntity = new EntityInsertAdapter<BillingEntitlementProductStatusEntity>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `billing_entitlement_product_status` (`productId`,`entitlementId`,`active`,`updatedAtMillis`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, BillingEntitlementProductStatusEntity entity) {
                if (entity.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getProductId());
                }
                if (entity.getEntitlementId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getEntitlementId());
                }
                statement.bindLong(3, entity.isActive() ? 1L : 0L);
                statement.bindLong(4, entity.getUpdatedAtMillis());
            }
        };
        // Maps ExistingEntitlement onto the eleven columns of billing_purchases; placeholder
        // numbers follow the column list in createQuery, so reordering one without the other
        // shifts every value into the wrong column.
        this.__insertAdapterOfExistingEntitlementAsBillingPurchaseEntity = new EntityInsertAdapter<ExistingEntitlement>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `billing_purchases` (`purchaseToken`,`productId`,`productType`,`orderId`,`purchaseTime`,`purchaseState`,`acknowledged`,`autoRenewing`,`originalJson`,`signature`,`lastSeenAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, ExistingEntitlement existingEntitlement) {
                if (existingEntitlement.getPurchaseToken() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, existingEntitlement.getPurchaseToken());
                }
                if (existingEntitlement.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, existingEntitlement.getProductId());
                }
                if (existingEntitlement.getProductType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, existingEntitlement.getProductType());
                }
                if (existingEntitlement.getOrderId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, existingEntitlement.getOrderId());
                }
                // purchaseTime and lastSeenAt are primitive longs, so they need no null branch,
                // unlike the text fields.
                statement.bindLong(5, existingEntitlement.getPurchaseTime());
                if (existingEntitlement.getPurchaseState() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, existingEntitlement.getPurchaseState());
                }
                // acknowledged and autoRenewing each become 1 or 0.
                statement.bindLong(7, existingEntitlement.isAcknowledged() ? 1L : 0L);
                statement.bindLong(8, existingEntitlement.isAutoRenewing() ? 1L : 0L);
                if (existingEntitlement.getOriginalJson() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, existingEntitlement.getOriginalJson());
                }
                if (existingEntitlement.getSignature() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, existingEntitlement.getSignature());
                }
                statement.bindLong(11, existingEntitlement.getLastSeenAt());
            }
        };
        // Writes the refresh-state row; readRefreshState looks up only singletonId 1, so a row
        // written here with any other id is not returned by it.
        this.__insertAdapterOfBillingEntitlementRefreshEntity = new EntityInsertAdapter<BillingEntitlementRefreshEntity>() {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `billing_entitlement_refresh_state` (`singletonId`,`catalogFingerprint`,`refreshedAtMillis`,`completeSnapshot`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, BillingEntitlementRefreshEntity refreshState) {
                statement.bindLong(1, refreshState.getSingletonId());
                if (refreshState.getCatalogFingerprint() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, refreshState.getCatalogFingerprint());
                }
                statement.bindLong(3, refreshState.getRefreshedAtMillis());
                // completeSnapshot is stored as 1 or 0.
                statement.bindLong(4, refreshState.isCompleteSnapshot() ? 1L : 0L);
            }
        };
    }

    /**
     * Builds one placeholder per product id, for example three ids give IN (?,?,?), and returns a
     * Flow that Room re-runs each time billing_entitlement_product_status changes. The placeholder
     * count is fixed here while the captured list is read again on each run, so the list should
     * keep its size.
     */
    @Override
    public Flow observeEntitlementsForProducts(final List<String> products) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM billing_entitlement_product_status WHERE productId IN (");
        StringUtil.appendPlaceholders(sb, products.size());
        sb.append(") ORDER BY productId");
        final String sql = sb.toString();
        // false runs the query outside a transaction; the table array tells Room which table's
        // changes trigger a new emission.
        return FlowUtil.createFlow(__db, false, new String[]{"billing_entitlement_product_status"},
                connection -> readProductStatusesForFlow(sql, products, connection));
    }

    /**
     * Binds the ids to placeholders 1 to n in iteration order; a null id binds NULL, which no row
     * matches through IN.
     */
    public static List<BillingEntitlementProductStatusEntity> readProductStatusesForFlow(String sql, List<String> productIds, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            Iterator<String> it = productIds.iterator();
            int i = 1;
            while (it.hasNext()) {
                String next = it.next();
                if (next == null) {
                    statement.bindNull(i);
                } else {
                    statement.bindText(i, next);
                }
                i++;
            }
            // Columns are looked up by name in the SELECT * result, which throws if one is absent.
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "productId");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlementId");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAtMillis");
            List<BillingEntitlementProductStatusEntity> statuses = new ArrayList<>();
            // One entity per row in productId order; no match gives an empty list, not null.
            while (statement.step()) {
                String text = statement.isNull(columnIndexOrThrow) ? null : statement.getText(columnIndexOrThrow);
                String text2 = statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2);
                statuses.add(new BillingEntitlementProductStatusEntity(text, text2, ((int) statement.getLong(columnIndexOrThrow3)) != 0, statement.getLong(columnIndexOrThrow4)));
            }
            return statuses;
        } finally {
            // Closing in finally releases the statement even when binding or stepping throws.
            statement.close();
        }
    }

    /**
     * Runs the same product-status query once instead of observing it; the continuation receives
     * the stored status rows for the given ids, in productId order.
     */
    @Override
    public Object queryProductDetails(final List<String> productIds, Continuation<? super List<BillingEntitlementProductStatusEntity>> continuation) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM billing_entitlement_product_status WHERE productId IN (");
        StringUtil.appendPlaceholders(sb, productIds.size());
        sb.append(") ORDER BY productId");
        final String sql = sb.toString();
        // true, false: a read-only connection and no transaction.
        return DBUtil.performSuspending(__db, true, false,
                connection -> readProductStatuses(sql, productIds, connection), continuation);
    }

    /**
     * Same binding and row mapping as readProductStatusesForFlow, used by the one-shot read.
     */
    public static List<BillingEntitlementProductStatusEntity> readProductStatuses(String sql, List<String> productIds, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            Iterator<String> it = productIds.iterator();
            int i = 1;
            while (it.hasNext()) {
                String next = it.next();
                if (next == null) {
                    statement.bindNull(i);
                } else {
                    statement.bindText(i, next);
                }
                i++;
            }
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "productId");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "entitlementId");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAtMillis");
            List<BillingEntitlementProductStatusEntity> statuses = new ArrayList<>();
            while (statement.step()) {
                String text = statement.isNull(columnIndexOrThrow) ? null : statement.getText(columnIndexOrThrow);
                String text2 = statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2);
                statuses.add(new BillingEntitlementProductStatusEntity(text, text2, ((int) statement.getLong(columnIndexOrThrow3)) != 0, statement.getLong(columnIndexOrThrow4)));
            }
            return statuses;
        } finally {
            statement.close();
        }
    }

    /**
     * Emits the list of active entitlement ids again each time billing_entitlements changes.
     */
    @Override
    public Flow observeEntitlements() {
        return FlowUtil.createFlow(__db, false, new String[]{"billing_entitlements"},
                connection -> readActiveEntitlementIds(connection));
    }

    /**
     * Returns only rows with active = 1, ordered by entitlementId; column 0 is the only selected
     * column, and a NULL id is added to the list as null.
     */
    public static List<String> readActiveEntitlementIds(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT entitlementId FROM billing_entitlements WHERE active = 1 ORDER BY entitlementId");
        try {
            List<String> entitlementIds = new ArrayList<>();
            while (statement.step()) {
                String text = statement.isNull(0) ? null : statement.getText(0);
                entitlementIds.add(text);
            }
            return entitlementIds;
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts or replaces the given entitlement rows in a writable transaction (false, true), so
     * an exception part way through rolls back the whole batch.
     */
    @Override
    public Object saveOfferEntities(final List<BillingEntitlementEntity> offers, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> insertEntitlements(this, offers, connection), continuation);
    }

    /**
     * Inserts every entity through the shared adapter on the given connection; returns Unit
     * because the suspending call expects a value.
     */
    public static Unit insertEntitlements(EntitlementDaoImpl dao, List<BillingEntitlementEntity> entities, SQLiteConnection connection) {
        dao.__insertAdapterOfBillingEntitlementEntity.insert(connection, entities);
        return Unit.INSTANCE;
    }

    /**
     * Marks the listed entitlements inactive and stamps them with source and updatedAt, keeping
     * their rows. Example: ids [a, b] give UPDATE billing_entitlements SET active = 0, source = ?,
     * updatedAt = ? WHERE entitlementId IN (?,?).
     */
    @Override
    protected Object persistOffers(final List<String> entitlementIds, final String source, final long updatedAt, Continuation<? super Unit> continuation) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE billing_entitlements SET active = 0, source = ");
        sb.append("?");
        sb.append(", updatedAt = ");
        sb.append("?");
        sb.append(" WHERE entitlementId IN (");
        StringUtil.appendPlaceholders(sb, entitlementIds.size());
        sb.append(")");
        final String sql = sb.toString();
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> updateEntitlementsStatus(sql, source, updatedAt, entitlementIds, connection), continuation);
    }

    /**
     * Placeholders 1 and 2 hold source and updatedAt, so ids start at 3: with ids [a, b], a binds
     * to 3 and b to 4. Ids absent from the table change nothing, and a null id matches no row.
     */
    public static Unit updateEntitlementsStatus(String sql, String source, long updatedAt, List<String> entitlementIds, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (source == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, source);
            }
            statement.bindLong(2, updatedAt);
            Iterator<String> it = entitlementIds.iterator();
            int i = 3;
            while (it.hasNext()) {
                String next = it.next();
                if (next == null) {
                    statement.bindNull(i);
                } else {
                    statement.bindText(i, next);
                }
                i++;
            }
            // One step executes the UPDATE; it yields no rows.
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts or replaces the refresh-state row in a writable transaction.
     */
    @Override
    protected Object storeAuthoritativeStatus(final BillingEntitlementRefreshEntity refreshState, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> insertRefreshState(this, refreshState, connection), continuation);
    }

    public static Unit insertRefreshState(EntitlementDaoImpl dao, BillingEntitlementRefreshEntity refreshState, SQLiteConnection connection) {
        dao.__insertAdapterOfBillingEntitlementRefreshEntity.insert(connection, refreshState);
        return Unit.INSTANCE;
    }

    /**
     * Deletes every row of billing_entitlement_product_status in a writable transaction; status
     * rows exist again only once something inserts them, such as revokeEntitlements.
     */
    @Override
    protected Object prepareCommit(Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> deleteAllProductStatuses(connection), continuation);
    }

    public static Unit deleteAllProductStatuses(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("DELETE FROM billing_entitlement_product_status");
        try {
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts or replaces the given product status rows exactly as passed, active flag included,
     * in a writable transaction.
     */
    @Override
    protected Object revokeEntitlements(final List<BillingEntitlementProductStatusEntity> entitlements, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> insertProductStatuses(this, entitlements, connection), continuation);
    }

    public static Unit insertProductStatuses(EntitlementDaoImpl dao, List<BillingEntitlementProductStatusEntity> statuses, SQLiteConnection connection) {
        dao.__insertAdapterOfBillingEntitlementProductStatusEntity.insert(connection, statuses);
        return Unit.INSTANCE;
    }

    /**
     * Stores each ExistingEntitlement as a billing_purchases row by INSERT OR REPLACE; the
     * acknowledged column gets whatever the object holds.
     */
    @Override
    protected Object acknowledgePurchases(final List<ExistingEntitlement> purchases, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> insertPurchases(this, purchases, connection), continuation);
    }

    public static Unit insertPurchases(EntitlementDaoImpl dao, List<ExistingEntitlement> purchases, SQLiteConnection connection) {
        dao.__insertAdapterOfExistingEntitlementAsBillingPurchaseEntity.insert(connection, purchases);
        return Unit.INSTANCE;
    }

    /**
     * Reads the refresh-state row read-only; the continuation receives null when no row with
     * singletonId 1 exists.
     */
    @Override
    protected Object fetchExistingEntitlements(Continuation<? super BillingEntitlementRefreshEntity> continuation) {
        return DBUtil.performSuspending(this.__db, true, false,
                connection -> readRefreshState(connection), continuation);
    }

    /**
     * Takes at most one row; singletonId is narrowed from long to int and completeSnapshot is
     * turned back from 1 or 0 into a boolean.
     */
    public static BillingEntitlementRefreshEntity readRefreshState(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM billing_entitlement_refresh_state WHERE singletonId = 1 LIMIT 1");
        BillingEntitlementRefreshEntity refreshState;
        try {
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "singletonId");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "catalogFingerprint");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "refreshedAtMillis");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "completeSnapshot");
            if (statement.step()) {
                refreshState = new BillingEntitlementRefreshEntity((int) statement.getLong(columnIndexOrThrow), statement.isNull(columnIndexOrThrow2) ? null : statement.getText(columnIndexOrThrow2), statement.getLong(columnIndexOrThrow3), ((int) statement.getLong(columnIndexOrThrow4)) != 0);
            } else {
                refreshState = null;
            }
            return refreshState;
        } finally {
            statement.close();
        }
    }

    /**
     * Deletes every row of billing_entitlements in a writable transaction, leaving the product
     * status, purchase and refresh-state tables untouched; observeEntitlements then emits an empty
     * list.
     */
    @Override
    protected Object refreshProductDetails(Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true,
                connection -> deleteAllEntitlements(connection), continuation);
    }

    public static Unit deleteAllEntitlements(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("DELETE FROM billing_entitlements");
        try {
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * Runs the base class commitAuthoritativeEntitlementStatus inside one Room transaction with
     * every argument passed through unchanged; the transaction lambda's own continuation, not the
     * caller's, is handed down, and an exception from the base call rolls the transaction back.
     */
    @Override
    public Object commitAuthoritativeEntitlementStatus(List firstList, List secondList, boolean flag, BillingEntitlementRefreshEntity refreshState, List thirdList, String value, Continuation continuation) {
        return DBUtil.performInTransactionSuspending(this.__db,
                transactionContinuation -> commitInTransaction(this, firstList, secondList, flag, refreshState, thirdList, value, transactionContinuation),
                continuation);
    }

    /**
     * Takes the dao as a parameter because a static method has no this; returns what the base call
     * returns, which may be the coroutine suspension marker.
     */
    public static Object commitInTransaction(EntitlementDaoImpl dao, List firstList, List secondList, boolean flag, BillingEntitlementRefreshEntity refreshState, List thirdList, String value, Continuation continuation) {
        return dao.superCommitAuthoritativeEntitlementStatus(firstList, secondList, flag, refreshState, thirdList, value, continuation);
    }

    // Lets the static transaction body reach the base class implementation.
    private Object superCommitAuthoritativeEntitlementStatus(List firstList, List secondList, boolean flag, BillingEntitlementRefreshEntity refreshState, List thirdList, String value, Continuation continuation) {
        return super.commitAuthoritativeEntitlementStatus(firstList, secondList, flag, refreshState, thirdList, value, continuation);
    }

    /**
     * Empty: no column in these tables needs a type converter.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
