/*
 * Declares the billing database's four DAOs as abstract getters that Room's implementation fills
 * in; StoreBillingClient uses productDao for the catalog and entitlementDao to commit and read
 * entitlements.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.RoomDatabase
import app.billing3.BillingEntitlementCommitter
import app.billing3.BillingSync
import app.billing3.FlowProvider
import billing.PurchaseDao

/**
 * The billing database. Room.databaseBuilder finds its implementation, CoreBillingDatabase_Impl,
 * by name.
 */
abstract class CoreBillingDatabase : RoomDatabase() {
    abstract fun productDao(): BillingSync

    abstract fun purchaseDao(): PurchaseDao

    abstract fun entitlementDao(): BillingEntitlementCommitter

    abstract fun refreshStateDao(): FlowProvider
}
