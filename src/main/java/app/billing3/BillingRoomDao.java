/*
 * Stores and reads four SQLite tables through Room: billing_products, billing_base_plans,
 * billing_offers and billing_pricing_phases. Writes go through one EntityInsertAdapter per table,
 * built once in the constructor. Each adapter binds an entity's fields column by column into an
 * INSERT OR REPLACE statement. The storeX methods hand a whole list to that adapter inside a write
 * transaction, and the clearX methods run a DELETE on the whole table. Reads come in two forms:
 * the suspending queryX methods run a SELECT once, while the getXFlow methods wrap the static
 * readX mappers in a Flow that reruns when its table changes. syncAll runs the inherited
 * implementation inside one transaction opened by performInTransactionSuspending.
 */
package app.billing3;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

/**
 * Implements the storage hooks of BillingSync against the Room database. Each query, clear and
 * store override wraps its SQL in DBUtil.performSuspending, and each flow getter wraps its SQL in
 * FlowUtil.createFlow, so the SQLite connection is only used inside the block that Room passes in.
 */
public final class BillingRoomDao extends BillingSync {
    /**
     * Database passed in by the caller. Every suspending call below borrows a connection from it
     * for the length of one block, and its table invalidations drive the flows returned by the
     * getXFlow methods.
     */
    private final RoomDatabase __db;
    /**
     * One insert adapter per table. Each compiles the INSERT OR REPLACE text from its createQuery
     * and binds one entity per row. The same adapter is reused by every store call for the life of
     * this object.
     */
    private final EntityInsertAdapter __insertAdapterOfBasePlan;
    private final EntityInsertAdapter __insertAdapterOfOffer;
    private final EntityInsertAdapter __insertAdapterOfPricingPhase;
    private final EntityInsertAdapter __insertAdapterOfProduct;

