package billing;

/**
 * The DAO of the billing_purchases table. Purchases are written with the entitlements, through
 * EntitlementDaoImpl, so it declares nothing of its own.
 */
public interface PurchaseDao {
}
