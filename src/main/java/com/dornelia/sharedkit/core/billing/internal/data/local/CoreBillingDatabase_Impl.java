/*
 * Defines the Room schema for a local billing store at version 3 and hands out its four
 * data-access objects. Each time the file opens, the delegate does one of two things. It either
 * creates eight tables, their indexes and a master row, or it checks each existing table's columns
 * and indexes against the expected shape and stops at the first difference with an Expected/Found
 * report. The creation statements, the drop list, the validation blocks, the invalidation tracker
 * and clearAllTables all name the same eight tables, so adding or renaming a table means editing
 * every one of them. Each DAO is built on first request and then reused for the life of the
 * database object.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import app.billing3.BillingEntitlementCommitter;
import app.billing3.BillingRoomDao;
import app.billing3.BillingSync;
import app.billing3.EntitlementDaoImpl;
import app.billing3.FlowProvider;
import billing.FlowProviderImpl;
import billing.PurchaseDao;
import billing.PurchaseDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database that supplies the open delegate, the invalidation tracker, the converter map
 * and the DAO accessors that CoreBillingDatabase leaves abstract.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CoreBillingDatabase_Impl extends CoreBillingDatabase {

  // Holds the lazily created productDao instance. It is volatile so that the unlocked first read
  // in productDao sees a fully constructed object published by another thread. The field is typed
  // as BillingSync but holds a BillingRoomDao.
  private volatile BillingSync productDao;

  // Lazy cache for purchaseDao, holding a PurchaseDaoImpl once the first caller has created it; it
  // stays null until then.
  private volatile PurchaseDao purchaseDao;

  // Lazy cache for entitlementDao, typed as BillingEntitlementCommitter and filled with an
  // EntitlementDaoImpl on first request.
  private volatile BillingEntitlementCommitter entitlementDao;

  // Lazy cache for refreshStateDao, typed as FlowProvider and filled with a FlowProviderImpl on
  // first request.
  private volatile FlowProvider refreshStateDao;

  // Builds the delegate Room drives when the database opens, with schema version 3 and two
  // identity strings. The first string is the same value that createAllTables writes into
  // room_master_table, and Room compares the stored value with the expected one on open. Any
  // change to the table statements below must therefore be matched here and in that insert.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(3, "8abb5749229d374ccb49120ebea43ed9", "86cdc6247fc144e6fad91fff39688bc7") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // IF NOT EXISTS makes each statement skip a table that is already there, so running
        // createAllTables on a partly built file only adds what is missing. In products, name and
        // the three oneTimePrice columns are nullable, and the validation below must mark them the
        // same way.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_products` (`productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `name` TEXT, `oneTimePriceFormatted` TEXT, `oneTimePriceAmountMicros` INTEGER, `oneTimePriceCurrencyCode` TEXT, `lastFetchedAt` INTEGER NOT NULL, PRIMARY KEY(`productId`))");
        // Base plans use their own text id as the primary key, so productId and basePlanId are
        // plain columns that several rows may repeat.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_base_plans` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `billingPeriod` TEXT, `priceFormatted` TEXT, `priceAmountMicros` INTEGER, `priceCurrencyCode` TEXT, PRIMARY KEY(`id`))");
        // This index is non-unique, so the schema allows two rows with the same productId and
        // basePlanId pair; only id must be unique.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_base_plans_productId_basePlanId` ON `billing_base_plans` (`productId`, `basePlanId`)");
        // Offers keep their pricing phases as JSON text in pricingPhasesJson and store the two
        // flags as INTEGER NOT NULL. offerId may be null while offerToken may not.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_offers` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `offerId` TEXT, `offerToken` TEXT NOT NULL, `pricingPhasesJson` TEXT NOT NULL, `hasFreeTrial` INTEGER NOT NULL, `hasDiscount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_offers_productId_basePlanId_offerId` ON `billing_offers` (`productId`, `basePlanId`, `offerId`)");
        // Pricing phases are also stored row by row here, each keyed by a text id and ordered
        // within its group by phaseIndex; offerId may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_pricing_phases` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `basePlanId` TEXT NOT NULL, `offerId` TEXT, `phaseIndex` INTEGER NOT NULL, `formattedPrice` TEXT NOT NULL, `priceAmountMicros` INTEGER NOT NULL, `priceCurrencyCode` TEXT NOT NULL, `billingPeriod` TEXT NOT NULL, `billingCycleCount` INTEGER NOT NULL, `recurrenceMode` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_pricing_phases_productId_basePlanId_offerId_phaseIndex` ON `billing_pricing_phases` (`productId`, `basePlanId`, `offerId`, `phaseIndex`)");
        // The two-column index covers the same leading columns as the four-column one above, and
        // validation expects both to exist.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_pricing_phases_productId_basePlanId` ON `billing_pricing_phases` (`productId`, `basePlanId`)");
        // Purchases are keyed by purchaseToken; orderId is the only nullable column, and
        // originalJson and signature are required text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_purchases` (`purchaseToken` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `orderId` TEXT, `purchaseTime` INTEGER NOT NULL, `purchaseState` TEXT NOT NULL, `acknowledged` INTEGER NOT NULL, `autoRenewing` INTEGER NOT NULL, `originalJson` TEXT NOT NULL, `signature` TEXT NOT NULL, `lastSeenAt` INTEGER NOT NULL, PRIMARY KEY(`purchaseToken`))");
        // Non-unique lookup index on productId and productType, so many purchases can share a
        // product.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_purchases_productId_productType` ON `billing_purchases` (`productId`, `productType`)");
        // Entitlements are keyed by entitlementId; purchaseToken and source may be null, and
        // active is stored as an INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_entitlements` (`entitlementId` TEXT NOT NULL, `productId` TEXT NOT NULL, `purchaseToken` TEXT, `active` INTEGER NOT NULL, `source` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`entitlementId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_billing_entitlements_productId_active` ON `billing_entitlements` (`productId`, `active`)");
        // The refresh state is keyed by the INTEGER singletonId. completeSnapshot is stored as a
        // required INTEGER next to the fingerprint text and the refresh time in milliseconds.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_entitlement_refresh_state` (`singletonId` INTEGER NOT NULL, `catalogFingerprint` TEXT NOT NULL, `refreshedAtMillis` INTEGER NOT NULL, `completeSnapshot` INTEGER NOT NULL, PRIMARY KEY(`singletonId`))");
        // Product status is keyed by productId, so it holds at most one row per product. In
        // billing_entitlements, by contrast, productId is only indexed and may repeat.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `billing_entitlement_product_status` (`productId` TEXT NOT NULL, `entitlementId` TEXT NOT NULL, `active` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`productId`))");
        // The master table is created after the entity tables and is not in the drop list of
        // dropAllTables.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single master row. Running this again
        // overwrites the stored value instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8abb5749229d374ccb49120ebea43ed9')");
      }

      // Drops the eight entity tables in creation order and leaves room_master_table in place. The
      // next createAllTables overwrites its row through INSERT OR REPLACE.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_products`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_base_plans`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_offers`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_pricing_phases`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_purchases`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_entitlements`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_entitlement_refresh_state`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `billing_entitlement_product_status`");
      }

      // Adds no seed data, so a freshly created database starts with all eight tables empty.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Must run on every open so the invalidation tracker is bound to this connection before
      // writes to the eight tables are reported to observers.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      // Clears any FTS sync triggers before migration steps run. The tracker below declares no
      // shadow tables, so this schema itself defines no FTS tables.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Needs no work after migration; Room still runs onValidateSchema on the result.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks the tables in the order they are created. For each one it builds the expected
      // TableInfo and compares it with what TableInfo.read finds on the connection. The first
      // mismatch returns a failed result that names the table and its entity class and prints both
      // descriptions, so later tables go unchecked. Room reports a failed result as an error when
      // opening.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Initial capacity 9 matches the nine product columns put below.
        final Map<String, TableInfo.Column> _columnsBillingProducts = new HashMap<String, TableInfo.Column>(9);
        // The arguments are the column name, the declared type, the NOT NULL flag, the position in
        // the primary key, the default value and the origin marker. For example, productId gives
        // TEXT, true, 1 as the sole key column, while name further down gives TEXT, false, 0
        // because it is nullable and outside the key.
        _columnsBillingProducts.put("productId", new TableInfo.Column("productId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("productType", new TableInfo.Column("productType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("oneTimePriceFormatted", new TableInfo.Column("oneTimePriceFormatted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("oneTimePriceAmountMicros", new TableInfo.Column("oneTimePriceAmountMicros", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("oneTimePriceCurrencyCode", new TableInfo.Column("oneTimePriceCurrencyCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingProducts.put("lastFetchedAt", new TableInfo.Column("lastFetchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Products expect no foreign keys and no indexes, so an index added to this table outside
        // these statements would make the comparison fail.
        final Set<TableInfo.ForeignKey> _foreignKeysBillingProducts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingProducts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillingProducts = new TableInfo("billing_products", _columnsBillingProducts, _foreignKeysBillingProducts, _indicesBillingProducts);
        final TableInfo _existingBillingProducts = TableInfo.read(connection, "billing_products");
        // Equality covers columns, foreign keys and indexes. Changing lastFetchedAt to TEXT in the
        // file, or dropping its NOT NULL, would therefore fail here.
        if (!_infoBillingProducts.equals(_existingBillingProducts)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_products(com.dornelia.sharedkit.core.billing.internal.data.local.BillingProductEntity).\n"
                  + " Expected:\n" + _infoBillingProducts + "\n"
                  + " Found:\n" + _existingBillingProducts);
        }
        // Seven base-plan columns; id is the key at position 1, and billingPeriod and the three
        // price columns are nullable.
        final Map<String, TableInfo.Column> _columnsBillingBasePlans = new HashMap<String, TableInfo.Column>(7);
        _columnsBillingBasePlans.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("basePlanId", new TableInfo.Column("basePlanId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("billingPeriod", new TableInfo.Column("billingPeriod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("priceFormatted", new TableInfo.Column("priceFormatted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("priceAmountMicros", new TableInfo.Column("priceAmountMicros", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingBasePlans.put("priceCurrencyCode", new TableInfo.Column("priceCurrencyCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingBasePlans = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingBasePlans = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique. The name, column order and ASC orders must match
        // the CREATE INDEX statement exactly, or equality fails.
        _indicesBillingBasePlans.add(new TableInfo.Index("index_billing_base_plans_productId_basePlanId", false, Arrays.asList("productId", "basePlanId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBillingBasePlans = new TableInfo("billing_base_plans", _columnsBillingBasePlans, _foreignKeysBillingBasePlans, _indicesBillingBasePlans);
        final TableInfo _existingBillingBasePlans = TableInfo.read(connection, "billing_base_plans");
        if (!_infoBillingBasePlans.equals(_existingBillingBasePlans)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_base_plans(com.dornelia.sharedkit.core.billing.internal.data.local.BillingBasePlanEntity).\n"
                  + " Expected:\n" + _infoBillingBasePlans + "\n"
                  + " Found:\n" + _existingBillingBasePlans);
        }
        // Eight offer columns. offerId is the only nullable one, which matches its lack of NOT
        // NULL in the CREATE statement.
        final Map<String, TableInfo.Column> _columnsBillingOffers = new HashMap<String, TableInfo.Column>(8);
        _columnsBillingOffers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("basePlanId", new TableInfo.Column("basePlanId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("offerId", new TableInfo.Column("offerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("offerToken", new TableInfo.Column("offerToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("pricingPhasesJson", new TableInfo.Column("pricingPhasesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("hasFreeTrial", new TableInfo.Column("hasFreeTrial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingOffers.put("hasDiscount", new TableInfo.Column("hasDiscount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingOffers = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingOffers = new HashSet<TableInfo.Index>(1);
        // The three-column index includes the nullable offerId, just as the created index does.
        _indicesBillingOffers.add(new TableInfo.Index("index_billing_offers_productId_basePlanId_offerId", false, Arrays.asList("productId", "basePlanId", "offerId"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoBillingOffers = new TableInfo("billing_offers", _columnsBillingOffers, _foreignKeysBillingOffers, _indicesBillingOffers);
        final TableInfo _existingBillingOffers = TableInfo.read(connection, "billing_offers");
        if (!_infoBillingOffers.equals(_existingBillingOffers)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_offers(com.dornelia.sharedkit.core.billing.internal.data.local.BillingOfferEntity).\n"
                  + " Expected:\n" + _infoBillingOffers + "\n"
                  + " Found:\n" + _existingBillingOffers);
        }
        // Eleven phase columns, all NOT NULL except offerId. This differs from base plans, where
        // billingPeriod and the price columns may be null.
        final Map<String, TableInfo.Column> _columnsBillingPricingPhases = new HashMap<String, TableInfo.Column>(11);
        _columnsBillingPricingPhases.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("basePlanId", new TableInfo.Column("basePlanId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("offerId", new TableInfo.Column("offerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("phaseIndex", new TableInfo.Column("phaseIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("formattedPrice", new TableInfo.Column("formattedPrice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("priceAmountMicros", new TableInfo.Column("priceAmountMicros", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("priceCurrencyCode", new TableInfo.Column("priceCurrencyCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("billingPeriod", new TableInfo.Column("billingPeriod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("billingCycleCount", new TableInfo.Column("billingCycleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPricingPhases.put("recurrenceMode", new TableInfo.Column("recurrenceMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingPricingPhases = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 2 for the two phase indexes; a file missing either one fails validation.
        final Set<TableInfo.Index> _indicesBillingPricingPhases = new HashSet<TableInfo.Index>(2);
        _indicesBillingPricingPhases.add(new TableInfo.Index("index_billing_pricing_phases_productId_basePlanId_offerId_phaseIndex", false, Arrays.asList("productId", "basePlanId", "offerId", "phaseIndex"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesBillingPricingPhases.add(new TableInfo.Index("index_billing_pricing_phases_productId_basePlanId", false, Arrays.asList("productId", "basePlanId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBillingPricingPhases = new TableInfo("billing_pricing_phases", _columnsBillingPricingPhases, _foreignKeysBillingPricingPhases, _indicesBillingPricingPhases);
        final TableInfo _existingBillingPricingPhases = TableInfo.read(connection, "billing_pricing_phases");
        if (!_infoBillingPricingPhases.equals(_existingBillingPricingPhases)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_pricing_phases(com.dornelia.sharedkit.core.billing.internal.data.local.BillingPricingPhaseEntity).\n"
                  + " Expected:\n" + _infoBillingPricingPhases + "\n"
                  + " Found:\n" + _existingBillingPricingPhases);
        }
        // Eleven purchase columns with purchaseToken as the key; acknowledged and autoRenewing are
        // required INTEGER values.
        final Map<String, TableInfo.Column> _columnsBillingPurchases = new HashMap<String, TableInfo.Column>(11);
        _columnsBillingPurchases.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("productType", new TableInfo.Column("productType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("purchaseState", new TableInfo.Column("purchaseState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("acknowledged", new TableInfo.Column("acknowledged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("autoRenewing", new TableInfo.Column("autoRenewing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("originalJson", new TableInfo.Column("originalJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingPurchases.put("lastSeenAt", new TableInfo.Column("lastSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingPurchases = new HashSet<TableInfo.Index>(1);
        _indicesBillingPurchases.add(new TableInfo.Index("index_billing_purchases_productId_productType", false, Arrays.asList("productId", "productType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBillingPurchases = new TableInfo("billing_purchases", _columnsBillingPurchases, _foreignKeysBillingPurchases, _indicesBillingPurchases);
        final TableInfo _existingBillingPurchases = TableInfo.read(connection, "billing_purchases");
        if (!_infoBillingPurchases.equals(_existingBillingPurchases)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_purchases(com.dornelia.sharedkit.core.billing.internal.data.local.BillingPurchaseEntity).\n"
                  + " Expected:\n" + _infoBillingPurchases + "\n"
                  + " Found:\n" + _existingBillingPurchases);
        }
        // Six entitlement columns; purchaseToken and source are the nullable ones.
        final Map<String, TableInfo.Column> _columnsBillingEntitlements = new HashMap<String, TableInfo.Column>(6);
        _columnsBillingEntitlements.put("entitlementId", new TableInfo.Column("entitlementId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlements.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlements.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlements.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlements.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlements.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingEntitlements = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingEntitlements = new HashSet<TableInfo.Index>(1);
        // The index on productId and active must be non-unique with ascending order, as created
        // above.
        _indicesBillingEntitlements.add(new TableInfo.Index("index_billing_entitlements_productId_active", false, Arrays.asList("productId", "active"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBillingEntitlements = new TableInfo("billing_entitlements", _columnsBillingEntitlements, _foreignKeysBillingEntitlements, _indicesBillingEntitlements);
        final TableInfo _existingBillingEntitlements = TableInfo.read(connection, "billing_entitlements");
        if (!_infoBillingEntitlements.equals(_existingBillingEntitlements)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_entitlements(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementEntity).\n"
                  + " Expected:\n" + _infoBillingEntitlements + "\n"
                  + " Found:\n" + _existingBillingEntitlements);
        }
        // Four refresh-state columns, all required, with singletonId as the INTEGER key at
        // position 1.
        final Map<String, TableInfo.Column> _columnsBillingEntitlementRefreshState = new HashMap<String, TableInfo.Column>(4);
        _columnsBillingEntitlementRefreshState.put("singletonId", new TableInfo.Column("singletonId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementRefreshState.put("catalogFingerprint", new TableInfo.Column("catalogFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementRefreshState.put("refreshedAtMillis", new TableInfo.Column("refreshedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementRefreshState.put("completeSnapshot", new TableInfo.Column("completeSnapshot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingEntitlementRefreshState = new HashSet<TableInfo.ForeignKey>(0);
        // No indexes are expected on the refresh state, since its only lookup column is the
        // primary key.
        final Set<TableInfo.Index> _indicesBillingEntitlementRefreshState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillingEntitlementRefreshState = new TableInfo("billing_entitlement_refresh_state", _columnsBillingEntitlementRefreshState, _foreignKeysBillingEntitlementRefreshState, _indicesBillingEntitlementRefreshState);
        final TableInfo _existingBillingEntitlementRefreshState = TableInfo.read(connection, "billing_entitlement_refresh_state");
        if (!_infoBillingEntitlementRefreshState.equals(_existingBillingEntitlementRefreshState)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_entitlement_refresh_state(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementRefreshEntity).\n"
                  + " Expected:\n" + _infoBillingEntitlementRefreshState + "\n"
                  + " Found:\n" + _existingBillingEntitlementRefreshState);
        }
        // Four product-status columns, all required, keyed by productId at position 1.
        final Map<String, TableInfo.Column> _columnsBillingEntitlementProductStatus = new HashMap<String, TableInfo.Column>(4);
        _columnsBillingEntitlementProductStatus.put("productId", new TableInfo.Column("productId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementProductStatus.put("entitlementId", new TableInfo.Column("entitlementId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementProductStatus.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingEntitlementProductStatus.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBillingEntitlementProductStatus = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBillingEntitlementProductStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillingEntitlementProductStatus = new TableInfo("billing_entitlement_product_status", _columnsBillingEntitlementProductStatus, _foreignKeysBillingEntitlementProductStatus, _indicesBillingEntitlementProductStatus);
        final TableInfo _existingBillingEntitlementProductStatus = TableInfo.read(connection, "billing_entitlement_product_status");
        if (!_infoBillingEntitlementProductStatus.equals(_existingBillingEntitlementProductStatus)) {
          return new RoomOpenDelegate.ValidationResult(false, "billing_entitlement_product_status(com.dornelia.sharedkit.core.billing.internal.data.local.BillingEntitlementProductStatusEntity).\n"
                  + " Expected:\n" + _infoBillingEntitlementProductStatus + "\n"
                  + " Found:\n" + _existingBillingEntitlementProductStatus);
        }
        // Reached only when all eight tables matched their expected descriptions.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // The empty maps mean no shadow tables and no views. The eight names that follow are the tables
  // whose writes notify observers, so a table missing from this list would change without any
  // notification.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "billing_products","billing_base_plans","billing_offers","billing_pricing_phases","billing_purchases","billing_entitlements","billing_entitlement_refresh_state","billing_entitlement_product_status");
  }

  // Deletes the rows of the same eight tables without dropping them. The false flag agrees with
  // the empty foreign-key sets checked during validation.
  @Override
  public void clearAllTables() {
    super.performClear(false, "billing_products","billing_base_plans","billing_offers","billing_pricing_phases","billing_purchases","billing_entitlements","billing_entitlement_refresh_state","billing_entitlement_product_status");
  }

  // Maps each DAO interface, the type its accessor returns, to the converter classes that its
  // implementation class reports. Room matches this map against the converters supplied when the
  // database is built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys use the interface types, while the lists come from the matching implementation classes;
    // BillingSync, for example, takes BillingRoomDao's list.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BillingSync.class, BillingRoomDao.getRequiredConverters());
    _typeConvertersMap.put(PurchaseDao.class, PurchaseDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BillingEntitlementCommitter.class, EntitlementDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FlowProvider.class, FlowProviderImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so this database requires no auto-migration spec classes.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Contributes no automatic migrations and ignores the specs map it receives. Moving between
  // schema versions therefore depends on migrations supplied through the database builder.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked creation. The fast path returns the cached instance without locking. Otherwise
  // it locks on this and checks again, so that two racing first callers build only one
  // BillingRoomDao and both get the same object.
  @Override
  public BillingSync productDao() {
    if (productDao != null) {
      return productDao;
    } else {
      synchronized(this) {
        if(productDao == null) {
          productDao = new BillingRoomDao(this);
        }
        return productDao;
      }
    }
  }

  // Same pattern for purchases. Once set, purchaseDao is never reset here, so every later call
  // returns the first PurchaseDaoImpl.
  @Override
  public PurchaseDao purchaseDao() {
    if (purchaseDao != null) {
      return purchaseDao;
    } else {
      synchronized(this) {
        if(purchaseDao == null) {
          purchaseDao = new PurchaseDaoImpl(this);
        }
        return purchaseDao;
      }
    }
  }

  // Same pattern for entitlements, creating one EntitlementDaoImpl bound to this database.
  @Override
  public BillingEntitlementCommitter entitlementDao() {
    if (entitlementDao != null) {
      return entitlementDao;
    } else {
      synchronized(this) {
        if(entitlementDao == null) {
          entitlementDao = new EntitlementDaoImpl(this);
        }
        return entitlementDao;
      }
    }
  }

  // All four accessors lock on the same object, so the first creations of different DAOs run one
  // after another rather than in parallel.
  @Override
  public FlowProvider refreshStateDao() {
    // Same double-checked creation as productDao, here for refreshStateDao.
    if (refreshStateDao != null) {
      return refreshStateDao;
    } else {
      synchronized(this) {
        if(refreshStateDao == null) {
          refreshStateDao = new FlowProviderImpl(this);
        }
        return refreshStateDao;
      }
    }
  }
}