    /**
     * Builds all four adapters eagerly, so the bind code exists before any store call. The
     * adapters hold no connection of their own; the connection is supplied on each insert call by
     * the static insertX helpers.
     */
    public BillingRoomDao(RoomDatabase __db) {
        this.__db = __db;
        // Binds a product to the nine ? slots, 1-based, in the order of the column list in
        // createQuery. A null getter result becomes bindNull, so the column stores SQL NULL rather
        // than an empty string or zero, and the readers turn that NULL back into a Java null.
        this.__insertAdapterOfProduct = new EntityInsertAdapter<BillingProductEntity>() {
            protected void bind(SQLiteStatement statement, BillingProductEntity entity) {
                if (entity.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getProductId());
                }
                if (entity.getProductType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getProductType());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getDescription());
                }
                if (entity.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getName());
                }
                if (entity.getOneTimePriceFormatted() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getOneTimePriceFormatted());
                }
                // The amount is a boxed Long so that null can stand for no value. When present it
                // is unboxed and stored as a 64-bit integer; for example, a value of 1990000 is
                // bound as the integer 1990000 in slot 7.
                if (entity.getOneTimePriceAmountMicros() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getOneTimePriceAmountMicros().longValue());
                }
                if (entity.getOneTimePriceCurrencyCode() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getOneTimePriceCurrencyCode());
                }
                // lastFetchedAt is a primitive long, so it has no null branch and slot 9 always
                // receives an integer. Both product readers read it back with getLong and no
                // isNull check.
                statement.bindLong(9, entity.getLastFetchedAt());
            }

            protected String createQuery() {
                // OR REPLACE means that an insert colliding with an existing row on a unique or
                // primary key deletes that row and writes the new one. For example, storing the
                // same product twice leaves one row holding the later values instead of failing
                // with a constraint error.
                return "INSERT OR REPLACE INTO `billing_products` (`productId`,`productType`,`title`,`description`,`name`,`oneTimePriceFormatted`,`oneTimePriceAmountMicros`,`oneTimePriceCurrencyCode`,`lastFetchedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Base plan rows carry seven columns. priceAmountMicros is nullable here and goes through
        // bindNull when absent, unlike the pricing-phase table, where a column with the same name
        // is bound as a primitive.
        this.__insertAdapterOfBasePlan = new EntityInsertAdapter<BillingBasePlanEntity>() {
            protected void bind(SQLiteStatement statement, BillingBasePlanEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getId());
                }
                if (entity.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getProductId());
                }
                if (entity.getBasePlanId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getBasePlanId());
                }
                if (entity.getBillingPeriod() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getBillingPeriod());
                }
                if (entity.getPriceFormatted() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getPriceFormatted());
                }
                if (entity.getPriceAmountMicros() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getPriceAmountMicros().longValue());
                }
                if (entity.getPriceCurrencyCode() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getPriceCurrencyCode());
                }
            }

            protected String createQuery() {
                // The placeholder count must equal both the column count and the highest bind
                // index used in bind. Adding a column means changing this list, the bind method,
                // and both readers of this table.
                return "INSERT OR REPLACE INTO `billing_base_plans` (`id`,`productId`,`basePlanId`,`billingPeriod`,`priceFormatted`,`priceAmountMicros`,`priceCurrencyCode`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        // Offer rows mix six nullable text columns with two boolean flags, giving eight bound
        // slots in total.
        this.__insertAdapterOfOffer = new EntityInsertAdapter<BillingOfferEntity>() {
            protected void bind(SQLiteStatement statement, BillingOfferEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getId());
                }
                if (entity.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getProductId());
                }
                if (entity.getBasePlanId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getBasePlanId());
                }
                if (entity.getOfferId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getOfferId());
                }
                if (entity.getOfferToken() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getOfferToken());
                }
                // pricingPhasesJson is stored as plain text. Nothing in this class parses it, and
                // the billing_pricing_phases table is written separately through
                // storePricingPhases.
                if (entity.getPricingPhasesJson() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getPricingPhasesJson());
                }
                // SQLite has no boolean storage class, so true is stored as 1 and false as 0. The
                // offer readers turn the value back into a boolean by comparing it with zero.
                long tmp = entity.getHasFreeTrial() ? 1L : 0L;
                statement.bindLong(7, tmp);
                // hasDiscount in slot 8 uses the same encoding. Both flags are primitives, so a
                // row written here never holds NULL in either column.
                long tmp_1 = entity.getHasDiscount() ? 1L : 0L;
                statement.bindLong(8, tmp_1);
            }

            protected String createQuery() {
                return "INSERT OR REPLACE INTO `billing_offers` (`id`,`productId`,`basePlanId`,`offerId`,`offerToken`,`pricingPhasesJson`,`hasFreeTrial`,`hasDiscount`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        // Pricing phases bind eleven columns. phaseIndex, priceAmountMicros and billingCycleCount
        // are primitives and go straight to bindLong; the rest are nullable text and fall back to
        // bindNull.
        this.__insertAdapterOfPricingPhase = new EntityInsertAdapter<BillingPricingPhaseEntity>() {
            protected void bind(SQLiteStatement statement, BillingPricingPhaseEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getId());
                }
                if (entity.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getProductId());
                }
                if (entity.getBasePlanId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getBasePlanId());
                }
                if (entity.getOfferId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getOfferId());
                }
                // phaseIndex is an int widened to long for bindLong, so an index of 2 is stored as
                // 2. The pricing-phase queries sort the phases of one offer by this column.
                statement.bindLong(5, entity.getPhaseIndex());
                if (entity.getFormattedPrice() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getFormattedPrice());
                }
                // priceAmountMicros has no null branch in this table, unlike the base-plan and
                // product adapters. Every stored phase therefore carries an integer amount.
                statement.bindLong(7, entity.getPriceAmountMicros());
                if (entity.getPriceCurrencyCode() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getPriceCurrencyCode());
                }
                if (entity.getBillingPeriod() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getBillingPeriod());
                }
                // billingCycleCount is also widened from int. Both pricing-phase readers narrow it
                // back with an (int) cast.
                statement.bindLong(10, entity.getBillingCycleCount());
                if (entity.getRecurrenceMode() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, entity.getRecurrenceMode());
                }
            }

            protected String createQuery() {
                // Eleven placeholders match eleven columns, and the order of this list decides
                // which bind index feeds which column.
                return "INSERT OR REPLACE INTO `billing_pricing_phases` (`id`,`productId`,`basePlanId`,`offerId`,`phaseIndex`,`formattedPrice`,`priceAmountMicros`,`priceCurrencyCode`,`billingPeriod`,`billingCycleCount`,`recurrenceMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    // Clears the billing_base_plans table.
    @Override // app.billing3.BillingSync
    protected Object clearBasePlans(Continuation continuation) {
        // The two boolean flags ask Room for a writable connection and for a transaction around
        // the block. As a result, the DELETE runs and commits as one unit, apart from other
        // writers.
        return DBUtil.performSuspending(this.__db, false, true, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare("DELETE FROM billing_base_plans");
            try {
                // A DELETE produces no rows, so a single step runs it to completion. The finally
                // block closes the statement even when step throws. Unit is the value Kotlin
                // expects from a suspend function that returns nothing.
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    // Clears the billing_offers table.
    @Override // app.billing3.BillingSync
    protected Object clearOffers(Continuation continuation) {
        // Same pattern as clearBasePlans. On an empty table the DELETE simply removes nothing and
        // returns normally.
        return DBUtil.performSuspending(this.__db, false, true, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare("DELETE FROM billing_offers");
            try {
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    // Clears the billing_pricing_phases table.
    @Override // app.billing3.BillingSync
    protected Object clearPricingPhases(Continuation continuation) {
        // Same writable, transactional DELETE on billing_pricing_phases. It has no WHERE clause,
        // so every phase row of every offer is removed.
        return DBUtil.performSuspending(this.__db, false, true, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare("DELETE FROM billing_pricing_phases");
            try {
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    // Clears the billing_products table.
    @Override // app.billing3.BillingSync
    protected Object clearProducts(Continuation continuation) {
        // Removes every product row in its own transaction. The base-plan, offer and phase tables
        // are untouched unless their own clear methods are called.
        return DBUtil.performSuspending(this.__db, false, true, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare("DELETE FROM billing_products");
            try {
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    /**
     * Reads the whole billing_base_plans table once. The Object return type and the Continuation
     * parameter are the Java form of a Kotlin suspend function, so the list may reach the caller
     * through the continuation rather than through the return value.
     */
    @Override // app.billing3.BillingSync
    public Object queryBasePlans(Continuation continuation) {
        final String _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId";
        // The flags ask for a read-only connection and no explicit transaction. A single SELECT
        // needs neither a writer nor a transaction to read its rows.
        return DBUtil.performSuspending(this.__db, true, false, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
            try {
                // Column positions are resolved by name once, before the loop, because SELECT *
                // returns columns in table order. If a column is missing, this lookup throws
                // instead of silently mapping the wrong fields.
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
                int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
                int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
                int _columnIndexOfPriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceFormatted");
                int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
                int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
                // An empty table yields an empty list, never null.
                ArrayList arrayList = new ArrayList();
                // step returns true while another row is available. Ordering by productId and then
                // basePlanId keeps the list order the same between calls, and SQLite sorts NULL
                // keys ahead of any text.
                while (_stmt.step()) {
                    // Every base-plan column is nullable, so each one is checked with isNull and
                    // SQL NULL becomes a Java null. priceAmountMicros is boxed with Long.valueOf
                    // so that a null amount survives the read.
                    BillingBasePlanEntity _item = new BillingBasePlanEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfBillingPeriod) ? null : _stmt.getText(_columnIndexOfBillingPeriod), _stmt.isNull(_columnIndexOfPriceFormatted) ? null : _stmt.getText(_columnIndexOfPriceFormatted), _stmt.isNull(_columnIndexOfPriceAmountMicros) ? null : Long.valueOf(_stmt.getLong(_columnIndexOfPriceAmountMicros)), _stmt.isNull(_columnIndexOfPriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfPriceCurrencyCode));
                    arrayList.add(_item);
                }
                // The list is returned from inside the try block, and the finally block closes the
                // statement before Room takes the connection back.
                return arrayList;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    @Override // app.billing3.BillingSync
    public Object queryOffers(Continuation continuation) {
        // Offers come back grouped by product, then by base plan, then by offer id, following the
        // nesting of the three key columns.
        final String _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId";
        return DBUtil.performSuspending(this.__db, true, false, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
                int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
                int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
                int _columnIndexOfOfferToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerToken");
                int _columnIndexOfPricingPhasesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingPhasesJson");
                int _columnIndexOfHasFreeTrial = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasFreeTrial");
                int _columnIndexOfHasDiscount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasDiscount");
                ArrayList arrayList = new ArrayList();
                while (_stmt.step()) {
                    // Each flag is read as a long, narrowed to int and compared with 0, so a
                    // stored 1 gives true and a stored 0 gives false. The two flag columns are
                    // read without an isNull check.
                    BillingOfferEntity _item = new BillingOfferEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfOfferId) ? null : _stmt.getText(_columnIndexOfOfferId), _stmt.isNull(_columnIndexOfOfferToken) ? null : _stmt.getText(_columnIndexOfOfferToken), _stmt.isNull(_columnIndexOfPricingPhasesJson) ? null : _stmt.getText(_columnIndexOfPricingPhasesJson), ((int) _stmt.getLong(_columnIndexOfHasFreeTrial)) != 0, ((int) _stmt.getLong(_columnIndexOfHasDiscount)) != 0);
                    arrayList.add(_item);
                }
                return arrayList;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    @Override // app.billing3.BillingSync
    public Object queryPricingPhases(Continuation continuation) {
        // The sort ends with phaseIndex, so the phases of one offer come back in index order. For
        // example, a three-phase offer returns indexes 0, 1, 2 in that order.
        final String _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex";
        return DBUtil.performSuspending(this.__db, true, false, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
            try {
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
                int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
                int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
                int _columnIndexOfPhaseIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phaseIndex");
                int _columnIndexOfFormattedPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "formattedPrice");
                int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
                int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
                int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
                int _columnIndexOfBillingCycleCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingCycleCount");
                int _columnIndexOfRecurrenceMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recurrenceMode");
                ArrayList arrayList = new ArrayList();
                while (_stmt.step()) {
                    // phaseIndex, priceAmountMicros and billingCycleCount are read with getLong
                    // and no isNull check, which matches the primitives the adapter binds. The two
                    // int fields are narrowed from long with an (int) cast.
                    BillingPricingPhaseEntity _item = new BillingPricingPhaseEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfOfferId) ? null : _stmt.getText(_columnIndexOfOfferId), (int) _stmt.getLong(_columnIndexOfPhaseIndex), _stmt.isNull(_columnIndexOfFormattedPrice) ? null : _stmt.getText(_columnIndexOfFormattedPrice), _stmt.getLong(_columnIndexOfPriceAmountMicros), _stmt.isNull(_columnIndexOfPriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfPriceCurrencyCode), _stmt.isNull(_columnIndexOfBillingPeriod) ? null : _stmt.getText(_columnIndexOfBillingPeriod), (int) _stmt.getLong(_columnIndexOfBillingCycleCount), _stmt.isNull(_columnIndexOfRecurrenceMode) ? null : _stmt.getText(_columnIndexOfRecurrenceMode));
                    arrayList.add(_item);
                }
                return arrayList;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    /**
     * Looks up one product by productId and returns it, or returns null when no row matches.
     */
    @Override // app.billing3.BillingSync
    public Object queryProduct(String productId, Continuation continuation) {
        // LIMIT 1 stops the query after the first match, so step is called at most once below.
        final String _sql = "SELECT * FROM billing_products WHERE productId = ? LIMIT 1";
        return DBUtil.performSuspending(this.__db, true, false, _connection -> {
            BillingProductEntity _result;
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
            try {
                // A null productId binds SQL NULL. In SQL, productId = NULL is never true, so that
                // call matches no row and returns null without raising an error.
                if (productId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindText(1, productId);
                }
                int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
                int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
                int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfOneTimePriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceFormatted");
                int _columnIndexOfOneTimePriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceAmountMicros");
                int _columnIndexOfOneTimePriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceCurrencyCode");
                int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
                // A single step: true means a row was found and is mapped into an entity; false
                // means there was no match and the result stays null.
                if (_stmt.step()) {
                    BillingProductEntity _tmpResult = new BillingProductEntity(_stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfProductType) ? null : _stmt.getText(_columnIndexOfProductType), _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle), _stmt.isNull(_columnIndexOfDescription) ? null : _stmt.getText(_columnIndexOfDescription), _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName), _stmt.isNull(_columnIndexOfOneTimePriceFormatted) ? null : _stmt.getText(_columnIndexOfOneTimePriceFormatted), _stmt.isNull(_columnIndexOfOneTimePriceAmountMicros) ? null : Long.valueOf(_stmt.getLong(_columnIndexOfOneTimePriceAmountMicros)), _stmt.isNull(_columnIndexOfOneTimePriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfOneTimePriceCurrencyCode), _stmt.getLong(_columnIndexOfLastFetchedAt));
                    _result = _tmpResult;
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    /**
     * Reads all products once, ordered by productId. Like the other query methods, it runs on a
     * read-only connection outside any transaction.
     */
    @Override // app.billing3.BillingSync
    public Object queryProducts(Continuation continuation) {
        final String _sql = "SELECT * FROM billing_products ORDER BY productId";
        return DBUtil.performSuspending(this.__db, true, false, _connection -> {
            SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
            try {
                int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
                int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
                int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                int _columnIndexOfOneTimePriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceFormatted");
                int _columnIndexOfOneTimePriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceAmountMicros");
                int _columnIndexOfOneTimePriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceCurrencyCode");
                int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
                ArrayList arrayList = new ArrayList();
                while (_stmt.step()) {
                    // lastFetchedAt is read as a primitive long without an isNull check. The
                    // one-time price amount, by contrast, keeps a possible null through
                    // Long.valueOf.
                    BillingProductEntity _item = new BillingProductEntity(_stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfProductType) ? null : _stmt.getText(_columnIndexOfProductType), _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle), _stmt.isNull(_columnIndexOfDescription) ? null : _stmt.getText(_columnIndexOfDescription), _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName), _stmt.isNull(_columnIndexOfOneTimePriceFormatted) ? null : _stmt.getText(_columnIndexOfOneTimePriceFormatted), _stmt.isNull(_columnIndexOfOneTimePriceAmountMicros) ? null : Long.valueOf(_stmt.getLong(_columnIndexOfOneTimePriceAmountMicros)), _stmt.isNull(_columnIndexOfOneTimePriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfOneTimePriceCurrencyCode), _stmt.getLong(_columnIndexOfLastFetchedAt));
                    arrayList.add(_item);
                }
                return arrayList;
            } finally {
                _stmt.close();
            }
        }, continuation);
    }

    /**
     * Writes a list of base plans through the shared adapter. Rows whose key matches an existing
     * row replace that row.
     */
    @Override // app.billing3.BillingSync
    protected Object storeBasePlans(final List list, Continuation continuation) {
        // A null list is rejected with NullPointerException before any connection is borrowed, so
        // no transaction is ever opened for it.
        if (list == null) {
            throw new NullPointerException();
        }
        // The block runs on a writable connection inside a transaction, so if an insert throws
        // partway the whole list is rolled back. For example, a three-row list whose second row
        // fails leaves the table as it was before the call.
        return DBUtil.performSuspending(this.__db, false, true,
                given -> insertBasePlans(this, list, (SQLiteConnection) given), continuation);
    }

    /**
     * Same shape as storeBasePlans, applied to the offers table: a null list throws immediately,
     * and otherwise one transaction surrounds all of the adapter's inserts.
     */
    @Override // app.billing3.BillingSync
    protected Object storeOffers(final List list, Continuation continuation) {
        if (list == null) {
            throw new NullPointerException();
        }
        return DBUtil.performSuspending(this.__db, false, true,
                given -> insertOffers(this, list, (SQLiteConnection) given), continuation);
    }

    /**
     * Stores pricing phases in one transaction. Each phase row is keyed independently of the
     * pricingPhasesJson text held on its offer.
     */
    @Override // app.billing3.BillingSync
    protected Object storePricingPhases(final List list, Continuation continuation) {
        if (list == null) {
            throw new NullPointerException();
        }
        return DBUtil.performSuspending(this.__db, false, true,
                given -> insertPricingPhases(this, list, (SQLiteConnection) given), continuation);
    }

    /**
     * Stores products in one transaction. Every row receives a lastFetchedAt value from its
     * entity, because that column is bound without a null branch.
     */
    @Override // app.billing3.BillingSync
    protected Object storeProducts(final List list, Continuation continuation) {
        if (list == null) {
            throw new NullPointerException();
        }
        return DBUtil.performSuspending(this.__db, false, true,
                given -> insertProducts(this, list, (SQLiteConnection) given), continuation);
    }

    /**
     * Returns a Flow that runs readBasePlans when collected and again whenever Room marks
     * billing_base_plans as changed, for example after storeBasePlans or clearBasePlans commits.
     */
    @Override // app.billing3.BillingSync
    public Flow getBasePlansFlow() {
        final String _sql = "SELECT * FROM billing_base_plans ORDER BY productId, basePlanId";
        // false means the read block runs without its own transaction. The String array lists the
        // only table whose changes trigger the query again.
        return FlowUtil.createFlow(this.__db, false, new String[]{"billing_base_plans"},
                given -> readBasePlans(_sql, (SQLiteConnection) given));
    }

    /**
     * Flow over billing_offers. Writes to the pricing-phase table do not trigger it, because only
     * billing_offers is listed.
     */
    @Override // app.billing3.BillingSync
    public Flow getOffersFlow() {
        final String _sql = "SELECT * FROM billing_offers ORDER BY productId, basePlanId, offerId";
        return FlowUtil.createFlow(this.__db, false, new String[]{"billing_offers"},
                given -> readOffers(_sql, (SQLiteConnection) given));
    }

    /**
     * Flow over billing_pricing_phases, emitting the phases in the same order as
     * queryPricingPhases.
     */
    @Override // app.billing3.BillingSync
    public Flow getPricingPhasesFlow() {
        final String _sql = "SELECT * FROM billing_pricing_phases ORDER BY productId, basePlanId, offerId, phaseIndex";
        return FlowUtil.createFlow(this.__db, false, new String[]{"billing_pricing_phases"},
                given -> readPricingPhases(_sql, (SQLiteConnection) given));
    }

    /**
     * Flow over billing_products, emitting again after storeProducts or clearProducts changes that
     * table.
     */
    @Override // app.billing3.BillingSync
    public Flow getProductsFlow() {
        final String _sql = "SELECT * FROM billing_products ORDER BY productId";
        return FlowUtil.createFlow(this.__db, false, new String[]{"billing_products"},
                given -> readProducts(_sql, (SQLiteConnection) given));
    }

    // Runs the inherited implementation inside a single database transaction.
    @Override // app.billing3.BillingSync
    public Object syncAll(final List products, final long syncTimestamp, Continuation continuation) {
        // products and syncTimestamp are passed to super.syncAll unchanged. The transaction opens
        // before the inherited code starts and commits when it returns; if it throws, the
        // transaction is rolled back and the exception reaches the caller.
        return DBUtil.performInTransactionSuspending(this.__db,
                given -> super.syncAll(products, syncTimestamp, (Continuation) given), continuation);
    }

    /**
     * Static bridge called from the lambda in storeBasePlans. It takes the DAO explicitly so it
     * can reach the private adapter, and it inserts on the connection that the transaction already
     * holds. An empty list inserts nothing.
     */
    public static Unit insertBasePlans(BillingRoomDao dao, List items, SQLiteConnection connection) {
        dao.__insertAdapterOfBasePlan.insert(connection, items);
        return Unit.INSTANCE;
    }

    /**
     * Bridge for storeOffers: each entity in items becomes one INSERT OR REPLACE on the given
     * connection.
     */
    public static Unit insertOffers(BillingRoomDao dao, List items, SQLiteConnection connection) {
        dao.__insertAdapterOfOffer.insert(connection, items);
        return Unit.INSTANCE;
    }

    /**
     * Bridge for storePricingPhases. It runs inside that method's transaction, so a failing row
     * aborts the whole batch.
     */
    public static Unit insertPricingPhases(BillingRoomDao dao, List items, SQLiteConnection connection) {
        dao.__insertAdapterOfPricingPhase.insert(connection, items);
        return Unit.INSTANCE;
    }

    /**
     * Bridge for storeProducts. It returns Unit so the lambda produces the value expected by the
     * suspending call.
     */
    public static Unit insertProducts(BillingRoomDao dao, List items, SQLiteConnection connection) {
        dao.__insertAdapterOfProduct.insert(connection, items);
        return Unit.INSTANCE;
    }

    /**
     * This static reader is the body of getBasePlansFlow. It is separate from queryBasePlans, which
     * repeats the same mapping, so a schema change must update both.
     */
    public static List readBasePlans(String sql, SQLiteConnection _connection) {
        // The sql argument is the SELECT built in getBasePlansFlow. It is prepared again on every
        // run of the flow, and the finally block closes the statement before the list is returned
        // for emission.
        SQLiteStatement _stmt = _connection.prepare(sql);
        try {
            // Columns are looked up by name on each rerun, so a table whose column order differs
            // still maps correctly.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            int _columnIndexOfPriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceFormatted");
            int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            ArrayList arrayList = new ArrayList();
            while (_stmt.step()) {
                // NULL columns become null fields, and priceAmountMicros is boxed. Each emission
                // of the flow is a fresh list of fresh entities.
                BillingBasePlanEntity _item = new BillingBasePlanEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfBillingPeriod) ? null : _stmt.getText(_columnIndexOfBillingPeriod), _stmt.isNull(_columnIndexOfPriceFormatted) ? null : _stmt.getText(_columnIndexOfPriceFormatted), _stmt.isNull(_columnIndexOfPriceAmountMicros) ? null : Long.valueOf(_stmt.getLong(_columnIndexOfPriceAmountMicros)), _stmt.isNull(_columnIndexOfPriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfPriceCurrencyCode));
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _stmt.close();
        }
    }

    /**
     * This static reader is the body of getOffersFlow. It duplicates the mapping in
     * queryOffers, so both must change together.
     */
    public static List readOffers(String sql, SQLiteConnection _connection) {
        // Runs the offers SELECT given by getOffersFlow and maps every row. If the table is empty,
        // it emits an empty list.
        SQLiteStatement _stmt = _connection.prepare(sql);
        try {
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            int _columnIndexOfOfferToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerToken");
            int _columnIndexOfPricingPhasesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricingPhasesJson");
            int _columnIndexOfHasFreeTrial = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasFreeTrial");
            int _columnIndexOfHasDiscount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasDiscount");
            ArrayList arrayList = new ArrayList();
            while (_stmt.step()) {
                // A flag decodes to true for any nonzero stored value; for example, 1 gives true
                // and 0 gives false.
                BillingOfferEntity _item = new BillingOfferEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfOfferId) ? null : _stmt.getText(_columnIndexOfOfferId), _stmt.isNull(_columnIndexOfOfferToken) ? null : _stmt.getText(_columnIndexOfOfferToken), _stmt.isNull(_columnIndexOfPricingPhasesJson) ? null : _stmt.getText(_columnIndexOfPricingPhasesJson), ((int) _stmt.getLong(_columnIndexOfHasFreeTrial)) != 0, ((int) _stmt.getLong(_columnIndexOfHasDiscount)) != 0);
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _stmt.close();
        }
    }

    /**
     * This static reader is the body of getPricingPhasesFlow. It duplicates the mapping in
     * queryPricingPhases, including the unchecked getLong reads.
     */
    public static List readPricingPhases(String sql, SQLiteConnection _connection) {
        // Runs the phases SELECT given by getPricingPhasesFlow. Its ordering ends with phaseIndex,
        // the same as in queryPricingPhases.
        SQLiteStatement _stmt = _connection.prepare(sql);
        try {
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            int _columnIndexOfBasePlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "basePlanId");
            int _columnIndexOfOfferId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offerId");
            int _columnIndexOfPhaseIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phaseIndex");
            int _columnIndexOfFormattedPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "formattedPrice");
            int _columnIndexOfPriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceAmountMicros");
            int _columnIndexOfPriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priceCurrencyCode");
            int _columnIndexOfBillingPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingPeriod");
            int _columnIndexOfBillingCycleCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "billingCycleCount");
            int _columnIndexOfRecurrenceMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recurrenceMode");
            ArrayList arrayList = new ArrayList();
            while (_stmt.step()) {
                // Three columns are read as primitives, and phaseIndex and billingCycleCount are
                // narrowed from long to int. The text columns keep NULL as null.
                BillingPricingPhaseEntity _item = new BillingPricingPhaseEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId), _stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfBasePlanId) ? null : _stmt.getText(_columnIndexOfBasePlanId), _stmt.isNull(_columnIndexOfOfferId) ? null : _stmt.getText(_columnIndexOfOfferId), (int) _stmt.getLong(_columnIndexOfPhaseIndex), _stmt.isNull(_columnIndexOfFormattedPrice) ? null : _stmt.getText(_columnIndexOfFormattedPrice), _stmt.getLong(_columnIndexOfPriceAmountMicros), _stmt.isNull(_columnIndexOfPriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfPriceCurrencyCode), _stmt.isNull(_columnIndexOfBillingPeriod) ? null : _stmt.getText(_columnIndexOfBillingPeriod), (int) _stmt.getLong(_columnIndexOfBillingCycleCount), _stmt.isNull(_columnIndexOfRecurrenceMode) ? null : _stmt.getText(_columnIndexOfRecurrenceMode));
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _stmt.close();
        }
    }

    /**
     * This static reader is the body of getProductsFlow. It duplicates the mapping in
     * queryProducts.
     */
    public static List readProducts(String sql, SQLiteConnection _connection) {
        // Runs the products SELECT given by getProductsFlow, once per table invalidation.
        SQLiteStatement _stmt = _connection.prepare(sql);
        try {
            int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productId");
            int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
            int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
            int _columnIndexOfOneTimePriceFormatted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceFormatted");
            int _columnIndexOfOneTimePriceAmountMicros = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceAmountMicros");
            int _columnIndexOfOneTimePriceCurrencyCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneTimePriceCurrencyCode");
            int _columnIndexOfLastFetchedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastFetchedAt");
            ArrayList arrayList = new ArrayList();
            while (_stmt.step()) {
                // The one-time price fields may come back as null, while lastFetchedAt is always a
                // primitive long.
                BillingProductEntity _item = new BillingProductEntity(_stmt.isNull(_columnIndexOfProductId) ? null : _stmt.getText(_columnIndexOfProductId), _stmt.isNull(_columnIndexOfProductType) ? null : _stmt.getText(_columnIndexOfProductType), _stmt.isNull(_columnIndexOfTitle) ? null : _stmt.getText(_columnIndexOfTitle), _stmt.isNull(_columnIndexOfDescription) ? null : _stmt.getText(_columnIndexOfDescription), _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName), _stmt.isNull(_columnIndexOfOneTimePriceFormatted) ? null : _stmt.getText(_columnIndexOfOneTimePriceFormatted), _stmt.isNull(_columnIndexOfOneTimePriceAmountMicros) ? null : Long.valueOf(_stmt.getLong(_columnIndexOfOneTimePriceAmountMicros)), _stmt.isNull(_columnIndexOfOneTimePriceCurrencyCode) ? null : _stmt.getText(_columnIndexOfOneTimePriceCurrencyCode), _stmt.getLong(_columnIndexOfLastFetchedAt));
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _stmt.close();
        }
    }

    /**
     * Reports the type converters this DAO depends on. The list is empty because every column maps
     * directly to text or integer, with booleans encoded as 0 and 1.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
